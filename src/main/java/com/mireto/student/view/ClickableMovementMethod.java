/*
 * Movement method that maps a touch point to a character offset and fires the tappable span found
 * there. Both down and up over a span are consumed, but the click runs only on up, and an image
 * span takes precedence over a link span; every other event returns false.
 */
package com.mireto.student.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Runs the ClickableImageSpan or ClickableSpan under a tap; other touches are left to the view.
 */
public class ClickableMovementMethod extends BaseMovementMethod {

    private static ClickableMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Shifts the raw touch point into layout coordinates: for example, getX 50 with 10 px
            // left padding and scrollX 0 gives x = 40.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableImageSpan[] images = buffer.getSpans(off, off, ClickableImageSpan.class);
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            // Consuming the down as well keeps the gesture with this method, so the matching up
            // arrives here; only the first span of each kind is used.
            if (images.length != 0 || links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (images.length != 0) {
                        images[0].onClick(widget);
                    } else {
                        links[0].onClick(widget);
                    }
                }
                return true;
            }
        }
        return false;
    }
}
