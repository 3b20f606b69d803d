/*
 * Drives the login screen, the start screen with its splash advert, account activation and renewal
 * of an expired account, all against the test server. The tests edit the server's tables directly
 * to set up each case. UserPaysInAlipay replaces PayTask.payV2 in the renewal test, so that paying
 * marks the order paid on the server. Pop-ups are found through WindowManagerGlobal's window list.
 */
package com.mireto.common;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mireto.AppTestBase;
import com.mireto.R;
import com.mireto.common.activity.BackPwdActivity;
import com.mireto.common.activity.EduActMainActivity;
import com.mireto.common.activity.LoginActivity;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.activity.RegisterActivity;
import com.mireto.common.activity.SplashActivity;
import com.mireto.common.activity.WXPayActivity;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.student.activity.ADSActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.activity.TeacherMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 9: start, splash advert, login, activation, expired account and renewal. */
public class AccountTest extends AppTestBase {

    /** The user pays in Alipay: the order turns paid on the billing stand-in and Alipay answers 9000. */
    @Implements(PayTask.class)
    public static class UserPaysInAlipay {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            // Takes the trade number as the text between out_trade_no= and the first '&', so
            // orderInfo must start with that key. For out_trade_no=A1&total=9 it gives A1.
            String sn = orderInfo.substring("out_trade_no=".length(), orderInfo.indexOf('&'));
            // Marks every order row with that number as paid, as a completed payment would; other
            // rows keep their status.
            for (JsonElement e : server.table("orders")) {
                if (sn.equals(e.getAsJsonObject().get("sn").getAsString())) {
                    e.getAsJsonObject().addProperty("payStatus", 1);
                }
            }
            // The only key returned; 9000 is the status this test treats as a successful payment.
            return Collections.singletonMap("resultStatus", "9000");
        }
    }

    @Test
    public void loginRefusesEmptyWrongAndUnassignedAccountsOpensItsLinksAndRoutesAStudentWithoutClass() {
        LoginActivity login = host.start(LoginActivity.class, null);
        CheckBox agree = (CheckBox) login.findViewById(R.id.edu_f_tv_check);
        // With the agreement box cleared, pressing login shows a pop-up first, and its single
        // button ticks the box again.
        agree.setChecked(false);
        click(login, R.id.btn_login_btn);
        popup(R.id.edu_v_normal_pop_singel).performClick();
        assertTrue(agree.isChecked());

        type(login, R.id.username, "");
        click(login, R.id.btn_login_btn);
        assertEquals("账号和密码不允许为空", toast());

        type(login, R.id.username, "student1");
        type(login, R.id.password, "wrong");
        click(login, R.id.btn_login_btn);
        // This toast comes back only after a server round trip, so it is polled rather than read
        // at once.
        assertTrue(host.runUntil(() -> "账号或密码错误".equals(toast()), 5000));
        assertEquals("", pref("password"));

        type(login, R.id.username, "YOUR_ACCOUNT");
        type(login, R.id.password, "YOUR_PASSWORD");
        click(login, R.id.btn_login_btn);
        assertTrue(host.runUntil(() -> "该账号未分配权限！".equals(toast()), 5000));

        click(login, R.id.tv_register);
        assertTrue(host.runUntilTop(RegisterActivity.class, 3000));
        host.top().finish();
        assertTrue(host.runUntilTop(LoginActivity.class, 3000));
        click(login, R.id.tv_get_back_pwd);
        assertTrue(host.runUntilTop(BackPwdActivity.class, 3000));
        host.top().finish();
        assertTrue(host.runUntilTop(LoginActivity.class, 3000));

        type(login, R.id.username, "student2");
        type(login, R.id.password, "stu123");
        click(login, R.id.btn_login_btn);
        // student2 has no class, so login routes to ProcessActivity at its city step instead of a
        // home screen.
        assertTrue(host.runUntilTop(ProcessActivity.class, 5000));
        assertEquals("SetCityFragment", host.top().getIntent().getStringExtra("fragment"));
    }

    @Test
    public void startShowsTheAdvertOnceAndActivatesAnAccountWithTheSavedPassword() {
        // Logging in first saves the account for the start screen to use. Setting status 0 only
        // after that makes the next start find the account inactive.
        login("student41");
        server.user("student41").addProperty("status", 0);
        EduActMainActivity start = host.start(EduActMainActivity.class, null);
        assertEquals("实验小学", ((TextView) start.findViewById(R.id.edu_text_school)).getText().toString());
        assertTrue(host.runUntilTop(SplashActivity.class, 3000));
        // Cleared here so the count below covers only requests made from the splash onward.
        server.requests.clear();
        Activity splash = host.top();
        assertTrue(host.runUntil(() -> "跳过(2)".equals(((TextView) splash.findViewById(R.id.button)).getText().toString()), 10000));

        click(splash, R.id.edu_act_image);
        assertTrue(pref("jumpChild").contains("\"id\":\"ad1\""));
        assertTrue(host.runUntil(() -> popup(R.id.edu_v_normal_pop_title) != null, 5000));
        assertEquals("此账号未激活，是否激活账号？", ((TextView) popup(R.id.edu_v_normal_pop_title)).getText().toString());
        // Lets 4 s of real time pass with the prompt open; /userauth/me must have been requested
        // exactly once in that time.
        long end = System.currentTimeMillis() + 4000;
        host.runUntil(() -> System.currentTimeMillis() > end, 60000);
        assertEquals(1, count("/userauth/me"));

        popup(R.id.edu_v_normal_pop_right).performClick();
        assertTrue(host.runUntilTop(ADSActivity.class, 5000));
        assertTrue(host.describe().contains("新学期"));
        assertEquals(1, server.user("student41").get("status").getAsInt());
    }

    @Test
    public void anUnactivatedTeacherActivatesAfterTheAdvertOrWithoutOneAndReachesTheTeacherHome() {
        // closeScreens empties the stack mid-test, so the next start begins fresh with the
        // teacher's saved login.
        login("teacher100", "teach123", TeacherMainActivity.class);
        closeScreens();
        server.user("teacher100").addProperty("status", 0);
        host.start(EduActMainActivity.class, null);
        assertTrue(host.runUntilTop(SplashActivity.class, 3000));
        click(host.top(), R.id.button);
        assertTrue(host.runUntil(() -> popup(R.id.edu_v_normal_pop_right) != null, 5000));
        popup(R.id.edu_v_normal_pop_right).performClick();
        assertTrue(host.describe(), host.runUntilTop(TeacherMainActivity.class, 10000));
        assertEquals(1, server.user("teacher100").get("status").getAsInt());

        closeScreens();
        server.user("teacher100").addProperty("status", 0);
        // The first acts row carries the adverts, and emptying them tests the start path without a
        // splash. The server is static and shared by every test, so the finally block restores the
        // list even if an assertion fails.
        JsonObject boot = server.table("acts").get(0).getAsJsonObject();
        JsonElement ads = boot.remove("ads");
        boot.add("ads", new JsonArray());
        try {
            host.start(EduActMainActivity.class, null);
            assertTrue(host.runUntil(() -> popup(R.id.edu_v_normal_pop_right) != null, 5000));
            popup(R.id.edu_v_normal_pop_right).performClick();
            assertTrue(host.describe(), host.runUntilTop(TeacherMainActivity.class, 10000));
        } finally {
            boot.add("ads", ads);
        }
    }

    @Test
    @Config(shadows = UserPaysInAlipay.class)
    public void anExpiredStudentRenewsAndLogsInAgain() throws Exception {
        login("student42");
        // A past expiry date makes the next start open WXPayActivity with an expiry toast.
        server.user("student42").addProperty("expiredDate", "2020-01-01");
        host.start(EduActMainActivity.class, null);
        assertTrue(host.runUntilTop(WXPayActivity.class, 60000));
        assertTrue(ShadowToast.showedToast("账号已过期"));
        WXPayActivity pay = (WXPayActivity) host.top();
        assertTrue(host.runUntil(() -> host.describe().contains("有效期：2020-01-01"), 5000));

        RecyclerView items = (RecyclerView) pay.findViewById(R.id.edu_act_rv_pay);
        assertTrue(host.runUntil(() -> items.getChildCount() == 2, 5000));
        items.getChildAt(0).performClick();
        click(pay, R.id.edu_act_wx_submit);
        // The pop-up's top choice only creates an order. Its number is saved as tradeNo and
        // matches the newest orders row, which is still unpaid, so the expiry must not move.
        popup(R.id.edu_v_pic_pop_top).performClick();
        assertTrue(host.runUntil(() -> !pref("tradeNo").isEmpty(), 5000));
        JsonObject wx = server.table("orders").get(server.table("orders").size() - 1).getAsJsonObject();
        assertEquals(pref("tradeNo"), wx.get("sn").getAsString());
        assertEquals(0, wx.get("payStatus").getAsInt());
        assertTrue(host.describe().contains("有效期：2020-01-01"));

        click(pay, R.id.edu_act_wx_submit);
        // The bottom choice goes through PayTask, which UserPaysInAlipay answers, so the expiry
        // moves to twelve months after today. The test computes that date in ISO form, the form
        // the screen shows.
        popup(R.id.edu_v_pic_pop_bottom).performClick();
        String renewed = LocalDate.now().plusMonths(12).toString();
        assertTrue(host.runUntil(() -> host.describe().contains("有效期：" + renewed), 10000));
        assertTrue(ShadowToast.showedToast("支付成功"));

        pay.findViewById(R.id.edu_v_headview_back).performClick();
        assertTrue(host.runUntilTop(StudentMainActivity.class, 5000));
        assertEquals(AESCipher.aesEncryptString("stu123"), pref("password"));
    }

    private void login(String name) {
        login(name, "stu123", StudentMainActivity.class);
    }

    private static String pref(String key) {
        return SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), key);
    }

    /**
     * Counts requests whose text contains the path anywhere, so a longer path that includes it
     * counts too.
     */
    private int count(String path) {
        int n = 0;
        for (String r : server.requests) {
            n += r.contains(path) ? 1 : 0;
        }
        return n;
    }

    /** A view of a pop-up window that shows now. */
    private static View popup(int id) {
        // mViews is the private list of every window's root view, pop-ups included. Searching from
        // the last entry returns the newest window's view, hidden views are skipped, and the
        // result is null when no shown window has the id.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }
}
