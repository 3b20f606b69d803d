// Stand-in for the lanvatia speech engine's CoreService: its licence server refuses the app (the project holds no key), so no engine is created and no evaluation runs; replay plays a file with MediaPlayer.
package com.lanvatia.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.media.OnReplayListener;

import java.io.File;

public class CoreService {

    private static final CoreService instance = new CoreService();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;

    public static CoreService getInstance() {
        return instance;
    }

    /** Reports the licence's refusal through onError, on the main thread. */
    public void initCore(Context context, CoreCreateParam param, final OnCreateProcessListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ErrorCode.LICENSE_REFUSED, new ErrorCode.ErrorMsg("licence refused: the app key is not authorised"));
            }
        });
    }

    public void recordStart(Context context, Engine engine, int recordTime, CoreLaunchParam param, final OnLaunchProcessListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ErrorCode.ENGINE_NOT_CREATED, new ErrorCode.ErrorMsg("no engine: it was never created"));
            }
        });
    }

    public void recordStop(Engine engine) {
    }

    public void replayStart(Context context, File file, final OnReplayListener listener) {
        replayStop();
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
        } catch (Exception e) {
            replayStop();
            listener.onError(ErrorCode.REPLAY_FAILED, new ErrorCode.ErrorMsg("cannot play " + file + ": " + e));
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                replayStop();
                listener.onAfterReplay(0);
            }
        });
        listener.onBeforeReplay(System.currentTimeMillis());
        player.start();
    }

    public void replayStop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
