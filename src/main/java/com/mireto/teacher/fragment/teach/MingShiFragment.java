/*
 * Builds a teacher-side screen inside TeachActivity with one tab per subject. It fetches a subject
 * configuration list over the network and creates a MingShiChildFragment page for each subject.
 * onAttach stores the host activity, and onCreateView inflates the layout once and runs initView.
 * initView reads the "filter" and "title" intent extras, then calls initData, whose response
 * callback hands the list to dealConfiguration. When filter is "read", only the subjects 语文 and 英语
 * become tabs. setIndicator reaches into TabLayout's internal tab strip by reflection to give
 * every tab equal width and fixed side margins.
 */
package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.adapter.FViewPagerAdapter;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.LoadingHintView;
import com.mireto.student.entity.ConfigureBook;
import com.mireto.student.entity.SubjectTag;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.callback.EduCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MingShiFragment extends Fragment {
    private Context mContext;
    /**
     * Set in onAttach by casting the host activity, so this fragment can only be attached to a
     * TeachActivity; initView and the back button depend on it.
     */
    private TeachActivity act;

    private View view;
    private LoadingHintView ll_loading;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FViewPagerAdapter reAdapter;
    private LinearLayout ll_headview;
    private ImageView imv_back;
    private TextView tv_title;
    /**
     * Copied into every child fragment and compared with "read" to decide which subjects get a
     * tab; null when the intent has no such extra, which then admits every subject.
     */
    private String filter;//read表示阅读

    /**
     * The same list instance is handed to reAdapter, so dealConfiguration refills this list in
     * place rather than replacing it.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        act = (TeachActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so initView, and with it the network
        // request, runs only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.edu_f_weike, container, false);
            initView();
        }
        return view;
    }

    private void initView(){
        ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_stu_wrong_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("名师课堂");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        ll_loading = (LoadingHintView) view.findViewById(R.id.edu_f_weike_loadHint);
        tabLayout = (TabLayout) view.findViewById(R.id.edu_f_weike_tablayout);
        viewPager = (ViewPager) view.findViewById(R.id.edu_f_weike_viewpager);

        filter = act.getDataIntent().getStringExtra("filter");
        reAdapter = new FViewPagerAdapter(getChildFragmentManager(), fragmentList);
        String title = act.getDataIntent().getStringExtra("title");
        // A missing or empty title clears the text instead of keeping "名师课堂", so the default set
        // above never survives initView.
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }else{
            tv_title.setText("");
        }

        initData();
        setClick();
    }

    private void initData() {
        // Without a connection only a toast is shown: the loading view stays hidden and no tabs
        // are built.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String userId = SharedPreferencesUtil.getString(mContext,"userId");
            // With no stored userId nothing happens at all, with no toast and no request.
            if(!TextUtils.isEmpty(userId)){
                ll_loading.show();
                OkGo.<String>get(Urls.URL_GET_StudyMateDispatch)
                        .cacheMode(CacheMode.NO_CACHE)
                        .execute(new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String body = response.body();
                                // checkError reports a failed body as true; the loading hint is
                                // cancelled on both branches so it never stays on screen.
                                boolean errorTip = ConnectUtil.checkError(mContext, body, "请求失败");
                                if (errorTip) {//加载失败
                                    ll_loading.cancle();
                                } else {//加载成功
                                    List<ConfigureBook> bookList = Convert.jsonToList(body, ConfigureBook[].class);
                                    // A null or empty list leaves the pager without an adapter and
                                    // the tab layout empty.
                                    if (bookList != null && !bookList.isEmpty()) {
                                        dealConfiguration(bookList);
                                    }
                                    ll_loading.cancle();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                ToastUtil.showShortToast("请求失败");
                                ll_loading.cancle();
                            }
                        });
            }
        }
    }

    private void dealConfiguration(List<ConfigureBook> bookList){
        fragmentList.clear();
        for (ConfigureBook categoryConfiguration : bookList) {

            // Defaults keep a config with no book or subject tag usable: the tab gets empty text
            // and the child gets an empty tag id.
            String tagId = "";
            String subjectName = "";
            if (categoryConfiguration.getBookTag() != null) {
                tagId = categoryConfiguration.getBookTag().getId();
            }
            SubjectTag subjectTag = categoryConfiguration.getSubjectTag();
            if (subjectTag != null) {
                subjectTag.getId();
                subjectName = subjectTag.getName();
            }
            if(TextUtils.equals(filter, "read")){
                if(TextUtils.equals(subjectName, "语文") | TextUtils.equals(subjectName, "英语")){
                    tabLayout.addTab(tabLayout.newTab().setText(subjectName));
                    MingShiChildFragment child = new MingShiChildFragment();
                    child.setTagId(tagId);
                    child.setFilter(filter);
                    fragmentList.add(child);
                }
            }else {
                tabLayout.addTab(tabLayout.newTab().setText(subjectName));
                MingShiChildFragment child = new MingShiChildFragment();
                child.setTagId(tagId);
                child.setFilter(filter);
                fragmentList.add(child);
            }
        }

        // The adapter is attached only after fragmentList is filled, so the pager sees the final
        // page count.
        viewPager.setAdapter(reAdapter);
        // The runnable is queued now but runs after setupWithViewPager below has rebuilt the tabs,
        // so it adjusts the final tab views rather than the ones added in the loop.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout, 5,5);
            }
        });
        // setupWithViewPager recreates the tabs from the adapter, which is why the loop below sets
        // the subject names again on the recreated tabs.
        tabLayout.setupWithViewPager(viewPager);
        // The counter advances only for subjects that received a page, mirroring the first loop.
        // For example, with filter "read" and subjects [数学, 语文, 英语], 语文 goes to tab 0 and 英语 to
        // tab 1.
        int position = 0;
        for (ConfigureBook categoryConfiguration : bookList) {
            String subjectName = "";
            SubjectTag subjectTag = categoryConfiguration.getSubjectTag();
            if (subjectTag != null) {
                subjectName = subjectTag.getName();
            }
            if(TextUtils.equals(filter, "read")){
                if(TextUtils.equals(subjectName, "语文") | TextUtils.equals(subjectName, "英语")){
                    tabLayout.getTabAt(position).setText(subjectName);
                    position++;
                }
            }else {
                tabLayout.getTabAt(position).setText(subjectName);
                position++;
            }
        }
    }

    private void setClick(){
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                act.finish();
            }
        });
    }

    /**
     * Looks up "mTabStrip" on the exact runtime class, since getDeclaredField ignores inherited
     * fields. If the field is absent, the method logs and returns without changing anything.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dip to pixels with the system display metrics, and the int cast truncates; 5
        // dip at density 1.5 gives 7.5, stored as 7 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        // Each tab view gets zero padding, width 0 with weight 1 so all tabs share the strip width
        // equally, plus the computed side margins; invalidate requests a redraw with the new
        // params.
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
