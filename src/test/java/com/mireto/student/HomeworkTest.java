/*
 * Drives the student and parent homework screens through the shared host by logging in, tapping
 * visible texts and waiting on the top activity, toasts and list adapters. homework logs in, opens
 * the second bottom tab and taps a row, and the general homework activity must be on top before a
 * test taps further. tap finds its text through shows, then runs the host briefly so the click's
 * queued work settles before the next step.
 */
package com.mireto.student;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mireto.AppTestBase;
import com.mireto.R;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.student.activity.StudentMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The homework tab's 老师布置, 已完成 and 好题试做, and the parent's homework row (student60 hands in hw1 and e1; student62 has hw1 handed in). */
public class HomeworkTest extends AppTestBase {

    /** Waits for the top screen to show a text containing text. */
    private TextView shows(String text) {
        // A one-element array lets the lambda keep the found view, since a lambda may only capture
        // effectively final locals.
        TextView[] t = new TextView[1];
        // Polls for up to 8000 ms, and on failure the message carries host.describe() so the
        // screen's state shows in the report.
        assertTrue(text + " never shows\n" + host.describe(), host.runUntil(() -> (t[0] = find(host.top().getWindow().getDecorView(), text)) != null, 8000));
        return t[0];
    }

    /** Taps a shown text (a list row through its list). */
    private void tap(String text) {
        TextView t = shows(text);
        // A TextView whose parent is a ListView is a row, and performClick on it would not reach
        // the list's item listener, so the click goes through performItemClick with the row's
        // position.
        if (t.getParent() instanceof ListView) {
            ((ListView) t.getParent()).performItemClick(t, ((ListView) t.getParent()).getPositionForView(t), 0);
        } else {
            t.performClick();
        }
        // Gives the click's posted work 300 ms to run.
        host.run(300);
    }

    private void homework(String login, String row) {
        login(login, "stu123", StudentMainActivity.class);
        ((ViewGroup) host.top().findViewById(R.id.ntb_main)).getChildAt(1).performClick();
        tap(row);
        // Fails unless the tapped row brings the general homework activity to the top within 3000
        // ms.
        assertTrue(host.runUntilTop(StuHWGeneralActivity.class, 3000));
    }

    @Test
    public void studentAnswersAndHandsInHomeworkThenFindsItDone() {
        homework("student60", "老师布置");
        tap("课堂练习");
        tap("1. 《大青树下的小学》");
        tap("A. 边疆");
        tap("A. 泰戈尔");
        shows("第2题    已答 A");
        // Hands in after both questions are answered.
        tap("交卷");
        shows("老师布置");
        // Waits for both the success toast and an empty assigned list, since handed-in homework
        // leaves 老师布置.
        assertTrue(host.runUntil(() -> {
            ListView list = host.top().findViewById(R.id.tea_f_list_view);
            return "提交成功".equals(toast()) && list.getAdapter() != null && list.getAdapter().isEmpty();
        }, 5000));
        // Closing the homework screen returns to the tab, where 已完成 can be tapped.
        host.top().finish();
        tap("已完成");
        tap("课堂练习（已提交）");
        // The answer given before handing in is still shown in the done copy.
        shows("第1题    已答 A");
    }

    @Test
    public void handedInHomeworkRefusesAnotherAnswer() {
        homework("student62", "已完成");
        tap("课堂练习（已提交）");
        tap("第1题    已答 A");
        tap("B. 城市");
        // On handed-in homework, picking another option only shows this toast.
        assertEquals("作业已提交", toast());
    }

    @Test
    public void parentOpensTheChildsHandedInHomework() {
        login("parent61", "par123", ParentMainActivity.class);
        tap("[作业] 课堂练习");
        assertTrue(host.runUntilTop(StuHWGeneralActivity.class, 3000));
        shows("第2题    已答 B");
    }

    @Test
    public void studentAnswersAndHandsInAnExam() {
        homework("student60", "好题试做");
        tap("第一单元测验");
        tap("2. 《花的学校》的作者是谁？    未答");
        // The question tap opens a popup for a typed answer, and the shadow application keeps the
        // latest popup shown.
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) input.findViewById(R.id.edu_v_space_input_text)).setText("泰戈尔");
        input.findViewById(R.id.edu_v_space_input_send).performClick();
        shows("答：泰戈尔");
        tap("交卷");
        tap("第一单元测验（已交卷）");
        tap("答：泰戈尔");
        // Tapping an answer in a handed-in exam shows this toast.
        assertEquals("已交卷", toast());
    }
}
