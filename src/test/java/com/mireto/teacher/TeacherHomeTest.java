/*
 * Robolectric tests drive the teacher app's home screen and its profile-tab screens through the
 * test host and a fake server. Each test logs in a fixture teacher, clicks views, advances the
 * host with run or runUntil, and then checks shared preferences, toasts, the activity on top and
 * the user record the server stored. The helpers shown, view, text, edit and tapListed all look
 * inside the visible fragment of whatever activity is currently on top, so they only give the
 * right views once the host has settled on the expected screen. Wherever a request must finish
 * before an assertion, the test polls with a 10-second limit instead of running a fixed time.
 */
package com.mireto.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mireto.AppTestBase;
import com.mireto.R;
import com.mireto.common.activity.LoginActivity;
import com.mireto.common.utils.AESCipher;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.activity.MaterialActivity;
import com.mireto.teacher.activity.MeCommonActivity;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.activity.SchoolExActivity;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.fragment.ClassManageGeralFragment;
import com.mireto.teacher.fragment.MateExFragment;
import com.mireto.teacher.fragment.MeCollectFragment;
import com.mireto.teacher.fragment.MeFragment;
import com.mireto.teacher.fragment.MeInfoFragment;
import com.mireto.teacher.fragment.MeSettingFragment;
import com.mireto.teacher.fragment.SchoolGenralFragment;
import com.mireto.teacher.fragment.teach.ScanFragment;
import com.mireto.teacher.view.CommonPop;
import com.skateboard.zxinglib.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: teacher home, profile, settings, school management, scanning. */
public class TeacherHomeTest extends AppTestBase {

    /**
     * Logs in with the fixture password shared by all teachers, then runs the host for 1000 ms so
     * the home screen's startup requests can land before the caller asserts.
     */
    private TeacherMainActivity login(String name) {
        TeacherMainActivity main = login(name, "teach123", TeacherMainActivity.class);
        host.run(1000);
        return main;
    }

