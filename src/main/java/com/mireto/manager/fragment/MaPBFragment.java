/*
 * Feedback screen shown inside ManagerComActivity: a header with back and submit actions, a text
 * box and a fixed contact notice. Submitting hides the keyboard, then posts the trimmed text with
 * the stored userId, a type of 2 and the app version. A success response that parses shows a
 * thank-you toast and closes the host activity, while a failed request shows a failure toast.
 * onAttach casts the host to ManagerComActivity, so the fragment can only be attached there.
 */
package com.mireto.manager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.manager.activity.ManagerComActivity;
import com.mireto.manager.entity.MaFeedBack;
import com.mireto.teacher.callback.EduCallback;

public class MaPBFragment extends Fragment {

    private View view;
    /**
     * Set by the cast in onAttach; any other host activity makes that cast throw
     * ClassCastException.
     */
    private ManagerComActivity act;
    private Context mContext;

    private TextView tv_title,tv_right;
    private ImageView imv_back;

    private EditText edtiText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (ManagerComActivity)getActivity();
        mContext = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding or showing the fragment dismisses the soft keyboard, so it does not stay over
        // other content.
        super.onHiddenChanged(hidden);
        softKeyBorad();
    }

    private void softKeyBorad(){
        // The keyboard is hidden for the window that holds the edit text, identified by its window
        // token.
        InputMethodManager imm = (InputMethodManager) edtiText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtiText.getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once and cached; later onCreateView calls return the same view without running
        // initView again.
        if(view == null){
            view = inflater.inflate(R.layout.tea_f_suggest_pb, container,false);
            initView();
        }

        return view;
    }

    private void initView() {

        LinearLayout ll_headview = (LinearLayout) view.findViewById(R.id.edu_f_exam_pb_head);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_right = (TextView) ll_headview.findViewById(R.id.edu_v_headview_right);
        tv_right.setText("提交");
        tv_title.setText("意见反馈");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        edtiText = (EditText) view.findViewById(R.id.edu_f_exam_pb_et);
        // Pads the header so it clears the status bar.
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);
        edtiText.setHint("输入您的宝贵意见");
        TextView tv = (TextView)view.findViewById(R.id.edu_f_tv_notice);
        tv.setText("微信公众号：示例公众号\n客服微信：service_example\n客服电话：4000000000");

        setClick();

    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softKeyBorad();
                // Back finishes the whole host activity, which shows this fragment as its content.
                act.finish();
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softKeyBorad();
                // Empty text does nothing; text made only of spaces passes this check and is sent
                // as an empty string after trim.
                if(!TextUtils.isEmpty(edtiText.getText())){
                    sendSuggestion(edtiText.getText().toString().trim());
                }
            }
        });

    }

    private void sendSuggestion(String content){
        // Without a network only a toast appears and nothing is sent.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {

            String url = Urls.URL_PUT_SendFeedBack;

            HttpParams params = new HttpParams();
            // Form fields: the userId from SharedPreferences, the trimmed content, a fixed type of
            // 2 and the version from PointUtils.
            params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
            params.put("content",content);
            params.put("type",2);
            params.put("version",PointUtils.getVersionNum(mContext));
            OkGo.<String>post(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(new EduCallback<String>() {
                                 @Override
                                 public void onSuccess(Response<String> response) {
                                     String json = response.body();
                                     // A body flagged by checkError is dropped, and the screen
                                     // stays open with the text still in place.
                                     boolean error = ConnectUtil.checkError(mContext, json, false);
                                     if (!error) {
                                         MaFeedBack info = Convert.fromJson(json, MaFeedBack.class);
                                         // Success needs a non-null MaFeedBack from the parse;
                                         // only then does the toast show and the activity close.
                                         if (info != null){
                                             ToastUtil.showShortToast("提交成功，感谢您的宝贵意见！");
                                             act.finish();
                                         }
                                     }
                                 }


                                 @Override
                                 public void onError(Response<String> response) {
                                     // On a failed request the activity stays open and the typed
                                     // text remains, so the user can submit again.
                                     super.onError(response);
                                     ToastUtil.showShortToast("提交失败");
                                 }
                             }
                    );


        }

    }

}
