package com.mireto.teacher.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.mireto.common.utils.SpaceUtil;
import com.mireto.teacher.callback.PopCallBackListener;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.fragment.shouke.Command;
import com.mireto.teacher.fragment.shouke.EchoModel;
import com.mireto.teacher.fragment.shouke.Remarks;

import java.util.ArrayList;

/**
 * The teaching-aids menu of a lesson (icon and name per entry). "随机选人" asks the count in a
 * RandomPop and sends it as a "callName" command on the classroom channel; the command comes back
 * with the picked pupils, which setCommand hands to the RandomPop. The clocks send
 * "wiseClock" / "lessClock". The hint view, if set, shows while the menu or the RandomPop is open.
 */
public class SKMenuPop extends DropDownPop {

    private View hintView;
    private RandomPop randomPop;

    public SKMenuPop(final Activity act) {
        super(act, new ArrayList<CheckEntity>());
        showIcon = true;
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (hintView != null) {
                    hintView.setVisibility(View.GONE);
                }
            }
        });
        setCallback(new PopCallBackListener() {
            @Override
            public void onSuccess(CheckEntity entity) {
                if (TextUtils.equals(entity.getName(), "随机选人")) {
                    randomPop = new RandomPop(act, SpaceUtil.classId);
                    randomPop.setHintView(hintView);
                    randomPop.setLeftCallback(new TextCallBackListener() {
                        @Override
                        public void onSuccess(Object o) {
                            send("callName", o.toString());
                        }
                    });
                    randomPop.showAtLocation(act.getWindow().getDecorView());
                } else if (TextUtils.equals(entity.getName(), "顺计时")) {
                    send("wiseClock", "");
                } else if (TextUtils.equals(entity.getName(), "倒计时")) {
                    send("lessClock", "");
                }
            }
        });
    }

    @Override
    public void showAsDropDown(View v) {
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }
        super.showAsDropDown(v);
    }

    public void setHintView(View hintView) {
        this.hintView = hintView;
    }

    /** A "callName" command from the classroom channel, with the picked pupils' stuIds. */
    public void setCommand(Command command) {
        if (randomPop != null && TextUtils.equals(command.getType(), "callName")) {
            randomPop.setCommand(command);
        }
    }

    private void send(String type, String content) {
        Command command = new Command("Android", "ROLE_TEACHER", System.currentTimeMillis(), "class", type);
        command.setRemarks(new Remarks("", content, "", ""));
        SpaceUtil.pushMessage("/app/teaching/class/command", new Gson().toJson(new EchoModel(SpaceUtil.classRoomId, command)));
    }
}
