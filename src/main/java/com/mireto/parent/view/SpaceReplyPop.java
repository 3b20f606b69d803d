package com.mireto.parent.view;

import android.app.Activity;
import android.view.View;

import com.mireto.common.view.PicPopuwindow;

/**
 * Sheet on a comment: "回复" (callback) and "删除" (callback2). showSingleReply hides "删除" for
 * the next showing only.
 */
public class SpaceReplyPop extends PicPopuwindow {

    public SpaceReplyPop(Activity act) {
        super(act);
        setTop("回复");
        setBottom("删除");
    }

    public void showSingleReply() {
        tv_bottom.setVisibility(View.GONE);
    }

    @Override
    protected void onDismissed() {
        tv_bottom.setVisibility(View.VISIBLE);
    }
}
