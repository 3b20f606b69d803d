// Stand-in for the lanvatia speech engine's AIConfig: the engine's key, user and files are taken and go nowhere, since the licence refuses the engine; recordings are WAV.
package com.lanvatia;

public class AIConfig {

    private static final AIConfig instance = new AIConfig();

    public static AIConfig getInstance() {
        return instance;
    }

    public void setAppKey(String appKey) {
    }

    public void setSecretKey(String secretKey) {
    }

    public void setUserId(String userId) {
    }

    public void setProvisionFile(String provisionFile) {
    }

    public void setVadRes(String vadRes) {
    }

    public void setRecordFilePath(String recordFilePath) {
    }

    public void setResdirectory(String resdirectory) {
    }

    public boolean isAudioFormatWav() {
        return true;
    }
}
