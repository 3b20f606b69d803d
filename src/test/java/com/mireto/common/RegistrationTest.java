/*
 * Walks the registration, password-recovery and class set-up screens the way a person would. Steps
 * are fragments inside a single activity, and several steps reuse view ids. The helpers therefore
 * search only fragments that are visible, and they find rows by their exact text, climbing to the
 * nearest clickable ancestor. Each action runs the app's clock afterwards so the next step can
 * appear. SMS codes, accounts and applications are read back from the test server.
 */
package com.mireto.common;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.mireto.AppTestBase;
import com.mireto.R;
import com.mireto.common.activity.BackPwdActivity;
import com.mireto.common.activity.LoginActivity;
import com.mireto.common.activity.ProcessActivity;
import com.mireto.common.activity.RegisterActivity;
import com.mireto.common.fragment.BackPWDAccountFragment;
import com.mireto.common.fragment.BackPWDResetFragment;
import com.mireto.common.fragment.RegisterGeneralFragment;
import com.mireto.common.fragment.RegisterLoginFragment;
import com.mireto.common.fragment.RegisterPGFragment;
import com.mireto.common.fragment.RegisterPGIdentifyFragment;
import com.mireto.common.fragment.RegisterPGWayFragment;
import com.mireto.common.fragment.RegisterPInfoFragment;
import com.mireto.common.fragment.RegisterStudentFragment;
import com.mireto.common.fragment.RegisterTeaConfirmFragment;
import com.mireto.common.fragment.RegisterTeaPhoneFragment;
import com.mireto.common.fragment.SearchSchoolFragment;
import com.mireto.common.fragment.SetCityFragment;
import com.mireto.common.fragment.StuNJClassFragment;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.activity.TeacherMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration, password recovery and the school and class set-up (issue 10). */
public class RegistrationTest extends AppTestBase {

    private RegisterActivity register() {
        // The fragment extra picks the first step the activity shows.
        RegisterActivity a = host.start(RegisterActivity.class, new Intent().putExtra("fragment", "RegisterGeneralFragment"));
        host.run(200);
        return a;
    }

