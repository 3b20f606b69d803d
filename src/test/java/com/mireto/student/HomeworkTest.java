package com.mireto.student;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mireto.AppTestBase;
import com.mireto.R;
import com.mireto.parent.activity.ParentMainActivity;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.student.activity.StudentMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The homework tab's 老师布置 and 已完成, and the parent's homework row (student60 hands in hw1; student62 has it handed in). */
public class HomeworkTest extends AppTestBase {

    /** Waits for a shown text containing text and taps it (a list row through its list). */
    private void tap(String text) {
        TextView[] t = new TextView[1];
        assertTrue(text + " never shows\n" + host.describe(), host.runUntil(() -> (t[0] = find(host.top().getWindow().getDecorView(), text)) != null, 8000));
        if (t[0].getParent() instanceof ListView) {
            ListView lv = (ListView) t[0].getParent();
            lv.performItemClick(t[0], lv.getPositionForView(t[0]), 0);
        } else {
            t[0].performClick();
        }
        host.run(300);
    }

    private void homework(String login, String row) {
        login(login, "stu123", StudentMainActivity.class);
        ((ViewGroup) host.top().findViewById(R.id.ntb_main)).getChildAt(1).performClick();
        tap(row);
        assertTrue(host.runUntilTop(StuHWGeneralActivity.class, 3000));
    }

    @Test
    public void studentAnswersAndHandsInHomeworkThenFindsItDone() {
        homework("student60", "老师布置");
        tap("课堂练习");
        tap("1. 《大青树下的小学》");
        tap("A. 边疆");
        tap("A. 泰戈尔");
        tap("第2题    已答 A");
        tap("A. 泰戈尔  ✓");
        tap("交卷");
        ListView list = host.top().findViewById(R.id.tea_f_list_view);
        assertTrue(host.runUntil(() -> "提交成功".equals(toast()) && find(host.top().getWindow().getDecorView(), "老师布置") != null
                && list.isShown() && list.getAdapter() != null && list.getAdapter().isEmpty(), 5000));
        host.top().finish();
        tap("已完成");
        tap("课堂练习（已提交）");
        tap("第1题    已答 A");
    }

    @Test
    public void handedInHomeworkRefusesAnotherAnswer() {
        homework("student62", "已完成");
        tap("课堂练习（已提交）");
        tap("第1题    已答 A");
        tap("B. 城市");
        assertEquals("作业已提交", toast());
    }

    @Test
    public void parentOpensTheChildsHandedInHomework() {
        login("parent61", "par123", ParentMainActivity.class);
        tap("[作业] 课堂练习");
        assertTrue(host.runUntilTop(StuHWGeneralActivity.class, 3000));
        tap("第2题    已答 B");
    }
}
