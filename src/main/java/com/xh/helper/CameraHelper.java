/*
 * Takes a photo through the system camera and hands back the path of a cached PNG. launchCamera
 * checks that some app answers the capture intent, attaches a headless ResultFragment that carries
 * the listener and request code, and starts the camera from that fragment, so the result comes
 * back to it. The fragment checks the request code, removes itself, and reports cancellation,
 * failure, or the path of a PNG it writes from the bitmap in the "data" extra.
 */
package com.xh.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks the system camera for a photo and reports back through a headless fragment.
 */
public class CameraHelper {
    private static final String TAG = "CameraHelper";
    /**
     * One shared instance. It keeps no state of its own, because each launch stores its listener
     * in its own fragment.
     */
    private static final CameraHelper INSTANCE = new CameraHelper();

    public static CameraHelper getInstance() {
        return INSTANCE;
    }

    public void launchCamera(FragmentActivity activity, int requestCode, CameraResultListener listener) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app answers the intent, the listener gets onFail and no fragment is added.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onFail("没有可用的相机");
            return;
        }
        ResultFragment fragment = new ResultFragment();
        fragment.listener = listener;
        fragment.requestCode = requestCode;
        // commitNow attaches the fragment at once, because startActivityForResult on a fragment
        // not yet attached to an activity throws.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Receives the camera's result, saves the picture it returns and removes itself.
     */
    public static class ResultFragment extends Fragment {
        CameraResultListener listener;
        int requestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results for another code are ignored. So is a result reaching a fragment whose
            // listener is null, since plain fields are not restored when the system recreates a
            // fragment.
            if (requestCode != this.requestCode || listener == null) {
                return;
            }
            // The fragment removes itself before reporting. State loss is allowed because the
            // result can arrive before the host activity has resumed.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode != Activity.RESULT_OK) {
                listener.onCancel();
                return;
            }
            Bundle extras = data == null ? null : data.getExtras();
            Object picture = extras == null ? null : extras.get("data");
            // A missing intent, missing extras, or a "data" value that is not a Bitmap all end as
            // the same failure.
            if (!(picture instanceof Bitmap)) {
                listener.onFail("没有获取到照片");
                return;
            }
            // Names the file with the millisecond stamp in the cache directory. A compress or
            // write error reports its message instead of a path.
            File file = new File(requireContext().getCacheDir(), "camera_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                ((Bitmap) picture).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                listener.onFail(e.getMessage());
                return;
            }
            listener.onResult(file.getAbsolutePath());
        }
    }
}
