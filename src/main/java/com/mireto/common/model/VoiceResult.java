package com.mireto.common.model;

/** Engine answer for a word or sentence: the scores, or the error. */
public class VoiceResult {
    private String error;
    private String refText;
    private VoiceAttResult result;

    public String getError() { return error; }
    public String getRefText() { return refText; }
    public VoiceAttResult getResult() { return result; }
}
