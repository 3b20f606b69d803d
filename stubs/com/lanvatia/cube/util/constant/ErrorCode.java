// Stand-in for the lanvatia speech engine's ErrorCode: the engine's error codes and the message handed to listeners.
package com.lanvatia.cube.util.constant;

public class ErrorCode {

    public static final int LICENSE_REFUSED = 60001;
    public static final int ENGINE_NOT_CREATED = 60002;
    public static final int REPLAY_FAILED = 60003;

    public static class ErrorMsg {

        private final String reason;

        public ErrorMsg(String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }
    }
}
