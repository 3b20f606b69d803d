// Stand-in for treerecyclerview's TreeItem: one row of the tree, bound from its data.
package com.baozi.treerecyclerview.item;

import com.baozi.treerecyclerview.base.ViewHolder;

public abstract class TreeItem<D> {

    protected D data;
    protected TreeItemGroup parentItem;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public TreeItemGroup getParentItem() {
        return parentItem;
    }

    public void setParentItem(TreeItemGroup parentItem) {
        this.parentItem = parentItem;
    }

    /** The row's layout; it also serves as the row's view type. */
    public abstract int getLayoutId();

    public abstract void onBindViewHolder(ViewHolder viewHolder);

    public void onClick(ViewHolder viewHolder) {
    }
}
