/*
 * Relative layout that draws a rule-of-thirds grid of white lines over its children; the owner can
 * switch the grid on or off at runtime through showLine.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CameraGridLayout extends RelativeLayout {

    private Paint mPaint;

    private boolean showLine = true;


    public CameraGridLayout(Context context) {
        super(context);
        initPaint();
    }

    public CameraGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CameraGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint()
    {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1F);
    }

    /**
     * Drawing after super.dispatchDraw puts the lines on top of the children rather than under
     * them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(!showLine)
            return;
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Integer division, so a 1000-pixel width puts lines at 333 and 666, and the last column
        // is one pixel wider.
        int dw = w / 3;
        int dh = h / 3;

        for(int i = 1; i <= 2; i++)
        {

            canvas.drawLine(dw*i,0,dw*i,h,mPaint);
            canvas.drawLine(0,dh*i,w,dh*i,mPaint);
        }
    }


    public void showLine(boolean show)
    {
        showLine = show;
        // postInvalidate lets this be called from a thread other than the UI thread and schedules
        // a redraw.
        postInvalidate();
    }
}
