/*
 * Base of the evaluation screens: it keeps the engine, its core type, the online/VAD flags, the
 * record and replay state and the last record file for subclasses. initAIEngine fills the shared
 * AIConfig from the static Config values and a provision file in the app's files directory, builds
 * a CoreCreateParam, and passes it to the subclass's initCore.
 */
package com.mireto.common.activity;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreService;
import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.util.FileHelper;
import com.mireto.common.application.Config;

/**
 * Base of the speech-evaluation screens: holds the engine and its state, and creates the engine
 * through CoreService. Subclasses call initView, setCoreType, setRefText and initAIEngine.
 */
public abstract class BaseActivityMain extends BaseActivity {

    /**
     * Fetched once when the activity is constructed.
     */
    protected CoreService service = CoreService.getInstance();
    protected Engine engine;
    protected CoreType coretype;
    protected boolean isOnline = true;
    /**
     * Read when initAIEngine builds its CoreCreateParam, so it must be set before that call.
     */
    protected boolean isVadLoad = false;
    protected boolean isRecording = false;
    protected boolean isReplaying = false;
    protected RecordFile lastRecordFile;

    protected abstract void initView();

    protected abstract void setCoreType();

    protected abstract void setRefText();

    protected abstract void initCore(CoreCreateParam coreCreateParam);

    protected abstract void record();

    protected abstract void recordStop();

    protected void initAIEngine() {
        AIConfig config = AIConfig.getInstance();
        config.setAppKey(Config.appKey);
        config.setSecretKey(Config.secertKey);
        config.setUserId(Config.userId);
        // The provision file is looked for in the app's files directory under
        // Config.provisionFilename.
        config.setProvisionFile(FileHelper.getFilesDir(mContext).getAbsolutePath() + "/" + Config.provisionFilename);
        CoreCreateParam coreCreateParam = new CoreCreateParam(Config.serverUrl, 20, 60, isVadLoad);
        coreCreateParam.setVadSpeechLowSeek(500);
        // initAIEngine builds the parameters, and the subclass decides how to create the engine
        // from them.
        initCore(coreCreateParam);
    }
}
