/*
 * Lists search results and lets each row follow or unfollow its user or public space. getView
 * fills in the name, a description and a button label from the entry's follow state. A tap runs
 * follow, which picks the endpoint by entry type and the direction by state. On a 200 status it
 * moves the entry to its new state and redraws the list.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.adapter.ListBaseAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.AttentionEntity;
import com.mireto.teacher.callback.EduCallback;

import java.util.List;

/**
 * 搜索结果: users ("校内用户") and public spaces ("人人通"), each with its follow button. States as
 * in MySpaceFragment: 0 not followed, 1 followed, 2 mutual, 3 a fan; a public space knows 0 and 1.
 */
public class AddAttentionAdapter extends ListBaseAdapter<AttentionEntity> {
    public AddAttentionAdapter(Context context, List<AttentionEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.edu_i_add_attention, parent, false);
        }
        // Rows are reused through convertView, so every field, the click listener included, is set
        // on each call.
        final AttentionEntity entity = mDatas.get(position);
        ((TextView) convertView.findViewById(R.id.edu_v_tv_name)).setText(entity.getName());
        // Role names and class name are joined with one space and empty parts drop out; roles 教师
        // with no class give "教师 ".
        String desc = (TextUtils.isEmpty(entity.getRoleNames()) ? "" : entity.getRoleNames() + " ")
                + (TextUtils.isEmpty(entity.getClassName()) ? "" : entity.getClassName());
        ((TextView) convertView.findViewById(R.id.edu_i_tv_desc)).setText(desc);
        TextView tv_attention = (TextView) convertView.findViewById(R.id.edu_i_tv_attention);
        int state = entity.getFollowState();
        // States 0 and 3 both read 关注, since in both cases the user does not follow yet.
        tv_attention.setText(state == 1 ? "已关注" : state == 2 ? "互相关注" : "关注");
        tv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow(entity);
            }
        });
        return convertView;
    }

    //关注或取消关注
    private void follow(final AttentionEntity entity) {
        // Without a network no request is sent and the state stays as it is.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        // The state is captured at tap time, and both the request direction and the later
        // transition use this value.
        final int state = entity.getFollowState();
        final boolean add = state == 0 || state == 3;
        final String fail = add ? "关注失败" : "取消关注失败";
        String url;
        HttpParams params = new HttpParams();
        // Entries of any other type are handled as public spaces.
        if (TextUtils.equals(entity.getType(), "校内用户")) {
            url = add ? Urls.URL_PUT_AddAttention : Urls.URL_PUT_DelAttention;
            params.put("toUserId", entity.getId());
            params.put("type", "follow");
        } else {
            url = add ? Urls.URL_PUT_AddPublic : Urls.URL_PUT_DelPublic;
            params.put("publicId", entity.getId());
            if (add) {
                // Following a public space sends ifFavorite 0, while unfollowing sends only the
                // publicId.
                params.put("ifFavorite", 0);
            }
        }
        OkGo.<String>post(url).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                if (!ConnectUtil.checkError(mContext, json, fail)) {
                    CommonResult info = Convert.fromJson(json, CommonResult.class);
                    if (info == null) {
                        ToastUtil.showShortToast(fail);
                    } else if (info.getStatus() == 200) {
                        ToastUtil.showShortToast(add ? "关注成功" : "取消关注成功");
                        // 0→1, 3→2 when following; 1→0, 2→3 when unfollowing.
                        entity.setFollowState(add ? (state == 0 ? 1 : 2) : (state == 1 ? 0 : 3));
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A transport error shows the same failure text as a rejected answer.
                ToastUtil.showShortToast(fail);
            }
        });
    }
}
