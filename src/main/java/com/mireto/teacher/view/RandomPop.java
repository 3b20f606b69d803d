/*
 * Shows a bottom sheet for picking a number of students at random from a class and then showing
 * who was picked. The constructor inflates the views, wires the clicks and starts an asynchronous
 * request for the class member list, which fills datas and the total label when it returns. The
 * sheet has two modes, tracked only by the text of the confirm button. In input mode the teacher
 * types a count, which is checked against datas and handed to leftCallback; setCommand switches to
 * result mode, which shows the matching students' heads in a horizontal row. Showing and closing
 * also toggle an optional hint view and the soft keyboard.
 */
package com.mireto.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.SoftInputUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.utils.UpLoadUtil;
import com.mireto.teacher.adapter.StudentHeadAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.PopCallBack;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.StudentInfo;
import com.mireto.teacher.fragment.shouke.Command;

import java.util.ArrayList;
import java.util.List;

public class RandomPop {

    private Context mContext;

    /**
     * Full member list from the server. It is replaced as a whole on each successful response and
     * used both as the count limit and to resolve picked ids.
     */
    private List<StudentInfo> datas = new ArrayList<>();
    /**
     * Students shown as picked. The adapter receives this same list object, so setCommand clears
     * and refills it in place.
     */
    private List<StudentInfo> checkList = new ArrayList<>();

    private WindowManager.LayoutParams lp;
    private TextView tv_total;// 总人数
    private EditText et_num;// 编辑框
    private ImageView imv_close;//关闭按钮
    private TextView tv_sure;// 确定
    private TextView tv_change;// 重选
    private RecyclerView rv_head;
    private LayoutInflater inflater;
    private View contentView;
    private PopupWindow popWind;
    private Activity act;
    private int screenWidth;

    private String classId;

    private StudentHeadAdapter adapter;

    private TextCallBackListener leftCallback;// popwindow中两个按钮的点击时间回调
    private PopCallBack rightCallback;
    private View hintView;

    public RandomPop(Activity act, String classId) {
        this.act = act;
        mContext = act.getApplicationContext();
        this.classId = classId;
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_random_pop, null);

        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        initViews();
        initPopWindow();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        tv_total = (TextView) contentView.findViewById(R.id.edu_v_common_pop_total);
        et_num = (EditText) contentView.findViewById(R.id.edu_v_common_pop_editext);
        imv_close = (ImageView) contentView.findViewById(R.id.edu_v_timer_close);
        tv_sure = (TextView) contentView.findViewById(R.id.edu_v_common_pop_left);
        tv_change = (TextView) contentView.findViewById(R.id.edu_v_common_pop_right);
        rv_head = (RecyclerView) contentView.findViewById(R.id.edu_f_random_recyclerview);

        rv_head.setHasFixedSize(true);
        rv_head.setNestedScrollingEnabled(false);
        //初始化LinearLayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // Horizontal row of head images, visible only in result mode.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_head.setLayoutManager(layoutManager);

        adapter = new StudentHeadAdapter(mContext, checkList);
        rv_head.setAdapter(adapter);

