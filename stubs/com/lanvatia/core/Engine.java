// Stand-in for the lanvatia speech engine's Engine handle: none is ever handed out, since the licence refuses creation, so none runs.
package com.lanvatia.core;

public class Engine {

    public boolean isRunning() {
        return false;
    }

    public void destory() {
    }
}
