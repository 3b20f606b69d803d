/*
 * Runs the app through the base class's host and server to check what the teacher's screens do and
 * send. The tests cover the study tab's banner and news lines, how TeachUtil.jumpToMedia routes
 * each resource kind, the lesson screen's menu, teaching aids and random pick, and class feedback
 * uploads. The helpers support them: find searches the view tree, tap waits for a label and clicks
 * it, open routes one resource and checks the screen it starts, and file writes a small real
 * picture. Results are read back from server.pushed and server.table, so each test logs in first
 * wherever the screen needs a session.
 */
package com.mireto.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mireto.AppTestBase;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.parent.activity.DOCActivity;
import com.mireto.parent.activity.SendSmallVideoActivity;
import com.mireto.student.activity.ADSActivity;
import com.mireto.student.activity.WordActivity;
import com.mireto.student.entity.EduResource;
import com.mireto.teacher.activity.SKCommonActivity;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.activity.StuSkActivity;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.activity.VoicePlayActivity;
import com.mireto.teacher.fragment.shouke.SKFeedBackFragment;
import com.mireto.teacher.fragment.shouke.SKHomeWorkFragment;
import com.mireto.teacher.fragment.shouke.SKTeachTypeFragment;
import com.mireto.teacher.util.TeachUtil;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The study tab's banner and news, the media a resource opens, and the teacher's lesson menu and class feedback. */
public class LessonTest extends AppTestBase {

