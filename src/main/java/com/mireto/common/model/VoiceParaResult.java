package com.mireto.common.model;

/** Engine answer for a paragraph: the scores, or the error. */
public class VoiceParaResult {
    private String error;
    private String refText;
    private VoicePaResult result;

    public String getError() { return error; }
    public String getRefText() { return refText; }
    public VoicePaResult getResult() { return result; }
}
