/*
 * Shows a non-cancelable dialog with an image, an optional title, a message and one or two
 * buttons. Each button dismisses the dialog and then notifies ControlCallBack. Text and drawables
 * are set through chained setters, and onCreate reads them once when it builds the view, so they
 * must be set before the first show. With blur on, the real show is posted to the host activity's
 * decor view. Creation then captures that view, blurs it with RenderScript and uses it as the
 * window background, sized to the bitmap.
 */
package com.zalnerex.service.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xh.xhcore.common.http.strategy.LogUtils;
import com.zalnerex.service.lib.R;

public class ControlDialog extends Dialog {
    @DrawableRes
    private int drawableRes = R.mipmap.pic_time;
    private String title;
    private String content;
    private String sureText;
    private String exitText;
    @DrawableRes
    private int exitBg;
    @DrawableRes
    private int sureBg = R.drawable.control_dialog_btn;

    private ImageView controlDialogIv;
    private TextView controlDialogTitleTv;
    private TextView controlDialogContentTv;
    private TextView controlDialogSureBtn;
    private TextView controlDialogExitBtn;
    private View controlBottomDivider;
    private FrameLayout controlWindowBg;
    private boolean isBlur = false;
    private boolean isForward = false;

    private ControlCallBack controlCallBack;

    /**
     * setCancelable(false) means neither the back key nor a tap outside closes the dialog. Within
     * this class, only the two button handlers call dismiss().
     */
    public ControlDialog(@NonNull Context context, boolean isBlur, @Nullable ControlCallBack controlCallBack) {
        super(context, R.style.XmDialog);
        this.isBlur = isBlur;
        setControlCallBack(controlCallBack);
        setCancelable(false);
    }

    public void setControlCallBack(ControlCallBack controlCallBack) {
        this.controlCallBack = controlCallBack;
    }

    /**
     * Blur is off by default.
     */
    public ControlDialog(@NonNull Context context, @Nullable ControlCallBack controlCallBack) {
        this(context, false, controlCallBack);
    }


