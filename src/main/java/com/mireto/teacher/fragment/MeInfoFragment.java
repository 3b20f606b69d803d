/*
 * Shows the signed-in user's profile. It reads the user id from shared preferences, fetches the
 * profile JSON from the server and fills labelled rows in a layout that is inflated only once.
 * Editable rows hand their label and value to the host MeCommonActivity, which switches to
 * fragment 3 for editing; when the fragment is shown again and the activity's isRefresh flag is
 * set, the profile is fetched again. The avatar can come from a locally stored path, from a
 * PhotoEvent on the EventBus, or from setPhoto. setPhoto also sets ischange, which the back button
 * returns to the caller with result code 104.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.common.view.SelectPhotoPopView;
import com.mireto.parent.entity.PhotoEvent;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.MeInfo;
import com.mireto.teacher.view.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @function: 修改个人资料->个人资料
 */
public class MeInfoFragment extends Fragment {
    /* Activity控制类 */
    private MeCommonActivity act;
    /* 关闭当前窗口 */
    private ImageView imv_back;
    /* 整个view 的线性布局 */
    private LinearLayout ll_container;
    /* 头像 */
    private CircleImageView imv_photo;
    // 选择头像的弹出窗口
    public SelectPhotoPopView popView;
    // 加载中的View
    private LoadingHintView loading;
    // 上下文
    private Context mContext;
    // 是否修改了头像的标识
    boolean ischange;
    private View line;
    private LinearLayout ll_photo;
    private View view;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MeCommonActivity or this cast throws; act is used later by the row
        // listeners, onHiddenChanged and the back button.
        act = (MeCommonActivity)getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This runs when the activity hides or shows the fragment, so the profile is fetched again
        // only when the fragment becomes visible and the activity reports that data changed.
        if (!hidden && act.isRefresh()) {
            initData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView returns the same view and
        // skips initView. Listeners and the EventBus registration are therefore set up once per
        // fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_me_info, container, false);
            initView();
        }
        return view;
    }
    /**
     * MAIN delivery lets the handler touch the ImageView whatever thread posted the event. Unlike
     * setPhoto, it does not set ischange.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PhotoEvent event) {
        Bitmap bitmap = event.getMessage();
        imv_photo.setImageBitmap(bitmap);
    }
    /**
     *  功能：初始化View
     */
    private void initView() {
        LinearLayout ll_headview = (LinearLayout)view.findViewById(R.id.edu_f_me_info_head);
        TextView tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("个人资料");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        loading = (LoadingHintView) view.findViewById(R.id.edu_f_meinfo_loading);
        ll_container = (LinearLayout) view.findViewById(R.id.edu_f_meinfo_container);
        // The rows stay hidden until setData fills them, so on an error or an empty reply only the
        // loading view is ever seen.
        ll_container.setVisibility(View.GONE);
        line =  view.findViewById(R.id.edu_f_me_info_line);
        imv_photo = (CircleImageView) view.findViewById(R.id.edu_i_imv_photo);
        ll_photo  = (LinearLayout) view.findViewById(R.id.edu_f_me_info_photo);
        popView = new SelectPhotoPopView(act);
        // 注册EventBus，接收头像更新事件
        EventBus.getDefault().register(this);
        String userId = SharedPreferencesUtil.getString(mContext, "userId");
        // The avatar path is stored under the user id plus "head", so user "42" reads key
        // "42head". An empty path keeps the layout's default image.
        String imagePath = SharedPreferencesUtil.getString(mContext, userId + "head");
        if (!TextUtils.isEmpty(imagePath)) {
            // thumbnail(0.5f) asks Glide to show a half-size version first while the full image
            // loads.
            Glide.with(mContext).load(imagePath).asBitmap().thumbnail(0.5f).into(imv_photo);
        }
        // 绑定监听器
        setClick();
        // 初始化数据
        initData();
    }
   //获取数据并绑定数据
    private void initData() {
        // 无网络时提示
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            // With no network only a toast appears: the loading view is not shown and the
            // container stays hidden.
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String userId = SharedPreferencesUtil.getString(mContext, "userId");
            // With no stored user id nothing is requested, and the screen stays empty.
            if (!TextUtils.isEmpty(userId)) {
                loading.show();
                String url = Urls.URL_ME_INFO + "?id=" + userId;
                // NO_CACHE sends every call to the network, so a refresh always shows the latest
                // server data.
                OkGo.<String>get(url).cacheKey("MeInfoFragment_meInfo" + SharedPreferencesUtil.getString(mContext, "userId")).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        boolean isError = ConnectUtil.checkError(mContext, json, "请求失败");
                        // When checkError reports a failure, only the loading view is cancelled
                        // and the rows stay hidden.
                        if (isError){
                            loading.cancle();
                        }else {
                            MeInfo meInfo = Convert.fromJson(json, MeInfo.class);
                            // A null result from Convert is treated like a server error. On
                            // success, setData cancels the loading view itself.
                            if (meInfo != null) {
                                setData(meInfo);
                            }else {
                                loading.cancle();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showShortToast("获取用户信息失败");
                        loading.cancle();
                    }
                });
            }
        }
    }
   /**
    *  功能：将数据绑定在各个字段上
    */
   private void initLinearLayout(int layout, String left, String right) {
        initLinearLayout(layout, left, right, false);
   }

    /**
     * When hidden is true, the arrow is made INVISIBLE, which keeps its space so the text lines
     * up, and no click listener is added, so the row is read-only. The uid row uses this.
     */
    private void initLinearLayout(int layout,final String left, final String right, boolean hidden) {
        LinearLayout ll = (LinearLayout) view.findViewById(layout);
        ll.setVisibility(View.VISIBLE);
        TextView tv_left = (TextView) ll.findViewById(R.id.edu_v_tv_left);
        TextView tv_right = (TextView) ll.findViewById(R.id.edu_v_tv_content);
        ImageView image = (ImageView) ll.findViewById(R.id.edu_v_imv_arrowright);
        if (hidden) {
            image.setVisibility(View.INVISIBLE);
        }else {
            image.setVisibility(View.VISIBLE);
            // The label doubles as the change type. Tapping the name row sends "姓名" and the
            // current name, which the edit fragment opened by switchFragment(3) can read from the
            // activity.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.switchFragment(3);
                    act.setChangeType(left);
                    act.setChangeValue(right);
                }
            });
        }
        tv_left.setText(left);
        tv_right.setText(right);
    }

    /**
     *  功能：绑定监听器
     */
    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通知页面数据改变
                Intent intent = new Intent();
                intent.putExtra("ischange", ischange);
                // Result code 104 with the ischange extra tells the screen that started this one
                // whether the avatar was replaced.
                act.setResult(104, intent);
                act.finish();
            }
        });
        ll_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo picker pops up anchored to the tapped avatar row.
                popView.showAtLocation(v);
            }
        });
    }

    /**
     *  功能：设置数据
     *  meinfo 用户基本信息
     */
    public void setData(MeInfo meinfo) {
       initLinearLayout(R.id.edu_f_me_info_name, "姓名", meinfo.getName());
       initLinearLayout(R.id.edu_f_me_info_uid, "博学号", meinfo.getUid(), true);
       initLinearLayout(R.id.edu_f_me_info_position, "用户名", meinfo.getLoginName());
        // A sex of "未指定" is displayed as "保密", and "保密" is also the value handed to the editor
        // when the row is tapped.
        if (TextUtils.equals(meinfo.getSex(), "未指定")) {
            initLinearLayout(R.id.edu_f_me_info_sex, "性别", "保密");
        }else {
            initLinearLayout(R.id.edu_f_me_info_sex, "性别", meinfo.getSex());
        }
       initLinearLayout(R.id.edu_f_me_info_mark, "签名", meinfo.getSignature());
       initLinearLayout(R.id.edu_f_me_info_phone, "手机号码", meinfo.getMobile());
        // 当角色为学生的时候，不显示QQ邮箱
        String role = SharedPreferencesUtil.getString(mContext, "ROLE");
        // Only the exact role "ROLE_STUDENT" hides the QQ and email rows and their separator line.
        // Any other value, including a missing one, shows them.
        if (TextUtils.equals(role, "ROLE_STUDENT")) {
            view.findViewById(R.id.edu_f_me_info_QQ).setVisibility(View.GONE);
            view.findViewById(R.id.edu_f_me_info_email).setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }else {
            initLinearLayout(R.id.edu_f_me_info_QQ, "QQ", meinfo.getQq());
            initLinearLayout(R.id.edu_f_me_info_email, "邮箱", meinfo.getEmail());
            line.setVisibility(View.VISIBLE);
        }
        // Cancelling the loading view and revealing the container come last, after every row is
        // filled.
        loading.cancle();
        ll_container.setVisibility(View.VISIBLE);
    }

    /**
     *  功能： 设置头像
     *  bitmap 头像的图片
     */
    public void setPhoto(Bitmap bitmap) {
        // Callers must wait until initView has run, because imv_photo and popView are created
        // there.
        imv_photo.setImageBitmap(bitmap);
        ischange = true;
        popView.dismiss();
    }

    /**
     *  功能： 关闭popview
     */
    public void popDismiss() {
        // The null check lets the activity call this before initView has created the popup.
        if (popView != null) {
            popView.dismiss();
        }
    }

    /**
     *  功能： 设置是否修改的标记
     *  ischange 是否修改的标记
     */
    public void setIschange(boolean ischange) {
        this.ischange = ischange;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering happens in onDestroy rather than onDestroyView, because the cached view
        // and its registration last for the whole fragment instance.
        EventBus.getDefault().unregister(this);
    }
}