        setClick();
        // The request is asynchronous, so datas stays empty until the response arrives; until then
        // any typed count fails the range check.
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Offline, this shows a toast and returns. The list then stays empty for this instance,
        // because getData runs only from the constructor.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
            return;
        }

        // A null or empty classId skips the request without any message.
        if (!TextUtils.isEmpty(classId)) {
            OkGo.<String>get(Urls.URL_GET_Members + "?classId=" + classId)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String result = response.body();
                            // checkError decides from the body whether the server reported an
                            // error; only a body without an error is parsed.
                            boolean isError = ConnectUtil.checkError(mContext, result, "请求失败");
                            if (!isError) {
                                // A null parse result leaves the previous datas and total label
                                // untouched.
                                List<StudentInfo> resultList = Convert.jsonToList(result, StudentInfo[].class);
                                if (resultList != null) {
                                    datas.clear();
                                    datas.addAll(resultList);
                                    for (StudentInfo info : datas) {
                                        if (!TextUtils.isEmpty(info.getPhoto())) {
                                            // For each student with a photo key,
                                            // UpLoadUtil.getHeadURL is called with that key, the
                                            // student and the adapter.
                                            UpLoadUtil.getHeadURL(info.getPhoto(), info, adapter);
                                        }
                                    }
                                    // Example: 28 members gives the label 总数:28人.
                                    tv_total.setText("总数:" + datas.size() + "人");
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // On failure the total label is hidden, and datas keeps its earlier
                            // contents.
                            tv_total.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * 点击事件
     */
    private void setClick() {
        imv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tv_sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button label is the mode flag. 随机选人 means input mode; any other text means
                // result mode, where a click resets the sheet to input mode.
                if (TextUtils.equals(tv_sure.getText(), "随机选人")) {
                    if (!TextUtils.isEmpty(et_num.getText())) {
                        int num = Integer.valueOf(et_num.getText().toString());
                        // Example: with 30 members, an input of 5 passes and leftCallback receives
                        // the string 5, while 31 or 0 shows the same toast. An empty field only
                        // hides the keyboard.
                        if (num > 0 && num <= datas.size()) {
                            if (leftCallback != null) {
                                leftCallback.onSuccess(et_num.getText().toString());
                            }
                            SoftInputUtil.hideSoftInput(mContext, et_num);
                        } else {
                            ToastUtil.showShortToast("大于人数上限");
                        }
                    } else {
                        SoftInputUtil.hideSoftInput(mContext, et_num);
                    }
                } else {
                    // Back to input mode: clear the count, restore the label that marks input
                    // mode, and swap the result row for the input field and the total.
                    et_num.setText("");
                    tv_sure.setText("随机选人");
                    tv_change.setVisibility(View.GONE);
                    rv_head.setVisibility(View.GONE);
                    et_num.setVisibility(View.VISIBLE);
                    tv_total.setVisibility(View.VISIBLE);
                    SoftInputUtil.hideSoftInput(mContext, et_num);
                }
            }
        });

        // 右边按钮点击
        tv_change.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs the same count check as the input-mode branch and passes the field text to
                // leftCallback. In result mode the field is hidden, but it keeps the last count
                // unless a reset cleared it.
                if (!TextUtils.isEmpty(et_num.getText())) {
                    int num = Integer.valueOf(et_num.getText().toString());
                    if (num > 0 && num <= datas.size()) {
                        if (leftCallback != null) {
                            leftCallback.onSuccess(et_num.getText().toString());
                        }
                        SoftInputUtil.hideSoftInput(mContext, et_num);
                    } else {
                        ToastUtil.showShortToast("大于人数上限");
                    }
                } else {
                    SoftInputUtil.hideSoftInput(mContext, et_num);
                }
            }
        });
    }

    /**
     * 初始化PopWindow
     */
    private void initPopWindow() {
        // Full screen width and content height. Focusable, so the EditText can take input, and it
        // rises from the bottom with the given animation.
        popWind = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(true);
        popWind.setAnimationStyle(R.style.Animation_Bottom_Rising);
        popWind.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Sends every close, including outside taps, through dismiss() so the hint view is
                // hidden and the keyboard closed.
                dismiss();
            }
        });
    }

    /**
     * 设置宽度占屏幕的比例
     *
     * @param ratio <1的小数
     */
    public void setWidth(double ratio) {
        int width = (int) (screenWidth * ratio);
        popWind.setWidth(width);
    }

    /**
     * 在view下方显示
     */
    public void showAsDropDown(View v) {
        if (!act.isFinishing()) {
            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
            }
            popWind.showAsDropDown(v);
        }
    }

    /**
     * 在屏幕底部显示
     */
    public void showAtLocation(View v) {
        if (!act.isFinishing()) {
            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
            }
            // Requests the keyboard for the count field before the sheet appears at the bottom of
            // the screen.
            SoftInputUtil.showSoftInputFromWindow(act, et_num);
            popWind.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 隐藏PopWindow
     */
    public void dismiss() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        SoftInputUtil.hideSoftInput(mContext, et_num);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setLeftCallback(TextCallBackListener leftCallback) {
        this.leftCallback = leftCallback;
    }

    public void setRightCallback(PopCallBack rightCallback) {
        this.rightCallback = rightCallback;
    }

    public void setCommand(Command command) {
        // Command carries the ids chosen elsewhere; a null or empty list leaves the sheet in its
        // current mode.
        List<String> stuIds = command.getStuIds();

        if (stuIds == null || stuIds.isEmpty()) {
            return;
        }

        tv_sure.setText("重新选择");
        tv_change.setVisibility(View.VISIBLE);
        rv_head.setVisibility(View.VISIBLE);
        et_num.setVisibility(View.GONE);
        tv_total.setVisibility(View.GONE);

        checkList.clear();

        // Rebuilds the picks in datas order. For example, with datas A, B, C and ids C, A, the row
        // shows A then C. Ids not found in datas are skipped, and if datas has not loaded yet the
        // row stays empty.
        for (StudentInfo info : datas) {

            for (String id : stuIds) {
                if (TextUtils.equals(id, info.getId())) {

                    checkList.add(info);

                }
            }
        }
        adapter.setDatas(checkList);
    }

    public void setHintView(View hintView) {
        this.hintView = hintView;
    }

    /**
     * Stores the id only; the member list was requested once, in the constructor, with the id
     * given there.
     */
    public void setClassId(String classId) {
        this.classId = classId;
    }
}
