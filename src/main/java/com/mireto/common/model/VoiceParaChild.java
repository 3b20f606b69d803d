/*
 * Holds one text string, readable only through its getter.
 */
package com.mireto.common.model;

public class VoiceParaChild {
    private String text;

    public String getText() { return text; }
}
