package com.mireto.common.application;

/**
 * Speech-engine settings. The engine's key and user stay unset: no key ships with the app.
 */
public class Config {
    public static String appKey;
    public static String secertKey;
    public static String userId;
    public static String serverUrl;
    public static final String provisionFilename = "aiengine.provision";
    //没有传入文本时随机显示的单词
    public static final String[] refTextWord = {"apple", "banana", "orange", "teacher", "student", "school", "happy", "morning"};
}
