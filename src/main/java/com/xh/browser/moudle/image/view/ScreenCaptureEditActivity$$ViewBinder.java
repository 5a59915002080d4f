/*
 * Binds the views of the screen-capture edit activity. bind finds the image view and stores it on
 * the target, then attaches debounced click listeners so three action views call cancel, crop and
 * shareToArespunc. unbind clears only the image field.
 */
package com.xh.browser.moudle.image.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.xh.browser.R;

public class ScreenCaptureEditActivity$$ViewBinder<T extends com.xh.browser.moudle.image.view.ScreenCaptureEditActivity> implements butterknife.ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the layout; the description string names the
    // field or method in that error.
    view = finder.findRequiredView(source, R.id.ivCaptureImage, "field 'ivCaptureImage'");
    target.ivCaptureImage = finder.castView(view, R.id.ivCaptureImage, "field 'ivCaptureImage'");
    view = finder.findRequiredView(source, R.id.tvFinish, "method 'cancel'");
    // The debouncing listener drops repeated clicks that arrive before the previous one is
    // handled.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.tvCaiJian, "method 'crop'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.crop();
      }
    });
    view = finder.findRequiredView(source, R.id.tvXiangYing, "method 'shareToArespunc'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.shareToArespunc();
      }
    });
  }

  @Override public void unbind(T target) {
    target.ivCaptureImage = null;
  }
}
