/*
 * Adds a remove icon to StudyGridAdapter's tiles, shown only in edit mode, and reorders the list
 * when the drag grid reports a move. The constructor and setData point mDatas at the list the
 * caller passes, so the caller's list is the one that onItemMoved reorders. Tapping an icon passes
 * that tile's entity to the callback. setEdit refreshes the grid at once.
 */
package com.mireto.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huxq17.handygridview.scrollrunner.OnItemMovedListener;
import com.mireto.R;
import com.mireto.parent.adapter.StudyGridAdapter;
import com.mireto.parent.entity.StudyTagEntity;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.List;

/**
 * 我的应用 in the drag grid. It holds the caller's list itself, so a drag reorders that list and the
 * caller's positions stay right; in edit mode each tile's remove icon hands its StudyTagEntity to
 * the callback.
 */
public class GridViewAdapter extends StudyGridAdapter implements OnItemMovedListener {
    private boolean isEdit;
    private TextCallBackListener callBack;

    public GridViewAdapter(Context context, List<StudyTagEntity> datas) {
        super(context, datas);
        // mDatas is pointed at the caller's list object, so later moves change that same list.
        mDatas = datas;
    }

    public void setData(List<StudyTagEntity> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public List<StudyTagEntity> getmDatas() {
        return mDatas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // Final so the click listener below removes the entity of this tile, not of a later bound
        // position.
        final StudyTagEntity entity = mDatas.get(position);
        ImageView imv_edit = (ImageView) convertView.findViewById(R.id.edu_i_imv_edit);
        imv_edit.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // Set on every bind because convertView may come back from another tile.
        imv_edit.setImageResource(R.mipmap.edu_clear);
        imv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onSuccess(entity);
                }
            }
        });
        return convertView;
    }

    @Override
    public void onItemMoved(int from, int to) {
        // For example, moving from 0 to 2 in [A,B,C,D]: remove gives [B,C,D], add at 2 gives
        // [B,C,A,D].
        mDatas.add(to, mDatas.remove(from));
    }

    @Override
    public boolean isFixed(int position) {
        // No position is fixed, so every tile can be dragged.
        return false;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        // Refreshes so every tile's icon appears or hides right away.
        notifyDataSetChanged();
    }

    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }
}
