/*
 * Loads the parent's children, picks one child, saves its id under SharedPreferences "ChildId",
 * and then fetches that child's tasks as a single page of up to 100. items holds the raw JSON
 * objects and rows holds the display strings. The two lists are filled in step, so a list position
 * indexes both. A click sends exams and homework to different screens, depending on the item's
 * type.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.activity.ParentCommonActivity;
import com.mireto.student.activity.StuHWGeneralActivity;
import com.mireto.teacher.callback.EduCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Parent's 作业 tab: the default child (getAllChildrenOfParent, kept as SP ChildId) and the child's
 * homework and exams; an exam opens PaExamGeneralFragment in ParentCommonActivity, a handed-in
 * homework the child's answers (StuAlreadyParentFragment, as the student's 已完成 row does).
 */
public class ChildHWFragment extends Fragment {
    private Context mContext;
    private View view;
    /**
     * items and rows must stay the same length and order, because onItemClick looks up items by
     * the row position the adapter reports.
     */
    private List<JsonObject> items = new ArrayList<>();
    private List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused. Data is requested only on that first build, so a
        // later onCreateView does not reload the list.
        if (view == null) {
            view = inflater.inflate(R.layout.parent_f_list, container, false);
            View head = view.findViewById(R.id.edu_f_list_head);
            ((TextView) head.findViewById(R.id.edu_v_headview_title)).setText("作业");
            head.findViewById(R.id.edu_v_headview_back).setVisibility(View.INVISIBLE);
            StatusBarUtil.setPaddingSmart(mContext, head);
            adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, rows);
            ListView listView = (ListView) view.findViewById(R.id.edu_f_list_view);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    JsonObject item = items.get(position);
                    // A missing type reads as "", which does not start with "exam", so an item
                    // without a type opens as homework.
                    if (get(item, "type").startsWith("exam")) {
                        Intent intent = new Intent(mContext, ParentCommonActivity.class);
                        intent.putExtra("fragment", "PaExamGeneralFragment");
                        intent.putExtra("eid", get(item, "id"));
                        intent.putExtra("content", get(item, "content"));
                        intent.putExtra("type", get(item, "type"));
                        intent.putExtra("recordId", get(item, "recordId"));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, StuHWGeneralActivity.class);
                        intent.putExtra("fragment", "StuAlreadyParentFragment");
                        intent.putExtra("hid", get(item, "id"));
                        // The student id comes from the value that getDatas saved, not from the
                        // item itself.
                        intent.putExtra("studentId", SharedPreferencesUtil.getString(mContext, "ChildId"));
                        startActivity(intent);
                    }
                }
            });
            getDatas();
        }
        return view;
    }

    /**
     * Returns "" for a missing key, so callers can use startsWith and equals without null checks.
     */
    private static String get(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /**
     * The adapter may still be null if this is called before onCreateView, which is why the notify
     * call is guarded. Both lists are still cleared in that case.
     */
    public void clealAll() {
        items.clear();
        rows.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void getDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        OkGo.<String>post(Urls.URL_PUT_GetAllChildrenOfParent).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                JsonArray children = ConnectUtil.checkError(mContext, json, "请求失败") ? null : Convert.fromJson(json, JsonArray.class);
                // An error body, a null parse or an empty array leaves ChildId and the list
                // unchanged.
                if (children == null || children.size() == 0) {
                    return;
                }
                // The first child is the fallback, and any child whose ifDefault reads "true"
                // replaces it. Example: with children [A, B(ifDefault true)], B is chosen; with
                // none marked, A is chosen. If several are marked, the last one wins.
                JsonObject child = children.get(0).getAsJsonObject();
                for (JsonElement e : children) {
                    if ("true".equals(get(e.getAsJsonObject(), "ifDefault"))) {
                        child = e.getAsJsonObject();
                    }
                }
                // Saved before the tasks load, so the homework click and other screens reading
                // "ChildId" use the same child.
                SharedPreferencesUtil.putString(mContext, "ChildId", get(child, "id"));
                getTasks(get(child, "id"));
            }
        });
    }

    private void getTasks(String childId) {
        String url = Urls.URL_GET_GetHomeworkAndExamListByStudent + "?studentId=" + childId + "&pageNo=1&pageSize=100";
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                JsonObject page = ConnectUtil.checkError(mContext, json, "请求失败") ? null : Convert.fromJson(json, JsonObject.class);
                // The old rows are cleared only once a response with a "list" arrives, so a failed
                // reload keeps the previous rows on screen.
                if (page != null && page.has("list")) {
                    clealAll();
                    for (JsonElement e : page.getAsJsonArray("list")) {
                        JsonObject item = e.getAsJsonObject();
                        items.add(item);
                        // Example: an item with type "exam…" and name "期中" shows as "[考试] 期中".
                        // Every other type gets the "[作业] " prefix.
                        rows.add((get(item, "type").startsWith("exam") ? "[考试] " : "[作业] ") + get(item, "name"));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
