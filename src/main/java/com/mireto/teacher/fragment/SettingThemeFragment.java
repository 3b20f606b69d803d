package com.mireto.teacher.fragment;

/**
 * 主题 (its row in the settings is hidden): opens plainly, as 新消息通知 does.
 */
public class SettingThemeFragment extends SettingNoticeFragment {

    @Override
    protected String title() {
        return "主题";
    }
}
