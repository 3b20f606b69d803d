/*
 * Drives the parent's home and the class, personal and public spaces: feeds, posts, comments,
 * likes, follows, public-space management, questions and publishing. Each step is then checked
 * against the server's tables, read as JSON text. The helpers view, tap and inRow find views by
 * their shown text on the top screen or its latest popup, and view waits up to eight seconds, so
 * most steps need no waits of their own. Paging tests count this test's requests through
 * firstRequest and asked, and switch the network with online. A page that failed to load must be
 * asked for again, not skipped. Server tables are read and changed inside blocks synchronized on
 * the server, so a request handled at the same time never sees a half-changed list.
 */
package com.mireto.parent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.mireto.AppTestBase;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.parent.activity.ParentCommonActivity;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.parent.activity.PublicAnswerActivity;
import com.mireto.parent.activity.SpaceCommonActivity;
import com.mireto.parent.activity.SpaceGeralActivity;
import com.mireto.parent.activity.SpaceManagerActivity;
import com.mireto.parent.entity.PublicAnswerEntity;
import com.mireto.parent.fragment.MyPublicFragment;
import com.mireto.parent.fragment.MySpaceFragment;
import com.mireto.parent.fragment.PictrueFragment;
import com.mireto.parent.fragment.PublicVideoFragment;
import com.mireto.parent.fragment.SpacePictureFragment;
import com.mireto.parent.fragment.SpaceManageAddFragment;
import com.mireto.parent.fragment.SpaceReplyFragment;
import com.mireto.parent.fragment.SpaceMostFragment;
import com.mireto.student.activity.StudentMainActivity;
import com.mireto.teacher.activity.TeacherMainActivity;
import com.mireto.teacher.activity.MeSettingActivity;

import com.skateboard.zxinglib.CaptureActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parent's home and the class space (issue 14). */
public class ParentSpaceTest extends AppTestBase {

    /** The shown view whose text contains text, on the top screen or in its latest popup. */
    private View view(String text) {
        // A one-element array lets the polled lambda hand back the view it found. Each poll checks
        // the top screen first, and the latest popup only if nothing was found there and the popup
        // is showing. On timeout, the message adds host.describe() to show what was on screen.
        View[] found = new View[1];
        assertTrue("never shows " + text + "\n" + host.describe(), host.runUntil(() -> {
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            found[0] = find(host.top().getWindow().getDecorView(), text);
            if (found[0] == null && pop != null && pop.isShowing()) found[0] = find(pop.getContentView(), text);
            return found[0] != null;
        }, 8000));
        return found[0];
    }

    /** Taps the view showing text, or the nearest one around it that takes taps. */
    private void tap(String text) {
        // The loop climbs from the text's view to the first ancestor with a click listener, or
        // stops at a child of an AdapterView. If it reaches neither, the climb passes the root and
        // the cast fails.
        View v = view(text);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // An AdapterView row has no listener of its own, so its tap goes through performItemClick
        // with the row's position and item id, as a real tap on a list item would.
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        host.run(300);
    }

    /** The view with id in the row (or card) that shows text. */
    private View inRow(String text, int id) {
        // Climbs from the text's view until an ancestor contains id. Where two rows show the same
        // text, the one view finds first is used. If no ancestor holds id, the climb passes the
        // root and throws.
        View row = view(text);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return row.findViewById(id);
    }

