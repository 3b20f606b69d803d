// Stand-in for the lanvatia speech engine's OnReplayListener: the course of replaying a recording.
package com.lanvatia.media;

import com.lanvatia.cube.util.constant.ErrorCode;

public interface OnReplayListener {
    void onBeforeReplay(long tid);

    void onAfterReplay(int code);

    void onError(int code, ErrorCode.ErrorMsg errorMsg);
}
