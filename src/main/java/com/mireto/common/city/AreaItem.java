/*
 * Binds a child resource as a one-line tree row showing its origName.
 */
package com.mireto.common.city;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.mireto.student.entity.EduChildResource;

/** Tree row of a child resource. */
public class AreaItem extends TreeItem<EduChildResource> {

    @Override
    public int getLayoutId() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder) {
        // data is the EduChildResource this item was created for.
        viewHolder.setText(android.R.id.text1, data.getOrigName());
    }
}
