// Stand-in for the lanvatia speech engine's CoreLaunchParam: what one evaluation scores; taken and unused, since no engine is ever created to launch.
package com.lanvatia.cube.param;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.Rank;

public class CoreLaunchParam {

    private final Request request = new Request();

    public CoreLaunchParam(boolean online, CoreType coreType, String refText, boolean vadLoad) {
    }

    public Request getRequest() {
        return request;
    }

    public void setVadEnable(boolean vadEnable) {
    }

    public void setPrecision(float precision) {
    }

    public void setClientParamsExtPhnDetailsForEnPredScore(boolean enable) {
    }

    public void setClientParamsExtWordDetailsForEnPredScore(boolean enable) {
    }

    public void setClientParamsExtSubitemRank4ForEnPredScore(boolean enable) {
    }

    public static class Request {

        public void setRank(Rank rank) {
        }

        public void setResultDetailsPhoneForEnSentScore(boolean enable) {
        }

        public void setResultDetailsPhoneForEnWordScore(boolean enable) {
        }
    }
}
