/*
 * Lists the teacher's classes through its parent and, on a tap, sends that class id as the new
 * default class. The list load and the set-default call both reply through onLoaded, so the chosen
 * field tells the two replies apart.
 */
package com.mireto.teacher.fragment;

import com.lzy.okgo.model.HttpParams;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.ClassNameEvent;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.entity.ChangeClassEntity;

import org.greenrobot.eventbus.EventBus;

/**
 * 默认班级: the class tapped becomes the teacher's default class.
 */
public class ChangeClassFragment extends ClassManageGeralFragment {
    /**
     * The class sent as default; null while only the list is being loaded.
     */
    private ChangeClassEntity chosen;

    @Override
    protected void initView() {
        tv_title.setText("默认班级");
    }

    @Override
    protected void onShow() {
        // Clearing it first makes the list reply from super.onShow parse as a list.
        chosen = null;
        super.onShow();
    }

    @Override
    protected void onLoaded(String json) {
        if (chosen == null) {
            super.onLoaded(json);
            return;
        }
        // The tapped class's id, name and oid are saved under the DefaultClass keys, and
        // ClassNameEvent carries the new name to listeners before the screen returns to 8.
        SharedPreferencesUtil.putString(mContext, "DefaultClass", chosen.getClassId());
        SharedPreferencesUtil.putString(mContext, "DefaultClassName", chosen.getClassName());
        SharedPreferencesUtil.putString(mContext, "DefaultClassOid", chosen.getOid());
        EventBus.getDefault().post(new ClassNameEvent(chosen.getClassName()));
        ToastUtil.showShortToast("设置成功");
        onBack();
    }

    @Override
    protected void onItem(int position) {
        chosen = classes.get(position);
        HttpParams params = new HttpParams();
        params.put("classId", chosen.getClassId());
        request(Urls.URL_PUT_DEFAULT_CLASSES, params);
    }

    @Override
    protected void onBack() {
        ((MeCommonActivity) getActivity()).switchFragment(8);
    }
}
