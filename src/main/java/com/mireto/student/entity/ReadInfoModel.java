/*
 * Parsed from the read-along page reply. The pager takes soundPage for sound pages and
 * text.textPage otherwise; either may be null when absent from the JSON.
 */
package com.mireto.student.entity;

import com.mireto.common.model.PageModel;

import java.util.List;

/** A read-along resource: text pages (showType 1) or sound pages (showType 2). */
public class ReadInfoModel {
    private int showType;
    private TextModel text;
    private PageModel<List<ReadInfoP>> soundPage;

    public int getShowType() { return showType; }
    public TextModel getText() { return text; }
    public PageModel<List<ReadInfoP>> getSoundPage() { return soundPage; }

    /**
     * The text block holds the text pages together with the background image, colour and type.
     */
    public static class TextModel {
        private PageModel<List<ReadInfoP>> textPage;
        private String bgImage;
        private String bgColor;
        private String type;

        public PageModel<List<ReadInfoP>> getTextPage() { return textPage; }
        public String getBgImage() { return bgImage; }
        public String getBgColor() { return bgColor; }
        public String getType() { return type; }
    }
}
