/*
 * Walks the app through the base class's host and server to check TeachActivity's hosted screens,
 * the study tab's tiles and app-order editing, video routing and playback, voice test passes, code
 * scanning, the teacher's lesson and the student's lesson. list waits for a shown list or grid
 * whose adapter items contain a text. tap clicks that item by position, and tapText clicks a shown
 * label, as a row when it sits in a list or grid. teach starts TeachActivity on a named fragment
 * with key/value extras. Outcomes are read from the top activity, toasts and the server's tables
 * and pushed log.
 */
package com.mireto.teacher;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mireto.AppTestBase;
import com.mireto.R;
import com.mireto.common.activity.PolyvPlayerActivity;
import com.mireto.common.internet.Convert;
import com.mireto.common.activity.WordSentPred;
import com.mireto.parent.entity.StudyTagEntity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.student.entity.EduChildResource;
import com.mireto.student.entity.EduResource;
import com.mireto.student.fragment.DianDuFragment;
import com.mireto.teacher.activity.HomeWorkReadActivity;
import com.mireto.teacher.activity.SKCommonActivity;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.activity.StuSkActivity;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.fragment.teach.MingShiFragment;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.fragment.teach.PhotoViewFragment;
import com.mireto.teacher.util.TeachUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teaching screens of TeachActivity, the lesson's resource tree and the student's lesson. */
public class TeachScreensTest extends AppTestBase {

    /**
     * Collects every shown view of the type in pre-order and keeps descending into children, so
     * nested lists are found too; views hidden by a parent are skipped by isShown.
     */
    private static void find(View v, Class<?> type, ArrayList<View> out) {
        if (type.isInstance(v) && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** The shown list or grid (the last one found when several show), once it holds a row containing text. */
    private AbsListView list(String text) {
        // Matches on String.valueOf of each adapter item, so it depends on the items' toString,
        // and stops at the first list in depth-first order that has a match.
        AbsListView[] found = new AbsListView[1];
        assertTrue(host.top().getClass() + " never lists " + text + "\n" + host.describe(), host.runUntil(() -> {
            ArrayList<View> views = new ArrayList<>();
            find(host.top().getWindow().getDecorView(), AbsListView.class, views);
            for (View v : views) {
                ListAdapter a = (ListAdapter) ((AbsListView) v).getAdapter();
                // A list without an adapter yet is skipped, and the wait goes on until 8000 ms.
                for (int i = 0; a != null && i < a.getCount(); i++) {
                    if (String.valueOf(a.getItem(i)).contains(text)) {
                        found[0] = (AbsListView) v;
                        return true;
                    }
                }
            }
            return false;
        }, 8000));
        return found[0];
    }

    /**
     * Clicks the first item whose toString contains text, with a null view and the position passed
     * as both position and id, so only listeners reading those two values see the row.
     */
    private void tap(String text) {
        AbsListView list = list(text);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
                list.performItemClick(null, i, i);
                host.run(300);
                return;
            }
        }
    }

