/*
 * Connects a HomeFragment to its inflated layout. bind looks up each required view by id and
 * stores it in the matching field, wiring the reload icon to reload and the page frame to
 * showPager. unbind nulls those fields again, so they hold views only between ButterKnife.bind in
 * onCreateView and ButterKnife.unbind in onDestroyView.
 */
package com.xh.browser.browser.child;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.xh.browser.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail, and its message carries the quoted field and
    // method names.
    view = finder.findRequiredView(source, R.id.home_reload_iv, "field 'homeReloadIv' and method 'reload'");
    target.homeReloadIv = finder.castView(view, R.id.home_reload_iv, "field 'homeReloadIv'");
    // The debouncing listener ignores taps that come too quickly after a handled one, so a rapid
    // double tap starts only one reload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.reload(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_title_tv, "field 'homeTitleTv'");
    target.homeTitleTv = finder.castView(view, R.id.home_title_tv, "field 'homeTitleTv'");
    view = finder.findRequiredView(source, R.id.home_recycler_view, "field 'homeRecyclerView'");
    target.homeRecyclerView = finder.castView(view, R.id.home_recycler_view, "field 'homeRecyclerView'");
    view = finder.findRequiredView(source, R.id.home_toolbar, "field 'homeToolbar'");
    target.homeToolbar = finder.castView(view, R.id.home_toolbar, "field 'homeToolbar'");
    view = finder.findRequiredView(source, R.id.home_show_page_fl, "field 'homeShowPageFl' and method 'showPager'");
    target.homeShowPageFl = finder.castView(view, R.id.home_show_page_fl, "field 'homeShowPageFl'");
    // The frame gets the same debouncing listener, so repeated quick taps call showPager once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showPager(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_show_page_num_tv, "field 'homeShowPageNumTv'");
    target.homeShowPageNumTv = finder.castView(view, R.id.home_show_page_num_tv, "field 'homeShowPageNumTv'");
  }

  /**
   * Only the bound views are cleared; the fragment's adapter and repository fields are left as
   * they are.
   */
  @Override public void unbind(T target) {
    target.homeReloadIv = null;
    target.homeTitleTv = null;
    target.homeRecyclerView = null;
    target.homeToolbar = null;
    target.homeShowPageFl = null;
    target.homeShowPageNumTv = null;
  }
}
