// Stand-in for HandyGridView's OnItemMovedListener: the grid's adapter implements it to reorder its data when an item is dragged.
package com.huxq17.handygridview.scrollrunner;

public interface OnItemMovedListener {
    void onItemMoved(int from, int to);

    /** A fixed position is neither dragged nor taken by another item. */
    boolean isFixed(int position);
}
