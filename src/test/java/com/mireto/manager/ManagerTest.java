package com.mireto.manager;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.mireto.AppTestBase;
import com.mireto.R;
import com.mireto.manager.activity.AgentActivity;
import com.mireto.manager.activity.ManagerActivity;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.MeSettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The school manager's and the regional agent's home, me tab and feedback (issue 15). */
public class ManagerTest extends AppTestBase {

    private ManagerActivity loginAndLoadProfile(String name, String password, Class<? extends ManagerActivity> home) {
        ManagerActivity a = login(name, password, home);
        assertTrue(host.runUntil(() -> "实验小学".equals(text(a, R.id.edu_i_me_tv_school)), 5000));
        return a;
    }

    private static String text(ManagerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void back() {
        host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run(200);
    }

    @Test
    public void managerHomeSwitchesTabsLoadsTheProfileAndExitsOnDoubleBack() {
        ManagerActivity a = loginAndLoadProfile("school1", "admin123", ManagerActivity.class);
        assertEquals("陈校长", text(a, R.id.edu_i_me_tv_name));
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_main);
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.ntb_main);
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        host.run(200);
        int selected = ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1)).getCurrentTextColor();
        assertTrue(selected != ((TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(1)).getCurrentTextColor());

        back();
        assertFalse(a.isFinishing());
        back();
        assertTrue(a.isFinishing());
    }

    @Test
    public void managerMeOpensProfileAndSettingsAndSendsFeedback() {
        ManagerActivity a = loginAndLoadProfile("school1", "admin123", ManagerActivity.class);
        a.findViewById(R.id.edu_f_me_detail).performClick();
        assertTrue(host.runUntilTop(MeCommonActivity.class, 3000));
        host.top().findViewById(R.id.edu_f_me_info_head).findViewById(R.id.edu_v_headview_back).performClick();
        assertTrue(host.runUntilTop(ManagerActivity.class, 3000));
        a.findViewById(R.id.edu_f_me_set).performClick();
        assertTrue(host.runUntilTop(MeSettingActivity.class, 3000));
        host.top().finish();
        assertTrue(host.runUntilTop(ManagerActivity.class, 3000));

        a.findViewById(R.id.edu_f_me_collect).performClick();
        assertTrue(host.runUntilTop(ManagerComActivity.class, 3000));
        ManagerComActivity form = (ManagerComActivity) host.top();
        int before = server.table("feedbacks").size();
        click(form, R.id.edu_v_headview_right);
        host.run(500);
        assertEquals(before, server.table("feedbacks").size());
        type(form, R.id.edu_f_exam_pb_et, "希望增加统计报表");
        click(form, R.id.edu_v_headview_right);
        assertTrue(host.runUntilTop(ManagerActivity.class, 5000));
        assertEquals("提交成功，感谢您的宝贵意见！", toast());
        JsonElement sent = server.table("feedbacks").get(before);
        assertEquals("8", sent.getAsJsonObject().get("userId").getAsString());
        assertEquals("2", sent.getAsJsonObject().get("type").getAsString());
        assertEquals("希望增加统计报表", sent.getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void agentHomeHoldsTheMeTabLeadingToTheProfile() {
        ManagerActivity a = loginAndLoadProfile("agent1", "agent123", AgentActivity.class);
        assertEquals("区域代理", text(a, R.id.edu_i_me_tv_name));
        a.findViewById(R.id.edu_f_me_detail).performClick();
        assertTrue(host.runUntilTop(MeCommonActivity.class, 3000));
    }
}
