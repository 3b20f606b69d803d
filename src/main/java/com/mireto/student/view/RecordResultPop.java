/*
 * Shows the scores of one speech evaluation in a bottom popup, lets the user replay the recording,
 * and uploads a structured copy of the result. The constructor inflates the layout, then initViews
 * wires the horizontal score list and replay button, then initPopWindow configures the popup. The
 * caller passes a RecordResult to setDatas, which parses the JSON for a word, sentence or
 * paragraph core type. That parse fills datas for the adapter, sets total and the displayed score,
 * and builds a JSON tree that saveResult posts when network and para allow. Showing the popup dims
 * the activity window, and dismissal restores it and reports total to dismissCallBack.
 */
package com.mireto.student.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvatia.core.CoreService;
import com.lanvatia.core.CoreType;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.media.OnReplayListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.VoiceAttResult;
import com.mireto.common.model.VoiceDetail;
import com.mireto.common.model.VoicePaResult;
import com.mireto.common.model.VoiceParaResult;
import com.mireto.common.model.VoicePhone;
import com.mireto.common.model.VoiceResult;
import com.mireto.common.model.VoiceWord;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.PhoneUtil;
import com.mireto.common.utils.SharedPreferencesUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.student.entity.ReadInfoP;
import com.mireto.student.entity.RecordResult;
import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.adapter.MiniSingleAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.callback.TextCallBackListener;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.VoiceChild;
import com.mireto.teacher.entity.VoiceTestStudent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 评测之后的提示
 */
public class RecordResultPop {
    /**
     * Application context, used for the adapter, toasts, preferences and network checks; the
     * activity itself is kept in act for window attributes and the finishing check.
     */
    private Context mContext;
    private LayoutInflater inflater;
    private View contentView;
    private PopupWindow popWind;
    private int screenWidth;
    private int screenHeight;

    private MiniSingleAdapter adapter;      //单个
    private RecyclerView rv_single;
    private LinearLayout ll_total;          //总分
    private TextView tv_total;
    /**
     * Overall score from the last successful parse; it is shown in tv_total, reported to
     * dismissCallBack on dismissal and copied into para after an upload succeeds.
     */
    private int total;

    /**
     * Rows for the score list, cleared and refilled on every parse and then handed to the adapter
     * through setDatas.
     */
    private List<CheckEntity> datas = new ArrayList<>();
    private ImageView btnReplay;
    /**
     * Flipped by every replay tap before replay() runs, so true means playback was just requested
     * and false means stop was requested.
     */
    private boolean isReplaying = false;
    private CoreService service = CoreService.getInstance();
    /**
     * Recording to replay; while it is null, replay() does nothing.
     */
    private RecordFile lastRecordFile;
    /**
     * The activity window's attribute object, reused so that changing alpha to 0.7 and back to 1
     * dims and restores the screen behind the popup.
     */
    private WindowManager.LayoutParams lp;
    private TeachActivity act;
    private CoreType coretype;
    private String refText;
    private TextCallBackListener dismissCallBack;
    /**
     * Reading item the result belongs to; when it is null, saveResult skips the upload entirely.
     */
    private ReadInfoP para;

    /**
     * Order matters here: contentView must exist before initViews looks up its children, and
     * initPopWindow wraps that same contentView in the PopupWindow.
     */
    public RecordResultPop(final TeachActivity act) {
        this.act = act;
        this.mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_record_result, null);
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        screenHeight = act.getResources().getDisplayMetrics().heightPixels;

