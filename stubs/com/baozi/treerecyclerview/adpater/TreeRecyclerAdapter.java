// Stand-in for treerecyclerview's TreeRecyclerAdapter: shows a tree of TreeItems, expanding and collapsing groups on tap.
package com.baozi.treerecyclerview.adpater;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baozi.treerecyclerview.base.ViewHolder;
import com.baozi.treerecyclerview.item.TreeItem;
import com.baozi.treerecyclerview.item.TreeItemGroup;

import java.util.ArrayList;
import java.util.List;

public class TreeRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final List<TreeItem> items = new ArrayList<>();
    private final List<TreeItem> shown = new ArrayList<>();

    public TreeRecyclerAdapter(TreeRecyclerType type) {
    }

    /** The adapter manages its own items. */
    public TreeRecyclerAdapter getItemManager() {
        return this;
    }

    public void replaceAllItem(List<TreeItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataChanged();
    }

    /** Rebuilds the visible rows from the items and the groups' expand flags. */
    public void notifyDataChanged() {
        shown.clear();
        addShown(items);
        notifyDataSetChanged();
    }

    private void addShown(List<TreeItem> list) {
        for (TreeItem item : list) {
            shown.add(item);
            if (item instanceof TreeItemGroup && ((TreeItemGroup) item).isExpand()) {
                addShown(((TreeItemGroup) item).getChild());
            }
        }
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public int getItemViewType(int position) {
        return shown.get(position).getLayoutId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TreeItem item = shown.get(holder.getAdapterPosition());
                if (item instanceof TreeItemGroup) {
                    TreeItemGroup group = (TreeItemGroup) item;
                    group.setExpand(!group.isExpand());
                    notifyDataChanged();
                }
                item.onClick(holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        shown.get(position).onBindViewHolder(holder);
    }
}
