/*
 * Moves bitmaps between files, memory and text. One method decodes a file at reduced size. Another
 * encodes a bitmap as PNG and then as a Base64 string. The third writes a bitmap as PNG to a fresh
 * cache file named by BrowserFileUtil. Each reports failure by returning null or an empty string
 * instead of throwing.
 */
package com.xh.browser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BrowserBitmapUtils {

    /**
     * Decodes the file through its FileDescriptor, sampled down to about the requested size; null
     * if it cannot.
     */
    public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight) {
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight and allocates
            // no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
            int sampleSize = 1;
            // Doubles the sample size while halving once more still stays at or above both
            // requested sizes. Example: a 4000x3000 file asked for 1000x700 goes to 2, then to 4
            // (1000x750), and stops because 4000/8 = 500 < 1000.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            // The bounds pass read through the same descriptor and moved its offset, so the
            // channel is rewound before the real decode.
            in.getChannel().position(0);
            return BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * PNG, Base64 without line breaks; "" for no bitmap.
     */
    public static String convertBitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Writes a PNG into a new cache file; returns its path, null on failure.
     */
    public static String saveToFile(Bitmap bitmap) {
        String path = BrowserFileUtil.getTimeCacheFile();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return path;
        } catch (IOException e) {
            return null;
        }
    }
}
