// Stand-in for the lanvatia speech engine's OnCreateProcessListener: the outcome of creating an engine.
package com.lanvatia.core;

import com.lanvatia.cube.util.constant.ErrorCode;

public interface OnCreateProcessListener {
    void onError(int code, ErrorCode.ErrorMsg errorMsg);

    void onCompletion(int code, Engine engine);
}
