/*
 * Checks the teacher app's version check, its batched usage records and its double-back exit
 * against the test server. Each test logs in through the base class, then drives the shared host
 * loop with run or runUntil until the server's lists, the stored preferences or the shown dialogs
 * change as expected. Point records reach traceRs in batches. Page, login and logout entries reach
 * traceAc. Records not yet sent wait in the recordPoint_total preference. Tests that change shared
 * server state, such as the versions table or the network switch, undo it in finally blocks.
 */
package com.mireto.common;

import android.app.Dialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mireto.AppTestBase;
import com.mireto.R;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.view.DownloadDialog;
import com.mireto.common.view.UpdateConfirmDialog;
import com.mireto.teacher.activity.MeSettingActivity;
import com.mireto.teacher.activity.TeacherMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16: the update check, usage records, leaving the app. */
public class UpdateLeavingTest extends AppTestBase {

    /**
     * Runs the host loop for one second after logging in, so that start-up requests such as the
     * version check can finish before the test looks at their results.
     */
    private TeacherMainActivity login() {
        TeacherMainActivity main = login("teacher1", "teach123", TeacherMainActivity.class);
        host.run(1000);
        return main;
    }

    /**
     * Reads from the same preference store the app writes its version flags and its buffer of
     * unsent records to.
     */
    private static String pref(String key) {
        return SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), key);
    }

    /**
     * Robolectric keeps dismissed dialogs in its shown list, so the isShowing check stops an
     * earlier, closed dialog from being returned; gives null when none of the type is showing.
     */
    private static <T extends Dialog> T dialog(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        }
        return null;
    }

    @Test
    public void newerVersionIsMarkedOfferedAndDownloadedButAnotherSignatureIsNotInstalled() throws Exception {
        login();
        // This is the baseline: with only the seeded versions, the check settles on currentNew and
        // no offer dialog appears.
        assertTrue(host.runUntil(() -> "currentNew".equals(pref("VersionNew")), 10000));
        assertNull(dialog(UpdateConfirmDialog.class));

        JsonObject newer = new JsonObject();
        newer.addProperty("platform", "android");
        newer.addProperty("version", "3.3.0");
        newer.addProperty("description", "新增错题本");
        // The added 3.3.0 row makes the next login's check find a newer version; the finally block
        // removes it so later tests see the baseline again.
        server.table("versions").add(newer);
        try {
            TeacherMainActivity main = login();
            assertTrue(host.runUntil(() -> dialog(UpdateConfirmDialog.class) != null, 10000));
            UpdateConfirmDialog offer = dialog(UpdateConfirmDialog.class);
            assertTrue(((TextView) offer.findViewById(R.id.edu_v_dialog_title)).getText().toString().equals("发现新版本"));
            assertTrue(((TextView) offer.findViewById(R.id.edu_v_dialog_content)).getText().toString().contains("新增错题本"));
            // The offered version is also stored, and the settings screen checked below shows its
            // new-version marker.
            assertEquals("3.3.0", pref("VersionNewValue"));

            click(main, R.id.edu_f_me_set);
            assertTrue(host.runUntilTop(MeSettingActivity.class, 10000));
            host.run(300);
            assertTrue(host.top().findViewById(R.id.edu_v_tv_setting_new).isShown());

            // Allowing package installs lets the confirm path go on to the download instead of
            // stopping at the install-permission request.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            offer.findViewById(R.id.edu_v_dialog_confirm).performClick();
            // The confirm button opens a popup, and its right-hand button starts the download,
            // which shows a DownloadDialog.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.edu_v_normal_pop_right).performClick();
            DownloadDialog download = dialog(DownloadDialog.class);
            assertTrue(host.runUntil(() -> !download.isShowing(), 10000));
            // The test expects the bar to end at exactly 10000 once the dialog closes.
            assertEquals(10000, ((ProgressBar) download.findViewById(R.id.edu_v_dialog_progress)).getProgress());
            File dir = new File(Environment.getExternalStorageDirectory(), "download");
            // The saved package and the status file are both read back from the download folder
            // under external storage.
            assertEquals("stand-in apk", new String(Files.readAllBytes(new File(dir, "bxzy30300.apk").toPath()), "UTF-8"));
            assertEquals("1", new String(Files.readAllBytes(new File(dir, "bxzy.status").toPath()), "UTF-8").trim());
            // No activity is started after the download, so the downloaded file is not handed to
            // an installer.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            server.table("versions").remove(newer);
        }
    }

    @Test
    public void recordsAreSentTenAtATimeAndPageTimesGoToTraceAc() {
        login();
        // Takes a baseline of the batches already on the server, so the checks below count only
        // what this test adds.
        int sent = server.traceRs.size();
        // Nine records stay buffered: after half a second the server has no new batch.
        for (int i = 1; i <= 9; i++) PointUtils.recordPoint(null, "u", "read", "r" + i);
        host.run(500);
        assertEquals(sent, server.traceRs.size());
        PointUtils.recordPoint(null, "u", "read", "r10");
        // The tenth record causes exactly one batch to be sent.
        assertTrue(host.runUntil(() -> server.traceRs.size() == sent + 1, 10000));
        String batch = server.traceRs.get(sent);
        // The regex matches a backslash followed by n, so the ten records in a batch are separated
        // by that escaped pair, not by real newlines.
        assertEquals(10, batch.split("\\\\n").length);
        // Fields are likewise separated by an escaped \t, and the user, action and resource come
        // before the trailing value the test expects.
        assertTrue(batch.contains("\\tu\\tread\\tr10\\t10000001"));
        // After a successful send the buffer preference is emptied.
        assertTrue(host.runUntil(() -> pref("recordPoint_total").isEmpty(), 10000));

        // A start and stop pair for a page goes to traceAc as a page entry, not to traceRs.
        PointUtils.recordPage("speechevaluation", "start");
        PointUtils.recordPage("speechevaluation", "stop");
        assertTrue(host.runUntil(() -> server.traceAc.toString().contains("\\tpage\\tspeechevaluation\\t"), 10000));
    }

    @Test
    public void doubleBackFlushesRecordsLogsTheLogoutAndCloses() {
        TeacherMainActivity main = login();
        // Only traceAc entries after this index are searched for the logout below, so an earlier
        // logout in the list cannot satisfy the check.
        int ac = server.traceAc.size();
        PointUtils.recordLogin("login");
        // This single record is far short of a batch of ten, yet leaving the app must still send
        // it.
        PointUtils.recordPoint(null, "s", "read", "r6");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the warning toast; the second one finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(toast().startsWith("再按一次退出"));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(host.runUntil(main::isFinishing, 10000));
        assertTrue(host.runUntil(() -> server.traceAc.subList(ac, server.traceAc.size()).toString().contains("\\tlogout\\t"), 10000));
        assertTrue(host.runUntil(() -> server.traceRs.toString().contains("\\ts\\tread\\tr6\\t10000001"), 10000));
    }

    @Test
    public void offlineTheTenthRecordIsKeptAndDoubleBackStillCloses() {
        TeacherMainActivity main = login();
        // With the network off, the tenth record's send fails; the finally block turns the network
        // back on for later tests.
        online(false);
        try {
            for (int i = 1; i <= 10; i++) PointUtils.recordPoint(null, "u", "read", "r" + i);
            // The failed send leaves the records in the preference, including r10.
            assertTrue(pref("recordPoint_total").contains("\\tr10\\t"));
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Closing must not wait on the failed upload, so the test allows only three seconds.
            assertTrue(host.runUntil(main::isFinishing, 3000));
        } finally {
            online(true);
        }
    }
}
