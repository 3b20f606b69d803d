/*
 * Lets a manager pick up to nine gallery items, upload them, then link the uploaded resources to
 * the public space. Picking goes through a permission check and the Matisse picker;
 * onActivityResult stores the chosen paths and lists them. The upload button hands those paths to
 * FileUpLoad and shows a loading dialog. When a ResListEvent reaches the main thread, its resource
 * ids are posted with publicId, and the dialog closes on either reply.
 */
package com.mireto.parent.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.CommonResult;
import com.mireto.common.model.UpLoadRes;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.PermissionUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.EloadingDialog;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.entity.ResListEvent;
import com.mireto.parent.util.FileUpLoad;
import com.mireto.teacher.callback.EduCallback;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件 (screen 1 of SpaceManagerActivity): files picked from the gallery are uploaded and added
 * to the public space's files (space/public/resource/add).
 */
public class SpaceFileAddFragment extends Fragment {
    private SpaceManagerActivity act;
    private Context mContext;
    private View view;
    private TextView tv_files;
    /**
     * Each gallery result replaces this list rather than adding to it, so picking again discards
     * the earlier choice.
     */
    private List<String> paths = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires SpaceManagerActivity, which supplies publicId and is finished after
        // linking succeeds.
        act = (SpaceManagerActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused whenever the fragment's view is recreated, which also
        // keeps the EventBus registration below to a single call.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_form, container, false);
            View head = view.findViewById(R.id.edu_f_form_head);
            PlainPage.head(head, "上传文件", PlainPage.finish(act));
            TextView tv_upload = (TextView) head.findViewById(R.id.edu_v_headview_right);
            tv_upload.setText("上传");
            tv_upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paths.isEmpty()) {
                        ToastUtil.showShortToast("请选择文件");
                    } else {
                        // The dialog is closed only in the reply handlers inside onResEvent.
                        EloadingDialog.ShowDialog(mContext);
                        FileUpLoad.uploadStringFiles(mContext, paths);
                    }
                }
            });
            tv_files = (TextView) view.findViewById(R.id.edu_f_form_text);
            TextView tv_choose = (TextView) view.findViewById(R.id.edu_f_form_action);
            tv_choose.setText("选择文件");
            tv_choose.setVisibility(View.VISIBLE);
            tv_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the permission is already held, the picker opens at once; otherwise the
                    // answer comes back through onRequestPermissionsResult.
                    if (PermissionUtil.requestPicturePermissions(act, 555)) {
                        choose();
                    }
                }
            });
            // Paired with the unregister in onDestroy, so events still arrive while the fragment
            // is hidden or its view is detached.
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void choose() {
        // Opens the picker for all media types with numbered selection, a cap of nine items and
        // request code 21, the code onActivityResult matches.
        Matisse.from(act)
                .choose(MimeType.ofAll())
                .countable(true)
                .maxSelectable(9)
                .gridExpectedSize(mContext.getResources().getDimensionPixelSize(R.dimen.center_layout_width_l))
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(21);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result decides: granted opens the picker through choose(), anything
        // else shows a toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choose();
        } else {
            ToastUtil.showShortToast("权限被禁止，无法选择文件！");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            paths = Matisse.obtainPathResult(data);
            // Lists one path per line; for example, two picks show as "a.jpg\nb.jpg".
            tv_files.setText(TextUtils.join("\n", paths));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResEvent(ResListEvent event) {
        // The ids are sent as one comma-joined string; for example, resources 12 and 15 give
        // "12,15".
        List<String> ids = new ArrayList<>();
        for (UpLoadRes res : event.getResList()) {
            ids.add(res.getId() + "");
        }
        HttpParams params = new HttpParams();
        params.put("publicId", act.getPublicId());
        params.put("resourceIds", TextUtils.join(",", ids));
        OkGo.<String>post(Urls.URL_PUT_SpaceAddRes).cacheMode(CacheMode.NO_CACHE).params(params).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                // Cancelled before the body is checked, so the dialog closes whatever the result;
                // onError closes it when the request itself fails.
                EloadingDialog.cancle();
                String json = response.body();
                if (!ConnectUtil.checkError(mContext, json, "上传失败")) {
                    CommonResult result = Convert.fromJson(json, CommonResult.class);
                    if (result != null && result.getStatus() == 200) {
                        ToastUtil.showShortToast("上传成功");
                        act.finish();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                EloadingDialog.cancle();
            }
        });
    }
}
