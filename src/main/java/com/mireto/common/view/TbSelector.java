/*
 * Builds its tabs in code. inItTabS copies the list, creates one vertical icon-and-title layout
 * per entry in equal-width slots, and selects tab 0. setCurrItem then walks the children and infos
 * together by index to set each tab's icon, text colour and, for role 1, background. A tap selects
 * its tab and then reports the position. Calls to setCurrItem from code report nothing.
 */
package com.mireto.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.model.TbSelecterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: one icon and title per tab, the chosen one in its pressed colour and icon.
 * With role 1 the chosen tab also gets the theme's primary colour as background.
 */
public class TbSelector extends LinearLayout {

    private List<TbSelecterInfo> infos = new ArrayList<>();
    private onTbSelectListener listener;
    private int role;
    private int primaryColor;

    public interface onTbSelectListener {
        void onSelectChange(int position);
    }

    public TbSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Reads colorPrimary from the context's theme and falls back to green when the theme has
        // none.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        primaryColor = a.getColor(0, Color.GREEN);
        a.recycle();
    }

    /**
     * The role takes effect at the next setCurrItem, so it must be set before inItTabS for the
     * first tab to get the background.
     */
    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Replaces the tabs and selects the first.
     */
    public void inItTabS(List<TbSelecterInfo> list) {
        removeAllViews();
        infos.clear();
        infos.addAll(list);
        for (int i = 0; i < infos.size(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
            tab.addView(icon, new LayoutParams(size, size));
            TextView title = new TextView(getContext());
            title.setTextSize(12);
            title.setGravity(Gravity.CENTER);
            title.setText(infos.get(i).getTitle());
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrItem(position);
                    if (listener != null) {
                        listener.onSelectChange(position);
                    }
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the bar.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrItem(0);
    }

    public void setCurrItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Relies on child i being built from infos.get(i), with the icon at index 0 and the
            // title at index 1, as inItTabS lays them out.
            LinearLayout tab = (LinearLayout) getChildAt(i);
            TbSelecterInfo info = infos.get(i);
            // A position outside 0 to size minus 1 leaves every tab unselected.
            boolean selected = i == position;
            ((ImageView) tab.getChildAt(0)).setImageResource(selected ? info.getSelIconRes() : info.getNorIconRes());
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? info.getPressColor() : info.getDefColor());
            // For any other role the tab backgrounds are left as they are.
            if (role == 1) {
                tab.setBackgroundColor(selected ? primaryColor : Color.TRANSPARENT);
            }
        }
    }

    public void setOnTbSelectListener(onTbSelectListener listener) {
        this.listener = listener;
    }
}