    /** Waits for a shown text containing text, then taps it: as a list or grid row, or as a view. */
    private void tapText(String text) {
        View[] found = new View[1];
        assertTrue("never shows " + text + "\n" + host.describe(), host.runUntil(() -> {
            ArrayList<View> views = new ArrayList<>();
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            find(pop != null && pop.isShowing() ? pop.getContentView() : host.top().getWindow().getDecorView(), TextView.class, views);
            // contains, not equals, is used, and the loop keeps overwriting, so the last matching
            // label in pre-order wins.
            for (View v : views) if (((TextView) v).getText().toString().contains(text)) found[0] = v;
            return found[0] != null;
        }, 8000));
        // If any ancestor's parent is a list or grid, p is that row and the click goes through
        // performItemClick with the row's position and id 0, which is how adapter-view listeners
        // are reached.
        for (View p = found[0]; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof AbsListView) {
                AbsListView l = (AbsListView) p.getParent();
                l.performItemClick(p, l.getPositionForView(p), 0);
                host.run(300);
                return;
            }
        }
        // Otherwise the nearest ancestor with a click listener is clicked, as in a plain layout.
        View c = found[0];
        while (!c.hasOnClickListeners() && c.getParent() instanceof View) c = (View) c.getParent();
        c.performClick();
        host.run(300);
    }

    /**
     * Extras come in key/value pairs, e.g. teach("MingShiFragment", "filter", "read", "title",
     * "点读") puts filter=read and title=点读; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private TeachActivity teach(String fragment, String... extras) {
        Intent intent = new Intent().putExtra("fragment", fragment);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return host.start(TeachActivity.class, intent);
    }

    @Test
    public void subjectTileShowsChaptersAndOpensResource() {
        login("teacher1", "teach123", TeacherMainActivity.class);
        AbsListView grid = (AbsListView) host.top().findViewById(R.id.edu_f_subject_gridview);
        // teacher1's data gives four subject tiles; the first opens its book's chapter list in
        // TeachActivity.
        assertTrue(host.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4, 8000));
        grid.performItemClick(null, 0, 0);
        assertTrue(host.runUntilTop(TeachActivity.class, 3000));
        list("大青树下的小学");
        tap("单元导读");
        // "单元导读" is expected to replace edu_content with PhotoViewFragment in the same
        // TeachActivity.
        assertTrue(host.runUntil(() -> host.top() instanceof TeachActivity && ((TeachActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.edu_content) instanceof PhotoViewFragment, 3000));
    }

    @Test
    public void studyAppTilesFollowTheConfigAndAllAppsSavesTheOrder() {
        login("teacher1", "teach123", TeacherMainActivity.class);
        assertEquals("教学", ((TextView) host.top().findViewById(R.id.edu_f_study_title)).getText().toString());
        AbsListView apps = (AbsListView) host.top().findViewById(R.id.edu_f_public_gridview);
        // Five tiles follow the server's config for teacher1; labels are tapped by text because
        // tile order comes from that config.
        assertTrue(host.runUntil(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 5, 8000));
        tapText("语音测评");
        assertTrue(host.runUntilTop(TeachActivity.class, 3000));
        list("开始闯关");
        host.top().finish();
        tapText("名师课堂");
        assertTrue(host.runUntil(() -> host.top() instanceof TeachActivity && ((TeachActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.edu_content) instanceof MingShiFragment, 3000));
        host.top().finish();
        tapText("全部应用");
        assertTrue(host.runUntilTop(TeachActivity.class, 3000));
        // "编辑" turns on edit mode, where each tile in the upper grid shows an edit icon.
        tapText("编辑");
        AbsListView mine = (AbsListView) host.top().findViewById(R.id.grid_tips);
        assertTrue(host.runUntil(() -> mine.getChildCount() == 4, 5000));
        // Tapping the fourth tile's edit icon removes it, so after "完成" the saved config holds the
        // three remaining ids, "t2,t1,t3".
        mine.getChildAt(3).findViewById(R.id.edu_i_imv_edit).performClick();
        tapText("完成");
        assertTrue(host.runUntil(() -> server.tableText("configs").contains("t2,t1,t3\""), 5000));
        host.top().finish();
        // Back on the study tab the grid rebuilds from the saved config with one tile fewer.
        assertTrue(host.runUntil(() -> apps.getAdapter().getCount() == 4, 5000));
    }

    @Test
    public void lastOfMyAppsStaysInItAndInTheFullListOnce() {
        // teacher160's config holds a single app, so "mine" starts with 1 tile and the full grid
        // with 4.
        login("teacher160", "teach123", TeacherMainActivity.class);
        TeachActivity act = teach("DragGridFragment");
        tapText("编辑");
        AbsListView mine = (AbsListView) act.findViewById(R.id.grid_tips);
        AbsListView all = (AbsListView) act.findViewById(R.id.edu_f_public_gridview);
        assertTrue(host.runUntil(() -> mine.getChildCount() == 1 && all.getChildCount() == 4, 5000));
        // Removing the only app and then toggling the full list's second tile twice must leave
        // "mine" with one entry and that tile checked, with no duplicate added.
        mine.getChildAt(0).findViewById(R.id.edu_i_imv_edit).performClick();
        for (int i = 0; i < 2; i++) {
            host.run(300);
            all.getChildAt(1).findViewById(R.id.edu_i_imv_edit).performClick();
        }
        host.run(300);
        assertEquals(1, mine.getAdapter().getCount());
        assertTrue(((StudyTagEntity) all.getAdapter().getItem(1)).isCheck());
    }

    @Test
    public void videoWithVendorIdOpensOnePlayer() {
        // vendorResource.videoId routes the video to PolyvPlayerActivity instead of a plain url
        // player.
        String json = "{\"id\":\"r9\",\"type\":\"video\",\"fullPath\":\"http://host/v.mp4\",\"vendorResource\":{\"videoId\":\"p1\"}}";
        TeachUtil.jumpToMedia(RuntimeEnvironment.getApplication(), Convert.fromJson(json, EduResource.class));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(PolyvPlayerActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // A null next start proves exactly one activity was started, not a second player as well.
        assertNull(app.getNextStartedActivity());
        // The same json parsed as EduChildResource must route the same way.
        TeachUtil.jumpToMedia(RuntimeEnvironment.getApplication(), Convert.fromJson(json, EduChildResource.class));
        assertEquals(PolyvPlayerActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void videoBackKeyLeavesFullscreenBeforeClosing() throws Exception {
        HomeWorkReadActivity video = host.start(HomeWorkReadActivity.class, new Intent()
                .putExtra("fragment", "VideoPlayFragment").putExtra("url", server.base() + "/files/v.mp4"));
        host.run(300);
        video.findViewById(cn.jzvd.R.id.start).performClick();
        // A confirm dialog may appear before playback starts; its positive button is clicked only
        // when one is shown.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
        video.findViewById(cn.jzvd.R.id.fullscreen).performClick();
        // Real time is let pass before the back key is sent, since Thread.sleep runs outside
        // host.run.
        Thread.sleep(400);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        video.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back only leaves fullscreen, so the activity is not finishing; the second back
        // closes it.
        assertFalse(video.isFinishing());
        video.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(video.isFinishing());
    }

    @Test
    public void customTileListsTextbooks() {
        login("teacher1", "teach123", TeacherMainActivity.class);
        teach("TeachFragment");
        tap("英语三年级上册");
        list("Unit 1 Hello");
    }

    @Test
    public void famousTeacherTabsKeepReadSubjects() {
        login("student1", "stu123", StudentMainActivity.class);
        // filter=read keeps only read subjects in the famous-teacher tabs, so the row below opens
        // DianDuFragment.
        teach("MingShiFragment", "filter", "read", "title", "点读");
        tap("大青树下的小学 点读");
        assertTrue(host.runUntil(() -> host.top() instanceof TeachActivity && ((TeachActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.edu_content) instanceof DianDuFragment, 3000));
    }

    @Test
    public void voicePassListStartsSpeechTest() {
        login("student1", "stu123", StudentMainActivity.class);
        teach("VoiceMainFragment", "title", "语音测评");
        tap("开始闯关");
        tap("三年级上 单词");
        tap("第2关");
        assertTrue(host.runUntilTop(WordSentPred.class, 3000));
        Intent intent = host.top().getIntent();
        // Pass 2 is started with its id, its reference text, sort 2 and the ids of all passes in
        // the list, in order.
        assertEquals("v2", intent.getStringExtra("passId"));
        assertEquals("I like apples.", intent.getStringExtra("refText"));
        assertEquals(2, intent.getIntExtra("sort", 0));
        assertEquals(Arrays.asList("v1", "v2"), intent.getStringArrayListExtra("infoList"));
        host.top().finish();
        host.run(300);
        // Reopening the voice screen shows "继续闯关", which resumes at the list beginning with pass
        // 1.
        host.start(TeachActivity.class, new Intent().putExtra("fragment", "VoiceMainFragment"));
        tap("继续闯关");
        list("第1关  apple");
    }

    @Test
    public void scanConfirmsCode() {
        login("teacher1", "teach123", TeacherMainActivity.class);
        // param is passed to the scan screen as is; the confirm button sends it and closes the
        // screen once the server records it.
        TeachActivity act = teach("ScanFragment", "param", "?uuid=abc");
        click(act, R.id.edu_f_plain_btn);
        assertTrue(host.runUntil(act::isFinishing, 5000));
        // The scans table must contain the uuid taken from param.
        assertTrue(server.tableText("scans").contains("uuid=abc"));
    }

    @Test
    public void lessonFromStudyTabPushesItsStepsAndPicksStudents() {
        login("teacher1", "teach123", TeacherMainActivity.class);
        click(host.top(), R.id.edu_f_study_shouke);
        assertTrue(host.runUntilTop(SKCommonActivity.class, 3000));
        tap("三年级1班");
        tap("语文三年级上册");
        assertTrue(host.runUntilTop(ShoukeActivity.class, 3000));
        ArrayList<View> rows = new ArrayList<>();
        assertTrue(host.runUntil(() -> {
            rows.clear();
            find(host.top().findViewById(R.id.edu_f_teach_list), TextView.class, rows);
            // Only labels whose text equals the resource title exactly are kept; pre-order puts
            // the first such row at index 0.
            rows.removeIf(row -> !((TextView) row).getText().toString().equals("大青树下的小学 点读"));
            return !rows.isEmpty();
        }, 8000));
        rows.get(0).performClick();
        // Opening a resource pushes openResource with that resource's id, here r3.
        assertTrue(host.runUntil(() -> server.pushed.toString().matches("(?s).*openResource.*\"resourceIds\":\"r3\".*"), 5000));
        // The arrow steps only once the book's chapters have loaded, which may come after the resources: tap until it does.
        assertTrue(host.runUntil(() -> {
            // The prefix ends at "tagId\":\"k" so any text id starting with k counts; until it is
            // sent, the right arrow is clicked again on each poll.
            boolean sent = server.pushed.toString().contains("\"type\":\"changeText\",\"classRoomId\":\"cr1\",\"classId\":\"c1\",\"bookId\":\"b1\",\"tagId\":\"k");
            if (!sent) click(host.top(), R.id.edu_f_sk_imv_right);
            return sent;
        }, 5000));
        tapText("教学辅助");
        tapText("随机选人");
        PopupWindow random = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Gives the pop-up time to load the class list, since the upper-limit check compares
        // against it.
        host.run(1000);
        ((TextView) random.getContentView().findViewById(R.id.edu_v_common_pop_editext)).setText("99");
        random.getContentView().findViewById(R.id.edu_v_common_pop_left).performClick();
        // 99 is more than the class holds, so the left button only shows a toast and pushes
        // nothing.
        assertEquals("大于人数上限", toast());
        ((TextView) random.getContentView().findViewById(R.id.edu_v_common_pop_editext)).setText("1");
        random.getContentView().findViewById(R.id.edu_v_common_pop_left).performClick();
        // A valid count of 1 sends a callName command to the server.
        assertTrue(host.runUntil(() -> server.pushed.toString().contains("callName"), 5000));
    }

    @Test
    public void studentAnswersLessonHomework() {
        login("student1", "stu123", StudentMainActivity.class);
        click(host.top(), R.id.edu_f_study_shouke);
        assertTrue(host.runUntilTop(SKCommonActivity.class, 3000));
        tap("语文  语文三年级上册");
        assertTrue(host.runUntilTop(StuSkActivity.class, 3000));
        // The student's lesson opens on classroom cr1, the same one the teacher tests use.
        assertEquals("cr1", host.top().getIntent().getStringExtra("classRoomId"));
        tap("课堂练习");
        tap("2. “花的学校”的作者是谁？");
        tap("A. 泰戈尔");
        // The answer sheet shows question 2 as answered with A.
        list("第2题    已答 A");
        ArrayList<View> texts = new ArrayList<>();
        find(host.top().getWindow().getDecorView(), TextView.class, texts);
        // Every shown label reading exactly "交卷" is clicked, which submits the exercise.
        for (View v : texts) if ("交卷".contentEquals(((TextView) v).getText())) v.performClick();
        list("课堂练习（已提交）");
        // A callName command for classroom cr1 naming student id "2" is pushed as if from the
        // teacher, and the student screen must answer it with the called toast.
        server.push("cr1", "{\"classRoomId\":\"cr1\",\"command\":{\"type\":\"callName\",\"stuIds\":[\"2\"]}}");
        assertTrue(host.runUntil(() -> "你被点名了！".equals(toast()), 3000));
    }
}
