// Stand-in for treerecyclerview's ItemHelperFactory: wraps data objects in TreeItems.
package com.baozi.treerecyclerview.factory;

import com.baozi.treerecyclerview.annotation.TreeItemClass;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemHelperFactory {

    /** One item of iClass for each element of list (none for a null list, such as a group without children). */
    public static List<TreeItem> createTreeItemList(List list, Class<? extends TreeItem> iClass, TreeItemGroup parent) {
        List<TreeItem> items = new ArrayList<>();
        if (list != null) {
            for (Object data : list) {
                items.add(createTreeItem(data, iClass, parent));
            }
        }
        return items;
    }

    /** One item for each element of list, of the class its @TreeItemClass names. */
    public static List<TreeItem> createItems(List list, TreeItemGroup parent) {
        List<TreeItem> items = new ArrayList<>();
        for (Object data : list) {
            items.add(createTreeItem(data, data.getClass().getAnnotation(TreeItemClass.class).iClass(), parent));
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    public static TreeItem createTreeItem(Object data, Class<? extends TreeItem> iClass, TreeItemGroup parent) {
        try {
            TreeItem item = iClass.newInstance();
            item.setParentItem(parent);
            item.setData(data);
            return item;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
