/*
 * Shows one comment thread in a RecyclerView. Entry 0 of the data list is drawn as the main
 * comment, with like and reply controls, and each later entry is drawn as a reply row. The adapter
 * keeps its own list, refilled by setDatas, and both row types index it directly by adapter
 * position. Taps are passed outward through two optional listeners, one for the reply icon and one
 * for a tapped reply row, while avatar taps open the poster's space page. Liking the main comment
 * posts to the server, and the shown count only changes after a status 200 answer.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.GlideLoadUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.TextViewFixTouchConsume;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.SpaceReplyModel;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SpaceReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PopCallBack callBack;//主要用于跳转评论回复
    private TextCallBackListener entityCallBack;//主要用于回复跳转span中的学生名字
    private Context mContext;
    /**
     * Index 0 is always treated as the main comment and indexes 1 and up as replies.
     */
    private List<SpaceReplyModel> datas = new ArrayList<>();

    /**
     * The ordinals of these constants serve as the int view types: TITLE is 0 and CONTENT is 1.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_TITLE,
        ITEM_TYPE_CONTENT
    }

    /**
     * The entries are added to the adapter's own list, so adding to or removing from the caller's
     * list later has no effect until setDatas is called.
     */
    public SpaceReplyAdapter(Context ctx, List<SpaceReplyModel> list) {
        mContext = ctx;
        datas.addAll(list);
    }

    /**
     * Replaces every entry and redraws all rows; the first element of the new list becomes the
     * main comment.
     */
    public void setDatas(List<SpaceReplyModel> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Only a GridLayoutManager is affected: the main comment row takes the whole span count and
     * each reply takes one cell. With a span count of 3, position 0 spans 3 and each later
     * position spans 1.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_TITLE.ordinal()
                            ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * The type depends only on the position and not on the entry, so the main comment must be the
     * first list element.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE.ITEM_TYPE_TITLE.ordinal() : ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType == ITEM_TYPE.ITEM_TYPE_TITLE.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edu_i_space_comment, parent, false);
            holder = new TitleViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edu_i_space_reply, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder myholder = (TitleViewHolder) holder;
            final SpaceReplyModel entity = datas.get(0);
            initTitle(myholder, entity);
        } else if (holder instanceof ViewHolder) {
            ViewHolder myholder = (ViewHolder) holder;
            // Replies use the adapter position as the list index with no offset, so reply rows
            // show datas[1] through datas[size-1].
            final SpaceReplyModel entity = datas.get(position);
            if (!TextUtils.isEmpty(entity.getHeadUrl())) {
                GlideLoadUtils.getInstance().glideLoad(mContext, entity.getHeadUrl(), myholder.imv_photo);
            }
            SpaceUtil.initText(myholder.tv_name, entity.getName());
            SpaceUtil.initText(myholder.tv_time, entity.getCreateDate());
            SpannableString content = entity.getContent();
            // The prepared SpannableString is preferred, then the plain text, and otherwise the
            // view is cleared. Without the explicit empty text, a recycled row would keep showing
            // an earlier reply's content.
            if (!TextUtils.isEmpty(content)) {
                myholder.tv_content.setText(content);
            } else if (!TextUtils.isEmpty(entity.getText())) {
                myholder.tv_content.setText(entity.getText());
            } else {
                myholder.tv_content.setText("");
            }
            setClick(myholder, entity);
        }
    }

    /**
     * Binds the main comment and wires its three tap targets. It runs on every bind, so each
     * listener is replaced by one that captures the entity bound now.
     */
    private void initTitle(TitleViewHolder myholder, final SpaceReplyModel entity) {
        myholder.tv_name.setText(entity.getName());
        myholder.tv_time.setText(entity.getCreateDate());
        if (!TextUtils.isEmpty(entity.getHeadUrl())) {
            GlideLoadUtils.getInstance().glideLoad(mContext, entity.getHeadUrl(), myholder.imv_photo);
        }
        if (!TextUtils.isEmpty(entity.getContent())) {
            myholder.tv_content.setText(entity.getContent());
        } else if (!TextUtils.isEmpty(entity.getText())) {
            myholder.tv_content.setText(entity.getText());
        } else {
            myholder.tv_content.setText("");
        }
        // The icon follows the like flag. setBounds is needed because setCompoundDrawables draws a
        // drawable at its own bounds, which are empty for a freshly loaded drawable.
        if (entity.isIfLike()) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_good_primary);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            myholder.tv_good.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_good);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            myholder.tv_good.setCompoundDrawables(drawable, null, null, null);
        }
        // A zero count leaves the label blank instead of showing "0"; a count of 5 shows "5".
        if (entity.getLikeCount() != 0) {
            myholder.tv_good.setText(entity.getLikeCount() + "");
        } else {
            myholder.tv_good.setText("");
        }
        myholder.imv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callBack) {
                    callBack.onSuccess();
                }
            }
        });
        myholder.tv_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like flag flips locally before any request. True sends 1 and false sends 0.
                // The count only moves once the server answers with status 200; offline or failed
                // taps flip the flag back.
                entity.setIfLike(!entity.isIfLike());
                if (entity.isIfLike()) {
                    setGood(entity, 1);
                } else {
                    setGood(entity, 0);
                }
            }
        });
        // The space page opens only when the poster has a non-empty visitor id. That id is passed
        // along with the fragment name under "fragment".
        myholder.imv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entity.getVisitorId())) {
                    Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "MySpaceFragment");
                    intent.putExtra("visitorId", entity.getVisitorId());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * like is 1 to like and 0 to unlike. When offline, a toast is shown, the flag is flipped back
     * and no request is sent.
     */
    private void setGood(final SpaceReplyModel entity, final int like) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // like == 0 restores true after an unlike tap, and like == 1 restores false. No redraw
            // is needed, because flipping the flag never touched the row's views.
            entity.setIfLike(like == 0);
        } else {
            String url = Urls.URL_PUT_CommentLike;
            HttpParams params = new HttpParams();
            // The request carries the comment id, the current user's id stored under "userId", and
            // the new like value.
            params.put("commentId", entity.getId());
            params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
            params.put("value", like);
            PostRequest request = OkGo.<String>post(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params);
            request.execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    boolean error = ConnectUtil.checkError(mContext, json, "");
                    // The result is used only when checkError reports no error and the body parses
                    // into a non-null CommonResult.
                    if (!error) {
                        CommonResult info = Convert.fromJson(json, CommonResult.class);
                        if (info != null) {
                            if (info.getStatus() == 200) {
                                // Example: a count of 4 becomes 5 after a like and 3 after an
                                // unlike. A count already at 0 stays at 0 and does not go
                                // negative.
                                if (like == 1) {
                                    entity.setLikeCount(entity.getLikeCount() + 1);
                                } else if (like == 0) {
                                    if (entity.getLikeCount() > 0) {
                                        entity.setLikeCount(entity.getLikeCount() - 1);
                                    }
                                }
                                // A full redraw is how the new icon and count reach the title row,
                                // and the return skips the revert below.
                                notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                    // Reached for any answer other than a parsed status 200, including an error
                    // body, so the flag goes back to the value the row still shows.
                    entity.setIfLike(like == 0);
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    entity.setIfLike(like == 0);
                }
            });
        }
    }

    /**
     * Runs on every reply bind and replaces earlier listeners, so each tap reports the entity now
     * bound to the row.
     */
    private void setClick(ViewHolder holder, final SpaceReplyModel entity) {
        // The content view needs a movement method for clickable spans inside the reply text to
        // receive taps.
        holder.tv_content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        // A tap anywhere on the row hands the whole entity to entityCallBack, if one has been set.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != entityCallBack) {
                    entityCallBack.onSuccess(entity);
                }
            }
        });
        holder.imv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(entity.getVisitorId())) {
                    Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "MySpaceFragment");
                    intent.putExtra("visitorId", entity.getVisitorId());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * The title is counted too, so a list with one entry shows only the main comment.
     */
    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setCallBack(PopCallBack callBack) {
        this.callBack = callBack;
    }

    public void setEntityCallBack(TextCallBackListener entityCallBack) {
        this.entityCallBack = entityCallBack;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;//用于点击整体来评论
        CircleImageView imv_photo;
        TextView tv_name, tv_time, tv_content;

        public ViewHolder(View convertView) {
            super(convertView);
            // The reply layout's root view is itself the row container, so that root must be a
            // LinearLayout or this cast fails.
            linearLayout = (LinearLayout) convertView;
            imv_photo = (CircleImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            tv_name = (TextView) convertView.findViewById(R.id.edu_i_space_name);
            tv_time = (TextView) convertView.findViewById(R.id.edu_i_space_time);
            tv_content = (TextView) convertView.findViewById(R.id.edu_i_space_content);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name, tv_content, tv_time, tv_good;
        public CircleImageView imv_photo;
        public ImageView imv_reply;

        public TitleViewHolder(View itemView) {
            super(itemView);
            imv_photo = (CircleImageView) itemView.findViewById(R.id.edu_i_imv_photo);
            imv_reply = (ImageView) itemView.findViewById(R.id.edu_i_space_reply);
            tv_good = (TextView) itemView.findViewById(R.id.edu_i_space_good);
            tv_name = (TextView) itemView.findViewById(R.id.edu_i_space_name);
            tv_time = (TextView) itemView.findViewById(R.id.edu_i_space_time);
            tv_content = (TextView) itemView.findViewById(R.id.edu_i_space_content);
        }
    }
}