    /** Waits until a fragment of the class shows on the top activity. */
    private void shows(Class<? extends Fragment> cls) {
        // Polls for up to 5 s and fails with a description of the screen.
        assertTrue(cls.getSimpleName() + " does not show\n" + host.describe(), host.runUntil(() -> {
            for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.isVisible()) return true;
            }
            return false;
        }, 5000));
    }

    /** The view of that id in a fragment that shows (layouts of hidden steps share ids). */
    private View view(int id) {
        // Only visible fragments are searched, so an id shared with a hidden step never matches.
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView().findViewById(id) != null) return f.getView().findViewById(id);
        }
        throw new AssertionError("no view " + id + "\n" + host.describe());
    }

    /**
     * A shorter-arity overload of AppTestBase.type that looks the id up with view().
     */
    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void tap(int id) {
        view(id).performClick();
        host.run(200);
    }

    /** Leaves the field as a person does, by moving to the next one. */
    private void leave(int id, int next) {
        // Moving focus to the next field is what triggers the app's check of the field just left.
        view(id).requestFocus();
        view(next).requestFocus();
        host.run(300);
    }

    private void back() {
        // Delivers Back straight to onKeyDown, where the activity maps it to the previous step or
        // finishes.
        host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run(200);
    }

    /**
     * Matches whole text, unlike AppTestBase.find, which matches part of it. A view that is not
     * VISIBLE, and all views below it, is skipped.
     */
    private static View text(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = text(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row or button that shows the text, in the root given or the top screen. */
    private void tapText(String text, View root) {
        // A one-element array, because the lambda cannot assign a local variable.
        View[] found = new View[1];
        assertTrue("no " + text + "\n" + host.describe(), host.runUntil(() ->
                (found[0] = text(root != null ? root : host.top().getWindow().getDecorView(), text)) != null, 5000));
        View v = found[0];
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        host.run(300);
    }

    private void tapText(String text) {
        tapText(text, null);
    }

    private String sms(String phone) {
        // Polls the server until it has issued a code for the phone.
        assertTrue(host.runUntil(() -> server.smsCode(phone) != null, 5000));
        return server.smsCode(phone);
    }

    private static String pref(String key) {
        return SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), key);
    }

    /** The screen stops and comes back during the resend countdown: the button can send again. */
    private void resendReadyAfterAStop() {
        // Pushing another activity stops the registration screen. Finishing it and running the
        // clock lets Host restart and resume that screen while its countdown is still going.
        host.start(LoginActivity.class, null).finish();
        host.run(100);
        assertTrue(view(R.id.edu_f_register_get_code).isClickable());
    }

    @Test
    public void registrationHostLeadsEachWayToItsStepAndBackFollowsTheMap() {
        RegisterActivity a = register();
        tapText("我是学生");
        shows(RegisterStudentFragment.class);
        back();
        shows(RegisterGeneralFragment.class);
        tapText("我是老师");
        shows(RegisterTeaPhoneFragment.class);
        back();
        tapText("我是家长");
        shows(RegisterPGWayFragment.class);
        tapText("孩子已有账号");
        shows(RegisterLoginFragment.class);
        back();
        shows(RegisterPGWayFragment.class);
        back();
        shows(RegisterGeneralFragment.class);
        back();
        // Back on the first step finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void studentRegistersWithATrialMobileAndIsLoggedInToTheClassSetUp() throws Exception {
        register();
        tapText("我是学生");
        type(R.id.edu_f_register_loginName, "student1");
        leave(R.id.edu_f_register_loginName, R.id.edu_f_register_pwd_new);
        // An existing username is refused as soon as the field is left.
        assertTrue(host.runUntil(() -> "此用户名已被注册".equals(toast()), 5000));
        type(R.id.edu_f_register_loginName, "newstudent61");
        leave(R.id.edu_f_register_loginName, R.id.edu_f_register_pwd_new);
        type(R.id.edu_f_register_pwd_new, "stu456");
        leave(R.id.edu_f_register_pwd_new, R.id.edu_f_register_phone);
        type(R.id.edu_f_register_phone, "13600000061");
        leave(R.id.edu_f_register_phone, R.id.edu_f_register_identify_code);
        assertTrue(host.runUntil(() -> view(R.id.edu_f_register_get_code).isClickable(), 5000));
        tap(R.id.edu_f_register_get_code);
        resendReadyAfterAStop();
        // Save stays disabled until a code has been typed.
        assertFalse(view(R.id.edu_f_register_pwd_save).isClickable());
        type(R.id.edu_f_register_identify_code, sms("13600000061"));
        assertTrue(host.runUntil(() -> view(R.id.edu_f_register_pwd_save).isClickable(), 5000));
        tap(R.id.edu_f_register_pwd_save);

        assertTrue(host.describe(), host.runUntilTop(ProcessActivity.class, 8000));
        // The server stores the AES form of the password, and the app saves the same string
        // locally along with the role.
        String saved = server.user("newstudent61").get("password").getAsString();
        assertEquals(AESCipher.aesEncryptString("stu456"), saved);
        assertEquals(saved, pref("password"));
        assertEquals("ROLE_STUDENT", pref("ROLE"));
    }

    @Test
    public void parentConfirmsTheChildRegistersAndBindsThemThenReachesTheParentHome() {
        register();
        tapText("我是家长");
        tapText("孩子已有账号");
        type(R.id.edu_f_register_login_account, "student1");
        type(R.id.edu_f_register_login_pwd, "stu123");
        tap(R.id.edu_f_register_login_next);
        shows(RegisterPGFragment.class);
        type(R.id.edu_f_register_parent_username, "13600000071");
        type(R.id.edu_f_register_parent_password, "par456");
        // Shortening the password and then retyping the phone must leave the next button disabled;
        // the full password enables it.
        type(R.id.edu_f_register_parent_password, "par");
        type(R.id.edu_f_register_parent_username, "13600000071");
        assertFalse(view(R.id.edu_f_register_parent_login).isClickable());
        type(R.id.edu_f_register_parent_password, "par456");
        tap(R.id.edu_f_register_parent_login);
        shows(RegisterPGIdentifyFragment.class);
        tap(R.id.edu_f_register_get_code);
        resendReadyAfterAStop();
        type(R.id.edu_f_register_identify_code, sms("13600000071"));
        // Also waits for the server to hold the new parent account before going on.
        assertTrue(host.runUntil(() -> view(R.id.edu_f_register_parent_login).isEnabled()
                && server.user("13600000071") != null, 5000));
        tap(R.id.edu_f_register_parent_login);
        shows(RegisterPInfoFragment.class);
        type(R.id.edu_f_register_name, "李妈妈");
        tap(R.id.edu_f_register_relation);
        // The relation picker is a PopupWindow, so its own content view is searched instead of the
        // activity window.
        tapText("妈妈", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        tap(R.id.edu_f_register_parent_login);

        assertTrue(host.describe(), host.runUntilTop(ParentMainActivity.class, 8000));
        JsonElement child = server.user("13600000071").getAsJsonArray("children").get(0);
        // The parent's first child record points at student1's id.
        assertEquals(server.user("student1").get("id"), child.getAsJsonObject().get("childId"));
        assertEquals("李妈妈", server.user("13600000071").get("name").getAsString());
    }

    @Test
    public void teacherRegistersWithTheTypedPasswordAndSetsUpSchoolAndClasses() throws Exception {
        register();
        tapText("我是老师");
        type(R.id.edu_f_register_parent_username, "13600000081");
        leave(R.id.edu_f_register_parent_username, R.id.edu_f_register_identify_code);
        // A free phone number is confirmed by toast once the field is left.
        assertTrue(host.runUntil(() -> "此手机号可以使用".equals(toast()), 5000));
        tap(R.id.edu_f_register_get_code);
        resendReadyAfterAStop();
        type(R.id.edu_f_register_identify_code, sms("13600000081"));
        assertTrue(host.runUntil(() -> view(R.id.edu_f_register_parent_login).isClickable(), 5000));
        type(R.id.edu_f_register_parent_username, "13800000001");
        // Changing the phone disables the next button at once, even before the new number is
        // checked.
        assertFalse(view(R.id.edu_f_register_parent_login).isClickable());
        leave(R.id.edu_f_register_parent_username, R.id.edu_f_register_identify_code);
        assertTrue(host.runUntil(() -> toast().contains("已被"), 5000));
        assertFalse(view(R.id.edu_f_register_parent_login).isClickable());
        type(R.id.edu_f_register_parent_username, "13600000081");
        leave(R.id.edu_f_register_parent_username, R.id.edu_f_register_identify_code);
        assertTrue(host.runUntil(() -> view(R.id.edu_f_register_parent_login).isClickable(), 5000));
        tap(R.id.edu_f_register_parent_login);
        shows(RegisterTeaConfirmFragment.class);
        // The password typed on this confirm step is the one stored for the account.
        type(R.id.edu_f_register_parent_password, "tea456");
        tap(R.id.edu_f_btn_register);

        assertTrue(host.describe(), host.runUntilTop(ProcessActivity.class, 8000));
        assertEquals(AESCipher.aesEncryptString("tea456"), server.user("13600000081").get("password").getAsString());
        assertEquals(AESCipher.aesEncryptString("tea456"), pref("password"));
        // City, district, school and class are chosen in that order.
        tapText("北京市");
        tapText("海淀区");
        tapText("实验小学");
        tapText("三年级1班");
        tap(R.id.edu_f_nj_sure);
        assertTrue(host.describe(), host.runUntilTop(TeacherMainActivity.class, 8000));
        // The class chosen is stored on the server as c1.
        assertEquals("c1", server.user("13600000081").getAsJsonArray("classes").get(0).getAsJsonObject().get("classId").getAsString());
    }

    @Test
    public void passwordRecoveryFindsTheAccountAndResetsThePasswordByPhoneCode() throws Exception {
        host.start(BackPwdActivity.class, new Intent().putExtra("fragment", "BackPWDGeneralFragment"));
        host.run(200);
        // The next button starts disabled while the field is empty.
        assertFalse(view(R.id.edu_f_backpwd_general_next).isClickable());
        type(R.id.edu_f_backpwd_general_et, "nobody61");
        tap(R.id.edu_f_backpwd_general_next);
        assertTrue(host.runUntil(() -> "查无此账号".equals(toast()), 5000));

        type(R.id.edu_f_backpwd_general_et, "student1");
        tap(R.id.edu_f_backpwd_general_next);
        shows(BackPWDAccountFragment.class);
        assertEquals("账号：student1\n身份：学生", ((TextView) view(R.id.edu_f_plain_text)).getText().toString());
        // Looking an account up does not log in, so no access token is saved.
        assertEquals("", pref("accessToken"));
        back();

        // A phone number leads straight to the reset step, with the number shown.
        type(R.id.edu_f_backpwd_general_et, "13700000051");
        tap(R.id.edu_f_backpwd_general_next);
        shows(BackPWDResetFragment.class);
        assertEquals("13700000051", ((TextView) view(R.id.edu_f_backpwd_reset_phone)).getText().toString());
        tap(R.id.edu_f_backpwd_reset_get);
        type(R.id.edu_f_backpwd_reset_code, sms("13700000051"));
        type(R.id.edu_f_backpwd_reset_pwd, "new789");
        Activity a = host.top();
        tap(R.id.edu_f_backpwd_reset_sure);
        // The activity finishes once the reset succeeds, and the server then holds the new
        // password for student51.
        assertTrue(host.runUntil(a::isFinishing, 5000));
        assertEquals(AESCipher.aesEncryptString("new789"), server.user("student51").get("password").getAsString());
    }

    @Test
    public void studentWithoutAClassFindsTheSchoolPicksAClassAndAppliesToJoin() {
        host.start(LoginActivity.class, null);
        // Logs in by hand because this account ends on ProcessActivity instead of a home screen.
        AppTestBase.type(host.top(), R.id.username, "student52");
        AppTestBase.type(host.top(), R.id.password, "stu123");
        click(host.top(), R.id.btn_login_btn);
        assertTrue(host.describe(), host.runUntilTop(ProcessActivity.class, 8000));
        shows(SetCityFragment.class);
        tapText("搜索学校");
        shows(SearchSchoolFragment.class);
        // Back from the search step returns to the city step.
        back();
        shows(SetCityFragment.class);
        tapText("搜索学校");
        type(R.id.edu_f_school_search_et, "实验");
        tap(R.id.edu_f_school_search_btn);
        tapText("实验小学");
        shows(StuNJClassFragment.class);
        tapText("三年级2班");
        tap(R.id.edu_f_nj_sure);

        assertTrue(host.describe(), host.runUntilTop(StudentMainActivity.class, 8000));
        assertTrue(host.runUntil(() -> {
            // Reads the applications table while holding the server's lock.
            synchronized (server) {
                return server.tableText("applications").contains("\"userId\":\"52\",\"classId\":\"c2\"");
            }
        }, 5000));
        // Joining the school also sets the student's officeId to the school's g1.
        assertEquals("g1", server.user("student52").get("officeId").getAsString());
    }
}
