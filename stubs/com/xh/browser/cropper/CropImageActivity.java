// Stand-in for the vendored image-cropping library (no registry serves it): the screen that crops one image.
package com.xh.browser.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private CropImageView cropView;
    private Uri outputUri;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE_URI);
        outputUri = intent.getParcelableExtra(CropImage.EXTRA_OUTPUT_URI);
        Bitmap bitmap = decode(source);
        if (bitmap == null) {
            cancel();
            return;
        }
        cropView = new CropImageView(this);
        cropView.setImageBitmap(bitmap);
        String guidelines = intent.getStringExtra(CropImage.EXTRA_GUIDELINES);
        if (guidelines != null) {
            cropView.setGuidelines(CropImageView.Guidelines.valueOf(guidelines));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // Offers only cancel and crop, with no rotate or flip as on the library's crop screen.
        bar.addView(button(android.R.id.button2, "取消", v -> cancel()),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(button(android.R.id.button1, "裁剪", v -> crop()),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Button button(int id, String text, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setId(id);
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private void crop() {
        Bitmap cropped = cropView.getCroppedImage();
        if (outputUri == null || cropped == null) {
            cancel();
            return;
        }
        // a file Uri is written directly, as ContentResolver.openInputStream reads one
        try (OutputStream out = "file".equals(outputUri.getScheme()) ? new FileOutputStream(outputUri.getPath())
                : getContentResolver().openOutputStream(outputUri)) {
            // Always writes PNG at quality 100. The library takes format and quality from its
            // options and uses JPEG by default.
            if (out == null || !cropped.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + outputUri);
            }
        } catch (IOException | SecurityException e) {
            cancel();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(outputUri));
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
