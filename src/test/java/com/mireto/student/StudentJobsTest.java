/*
 * Exercises the student app against the fake server: home tabs, practice by chapter and
 * challenges, the me tab, read-along, follow-read scoring and the speech test. Screens are reached
 * by logging in and tapping, and progress is awaited with host.runUntil on texts, adapters, toasts
 * or server tables. The speech engine's licence is refused, so scoring tests put a Listeners
 * instance into a screen's private service field by reflection, tap record, and hand the captured
 * listener a JSON result. With that, the scoring code runs without a working engine. The field and
 * get helpers reach private fields of screens and popups.
 */
package com.mireto.student;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvatia.core.CoreService;
import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.core.OnLaunchProcessListener;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lzy.okgo.OkGo;
import com.mireto.AppTestBase;
import com.mireto.R;
import com.mireto.common.activity.WordSentPred;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.parent.fragment.SpaceMostFragment;
import com.mireto.student.activity.StuChallengeActivity;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.student.activity.WordJinActivity;
import com.mireto.student.adapter.DianduChildAdapter;
import com.mireto.student.entity.JinExchange;
import com.mireto.student.entity.ReadInfoP;
import com.mireto.student.entity.RecordResult;
import com.mireto.student.fragment.DianDuFragment;
import com.mireto.student.fragment.StuMeFragment;
import com.mireto.student.fragment.StuMixFragment;
import com.mireto.student.fragment.StuXueQingFragment;
import com.mireto.student.view.ClickableImageSpan;
import com.mireto.student.view.RecordPop;
import com.mireto.student.view.RecordResultPop;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.fragment.StudyFragment;
import com.skateboard.zxinglib.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Student home, practice by chapter, me tab, read-along, follow-read scoring and the speech test. */
public class StudentJobsTest extends AppTestBase {
    /**
     * Toast expected when the engine refuses its key at start; the read-along and speech tests
     * both assert it.
     */
    private static final String REFUSED = "licence refused: the app key is not authorised";

    /** Takes the launch listeners the screens hand the engine, so a test can answer as the engine would. */
    static class Listeners extends CoreService {
        /**
         * Keeps only the latest listener and is null until recordStart runs, so a test must tap
         * record before using it.
         */
        OnLaunchProcessListener last;

        /**
         * Overrides recordStart only to keep the listener, so no recording starts and the test
         * answers in the engine's place.
         */
        @Override
        public void recordStart(Context context, Engine engine, int recordTime, CoreLaunchParam param, OnLaunchProcessListener listener) {
            last = listener;
        }
    }

    /**
     * Logs in as a student with the student password.
     */
    private Activity login(String name, Class<? extends Activity> home) {
        return login(name, "stu123", home);
    }

