/*
 * Shows a feed of dynamic posts in a RecyclerView, or a single placeholder row (a loading
 * animation or an empty message) when there are no posts. setDatas replaces the adapter's own copy
 * of the items and redraws. Binding then fills the text, avatar, comment and like counts, resource
 * card and block card, and attaches click handlers for each row. A like tap flips the item's flag
 * at once, posts the change to the server, and on success adjusts the count and redraws.
 * Callbacks, width, empty text and loading state are set through setters and are only read at the
 * next bind.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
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
import com.mireto.parent.entity.SpaceDynamicModel;
import com.mireto.parent.view.BlockCard;
import com.mireto.parent.view.SpaceResCard;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SpaceRecyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Placeholder view type; it differs from the 0 that the base adapter returns for every real
     * row.
     */
    private static final int VIEW_TYPE = -1;
    private Context mContext;
    private TextCallBackListener commentCallBack, headCallBack;
    /**
     * The adapter's own list: the constructor and setDatas copy elements into it, so later changes
     * to the caller's list are not shown until setDatas is called again.
     */
    private List<SpaceDynamicModel> mDatas = new ArrayList<>();
    /**
     * Passed to the resource card on each bind; it stays 0 until setRawWidth is called.
     */
    private int rawWidth;
    /**
     * When non-empty, the placeholder shows this text along with a button that opens the search
     * screen; otherwise it shows a default text and hides the button.
     */
    private String emptyString;
    private boolean showLoading = false;

    public SpaceRecyAdapter(Context context, List<SpaceDynamicModel> datas) {
        this.mContext = context;
        mDatas.addAll(datas);
    }

    public void setDatas(List<SpaceDynamicModel> list) {
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder can be drawn; for example, 0
        // items gives a count of 1, and 5 items gives 5.
        return mDatas.size() > 0 ? mDatas.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getItemCount: the placeholder type is only returned when the list is
        // empty, which keeps mDatas.get from being reached with an index into an empty list.
        return mDatas.size() > 0 ? super.getItemViewType(position) : VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyHolder) {
            final MyHolder myHolder = (MyHolder) holder;
            final SpaceDynamicModel entity = mDatas.get(position);
            SpaceUtil.initText(myHolder.tv_name, entity.getName());
            SpaceUtil.initText(myHolder.tv_time, entity.getCreateDate());
            // Text priority is the spannable content first, then the plain message text, then an
            // explicit empty string, which clears text left over in a recycled holder.
            SpannableString content = entity.getContent();
            if (!TextUtils.isEmpty(content)) {
                myHolder.tv_content.setText(content);
            } else {
                if (!TextUtils.isEmpty(entity.getMsgText())) {
                    myHolder.tv_content.setText(entity.getMsgText());
                } else {
                    myHolder.tv_content.setText("");
                }
            }
            // Without a head URL a fixed default image is set, so a recycled holder never keeps
            // another row's avatar.
            if (!TextUtils.isEmpty(entity.getHeadUrl())) {
                GlideLoadUtils.getInstance().glideLoad(mContext, entity.getHeadUrl(), myHolder.imv_photo, R.mipmap.edu_photo_me);
            } else {
                myHolder.imv_photo.setImageResource(R.mipmap.edu_photo);
            }
            initViewTab(myHolder, entity);
            myHolder.spaceResCard.initDatas(entity, rawWidth);
            initBlock(myHolder, entity);
            setClick(myHolder, entity);
        } else if (holder instanceof MyEmptyHolder) {
            MyEmptyHolder myEmptyHolder = (MyEmptyHolder) holder;
            // Loading and empty states are exclusive: one container is made visible and the other
            // is hidden on every bind.
            if (showLoading) {
                myEmptyHolder.ll_loading.setVisibility(View.VISIBLE);
                GlideLoadUtils.getInstance().glideLoad(mContext, R.drawable.edu_v_load_book, myEmptyHolder.imv_load);

                myEmptyHolder.ll_empty.setVisibility(View.GONE);
            } else {
                myEmptyHolder.ll_loading.setVisibility(View.GONE);

                myEmptyHolder.ll_empty.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(emptyString)) {
                    myEmptyHolder.tv_empty.setText(emptyString);

                    myEmptyHolder.tv_goto.setVisibility(View.VISIBLE);
                    // The listener is reattached on every bind and opens SpaceCommonActivity with
                    // the "fragment" extra naming the search fragment.
                    myEmptyHolder.tv_goto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                            intent.putExtra("fragment", "SpaceSearchFragment");
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    myEmptyHolder.tv_empty.setText("暂无数据");

                    myEmptyHolder.tv_goto.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initBlock(MyHolder myHolder, SpaceDynamicModel entity) {
        // The block card is shown only when msgExt is non-empty; it is hidden otherwise so that a
        // recycled row does not show an old block.
        if (!TextUtils.isEmpty(entity.getMsgExt())) {
            myHolder.blockCard.setVisibility(View.VISIBLE);
            myHolder.blockCard.initDatas(entity);
        } else {
            myHolder.blockCard.setVisibility(View.GONE);
        }
    }

    private void initViewTab(MyHolder myHolder, SpaceDynamicModel entity) {
        // Counts are wrapped in parentheses; for example, 3 comments shows "(3)".
        myHolder.tv_comment.setText("(" + entity.getCommentCount() + ")");
        // The filled or plain icon follows the like flag. setCompoundDrawables draws using the
        // drawable's bounds, which is why the bounds are set before each call.
        if (entity.isIfLike()) {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_good_primary);
            //设置图片的大小
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            myHolder.tv_good.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_good);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            myHolder.tv_good.setCompoundDrawables(drawable, null, null, null);
        }
        myHolder.tv_good.setText("(" + entity.getLikeCount() + ")");
    }

    private void setClick(final MyHolder myHolder, final SpaceDynamicModel entity) {
        // Listeners are reattached on every bind and capture the entity being bound, so a recycled
        // holder always acts on its current item.
        myHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentCallBack != null) {
                    commentCallBack.onSuccess(entity);
                }
            }
        });
        myHolder.tv_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The like flag is flipped locally before the request is sent, and flipped back
                // if the like fails. The count changes only after the server answers with status
                // 200.
                entity.setIfLike(!entity.isIfLike());
                // The request value is taken from the flag after the flip: a flag that is now true
                // sends 1, and one that is now false sends 0.
                if (entity.isIfLike()) {
                    setGood(entity, 1);
                } else {
                    setGood(entity, 0);
                }
            }
        });
        // Lets links inside the spannable content respond to taps.
        myHolder.tv_content.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        myHolder.imv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headCallBack != null) {
                    // Posts with scope type 5 report the person public id and others report the
                    // visitor id; nothing is reported when the chosen id is empty.
                    if (entity.getScopeType() != 5) {
                        if (!TextUtils.isEmpty(entity.getVisitorId())) {
                            headCallBack.onSuccess(entity.getVisitorId());
                        }
                    } else {
                        String pubid = entity.getPersonPublicId();
                        if (!TextUtils.isEmpty(pubid)) {
                            headCallBack.onSuccess(pubid);
                        }
                    }
                }
            }
        });
        // A tap on the whole row has the same effect as a tap on the comment count.
        myHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentCallBack != null) {
                    commentCallBack.onSuccess(entity);
                }
            }
        });
    }


    /**
     * like is 1 to like and 0 to unlike. When there is no network a toast is shown, the flag
     * is flipped back and no request is made.
     */
    private void setGood(final SpaceDynamicModel entity, final int like) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            // This restores the flag as it was before the tap: like 1 means the flag was false, so
            // it is set back to false, and like 0 sets it back to true.
            entity.setIfLike(like == 0);
        } else {
            String url = Urls.URL_PUT_DynamicLike;
            HttpParams params = new HttpParams();
            params.put("msgId", entity.getId());
            params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
            params.put("value", like);
            // Sends the message id, the userId stored in shared preferences, and the 1/0 value,
            // with caching turned off.
            OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    boolean error = ConnectUtil.checkError(mContext, json, "");
                    if (!error) {
                        CommonResult commonResult = Convert.fromJson(json, CommonResult.class);
                        // Only status 200 changes the count. An unlike lowers it only while it is
                        // above 0, so it never goes negative; for example, a count of 0 stays 0.
                        if (commonResult != null && commonResult.getStatus() == 200) {
                            if (like == 1) {
                                entity.setLikeCount(entity.getLikeCount() + 1);
                            } else if (like == 0 && entity.getLikeCount() > 0) {
                                entity.setLikeCount(entity.getLikeCount() - 1);
                            }
                            // Redraws every row, which also refreshes the icon whose flag was
                            // flipped at tap time, since the tap itself does not redraw.
                            notifyDataSetChanged();
                            return;
                        }
                    }
                    // Reached when checkError reports an error, when parsing yields null, or when
                    // the status is not 200; the flag is reverted and the count is left unchanged.
                    entity.setIfLike(like == 0);
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // A transport or HTTP failure also reverts the flag, after the base callback's
                    // own handling.
                    entity.setIfLike(like == 0);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RecyclerView.ViewHolder holder;
        if (VIEW_TYPE == viewType) {
            View layout = inflater.inflate(R.layout.edu_v_space_goto, parent, false);
            holder = new MyEmptyHolder(layout);
        } else {
            // The root of this layout must be a LinearLayout, because MyHolder casts itemView to
            // one.
            View layout = LayoutInflater.from(mContext).inflate(R.layout.edu_i_space_main, parent, false);
            holder = new MyHolder(layout);
        }
        return holder;
    }

    /**
     * Holds the placeholder row's views: the empty-message container, the loading container with
     * its animated image, and the text and button.
     */
    class MyEmptyHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_empty;
        TextView tv_empty, tv_goto;
        View bottom;
        LinearLayout ll_loading;
        ImageView imv_load;

        public MyEmptyHolder(View itemView) {
            super(itemView);
            ll_empty = itemView.findViewById(R.id.edu_f_ll_hint);
            ll_loading = itemView.findViewById(R.id.edu_f_teach_loading);
            imv_load = itemView.findViewById(R.id.edu_f_empty_loading);
            tv_empty = itemView.findViewById(R.id.edu_v_space_tv_empty);
            tv_goto = itemView.findViewById(R.id.edu_f_space_start_attention);
            bottom = itemView.findViewById(R.id.edu_v_space_bottom);
        }
    }

    /**
     * Holds one post row's views; the cast root layout acts as the row-wide click target.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_comment, tv_good;//评论,赞
        TextView tv_name, tv_time;//姓名,发布时间
        TextView tv_content;//消息内容
        CircleImageView imv_photo;//头像
        SpaceResCard spaceResCard;//资源
        BlockCard blockCard;
        LinearLayout linearLayout;

        public MyHolder(View convertView) {
            super(convertView);
            linearLayout = (LinearLayout) convertView;
            imv_photo = convertView.findViewById(R.id.edu_i_imv_photo);
            tv_name = convertView.findViewById(R.id.edu_i_space_name);
            tv_time = convertView.findViewById(R.id.edu_i_space_time);
            tv_content = convertView.findViewById(R.id.edu_i_space_content);
            tv_comment = convertView.findViewById(R.id.edu_i_tv_comment);
            tv_good = convertView.findViewById(R.id.edu_i_tv_good);
            spaceResCard = convertView.findViewById(R.id.edu_v_space_res_card);
            blockCard = convertView.findViewById(R.id.edu_v_space_block_card);
        }
    }

    /**
     * Read at bind time; changing it does not redraw existing rows.
     */
    public void setRawWidth(int rawWidth) {
        this.rawWidth = rawWidth;
    }

    public void setCommentCallBack(TextCallBackListener commentCallBack) {
        this.commentCallBack = commentCallBack;
    }

    public void setHeadCallBack(TextCallBackListener headCallBack) {
        this.headCallBack = headCallBack;
    }

    public void setEmptyString(String emptyString) {
        this.emptyString = emptyString;
    }

    /**
     * Like setEmptyString, this does not notify the adapter, so the placeholder only switches
     * between loading and empty at the next bind.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }
}
