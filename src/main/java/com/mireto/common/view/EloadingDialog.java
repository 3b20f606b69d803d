package com.mireto.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The one loading dialog of the app: a spinner shown while a request runs.
 */
public class EloadingDialog {

    private static Dialog dialog;

    public static void ShowDialog(Context context) {
        ShowDialog(context, false);
    }

    /**
     * cancelable lets the back key close it.
     */
    public static void ShowDialog(Context context, boolean cancelable) {
        cancle();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void cancle() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
