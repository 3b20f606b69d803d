/*
 * Makes a resource a tree group with one-line rows: its row shows origName, and its children are
 * built from its child resources.
 */
package com.mireto.common.city;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.mireto.student.entity.EduResource;

import java.util.List;

/** Tree row of a resource, with its child resources as its children. */
public class CountyItemParent extends TreeItemGroup<EduResource> {

    @Override
    protected List<TreeItem> initChildList(EduResource data) {
        // The factory makes one AreaItem for each child resource and sets this group as its
        // parent. The tree then shows them under this row.
        return ItemHelperFactory.createTreeItemList(data.getChildResource(), AreaItem.class, this);
    }

    @Override
    public int getLayoutId() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder) {
        viewHolder.setText(android.R.id.text1, data.getOrigName());
    }
}
