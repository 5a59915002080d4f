/*
 * Attaches the three views of a page list row to the matching fields of a PageHolder, and detaches
 * them again. bind looks up each view by id under source and casts it to the field's type. unbind
 * sets the same three fields to null so the holder no longer keeps those views.
 */
package com.xh.browser.browser.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.xh.browser.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class PageAdapter$PageHolder$$ViewBinder<T extends com.xh.browser.browser.adapter.PageAdapter.PageHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only labels the error raised when the id is not found under source.
    view = finder.findRequiredView(source, R.id.page_item_cancel_iv, "field 'pageItemCancelIv'");
    target.pageItemCancelIv = finder.castView(view, R.id.page_item_cancel_iv, "field 'pageItemCancelIv'");
    view = finder.findRequiredView(source, R.id.page_item_title_tv, "field 'pageItemTitleTv'");
    target.pageItemTitleTv = finder.castView(view, R.id.page_item_title_tv, "field 'pageItemTitleTv'");
    view = finder.findRequiredView(source, R.id.page_item_content_iv, "field 'pageItemContentIv'");
    target.pageItemContentIv = finder.castView(view, R.id.page_item_content_iv, "field 'pageItemContentIv'");
  }

  @Override public void unbind(T target) {
    target.pageItemCancelIv = null;
    target.pageItemTitleTv = null;
    target.pageItemContentIv = null;
  }
}
