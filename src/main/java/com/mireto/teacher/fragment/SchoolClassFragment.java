package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.SCManageEvent;
import com.mireto.teacher.activity.SchoolExActivity;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.TeaClassInfo;
import com.mireto.teacher.entity.TestNjChild;
import com.mireto.teacher.entity.TestNjClass;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校管理 screen 3: the grades and classes of the chosen school; "确定" hands the ticked classes
 * to SchoolGenralFragment.
 */
public class SchoolClassFragment extends Fragment {
    private Context mContext;
    private SchoolExActivity act;
    private View view;
    private ListView lv;
    private List<TestNjChild> classes = new ArrayList<>();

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
            ((TextView) head.findViewById(R.id.edu_v_headview_title)).setText("添加班级");
            TextView tv_right = head.findViewById(R.id.edu_v_headview_right);
            tv_right.setText("确定");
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
                    List<TestNjChild> checked = new ArrayList<>();
                    for (int i = 0; i < classes.size(); i++) {
                        if (lv.isItemChecked(i)) {
                            checked.add(classes.get(i));
                        }
                    }
                    EventBus.getDefault().post(new SCManageEvent(checked));
                    act.switchFragment(1);
                }
            });
            lv = view.findViewById(R.id.tea_f_list_view);
            lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            initDatas();
        }
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initDatas();
        }
    }

    private void initDatas() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }
        if (act.getTarget() == null) {
            return;
        }
        String url = Urls.URL_GET_NJBySchoolId + "?schoolId=" + act.getTarget().getId() + "&withClass=y";
        OkGo.<String>get(url).cacheMode(CacheMode.NO_CACHE).execute(new EduCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                if (ConnectUtil.checkError(mContext, response.body(), "请求失败")) {
                    return;
                }
                List<TestNjClass> grades = Convert.jsonToList(response.body(), TestNjClass[].class);
                classes.clear();
                List<String> names = new ArrayList<>();
                if (grades != null) {
                    for (TestNjClass grade : grades) {
                        if (grade.getClasslist() != null) {
                            for (TestNjChild child : grade.getClasslist()) {
                                classes.add(child);
                                names.add(grade.getName() + " " + child.getName());
                            }
                        }
                    }
                }
                lv.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_multiple_choice, names));
                for (int i = 0; i < classes.size(); i++) {
                    for (TeaClassInfo info : act.getClassList()) {
                        if (TextUtils.equals(info.getClassId(), classes.get(i).getId())) {
                            lv.setItemChecked(i, true);
                        }
                    }
                }
            }
        });
    }
}
