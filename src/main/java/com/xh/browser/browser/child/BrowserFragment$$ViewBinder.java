/*
 * Connects a BrowserFragment to its inflated layout. bind looks up each view by id and stores it
 * in the fragment's package-private field, and hooks the back and forward icons to goBack and
 * goForward. unbind clears the same fields. ButterKnife.bind and ButterKnife.unbind in the
 * fragment drive these two calls, so the fields hold views only between onCreateView and
 * onDestroyView.
 */
package com.xh.browser.browser.child;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.xh.browser.R;

public class BrowserFragment$$ViewBinder<T extends BrowserFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view here is required: findRequiredView fails when an id is missing from the source
   * layout, and the quoted description names the field and method in that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.browser_back_iv, "field 'browserBackIv' and method 'goBack'");
    target.browserBackIv = finder.castView(view, R.id.browser_back_iv, "field 'browserBackIv'");
    // DebouncingOnClickListener ignores clicks that follow too quickly after one it has just
    // handled, so a rapid double tap on the icon runs goBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goBack(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.browser_forward_iv, "field 'browserForwardIv' and method 'goForward'");
    target.browserForwardIv = finder.castView(view, R.id.browser_forward_iv, "field 'browserForwardIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goForward(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.browser_title_tv, "field 'browserTitleTv'");
    target.browserTitleTv = finder.castView(view, R.id.browser_title_tv, "field 'browserTitleTv'");
    view = finder.findRequiredView(source, R.id.browser_toolbar, "field 'browserToolbar'");
    target.browserToolbar = finder.castView(view, R.id.browser_toolbar, "field 'browserToolbar'");
    view = finder.findRequiredView(source, R.id.browser_web_view, "field 'browserWebView'");
    target.browserWebView = finder.castView(view, R.id.browser_web_view, "field 'browserWebView'");
    view = finder.findRequiredView(source, R.id.browser_progress_bar, "field 'browserProgressBar'");
    target.browserProgressBar = finder.castView(view, R.id.browser_progress_bar, "field 'browserProgressBar'");
    view = finder.findRequiredView(source, R.id.browser_web_view_mask, "field 'browser_web_view_mask'");
    // The mask is used only for its visibility, so it is kept as a plain View and needs no cast.
    target.browser_web_view_mask = view;
  }

  /**
   * Nulling the fields releases the old view hierarchy, so fragment callbacks that can still
   * arrive later, such as WebView progress or title events, must null-check these fields.
   */
  @Override public void unbind(T target) {
    target.browserBackIv = null;
    target.browserForwardIv = null;
    target.browserTitleTv = null;
    target.browserToolbar = null;
    target.browserWebView = null;
    target.browserProgressBar = null;
    target.browser_web_view_mask = null;
  }
}
