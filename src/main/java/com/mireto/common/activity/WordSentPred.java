/*
 * An Android screen for speech practice on one item at a time, where an item is a word, a sentence
 * or a paragraph. It fetches the item by id, shows its text, phonetics, translation and optional
 * sample audio, records the learner through the evaluation engine, then shows the scores and
 * uploads them. onCreate reads intent extras and starts both the engine setup and the fetch.
 * getDatas and dealDatas reset the screen and choose coretype for the item. A record tap toggles
 * recordStart/recordStop, and the engine result is passed on the UI thread to dealWord,
 * dealSentence or dealParagraph. Those fill the shared datas list, colour the reference text, set
 * stars through getScoreRating (which also gates the next button) and post a JSON answer through
 * saveResult.
 */
package com.mireto.common.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.core.OnCreateProcessListener;
import com.lanvatia.core.OnLaunchProcessListener;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.media.OnReplayListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mireto.R;
import com.mireto.common.application.Config;
import com.mireto.common.internet.Convert;
import com.mireto.common.internet.Urls;
import com.mireto.common.model.VoiceAttResult;
import com.mireto.common.model.VoiceDetail;
import com.mireto.common.model.VoicePaResult;
import com.mireto.common.model.VoiceParaChild;
import com.mireto.common.model.VoiceParaResult;
import com.mireto.common.model.VoicePhone;
import com.mireto.common.model.VoiceResult;
import com.mireto.common.model.VoiceWord;
import com.mireto.common.utils.ConnectUtil;
import com.mireto.common.utils.Dictionary;
import com.mireto.common.utils.InstancePlayer;
import com.mireto.common.utils.PhoneUtil;
import com.mireto.common.utils.PointUtils;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.RecordView;
import com.mireto.parent.entity.RefreshVoiceEvent;
import com.mireto.teacher.adapter.GridSingleAdapter;
import com.mireto.teacher.callback.EduCallback;
import com.mireto.teacher.entity.CheckEntity;
import com.mireto.teacher.entity.PhoneCode;
import com.mireto.teacher.entity.VoiceChild;
import com.mireto.teacher.entity.VoicePass;
import com.mireto.teacher.entity.VoiceTestStudent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：题包中的 单词、句子、朗读段落
 */

public class WordSentPred extends BaseActivityMain implements View.OnClickListener{

    private ImageView imv_back;
    private TextView tv_title;

    /**
     * Starts as the intent's text and is replaced by the fetched content in dealDatas. The JSON
     * builders store it as the answer's reference text, while recordStart reads the displayed text
     * instead.
     */
    private String refText; // 检测内容
    protected RecordView btnRecord; // 开始录制
    protected ImageView btnReplay; // 开始回放
    private ImageView imv_raw;
    protected TextView tvReftext; // 检测内容
    protected String lastRecordAudioPath = ""; // 最近一次录制音频文件
    protected float predPrecision = 0.5f;

    private RatingBar rating;
    private TextView tv_total;

    private TextView tv_next;

    private LinearLayout ll_phone;
    private TextView tv_trans;

    private RecyclerView rv_single;
    private GridSingleAdapter adapter;
    /**
     * Backing list handed to the adapter. dealDatas, initResultView and each deal* method clear
     * and refill it, then pass it back through adapter.setDatas.
     */
    private List<CheckEntity> datas = new ArrayList<>();

