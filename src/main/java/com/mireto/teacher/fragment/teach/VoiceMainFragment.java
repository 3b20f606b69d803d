package com.mireto.teacher.fragment.teach;

import android.text.TextUtils;

import com.mireto.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音测评 (TeachActivity screen 1): start from the groups (screen 5), or go straight on with the
 * passes of the group opened last (screen 6, whose back then returns here).
 */
public class VoiceMainFragment extends TeachListFragment {

    @Override
    protected void initView() {
        String title = extra("title");
        tv_title.setText(TextUtils.isEmpty(title) ? "语音测评" : title);
    }

    @Override
    protected void onShow() {
        List<String> names = new ArrayList<>();
        names.add("开始闯关");
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(mContext, "voiceGroupId"))) {
            names.add("继续闯关");
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        if (position == 0) {
            act.setFastJump(false);
            act.switchFragment(5);
        } else {
            act.setGroupId(SharedPreferencesUtil.getString(mContext, "voiceGroupId"));
            act.setFastJump(true);
            act.switchFragment(6);
        }
    }
}
