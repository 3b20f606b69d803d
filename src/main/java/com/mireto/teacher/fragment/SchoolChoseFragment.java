package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.SCManageEvent;
import com.mireto.teacher.activity.SchoolExActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.CheckEntity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 学校管理 screen 2: search a school by name; the one tapped becomes the teacher's new school.
 */
public class SchoolChoseFragment extends Fragment {
    private Context mContext;
    private SchoolExActivity act;
    private View view;
    private EditText et_name;
    private ListView lv;
    private List<CheckEntity> schools = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (SchoolExActivity) getActivity();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_list, container, false);
            View head = view.findViewById(R.id.tea_f_list_head);
            ((TextView) head.findViewById(R.id.edu_v_headview_title)).setText("选择学校");
            TextView tv_right = head.findViewById(R.id.edu_v_headview_right);
            tv_right.setText("搜索");
            StatusBarUtil.setPaddingSmart(mContext, head);
            head.findViewById(R.id.edu_v_headview_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.switchFragment(1);
                }
            });
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initDatas();
                }
            });
            et_name = view.findViewById(R.id.tea_f_list_edit);
            et_name.setVisibility(View.VISIBLE);
            et_name.setHint("输入学校名称");
            lv = view.findViewById(R.id.tea_f_list_view);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    CheckEntity school = schools.get(position);
                    act.setTarget(school);
                    EventBus.getDefault().post(new SCManageEvent(school.getId(), school.getName()));
                    act.switchFragment(1);
                }
            });
            initDatas();
        }
        return view;
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        String url = Urls.URL_GET_SearchSchools + "?pageNo=1&pageSize=100&name=" + URLEncoder.encode(et_name.getText().toString().trim());
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                if (ConnectUtil.checkError(mContext, response.body(), "请求失败")) {
                    return;
                }
                schools.clear();
                List<String> names = new ArrayList<>();
                try {
                    JSONArray list = new JSONObject(response.body()).getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject o = list.getJSONObject(i);
                        schools.add(new CheckEntity(o.getString("id"), o.getString("name")));
                        names.add(o.getString("name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lv.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
            }
        });
    }
}