    /**
     * Logs in as teacher1 and waits for TeacherMainActivity, the screen every lesson test starts
     * from.
     */
    private void login() {
        login("teacher1", "teach123", TeacherMainActivity.class);
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type whose text
     * equals text exactly; a null text accepts any instance. A non-null text casts to TextView, so
     * type must then be TextView or a subclass.
     */
    private static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row or view that shows text, in the showing pop-up or else on the screen on top. */
    private void tap(String text) {
        View[] found = new View[1];
        // Polls for up to 5000 ms; on failure the message carries host.describe() so the screen
        // state shows in the report.
        assertTrue("never shows " + text + "\n" + host.describe(), host.runUntil(() -> {
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // A showing pop-up is searched instead of the screen because it covers it;
            // getLatestPopupWindow can return one already dismissed, hence the isShowing check.
            found[0] = find(pop != null && pop.isShowing() ? pop.getContentView() : host.top().getWindow().getDecorView(), TextView.class, text);
            return found[0] != null;
        }, 5000));
        // Labels inside rows usually carry no listener, so this climbs to the nearest ancestor
        // that has one; if none does, the root view is clicked.
        View c = found[0];
        while (!c.hasOnClickListeners() && c.getParent() instanceof View) c = (View) c.getParent();
        c.performClick();
        // Lets the click's posted work, such as fragment switches or pop-ups, run before the
        // caller asserts.
        host.run(300);
    }

    /**
     * Returns the class of the first visible fragment in the manager's order, or null when none is
     * visible.
     */
    private Class<?> shown(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f.getClass();
        return null;
    }

    /**
     * Routes the resource from the application context, waits up to 3 s for the expected screen,
     * and compares one string extra. The screen is finished afterwards so each call starts from
     * the same top activity.
     */
    private void open(String json, Class<? extends Activity> screen, String extra, String value) {
        TeachUtil.jumpToMedia(RuntimeEnvironment.getApplication(), Convert.fromJson(json, EduResource.class));
        assertTrue(host.runUntilTop(screen, 3000));
        assertEquals(value, host.top().getIntent().getStringExtra(extra));
        host.top().finish();
        host.run(100);
    }

    /**
     * Creates the folder before opening the stream, since FileOutputStream fails on a missing
     * directory, and writes an 8×8 PNG so the file decodes as a real picture; an existing file is
     * overwritten.
     */
    private static File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void bannerAndNewsLinesOpenTheirTargets() {
        login();
        Activity main = host.top();
        View[] image = new View[1];
        // The banner's images appear only once its data loads, so this waits up to 8 s for the
        // first ImageView under it.
        assertTrue(host.runUntil(() -> (image[0] = find(main.findViewById(R.id.banner), ImageView.class, null)) != null, 8000));
        image[0].performClick();
        assertTrue(host.runUntilTop(TeachActivity.class, 3000));
        // The banner item opens TeachActivity on MingShiFragment with tagId "t2", as set up by the
        // server data.
        assertEquals("MingShiFragment", host.top().getIntent().getStringExtra("fragment"));
        assertEquals("t2", host.top().getIntent().getStringExtra("tagId"));
        host.top().finish();
        host.run(300);
        ViewFlipper news = (ViewFlipper) main.findViewById(R.id.tea_f_study_vf);
        // Two news lines are expected; index 1 is clicked before index 0 to show that each line
        // opens its own title and not simply the first.
        assertEquals(2, news.getChildCount());
        news.getChildAt(1).performClick();
        assertTrue(host.runUntilTop(ADSActivity.class, 3000));
        assertEquals("期中安排", host.top().getIntent().getStringExtra("title"));
        host.top().finish();
        host.run(300);
        news.getChildAt(0).performClick();
        assertTrue(host.runUntilTop(ADSActivity.class, 3000));
        assertEquals("开学通知", host.top().getIntent().getStringExtra("title"));
        // Only the path is checked because the host part of the url follows the server's base
        // address.
        assertTrue(host.top().getIntent().getStringExtra("url").endsWith("/files/notice.html"));
    }

    @Test
    public void otherMediaKindsOpenTheirScreens() {
        // Each call maps a type to a screen: sound goes to VoicePlayActivity and url to
        // WordActivity. A ppt with only fullPath opens WordActivity with the path wrapped in an
        // online viewer address, while ppt, pdf or word with a bosDocId opens DOCActivity with
        // that id.
        open("{\"id\":\"r2\",\"type\":\"sound\",\"origName\":\"课文朗读\",\"fullPath\":\"http://h/a.wav\"}", VoicePlayActivity.class, "url", "http://h/a.wav");
        open("{\"id\":\"r4\",\"type\":\"url\",\"origName\":\"课文资料\",\"fullPath\":\"http://h/a.html\"}", WordActivity.class, "url", "http://h/a.html");
        open("{\"id\":\"r5\",\"type\":\"ppt\",\"origName\":\"课件\",\"fullPath\":\"http://h/a.ppt\"}", WordActivity.class, "url",
                "http://view.officeapps.live.com/op/view.aspx?src=http://h/a.ppt");
        open("{\"id\":\"r6\",\"type\":\"ppt\",\"origName\":\"课件\",\"bosDocId\":\"d1\"}", DOCActivity.class, "documentId", "d1");
        open("{\"id\":\"r7\",\"type\":\"pdf\",\"origName\":\"讲义\",\"bosDocId\":\"d2\"}", DOCActivity.class, "documentId", "d2");
        open("{\"id\":\"r8\",\"type\":\"word\",\"origName\":\"教案\",\"bosDocId\":\"d3\"}", DOCActivity.class, "documentId", "d3");
        // A pdf carrying neither fullPath nor bosDocId starts nothing and only shows a toast.
        TeachUtil.jumpToMedia(RuntimeEnvironment.getApplication(), Convert.fromJson("{\"id\":\"r9\",\"type\":\"pdf\"}", EduResource.class));
        assertEquals("暂不支持该资源", toast());
        TeachUtil.jumpToMedia(RuntimeEnvironment.getApplication(), Convert.fromJson("{\"id\":\"r10\",\"type\":\"flash\"}", EduResource.class));
        // startsWith is used because the flash message continues past this prefix.
        assertTrue(toast().startsWith("移动端不支持动画播放"));
    }

    @Test
    public void lessonMenuSwitchesScreensSendsTheClocksAndPicksPupils() {
        login();
        // classRoomId, classId, textbookId and textId choose which lesson the server returns; here
        // cr1, class c1, book b1, text k2.
        ShoukeActivity lesson = host.start(ShoukeActivity.class, new Intent().putExtra("classRoomId", "cr1")
                .putExtra("classId", "c1").putExtra("textbookId", "b1").putExtra("textId", "k2"));
        host.run(300);
        // The lesson screen opens on the teaching-type fragment before any menu tap.
        assertEquals(SKTeachTypeFragment.class, shown(lesson));
        tap("随堂反馈");
        assertEquals(SKFeedBackFragment.class, shown(lesson));
        tap("课堂");
        assertEquals(SKTeachTypeFragment.class, shown(lesson));
        // Tapping the same "课堂" label a second time lands on the feedback fragment, as asserted,
        // not on the teaching-type one.
        tap("课堂");
        assertEquals(SKFeedBackFragment.class, shown(lesson));
        tap("课堂作业");
        assertEquals(SKHomeWorkFragment.class, shown(lesson));
        // The aids menu is opened again before each item, so every item is tapped from a freshly
        // shown pop-up.
        tap("教学辅助");
        tap("顺计时");
        tap("教学辅助");
        tap("倒计时");
        // (?s) lets .* cross line breaks in the pushed log; the pattern also requires wiseClock to
        // appear before lessClock, matching the order of the two taps.
        assertTrue(host.runUntil(() -> server.pushed.toString().matches("(?s).*\"type\":\"wiseClock\".*\"type\":\"lessClock\".*"), 5000));

        // The expected pool is every user in the server's users table with officeId "c1" and role
        // ROLE_STUDENT; users without an officeId are skipped by the has check.
        List<String> members = new ArrayList<>();
        for (JsonElement u : server.table("users")) {
            JsonObject o = u.getAsJsonObject();
            if (o.has("officeId") && o.get("officeId").getAsString().equals("c1") && o.get("role").getAsString().equals("ROLE_STUDENT")) {
                members.add(o.get("name").getAsString());
            }
        }
        tap("教学辅助");
        tap("随机选人");
        // The pop-up's content is kept because the same view is used again after the student
        // screen starts.
        View random = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The total label must count exactly the class members, e.g. three students give "总数:3人".
        assertTrue(host.runUntil(() -> ((TextView) random.findViewById(R.id.edu_v_common_pop_total)).getText().toString().equals("总数:" + members.size() + "人"), 5000));
        TextView count = (TextView) random.findViewById(R.id.edu_v_common_pop_editext);
        count.setText("2");
        random.findViewById(R.id.edu_v_common_pop_left).performClick();
        RecyclerView heads = (RecyclerView) random.findViewById(R.id.edu_f_random_recyclerview);
        // The left button picks the number typed in the field; the list fills once the pick
        // arrives, here with 2 heads.
        assertTrue(host.runUntil(() -> heads.getAdapter().getItemCount() == 2, 5000));
        // RecyclerView creates child views only during layout, so without this measure and layout
        // getChildCount stays 0 and no names could be read.
        heads.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        heads.layout(0, 0, 1000, 300);
        // A set of size 2 shows the two picks are different students, and containsAll shows both
        // come from class c1.
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < heads.getChildCount(); i++) {
            picked.add(((TextView) heads.getChildAt(i).findViewById(R.id.edu_v_tv_name)).getText().toString());
        }
        assertEquals(2, picked.size());
        assertTrue(picked + " of " + members, members.containsAll(picked));

        // student1's phone in the same lesson; the whole class is picked, so student1 is called.
        SharedPreferencesUtil.putString(lesson, "userId", "2");
        // Storing userId "2" first makes the student lesson screen act as that user when a call
        // arrives.
        host.start(StuSkActivity.class, new Intent().putExtra("classRoomId", "cr1").putExtra("classId", "c1")
                .putExtra("textbookId", "b1").putExtra("textId", "k2").putExtra("subject", "语文"));
        // Setting the count to the class size means the pick includes every student, so user 2 is
        // always among them.
        count.setText(String.valueOf(members.size()));
        // The right button sends the call; up to 5 sends are tried, each waiting 1 s for the
        // toast, and the loop ends early once it shows.
        for (int i = 0; i < 5 && !"你被点名了！".equals(toast()); i++) {
            random.findViewById(R.id.edu_v_common_pop_right).performClick();
            host.runUntil(() -> "你被点名了！".equals(toast()), 1000);
        }
        assertEquals("你被点名了！", toast());
    }

