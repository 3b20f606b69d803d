package com.mireto.common.view;

import com.mireto.common.utils.PermissionUtil;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.callback.PopCallBack;

/**
 * Avatar source sheet: "拍照" or "从相册选择". Each runs the host's camera or gallery once its
 * permission is granted; otherwise the host asks (codes 3 and 4) and starts it on the answer.
 */
public class SelectPhotoPopView extends PicPopuwindow {

    public SelectPhotoPopView(final MeCommonActivity act) {
        super(act);
        setTop("拍照");
        setBottom("从相册选择");
        setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                if (PermissionUtil.requestCameraPermissions(act, 3)) {
                    act.startCamera();
                }
            }
        });
        setCallback2(new PopCallBack() {
            @Override
            public void onSuccess() {
                if (PermissionUtil.requestPicturePermissions(act, 4)) {
                    act.startIcon();
                }
            }
        });
    }
}
