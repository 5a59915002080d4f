/*
 * Shows a captured image from a file path, lets the user crop it and shares the current image to
 * another app through an implicit intent. The path arrives as an intent extra, and onCreate
 * decodes and displays it. A successful crop replaces both the path and the displayed bitmap, so a
 * later share sends the cropped file. A broadcast receiver is registered on create and released on
 * destroy, together with the bitmap.
 */
package com.xh.browser.moudle.image.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.xh.browser.BaseActivity;
import com.xh.browser.R;
import com.xh.browser.cropper.CropImage;
import com.xh.browser.cropper.CropImageView;
import com.xh.browser.moudle.image.bean.ImageItem;
import com.xh.browser.moudle.image.reveiver.MessageReceiver;
import com.xh.browser.utils.AppUtils;
import com.xh.browser.utils.BrowserBitmapUtils;
import com.xh.browser.utils.BrowserFileUtil;
import com.xh.view.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 截图编辑页面
 */
public class ScreenCaptureEditActivity extends BaseActivity {
    @Bind(R.id.ivCaptureImage)
    ImageView ivCaptureImage;

    /**
     * Path of the image now shown; it switches to the crop output after a successful crop.
     */
    private String mCurrentImagePath;
    private Bitmap mCurrentCaptureBitmap;
    private MessageReceiver mMessageReceiver;
    /**
     * Set on each crop request so onActivityResult knows where the cropped file should be.
     */
    private String mCropImagePath;

    public static void start(Context context, String imagePath) {
        Intent intent = new Intent(context, ScreenCaptureEditActivity.class);
        intent.putExtra("image_path", imagePath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_screen_capture_edit_activity);
        // Binding must come before showImage, which writes into ivCaptureImage.
        ButterKnife.bind(this);
        showImage();
        registerReceivers();
    }

    private void registerReceivers() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xh.arespunc.share.message");
        registerReceiver(mMessageReceiver, filter);
    }

    private void showImage() {
        mCurrentImagePath = getIntent().getStringExtra("image_path");
        if (TextUtils.isEmpty(mCurrentImagePath)) {
            ToastUtil.showShort(this, "图片路径异常");
            // finish only schedules the close, so onCreate still goes on to register the receiver,
            // which onDestroy unregisters.
            finish();
            return;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mCurrentCaptureBitmap = BrowserBitmapUtils.decodeSampledBitmapFromFd(mCurrentImagePath, displayMetrics.widthPixels, displayMetrics.heightPixels);
        ivCaptureImage.setImageBitmap(mCurrentCaptureBitmap);
    }


    @OnClick(R.id.tvFinish)
    public void cancel() {
        finish();
    }

    @OnClick(R.id.tvCaiJian)
    public void crop() {
        mCropImagePath = BrowserFileUtil.getTimeCacheFile();
        // The cropper writes to the fresh cache path and reports back through onActivityResult
        // with its own request code.
        CropImage.activity(Uri.fromFile(new File(mCurrentImagePath)))
                .setGuidelines(CropImageView.Guidelines.ON)
                .setOutputUri(Uri.fromFile(new File(mCropImagePath)))
                .start(this);
    }

    @OnClick(R.id.tvXiangYing)
    public void shareToArespunc() {
        // Nothing to share until an image has been decoded and its path is known.
        if (mCurrentCaptureBitmap == null || mCurrentImagePath == null) {
            return;
        }
        // Checks that some installed app handles the share action before starting it.
        if (!AppUtils.isActionSupport(this, "com.xh.arespunc.share")) {
            ToastUtil.showShort(this, "请先安装响应客户端!");
            return;
        }
        List<ImageItem> imageItems = new ArrayList<>();
        ImageItem imageItem = new ImageItem();
        imageItem.setPath(mCurrentImagePath);
        // Width and height come from the decoded bitmap, not from the file on disk.
        imageItem.setWidth(mCurrentCaptureBitmap.getWidth());
        imageItem.setHeight(mCurrentCaptureBitmap.getHeight());
        imageItems.add(imageItem);

        Intent intent = new Intent("com.xh.arespunc.share");
        intent.putExtra("shareType", "IMAGE");
        // The receiving app gets a JSON array holding this single item.
        intent.putExtra("content", new Gson().toJson(imageItems));
        startActivityForResult(intent, 547);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop is handled here; other results, including the share request, fall
        // through.
        if (resultCode == RESULT_OK && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // If the crop output file is missing, the previous path is decoded again and kept.
            if (!TextUtils.isEmpty(mCropImagePath) && new File(mCropImagePath).exists()) {
                mCurrentImagePath = mCropImagePath;
            }
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            mCurrentCaptureBitmap = BrowserBitmapUtils.decodeSampledBitmapFromFd(mCurrentImagePath, displayMetrics.widthPixels, displayMetrics.heightPixels);
            // A failed decode leaves the earlier image on screen.
            if (mCurrentCaptureBitmap != null) {
                ivCaptureImage.setImageBitmap(mCurrentCaptureBitmap);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the pixel memory now that no view will draw it.
        if (mCurrentCaptureBitmap != null) {
            mCurrentCaptureBitmap.recycle();
            mCurrentCaptureBitmap = null;
        }
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
        ButterKnife.unbind(this);
    }
}
