/*
 * Fetches the speech-test groups and lists their names. On a tap, the chosen group id is saved
 * both in shared preferences under "voiceGroupId" and on the host. The host's fast-jump flag is
 * then cleared before it switches to screen 6.
 */
package com.mireto.teacher.fragment.teach;

import com.mireto.common.internet.Urls;
import com.mireto.common.utils.SharedPreferencesUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The groups of the speech test (TeachActivity screen 5); a tap opens the group's passes (6). */
public class VoiceGroupFragment extends TeachListFragment {
    private JSONArray groups = new JSONArray();

    @Override
    protected void initView() {
        tv_title.setText("选择关卡");
        request(Urls.URL_GET_VoiceGroup, null);
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        groups = new JSONArray(json);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.length(); i++) {
            names.add(groups.getJSONObject(i).optString("name"));
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        String groupId = groups.optJSONObject(position).optString("id");
        // VoiceMainFragment reads this saved id to offer 继续闯关 and to reopen the group.
        SharedPreferencesUtil.putString(mContext, "voiceGroupId", groupId);
        act.setGroupId(groupId);
        // False here, whereas VoiceMainFragment sets true when it jumps straight to screen 6.
        act.setFastJump(false);
        act.switchFragment(6);
    }
}