    /** A field of o or of its superclasses, made accessible. */
    private static Field field(Object o, String name) throws Exception {
        // Walks from the runtime class up through its superclasses; the loop has no condition and
        // ends only by returning or throwing.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // Once Object is reached without a match, the last NoSuchFieldException
                // propagates.
                if (c == Object.class) throw e;
            }
        }
    }

    /**
     * Reads the field's value from o, whether it is declared on o's class or on a superclass.
     */
    private static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    /**
     * Polls up to 8000 ms for a TextView under root containing text, and fails with the host's
     * description.
     */
    private TextView waitFor(View root, String text) {
        TextView[] t = new TextView[1];
        assertTrue(text + " never shows\n" + host.describe(), host.runUntil(() -> (t[0] = find(root, text)) != null, 8000));
        return t[0];
    }

    private static String text(Object root, int id) {
        // Accepts an Activity, which is searched from its decor view, or a View; any other type
        // throws ClassCastException.
        View v = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Matches by simple name, so callers pass fragment classes as strings.
     */
    private static boolean shows(Activity a, String fragment) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            // A fragment that is added but not visible does not count.
            if (f.getClass().getSimpleName().equals(fragment) && f.isVisible()) return true;
        }
        return false;
    }

    /**
     * Scans the fake server's configs table for the user's DefaultBook row.
     */
    private static String defaultBook(String userId) {
        for (JsonElement e : server.table("configs")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("userId").getAsString().equals(userId) && c.get("enName").getAsString().equals("DefaultBook")) return c.get("value").getAsString();
        }
        // An empty result makes the callers' contains checks fail.
        return "";
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Taps a row and checks the screen it opens shows the fragment, then goes back. */
    private void opens(Activity from, int row, String fragment) {
        // Clicks the row on the given screen.
        click(from, row);
        // Waits for a different activity on top that shows the fragment, so the old screen still
        // on top does not count.
        assertTrue(fragment + " not shown\n" + host.describe(), host.runUntil(() -> host.top() != from && shows(host.top(), fragment), 5000));
        // Finishing the opened screen and waiting for from to return lets consecutive calls start
        // from the same screen.
        host.top().finish();
        assertTrue(host.runUntil(() -> host.top() == from, 3000));
    }

    @Test
    public void homeHasFiveTabsLoadsProfileAndConfigAndExitsOnDoubleBack() {
        // Logs in as student1 and lands on the student home.
        Activity a = login("student1", StudentMainActivity.class);
        ViewPager pager = a.findViewById(R.id.vp_main);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // A fresh, detached fragment given a visible hint must not crash.
        new StuMeFragment().setUserVisibleHint(true); // as a pager may, before the tab is attached
        // Expected tab fragments in pager order.
        Class<?>[] tabs = {StudyFragment.class, StuMixFragment.class, StuXueQingFragment.class, SpaceMostFragment.class, StuMeFragment.class};
        assertEquals(tabs.length, pages.getCount());
        // Checks each page's fragment class by index.
        for (int i = 0; i < tabs.length; i++) assertEquals(tabs[i], pages.getItem(i).getClass());
        ((ViewGroup) a.findViewById(R.id.ntb_main)).getChildAt(4).performClick();
        // Tapping the fifth tab moves the pager to index 4.
        assertEquals(4, pager.getCurrentItem());
        View me = pages.getItem(4).getView();
        // Waits for both the profile name and the DefaultMaterial config to load, as they come
        // from separate replies.
        assertTrue(host.runUntil(() -> "李明".equals(text(me, R.id.edu_i_me_tv_name))
                && "b2".equals(SharedPreferencesUtil.getString(a, "DefaultMaterial")), 5000));
        assertEquals("实验小学", text(me, R.id.edu_i_me_tv_school));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press only warns.
        assertTrue(toast().startsWith("再按一次退出"));
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A second back press finishes the home within 5000 ms.
        assertTrue(host.runUntil(a::isFinishing, 5000));
    }

    /** From the student's home, 作业 → 同步练习, once the default textbook's three chapters show. */
    private StuHWGeneralActivity practice(Activity home) {
        ((ViewGroup) home.findViewById(R.id.ntb_main)).getChildAt(1).performClick();
        ((ListView) home.findViewById(R.id.stu_f_mix_list)).performItemClick(null, 0, 0);
        // Tapping the first list row must open the general homework activity.
        assertTrue(host.runUntilTop(StuHWGeneralActivity.class, 3000));
        StuHWGeneralActivity a = (StuHWGeneralActivity) host.top();
        ListView list = a.findViewById(R.id.edu_f_stu_challenge_list);
        // Three chapters is the count of the default textbook used here.
        assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 3, 8000));
        return a;
    }

    @Test
    public void practiceByChapterSavesTextbookTicksChaptersStartsAndResumesChallenge() throws Exception {
        // No default yet: the first dispatched textbook is saved as the default and its chapters show.
        StuHWGeneralActivity a = practice(login("student6", StudentMainActivity.class));
        ListView list = a.findViewById(R.id.edu_f_stu_challenge_list);
        // student6's config row under user id 21 now holds textbook b1.
        assertTrue(defaultBook("21").contains("\"bookId\":\"b1\""));
        assertEquals("第一单元", text(a, R.id.edu_f_challenge_title));
        // Nothing done yet, so the rate reads 0%.
        assertEquals("0%", text(a, R.id.edu_f_challenge_rightpercent));

        // Submitting with no chapter ticked is refused with a toast.
        click(a, R.id.edu_f_stu_challenge_submit);
        assertEquals("请选择章节", toast());
        // getView with no recycled view builds the second chapter's row, and clicking it ticks
        // that chapter.
        list.getAdapter().getView(1, null, list).performClick();
        click(a, R.id.edu_f_stu_challenge_submit);
        assertTrue(host.runUntilTop(StuChallengeActivity.class, 3000));
        // The challenge gets the ticked chapter's ids joined by a comma.
        assertEquals("k1,k2", host.top().getIntent().getStringExtra("bookIds"));

        // The challenge is under way: back on the list, the hint resumes it.
        ListView questions = host.top().findViewById(R.id.tea_f_list_view);
        // Waits until the question rows have loaded.
        assertTrue(host.runUntil(() -> rows(questions).contains("A. róng"), 5000));
        host.top().finish();
        // With a challenge under way, the hint under the list appears, and tapping it resumes.
        waitFor(a.findViewById(R.id.edu_f_challenge_loadinghint), "尚有未完成挑战").performClick();
        assertTrue(host.runUntilTop(StuChallengeActivity.class, 3000));
        // The newest challenges row is the one just started.
        JsonObject record = server.table("challenges").get(server.table("challenges").size() - 1).getAsJsonObject();
        assertEquals("21", record.get("userId").getAsString());
        // The resumed screen is handed that record's id.
        assertEquals(record.get("id").getAsString(), host.top().getIntent().getStringExtra("recordId"));
        // The record leaves the table, and sent marks how many requests came before returning, so
        // only later ones are checked.
        server.table("challenges").remove(record);
        int sent = server.requests.size();
        host.top().finish();
        assertTrue(host.runUntil(() -> host.top() == a, 3000));
        // Coming back reloads the saved textbook's chapters; that answer is in before the switch.
        assertTrue(host.runUntil(() -> server.requests.subList(sent, server.requests.size()).toString().contains("tagId=b1")
                && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0, 5000));

        // 切换: the drop-down lists the dispatched textbooks; picking one saves it and shows its chapters.
        click(a.findViewById(R.id.edu_f_stu_challenge), R.id.edu_v_headview_right);
        // Reaches the fragment's private dropPop and then its private popWind to get the
        // drop-down's content.
        View drop = ((PopupWindow) get(get(a.getSupportFragmentManager().findFragmentById(R.id.edu_content), "dropPop"), "popWind")).getContentView();
        find(drop, "英语(外研版三年级)").performClick();
        // The second textbook shows title Module 1 and two chapters.
        assertTrue(host.runUntil(() -> "Module 1".equals(text(a, R.id.edu_f_challenge_title)) && list.getAdapter().getCount() == 2, 5000));
        assertTrue(defaultBook("21").contains("\"bookId\":\"b2\""));
        // The pick is also saved locally as DefaultMaterial.
        assertEquals("b2", SharedPreferencesUtil.getString(a, "DefaultMaterial"));

        // The top window switches the screen to the ranking fragment.
        click(a, R.id.edu_f_stu_topwindow);
        assertTrue(host.runUntil(() -> shows(a, "StuChallGeralFragment"), 3000));
    }

    /** The rows a list's adapter holds, one a line. */
    private static String rows(ListView l) {
        StringBuilder b = new StringBuilder();
        // A null adapter yields an empty string; otherwise each item's toString goes on its own
        // line.
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) b.append(l.getAdapter().getItem(i)).append('\n');
        return b.toString();
    }

    @Test
    public void challengeAnsweredAndCommittedCountsOnPracticeRankingXueQingAndTheParentsXueQing() {
        Activity home = login("student70", StudentMainActivity.class);
        StuHWGeneralActivity a = practice(home);
        ListView list = a.findViewById(R.id.edu_f_stu_challenge_list);
        // Ticks the third chapter.
        list.getAdapter().getView(2, null, list).performClick();
        click(a, R.id.edu_f_stu_challenge_submit);
        assertTrue(host.runUntilTop(StuChallengeActivity.class, 3000));
        Activity c = host.top();
        ListView questions = c.findViewById(R.id.tea_f_list_view);
        // Each of the three questions must show its header before the option at position 1 is
        // clicked.
        for (int i = 1; i <= 3; i++) {
            waitFor(c.findViewById(R.id.tea_f_list_head), "第" + i + "题/共3题");
            questions.performItemClick(null, 1, 1);
        }
        // Two of three right is 66.7%, shown rounded as 67%.
        assertTrue(host.runUntil(() -> rows(questions).equals("答对 2 题，共 3 题\n正确率：67%\n"), 5000));
        c.finish();
        // Back on the list, one challenge and its rate are counted.
        assertTrue(host.runUntil(() -> "1".equals(text(a, R.id.edu_f_challenge_num)) && "67%".equals(text(a, R.id.edu_f_challenge_rightpercent)), 5000));

        click(a, R.id.edu_f_stu_topwindow);
        assertTrue(host.runUntil(() -> shows(a, "StuChallGeralFragment")
                && rows(a.findViewById(R.id.tea_f_list_view)).contains(". 周闯关  答对 2/3  正确率 67%"), 5000));
        a.finish();
        ((ViewGroup) home.findViewById(R.id.ntb_main)).getChildAt(2).performClick();
        // The third tab's page, the learning summary.
        View xueQing = ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.vp_main)).getAdapter()).getItem(2).getView();
        // Homework and exam counts match any digits; only the challenge count and rate are fixed.
        assertTrue(host.runUntil(() -> text(xueQing, R.id.edu_f_form_text).matches("作业：\\d+\n考试：\\d+\n挑战次数：1\n正确率：67%"), 5000));

        Activity parent = login("parent71", "par123", ParentMainActivity.class);
        // parent71's stored child id must be student70's before the parent's tab is checked.
        assertTrue(host.runUntil(() -> "70".equals(SharedPreferencesUtil.getString(parent, "ChildId")), 5000));
        ((ViewGroup) parent.findViewById(R.id.ntb_main)).getChildAt(1).performClick();
        // The parent's second tab shows the child's challenge count and rate.
        waitFor(parent.findViewById(R.id.vp_main), "挑战次数：1\n正确率：67%");
    }

    @Test
    public void myClassListsTheStoredClassAndItsMembers() {
        Activity a = login("student1", StudentMainActivity.class);
        ((ViewGroup) a.findViewById(R.id.ntb_main)).getChildAt(4).performClick();
        click(a, R.id.edu_f_me_myclass);
        // Waits for the class screen's first row, the class name with its member count.
        assertTrue(host.runUntil(() -> host.top() != a && rows(host.top().findViewById(R.id.tea_f_list_view)).startsWith("三年级1班（"), 5000));
        // A member's name sits on its own row.
        assertTrue(rows(host.top().findViewById(R.id.tea_f_list_view)).contains("\n李明\n"));
    }

    @Test
    public void meTabRowsOpenProfileClassTextbooksScanFavouritesAndSettings() {
        Activity a = login("student1", StudentMainActivity.class);
        ((ViewGroup) a.findViewById(R.id.ntb_main)).getChildAt(4).performClick();
        // The class row's right text shows the stored class name.
        assertEquals("三年级1班", text(a.findViewById(R.id.edu_f_me_myclass), R.id.edu_v_me_righttext));
        opens(a, R.id.edu_f_me_ll_header, "MeInfoFragment");
        opens(a, R.id.edu_f_me_myclass, "StuMyClassFragment");
        opens(a, R.id.edu_f_me_material, "MateExFragment");
        opens(a, R.id.edu_f_me_collect, "MeCollectFragment");
        opens(a, R.id.edu_f_me_set, "MeSettingFragment");
        click(a, R.id.edu_f_me_scan);
        // The scan row starts the capture activity for a result rather than a plain start.
        ShadowActivity.IntentForResult scan = shadowOf(a).peekNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(10086, scan.requestCode);
        // Lets the click's posted work settle.
        host.run(300);

        // Clearing the stored class name makes a freshly started home treat the student as
        // unbound.
        SharedPreferencesUtil.putString(a, "MyClassName", "");
        Activity b = host.start(StudentMainActivity.class, null);
        assertEquals("未绑定", text(b.findViewById(R.id.edu_f_me_myclass), R.id.edu_v_me_righttext));
        // Unbound, the class row opens the apply-for-class fragment instead.
        opens(b, R.id.edu_f_me_myclass, "StuApplyClassFragment");
    }

    private DianDuFragment readAlong() {
        login("student1", StudentMainActivity.class);
        // Registers the sample's URL with a 400 ms duration so ShadowMediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base() + "/files/sample.wav"), new ShadowMediaPlayer.MediaInfo(400, 0));
        // Opens the read-along fragment for resource r6 inside TeachActivity.
        TeachActivity a = host.start(TeachActivity.class, new Intent().putExtra("fragment", "DianDuFragment")
                .putExtra("resId", "r6").putExtra("title", "Module 1 点读"));
        DianDuFragment f = (DianDuFragment) a.getSupportFragmentManager().findFragmentById(R.id.edu_content);
        // Waits until the first paragraph has loaded.
        waitFor(f.getView(), "I am Amy");
        return f;
    }

    /** The icons at the end of a paragraph: [follow-read, split] for English. */
    private static ClickableImageSpan[] icons(TextView paragraph) {
        // The paragraph's text must be Spanned, so it throws if no spans were set.
        Spanned s = (Spanned) paragraph.getText();
        ClickableImageSpan[] spans = s.getSpans(0, s.length(), ClickableImageSpan.class);
        // Sorted by start, so the last two are the paragraph-end icons; fewer than two spans makes
        // copyOfRange throw.
        Arrays.sort(spans, (x, y) -> s.getSpanStart(x) - s.getSpanStart(y));
        return Arrays.copyOfRange(spans, spans.length - 2, spans.length);
    }

    @Test
    public void readAlongTurnsPagesPlaysWithHighlightLooksUpWordsAndOpensFollowRead() throws Exception {
        DianDuFragment f = readAlong();
        // The engine refused its key on opening.
        assertEquals(REFUSED, toast());
        View v = f.getView();
        // The header shows the page as current/total.
        assertEquals("1/2", text(v, R.id.edu_v_headview_right));
        ViewPager pager = v.findViewById(R.id.edu_f_diandu_viewpager);
        pager.setCurrentItem(1);
        TextView paragraph = waitFor(v, "teacher.");
        assertEquals("2/2", text(v, R.id.edu_v_headview_right));

        // The play button starts the first paragraph and swaps its icon to pause.
        click(v, R.id.edu_f_dian_filter);
        // The paragraph's parent's parent is the page's RecyclerView.
        DianduChildAdapter page = (DianduChildAdapter) ((RecyclerView) paragraph.getParent().getParent()).getAdapter();
        ReadInfoP para = page.getmDatas().get(0);
        assertTrue(para.isPlaying());
        assertEquals(R.mipmap.edu_pause, shadowOf(((ImageView) v.findViewById(R.id.edu_f_dian_filter)).getDrawable()).getCreatedFromResId());

        // The split icon lays out the paragraph's words as three tags.
        icons(paragraph)[1].onClick(paragraph);
        ViewGroup tags = v.findViewById(R.id.id_flowlayout);
        assertEquals(3, tags.getChildCount());
        // The second tag opens the word screen with the word's model and its plural.
        tags.getChildAt(1).performClick();
        assertTrue(host.runUntilTop(WordJinActivity.class, 5000));
        assertNotNull(host.top().getIntent().getSerializableExtra("JinSanFullModel"));
        assertEquals("mornings", ((JinExchange) host.top().getIntent().getSerializableExtra("exchange")).getPl());
        host.top().finish();
        // Lets the return to read-along settle.
        host.run(300);

        // The follow-read icon opens the record popup and flags the paragraph.
        icons(paragraph)[0].onClick(paragraph);
        RecordPop record = (RecordPop) get(f, "recordPop");
        assertTrue(record.isShowing());
        assertTrue(para.isFllowRead());
        // Tapped again before any engine answered, the recording stops.
        click(record.getPopWind().getContentView(), R.id.btnRecord);
        // The second tap on record, before any engine answer, stops recording.
        assertFalse((boolean) get(record, "isRecording"));
    }

    @Test
    public void followReadScoreHandedToTheListenerShowsSavesAndMarksTheParagraph() throws Exception {
        DianDuFragment f = readAlong();
        TextView paragraph = find(f.getView(), "I am Amy");
        RecordPop record = (RecordPop) get(f, "recordPop");
        // With the licence refused, no engine was set.
        assertNull(record.getEngine());
        Listeners engine = new Listeners();
        // After the swap, tapping follow-read hands the launch listener to engine.last.
        field(record, "service").set(record, engine);
        icons(paragraph)[0].onClick(paragraph);
        // Overall 78; the second word scores 60 and has an empty phone object, at indexes 12 to
        // 14.
        engine.last.onAfterLaunch(0, new JsonResult("{\"refText\":\"Hello, I am Amy.\",\"result\":{\"overall\":78,\"pron\":80,\"integrity\":100,"
                + "\"fluency\":{\"overall\":70},\"details\":[{\"charStr\":\"hello\",\"score\":90,\"phone\":[{\"charStr\":\"h\",\"score\":90}]},"
                + "{\"charStr\":\"amy\",\"score\":60,\"phone\":{},\"beginindex\":12,\"endindex\":14}]}}"), new RecordFile(new File("r.wav")));
        RecordResultPop result = (RecordResultPop) get(f, "resultPop");
        // The result popup shows the overall score.
        assertTrue(host.runUntil(result::isShowing, 3000));
        assertEquals("78", text(result.getPopWind().getContentView(), R.id.edu_v_record_total));
        ReadInfoP para = ((DianduChildAdapter) ((RecyclerView) paragraph.getParent().getParent()).getAdapter()).getmDatas().get(0);
        // The paragraph keeps the score, and its follow-read flag is cleared.
        assertTrue(host.runUntil(() -> para.getOverallScore() == 78, 5000));
        assertFalse(para.isFllowRead());
        String saved = server.tableText("answers");
        // The saved answer carries the paragraph's sound id p1 and a phone entry scoring 60.
        assertTrue(saved, saved.contains("\"soundId\":\"p1\"") && saved.contains("\"type\":\"phone\"") && saved.contains("\"score\":60"));
        // A word result without details still shows its score.
        result.setDatas(new RecordResult("Hi", null, "{\"result\":{\"overall\":40,\"details\":[]}}", CoreType.en_word_score));
        assertEquals("40", text(result.getPopWind().getContentView(), R.id.edu_v_record_total));
    }

    @Test
    public void readAlongMarksEachWordOnceGivesOnlyEnglishTheFollowReadIconAndStopsHearingCallsOnClose() throws Exception {
        DianDuFragment f = readAlong();
        DianduChildAdapter page = (DianduChildAdapter) ((RecyclerView) find(f.getView(), "I am Amy").getParent().getParent()).getAdapter();
        // After an English paragraph, a Chinese one whose marked word 小猫 is given twice and occurs three times.
        page.setDatas(Arrays.asList(new Gson().fromJson("[{\"id\":\"e\",\"language\":\"en\",\"texts\":[{\"text\":\"Hi.\",\"words\":[]}]},"
                + "{\"id\":\"c\",\"language\":\"ch\",\"texts\":[{\"text\":\"小猫和小狗，小猫，小猫。\",\"words\":"
                + "[{\"text\":\"小猫\",\"type\":\"words\"},{\"text\":\"小猫\",\"type\":\"words\"}]}]}]", ReadInfoP[].class)));
        Spanned c = (Spanned) waitFor(f.getView(), "小狗").getText();
        // Each given word badges one occurrence in turn, so two of the three 小猫 are badged, and
        // the Chinese paragraph ends with only the split icon.
        assertEquals("小猫[img]2img1[/img]和小狗，小猫[img]2img2[/img]，小猫。 [Chai] ", c.toString());
        // The Chinese paragraph gets no follow-read icon.
        assertEquals(3, c.getSpans(0, c.length(), ClickableImageSpan.class).length); // two badges and the split icon

        TelephonyManager phone = (TelephonyManager) f.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The fragment listens for call state while open.
        assertEquals(PhoneStateListener.LISTEN_CALL_STATE, shadowOf(phone).getEventFlags());
        f.getActivity().finish();
        // Finishing the activity unregisters the phone listener.
        assertTrue(host.runUntil(() -> shadowOf(phone).getEventFlags() == PhoneStateListener.LISTEN_NONE, 3000));
    }

    @Test
    public void speechTestShowsThePassRefusesTheEngineAndScoresAResultHandedToItsListener() throws Exception {
        login("student1", StudentMainActivity.class);
        String sample = server.base() + "/files/sample.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sample), new ShadowMediaPlayer.MediaInfo(400, 0));
        // Starts pass v1, sort 1, from a two-pass list.
        WordSentPred a = host.start(WordSentPred.class, new Intent().putExtra("passId", "v1").putExtra("refText", "apple")
                .putExtra("sort", 1).putStringArrayListExtra("infoList", new ArrayList<>(Arrays.asList("v1", "v2"))));
        View title = a.findViewById(R.id.edu_act_word_voice);
        // The title counts passes from the sort, here 第1关.
        assertTrue(host.runUntil(() -> "第1关".equals(text(title, R.id.edu_v_headview_title)), 5000));
        assertEquals("apple", text(a, R.id.textRefText));
        assertEquals("苹果", text(a, R.id.edu_act_word_trans));
        assertTrue(find(a.findViewById(R.id.edu_f_word_ll_phone), "英") != null);
        RecyclerView grid = a.findViewById(R.id.edu_f_statis_recyclerview);
        // The grid holds three items for this pass.
        assertEquals(3, grid.getAdapter().getItemCount());
        // The engine's key is refused: its error shows and recording stays unavailable.
        assertEquals(REFUSED, toast());
        // With the engine refused, record cannot be tapped.
        assertFalse(a.findViewById(R.id.btnRecord).isClickable());

        // Behind that check: the sample plays, and a result handed to the listener is scored.
        click(a, R.id.edu_act_word_image);
        // Tapping the image plays the sample through the shared player.
        assertTrue(host.runUntil(() -> InstancePlayer.getInstance().getMediaPlayer().isPlaying(), 2000));
        assertEquals(DataSource.toDataSource(sample), shadowOf(InstancePlayer.getInstance().getMediaPlayer()).getDataSource());
        Listeners engine = new Listeners();
        // Swapped in after the refusal, so tapping record below reaches engine.last.
        field(a, "service").set(a, engine);
        // The first tap starts recording and captures the listener; the second, after the result,
        // stops it.
        click(a, R.id.btnRecord);
        engine.last.onAfterLaunch(0, new JsonResult("{\"refText\":\"apple\",\"result\":{\"overall\":88,\"pron\":88,\"integrity\":100,"
                + "\"details\":[{\"charStr\":\"apple\",\"score\":88,\"phone\":[{\"charStr\":\"ae\",\"score\":95},"
                + "{\"charStr\":\"p\",\"score\":85},{\"charStr\":\"l\",\"score\":50}]}]}}"), new RecordFile(new File("r.wav")));
        click(a, R.id.btnRecord);
        assertEquals("88", text(a, R.id.edu_act_word_total));
        // Overall 88 gives three stars.
        assertEquals(3f, ((RatingBar) a.findViewById(R.id.edu_act_word_rating)).getRating(), 0);
        // Another test may have saved an answer for v1 already, so the wait is for this one's phones.
        assertTrue(host.runUntil(() -> server.tableText("answers").contains("\"type\":\"phone\",\"rank\":100,\"text\":\"l\",\"score\":50"), 5000));
        assertTrue(server.tableText("answers").contains("\"testId\":\"v1\""));

        // A good enough score shows the next-pass button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.edu_act_next_pass).getVisibility());
        click(a, R.id.edu_act_next_pass);
        // The next pass loads as 第2关.
        assertTrue(host.runUntil(() -> "第2关".equals(text(title, R.id.edu_v_headview_title)), 5000));
        click(a, R.id.btnRecord);
        engine.last.onAfterLaunch(0, new JsonResult("{\"refText\":\"I like apples.\",\"result\":{\"overall\":60,\"pron\":62,\"integrity\":90,"
                + "\"fluency\":{\"overall\":55},\"details\":[{\"charStr\":\"like\",\"score\":95,\"beginindex\":2,\"endindex\":5,\"phone\":{},"
                + "\"text\":\"like\"}]}}"), new RecordFile(new File("r.wav")));
        assertEquals(1f, ((RatingBar) a.findViewById(R.id.edu_act_word_rating)).getRating(), 0);
        // Overall 60 gives one star and hides the next-pass button.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.edu_act_next_pass).getVisibility());
        Spanned ref = (Spanned) ((TextView) a.findViewById(R.id.textRefText)).getText();
        // Index 3 falls inside like, which spans characters 2 to 5.
        ForegroundColorSpan like = ref.getSpans(3, 4, ForegroundColorSpan.class)[0];
        assertEquals(a.getResources().getColor(R.color.score_excellent), like.getForegroundColor());
        // The span ends at 6, so endindex 5 is inclusive and the span reaches one past it.
        assertEquals(6, ref.getSpanEnd(like));
    }

    @Test
    public void speechTestsNextWordWithOnlyTheSecondAlphabetShowsItsOwnPhones() throws Exception {
        login("student1", StudentMainActivity.class);
        // The list's second pass is v100, which has only the second alphabet.
        WordSentPred a = host.start(WordSentPred.class, new Intent().putExtra("passId", "v1").putExtra("refText", "apple")
                .putExtra("sort", 1).putStringArrayListExtra("infoList", new ArrayList<>(Arrays.asList("v1", "v100"))));
        RecyclerView grid = a.findViewById(R.id.edu_f_statis_recyclerview);
        // The first word's grid loads three items before recording.
        assertTrue(host.runUntil(() -> grid.getAdapter().getItemCount() == 3, 5000));
        Listeners engine = new Listeners();
        field(a, "service").set(a, engine);
        click(a, R.id.btnRecord);
        engine.last.onAfterLaunch(0, new JsonResult("{\"refText\":\"apple\",\"result\":{\"overall\":88,\"pron\":88,\"integrity\":100,"
                + "\"details\":[{\"charStr\":\"apple\",\"score\":88,\"phone\":[]}]}}"), new RecordFile(new File("r.wav")));
        click(a, R.id.btnRecord);
        click(a, R.id.edu_act_next_pass);
        assertTrue(host.runUntil(() -> "cat".equals(text(a, R.id.textRefText)), 5000));
        // After moving on to cat, the grid shows that word's own two items, not the first word's
        // three.
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
