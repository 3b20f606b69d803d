/*
 * Backs an ExpandableListView of comments, with each group one SpaceCommentModel and each child
 * one of its SpaceReplyModel replies. The adapter keeps its own list, filled by the constructor
 * and replaced through setDatas, and every get* method indexes straight into it, so positions must
 * lie within that list and each comment's reply list. getGroupView fills a header row and wires
 * its taps in setClick, and a like tap goes through setGood, which posts to the server and rebinds
 * the list when the server accepts it. getChildView shows the replies, collapsed to two plus a
 * "view all" row unless the comment is set to show all. Taps are passed out through the reply,
 * comment and child callbacks, which are called without a null check, so their setters must run
 * before the user can tap a row.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.SpaceCommentModel;
import com.mireto.parent.entity.SpaceReplyModel;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.OnGroupExpandedListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SpaceCommentExpandListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "IndicatorExpandableList";
    /**
     * Adapter-owned list; the caller's list is copied in, so later changes to it show only after
     * setDatas.
     */
    private List<SpaceCommentModel> data = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Optional; onGroupExpanded skips it while unset.
     */
    private OnGroupExpandedListener mOnGroupExpandedListener;
    /**
     * Called with the group position when any reply row is tapped.
     */
    private TextCallBackListener callBack;
    /**
     * Called with the comment, after its content's screen Y is stored in it, when the reply icon
     * is tapped.
     */
    private TextCallBackListener replyCallBack;
    /**
     * Called the same way as replyCallBack, but for taps on the whole comment container.
     */
    private TextCallBackListener commentCallBack;


    /**
     * Copies the given comments; the inflater is created once here and reused for every row.
     */
    public SpaceCommentExpandListAdapter(Context ctx, List<SpaceCommentModel> data) {
        mContext = ctx;
        this.data.addAll(data);
        inflater = LayoutInflater.from(ctx);
    }

    /**
     * Replaces all comments and asks the list to rebind every visible row.
     */
    public void setDatas(List<SpaceCommentModel> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnGroupExpandedListener(OnGroupExpandedListener onGroupExpandedListener) {
        mOnGroupExpandedListener = onGroupExpandedListener;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns the full reply list size even when collapsed; getChildView hides rows past the
        // third instead of lowering this count.
        return data.get(groupPosition).getReplyComments().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getReplyComments().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they shift when comments are added or removed; hasStableIds
        // returns false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so child ids repeat across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated once and its views cached in a GroupViewHolder tag; a recycled row
        // reuses that tag instead of looking the views up again.
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_expand_group_comment, parent, false);
            groupViewHolder.line = (View) convertView.findViewById(R.id.edu_i_space_line);
            groupViewHolder.ll_container = (LinearLayout) convertView.findViewById(R.id.edu_i_space_ll_container);
            groupViewHolder.imv_photo = (CircleImageView) convertView.findViewById(R.id.edu_i_imv_photo);
            groupViewHolder.tv_content = (TextView) convertView.findViewById(R.id.edu_i_space_content);
            groupViewHolder.tv_name = (TextView) convertView.findViewById(R.id.edu_i_space_name);
            groupViewHolder.tv_good = (TextView) convertView.findViewById(R.id.edu_i_space_good);
            groupViewHolder.imv_reply = (ImageView) convertView.findViewById(R.id.edu_i_space_reply);
            groupViewHolder.tv_time = (TextView) convertView.findViewById(R.id.edu_i_space_time);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        final SpaceCommentModel entity = data.get(groupPosition);

        // The divider above a header is hidden for the first comment, so the list starts without a
        // line.
        if (groupPosition == 0) {
            groupViewHolder.line.setVisibility(View.GONE);
        } else {
            groupViewHolder.line.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(entity.getHeadUrl()))

        {
            GlideLoadUtils.getInstance().glideLoad(mContext, entity.getHeadUrl(), groupViewHolder.imv_photo);
        }

        // Name, time and content are each reset to an empty string when missing, so a recycled row
        // does not keep the previous comment's text.
        if (
                entity.getSimpleUserInfo() != null && !TextUtils.isEmpty(entity.getSimpleUserInfo().getName())) {
            groupViewHolder.tv_name.setText(entity.getSimpleUserInfo().getName());
        } else

        {
            groupViewHolder.tv_name.setText("");
        }

        if (
                !TextUtils.isEmpty(entity.getCreateDate())) {
            groupViewHolder.tv_time.setText(entity.getCreateDate());
        } else

        {
            groupViewHolder.tv_time.setText("");
        }

        // Content takes priority over text; for example, empty content with text "hi" shows "hi".
        if (
                !TextUtils.isEmpty(entity.getContent())) {
            groupViewHolder.tv_content.setText(entity.getContent());
        } else if (!TextUtils.isEmpty(entity.getText()))

        {
            groupViewHolder.tv_content.setText(entity.getText());
        } else

        {
            groupViewHolder.tv_content.setText("");
        }

        if (
                entity.isIfLike()) {
            // setCompoundDrawables uses the bounds set on the drawable, so each icon is sized to
            // its minimum width and height before being placed left of the count.
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_good_primary);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            groupViewHolder.tv_good.setCompoundDrawables(drawable, null, null, null);
        } else

        {
            Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.edu_good);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            groupViewHolder.tv_good.setCompoundDrawables(drawable, null, null, null);
        }

        // A count of 0 shows no number, only the icon.
        if (
                entity.getLikeCount() != 0) {
            groupViewHolder.tv_good.setText(entity.getLikeCount() + "");
        } else

        {
            groupViewHolder.tv_good.setText("");
        }

        // Listeners are set again on every bind so that they capture this row's current entity,
        // not the one a recycled row was first bound to.
        setClick(groupViewHolder, entity);

        return convertView;
    }

    private void setClick(final GroupViewHolder groupViewHolder, final SpaceCommentModel entity) {
        groupViewHolder.imv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a visitor id, a tap on the avatar does nothing.
                if (!TextUtils.isEmpty(entity.getVisitorId())) {
                    // Opens SpaceCommonActivity with the "MySpaceFragment" extra and the visitor
                    // id.
                    Intent intent = new Intent(mContext, SpaceCommonActivity.class);
                    intent.putExtra("fragment", "MySpaceFragment");
                    intent.putExtra("visitorId", entity.getVisitorId());
                    mContext.startActivity(intent);
                }
            }
        });
        groupViewHolder.imv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                groupViewHolder.tv_content.getLocationOnScreen(location);
                // Index 1 of getLocationOnScreen is the vertical screen coordinate of the content
                // text; that is the value setAbsoluteY receives.
                entity.setAbsoluteY(location[1]);
                replyCallBack.onSuccess(entity);
            }
        });
        groupViewHolder.ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the same screen position as the reply icon, but reports through
                // commentCallBack.
                int[] location = new int[2];
                groupViewHolder.tv_content.getLocationOnScreen(location);
                entity.setAbsoluteY(location[1]);
                commentCallBack.onSuccess(entity);
            }
        });
        groupViewHolder.tv_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the request, and setGood reads the new value to
                // choose between 1 (like) and 0 (cancel); setGood flips it back if the like fails.
                entity.setIfLike(!entity.isIfLike());
                //赞
                if (entity.isIfLike()) {
                    setGood(entity, 1);
                } else {
                    //取消
                    setGood(entity, 0);
                }
            }
        });
    }

    /**
     * 点赞
     */
    private void setGood(final SpaceCommentModel entity, final int like) {
        // like is 1 to like and 0 to cancel, and the caller has already flipped isIfLike. Every
        // failure path calls setIfLike(like == 0) to restore the flag from before the tap: like 1
        // restores false, and like 0 restores true. Without a network connection, a toast is
        // shown, the flag is restored and no request is sent.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            entity.setIfLike(like == 0);
            return;
        }
        String url = Urls.URL_PUT_CommentLike;
        HttpParams params = new HttpParams();
        params.put("commentId", entity.getId());
        // The user id is read from SharedPreferences under the key "userId".
        params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
        params.put("value", like);

        // NO_CACHE makes OkGo send every like request to the server instead of answering from
        // cache.
        OkGo.<String>post(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        // A success needs both a body that checkError does not flag and a parsed
                        // status of 200.
                        boolean isError = ConnectUtil.checkError(mContext, body, "");
                        if (!isError) {
                            CommonResult res = Convert.fromJson(body, CommonResult.class);
                            if (res != null && res.getStatus() == 200) {
                                //修改点赞数
                                if (like == 1) {
                                    entity.setLikeCount((entity.getLikeCount() + 1));
                                } else if (like == 0) {
                                    if (entity.getLikeCount() > 0) {
                                        entity.setLikeCount((entity.getLikeCount() - 1));
                                    }
                                }
                                //刷新
                                notifyDataSetChanged();
                                // Returning here keeps the flag restore below for failures only.
                                return;
                            }
                        }
                        // Reached on an error body, an unparsable body or a status other than 200;
                        // the flag is restored but no rebind is requested here.
                        entity.setIfLike(like == 0);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // After the base callback has handled the error, the like flag goes back
                        // to its value before the tap.
                        super.onError(response);
                        entity.setIfLike(like == 0);
                    }
                });
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //子itemView的根布局即为LinearLayout
        ChildViewHolder childViewHolder;
        // The child root is the LinearLayout itself, so hiding ll_container hides the whole reply
        // row.
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.edu_i_expand_child_reply, parent, false);
            childViewHolder.ll_container = (LinearLayout) convertView;
            childViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.edu_i_expand_child_content);
            childViewHolder.tvMore = (TextView) convertView.findViewById(R.id.edu_i_expand_child_more);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // The row reads "name:  content" and falls back to the reply's text when the content is
        // empty.
        SpaceReplyModel entity = data.get(groupPosition).getReplyComments().get(childPosition);

        //设置回复文本
        if (!TextUtils.isEmpty(entity.getContent())) {
            childViewHolder.tvTitle.setText(entity.getName() + ":  " + entity.getContent());
        } else {
            childViewHolder.tvTitle.setText(entity.getName() + ":  " + entity.getText());
        }
        //是否展示全部
        if (!data.get(groupPosition).isShowAll()) {
            // Collapsed example: a comment with 5 replies and a replyCount of 5 shows replies 0
            // and 1, turns row 2 into the prompt "view all 5 replies" with its text hidden, and
            // hides rows 3 and 4. The number comes from getReplyCount, not from the list size, and
            // with exactly three replies the third one still becomes the prompt.
            if (childPosition < 2) {
                childViewHolder.ll_container.setVisibility(View.VISIBLE);
                childViewHolder.tvTitle.setVisibility(View.VISIBLE);
                childViewHolder.tvMore.setVisibility(View.GONE);
            } else if (childPosition == 2) {
                childViewHolder.ll_container.setVisibility(View.VISIBLE);
                childViewHolder.tvTitle.setVisibility(View.GONE);
                childViewHolder.tvMore.setVisibility(View.VISIBLE);
                int count = data.get(groupPosition).getReplyCount();
                childViewHolder.tvMore.setText("查看全部" + count + "条回复");
            } else if (childPosition > 2) {
                childViewHolder.ll_container.setVisibility(View.GONE);
            }
        } else {
            // Expanded mode shows every reply and resets any visibility that a collapsed bind left
            // on this recycled row.
            childViewHolder.ll_container.setVisibility(View.VISIBLE);
            childViewHolder.tvTitle.setVisibility(View.VISIBLE);
            childViewHolder.tvMore.setVisibility(View.GONE);
        }
        // A tap on any reply row, including the prompt row, reports only the group position.
        childViewHolder.ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onSuccess(groupPosition);
            }
        });
        return convertView;
    }

    public void setCallBack(TextCallBackListener callBack) {
        this.callBack = callBack;
    }


    public void setCommentCallBack(TextCallBackListener commentCallBack) {
        this.commentCallBack = commentCallBack;
    }

    public void setReplyCallBack(TextCallBackListener replyCallBack) {
        this.replyCallBack = replyCallBack;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public void onGroupExpanded(int groupPosition) {
        // Logs the expansion, then passes it on to the optional listener.
        Log.d(TAG, "onGroupExpanded() called with: groupPosition = [" + groupPosition + "]");
        if (mOnGroupExpandedListener != null) {
            mOnGroupExpandedListener.onGroupExpanded(groupPosition);
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // A collapse is only logged.
        Log.d(TAG, "onGroupCollapsed() called with: groupPosition = [" + groupPosition + "]");
    }

    /**
     * Caches one header row's views in its tag, so findViewById runs only when the row is
     * inflated.
     */
    private static class GroupViewHolder {
        CircleImageView imv_photo;
        TextView tv_content;
        TextView tv_name;
        TextView tv_time;
        TextView tv_good;
        ImageView imv_reply;
        LinearLayout ll_container;
        View line;
    }

    /**
     * Caches one reply row's views; ll_container is the row root.
     */
    private static class ChildViewHolder {
        TextView tvTitle;
        TextView tvMore;
        LinearLayout ll_container;
    }

}
