package com.mireto.teacher.fragment.shouke;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.factory.ItemHelperFactory;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;
import com.google.gson.GsonBuilder;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.student.entity.SkChildResource;
import com.mireto.student.entity.SkResource;
import com.mireto.teacher.activity.ShoukeActivity;

import java.util.List;

/**
 * Tree row of a lesson resource, with its child resources as its children. A tap on a resource
 * (a row without children) opens it on the classroom screen: "openResource" with its id is pushed
 * on the classroom channel, as SKTeachTypeFragment pushes the lesson's other steps.
 */
public class SkCountyParent extends TreeItemGroup<SkResource> {

    @Override
    protected List<TreeItem> initChildList(SkResource data) {
        return ItemHelperFactory.createTreeItemList(data.getSkChildResource(), ChildItem.class, this);
    }

    @Override
    public int getLayoutId() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder) {
        viewHolder.setText(android.R.id.text1, data.getOrigName());
    }

    @Override
    public void onClick(ViewHolder viewHolder) {
        if (getChild().isEmpty()) {
            open(viewHolder, data.getId(), data.getTagId());
        }
    }

    static void open(ViewHolder viewHolder, String id, String tagId) {
        ShoukeActivity act = (ShoukeActivity) viewHolder.itemView.getContext();
        Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "class", "openResource",
                SpaceUtil.classRoomId, SpaceUtil.classId, act.getBookId(), tagId);
        command.setRemarks(new Remarks("", "", "", id));
        EchoModel echoModel = new EchoModel(SpaceUtil.classRoomId, command);
        SpaceUtil.pushMessage("/app/teaching/class/command", new GsonBuilder().disableHtmlEscaping().create().toJson(echoModel));
    }

    /** Tree row of a child resource. */
    public static class ChildItem extends TreeItem<SkChildResource> {

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder) {
            viewHolder.setText(android.R.id.text1, "    " + data.getOrigName());
        }

        @Override
        public void onClick(ViewHolder viewHolder) {
            open(viewHolder, data.getId(), data.getTagId());
        }
    }
}
