// Stand-in for the vendored image-cropping library (no registry serves it): builder that starts the crop activity.
package com.xh.browser.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    // Intent extras read by CropImageActivity
    public static final String EXTRA_SOURCE_URI = "com.xh.browser.cropper.SOURCE_URI";
    public static final String EXTRA_OUTPUT_URI = "com.xh.browser.cropper.OUTPUT_URI";
    public static final String EXTRA_GUIDELINES = "com.xh.browser.cropper.GUIDELINES";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * Holds only source, output and guidelines; the library's builder also takes options such as
     * aspect ratio and output format.
     */
    public static final class ActivityBuilder {
        private final Uri source;
        private Uri output;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setOutputUri(Uri output) {
            this.output = output;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE_URI, source);
            intent.putExtra(EXTRA_OUTPUT_URI, output);
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
