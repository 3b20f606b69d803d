/*
 * A share sheet built on PicPopuwindow, with only its top entry visible. Tapping that entry starts
 * SpaceCommonActivity with the extras "fragment" = "ShareFragment" and "target" = the entity given
 * to setTarget.
 */
package com.mireto.parent.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mireto.common.view.PicPopuwindow;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.entity.ShareEntity;
import com.mireto.teacher.callback.PopCallBack;

/**
 * Share sheet: "分享到空间" opens the post form (ShareFragment) with the target.
 */
public class SharePop extends PicPopuwindow {

    private ShareEntity target;

    public SharePop(final Activity act) {
        super(act);
        setTop("分享到空间");
        tv_bottom.setVisibility(View.GONE);
        setCallback(new PopCallBack() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(act, SpaceCommonActivity.class);
                intent.putExtra("fragment", "ShareFragment");
                // The target is read at tap time, so whatever setTarget stored last is sent.
                // Before any setTarget call, it is null.
                intent.putExtra("target", target);
                act.startActivity(intent);
            }
        });
    }

    public void setTarget(ShareEntity target) {
        this.target = target;
    }
}
