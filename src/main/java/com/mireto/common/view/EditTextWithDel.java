/*
 * Keeps a clear icon in the right compound-drawable slot in step with focus and text. The text
 * watcher, focus changes and the constructor all call showIcon, which puts the icon in when the
 * field is focused and non-empty and takes it out otherwise. A touch released over that slot
 * clears the text, which hides the icon again through the watcher, and then notifies the callback.
 */
package com.mireto.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.mireto.R;
import com.mireto.teacher.callback.PopCallBack;

/**
 * EditText with a delete icon at its right end while it has focus and text. Tapping the icon
 * clears the text and calls the callback.
 */
public class EditTextWithDel extends EditText {

    private Drawable delIcon;
    private PopCallBack callBack;

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        delIcon = ContextCompat.getDrawable(context, R.mipmap.edu_clear);
        // The icon is a square 1.2 times the text size, so 40 px text gives a 48 px icon.
        // setBounds is needed because setCompoundDrawables draws the drawable with the bounds it
        // already has.
        int size = (int) (getTextSize() * 1.2f);
        delIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showIcon();
            }
        });
        showIcon();
    }

    private void showIcon() {
        boolean show = isFocused() && length() > 0;
        Drawable[] ds = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged, so only the right slot
        // changes.
        setCompoundDrawables(ds[0], ds[1], show ? delIcon : null, ds[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The total right padding covers the icon and its padding, so a release to the right of
        // width minus that padding lands on the icon. That event is consumed and the base class
        // never handles it.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            if (callBack != null) {
                callBack.onSuccess();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setCallBack(PopCallBack callBack) {
        this.callBack = callBack;
    }
}
