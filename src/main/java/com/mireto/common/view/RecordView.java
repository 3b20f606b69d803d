/*
 * Drives the countdown with one Runnable posted on the view every 100 ms. Each tick adds TICK to
 * elapsed and redraws, then either reposts itself or, once the set time is reached, clears running
 * and notifies. onDraw reads running and elapsed to pick the colours, the progress ring and the
 * centre shape, so each change to them is followed by invalidate(). start() and cancel() both
 * remove any pending tick first, so only one chain runs at a time.
 */
package com.mireto.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mireto.R;

/**
 * Round record button. start() runs a countdown of the set seconds, drawn as a ring; when it
 * runs out (model 1) onCountDown is called. cancel() stops it.
 */
public class RecordView extends View {

    /**
     * Tick length in milliseconds; the default 5 s countdown takes 50 ticks.
     */
    private static final int TICK = 100;

    private int countdownTime = 5;
    private int model;
    private int elapsed;
    private boolean running;
    private OnCountDownListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF ring = new RectF();

    public interface OnCountDownListener {
        void onCountDown();
    }

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed += TICK;
            invalidate();
            // For a 3 s countdown, the 30th tick brings elapsed to 3000 and ends the run. In any
            // model other than 1, the end comes with no callback.
            if (elapsed >= countdownTime * 1000) {
                running = false;
                if (model == 1 && listener != null) {
                    listener.onCountDown();
                }
            } else {
                postDelayed(this, TICK);
            }
        }
    };

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountdownTime(int seconds) {
        this.countdownTime = seconds;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        removeCallbacks(tick);
        elapsed = 0;
        running = true;
        postDelayed(tick, TICK);
        invalidate();
    }

    public void cancel() {
        removeCallbacks(tick);
        running = false;
        elapsed = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is a twelfth of the width thick. The filled circle is inset by that amount so
        // the ring fits around it.
        float stroke = getWidth() / 12f;
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(running ? R.color.score_poor : R.color.primaryGreen));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - stroke, paint);
        if (running) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.LTGRAY);
            ring.set(getWidth() / 2f - r + stroke / 2, getHeight() / 2f - r + stroke / 2,
                    getWidth() / 2f + r - stroke / 2, getHeight() / 2f + r - stroke / 2);
            // The sweep grows clockwise from the top: 2500 of 5000 ms gives 180 degrees.
            canvas.drawArc(ring, -90, 360f * elapsed / (countdownTime * 1000f), false, paint);
        }
        // The square in the middle shows "stop" while recording, the white dot "record" otherwise.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // The half-size of the centre mark is a third of the radius.
        float c = r / 3;
        if (running) {
            canvas.drawRect(getWidth() / 2f - c, getHeight() / 2f - c, getWidth() / 2f + c, getHeight() / 2f + c, paint);
        } else {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, c, paint);
        }
    }
}
