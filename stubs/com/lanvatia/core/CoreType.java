// Stand-in for the lanvatia speech engine's CoreType: English word, sentence and paragraph evaluation.
package com.lanvatia.core;

public enum CoreType {
    en_word_score, en_sent_score, en_pred_score
}
