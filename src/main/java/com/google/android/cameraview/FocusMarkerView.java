/*
 * Draws a square focus marker, an outline with a short tick at the middle of each side, and
 * animates it through a focus attempt driven by FocusManager callbacks. While attached, the view
 * registers itself as the callback. showStart moves mState from IDLE to FOCUSING and shows the
 * marker. showSuccess or showFail then move it to FINISHING, recolor it and fade it out. The
 * fade's end action calls clear, which hides the view and returns to IDLE; after a timed-out
 * result, mDisappear returns the state to IDLE sooner, and calls that arrive in the wrong state
 * are ignored.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 绘制聚焦标记，前部分处理外部聚焦状态，后部分为绘制
 */

public class FocusMarkerView extends View implements FocusManager.UiCallback {

    private final String TAG = FocusMarkerView.class.getSimpleName();

    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FINISHING = 2;
    private static final int STATE_IDLE = 0;

    private static final int DISAPPEAR_TIMEOUT = 200;  // 0.2 秒超时
    private static final int SCALING_UP_TIME = 1000;  // 1 秒放大动画
    private static final int SCALING_DOWN_TIME = 200;  // 0.2 秒缩小动画

    /**
     * Holds dp only until the constructor converts it to pixels; onMeasure then uses it as both
     * width and height.
     */
    private int mSize = 80; //绘制框大小，单位 dp
    private int mState;
    private Runnable mDisappear = new Disappear();

    private Path mPath;
    private Paint mPaint;

    private int mColor;

    public FocusMarkerView(Context context) {
        super(context);
        mPath = new Path();
        mPaint = new Paint();
        mColor = 0xFFFFCC02;
        mSize = dip2px(context, mSize);
        // Starts hidden, opaque, unscaled and in IDLE, so the first showStart is accepted.
        clear();
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration lasts only while attached; onDetachedFromWindow replaces it with null.
        FocusManager.getInstance(getContext()).setCallback(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        FocusManager.getInstance(getContext()).setCallback(null);
        super.onDetachedFromWindow();
    }

    private class Disappear implements Runnable {
        @Override
        public void run() {
            // Only resets the state; visibility, alpha and the running fade are left to the fade's
            // end action.
            mState = STATE_IDLE;
        }
    }

    @Override
    public void showStart() {

        if (CameraParamUtil.DEBUG) Log.d(TAG, "showStart | " + ((mState == STATE_IDLE) ? "mState == STATE_IDLE" : ""));

        // A start while FOCUSING or FINISHING is ignored, so repeated starts do not restart the
        // animation.
        if (mState == STATE_IDLE) {

            mColor = 0xFFFFCC02;

            // The marker appears at 1.3 times its size and shrinks to 1 over SCALING_DOWN_TIME,
            // which is 200 ms.
            setScaleX(1.3f);
            setScaleY(1.3f);
            // A start during the fade of a timed-out result drops that fade and its clear.
            animate().cancel();
            setAlpha(1f);

            animate().setInterpolator(new DecelerateInterpolator())
                    .scaleX(1f)
                    .scaleY(1f)
                    .setStartDelay(0)
                    .setDuration(SCALING_DOWN_TIME)
                    .start();

            setVisibility(VISIBLE);

            mState = STATE_FOCUSING;
        }
    }

    @Override
    public void showSuccess(boolean timeout) {

        if (CameraParamUtil.DEBUG) Log.d(TAG, "showSuccess");

        // A result counts only after a start; a second result, or one with no start, is dropped
        // because the state is then FINISHING or IDLE.
        if (mState == STATE_FOCUSING) {

            mColor = 0xFF45B7FF;
            invalidate();

            // The marker stays fully opaque for 400 ms, then fades over 100 ms, so clear runs
            // about 500 ms after the result.
            animate().alpha(0f).setStartDelay(400).setDuration(100).withEndAction(new Runnable() {
                @Override
                public void run() {
                    clear();
                }
            }).start();

            if (timeout) {
                // The state returns to IDLE after 200 ms, before the 500 ms fade ends, so a new
                // start is taken while the old marker is still fading.
                postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
            }

            // FINISHING blocks both further results and new starts until clear or mDisappear
            // resets the state.
            mState = STATE_FINISHING;
        }
    }

    @Override
    public void showFail(boolean timeout) {

        if (CameraParamUtil.DEBUG) Log.d(TAG, "showFail");

        if (mState == STATE_FOCUSING) {

            mColor = 0xFFFFCC02;
            invalidate();

            // Waits 250 ms and fades over 250 ms, the same 500 ms in total as success but with a
            // longer fade.
            animate().alpha(0f).setStartDelay(250).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    clear();
                }
            }).start();

