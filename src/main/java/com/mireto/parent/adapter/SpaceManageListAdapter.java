/*
 * Lists EduUser rows by name. When canAdd is set, each row shows an add action that posts the
 * user's id, with the hosting SpaceManagerActivity's public space id, to the add-manager endpoint.
 * Results are reported as toasts. The base class is told to show an empty row, which is bound
 * through MyEmptyHolder with emptyString. setCanAdd and setEmptyString take effect on the next
 * bind.
 */
package com.mireto.parent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.adapter.RecyclerBaseAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.MyEmptyHolder;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.entity.EduUser;
import com.mireto.teacher.callback.EduCallback;

import java.util.List;

/**
 * 管理员列表: users by name; with canAdd each row's "添加" makes the user an admin of the host's
 * public space. An empty list shows the empty text.
 */
public class SpaceManageListAdapter extends RecyclerBaseAdapter<EduUser, RecyclerView.ViewHolder> {
    private boolean canAdd;
    private String emptyString;

    public SpaceManageListAdapter(Context context, List<EduUser> datas) {
        super(context, datas, R.layout.edu_i_space_manager);
        // Turns on the base adapter's empty-view support, which is why binding must handle holders
        // other than MyHolder.
        showEmpty = true;
    }

    @Override
    protected RecyclerView.ViewHolder holder(View itemView) {
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only MyHolder rows carry user data; any other holder is the empty placeholder.
        if (viewHolder instanceof MyHolder) {
            MyHolder holder = (MyHolder) viewHolder;
            final EduUser user = mDatas.get(position);
            holder.tv_name.setText(user.getName());
            holder.tv_add.setVisibility(canAdd ? View.VISIBLE : View.GONE);
            // The listener is attached even when the button is hidden, but a GONE view receives no
            // taps.
            holder.tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addManager(user);
                }
            });
        } else {
            ((MyEmptyHolder) viewHolder).InitLoad(mContext, false, emptyString);
        }
    }

    //添加管理员
    private void addManager(EduUser user) {
        // When offline, no request is sent and only a connection-error toast shows.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        HttpParams params = new HttpParams();
        // The adapter's context must be a SpaceManagerActivity, or this cast throws
        // ClassCastException.
        params.put("publicId", ((SpaceManagerActivity) mContext).getPublicId());
        params.put("userId", user.getId());
        // NO_CACHE makes each add go to the server instead of reusing a stored response.
        OkGo.<String>post(Urls.URL_PUT_SpaceAddManager).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // Success needs checkError to pass and a parsed CommonResult with status 200. A
                // null parse or any other status shows the failure text.
                if (!ConnectUtil.checkError(mContext, json, "添加失败")) {
                    CommonResult info = Convert.fromJson(json, CommonResult.class);
                    ToastUtil.showShortToast(info != null && info.getStatus() == 200 ? "添加成功" : "添加失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                // super.onError runs the shared EduCallback error handling before the failure
                // toast.
                super.onError(response);
                ToastUtil.showShortToast("添加失败");
            }
        });
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_add;

        public MyHolder(View convertView) {
            super(convertView);
            tv_name = (TextView) convertView.findViewById(R.id.edu_v_tv_name);
            tv_add = (TextView) convertView.findViewById(R.id.edu_i_tv_add);
        }
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    public void setEmptyString(String emptyString) {
        this.emptyString = emptyString;
    }
}
