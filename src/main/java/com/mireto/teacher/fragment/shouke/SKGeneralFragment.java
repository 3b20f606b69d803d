/*
 * Runs a small step machine on one list. Step 0 lists the teacher's classes or the student's open
 * lessons, step 1 lists the textbooks, and step 2 waits for the lesson reply. onLoaded reads each
 * reply according to step, onItem moves step forward, and onBack goes back to step 0 by reloading
 * the first list. isTeacher, read once from the stored ROLE, decides the path, and on the student
 * path step is never raised above 0.
 */
package com.mireto.teacher.fragment.shouke;

import android.content.Intent;
import android.text.TextUtils;

import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.teacher.activity.ShoukeActivity;
import com.mireto.teacher.activity.StuSkActivity;
import com.mireto.teacher.entity.ChangeClassEntity;
import com.mireto.teacher.fragment.TeaListFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂授课: a teacher picks the class, then the textbook, which opens the class's lesson
 * (ShoukeActivity); a student picks one of the lessons open in the class (StuSkActivity).
 */
public class SKGeneralFragment extends TeaListFragment {
    private boolean isTeacher;
    private int step;
    private String classId;
    private List<ChangeClassEntity> classes = new ArrayList<>();
    private List<ConfigureBook> books = new ArrayList<>();
    private List<JSONObject> classRooms = new ArrayList<>();

    @Override
    protected void initView() {
        // Only the exact value ROLE_TEACHER counts as teacher; any other or missing role follows
        // the student path.
        isTeacher = TextUtils.equals(SharedPreferencesUtil.getString(mContext, "ROLE"), "ROLE_TEACHER");
        initClasses();
    }

    /** Step 0: the teacher's classes, or for a student the lessons open in the student's class. */
    private void initClasses() {
        // step is reset before the request so that the reply is read as the first list.
        step = 0;
        tv_title.setText(isTeacher ? "选择班级" : "课堂");
        request(isTeacher ? Urls.URL_GET_CLASSES + "?id=" + SharedPreferencesUtil.getString(mContext, "userId")
                : Urls.URL_GET_ClassRooms + "?classId=" + SharedPreferencesUtil.getString(mContext, "DefaultClass"), null);
    }

    @Override
    protected void onLoaded(String json) throws Exception {
        List<String> names = new ArrayList<>();
        if (step == 2) {
            // The reply is the classroom object itself, which startLesson reads directly, and the
            // list is left unchanged.
            startLesson(new JSONObject(json), ShoukeActivity.class);
            return;
        } else if (step == 1) {
            books.clear();
            // A null result from Convert leaves books empty, so the list shows no rows.
            List<ConfigureBook> list = Convert.jsonToList(json, ConfigureBook[].class);
            if (list != null) {
                books.addAll(list);
            }
            for (ConfigureBook book : books) {
                names.add(book.getBookTag().getName());
            }
        } else if (isTeacher) {
            classes.clear();
            List<ChangeClassEntity> list = Convert.jsonToList(json, ChangeClassEntity[].class);
            if (list != null) {
                classes.addAll(list);
            }
            for (ChangeClassEntity entity : classes) {
                names.add(entity.getClassName());
            }
        } else {
            classRooms.clear();
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                classRooms.add(array.getJSONObject(i));
                // Each row is subject and bookName joined by two spaces; a missing key gives an
                // empty string.
                names.add(array.getJSONObject(i).optString("subject") + "  " + array.getJSONObject(i).optString("bookName"));
            }
            if (names.isEmpty()) {
                ToastUtil.showShortToast("当前没有正在进行的课堂");
            }
        }
        show(names, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onItem(int position) {
        if (!isTeacher) {
            // Student rows map one to one onto classRooms, which is filled in the same loop as the
            // names.
            startLesson(classRooms.get(position), StuSkActivity.class);
        } else if (step == 0) {
            step = 1;
            // classId is kept for the step 2 request, which is sent from the textbook list.
            classId = classes.get(position).getClassId();
            tv_title.setText("选择教材");
            request(Urls.URL_GET_StudyMateDispatch, null);
        } else {
            // Opens the class's lesson for the textbook, or rejoins the one already open.
            step = 2;
            request(Urls.URL_GET_RefreshClassroom + "?classId=" + classId + "&textbookId=" + books.get(position).getBookTag().getId(), null);
        }
    }

    private void startLesson(JSONObject classRoom, Class<?> target) {
        // A teacher goes back to step 1, so the textbook list can still be used after the lesson
        // closes; a student stays at step 0.
        step = isTeacher ? 1 : 0;
        Intent intent = new Intent(mContext, target);
        // optString gives an empty string for any key the reply lacks, so these extras are never
        // null.
        intent.putExtra("classRoomId", classRoom.optString("id"));
        intent.putExtra("classId", classRoom.optString("classId"));
        intent.putExtra("textbookId", classRoom.optString("textbookId"));
        intent.putExtra("textId", classRoom.optString("textId"));
        intent.putExtra("subject", classRoom.optString("subject"));
        startActivity(intent);
    }

    @Override
    protected void onBack() {
        // From step 1 or 2, back reloads the class list instead of closing the activity.
        if (step > 0) {
            initClasses();
        } else {
            super.onBack();
        }
    }
}