            if (timeout) {
                postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
            }

            mState = STATE_FINISHING;
        }
    }

    @Override
    public Point getFocusSize() {
        return null;
    }

    @Override
    public void clear() {
        if (CameraParamUtil.DEBUG) Log.d(TAG, "clear");
        setScaleX(1f);
        setScaleY(1f);
        // The faded alpha is restored here, so the view is opaque when it next shows.
        setAlpha(1f);
        setVisibility(GONE);
        // This color is never seen, because showStart sets its own color before showing the marker
        // again.
        mColor = 0xFFFFFFFF;
        mState = STATE_IDLE;
    }


    /**
     *
     * @param x 焦点的x位置
     * @param y 焦点的y位置
     */
    @Override
    public void setFocusArea(int x, int y, int pr, int sw) {
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; 80 dp at density 2.75 gives
     * 220.5, so 220 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always requests an mSize by mSize square.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(mSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mSize, MeasureSpec.EXACTLY)
        );
    }

    //the view box is 100*100
    private static final float[] VIEW_BOX = {
            0, 0, 100, 100
    };


    @Override
    public void draw(Canvas canvas) {

        super.draw(canvas);

        mPaint.setAntiAlias(true);

        float viewBoxWidth = VIEW_BOX[2];
        float viewBoxHeight = VIEW_BOX[3];
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        // Returns before canvas.save, so no restore is left unmatched while the view has no size
        // yet.
        if (viewBoxHeight <= 0 || viewBoxWidth <= 0 || canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }

        canvas.save();
        float scale;
        // Keeps the box's aspect, so the tighter side sets the scale. A 300 by 200 canvas gives
        // 1.5 > 1, so scale is 2, the box is 200 by 200 and it is centered with 50 px on each
        // side. The square view from onMeasure at 220 px gives a scale of 2.2.
        if ((float) canvasWidth / (float) canvasHeight > viewBoxWidth / viewBoxHeight) {
            scale = canvasHeight / viewBoxHeight;
        } else {
            scale = canvasWidth / viewBoxWidth;
        }
        int scaledViewBoxHeight = Math.round(viewBoxHeight * scale);
        int scaledViewBoxWidth = Math.round(viewBoxWidth * scale);

        canvas.translate(
                Math.round((canvasWidth - scaledViewBoxWidth) / 2.0f),
                Math.round((canvasHeight - scaledViewBoxHeight) / 2.0f)
        );

        canvas.clipRect(0, 0, scaledViewBoxWidth, scaledViewBoxHeight);
        // Shifts by the box origin, which is 0,0, so this box causes no shift.
        canvas.translate(-Math.round(VIEW_BOX[0] * scale), -Math.round(VIEW_BOX[1] * scale));


        //边框线
        {
            // Coordinates are multiplied by scale by hand instead of scaling the canvas, so the 2
            // px stroke stays 2 px at any size. The outline sits half a unit in from each edge.
            mPaint.setColor(mColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);

            float left = scale * (0.5f);
            float top = scale * (0.5f);
            float right = scale * (99.5f);
            float bottom = scale * (99.5f);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        //上边中部
        {
            mPaint.setColor(mColor);
            mPaint.setStyle(Paint.Style.FILL);
            // Each tick is one unit thick and five units long, starts one unit in from the edge
            // and is centered on its side at 50.
            final float left = scale * (49.5f);
            final float top = scale * (1);
            final float right = scale * (50.5f);
            final float bottom = scale * (6);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        //下边中部
        {
            mPaint.setColor(mColor);
            mPaint.setStyle(Paint.Style.FILL);
            final float left = scale * (49.5f);
            final float top = scale * (94f);
            final float right = scale * (50.5f);
            final float bottom = scale * (99f);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        //左边中部
        {
            mPaint.setColor(mColor);
            mPaint.setStyle(Paint.Style.FILL);
            final float left = scale * (1);
            final float top = scale * (49.5f);
            final float right = scale * (6);
            final float bottom = scale * (50.5f);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        //右边中部
        {
            mPaint.setColor(mColor);
            mPaint.setStyle(Paint.Style.FILL);
            final float left = scale * (94);
            final float top = scale * (49.5f);
            final float right = scale * (99);
            final float bottom = scale * (50.5f);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        canvas.restore();

    }

}
