// Stand-in for the lanvatia speech engine's OnLaunchProcessListener: the course and result of one evaluation.
package com.lanvatia.core;

import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.util.constant.ErrorCode;

public interface OnLaunchProcessListener {
    void onBeforeLaunch(long tid);

    void onRealTimeVolume(double volume);

    void onAfterLaunch(int code, JsonResult jsonResult, RecordFile recordFile);

    void onError(int code, ErrorCode.ErrorMsg errorMsg);
}
