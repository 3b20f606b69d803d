package com.mireto.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mireto.student.view.ClickableMovementMethod;

/**
 * TextView whose links take only the touches that hit them.
 */
public class TextViewFixTouchConsume extends TextView {

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs a tapped ClickableSpan ("…全文"); a touch beside the links is left to the row.
     */
    public static class LocalLinkMovementMethod extends ClickableMovementMethod {

        private static LocalLinkMovementMethod instance;

        public static LocalLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }
            return instance;
        }
    }
}
