/*
 * Checks the school manager's and the regional agent's home screens: tab switching, the profile
 * header, the me tab's links, the feedback form and the statistics text. The statistics are
 * checked against numbers recomputed from the server's users and offices tables with count and
 * within. The shown text is parsed with shown. A user and a usage trace added to the server must
 * then raise the shown numbers by one and the shown use by 120. Every test starts with a login,
 * and loginAndLoadProfile also waits until the school name shows.
 */
package com.mireto.manager;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mireto.AppTestBase;
import com.mireto.R;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.manager.activity.AgentActivity;
import com.mireto.manager.activity.ManagerActivity;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.MeSettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The school manager's and the regional agent's home, me tab and feedback (issue 15). */
public class ManagerTest extends AppTestBase {

    /**
     * Waits up to five seconds for the me tab to show the seeded school name, which marks the
     * profile as loaded.
     */
    private ManagerActivity loginAndLoadProfile(String name, String password, Class<? extends ManagerActivity> home) {
        ManagerActivity a = login(name, password, home);
        assertTrue(host.runUntil(() -> "实验小学".equals(text(a, R.id.edu_i_me_tv_school)), 5000));
        return a;
    }

    /**
     * Throws a ClassCastException if the id is not a TextView, and a NullPointerException if the
     * view is missing.
     */
    private static String text(ManagerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sends a back key-down to whatever activity is on top, then runs 200 ms so the toast or the
     * finishing can be seen.
     */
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
        // Tapping the second tab view must move the pager to page 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        host.run(200);
        // Each tab's second child is its label. After returning to page 0, the first label's
        // colour must differ from the second's, so the selected tab is marked by colour.
        int selected = ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1)).getCurrentTextColor();
        assertTrue(selected != ((TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(1)).getCurrentTextColor());

        back();
        // The first back press only warns; the second one finishes.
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
        // The settings screen is closed directly, since only the navigation to it is checked here.
        host.top().finish();
        assertTrue(host.runUntilTop(ManagerActivity.class, 3000));

        a.findViewById(R.id.edu_f_me_collect).performClick();
        assertTrue(host.runUntilTop(ManagerComActivity.class, 3000));
        ManagerComActivity form = (ManagerComActivity) host.top();
        int before = server.table("feedbacks").size();
        // Submitting with the text empty must not add a feedback row.
        click(form, R.id.edu_v_headview_right);
        host.run(500);
        assertEquals(before, server.table("feedbacks").size());
        type(form, R.id.edu_f_exam_pb_et, "希望增加统计报表");
        click(form, R.id.edu_v_headview_right);
        assertTrue(host.runUntilTop(ManagerActivity.class, 5000));
        assertEquals("提交成功，感谢您的宝贵意见！", toast());
        JsonElement sent = server.table("feedbacks").get(before);
        // Checks the row the server stored for the submitted feedback: the user id, the type and
        // the typed text.
        assertEquals("8", sent.getAsJsonObject().get("userId").getAsString());
        assertEquals("2", sent.getAsJsonObject().get("type").getAsString());
        assertEquals("希望增加统计报表", sent.getAsJsonObject().get("content").getAsString());
    }

    /** The number after name on a line of the 统计 text's section head, or -1. */
    private static long shown(ManagerActivity a, String head, String name) {
        // Finds the head line, lazily skips whole lines, then takes the first line of name, a
        // space and digits; group 2 is the digits. For example, the text 用户数, 教师 3, 学生 5 on
        // separate lines gives 5 for shown(a, "用户数", "学生"). The head and name go into the pattern
        // unescaped, and the lazy skip can run past the head's section into later ones.
        Matcher m = Pattern.compile(head + "\n(.+\n)*?" + name + " (\\d+)").matcher(text(a, R.id.edu_f_plain_text));
        // Gives -1 when no match is found, and loaded reads that as the section not showing yet.
        return m.find() ? Long.parseLong(m.group(2)) : -1;
    }

    private static boolean loaded(ManagerActivity a, String school) {
        // True only once all three sections show a number, so a test that waits on it waits for
        // the whole statistics text.
        return shown(a, "用户数", "学生") >= 0 && shown(a, "活跃用户", school) >= 0 && shown(a, "使用时长", school) >= 0;
    }

    /**
     * A missing key reads as an empty string, so a user without officeId is looked up as the
     * office with an empty id.
     */
    private static String str(JsonElement o, String k) {
        return o.getAsJsonObject().has(k) ? o.getAsJsonObject().get(k).getAsString() : "";
    }

    /**
     * A missing array reads as empty, so the loops over classes or children simply do nothing.
     */
    private static JsonArray list(JsonElement o, String k) {
        return o.getAsJsonObject().has(k) ? o.getAsJsonObject().getAsJsonArray(k) : new JsonArray();
    }

    /** Whether the office lies in root by the server's offices. */
    private static boolean within(String office, String root) {
        // Walks up parentId links: an office is in root if it is root or its parent is in root. An
        // id missing from the table counts only if it equals root. A cycle of parent links would
        // recurse without end.
        for (JsonElement o : server.table("offices")) {
            if (str(o, "id").equals(office)) {
                return office.equals(root) || within(str(o, "parentId"), root);
            }
        }
        return office.equals(root);
    }

    /** The server's users of the role in root, by their office, their classes or their children's class. */
    private static long count(String role, String root) {
        // The single in flag counts a user once, even when their office, several classes and
        // children all fall under root.
        long n = 0;
        for (JsonElement u : server.table("users")) {
            boolean in = within(str(u, "officeId"), root);
            for (JsonElement c : list(u, "classes")) {
                in |= within(str(c, "classId"), root);
            }
            // A user such as a parent also counts through a child whose own office lies under
            // root.
            for (JsonElement c : list(u, "children")) {
                for (JsonElement child : server.table("users")) {
                    in |= str(child, "id").equals(str(c, "childId")) && within(str(child, "officeId"), root);
                }
            }
            // Only users whose role string matches exactly are counted.
            n += in && str(u, "role").equals(role) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void statisticsCountTheSchoolsUsersByRoleAndTheirUseAndTheAgentsArea() {
        // A stored expiry date is set before login, and the check below expects the login to clear
        // it to an empty string.
        SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "expiredDate", "2099-12-31");
        ManagerActivity a = login("school1", "admin123", ManagerActivity.class);
        assertEquals("", SharedPreferencesUtil.getString(a, "expiredDate"));
        assertTrue(host.runUntil(() -> loaded(a, "实验小学"), 5000));
        assertEquals(count("ROLE_TEACHER", "s1"), shown(a, "用户数", "教师"));
        assertEquals(count("ROLE_PARENT", "s1"), shown(a, "用户数", "家长"));
        assertEquals(count("ROLE_STUDENT", "s1"), shown(a, "用户数", "学生"));
        // These baselines are read from the screen, so the later checks measure only the added
        // user and trace.
        long teachers = shown(a, "用户数", "教师"), active = shown(a, "活跃用户", "实验小学"), seconds = shown(a, "使用时长", "实验小学");

        JsonObject u = new JsonObject();
        u.addProperty("id", "80");
        u.addProperty("loginName", "stats80");
        u.addProperty("role", "ROLE_TEACHER");
        u.addProperty("uid", "10000080");
        u.addProperty("officeId", "s1");
        // The trace line carries the added user's uid and the field 120000; the assertions below
        // expect it to add 120 to the shown use.
        String used = "1\\t0\\t1\\t1\\t30207\\tlogout\\tlogout\\t120000\\t10000080\\n";
        server.table("users").add(u);
        server.traceAc.add(used);
        try {
            // A fresh ManagerActivity loads the statistics again, now including the added rows.
            ManagerActivity b = host.start(ManagerActivity.class, null);
            assertTrue(host.runUntil(() -> loaded(b, "实验小学"), 5000));
            assertEquals(seconds + 120, shown(b, "使用时长", "实验小学"));
            assertEquals(teachers + 1, shown(b, "用户数", "教师"));
            assertEquals(active + 1, shown(b, "活跃用户", "实验小学"));
        } finally {
            // Removing both rows in finally keeps the added user out of the agent's counts below
            // and out of later tests.
            server.table("users").remove(u);
            server.traceAc.remove(used);
        }

        // The agent's text starts with the area name line; its student count is checked against
        // every user under the area's office id.
        ManagerActivity c = login("agent1", "agent123", AgentActivity.class);
        assertTrue(host.runUntil(() -> loaded(c, "第二小学"), 5000));
        assertTrue(text(c, R.id.edu_f_plain_text).startsWith("海淀区\n"));
        assertEquals(count("ROLE_STUDENT", "110108"), shown(c, "用户数", "学生"));
    }

    @Test
    public void agentHomeHoldsTheMeTabLeadingToTheProfile() {
        ManagerActivity a = loginAndLoadProfile("agent1", "agent123", AgentActivity.class);
        // The agent's profile shows a role title as the name.
        assertEquals("区域代理", text(a, R.id.edu_i_me_tv_name));
        a.findViewById(R.id.edu_f_me_detail).performClick();
        assertTrue(host.runUntilTop(MeCommonActivity.class, 3000));
    }
}
