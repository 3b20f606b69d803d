/*
 * Builds a progress dialog from edu_v_download_dialog and gives its progress bar and message view
 * to the caller, who updates them while the download runs. It closes by itself only through the
 * cancel button, which first tells the registered listener and then dismisses the dialog.
 */
package com.mireto.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mireto.R;

/**
 * Download progress dialog: title, progress bar, a status line, and a cancel button that calls
 * the listener and closes it.
 */
public class DownloadDialog extends Dialog {

    private TextView tv_title, tv_message;
    private ProgressBar progressBar;
    private MyCancelClickListener listener;

    public interface MyCancelClickListener {
        void onCancelClickListener();
    }

    public DownloadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edu_v_download_dialog);
        // Back key and outside touches don't close it, so a user can close it only through the
        // cancel button.
        setCancelable(false);
        tv_title = (TextView) findViewById(R.id.edu_v_dialog_title);
        tv_message = (TextView) findViewById(R.id.edu_v_dialog_content);
        progressBar = (ProgressBar) findViewById(R.id.edu_v_dialog_progress);
        findViewById(R.id.edu_v_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClickListener();
                }
                dismiss();
            }
        });
    }

    /**
     * The window title bar is removed, so the title is written into the layout's own view instead
     * of the Dialog's.
     */
    @Override
    public void setTitle(CharSequence title) {
        tv_title.setText(title);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getMessage() {
        return tv_message;
    }

    public void setMyClickListener(MyCancelClickListener listener) {
        this.listener = listener;
    }
}