    @Override
    public void show() {
        if (!isBlur) {
            super.show();
            return;
        }
        Activity activity = getAssociatedActivity();
        // The context could not be unwrapped to an activity, so there is no decor view to post to
        // and the dialog shows at once.
        if (activity == null) {
            super.show();
            return;
        }
        // Posting defers the real show, and with it onCreate, which captures the decor view. They
        // run on a later pass of the UI thread queue instead of inside this call.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // ControlDialog.super is needed here. A plain show() inside the Runnable would
                // re-enter this override and post again endlessly.
                ControlDialog.super.show();
            }
        });
    }


    /**
     * Sets the blurred screenshot as the window background and resizes the window to the bitmap's
     * width and height. Any exception is printed and the dialog is still shown.
     */
    private void refreshBg() {
        try {
            long start = System.currentTimeMillis();
            Bitmap temp = getBlurBitmap();
            // Logs how many milliseconds the capture and blur took.
            LogUtils.d("耗时：" + (System.currentTimeMillis() - start));
            getWindow().setBackgroundDrawable(new BitmapDrawable(temp)); // 设置Dialog的背景
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Matching the window to the captured bitmap makes the blurred image fill the window
            // at its own size.
            lp.width = temp.getWidth();
            lp.height = temp.getHeight();
            getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取截屏模糊后的bitmap
     */
    private Bitmap getBlurBitmap() {
        try {
            // getAssociatedActivity may return null. The resulting exception is caught below, and
            // this method then returns null.
            View view = getAssociatedActivity().getWindow().getDecorView();
            // 开启cache
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap cache = view.getDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(cache);
            // A radius of 20 lies inside ScriptIntrinsicBlur's allowed range of (0, 25].
            return blur(getContext(), 20f, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private Activity getAssociatedActivity() {
        Context context = getContext();
        Activity activity = null;
        while (activity == null && context != null) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else { //找不到activity
                context = null;
            }
        }
        return activity;
    }

    /**
     * 模糊相关
     */
    @Nullable
    private Bitmap blur(@NonNull Context context, float radius, Bitmap bitmap) {
        // ScriptIntrinsicBlur exists only from API 17 (JELLY_BEAN_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {


            RenderScript rs = null;
            Allocation input = null;
            Allocation output = null;
            ScriptIntrinsicBlur blur = null;
            Bitmap alphaBitmap = null;

            try {
                rs = RenderScript.create(context);
                alphaBitmap = Bitmap.createBitmap(bitmap);
                input = Allocation.createFromBitmap(rs, alphaBitmap);
                output = Allocation.createTyped(rs, input.getType());
                // U8_4 is the four-bytes-per-pixel element type, matching ARGB_8888 bitmaps.
                blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                blur.setRadius(radius);
                blur.setInput(input);
                blur.forEach(output);
                output.copyTo(alphaBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    input.destroy();
                }
                if (output != null) {
                    output.destroy();
                }
                if (blur != null) {
                    blur.destroy();
                }
                if (rs != null) {
                    rs.destroy();
                }
            }

            return alphaBitmap;
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(getContext(), R.layout.control_dialog_view, null));
        initView();
    }


    private void initView() {
        controlDialogIv = findViewById(R.id.control_dialog_iv);
        controlDialogTitleTv = findViewById(R.id.control_dialog_title_tv);
        controlDialogContentTv = findViewById(R.id.control_dialog_content_tv);
        controlDialogSureBtn = findViewById(R.id.control_dialog_sure_btn);
        controlDialogExitBtn = findViewById(R.id.control_dialog_exit_btn);
        controlBottomDivider = findViewById(R.id.control_bottom_divider);
        controlWindowBg = findViewById(R.id.control_window_bg);

        // Both handlers dismiss first and then notify the callback, which may be null.
        controlDialogSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (controlCallBack != null)
                    controlCallBack.onSure();
            }
        });

        controlDialogExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (controlCallBack != null)
                    controlCallBack.onExit();
            }
        });

        // The image and texts are applied only here. A setter called after the dialog is created
        // changes nothing on screen.
        controlDialogIv.setImageResource(drawableRes);

        if (TextUtils.isEmpty(title)) {
            controlDialogTitleTv.setVisibility(View.GONE);
        } else {
            controlDialogTitleTv.setVisibility(View.VISIBLE);
            controlDialogTitleTv.setText(title);
        }
        controlDialogContentTv.setText(content);

        // The blur runs during creation, after the views are bound, and once per created dialog.
        if (isBlur) {
            refreshBg();
        }

        // There are four cases. With no texts, the sure button gets a default label. With only
        // exit text, the sure button is hidden and the exit button shows in blue. With only sure
        // text, the sure button gets that label. With both texts, both buttons and the divider are
        // shown.
        if (TextUtils.isEmpty(sureText) && TextUtils.isEmpty(exitText)) {
            controlDialogSureBtn.setText("我知道了");
        } else if (TextUtils.isEmpty(sureText)) {
            controlDialogSureBtn.setVisibility(View.GONE);
            controlDialogExitBtn.setVisibility(View.VISIBLE);
            controlDialogExitBtn.setTextColor(getContext().getResources().getColor(R.color.control_selector_blue));
            controlDialogExitBtn.setText(exitText);
        } else if (TextUtils.isEmpty(exitText)) {
            controlDialogSureBtn.setText(sureText);
        } else {
            controlDialogExitBtn.setVisibility(View.VISIBLE);
            controlBottomDivider.setVisibility(View.VISIBLE);
            controlDialogSureBtn.setText(sureText);
            controlDialogExitBtn.setText(exitText);
        }

    }

    /**
     * Each setter returns this for chaining. It only takes effect if called before the dialog is
     * first created.
     */
    public ControlDialog setImageView(@DrawableRes int drawable) {
        this.drawableRes = drawable;
        return this;
    }

    public ControlDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ControlDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ControlDialog setSureBtn(String sureBtnText) {
        sureText = sureBtnText;
        return this;
    }

    public ControlDialog setCancelBtn(String cancelBtnText) {
        exitText = cancelBtnText;
        return this;
    }

    /**
     * Changing this after construction affects both whether show() waits for a post and whether
     * onCreate blurs.
     */
    public ControlDialog setIsBlur(boolean isBlur) {
        this.isBlur = isBlur;
        return this;
    }

    public boolean isForward() {
        return isForward;
    }

    /**
     * This class only stores the flag and returns it from isForward(); nothing here reads it.
     */
    public ControlDialog setForward(boolean forward) {
        isForward = forward;
        return this;
    }

    /**
     * onSure fires after the sure button is pressed and onExit after the exit button. Both fire
     * after dismiss().
     */
    public interface ControlCallBack {
        void onSure();

        void onExit();
    }
}
