/*
 * Turns a broadcast that carries a "message" string extra into a short toast.
 */
package com.xh.browser.moudle.image.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xh.view.ToastUtil;

/**
 * Shows the message that the share client sends back.
 */
public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        // A broadcast without the extra shows nothing, rather than an empty toast.
        if (message != null) {
            ToastUtil.showShort(context, message);
        }
    }
}
