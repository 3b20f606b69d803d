// Stand-in for treerecyclerview's TreeItemGroup: a row whose children show while it is expanded.
package com.baozi.treerecyclerview.item;

import java.util.List;

public abstract class TreeItemGroup<D> extends TreeItem<D> {

    private boolean expand;
    private List<TreeItem> child;

    @Override
    public void setData(D data) {
        super.setData(data);
        child = initChildList(data);
    }

    protected abstract List<TreeItem> initChildList(D data);

    public List<TreeItem> getChild() {
        return child;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
