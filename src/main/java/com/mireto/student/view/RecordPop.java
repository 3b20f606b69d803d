/*
 * Shows a popup for reading a reference text aloud and scores the recording with the lanvatia
 * engine. The constructor inflates the layout, builds the PopupWindow and fills AIConfig before
 * creating the engine asynchronously; engine stays null until onCompletion. setDatas chooses the
 * scoring type and countdown for a text and either starts a recording or stops the current one.
 * onAfterLaunch either restarts with the newest text queued in refList or stores the result and
 * dismisses the popup. The dismiss listener then wraps the text, file, JSON and type in a
 * RecordResult for the callback.
 */
package com.mireto.student.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreService;
import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.core.OnCreateProcessListener;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.util.FileHelper;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.mireto.R;
import com.mireto.common.application.Config;
import com.mireto.common.utils.DensityUtil;
import com.mireto.common.utils.PhoneUtil;
import com.mireto.common.utils.ToastUtil;
import com.mireto.common.view.RecordView;
import com.mireto.student.entity.RecordResult;
import com.mireto.teacher.callback.MyLaunchProcessListener;
import com.mireto.teacher.callback.TextCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup with a record button that sends a reference text to the lanvatia engine for scoring.
 * Dismissing it hands the last result to dismissCallBack, unless the recording was
 * force-cancelled.
 */
public class RecordPop {

    private PopupWindow popWind;
    private Activity act;
    private Context mContext;
    private WindowManager.LayoutParams lp;
    private LayoutInflater inflater;
    private View contentView;

    private RecordView btnRecord;
    private CoreService service = CoreService.getInstance();

    private boolean isOnline = true;
    private boolean isRecording = false;
    private boolean isVadLoad = false;
    private Engine engine;

    //引文句子
    private String refText;
    //是否强行终止录音
    private boolean forceCancle;
    /**
     * Set only in onAfterLaunch for a single matching text; before any result, a dismiss passes a
     * null file and an empty JSON string.
     */
    private RecordFile lastRecordFile;
    private String jsonStr = "";
    /**
     * Every text given to setDatas since the last launch ended; more than one entry means the user
     * switched text during a launch.
     */
    private List<String> refList = new ArrayList<>();
    /**
     * True when no launch is waiting for an engine reply; setDatas only starts a recording while
     * it is true.
     */
    private boolean isReturn = true;
    private TextCallBackListener dismissCallBack;
    private LinearLayout ll_set;
    private int screenWidth;
    private int screenHeight;
    private CoreType coretype;

    public RecordPop(Activity act) {
        this.act = act;
        mContext = act.getApplicationContext();
        lp = act.getWindow().getAttributes();
        inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(R.layout.edu_v_fllow_read, null);
        //从DisplayMetrics中获取屏幕宽高
        screenWidth = act.getResources().getDisplayMetrics().widthPixels;
        screenHeight = act.getResources().getDisplayMetrics().heightPixels;
        initViews();
        initPopWindow();
        initAIEngine();
    }

