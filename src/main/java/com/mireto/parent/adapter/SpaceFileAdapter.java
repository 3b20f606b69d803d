/*
 * Lists a space's files in a RecyclerView, one row per PublicResRelation, or a single placeholder
 * row when the list is empty. getItemCount and getItemViewType together decide on that
 * placeholder, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills either
 * a file row or the placeholder. Each file row has a hidden edit panel, and lastlayout holds the
 * panel opened last, so opening another panel or tapping a row action hides it first. The canEdit
 * and showLoading flags are read during binding, so their setters take effect on the next bind.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.mireto.R;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.entity.PublicResRelation;
import com.mireto.parent.util.HiddenAnimUtils;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 空间文件
 */
public class SpaceFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Placeholder view type; -1 differs from the type 0 that RecyclerView's default
     * getItemViewType returns.
     */
    private static final int VIEW_TYPE = -1;
    private List<PublicResRelation> mDatas = new ArrayList<>();
    private Context mContext;
    /**
     * The edit panel opened most recently, or null before any edit tap.
     */
    private LinearLayout lastlayout;
    /**
     * Receives the relation to delete; while it is unset, the delete button only hides the panel.
     */
    private TextCallBackListener callBcak;
    private boolean canEdit;//是否可编辑
    /**
     * Passed to the placeholder's InitLoad on bind.
     */
    private boolean showLoading;


    /**
     * Copies the items; later edits to the caller's list need setDatas to show.
     */
    public SpaceFileAdapter(Context context, List<PublicResRelation> datas) {
        mContext = context;
        mDatas.addAll(datas);
    }

    public void setDatas(List<PublicResRelation> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // An empty list still reports one item so the placeholder can appear: 0 files give 1, and
        // 3 files give 3.
        return (mDatas.size() > 0) ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // When the list is empty, the only position gets the placeholder type; otherwise the
        // default type is used.
        return (mDatas.size() <= 0) ? VIEW_TYPE : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (VIEW_TYPE == viewType) {
            View view = inflater.inflate(R.layout.edu_v_space_empty, parent, false);
            holder = new MyEmptyHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.edu_i_space_file, parent, false);
            holder = new MyHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Branches on the holder's class, which matches what onCreateViewHolder built for the view
        // type.
        if (viewHolder instanceof MyHolder) {
            final MyHolder holder = (MyHolder) viewHolder;
            final PublicResRelation model = mDatas.get(position);
            EduResource entity = model.getResource();
            // A missing resource or type shows no name and the default icon, not a recycled row's.
            holder.tv_name.setText("");
            holder.imv_res.setImageResource(R.mipmap.edu_sub_default);
            if (entity != null) {
                SpaceUtil.initText(holder.tv_name, entity.getOrigName());
                if (!TextUtils.isEmpty(entity.getType())) {
                    holder.imv_res.setImageResource(Dictionary.getResImage(entity.getType()));
                }
            }
            // INVISIBLE, unlike GONE, keeps the button's space in the row layout when editing is
            // off.
            if (canEdit) {
                holder.imv_edit.setVisibility(View.VISIBLE);
            } else {
                holder.imv_edit.setVisibility(View.INVISIBLE);
            }
            setClick(holder, model);

        } else if (viewHolder instanceof MyEmptyHolder) {
            MyEmptyHolder holder = (MyEmptyHolder) viewHolder;
            holder.InitLoad(mContext, showLoading);
        }
    }


    private void setClick(final MyHolder holder, final PublicResRelation model) {
        holder.imv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides another row's open panel before this one is toggled; this row's own panel
                // is left for the toggle to close.
                if (lastlayout != null && lastlayout != holder.ll_container) {
                    lastlayout.setVisibility(View.GONE);
                }
                lastlayout = holder.ll_container;
                HiddenAnimUtils.newInstance(mContext, holder.ll_container, holder.imv_edit, 165).toggle();
            }
        });
        //查看
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on a row first closes the open panel.
                if (lastlayout != null) {
                    lastlayout.setVisibility(View.GONE);
                }
                //显示大图
                if (TextUtils.equals(model.getType(), "image")) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "SpacePictureFragment");
                    intent.putStringArrayListExtra("urlList", model.getUrls());
                    intent.putExtra("position", 0);
                    mContext.startActivity(intent);
                    //显示视屏
                } else if (TextUtils.equals(model.getType(), "video")) {
                    if (model.getResource() != null) {
                        JZVideoPlayerStandard.startFullscreen(mContext, JZVideoPlayerStandard.class, model.getResource().getFullPath(), "");
                    }
                }
            }
        });
        //编辑权限
        holder.ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SpaceManagerActivity.class);
                intent.putExtra("fragment", "SpacePowerFragment");
                intent.putExtra("prids", model.getId());
                // The scope extra is added only when the relation has a scope, and then only the
                // first one.
                if (!model.getScopes().isEmpty()) {
                    intent.putExtra("scope", model.getScopes().get(0).getScope());
                }
                mContext.startActivity(intent);
                if (lastlayout != null) {
                    lastlayout.setVisibility(View.GONE);
                }
            }
        });
        //删除
        holder.ll_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastlayout != null) {
                    lastlayout.setVisibility(View.GONE);
                }
                // Deletion is handed to the owner through the callback; nothing is removed from
                // mDatas here, so the rows change only through setDatas.
                if (callBcak != null && model != null) {
                    callBcak.onSuccess(model);
                }
            }
        });
    }

    /**
     * Holds one file row's views; linearLayout is the row root, and ll_container is the edit panel
     * holding the edit and delete buttons.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        ImageView imv_res;
        ImageView imv_edit;
        TextView tv_name;
        TextView tv_mark;
        LinearLayout linearLayout;
        LinearLayout ll_container;
        LinearLayout ll_del;
        LinearLayout ll_edit;

        public MyHolder(View convertView) {
            super(convertView);
            linearLayout = (LinearLayout) convertView;
            ll_container = (LinearLayout) convertView.findViewById(R.id.edu_i_ll_res_edit);
            ll_edit = (LinearLayout) convertView.findViewById(R.id.edu_v_pic_pop_sure);
            ll_del = (LinearLayout) convertView.findViewById(R.id.edu_v_pic_pop_del);
            imv_res = (ImageView) convertView.findViewById(R.id.edu_i_imv_res);
            imv_edit = (ImageView) convertView.findViewById(R.id.edu_i_tv_res_edit);
            tv_name = (TextView) convertView.findViewById(R.id.edu_i_tv_res_name);
            tv_mark = (TextView) convertView.findViewById(R.id.edu_i_tv_res_mark);
        }
    }

    public void setCallBcak(TextCallBackListener callBcak) {
        this.callBcak = callBcak;
    }


    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * Takes effect when the placeholder is next bound, since no refresh is requested here.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }
}