        initViews();
        initPopWindow();
    }

    private void initViews() {
        btnReplay = (ImageView) contentView.findViewById(R.id.btnReplay);

        rv_single = (RecyclerView) contentView.findViewById(R.id.edu_f_statis_recyclerview);
        // Fixed size and disabled nested scrolling suit a short row of score cells inside the
        // popup.
        rv_single.setHasFixedSize(true);
        rv_single.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_single.setLayoutManager(layoutManager);
        adapter = new MiniSingleAdapter(mContext, datas);
        rv_single.setAdapter(adapter);

        ll_total = (LinearLayout) contentView.findViewById(R.id.edu_v_ll_total);
        tv_total = (TextView) contentView.findViewById(R.id.edu_v_record_total);

        /*播放*/
        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is toggled before replay() reads it, so one tap starts playback and the
                // next tap stops it.
                isReplaying = !isReplaying;
                replay();
            }
        });
    }

    /*初始化*/
    private void initPopWindow() {
        // The last argument makes the popup focusable, so it takes key events such as back while
        // shown.
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable()); // 要为popWindow设置一个背景才有效
        //设置可以点击 dissmiss
        popWind.setOutsideTouchable(true);
        //设置动画
        popWind.setAnimationStyle(R.style.Animation_Bottom_Rising);
        // 设置弹框消失监听
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including outside taps and back, so the window
                // brightness is always restored even when dismiss() is not called.
                lp.alpha = 1f;
                act.getWindow().setAttributes(lp);
                if (dismissCallBack != null) {
                    dismissCallBack.onSuccess(total);
                }
            }
        });
    }


    /**
     * 播放或停止录音
     */
    private void replay() {
        // Starts or stops playback according to the already toggled flag and swaps the button
        // icon.
        if (lastRecordFile != null) {
            if (isReplaying) {
                btnReplay.setImageResource(R.mipmap.edu_replay_playing);
                replayStart();
            } else {
                replayStop();
            }
        }
    }

    /*播放*/
    private void replayStart() {
        final File audioFile = lastRecordFile.getRecordFile();

        service.replayStart(mContext, audioFile, new OnReplayListener() {
            @Override
            public void onError(int uid, ErrorCode.ErrorMsg error) {
                // As at the end of playback, so the next tap replays again.
                isReplaying = false;
                btnReplay.setImageResource(R.mipmap.edu_replay_stop);
            }

            @Override
            public void onAfterReplay(int position) {
                // Resetting the flag when playback ends lets the next tap start a new replay
                // instead of issuing a stop.
                isReplaying = false;
                btnReplay.setImageResource(R.mipmap.edu_replay_stop);
            }

            @Override
            public void onBeforeReplay(long duration) {
            }
        });
    }

    /*停止播放*/
    private void replayStop() {
        // Stops playback on explicit request; the playback listener is not needed here since the
        // icon is set directly.
        service.replayStop();
        btnReplay.setImageResource(R.mipmap.edu_replay_stop);
    }

    /**
     * 初始化数据源
     *
     * @param result
     */
    public void setDatas(RecordResult result) {
        String jsonResult;
        // refText and para are stored before parsing because the JSON builders read refText and
        // saveResult reads para.
        refText = result.getRefText();
        lastRecordFile = result.getLastRecordFile();
        coretype = result.getCoretype();
        para = result.getPara();
        jsonResult = result.getJsonStr();

        // Any other core type leaves the list, score and replay button unchanged.
        if (coretype == CoreType.en_pred_score) {
            dealParagraph(jsonResult);
        } else if (coretype == CoreType.en_sent_score) {
            dealSentence(jsonResult);
        } else if (coretype == CoreType.en_word_score) {
            dealWord(jsonResult);
        }
    }

    /*单词评测*/
    private void dealWord(String jsonResult) {
        VoiceResult voiceResult = Convert.fromJson(jsonResult, VoiceResult.class);
        if (voiceResult != null && TextUtils.isEmpty(voiceResult.getError())) {
            VoiceAttResult result = voiceResult.getResult();
            // For a word result the total is the overall score, and the list shows one cell per
            // phoneme.
            total = result.getOverall();
            List<VoiceDetail> detailList = result.getDetails();
            datas.clear();
            if (detailList != null && !detailList.isEmpty()) {
                // Only the first detail entry is read; each phoneme's text is mapped to an image
                // resource, so its cell has an empty label and a picture.
                List<VoicePhone> phones = detailList.get(0).getPhone();
                if (phones != null) {
                    for (VoicePhone phone : phones) {
                        int resId = PhoneUtil.getInstance().getResId(phone.getCharStr());
                        CheckEntity entity = new CheckEntity("", resId);
                        entity.setScore(phone.getScore());
                        datas.add(entity);
                    }
                }
            }

            // The word flag tells the adapter the rows are phoneme images rather than the three
            // labeled scores used for sentences and paragraphs.
            adapter.setInit(false);
            adapter.setWord(true);
            adapter.setDatas(datas);

            tv_total.setText(total + "");
            btnReplay.setVisibility(View.VISIBLE);
            btnReplay.setClickable(true);

            // Building or uploading the answer must not break the display, so any exception here
            // is only printed.
            try {
                saveResult(getWordJson(result));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*句子评测*/
    private void dealSentence(String jsonResult) {
        // A result can carry an empty phone object where a list is expected; for example
        // "phone":{}, becomes "phone":[], so it parses as an empty list.
        String emptyPhone = "\"phone\":{},";
        VoiceResult voiceResult;
        if (jsonResult.contains(emptyPhone)) {  //空的phone对象替换为空数组
            jsonResult = jsonResult.replace(emptyPhone, "\"phone\":[],");
            voiceResult = Convert.fromJson(jsonResult, VoiceResult.class);
        } else {
            voiceResult = Convert.fromJson(jsonResult, VoiceResult.class);
        }

        // A result with a non-empty error leaves the popup as it was; only a null parse falls to
        // the zero display below.
        if (voiceResult != null) {
            if (TextUtils.isEmpty(voiceResult.getError())) {
                VoiceAttResult result = voiceResult.getResult();
                total = result.getOverall();
                int integrity = result.getIntegrity();
                int fluency = result.getFluencyScore();
                int pron = result.getPron();

                datas.clear();
                datas.add(new CheckEntity("发音得分", (float) pron));
                datas.add(new CheckEntity("完整度", (float) integrity));
                datas.add(new CheckEntity("流利度", (float) fluency));

                adapter.setInit(false);
                adapter.setWord(false);
                adapter.setDatas(datas);

                tv_total.setText(total + "");
                btnReplay.setVisibility(View.VISIBLE);
                btnReplay.setClickable(true);

                try {
                    saveResult(getSentenceJson(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Shows zero for pronunciation, integrity and fluency and leaves the replay button as
            // it was.
            datas.clear();
            datas.add(new CheckEntity("发音得分", 0));
            datas.add(new CheckEntity("完整度", 0));
            datas.add(new CheckEntity("流利度", 0));

            adapter.setInit(false);
            adapter.setWord(false);
            adapter.setDatas(datas);

            tv_total.setText("0");
        }
    }

    /*段落评测*/
    private void dealParagraph(String jsonResult) {
        VoiceParaResult voiceResult;
        // Both key names must appear somewhere in the raw text; otherwise the result is treated as
        // failed, zeros are shown and nothing is uploaded.
        if (jsonResult.contains("applicationId") && jsonResult.contains("recordId")) {
            voiceResult = Convert.fromJson(jsonResult, VoiceParaResult.class);
        } else {
            //请求ＩＤ和应用ＩＤ错误
            datas.clear();
            datas.add(new CheckEntity("发音得分", 0));
            datas.add(new CheckEntity("完整度", 0));
            datas.add(new CheckEntity("流利度", 0));

            adapter.setInit(false);
            adapter.setWord(false);
            adapter.setDatas(datas);

            tv_total.setText("0");
            return;
        }

        // Paragraph results read fluency through getFluency, while sentence results use
        // getFluencyScore on a different result type.
        if (voiceResult != null && TextUtils.isEmpty(voiceResult.getError())) {
            VoicePaResult result = voiceResult.getResult();
            total = result.getOverall();
            int integrity = result.getIntegrity();
            int fluency = result.getFluency();
            int pron = result.getPron();

            datas.clear();
            datas.add(new CheckEntity("发音得分", (float) pron));
            datas.add(new CheckEntity("完整度", (float) integrity));
            datas.add(new CheckEntity("流利度", (float) fluency));

            adapter.setInit(false);
            adapter.setWord(false);
            adapter.setDatas(datas);

            tv_total.setText(total + "");
            btnReplay.setVisibility(View.VISIBLE);
            btnReplay.setClickable(true);

            try {
                saveResult(getParaJson(result));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*段落评测保存的结果*/
    private String getParaJson(VoicePaResult result) {
        // Builds a tree: the paragraph at the root, one sentence node per detail, one word node
        // per word and one phone node per phoneme, each with its text and score.
        VoiceTestStudent model = new VoiceTestStudent("", "paragraph", 100,
                refText, result.getOverall(),
                result.getPron(), result.getIntegrity(),
                result.getAccuracy(), result.getFluency(), result.getRhythm(),
                true, 1.0f);
        List<VoiceChild> childList = new ArrayList<>();

        // No null checks are made on details, words or phonemes; a null list throws here and is
        // caught by the caller, so nothing is uploaded.
        for (VoiceDetail detail : result.getDetails()) {
            VoiceChild sentenceChild = new VoiceChild("", "sentence", 4, detail.getText(), detail.getScore());
            List<VoiceChild> wordChildren = new ArrayList<>();
            for (VoiceWord word : detail.getWords()) {
                VoiceChild wordChild = new VoiceChild("", "word", 4, word.getText(), word.getScore());
                List<VoiceChild> phoneChildren = new ArrayList<>();
                for (VoicePhone phone : word.getPhns()) {
                    VoiceChild phoneChild = new VoiceChild("", "phone", 4, phone.getCharStr(), phone.getScore());
                    phoneChildren.add(phoneChild);
                }
                wordChild.setChildren(phoneChildren);
                wordChildren.add(wordChild);
            }
            sentenceChild.setChildren(wordChildren);
            childList.add(sentenceChild);
        }
        model.setChildren(childList);

        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        return gs.toJson(model);
    }

    /*句子评测保存的结果*/
    private String getSentenceJson(VoiceAttResult result) {
        // Sentence tree: one word node per detail, each holding one phone node per phoneme.
        VoiceTestStudent model = new VoiceTestStudent("", "sentence", 100,
                refText, result.getOverall(),
                result.getPron(), result.getIntegrity(),
                result.getAccuracy(), result.getFluencyScore(), result.getRhythmScore(),
                true, 1.0f);
        List<VoiceChild> childList = new ArrayList<>();

        for (VoiceDetail detail : result.getDetails()) {
            VoiceChild wordChild = new VoiceChild("", "word", 100, detail.getCharStr(), detail.getScore());
            List<VoiceChild> phoneChildren = new ArrayList<>();
            for (VoicePhone phone : detail.getPhone()) {
                VoiceChild phoneChild = new VoiceChild("", "phone", 100, phone.getCharStr(), phone.getScore());
                phoneChildren.add(phoneChild);
            }
            wordChild.setChildren(phoneChildren);
            childList.add(wordChild);
        }
        model.setChildren(childList);

        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        return gs.toJson(model);
    }

    /*单词评测保存的结果*/
    private String getWordJson(VoiceAttResult result) {
        VoiceTestStudent model = new VoiceTestStudent("", "word", 100,
                refText, result.getOverall(),
                result.getPron(), result.getIntegrity(),
                result.getAccuracy(), result.getFluencyScore(), result.getRhythmScore(),
                true, 1.0f);

        // If details is null or empty, get(0) throws; the model is still serialized without
        // children, so the answer is uploaded with scores only.
        try {
            List<VoiceChild> childList = new ArrayList<>();
            VoiceDetail detail = result.getDetails().get(0);
            for (VoicePhone phone : detail.getPhone()) {
                VoiceChild child = new VoiceChild("", "phone", 100, phone.getCharStr(), phone.getScore());
                childList.add(child);
            }
            model.setChildren(childList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        return gs.toJson(model);
    }

    private void saveResult(String objStr) {
        // Without a connection the user gets a toast and the result is not saved anywhere.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            if (para != null) {
                // The paragraph and score of this result, not of one set while the upload runs.
                final ReadInfoP para = this.para;
                final int total = this.total;
                HttpParams params = new HttpParams();
                // The user id comes from shared preferences under the key "userId".
                params.put("userId", SharedPreferencesUtil.getString(mContext, "userId"));
                params.put("soundId", para.getId());
                params.put("answer", objStr);
                OkGo.<String>post(Urls.URL_PUT_VoiceSaveAnswer)
                        .cacheMode(CacheMode.NO_CACHE)
                        .params(params)
                        .execute(new EduCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String json = response.body();
                                // The response is processed only when checkError reports no error
                                // for this body.
                                boolean error = ConnectUtil.checkError(mContext, json, "");

                                if (!error) {
                                    // The body is parsed only to confirm it is a valid answer; on
                                    // success the item is marked as no longer needing
                                    // follow-reading and gets the uploaded score.
                                    VoiceTestStudent voiceTestStudent = Convert.fromJson(json, VoiceTestStudent.class);
                                    if (voiceTestStudent != null) {
                                        // para and total are those taken when the upload started.
                                        para.setFllowRead(false);
                                        para.setOverallScore(total);
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                // Upload failures are left to the shared callback's handling;
                                // local state is not changed.
                                super.onError(response);

                            }
                        });
            }
        }
    }

    /**
     * 设置显示宽度
     *
     * @param ratio
     */
    public void setWidth(double ratio) {
        // Width is a fraction of the screen; for example 0.8 on a 1080-pixel screen gives 864
        // pixels.
        int width = (int) (screenWidth * ratio);
        popWind.setWidth(width);
    }

    /**
     * 在控件下方显示，空间不足时向上偏移
     *
     * @param v
     */
    public void showAsDropDown(View v) {
        // Showing a window for a finishing activity would fail, so both show methods do nothing in
        // that case.
        if (!act.isFinishing()) {
            lp.alpha = 0.7f;
            act.getWindow().setAttributes(lp);

            //获取需要在其上方显示的控件的位置信息
            int[] location = new int[2];
            //获取当前控件的位置（x,y）
            v.getLocationOnScreen(location);
            //获取自身的高度
            int vheight = v.getHeight();
            //算出自身底部到屏幕底部的距离
            int offset = screenHeight - location[1] - vheight;
            //测量PopupWindow布局
            popWind.getContentView().measure(0, 0);
            //算出需要收缩的高度
            int height = popWind.getContentView().getMeasuredHeight() + DensityUtil.dip2px(mContext, 10);
            // Continuing the example, a 400-pixel layout plus 10dp (30 pixels at density 3) is
            // 430, above 320, so the popup is shown with a y offset of -110 and moves up.
            if (height > offset) {   //需要收缩
                popWind.showAsDropDown(v, 0, offset - height);
            } else {
                popWind.showAsDropDown(v);
            }
        }
    }

    /*从屏幕底部弹出*/
    public void showAtLocation(View v) {
        if (!act.isFinishing()) {
            lp.alpha = 0.7f;
            act.getWindow().setAttributes(lp);

            // Anchored to the bottom edge of the anchor view's window, spanning its width.
            popWind.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        // Brightness is reset here and again by the dismiss listener; either alone restores the
        // window.
        lp.alpha = 1f;
        act.getWindow().setAttributes(lp);
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    /**
     * The listener receives total when the popup closes, whether by this class or by user touch.
     */
    public void setDismissCallBack(TextCallBackListener dismissCallBack) {
        this.dismissCallBack = dismissCallBack;
    }

    /**
     * Exposes the underlying PopupWindow so callers can adjust it directly.
     */
    public PopupWindow getPopWind() {
        return popWind;
    }
}