    /**
     * Reads through the app's own preferences utility, so tests see exactly what the app stored
     * under that key.
     */
    private static String pref(String key) {
        return SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), key);
    }

    /** The fragment showing in the top activity's content. */
    private Fragment shown() {
        // Returns the first visible fragment in the manager's list; if several are visible the
        // list order decides, and null comes back when none is.
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }

    /**
     * Searches by type, not visibility, so the profile tab's view is found even while another
     * pager page is showing; returns null if that fragment was never created.
     */
    private static View me(TeacherMainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) return f.getView();
        }
        return null;
    }

    /**
     * Throws NullPointerException when nothing is visible, so callers must first wait for the
     * screen they expect.
     */
    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    /**
     * Profile and settings rows share a layout whose value text sits in edu_v_tv_content.
     */
    private String text(View row) {
        return ((TextView) row.findViewById(R.id.edu_v_tv_content)).getText().toString();
    }

    private void waitFor(String what) {
        // On timeout the host's screen dump becomes the failure message, which shows what was on
        // screen instead.
        assertTrue(host.describe(), host.runUntil(() -> host.describe().contains(what), 10000));
    }

    private void back() {
        // Sends only a key-down event straight to the top activity's onKeyDown, so back goes
        // through the activity's own key handling; the 300 ms run lets fragment transactions
        // finish.
        host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run(300);
    }

    @Test
    public void homeLoadsProfileClassesAndConfigAndSwitchesTabs() {
        TeacherMainActivity main = login("teacher1");
        // Waits for both defaults because they arrive from requests made after login; the equality
        // checks that follow give clearer messages if a value is wrong.
        assertTrue(host.runUntil(() -> "b1".equals(pref("DefaultMaterial")) && "c1".equals(pref("DefaultClass")), 10000));
        assertEquals("王老师", pref("meinfo_userName"));
        assertEquals("实验小学", pref("meinfo_CompanyName"));
        assertEquals("c1", pref("DefaultClass"));
        assertEquals("b1", pref("DefaultMaterial"));
        String screen = host.describe();
        // Checks display order through positions in the screen dump: the 点读 entry must be listed
        // before 黄冈微课.
        assertTrue(screen.indexOf("点读") < screen.indexOf("黄冈微课"));
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ntb_main);
        assertEquals(4, tabs.getChildCount());
        // Clicking the fourth tab must move the pager to index 3, the profile page.
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("王老师", ((TextView) me(main).findViewById(R.id.edu_i_me_tv_name)).getText().toString());
        // Moving the pager directly, not through a tab, checks that the tab bar follows the pager:
        // the label, the second child of each tab item, of the selected tab 1 must differ in
        // colour from tab 3's.
        pager.setCurrentItem(1);
        int selected = ((TextView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(1)).getCurrentTextColor();
        assertTrue(selected != ((TextView) ((ViewGroup) tabs.getChildAt(3)).getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void meTabRowsOpenTheirScreens() {
        TeacherMainActivity main = login("teacher1");
        // Each row holds the clicked view id, the activity expected on top, and the fragment class
        // expected to be showing in it.
        Object[][] rows = {{R.id.edu_f_me_ll_header, MeCommonActivity.class, MeInfoFragment.class},
                {R.id.edu_f_me_class_choice, MaterialActivity.class, MateExFragment.class},
                {R.id.edu_f_me_school_manage, SchoolExActivity.class, SchoolGenralFragment.class},
                {R.id.edu_f_me_class_manage, MeCommonActivity.class, ClassManageGeralFragment.class},
                {R.id.edu_f_me_collect, MeCommonActivity.class, MeCollectFragment.class},
                {R.id.edu_f_me_set, MeSettingActivity.class, MeSettingFragment.class}};
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            // The toast is appended to the message so a failure also shows any error the app
            // displayed.
            assertTrue(host.describe() + toast(), host.runUntilTop((Class<? extends Activity>) row[1], 10000));
            host.run(300);
            assertTrue(((Class<?>) row[2]).isInstance(shown()));
            // Finishing the child returns to home so the next row's click reaches a live profile
            // tab.
            host.top().finish();
            assertTrue(host.describe() + toast(), host.runUntilTop(TeacherMainActivity.class, 10000));
        }
    }

    /** Opens a profile row's editor, types the value and presses 确定. */
    private void edit(int row, String value) {
        // Opens the shared single-field editor, fills edu_f_me_pb_et and presses the header's
        // right button, which acts as confirm.
        view(row).performClick();
        host.run(300);
        ((TextView) view(R.id.edu_f_me_pb_et)).setText(value);
        view(R.id.edu_f_me_pb_head).findViewById(R.id.edu_v_headview_right).performClick();
        host.run(500);
    }

    @Test
    public void profileEditsAreSavedAndShownOrRefused() {
        TeacherMainActivity main = login("teacher3");
        click(main, R.id.edu_f_me_ll_header);
        assertTrue(host.describe() + toast(), host.runUntilTop(MeCommonActivity.class, 10000));
        waitFor("张老师");
        view(R.id.edu_f_me_info_name).performClick();
        host.run(300);
        View confirm = view(R.id.edu_f_me_pb_head).findViewById(R.id.edu_v_headview_right);
        // The confirm button stays hidden until the field's text changes, as checked right after
        // setText.
        assertEquals(View.INVISIBLE, confirm.getVisibility());
        ((TextView) view(R.id.edu_f_me_pb_et)).setText("张明");
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        // Waits until the editor has closed back to the info screen and the row shows the new
        // value, then expects the 修改成功 toast.
        assertTrue(host.describe() + toast(), host.runUntil(() -> shown() instanceof MeInfoFragment && text(view(R.id.edu_f_me_info_name)).equals("张明"), 10000));
        assertEquals("修改成功", toast());

        view(R.id.edu_f_me_info_sex).performClick();
        host.run(300);
        ((ListView) view(R.id.edu_f_me_pb_listview)).performItemClick(null, 1, 1);
        view(R.id.edu_f_me_pb_head).findViewById(R.id.edu_v_headview_right).performClick();
        assertTrue(host.describe() + toast(), host.runUntil(() -> shown() instanceof MeInfoFragment, 10000));
        assertEquals("女", server.user("teacher3").get("sex").getAsString());

        int[] rows = {R.id.edu_f_me_info_phone, R.id.edu_f_me_info_QQ, R.id.edu_f_me_info_email};
        // Each bad value is paired with the toast its validation must show; the editor's back
        // button then leaves without saving, so the next loop pass starts from the info screen.
        String[][] bad = {{"123", "手机号格式不正确"}, {"12a", "QQ格式不正确"}, {"abc", "邮箱格式不正确"}};
        for (int i = 0; i < rows.length; i++) {
            edit(rows[i], bad[i][0]);
            assertTrue(ShadowToast.showedToast(bad[i][1]));
            view(R.id.edu_f_me_pb_head).findViewById(R.id.edu_v_headview_back).performClick();
            host.run(300);
        }

        view(R.id.edu_f_me_info_phone).performClick();
        host.run(300);
        ((TextView) view(R.id.edu_f_me_pb_et)).setText("13800000099");
        // Remembers the request count so that only requests made after this tap are searched.
        int sent = server.requests.size();
        view(R.id.edu_f_modify_get_code).performClick();
        // The first tap must send the hadRegistered check; the test waits for an SMS code only
        // after a second tap 500 ms later.
        assertTrue(host.runUntil(() -> server.requests.subList(sent, server.requests.size()).toString().contains("/api/user/hadRegistered"), 10000));
        host.run(500);
        view(R.id.edu_f_modify_get_code).performClick();
        assertTrue(host.describe() + toast(), host.runUntil(() -> server.smsCode("13800000099") != null, 10000));
        ((TextView) view(R.id.edu_f_modify_identify_code)).setText(server.smsCode("13800000099"));
        assertTrue(host.describe() + toast(), host.runUntil(() -> "验证成功".equals(toast()), 10000));
        ((TextView) view(R.id.edu_f_me_pb_et)).setText("13800000098");
        view(R.id.edu_f_me_pb_head).findViewById(R.id.edu_v_headview_right).performClick();
        assertEquals("验证码不正确", toast());
        ((TextView) view(R.id.edu_f_me_pb_et)).setText("13800000099");
        ((TextView) view(R.id.edu_f_modify_identify_code)).setText(server.smsCode("13800000099"));
        // Putting back the verified number and its code must verify again before the save at the
        // next click succeeds.
        assertTrue(host.describe() + toast(), host.runUntil(() -> "验证成功".equals(toast()), 10000));
        view(R.id.edu_f_me_pb_head).findViewById(R.id.edu_v_headview_right).performClick();
        assertTrue(host.describe() + toast(), host.runUntil(() -> "13800000099".equals(server.user("teacher3").get("mobile").getAsString()), 10000));

        assertTrue(host.runUntil(() -> shown() instanceof MeInfoFragment, 10000));
        // Leaves through the info screen's own back button; the home profile tab must then show
        // the name saved earlier in this test.
        view(R.id.edu_f_me_info_head).findViewById(R.id.edu_v_headview_back).performClick();
        assertTrue(host.describe() + toast(), host.runUntilTop(TeacherMainActivity.class, 10000));
        assertEquals("张明", ((TextView) me(main).findViewById(R.id.edu_i_me_tv_name)).getText().toString());
    }

    @Test
    public void avatarPickedFromGalleryIsUploaded() throws Exception {
        TeacherMainActivity main = login("teacher3");
        click(main, R.id.edu_f_me_ll_header);
        assertTrue(host.describe() + toast(), host.runUntilTop(MeCommonActivity.class, 10000));
        Activity me = host.top();
        view(R.id.edu_f_me_info_photo).performClick();
        // The photo row opens a popup window, and its edu_v_pic_pop_bottom button starts the
        // gallery pick for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.edu_v_pic_pop_bottom).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(me).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The pick is expected to be an ACTION_PICK intent started from the profile activity
        // itself.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes an 8x8 PNG to the cache dir so the width check at the end can recognise that
            // exact image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeds the result back for the same intent the pick started, with the file's Uri as data.
        shadowOf(me).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The app stores the picked path under the 53head key; the server record must also gain a
        // photo field.
        assertTrue(host.describe() + toast(), host.runUntil(() -> png.getPath().equals(pref("53head")), 10000));
        assertTrue(server.user("teacher3").has("photo"));
        ImageView photo = (ImageView) me(main).findViewById(R.id.edu_i_imv_photo);
        // A bitmap 8 pixels wide shows the home avatar was loaded from the picked file.
        assertEquals(8, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void settingsShowAccountChangePasswordFeedbackAboutAndLogOut() throws Exception {
        TeacherMainActivity main = login("teacher5");
        click(main, R.id.edu_f_me_set);
        assertTrue(host.describe() + toast(), host.runUntilTop(MeSettingActivity.class, 10000));
        host.run(300);
        // The expiry date and account value are the fixture values served for teacher5.
        assertEquals("2099-12-31", text(view(R.id.edu_f_me_setting_expire)));
        view(R.id.edu_f_me_setting_account).performClick();
        host.run(300);
        assertEquals("10000055", text(view(R.id.edu_f_me_setting_account)));
        view(R.id.edu_f_me_setting_pwd).performClick();
        host.run(300);
        ((TextView) view(R.id.tea_f_pwd_old)).setText("teach123");
        ((TextView) view(R.id.tea_f_pwd_new)).setText("teach456");
        ((TextView) view(R.id.tea_f_pwd_confirm)).setText("teach456");
        view(R.id.tea_f_pwd_submit).performClick();
        assertTrue(host.describe() + toast(), host.runUntil(() -> "修改成功".equals(toast()), 10000));
        // The server keeps the password in the form AESCipher.aesEncryptString gives, so the test
        // compares against that form of the new password.
        assertEquals(AESCipher.aesEncryptString("teach456"), server.user("teacher5").get("password").getAsString());
        back();
        // Back from the password screen must leave the settings fragment showing, not close the
        // activity.
        assertTrue(shown() instanceof MeSettingFragment);

        view(R.id.edu_f_me_setting_suggest).performClick();
        assertTrue(host.describe() + toast(), host.runUntilTop(ManagerComActivity.class, 10000));
        host.run(300);
        ((TextView) view(R.id.edu_f_exam_pb_et)).setText("希望增加错题本");
        view(R.id.edu_f_exam_pb_head).findViewById(R.id.edu_v_headview_right).performClick();
        // Submitting feedback must return to settings, and the server's feedbacks table must then
        // contain the text.
        assertTrue(host.describe() + toast(), host.runUntilTop(MeSettingActivity.class, 10000));
        assertTrue(server.tableText("feedbacks").contains("希望增加错题本"));

        view(R.id.edu_f_me_setting_about).performClick();
        host.run(300);
        // The about screen must show the version string 3.2.7 somewhere in the dump.
        assertTrue(host.describe().contains("3.2.7"));
        back();
        view(R.id.edu_f_me_setting_exit).performClick();
        // Logging out must end with the login screen on top.
        assertTrue(host.describe() + toast(), host.runUntilTop(LoginActivity.class, 10000));
    }

    private View item(RecyclerView rv, int position) {
        // A RecyclerView binds no children until measured and laid out, so an exact 1000x2000
        // layout is forced; a position that does not fit on that area would give no holder and
        // throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapListed(String name) {
        // Polls because the list adapter can be null or empty while its data loads; it matches on
        // each item's toString.
        assertTrue(host.describe() + toast(), host.runUntil(() -> {
            ListView lv = (ListView) view(R.id.tea_f_list_view);
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                if (String.valueOf(lv.getAdapter().getItem(i)).contains(name)) {
                    // Passes a null view with the index as both position and id, which is enough
                    // for the list's click listener here.
                    lv.performItemClick(null, i, i);
                    return true;
                }
            }
            return false;
        }, 10000));
        host.run(300);
    }

    @Test
    public void schoolManagementChangesSchoolAndClasses() {
        TeacherMainActivity main = login("teacher4");
        click(main, R.id.edu_f_me_school_manage);
        assertTrue(host.describe() + toast(), host.runUntilTop(SchoolExActivity.class, 10000));
        RecyclerView rv = (RecyclerView) view(R.id.edu_f_schaool_class_list);
        // teacher4 starts with exactly one class on the school screen.
        assertTrue(host.describe() + toast(), host.runUntil(() -> rv.getAdapter().getItemCount() == 1, 10000));
        View edit = view(R.id.edu_f_school_main_head).findViewById(R.id.edu_v_headview_right);
        edit.performClick();
        // In edit mode, deleting the only class must be refused with a toast.
        item(rv, 0).findViewById(R.id.edu_i_imv_del).performClick();
        assertEquals("不可删除，需至少有一个带课班级", toast());

        view(R.id.edu_f_tv_school).performClick();
        host.run(300);
        tapListed("第二小学");
        assertEquals("第二小学", ((TextView) view(R.id.edu_f_tv_school)).getText().toString());
        // Tapping the class row opens a class list; ticking two classes and confirming in its
        // header makes three rows.
        item(rv, 0).performClick();
        host.run(300);
        tapListed("四年级1班");
        tapListed("四年级2班");
        view(R.id.tea_f_list_head).findViewById(R.id.edu_v_headview_right).performClick();
        host.run(300);
        assertEquals(3, rv.getAdapter().getItemCount());
        // Deletes the row at position 1, then the second edit tap saves; the server must then hold
        // school id s2 and the class list as exact JSON.
        item(rv, 1).findViewById(R.id.edu_i_imv_del).performClick();
        edit.performClick();
        assertTrue(host.describe() + toast(), host.runUntil(() -> "保存成功".equals(toast()), 10000));
        assertEquals("s2", server.user("teacher4").get("officeId").getAsString());
        assertEquals("[{\"classId\":\"c3\",\"subject\":\"语文\",\"ifDefault\":true}]", server.user("teacher4").get("classes").toString());
        host.top().finish();
        assertTrue(host.describe() + toast(), host.runUntilTop(TeacherMainActivity.class, 10000));
        // The home profile tab must show the new school name after returning.
        assertEquals("第二小学", ((TextView) me(main).findViewById(R.id.edu_i_me_tv_school)).getText().toString());
    }

    @Test
    public void schoolScreenWithoutLoadedSchoolSavesNothingAndTakesAPickedSchool() {
        TeacherMainActivity main = login("teacher1");
        // Going offline while the school screen opens keeps its school data from loading; the log
        // is cleared after going back online so only later requests count.
        online(false);
        click(main, R.id.edu_f_me_school_manage);
        assertTrue(host.describe() + toast(), host.runUntilTop(SchoolExActivity.class, 10000));
        host.run(300);
        online(true);
        server.requests.clear();
        View edit = view(R.id.edu_f_school_main_head).findViewById(R.id.edu_v_headview_right);
        // Two taps turn edit mode on and off; with nothing loaded, that must send no
        // updateTeacherSchool request.
        edit.performClick();
        edit.performClick();
        host.run(300);
        assertFalse(server.requests.toString().contains("updateTeacherSchool"));
        // A third tap re-enters edit mode, where picking a school must still work.
        edit.performClick();
        view(R.id.edu_f_tv_school).performClick();
        host.run(300);
        tapListed("第二小学");
        assertEquals("第二小学", ((TextView) view(R.id.edu_f_tv_school)).getText().toString());
    }

    @Test
    public void commonPopButtonsCallWhatTheirLabelsSay() {
        Activity a = host.start(SchoolExActivity.class, null);
        CommonPop pop = new CommonPop(a);
        pop.setLeft("删除");
        pop.setRight("保留");
        boolean[] left = new boolean[1];
        // Only the left callback is set, so the test passes only if clicking the 删除 label runs the
        // left side's callback.
        pop.setLeftCallback(() -> left[0] = true);
        pop.showAtLocation(a.getWindow().getDecorView());
        // find locates the view carrying the given text inside the popup's content.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除").performClick();
        assertTrue(left[0]);
    }

    /** Taps the scan row; the stand-in camera reads the code. */
    private void scan(Activity main, int row, String code) {
        click(main, row);
        // Peeks, without removing, the intent the scan row started for a result and adds the code
        // under CaptureActivity.KEY_DATA; the test then runs the host 1 s and expects the app to
        // act on that code.
        shadowOf(main).peekNextStartedActivityForResult().intent.putExtra(CaptureActivity.KEY_DATA, code);
        host.run(1000);
    }

    @Test
    public void scanOpensServerCodesOnlyAndStudentsGetTheCameraAfterPermission() {
        TeacherMainActivity main = login("teacher1");
        // A scanConfirm URL whose host is not server.base() must fail with 请求失败 and leave home on
        // top.
        scan(main, R.id.edu_f_me_scan, "http://evil.example/userauth/scanConfirm/x?uuid=1");
        assertEquals("请求失败", toast());
        assertTrue(host.top() instanceof TeacherMainActivity);
        scan(main, R.id.edu_f_me_scan, server.base() + "/userauth/scanConfirm/code1?uuid=42");
        assertTrue(host.describe() + toast(), host.runUntilTop(TeachActivity.class, 10000));
        // Only the query part reaches TeachActivity: for ".../scanConfirm/code1?uuid=42" the param
        // extra is "?uuid=42".
        assertEquals("?uuid=42", host.top().getIntent().getStringExtra("param"));
        assertTrue(shown() instanceof ScanFragment);

        // With CAMERA denied, the student screen's scan row must ask for the permission first,
        // using request code 10010.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.CAMERA");
        StudentMainActivity student = host.start(StudentMainActivity.class, null);
        click(student, R.id.edu_f_me_scan);
        assertEquals(10010, shadowOf(student).getLastRequestedPermission().requestCode);
        // Reporting the grant, where 0 is PERMISSION_GRANTED, must start CaptureActivity for a
        // result with request code 10086.
        student.onRequestPermissionsResult(10010, new String[]{"android.permission.CAMERA"}, new int[]{0});
        ShadowActivity.IntentForResult started = shadowOf(student).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10086, started.requestCode);
    }
}
