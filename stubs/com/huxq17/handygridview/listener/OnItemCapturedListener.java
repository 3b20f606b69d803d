// Stand-in for HandyGridView's OnItemCapturedListener: an item is picked up for dragging, then let go.
package com.huxq17.handygridview.listener;

import android.view.View;

public interface OnItemCapturedListener {
    void onItemCaptured(View v, int position);

    void onItemReleased(View v, int position);
}
