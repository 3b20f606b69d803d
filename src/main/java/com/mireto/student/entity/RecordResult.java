/*
 * Bundles a follow-read recording: the reference text, the recording file, the engine's raw JSON
 * result and the core type used. The paragraph is attached later through setPara and is null until
 * then.
 */
package com.mireto.student.entity;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.output.RecordFile;

/** A follow-read recording and the engine's result, handed from RecordPop to RecordResultPop. */
public class RecordResult {
    private String refText;
    private RecordFile lastRecordFile;
    /**
     * Kept as the raw JSON string; whoever reads it does the parsing.
     */
    private String jsonStr;
    private CoreType coretype;
    private ReadInfoP para;

    public RecordResult(String refText, RecordFile lastRecordFile, String jsonStr, CoreType coretype) {
        this.refText = refText;
        this.lastRecordFile = lastRecordFile;
        this.jsonStr = jsonStr;
        this.coretype = coretype;
    }

    public String getRefText() { return refText; }
    public RecordFile getLastRecordFile() { return lastRecordFile; }
    public String getJsonStr() { return jsonStr; }
    public CoreType getCoretype() { return coretype; }
    public ReadInfoP getPara() { return para; }
    public void setPara(ReadInfoP para) { this.para = para; }
}
