/*
 * Inflates edu_v_update_dialog and lets the caller set the title, description and both button
 * labels before showing it. Each button dismisses the dialog first and then calls its method on
 * the listener.
 */
package com.mireto.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mireto.R;

/**
 * The "new version" dialog: title, the version's description, and confirm / cancel buttons that
 * close it and call the listener.
 */
public class UpdateConfirmDialog extends Dialog {

    private TextView tv_title, tv_content, tv_confirm, tv_cancel;
    private DialogClickListener clickListener;

    public interface DialogClickListener {
        void onConfirmClickListener();

        void onCancelClickListener();
    }

    public UpdateConfirmDialog(Context context) {
        super(context);
        // The platform title bar is removed, so the title goes into the layout's own view through
        // setCustomTitle.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edu_v_update_dialog);
        // Cancelable is left at the Dialog default, so the back key can close the dialog without
        // calling either listener method.
        tv_title = (TextView) findViewById(R.id.edu_v_dialog_title);
        tv_content = (TextView) findViewById(R.id.edu_v_dialog_content);
        tv_confirm = (TextView) findViewById(R.id.edu_v_dialog_confirm);
        tv_cancel = (TextView) findViewById(R.id.edu_v_dialog_cancel);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no listener set, both buttons only close the dialog.
                if (clickListener != null) {
                    clickListener.onConfirmClickListener();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.onCancelClickListener();
                }
            }
        });
    }

    /**
     * Named apart from Dialog.setTitle, which would set the removed window title.
     */
    public void setCustomTitle(String title) {
        tv_title.setText(title);
    }

    public void setUpdateContent(String content) {
        tv_content.setText(content);
    }

    public void setConfirm(String text) {
        tv_confirm.setText(text);
    }

    public void setCancel(String text) {
        tv_cancel.setText(text);
    }

    public void setClickListener(DialogClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