    /**
     * Only a visible fragment is returned, so hidden fragments of the same class are passed over;
     * gives null if none is visible.
     */
    private Fragment fragment(Class<? extends Fragment> cls) {
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isVisible()) return f;
        }
        return null;
    }

    /** The space tab of a home screen, on the given scope. */
    private View space(Activity home, int scope) {
        // Uses the last SpaceMostFragment the manager lists. If the home has none, the use of most
        // below throws a NullPointerException.
        SpaceMostFragment most = null;
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof SpaceMostFragment) most = (SpaceMostFragment) f;
        }
        ((ViewPager) most.getView().findViewById(R.id.edu_f_stu_mix_viewpager)).setCurrentItem(scope, false);
        // Half a second lets the chosen page load before the caller looks at it. The scope is the
        // pager's page index, in the tab order the class-posts test checks.
        host.run(500);
        return most.getView();
    }

    @Test
    public void parentHomeLoadsProfileAndDoubleBackExits() {
        ParentMainActivity home = (ParentMainActivity) login("parent2", "par123", ParentMainActivity.class);
        host.run(1000);
        // The parent's home pager has four pages.
        assertEquals(4, ((ViewPager) home.findViewById(R.id.vp_main)).getAdapter().getCount());
        view("张妈妈");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(toast().startsWith("再按一次退出"));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void parentBindsAnotherChild() {
        login("parent2", "par123", ParentMainActivity.class);
        click(host.top(), R.id.edu_f_me_bind);
        assertTrue(host.runUntilTop(MeSettingActivity.class, 3000));
        // The bound child is listed with the relation in parentheses and the default marker.
        view("李明（妈妈） 默认");
        click(host.top(), R.id.edu_f_list_action);
        host.run(300);
        type(host.top(), R.id.edu_f_form_first, "student2");
        // The third radio picks the relation that the new row then shows in parentheses.
        click(host.top(), R.id.edu_f_form_radio3);
        click(host.top(), R.id.edu_f_form_action);
        view("赵小雨（其他）");
    }

    @Test
    public void spaceHomeListsClassPostsAndCreatesPublicSpace() {
        Activity home = login("teacher1", "teach123", TeacherMainActivity.class);
        View most = space(home, 2);
        for (String tab : new String[]{"人人通", "个人空间", "班级空间", "学校空间"}) view(tab);
        view("今天的语文课上");
        most.findViewById(R.id.edu_f_headview_add).performClick();
        // With the camera denied, the scan entry must request it with code 10010. The granted
        // result is then fed back by hand, and it must start the capture screen for a result.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ((View) view("扫一扫").getParent()).performClick();
        assertEquals(10010, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(10010, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), shadowOf(home).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        tap("创建");
        assertTrue(host.runUntilTop(SpaceCommonActivity.class, 3000));
        type(host.top(), R.id.edu_f_form_first, "数学角");
        click(host.top(), R.id.edu_v_headview_right);
        // Creating the space adds its name to the publics table.
        assertTrue(host.runUntil(() -> table("publics").contains("数学角"), 3000));
    }

    @Test
    public void postDetailShowsCommentsAndTakesANewOne() {
        Activity home = login("parent2", "par123", ParentMainActivity.class);
        space(home, 2);
        // Liking the class post raises its shown count to (2), and the post's likes list ends with
        // the two ids checked below.
        inRow("今天的语文课上", R.id.edu_i_tv_good).performClick();
        assertTrue(host.runUntil(() -> ((TextView) inRow("今天的语文课上", R.id.edu_i_tv_good)).getText().toString().equals("(2)"), 3000));
        assertTrue(table("posts").contains("\"likes\":[\"2\",\"14\"]"));
        tap("今天的语文课上");
        assertTrue(host.runUntilTop(SpaceCommonActivity.class, 3000));
        view("孩子回家也在读。");
        view("谢谢家长配合！");
        // Opens the comment input popup; send then fills it and sends.
        click(host.top(), R.id.edu_f_me_contact_msg);
        send("我们也在读");
        view("我们也在读");
        inRow("孩子回家也在读。", R.id.edu_i_space_good).performClick();
        // The match takes in the end of the comment's text and its createDate, so the like is
        // checked on that comment's own object; its likes list holds one id.
        assertTrue(host.runUntil(() -> table("comments").contains("读。\",\"createDate\":\"2024-03-01 20:00:00\",\"likes\":[\"14\"]"), 3000));
        inRow("孩子回家也在读。", R.id.edu_i_space_reply).performClick();
        send("一起加油");
        // A reply is shown as the author's name, a colon, two spaces and the text.
        view("张妈妈:  一起加油");
        tap("我们也在读");
        // Tapping one's own comment offers a delete action.
        tap("删除");
        assertTrue(host.runUntil(() -> !table("comments").contains("我们也在读"), 3000));
        tap("谢谢家长配合！");
        // Tapping another user's comment opens the reply fragment, which lists that comment with
        // its replies.
        assertTrue(fragment(SpaceReplyFragment.class) != null);
        view("谢谢家长配合！");
        view("一起加油");
        host.top().finish();
        // The post to delete is the oldest one in the personal feed. A RecyclerView binds only
        // rows near its visible range, so the feed is scrolled to the end to lay that row out.
        scrollToEnd(space(home, 1));
        host.run(300);
        tap("发错了的一条动态");
        assertTrue(host.runUntilTop(SpaceCommonActivity.class, 3000));
        click(host.top(), R.id.edu_f_stu_space_omit);
        tap("删除");
        assertTrue(host.runUntil(() -> !table("posts").contains("发错了的一条动态"), 3000));
    }

    /** A table of the stand-in as text, read while no request is changing it. */
    private String table(String name) {
        synchronized (server) {
            return server.table(name).toString();
        }
    }

    /** Scrolls every feed under v to its last row (the oldest post). */
    private static void scrollToEnd(View v) {
        // Recurses through the whole tree and scrolls every view with the feed id to position
        // count - 1.
        if (v.getId() == R.id.edu_f_space_list) ((RecyclerView) v).scrollToPosition(((RecyclerView) v).getAdapter().getItemCount() - 1);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) scrollToEnd(((ViewGroup) v).getChildAt(i));
    }

    /** Types text into the comment input that is showing and sends it. */
    private void send(String text) {
        // Uses the latest popup, so the comment input must be the last popup opened.
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) input.findViewById(R.id.edu_v_space_input_text)).setText(text);
        input.findViewById(R.id.edu_v_space_input_send).performClick();
    }

    /** Taps the avatar on the feed row showing text. */
    private void tapAvatar(String text) {
        // The avatar opens that author's space.
        inRow(text, R.id.edu_i_imv_photo).performClick();
        assertTrue(host.runUntilTop(SpaceCommonActivity.class, 3000));
    }

    @Test
    public void personalSpaceFollowsAndListsFans() {
        space(login("parent2", "par123", ParentMainActivity.class), 2);
        tapAvatar("今天的语文课上");
        view("王老师");
        // The follow label must change from 关注 to 已关注 after the request returns.
        TextView follow = (TextView) host.top().findViewById(R.id.edu_f_space_tv_attention);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        assertTrue(host.runUntil(() -> "已关注".equals(follow.getText().toString()), 3000));
        Activity space = host.top();
        click(space, R.id.edu_v_headview_right);
        tap("分享到空间");
        // Sharing opens another screen. The test waits for the top to change, writes a
        // recommendation, sends it and waits to return to the same space.
        assertTrue(host.runUntil(() -> host.top() != space, 3000));
        view("王老师的个人空间");
        type(host.top(), R.id.edu_f_public_content, "推荐王老师");
        click(host.top(), R.id.edu_f_ass_right);
        assertTrue(host.runUntil(() -> host.top() == space, 3000));
        // The text [^}]* keeps the match inside one JSON object, so personZone must belong to the
        // new post itself.
        assertTrue(table("posts").matches(".*推荐王老师[^}]*personZone.*"));
        click(host.top(), R.id.edu_f_user_ll_fans);
        view("张妈妈");
    }

    /** The manager of a public space opens it from its post in the 人人通 feed. */
    private View openOwnPublic() {
        // The parent manages the public space behind the first-page post, and the 管理 label shows
        // only when its space opens.
        space(login("parent2", "par123", ParentMainActivity.class), 0);
        tapAvatar("亲子共读打卡第一天");
        view("管理");
        return fragment(MyPublicFragment.class).getView();
    }

    @Test
    public void publicSpaceManagerAddsAnAdmin() {
        openOwnPublic();
        click(host.top(), R.id.edu_v_headview_right);
        tap("人人通信息");
        assertTrue(host.runUntilTop(SpaceManagerActivity.class, 3000));
        view("亲子共读");
        type(host.top(), R.id.edu_f_form_first, "亲子共读会");
        click(host.top(), R.id.edu_v_headview_right);
        tap("添加管理员");
        EditText search = (EditText) fragment(SpaceManageAddFragment.class).getView().findViewById(R.id.edu_f_space_search);
        search.setText("刘");
        // Sending the search action from the editor runs the search, as pressing the keyboard's
        // search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        inRow("刘老师", R.id.edu_i_tv_add).performClick();
        // The admins list must end with the added teacher's id after the existing one; on failure
        // the message prints every request.
        assertTrue(server.requests.toString(), host.runUntil(() -> table("publics").contains("\"admins\":[\"14\",\"11\"]"), 3000));
        assertTrue(table("publics").contains("亲子共读会"));
        host.top().finish();
        // After closing the manager screen, the space page shows the new name.
        view("亲子共读会");
    }

    @Test
    public void publicSpaceManagerSetsAFilePermission() {
        View page = openOwnPublic();
        ((ViewPager) page.findViewById(R.id.edu_f_stu_mix_viewpager)).setCurrentItem(1, false);
        // On the resources page, the manager sees an edit control on the file's row.
        View edit = inRow("单元导读", R.id.edu_i_tv_res_edit);
        assertTrue(edit.isShown());
        edit.performClick();
        host.run(500);
        inRow("单元导读", R.id.edu_v_pic_pop_sure).performClick();
        assertTrue(host.runUntilTop(SpaceManagerActivity.class, 3000));
        click(host.top(), R.id.edu_f_form_radio2);
        click(host.top(), R.id.edu_v_headview_right);
        // The second radio stores scope 2 on the resource.
        assertTrue(host.runUntil(() -> table("publicResources").contains("\"scope\":\"2\""), 3000));
    }

    @Test
    public void publicSpaceManagerAnswersAQuestion() {
        View page = openOwnPublic();
        ((ViewPager) page.findViewById(R.id.edu_f_stu_mix_viewpager)).setCurrentItem(2, false);
        tap("孩子不爱读书怎么办？");
        assertTrue(host.runUntilTop(PublicAnswerActivity.class, 3000));
        // Waits until the answer input shows, since it appears only after the question has loaded.
        assertTrue(host.runUntil(() -> host.top().findViewById(R.id.edu_f_pb_et_answer).isShown(), 3000));
        type(host.top(), R.id.edu_f_pb_et_answer, "每天陪读十分钟");
        click(host.top(), R.id.edu_v_headview_right);
        assertTrue(host.runUntil(() -> "回复成功".equals(toast()), 3000));
        view("每天陪读十分钟");
        assertTrue(table("pms").contains("每天陪读十分钟"));
        // The student then opens their own space from the first avatar on the first feed page,
        // finds the question under 我的提问 and rates the answer.
        space(login("student1", "stu123", StudentMainActivity.class), 0).findViewById(R.id.edu_i_imv_photo).performClick();
        assertTrue(host.runUntilTop(SpaceCommonActivity.class, 3000));
        ((View) view("我的提问").getParent()).performClick();
        tap("孩子不爱读书怎么办？");
        assertTrue(host.runUntilTop(PublicAnswerActivity.class, 3000));
        assertTrue(host.runUntil(() -> host.top().findViewById(R.id.edu_f_answer_tv_evaluate).isShown(), 3000));
        click(host.top(), R.id.edu_f_answer_tv_evaluate);
        View rate = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RatingBar) rate.findViewById(R.id.edu_v_evaluate_rating)).setRating(4);
        rate.findViewById(R.id.edu_v_evaluate_sure).performClick();
        // The four-star rating is stored as the string 4.
        assertTrue(host.runUntil(() -> table("qas").contains("\"rating\":\"4\""), 3000));
    }

    @Test
    public void publishRefusesAnEmptyPostThenPostsTextWithAPicture() throws Exception {
        View most = space(login("parent2", "par123", ParentMainActivity.class), 1);
        most.findViewById(R.id.edu_f_headview_add).performClick();
        tap("发布动态");
        assertTrue(host.runUntilTop(SpaceGeralActivity.class, 3000));
        Activity publish = host.top();
        click(publish, R.id.edu_v_headview_right);
        // An empty post is refused with a toast before anything is sent.
        assertEquals("内容不能为空", toast());
        File png = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8 by 8 PNG is written, so the picked path points at a real, decodable image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 21 hands the picked picture paths to the publish screen in the result
        // intent.
        shadowOf(publish).callOnActivityResult(21, Activity.RESULT_OK, picked(png));
        type(publish, R.id.edu_f_public_content, "周末去了图书馆");
        host.run(500);
        click(publish, R.id.edu_v_headview_right);
        assertTrue(host.runUntilTop(ParentMainActivity.class, 5000));
        view("周末去了图书馆");
        // A non-empty pictureIds shows that the picture was uploaded and linked before the post
        // was made.
        assertTrue(table("posts").matches(".*周末去了图书馆[^}]*\"pictureIds\":\"[^\"]+\".*"));
        View picture = inRow("周末去了图书馆", R.id.edu_f_space_image);
        // The image gets its click listener only once it has loaded, so the test waits for it.
        assertTrue(host.runUntil(picture::hasOnClickListeners, 3000));
        picture.performClick();
        assertTrue(host.runUntilTop(SpaceCommonActivity.class, 3000));
        assertTrue(fragment(SpacePictureFragment.class) != null);
        // The viewer gets a one-element url list and starts at position 0.
        assertEquals(1, host.top().getIntent().getStringArrayListExtra("urlList").size());
        assertEquals(0, host.top().getIntent().getIntExtra("position", -1));
        host.top().finish();
        most.findViewById(R.id.edu_f_headview_add).performClick();
        tap("发布动态");
        assertTrue(host.runUntilTop(SpaceGeralActivity.class, 3000));
        Activity video = host.top();
        ((TabLayout) video.findViewById(R.id.edu_act_geral_tab)).getTabAt(1).select();
        host.run(300);
        View page = fragment(PublicVideoFragment.class).getView();
        // The target is chosen by opening the list of spaces and tapping the class.
        page.findViewById(R.id.edu_f_transmit_to).performClick();
        view("亲子共读");
        tap("三年级1班");
        File big = File.createTempFile("big", ".mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // Sets the length to 11 << 20, that is 11,534,336 bytes, which is over the limit the
            // toast below names, so sending is refused.
            f.setLength(11 << 20);
        }
        // Request code 22 hands over a picked video.
        shadowOf(video).callOnActivityResult(22, Activity.RESULT_OK, picked(big));
        click(video, R.id.edu_v_headview_right);
        assertEquals("单个上传视频不能超过10M", toast());
        File clip = File.createTempFile("clip", ".mp4");
        // Registering a frame at one second for the clip's path lets the app take a thumbnail from
        // a file that is otherwise empty.
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 1000000L, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(video).callOnActivityResult(22, Activity.RESULT_OK, picked(clip));
        ((TextView) page.findViewById(R.id.edu_f_public_content)).setText("运动会视频");
        click(video, R.id.edu_v_headview_right);
        assertTrue(host.runUntilTop(ParentMainActivity.class, 5000));
        // The video post must carry a thumbId and the class scope, with scope type 2 and scope id
        // c1 in that order.
        assertTrue(table("posts").matches(".*运动会视频.*thumbId.*\"scopeType\":2,\"scopeId\":\"c1\".*"));
        space(host.top(), 2);
        View play = inRow("运动会视频", R.id.edu_f_space_video_play);
        // The class feed shows a play control on the video post's row.
        assertTrue(host.runUntil(play::isShown, 3000));
    }

    /**
     * Builds a result intent like the one Matisse returns, with a single path under its selection
     * extra.
     */
    private static Intent picked(File file) {
        return new Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH,
                new ArrayList<>(Collections.singletonList(file.getAbsolutePath())));
    }

    @Test
    public void searchFindsAPublicSpaceAndFollowsItFromTheFullList() {
        View most = space(login("parent2", "par123", ParentMainActivity.class), 0);
        most.findViewById(R.id.edu_f_headview_add).performClick();
        tap("添加关注");
        assertTrue(host.runUntilTop(SpaceCommonActivity.class, 3000));
        EditText search = (EditText) host.top().findViewById(R.id.edu_f_space_search);
        search.setText("阅读");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View card = host.top().findViewById(R.id.edu_f_public_number);
        // The first result card holds the match; 更多 opens the full list, and the follow happens
        // from there.
        assertTrue(host.runUntil(() -> find(card, "阅读空间") != null, 5000));
        find(card, "更多").performClick();
        host.run(300);
        inRow("阅读空间", R.id.edu_i_tv_attention).performClick();
        view("已关注");
        // The follow row records the user and the public space.
        assertTrue(table("publicFollows").contains("{\"userId\":\"14\",\"publicId\":\"sp1\""));
    }

    @Test
    public void childsOfflineExamShowsItsQuestionsAndRecords() {
        login("parent2", "par123", ParentMainActivity.class);
        tap("[考试] 期中考试");
        assertTrue(host.runUntilTop(ParentCommonActivity.class, 3000));
        view("默写《古诗三首》");
        view("第2次");
    }

    /** Runs until no request is on its way and the app has taken the answers. */
    private void settle() {
        // Waits until OkHttp's dispatcher has no running calls, then runs 300 ms more for the
        // callbacks to reach the screen.
        assertTrue(host.runUntil(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0, 5000));
        host.run(300);
    }

    /** Pulls the refresh layout up past the list's end, which loads the next page. */
    private void loadMore(View refresh) {
        // Both events carry time 0, with y at 1000 on the down event and 0 on the up event.
        refresh.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        refresh.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
    }

    /**
     * Set when the test instance is built, before the test method runs, so asked counts only this
     * test's requests; it is 0 if server is null at that point.
     */
    private final int firstRequest = server == null ? 0 : server.requests.size();

    /** How many requests of this test to path asked for page pageNo. */
    private long asked(String path, int pageNo) {
        // Locks the request list while counting over it. The trailing & in pageNo=N& keeps a check
        // for page 2 from also counting page 20.
        synchronized (server.requests) {
            return server.requests.subList(firstRequest, server.requests.size()).stream()
                    .filter(r -> r.contains(path) && r.contains("pageNo=" + pageNo + "&")).count();
        }
    }

    @Test
    public void publishLeavesOutADeletedPictureAndClosesItsDialogOffline() throws Exception {
        space(login("parent2", "par123", ParentMainActivity.class), 1).findViewById(R.id.edu_f_headview_add).performClick();
        tap("发布动态");
        assertTrue(host.runUntilTop(SpaceGeralActivity.class, 3000));
        Activity publish = host.top();
        TabLayout tabs = (TabLayout) publish.findViewById(R.id.edu_act_geral_tab);
        tabs.getTabAt(1).select();
        host.run(300);
        ((TextView) fragment(PublicVideoFragment.class).getView().findViewById(R.id.edu_f_public_content)).setText("没网时发的");
        // With the network off, the send fails and its progress dialog must close instead of
        // staying on screen.
        online(false);
        click(publish, R.id.edu_v_headview_right);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        online(true);
        tabs.getTabAt(0).select();
        host.run(300);
        View page = fragment(PictrueFragment.class).getView();
        File png = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(publish).callOnActivityResult(21, Activity.RESULT_OK, picked(png));
        // Waits for the delete icon on the picked picture to show.
        assertTrue(host.runUntil(() -> page.findViewById(R.id.edu_i_imv_del) != null && page.findViewById(R.id.edu_i_imv_del).isShown(), 3000));
        page.findViewById(R.id.edu_i_imv_del).performClick();
        ((TextView) page.findViewById(R.id.edu_f_public_content)).setText("照片删掉了");
        click(publish, R.id.edu_v_headview_right);
        assertTrue(host.runUntilTop(ParentMainActivity.class, 5000));
        // With its picture deleted, the post is sent with an empty pictureIds.
        assertTrue(table("posts").matches(".*照片删掉了[^}]*\"pictureIds\":\"\".*"));
    }

    @Test
    public void spaceFeedAsksAgainForAPageThatWasNotLoaded() {
        View refresh = space(login("parent2", "par123", ParentMainActivity.class), 2).findViewById(R.id.refreshLayout);
        view("今天的语文课上");
        online(false);
        // The offline pull for page 2 never reaches the server. The next pull online must ask for
        // page 2 again, so exactly one page-2 request is expected.
        loadMore(refresh);
        online(true);
        loadMore(refresh);
        assertEquals(1, asked("/msg/read?scopeType=2", 2));
        // A post the stand-in cannot read makes every feed request fail.
        JsonObject unreadable = new JsonObject();
        unreadable.addProperty("id", "140");
        synchronized (server) {
            server.table("posts").add(unreadable);
        }
        try {
            // The unreadable row makes the page-3 request fail. After it is removed, the next pull
            // must ask for page 3 again, so two page-3 requests are expected.
            loadMore(refresh);
        } finally {
            synchronized (server) {
                server.table("posts").remove(unreadable);
            }
        }
        // The feed must still show its first post after the failed load.
        view("今天的语文课上");
        loadMore(refresh);
        assertEquals(2, asked("/msg/read?scopeType=2", 3));
    }

    @Test
    public void personalAndPublicSpacesPagePostsApartFromTheOtherTabs() {
        Activity home = login("parent2", "par123", ParentMainActivity.class);
        space(home, 2);
        tapAvatar("今天的语文课上");
        view("王老师");
        View page = fragment(MySpaceFragment.class).getView();
        ViewPager pager = (ViewPager) page.findViewById(R.id.edu_f_stu_mix_viewpager);
        // Each of the two tabs is pulled once, and exactly one page-2 request to /api/space/user
        // is expected. So paging one tab does not also move the other's page.
        pager.setCurrentItem(1, false);
        loadMore(page.findViewById(R.id.refreshLayout));
        pager.setCurrentItem(0, false);
        loadMore(page.findViewById(R.id.refreshLayout));
        assertEquals(1, asked("/api/space/user?", 2));
        host.top().finish();
        space(home, 0);
        tapAvatar("亲子共读打卡第一天");
        view("管理");
        View pub = fragment(MyPublicFragment.class).getView();
        ViewPager tabs = (ViewPager) pub.findViewById(R.id.edu_f_stu_mix_viewpager);
        // Goes from the last tab down to the first, pulling each once; again exactly one page-2
        // request for public-space posts is expected.
        for (int tab = 2; tab >= 0; tab--) {
            tabs.setCurrentItem(tab, false);
            loadMore(pub.findViewById(R.id.refreshLayout));
        }
        assertEquals(1, asked("/api/space/public?", 2));
    }

    @Test
    public void adminSearchShowsEachUserOnceAndAsksAgainForAPageNotLoaded() {
        openOwnPublic();
        click(host.top(), R.id.edu_v_headview_right);
        tap("人人通信息");
        assertTrue(host.runUntilTop(SpaceManagerActivity.class, 3000));
        click(host.top(), R.id.edu_v_headview_right);
        tap("添加管理员");
        View page = fragment(SpaceManageAddFragment.class).getView();
        EditText search = (EditText) page.findViewById(R.id.edu_f_space_search);
        search.setText("老师");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        view("刘老师");
        RecyclerView list = (RecyclerView) page.findViewById(R.id.edu_f_space_manager_list);
        // The count after the first search. Repeating the same search must give the same count, so
        // results replace the list rather than being added to it.
        int found = list.getAdapter().getItemCount();
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(found, list.getAdapter().getItemCount());
        online(false);
        // The admin list's refresh layout has its own id; the offline then online pulls must ask
        // for page 2 only once.
        loadMore(page.findViewById(R.id.edu_f_smart_refresh));
        online(true);
        loadMore(page.findViewById(R.id.edu_f_smart_refresh));
        assertEquals(1, asked("/admin/user?", 2));
    }

    /** Taps v with the network gone, then again once it is back. */
    private void tapOfflineThenOnline(View v) {
        // The offline tap fails. The online tap must then add a like, not remove one, so the likes
        // list ends holding just this user.
        online(false);
        v.performClick();
        online(true);
        v.performClick();
    }

    @Test
    public void aLikeTappedOfflineIsALikeWhenTappedAgainOnline() {
        space(login("parent130", "par123", ParentMainActivity.class), 1);
        tapOfflineThenOnline(inRow("孙爸爸的读书笔记", R.id.edu_i_tv_good));
        assertTrue(host.runUntil(() -> table("posts").contains("\"likes\":[\"130\"]"), 3000));
        tap("孙爸爸的读书笔记");
        assertTrue(host.runUntilTop(SpaceCommonActivity.class, 3000));
        tapOfflineThenOnline(inRow("写得真好", R.id.edu_i_space_good));
        assertTrue(host.runUntil(() -> table("comments").contains("写得真好\",\"createDate\":\"2024-03-06 09:00:00\",\"likes\":[\"130\"]"), 3000));
        tap("好的呀");
        assertTrue(fragment(SpaceReplyFragment.class) != null);
        tapOfflineThenOnline(inRow("一起读吧", R.id.edu_i_space_good));
        assertTrue(host.runUntil(() -> table("comments").contains("一起读吧\",\"createDate\":\"2024-03-06 10:00:00\",\"likes\":[\"130\"]"), 3000));
    }

    @Test
    public void aQuestionsFollowUpSendsItsPicturesAfterTheVideoPopupIsDismissed() throws Exception {
        login("parent130", "par123", ParentMainActivity.class);
        // Builds the question from JSON and opens the answer screen straight from it, skipping the
        // lists.
        PublicAnswerEntity qa = Convert.fromJson("{\"id\":\"qa130\",\"publicId\":\"sp14\",\"createById\":\"130\",\"status\":1}", PublicAnswerEntity.class);
        Activity answer = host.start(PublicAnswerActivity.class, new Intent().putExtra("AnswerEntity", qa));
        tap("追问");
        File png = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(answer).callOnActivityResult(21, Activity.RESULT_OK, picked(png));
        click(answer, R.id.edu_act_answer_video);
        // Dismissing the video popup without picking must keep the picture picked earlier.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        click(answer, R.id.edu_v_headview_right);
        // The follow-up row for qa130 must carry a non-empty pictureIds; on failure the message is
        // the latest toast.
        assertTrue(toast(), host.runUntil(() -> table("pms").matches(".*\"qaId\":\"qa130\"[^}]*\"pictureIds\":\"[^\"]+\".*"), 5000));
    }
}
