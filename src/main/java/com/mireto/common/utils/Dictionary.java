package com.mireto.common.utils;

import com.mireto.R;

/**
 * Resource ids for scores and resource types.
 */
public class Dictionary {

    /** Colour of a score on the 4-level scale (4 best). */
    public static int getScoreColor4(int score) {
        if (score >= 4) {
            return R.color.score_excellent;
        } else if (score == 3) {
            return R.color.score_good;
        } else if (score == 2) {
            return R.color.score_fair;
        }
        return R.color.score_poor;
    }

    /** Colour of a score out of 100. */
    public static int getScoreColor100(int score) {
        if (score >= 85) {
            return R.color.score_excellent;
        } else if (score >= 70) {
            return R.color.score_good;
        } else if (score >= 60) {
            return R.color.score_fair;
        }
        return R.color.score_poor;
    }

    /** Badge behind a score out of 100. */
    public static int getScoreDrawable100(int score) {
        if (score >= 80) {
            return R.mipmap.edu_score_high;
        } else if (score >= 60) {
            return R.mipmap.edu_score_mid;
        }
        return R.mipmap.edu_score_low;
    }

    /** Icon of a resource type ("image", "video", "ppt", a document type …). */
    public static int getResImage(String type) {
        if (type == null) {
            return R.mipmap.edu_sub_default;
        }
        switch (type) {
            case "image":
            case "img":
                return R.mipmap.edu_photo;
            case "video":
            case "videos":
            case "flash":
                return R.mipmap.edu_play;
            case "sound":
                return R.mipmap.edu_voice;
            case "read":
                return R.mipmap.edu_fllowread;
            case "ppt":
            case "pptx":
                return R.mipmap.edu_file_ppt;
            case "pdf":
                return R.mipmap.edu_file_pdf;
            case "word":
            case "doc":
            case "docx":
                return R.mipmap.edu_file_word;
            default:
                return R.mipmap.edu_sub_default;
        }
    }
}