    @Test
    public void lessonSkipsAnEmptyGroupAndEmptiesTheListOnAnEmptyTab() {
        login();
        // cr160, b160 and k160 select server data whose first tab holds one row after an empty
        // group is skipped.
        ShoukeActivity lesson = host.start(ShoukeActivity.class, new Intent().putExtra("classRoomId", "cr160")
                .putExtra("classId", "c1").putExtra("textbookId", "b160").putExtra("textId", "k160"));
        RecyclerView list = (RecyclerView) lesson.findViewById(R.id.edu_f_teach_list);
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 1, 5000));
        click(lesson, R.id.edu_f_sk_teach_mine);
        // Switching to the "mine" tab with no items must clear the list to 0 rather than keep the
        // previous row.
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 0, 5000));
    }

    @Test
    public void classFeedbackPublishesFromGalleryCameraRecorderAndFiles() throws Exception {
        login();
        ShoukeActivity lesson = host.start(ShoukeActivity.class, new Intent().putExtra("classRoomId", "cr9")
                .putExtra("classId", "c1").putExtra("textbookId", "b1").putExtra("textId", "k2"));
        // The feedback tab holds the picture, video and file buttons and the list of published
        // items.
        tap("随堂反馈");
        RecyclerView list = (RecyclerView) lesson.findViewById(R.id.edu_f_sk_feed_rv);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The gallery stand-in picks nothing: pick a picture as a person would.
        click(lesson, R.id.edu_act_answer_picture);
        // Gives the picture button time to launch the picker before the result is delivered by
        // hand.
        host.run(300);
        // Request code 21 is the one the screen reads gallery picks from; the path list uses
        // Matisse's own result key.
        shadowOf(lesson).callOnActivityResult(21, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MatisseActivity.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(Collections.singletonList(file(dir, "board.png").getPath()))));
        // The upload must reach a pushed "/app/command" line carrying uploadSuccess with a
        // non-empty pictureIds value.
        assertTrue(host.runUntil(() -> server.pushed.toString().matches("(?s).*/app/command .*uploadSuccess.*\"pictureIds\":\"[^\"]+\".*"), 5000));
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 1, 5000));
        // No camera app here: a photo stands where the screen asked the camera to write it.
        lesson.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SKFeedBackFragment)
                .forEach(f -> ((SKFeedBackFragment) f).imageUri = Uri.fromFile(new File(dir, "photo.png")));
        // The photo is written to the exact uri the fragment holds, since the camera result
        // carries no data and the screen reads the file from imageUri.
        file(dir, "photo.png");
        // Request code 1 with null data is the camera result the fragment handles.
        shadowOf(lesson).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 2, 5000));
        // The recorder stand-in records nothing: hand a recording to its "over" screen, which sends it.
        click(lesson, R.id.edu_act_answer_video);
        host.run(300);
        // SendSmallVideoActivity reads the clip path, its screenshot and an output folder from the
        // recorder's extras.
        host.start(SendSmallVideoActivity.class, new Intent().putExtra(MediaRecorderActivity.VIDEO_URI, file(dir, "clip.mp4").getPath())
                .putExtra(MediaRecorderActivity.VIDEO_SCREENSHOT, file(dir, "clip.png").getPath())
                .putExtra(MediaRecorderActivity.OUTPUT_DIRECTORY, new File(dir, "rec").getPath()));
        click(host.top(), R.id.edu_v_headview_right);
        // The escaped pattern matches videoIds holding a JSON array written as a string, i.e.
        // "[{\"videoId…".
        assertTrue(host.runUntil(() -> server.pushed.toString().matches("(?s).*uploadSuccess.*\"videoIds\":\"\\[\\{\\\\\"videoId.*"), 5000));
        // Attach a document from the device's storage.
        file(Environment.getExternalStorageDirectory(), "教案.pdf");
        click(lesson, R.id.edu_act_file);
        assertTrue(host.runUntilTop(SKCommonActivity.class, 3000));
        ListView files = (ListView) host.top().findViewById(R.id.tea_f_list_view);
        // The file list fills asynchronously from storage, so it is awaited before the first row
        // is checked.
        assertTrue(host.runUntil(() -> files.getCount() > 0, 3000));
        files.setItemChecked(0, true);
        tap("确定");
        assertTrue(host.runUntilTop(ShoukeActivity.class, 3000));
        assertTrue(host.runUntil(() -> server.pushed.toString().matches("(?s).*uploadSuccess.*\"resourceIds\":\"[^\"]+\".*"), 5000));
        // Picture, photo, video and document give four feedback items.
        assertTrue(host.runUntil(() -> list.getAdapter().getItemCount() == 4, 5000));
        // Only laid-out rows can be searched, so the fourth item is scrolled into view before
        // looking for its "教案" title.
        list.scrollToPosition(3);
        assertTrue(host.runUntil(() -> find(list, TextView.class, "教案") != null, 3000));
    }
}
