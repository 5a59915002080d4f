// Stand-in for the vendored image-cropping library (no registry serves it): the crop view with a movable frame.
package com.xh.browser.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean frameSet;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public Guidelines getGuidelines() {
        return guidelines;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        frameSet = false;
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frameSet = false;
    }

    private Bitmap bitmap() {
        Drawable d = getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    // Maps bitmap pixels to view coordinates; null before layout.
    private Matrix bitmapToView(Bitmap bm) {
        Drawable d = getDrawable();
        if (getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        m.preScale(d.getIntrinsicWidth() / (float) bm.getWidth(), d.getIntrinsicHeight() / (float) bm.getHeight());
        return m;
    }

    // The shown image's bounds in view coordinates (null if unknown); places the default frame.
    private RectF imageRect() {
        Bitmap bm = bitmap();
        Matrix m = bm == null ? null : bitmapToView(bm);
        if (m == null) {
            return null;
        }
        RectF r = new RectF(0, 0, bm.getWidth(), bm.getHeight());
        m.mapRect(r);
        if (!frameSet) {
            frame.set(r);
            frame.inset(r.width() * 0.1f, r.height() * 0.1f);
            frameSet = true;
        }
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageRect() == null) {
            return;
        }
        canvas.drawRect(frame, framePaint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && dragging)) {
            float w3 = frame.width() / 3;
            float h3 = frame.height() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(frame.left + i * w3, frame.top, frame.left + i * w3, frame.bottom, guidePaint);
                canvas.drawLine(frame.left, frame.top + i * h3, frame.right, frame.top + i * h3, guidePaint);
            }
        }
    }

    /**
     * Touches can only move the frame. Unlike the library's view, its edges and corners cannot be
     * dragged to resize it, and there is no aspect ratio or crop shape.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF img = imageRect();
        if (img == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!frame.contains(x, y)) {
                    return false;
                }
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                // move by the drag, but keep the frame inside the image
                float dx = Math.max(img.left - frame.left, Math.min(img.right - frame.right, x - lastX));
                float dy = Math.max(img.top - frame.top, Math.min(img.bottom - frame.bottom, y - lastY));
                frame.offset(dx, dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** The part of the source bitmap under the frame (centred 80% before layout), or null without a bitmap. */
    public Bitmap getCroppedImage() {
        Bitmap bm = bitmap();
        if (bm == null) {
            return null;
        }
        int w = bm.getWidth();
        int h = bm.getHeight();
        RectF crop = new RectF(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
        Matrix inverse = new Matrix();
        if (imageRect() != null && bitmapToView(bm).invert(inverse)) {
            crop.set(frame);
            inverse.mapRect(crop);
        }
        Rect r = new Rect(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
        if (!r.intersect(0, 0, w, h) || r.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(bm, r.left, r.top, r.width(), r.height());
    }
}
