// Stand-in for the lanvatia speech engine's CoreCreateParam: how to create an engine; taken and unused, since the licence refuses the engine.
package com.lanvatia.cube.param;

import com.lanvatia.cube.NativeResource;

import java.util.List;

public class CoreCreateParam {

    public CoreCreateParam(String serverUrl, int connectTimeout, int serverTimeout, boolean vadLoad) {
    }

    public CoreCreateParam(List<NativeResource> nativeResources, boolean vadLoad) {
    }

    public void setCloudConnectTimeout(int cloudConnectTimeout) {
    }

    public void setCloudServerTimeout(int cloudServerTimeout) {
    }

    public void setVadSpeechLowSeek(int vadSpeechLowSeek) {
    }
}