    private void initViews() {
        btnRecord = (RecordView) contentView.findViewById(R.id.btnRecord);
        btnRecord.setCountdownTime(5);
        btnRecord.setModel(1);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click toggles isRecording; record then starts or stops to match the new
                // state.
                isRecording = !isRecording;
                record();
            }
        });
        btnRecord.setOnCountDownListener(new RecordView.OnCountDownListener() {
            @Override
            public void onCountDown() {
                // When the countdown ends the recording is stopped, and the engine's onAfterLaunch
                // then delivers the score.
                recordStop();
            }
        });
    }

    private void initPopWindow() {
        popWind = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new ColorDrawable());
        popWind.setOutsideTouchable(false);
        popWind.setFocusable(false);
        popWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissCallBack != null) {
                    // Forced cancel skips the callback and shows ll_set instead, so setLl_set must
                    // be called before a forced cancel can reach this point.
                    if (!forceCancle) {
                        RecordResult result = new RecordResult(refText, lastRecordFile, jsonStr, coretype);
                        dismissCallBack.onSuccess(result);
                    } else {
                        ll_set.setVisibility(View.VISIBLE);
                    }
                }
                // Both are reset on every dismiss, so the next showing starts without a cancel
                // flag or queued texts.
                forceCancle = false;
                refList.clear();
            }
        });
    }


    public void setDatas(String refText) {
        this.refText = refText;
        refList.add(refText);
        // Type and countdown come from PhoneUtil. "word", "sentence" and "paragraph" map to the
        // three core types; any other type leaves coretype as it was, which is null on the first
        // call.
        String type = PhoneUtil.getInstance().getRefTextType(refText);
        int time = PhoneUtil.getInstance().getCountTime(refText, type);
        btnRecord.setCountdownTime(time);
        if (TextUtils.equals(type, "word")) {
            coretype = CoreType.en_word_score;
        } else if (TextUtils.equals(type, "sentence")) {
            coretype = CoreType.en_sent_score;
        } else if (TextUtils.equals(type, "paragraph")) {
            coretype = CoreType.en_pred_score;
        }

        // While recording, a new text stops the current launch and is picked up in onAfterLaunch.
        // If neither recording nor free to start, the text just waits in refList.
        if (isRecording) {
            recordStop();
        } else if (isReturn) {
            isRecording = true;
            record();
        }
    }

    public void cancleAll() {
        if (isRecording) {
            // The flag is set before stopping, so the dismiss that follows skips the result
            // callback.
            forceCancle = true;
            recordStop();
        }
        if (popWind.isShowing()) {
            dismiss();
        }
    }

    private void recordStart() {
        btnRecord.start();
        // isReturn stays false until onAfterLaunch or onError, so setDatas only queues text
        // meanwhile.
        isReturn = false;
        // Online mode, the current core type and text, no VAD model load; scores use the 100-point
        // rank.
        CoreLaunchParam coreLaunchParam = new CoreLaunchParam(isOnline, coretype, refText, isVadLoad);
        coreLaunchParam.getRequest().setRank(Rank.rank100);
        coreLaunchParam.setVadEnable(true);
        // Each type asks for its own detail level; any type other than paragraph or sentence, null
        // included, takes the word-score options.
        if (coretype == CoreType.en_pred_score) {
            coreLaunchParam.setClientParamsExtPhnDetailsForEnPredScore(true);
            coreLaunchParam.setClientParamsExtWordDetailsForEnPredScore(true);
            coreLaunchParam.setClientParamsExtSubitemRank4ForEnPredScore(true);
        } else if (coretype == CoreType.en_sent_score) {
            coreLaunchParam.setPrecision((float) 1.0);
            coreLaunchParam.getRequest().setResultDetailsPhoneForEnSentScore(true);
        } else {
            coreLaunchParam.getRequest().setResultDetailsPhoneForEnWordScore(true);
        }
        service.recordStart(mContext, engine, -1, coreLaunchParam, new MyLaunchProcessListener(refText) {
            @Override
            public void onError(int code, ErrorCode.ErrorMsg errorMsg) {
                // The launch is over: the next setDatas starts a new one with its own text.
                isReturn = true;
                isRecording = false;
                refList.clear();
            }

            public void onBeforeLaunch(long tid) {
            }

            public void onRealTimeVolume(double volume) {
            }

            @Override
            public void onAfterLaunch(int code, JsonResult jsonResult, RecordFile recordfile) {
                isReturn = true;
                isRecording = false;
                // Example: "a" is recording and setDatas("b") arrives, so refList is [a, b] and
                // the launch is stopped. Here "b" is taken, the list is cleared, and setDatas adds
                // it back as the only entry and starts a new launch for it.
                if (refList.size() > 1) {
                    String lastStr = refList.get(refList.size() - 1);
                    refList.clear();
                    setDatas(lastStr);
                } else if (refList.size() == 1 && getTag().equals(refText)) {
                    lastRecordFile = recordfile;
                    jsonStr = jsonResult.toString();
                    // The popup is dismissed on the UI thread because this callback is not
                    // guaranteed to run there.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            popWind.dismiss();
                        }
                    });
                }
            }
        });
    }

    private void record() {
        // Called only after the click handler or setDatas has set isRecording to the wanted state.
        if (isRecording) {
            recordStart();
        } else {
            recordStop();
        }
    }

    private void recordStop() {
        btnRecord.cancel();
        // engine is assigned only in onCompletion, never when the engine is refused.
        if (engine != null && engine.isRunning()) {
            service.recordStop(engine);
        }
        isRecording = false;
    }

    private void initAIEngine() {
        initConfig();

        CoreCreateParam coreCreateParam;
        // The two timeouts are passed both to the constructor and to the cloud setters.
        int connectTimeout = 20;
        int serverTimeout = 60;
        if (this.isOnline) {
            coreCreateParam = new CoreCreateParam(Config.serverUrl, connectTimeout, serverTimeout, this.isVadLoad);
            coreCreateParam.setCloudConnectTimeout(connectTimeout);
            coreCreateParam.setCloudServerTimeout(serverTimeout);
        } else {
            String resPath = FileHelper.getFilesDir(mContext).getAbsolutePath();
            List<NativeResource> libs = new ArrayList<>();
            coreCreateParam = new CoreCreateParam(libs, this.isVadLoad);
        }
        // Set for both online and offline creation before the core is built.
        coreCreateParam.setVadSpeechLowSeek(500);
        initCore(coreCreateParam);
    }

    private void initCore(CoreCreateParam coreCreateParam) {
        service.initCore(mContext, coreCreateParam, new OnCreateProcessListener() {
            public void onError(int errorCode, ErrorCode.ErrorMsg errMSG) {
                // On failure the reason is only shown as a toast; engine stays null, so recordStop
                // will not call the engine.
                ToastUtil.showShortToast(errMSG.getReason());
            }

            @Override
            public void onCompletion(int resultCode, Engine aiengine) {
                engine = aiengine;
                btnRecord.setClickable(true);
            }
        });
    }

    /**
     * Fills the shared AIConfig singleton with the keys, user id and paths under the app files
     * directory, before initAIEngine creates the core.
     */
    private void initConfig() {
        AIConfig config = AIConfig.getInstance();
        config.setAppKey(Config.appKey);
        config.setSecretKey(Config.secertKey);
        config.setUserId(Config.userId);
        config.setProvisionFile(FileHelper.getFilesDir(mContext).getAbsolutePath() + "/" + Config.provisionFilename);
        config.setVadRes(FileHelper.getFilesDir(mContext).getAbsolutePath() + "/vad/bin/vad.0.9/vad.0.9.bin");
        config.setRecordFilePath(FileHelper.getFilesDir(mContext).getAbsolutePath() + "/Records");
        config.setResdirectory(FileHelper.getFilesDir(mContext).getAbsolutePath() + "/Resources");
    }


    public void setWidth(double per) {
        // per is a fraction of the screen width, e.g. 0.8 on a 1080 px screen gives 864.
        int width = (int) (this.screenWidth * per);
        popWind.setWidth(width);
    }

    public void showAsDropDown(View v) {
        if (!act.isFinishing()) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int vheight = v.getHeight();
            // Space left below the anchor, e.g. screen 1920, anchor top 1700 and height 100 give
            // 120.
            int offset = screenHeight - location[1] - vheight;
            // Measuring with 0, 0 (unspecified) gives the content's natural height; 10 dp of
            // margin is added to it.
            popWind.getContentView().measure(0, 0);
            int height = popWind.getContentView().getMeasuredHeight() + DensityUtil.dip2px(mContext, 10);
            if (height > offset) {
                // Shifts the popup up so that it ends 10 dp above the screen bottom. With a 300 px
                // popup and 30 px margin, the offset is 120 - 330 = -210 and the bottom lands at
                // 1890.
                popWind.showAsDropDown(v, 0, offset - height);
            } else {
                popWind.showAsDropDown(v);
            }
        }
    }

    public void showAtLocation(View v) {
        // Showing is skipped while the activity is finishing, because its window can no longer
        // take a popup.
        if (!act.isFinishing()) {
            popWind.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        // Triggers the dismiss listener, which reports the result or handles a forced cancel.
        popWind.dismiss();
    }

    public boolean isShowing() {
        return popWind.isShowing();
    }

    public void setDismissCallBack(TextCallBackListener dismissCallBack) {
        this.dismissCallBack = dismissCallBack;
    }

    public PopupWindow getPopWind() {
        return popWind;
    }

    public Engine getEngine() {
        return engine;
    }

    public void setLl_set(LinearLayout ll_set) {
        this.ll_set = ll_set;
    }
}
