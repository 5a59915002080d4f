/*
 * Shows a one-button alert titled with the refusal reason, with the refused address as its
 * message, keeping at most one such dialog open per instance.
 */
package com.xh.browser.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells why an address was refused.
 */
public class IllegalDialog {
    private final Context context;
    private AlertDialog dialog;

    public IllegalDialog(Context context) {
        this.context = context;
    }

    /**
     * @param url the refused address, may be null
     */
    public void show(String reason, String url) {
        // A dialog still open from an earlier call is closed first, so repeated refusals do not
        // stack.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(reason)
                .setMessage(url)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
