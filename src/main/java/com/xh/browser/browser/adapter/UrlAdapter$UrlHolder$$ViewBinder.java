/*
 * Attaches the title and URL text views of a site list row to a UrlHolder's fields, looking each
 * one up by id and casting it. unbind sets both fields back to null so the holder no longer keeps
 * the views.
 */
package com.xh.browser.browser.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.xh.browser.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class UrlAdapter$UrlHolder$$ViewBinder<T extends com.xh.browser.browser.adapter.UrlAdapter.UrlHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field name string is used only in the error raised when the id is missing.
    view = finder.findRequiredView(source, R.id.home_url_item_title_tv, "field 'homeUrlItemTitleTv'");
    target.homeUrlItemTitleTv = finder.castView(view, R.id.home_url_item_title_tv, "field 'homeUrlItemTitleTv'");
    view = finder.findRequiredView(source, R.id.home_url_item_content_tv, "field 'homeUrlItemContentTv'");
    target.homeUrlItemContentTv = finder.castView(view, R.id.home_url_item_content_tv, "field 'homeUrlItemContentTv'");
  }

  @Override public void unbind(T target) {
    target.homeUrlItemTitleTv = null;
    target.homeUrlItemContentTv = null;
  }
}
