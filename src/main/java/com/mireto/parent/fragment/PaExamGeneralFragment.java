/*
 * Shows a child's results for one exam in the parent app. The exam id, record id and type come
 * from the host activity, and the examination is fetched for the child id stored under "ChildId".
 * Every section's questions are then flattened into one list. For offline exams a grid of recorded
 * attempts is shown as well, and tapping one stores its id on the activity and reloads. Data is
 * fetched again on each resume and each time the fragment is shown again, and hiding the fragment
 * stops the InstancePlayer.
 */
package com.mireto.parent.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.SpannerUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.CustomGridView;
import com.mireto.parent.activity.ExamPreviewActivity;
import com.mireto.parent.activity.ParentCommonActivity;
import com.mireto.student.adapter.StuESAdapter;
import com.mireto.student.adapter.StuRecordAdapter;
import com.mireto.student.entity.ExamRecord;
import com.mireto.student.entity.StuExaminationItem;
import com.mireto.student.entity.StuExaminationModel;
import com.mireto.student.entity.StuQueItem;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class PaExamGeneralFragment extends Fragment {
    private ListView listview;
    private CustomGridView gridview;
    private StuESAdapter adapter;
    private StuRecordAdapter grid_adpter;
    private View view;
    private LinearLayout ll_record, ll_headview;
    private ParentCommonActivity act;
    private ImageView imv_back;
    private Context mContext;
    private List<StuQueItem> mQuestion = new ArrayList<>();
    private List<ExamRecord> records = new ArrayList<>();
    private String recordId;

    /**
     * The host must be a ParentCommonActivity, since requests and clicks read its exam id, record
     * id and type.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ParentCommonActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and is reused if the view is created again, so
        // initView's adapters and listeners stay in place.
        if (view == null) {
            view = inflater.inflate(R.layout.stu_f_exam_general, container, false);
            initView();
        }
        return view;
    }

    /**
     * Reloads on every resume, including after the preview screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        initDatas();
    }

    /**
     * Becoming visible reloads the data; becoming hidden stops the InstancePlayer if one exists.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initDatas();
        } else {
            if (InstancePlayer.getInstance() != null) {
                InstancePlayer.getInstance().stop();
            }
        }
    }

    private void initView() {
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_stu_gen_head);
        ((TextView) ll_headview.findViewById(R.id.edu_v_headview_title)).setText("考试");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        TextView tv_content = (TextView) view.findViewById(R.id.edu_f_stu_gen_content);
        tv_content.setText(act.getContent());
        ll_record = (LinearLayout) view.findViewById(R.id.edu_f_stu_gen_recorde);
        listview = (ListView) view.findViewById(R.id.edu_f_stu_gen_list);
        adapter = new StuESAdapter(mContext, mQuestion);
        // The list adapter runs with status 3, the same status the preview intent carries.
        adapter.setStatus(3);
        listview.setAdapter(adapter);
        gridview = (CustomGridView) view.findViewById(R.id.edu_f_stu_gen_grid);
        grid_adpter = new StuRecordAdapter(mContext, records);
        gridview.setAdapter(grid_adpter);

        setClick();
    }

    /**
     * Nothing is fetched while offline: a toast is shown and the current lists stay as they are.
     */
    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String eid = act.getEid();
            // Kept in a field so the preview intent sends the record id that was read for this
            // load.
            recordId = act.getRecordId();
            String url = Urls.URL_GET_StudentExamination + "?studentId="
                    + SharedPreferencesUtil.getString(mContext, "ChildId")
                    + "&examinationId=" + eid;
            // Offline exams add the chosen record as index. For example, exam id E1 and record R2
            // give "...&examinationId=E1&index=R2". Other types request without an index.
            if (TextUtils.equals(act.getType(), "exam_offline")) {
                url = url + "&index=" + recordId;
            }

            GetRequest<String> request = OkGo.<String>get(url)
                    .cacheKey("StuExamGeneralFragment_" + url)
                    .cacheMode(CacheMode.NO_CACHE);
            request.execute(new EduCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    String json = response.body();
                    boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                    if (!error) {
                        // Any parse failure, such as a missing question list, is only printed, and
                        // both lists stay as they were.
                        try {
                            StuExaminationModel stuExaminationModel = Convert.fromJson(json, StuExaminationModel.class);
                            List<StuExaminationItem> info = stuExaminationModel.getQuestionList().getList();
                            List<ExamRecord> recos = stuExaminationModel.getStu_exam_record();
                            // Records are handled before questions, so the grid still updates when
                            // the question list is empty.
                            initRecord(recos);
                            // An empty or absent question list keeps the previous questions on
                            // screen.
                            if (info != null && !info.isEmpty()) {
                                mQuestion.clear();
                                dealData(info);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    //线下考试时的考试记录菜单
    private void initRecord(List<ExamRecord> recos) {
        // Only offline exams show the record bar and grid; for other types both are hidden.
        if (TextUtils.equals(act.getType(), "exam_offline")) {
            ll_record.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.VISIBLE);
            // An empty record list leaves the previous records in place.
            if (recos != null && !recos.isEmpty()) {
                records.clear();
                records.addAll(recos);
                grid_adpter.setDatas(records);

                // Highlights the record whose id matches the activity's current record id. With no
                // match the highlighted index is not changed, and if several match, the last one
                // wins.
                for (int i = 0; i < recos.size(); i++) {
                    if (TextUtils.equals(act.getRecordId(), recos.get(i).getId())) {
                        grid_adpter.setIndex(i);
                    }
                }
            }

        } else {
            ll_record.setVisibility(View.GONE);
            gridview.setVisibility(View.GONE);
        }
    }

    private void dealData(List<StuExaminationItem> info) {
        // Cleared here as well, so dealData rebuilds the list from scratch whatever the caller
        // did.
        mQuestion.clear();
        // Questions keep section order: sections holding [a, b] and [c] give a, b, c.
        for (StuExaminationItem item : info) {
            List<StuQueItem> list = item.getQuestionItems();
            mQuestion.addAll(list);
        }
        for (StuQueItem child : mQuestion) {
            SpannerUtil.dealContent(mContext, child, adapter);
        }
        adapter.setDatas(mQuestion);
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
        // The list adapter reports a tapped question's position as an Integer; other values are
        // ignored.
        adapter.setCallback(new TextCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof Integer) {
                    int position = Integer.valueOf(o.toString());
                    Intent intent = new Intent();
                    intent.setClass(mContext, ExamPreviewActivity.class);
                    intent.putExtra("eid", act.getEid());
                    intent.putExtra("position", position);
                    // recordId is the value read at the start of the last load.
                    intent.putExtra("recordId", recordId);
                    intent.putExtra("type", act.getType());
                    intent.putExtra("status", 3);
                    act.startActivity(intent);
                }
            }
        });

        // Switching records resets the view: the list scrolls to the top and playback stops before
        // the reload.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.notifyDataSetChanged();
                listview.setSelection(0);
                if (InstancePlayer.getInstance() != null) {
                    InstancePlayer.getInstance().stop();
                }
                ExamRecord record = records.get(position);
                if (record != null && !TextUtils.isEmpty(record.getId())) {
                    // The activity's record id must change before initDatas, which reads it back
                    // into recordId and into the request URL.
                    act.setRecordId(record.getId());
                    initDatas();
                }
                // The tapped cell is highlighted even when its record has no id and no reload
                // happens.
                grid_adpter.setIndex(position);

            }
        });
    }

}