    /**
     * Item number shown in the title as "第n关". It also indexes ids for the next item: with sort 2
     * and five ids, next loads ids.get(2), the third id.
     */
    private int sort;
    /**
     * Item ids from the "infoList" extra. onClick and getScoreRating call size() on it, so it is
     * expected to be non-null.
     */
    private ArrayList<String> ids;
    /**
     * Id of the item on screen. It changes only after a fetch parses, and saveResult sends it as
     * testId.
     */
    private String passId;
    /**
     * URL of the item's sample audio, or empty when the item has none. startVoice plays it only
     * when non-empty.
     */
    private String currentUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.edu_act_word_sent);
        super.onCreate(savedInstanceState);
        // Intent extras give the first item's id, fallback text, item number and the id list used
        // for paging.
        passId = getIntent().getStringExtra("passId");
        refText = getIntent().getStringExtra("refText");
        sort = getIntent().getIntExtra("sort", 0);
        ids = getIntent().getStringArrayListExtra("infoList");
        // initView wires the views and already starts the fetch. setCoreType and setRefText then
        // show word mode and some text until the server answers.
        initView();
        setCoreType();
        setRefText();
        initAIEngine();
    }

    @Override
    protected void initView() {
        LinearLayout ll_headview = (LinearLayout) findViewById(R.id.edu_act_word_voice);
        tv_title = (TextView) ll_headview.findViewById(R.id.edu_v_headview_title);
        tv_title.setText("");
        imv_back = (ImageView) ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        btnRecord = (RecordView) findViewById(R.id.btnRecord);
        // Placeholder countdown, replaced per item in dealDatas from the text length and type.
        btnRecord.setCountdownTime(5);
        btnRecord.setModel(1);
        btnReplay = (ImageView) findViewById(R.id.btnReplay);
        tvReftext = (TextView) findViewById(R.id.textRefText);
        ll_phone = (LinearLayout) findViewById(R.id.edu_f_word_ll_phone);
        rating = (RatingBar) findViewById(R.id.edu_act_word_rating);
        tv_total = (TextView) findViewById(R.id.edu_act_word_total);
        rv_single = (RecyclerView) findViewById(R.id.edu_f_statis_recyclerview);
        rv_single.setHasFixedSize(true);
        rv_single.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_single.setLayoutManager(manager);
        adapter = new GridSingleAdapter(mContext, datas);
        rv_single.setAdapter(adapter);
        tv_next = (TextView) findViewById(R.id.edu_act_next_pass);
        tv_trans = (TextView) findViewById(R.id.edu_act_word_trans);
        imv_raw = (ImageView) findViewById(R.id.edu_act_word_image);
        tv_next.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnReplay.setOnClickListener(this);
        imv_back.setOnClickListener(this);
        imv_raw.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so these calls must come after the listeners
        // are set. Record, replay and sample wait for the engine callback in initCore, and next
        // waits for a good enough score.
        tv_next.setClickable(false);
        btnRecord.setClickable(false);
        btnReplay.setClickable(false);
        imv_raw.setClickable(false);
        //设置页面开始位置统计
        PointUtils.recordPage("speechevaluation", "start");
        initDatas();
    }

    private void initDatas() {
        // When the countdown runs out, the recording ends the same way as a second tap. recordStop
        // also clears isRecording, so the next tap starts a new recording.
        btnRecord.setOnCountDownListener(new RecordView.OnCountDownListener() {
            @Override
            public void onCountDown() {
                btnRecord.cancel();
                recordStop();
            }
        });
        getDatas(passId);
    }

    private void getDatas(final String id) {
        // With no network only a toast is shown, and the current item stays on screen.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            String url = Urls.URL_GET_VoiceInfo + "?testId=" + id;
            OkGo.<String>get(url)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            // checkError returns true on a failed response and handles the user
                            // message itself, so only a clean body is parsed.
                            boolean error = ConnectUtil.checkError(mContext, json, "请求失败");
                            if (!error) {
                                VoicePass pass = Convert.fromJson(json, VoicePass.class);
                                if (pass != null) {
                                    // passId moves to the new id only after a successful parse, so
                                    // a failed next fetch keeps saving under the old item.
                                    passId = id;
                                    dealDatas(pass);
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            ToastUtil.showShortToast("请求失败");
                        }
                    });
        }
    }

    /**
     * Phonemes of the current word, used to build the phoneme strip before any score exists.
     */
    private List<PhoneCode> phoneList = new ArrayList<>();
    private void dealDatas(VoicePass pass) {
        refText = pass.getContent();
        tvReftext.setText(refText);
        sort = pass.getSort();
        tv_title.setText("第" + sort + "关");
        // Clears the previous item's stars, total, replay and next button, so a result from the
        // old item doesn't carry over.
        tv_next.setVisibility(View.INVISIBLE);
        btnReplay.setVisibility(View.INVISIBLE);
        btnReplay.setClickable(false);
        tv_next.setClickable(false);
        rating.setRating(0);
        tv_total.setText("");
        if (TextUtils.isEmpty(pass.getRemarks())) {
            tv_trans.setText("");
        } else {
            tv_trans.setText(pass.getRemarks());
        }
        // The sample icon shows only when the resource exists and has a non-empty path, and
        // currentUrl follows the same rule.
        if (null != pass.getResource()) {
            currentUrl = pass.getResource().getFullPath();
            if (!TextUtils.isEmpty(currentUrl)) {
                imv_raw.setVisibility(View.VISIBLE);
            } else {
                imv_raw.setVisibility(View.INVISIBLE);
            }
        } else {
            currentUrl = "";
            imv_raw.setVisibility(View.INVISIBLE);
        }
        ll_phone.removeAllViews();
        // The countdown length comes from PhoneUtil using the item's text and type.
        btnRecord.setCountdownTime(PhoneUtil.getInstance().getCountTime(refText, pass.getType()));
        // The type string picks the engine mode. An unknown type leaves coretype and datas as they
        // were, although the phonetic row is still emptied.
        if (TextUtils.equals(pass.getType(), "word")) { // 单词
            ll_phone.setVisibility(View.VISIBLE);
            coretype = CoreType.en_word_score;
            String alphabet = pass.getAlphabet();
            String alphabetUs = pass.getAlphabetUs();
            phoneList = new ArrayList<>();
            // UK phonetics are drawn first and US phonetics after. The phoneme list comes from the
            // UK string and falls back to the US string only when the UK one yields nothing.
            if (!TextUtils.isEmpty(alphabet)) {
                PhoneUtil.getInstance().appendPhoneStr(mContext, alphabet, ll_phone, true);
                phoneList = PhoneUtil.getInstance().getPhoneList(alphabet);
            }
            if (!TextUtils.isEmpty(alphabetUs)) {
                PhoneUtil.getInstance().appendPhoneStr(mContext, alphabetUs, ll_phone, false);
                if (phoneList.isEmpty()) {
                    phoneList = PhoneUtil.getInstance().getPhoneList(alphabetUs);
                }
            }
            datas.clear();
            for (PhoneCode entity : phoneList) {
                // Each phoneme row has an empty label and the phoneme's image resource, without a
                // score yet.
                datas.add(new CheckEntity("", entity.getResId()));
            }
            // The adapter gets setInit(true) before any result and setInit(false) after one.
            // setWord chooses between phoneme rows and the three labelled score rows.
            adapter.setInit(true);
            adapter.setWord(true);
            adapter.setDatas(datas);
        } else if (TextUtils.equals(pass.getType(), "sentence")) { // 句子
            ll_phone.setVisibility(View.GONE);
            coretype = CoreType.en_sent_score;
            initResultView();
        } else if (TextUtils.equals(pass.getType(), "paragraph")) { // 朗读
            ll_phone.setVisibility(View.GONE);
            coretype = CoreType.en_pred_score;
            initResultView();
        }
    }

    /**
     * 初始化数据
     */
    private void initResultView() {
        // Three zero-score rows whose labels and order match what dealSentence and dealParagraph
        // fill in later.
        datas.clear();
        datas.add(new CheckEntity("发音得分", 0));
        datas.add(new CheckEntity("完整度", 0));
        datas.add(new CheckEntity("流利度", 0));
        adapter.setInit(true);
        adapter.setWord(false);
        adapter.setDatas(datas);
    }

    @Override
    protected void setCoreType() {
        // Default mode until dealDatas sets one from the fetched item type.
        coretype = CoreType.en_word_score;
    }

    @Override
    protected void setRefText() {
        if (!TextUtils.isEmpty(refText)) {
            tvReftext.setText(refText);
        } else {
            // With no intent text, a random entry from Config.refTextWord is shown until the
            // fetched content replaces it.
            tvReftext.setText(Config.refTextWord[new Random().nextInt(Config.refTextWord.length)]);
        }
    }

    @Override
    protected void initCore(CoreCreateParam coreCreateParam) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        service.initCore(this, coreCreateParam, new OnCreateProcessListener() {
            // An init failure is shown, and the record, replay and sample buttons stay disabled.
            public void onError(int code, ErrorCode.ErrorMsg errMSG) {
                Log.d("inside initCore", errMSG.getReason());
                ToastUtil.showShortToast(errMSG.getReason());
            }

            public void onCompletion(int code, Engine aiengine) {
                // The engine handle is kept for recordStart and recordStop. Only now do record,
                // replay and the sample icon accept taps.
                engine = aiengine;
                btnRecord.setClickable(true);
                btnReplay.setClickable(true);
                imv_raw.setClickable(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == tv_next) {
            // Next works only when no recording is running and ids holds an entry at index sort.
            // With four ids and sort 4, nothing happens.
            if (!isRecording && ids.size() > sort) {
                String nextId = ids.get(sort);
                getDatas(nextId);
            }
        } else if (v == btnRecord) {
            // The flag is flipped before record(), which branches on the new value: true starts a
            // recording, false stops it.
            isRecording = !isRecording;
            record();
        } else if (v == btnReplay) {
            // Same toggle pattern for playback, where replay() branches on the flipped
            // isReplaying.
            isReplaying = !isReplaying;
            replay();
        } else if (v == imv_back) {
            //设置页面结束位置统计
            PointUtils.recordPage("speechevaluation", "stop");
            finish();
        } else if (v == imv_raw && !isRecording) {
            startVoice();
        }
    }

    private void startVoice() {
        // With no URL nothing plays, and the code below only sets the completion listener.
        if (!TextUtils.isEmpty(currentUrl)) {
            imv_raw.setImageResource(R.mipmap.edu_voice_playing);
            InstancePlayer.getInstance().playUrlAsync(currentUrl);
        }
        // The listener is set on the shared player each time and swaps the playing icon back to
        // the static one when the clip ends.
        InstancePlayer.getInstance().getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                imv_raw.setImageResource(R.mipmap.edu_voice_static);
            }
        });
    }

    @Override
    protected void record() {
        if (isRecording) {
            btnRecord.start();
            recordStart();
        } else {
            btnRecord.cancel();
            recordStop();
        }
    }

    public void recordStart() {
        // Reads the displayed text, so the engine scores what the learner sees. After a result the
        // view holds spanned text, and toString keeps only its characters.
        String refText = tvReftext.getText().toString();
        final CoreLaunchParam coreLaunchParam = new CoreLaunchParam(isOnline, coretype, refText, isVadLoad);
        // Scores are requested on a 0–100 scale, which is the range getScoreRating expects.
        coreLaunchParam.getRequest().setRank(Rank.rank100);
        coreLaunchParam.setVadEnable(true);
        // Per-mode detail flags: phoneme, word and rank-4 subitem details for paragraphs, and
        // phoneme details for sentences and words. The parsers and JSON builders below read these
        // details.
        if (coretype == CoreType.en_pred_score) {
            coreLaunchParam.setClientParamsExtPhnDetailsForEnPredScore(true);
            coreLaunchParam.setClientParamsExtWordDetailsForEnPredScore(true);
            coreLaunchParam.setClientParamsExtSubitemRank4ForEnPredScore(true);
        } else if (coretype == CoreType.en_sent_score) {
            coreLaunchParam.setPrecision(1);
            coreLaunchParam.getRequest().setResultDetailsPhoneForEnSentScore(true);
        } else {
            coreLaunchParam.getRequest().setResultDetailsPhoneForEnWordScore(true);
        }

        service.recordStart(this, engine, -1, coreLaunchParam, new OnLaunchProcessListener() {
            @Override
            public void onBeforeLaunch(long tid) {
            }

            @Override
            public void onRealTimeVolume(double volume) {
            }

            @Override
            public void onAfterLaunch(int resultCode, final JsonResult jsonResult, RecordFile recordfile) {
                // The record file is kept for replay. Result handling moves to the main thread
                // because it changes views.
                lastRecordFile = recordfile;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dispatch uses coretype at the moment the result arrives, so it must
                        // still match the item that was recorded.
                        if (coretype == CoreType.en_pred_score) {
                            dealParagraph(jsonResult);
                        } else if (coretype == CoreType.en_sent_score) {
                            dealSentence(jsonResult);
                        } else if (coretype == CoreType.en_word_score) {
                            dealWord(jsonResult);
                        }
                    }
                });
            }

            @Override
            public void onError(int resultCode, ErrorCode.ErrorMsg errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * 单词评测
     */
    private void dealWord(JsonResult jsonResult) {
        VoiceResult voiceResult = Convert.fromJson(jsonResult.toString(), VoiceResult.class);
        // Only a parsed result with an empty error field changes the screen; otherwise the
        // previous display stays.
        if (voiceResult != null && TextUtils.isEmpty(voiceResult.getError())) {
            VoiceAttResult result = voiceResult.getResult();
            int total = result.getOverall();
            List<VoiceDetail> detailList = result.getDetails();
            datas.clear();
            if (detailList != null) {
                // Only the first detail entry is read for a word. Each phoneme string maps to its
                // image resource and keeps its own score.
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
            adapter.setInit(false);
            adapter.setWord(true);
            adapter.setDatas(datas);
            tv_total.setText("" + total);
            btnReplay.setVisibility(View.VISIBLE);
            btnReplay.setClickable(true);
            // Saving is wrapped so that a failure while building the JSON still lets the stars and
            // next button update.
            try {
                saveResult(getWordJson(result));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: an overall of 72 gives 2 stars and shows next if another id exists.
            float rate = getScoreRating(total);
            rating.setRating(rate);
        }
    }

    /**
     * 句子评测
     */
    private void dealSentence(JsonResult jsonResult) {
        String jsonStr = jsonResult.toString();
        // Phone data can come back as an empty object; changing it to an empty array lets Gson
        // parse it into the phone list. replace changes every such occurrence, but only where a
        // comma follows.
        String emptyPhone = "\"phone\":{},";
        if (jsonStr.contains(emptyPhone)) {
            jsonStr = jsonStr.replace(emptyPhone, "\"phone\":[],");
        }

        VoiceResult voiceResult = Convert.fromJson(jsonStr, VoiceResult.class);
        if (voiceResult != null && TextUtils.isEmpty(voiceResult.getError())) {
            VoiceAttResult result = voiceResult.getResult();
            // Colours each word of the reference text by its score before the score rows are
            // filled.
            dealWithRefText(voiceResult);
            int total = result.getOverall();
            int integrity = result.getIntegrity(); // 完整度
            int fluency = result.getFluencyScore(); // 流利度
            int pron = result.getPron(); // 发音得分 整句包括重音调值节律语调
            datas.clear();
            // Row order is pronunciation, completeness, fluency, the same as initResultView.
            datas.add(new CheckEntity("发音得分", (float) pron));
            datas.add(new CheckEntity("完整度", (float) integrity));
            datas.add(new CheckEntity("流利度", (float) fluency));
            adapter.setInit(false);
            adapter.setWord(false);
            adapter.setDatas(datas);
            tv_total.setText("" + total);
            btnReplay.setVisibility(View.VISIBLE);
            btnReplay.setClickable(true);
            try {
                saveResult(getSentenceJson(result));
            } catch (Exception e) {
                e.printStackTrace();
            }
            float rate = getScoreRating(result.getOverall());
            rating.setRating(rate);
        }
    }

    /**
     * 朗读
     */
    private void dealParagraph(JsonResult jsonResult) {
        // A final paragraph result is recognised by containing both "applicationId" and
        // "recordId". Any other message goes to the else branch and leaves the score display
        // unchanged.
        if (jsonResult.toString().contains("applicationId") && jsonResult.toString().contains("recordId")) {
            VoiceParaResult voiceResult = Convert.fromJson(jsonResult.toString(), VoiceParaResult.class);
            if (voiceResult != null && TextUtils.isEmpty(voiceResult.getError())) {
                VoicePaResult result = voiceResult.getResult();
                int total = result.getOverall();
                dealWithRefText(voiceResult);
                int integrity = result.getIntegrity(); // 完整度
                // The paragraph model names fluency getFluency, whereas the sentence model uses
                // getFluencyScore.
                int fluency = result.getFluency(); // 流利度
                int pron = result.getPron(); // overall该句的发音得分 整句包括重音调值节律语调
                datas.clear();
                datas.add(new CheckEntity("发音得分", (float) pron));
                datas.add(new CheckEntity("完整度", (float) integrity));
                datas.add(new CheckEntity("流利度", (float) fluency));
                adapter.setInit(false);
                adapter.setWord(false);
                adapter.setDatas(datas);
                tv_total.setText("" + total);
                btnReplay.setVisibility(View.VISIBLE);
                btnReplay.setClickable(true);
                try {
                    saveResult(getParaJson(result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                float rate = getScoreRating(result.getOverall());
                rating.setRating(rate);
            }
        } else {
            VoiceParaChild childResult = Convert.fromJson(jsonResult.toString(), VoiceParaChild.class);
            if (null != childResult) {
                String text = childResult.getText();
                if (!TextUtils.isEmpty(tvReftext.getText())) {
                    text = tvReftext.getText().toString().toLowerCase();
                }
            }
        }
    }

    /**
     * Paragraph version: details are sentences and each sentence holds words. Colours come from
     * Dictionary.getScoreColor4, the rank-4 scale requested in recordStart.
     */
    private void dealWithRefText(VoiceParaResult voiceResult) {
        String refText = voiceResult.getRefText();
        SpannableString sStr = new SpannableString(refText);
        VoicePaResult result = voiceResult.getResult();
        if (result != null) {
            List<VoiceDetail> detailList = result.getDetails();
            if (detailList != null) {
                for (VoiceDetail detail : detailList) {
                    List<VoiceWord> words = detail.getWords();
                    if (words != null) {
                        for (VoiceWord word : words) {
                            int score = word.getScore();
                            int color = ContextCompat.getColor(mContext, Dictionary.getScoreColor4(score));
                            int start = word.getBeginindex();
                            int end = word.getEndindex();
                            // Word indexes are inclusive, hence end + 1. Begin 0 and end 4 colour
                            // characters 0–4, a five-letter word. A word whose end index is 0
                            // stays uncoloured.
                            if (end != 0) {
                                sStr.setSpan(new ForegroundColorSpan(color), start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
                // The coloured text replaces the plain text only when details exist; otherwise the
                // display stays as it was.
                tvReftext.setText(sStr);
            }
        }
    }

    /**
     * Sentence version: each detail is one word, coloured on the 0–100 scale through
     * Dictionary.getScoreColor100, with the same inclusive-end rule.
     */
    private void dealWithRefText(VoiceResult voiceResult) {
        String refText = voiceResult.getRefText();
        SpannableString sStr = new SpannableString(refText);
        VoiceAttResult result = voiceResult.getResult();
        if (result != null) {
            List<VoiceDetail> detailList = result.getDetails();
            if (detailList != null) {
                for (VoiceDetail detail : detailList) {
                    int score = detail.getScore();
                    int color = ContextCompat.getColor(mContext, Dictionary.getScoreColor100(score));
                    int start = detail.getBeginindex();
                    int end = detail.getEndindex();
                    if (end != 0) {
                        sStr.setSpan(new ForegroundColorSpan(color), start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                tvReftext.setText(sStr);
            }
        }
    }

    /**
     * Maps a 0–100 score to stars and sets the next button as a side effect. Bands: below 55 gives
     * 0, 55–69 gives 1, 70–84 gives 2, 85–100 gives 3. Next is offered only at 70 or more and only
     * when ids holds a further item. A score outside 0–100 returns 0 and leaves next as it was.
     */
    public float getScoreRating(int score) {
        float result = 0;
        if (score >= 0 && score < 55) {
            tv_next.setVisibility(View.INVISIBLE);
            tv_next.setClickable(false);
        } else if (score >= 55 && score < 70) {
            tv_next.setVisibility(View.INVISIBLE);
            tv_next.setClickable(false);
            result = 1.0f;
        } else if (score >= 70 && score < 85) {
            if (ids.size() > sort) {
                tv_next.setVisibility(View.VISIBLE);
                tv_next.setClickable(true);
            } else {
                tv_next.setVisibility(View.INVISIBLE);
                tv_next.setClickable(false);
            }
            result = 2.0f;
        } else if (score >= 85 && score <= 100) {
            if (ids.size() > sort) {
                tv_next.setVisibility(View.VISIBLE);
                tv_next.setClickable(true);
            } else {
                tv_next.setVisibility(View.INVISIBLE);
                tv_next.setClickable(false);
            }
            result = 3.0f;
        }
        return result;
    }

    /**
     * Builds the uploaded answer as a tree: paragraph, then sentences, then words, then phonemes.
     * The top level has rank 100 and the children rank 4, matching the rank-4 option set for
     * paragraphs. A null list anywhere throws, and dealParagraph's try/catch absorbs that.
     */
    private String getParaJson(VoicePaResult result) {
        VoiceTestStudent model = new VoiceTestStudent("", "paragraph", 100,
                refText, result.getOverall(), result.getPron(), result.getIntegrity(),
                result.getAccuracy(), result.getFluency(), result.getRhythm(), true, 1);
        List<VoiceChild> childList = new ArrayList<>();
        for (VoiceDetail detail : result.getDetails()) {
            VoiceChild child = new VoiceChild("", "sentence", 4, detail.getText(), detail.getScore());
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
            child.setChildren(wordChildren);
            childList.add(child);
        }
        model.setChildren(childList);
        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        return gs.toJson(model);
    }

    /**
     * Sentence answer tree: words, each holding its phonemes, all on the 100 scale. Null details
     * or phone lists throw, and dealSentence catches that.
     */
    private String getSentenceJson(VoiceAttResult result) {
        VoiceTestStudent model = new VoiceTestStudent("", "sentence", 100,
                refText, result.getOverall(), result.getPron(), result.getIntegrity(),
                result.getAccuracy(), result.getFluencyScore(),
                result.getRhythmScore(), true, 1);
        List<VoiceChild> childList = new ArrayList<>();
        for (VoiceDetail detail : result.getDetails()) {
            VoiceChild child = new VoiceChild("", "word", 100, detail.getCharStr(), detail.getScore());
            List<VoiceChild> phoneChildren = new ArrayList<>();
            for (VoicePhone phone : detail.getPhone()) {
                VoiceChild phoneChild = new VoiceChild("", "phone", 100, phone.getCharStr(), phone.getScore());
                phoneChildren.add(phoneChild);
            }
            child.setChildren(phoneChildren);
            childList.add(child);
        }
        model.setChildren(childList);
        Gson gs = new GsonBuilder().disableHtmlEscaping().create();
        return gs.toJson(model);
    }

    /**
     * Word answer: the overall scores plus the first detail's phonemes. The inner try keeps the
     * overall scores in the JSON even when details are missing; in that case the phoneme children
     * are not set.
     */
    private String getWordJson(VoiceAttResult result) {
        VoiceTestStudent model = new VoiceTestStudent("", "word", 100, refText, result.getOverall(),
                result.getPron(), result.getIntegrity(), result.getAccuracy(),
                result.getFluencyScore(), result.getRhythmScore(), true, 1);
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

    /**
     * Without network the result is not uploaded; the toast is the only sign.
     */
    private void saveResult(String answerJson) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showShortToast(mContext.getResources().getString(R.string.edu_connect_wrong));
        } else {
            final HttpParams params = new HttpParams();
            // The answer is stored against passId, the item that was on screen when the result
            // arrived.
            params.put("testId", passId);
            params.put("answer", answerJson);
            OkGo.<String>post(Urls.URL_PUT_VoiceTestSaveAnswer)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(new EduCallback<String>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String json = response.body();
                            boolean error = ConnectUtil.checkError(mContext, json, "");
                            if (!error) {
                                VoiceTestStudent model = Convert.fromJson(json, VoiceTestStudent.class);
                                if (model != null) {
                                    // Once the server echoes back a parsable record, a
                                    // RefreshVoiceEvent is posted on the default EventBus.
                                    EventBus.getDefault().post(new RefreshVoiceEvent(true, 0));
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                        }
                    });
        }
    }

    /**
     * 结束录音
     */
    @Override
    protected void recordStop() {
        // The engine is told to stop only if it exists and is running. The flag is cleared in
        // every case, so both the countdown path and a tap leave the screen ready to record again.
        if (engine != null && engine.isRunning()) {

            service.recordStop(engine);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        }
        isRecording = false;
    }

    /**
     * 回放最近一次录制的音频
     */
    private void replay() {
        // Nothing happens until a recording has finished. The flipped isReplaying then chooses
        // between start and stop.
        if (lastRecordFile != null) {
            if (isReplaying) {
                btnReplay.setImageResource(R.mipmap.edu_replay_playing);
                replayStart();
            } else {
                replayStop();
            }
        }
    }

    /**
     * 获取音频文件后回放
     */
    private void replayStart() {
        File audioFile = lastRecordFile.getRecordFile();
        service.replayStart(WordSentPred.this, audioFile, new OnReplayListener() {
            @Override
            public void onBeforeReplay(long tid) {
            }

            @Override
            public void onAfterReplay(int resultCode) {
                // When playback ends, the flag and icon reset so the next tap starts playback
                // again.
                isReplaying = false;
                btnReplay.setImageResource(R.mipmap.edu_replay_stop);
            }

            @Override
            public void onError(int resultCode, ErrorCode.ErrorMsg errMsg) {
            }
        });
    }

    /**
     * 停止播放录音
     */
    private void replayStop() {
        // Stops playback on request. isReplaying was already flipped to false in onClick, so only
        // the icon needs resetting here.
        service.replayStop();
        btnReplay.setImageResource(R.mipmap.edu_replay_stop);
    }

}
