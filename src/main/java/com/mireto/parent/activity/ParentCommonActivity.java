/*
 * Holds the exam extras for the parent screens it hosts: eid, content, type and recordId are
 * copied out of the intent. Only a fragment extra equal to PaExamGeneralFragment puts a screen
 * into edu_content, and any other value leaves it empty.
 */
package com.mireto.parent.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.parent.fragment.PaExamGeneralFragment;

/**
 * Parent host: the "fragment" extra picks the screen (PaExamGeneralFragment, a child's exam), which
 * reads the exam's eid, content, type and recordId from here.
 */
public class ParentCommonActivity extends BaseActivity {
    private String eid;
    private String content;
    private String type;
    private String recordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        // The fields are filled before the fragment is committed, so reads through the getters
        // already see them.
        eid = getIntent().getStringExtra("eid");
        content = getIntent().getStringExtra("content");
        type = getIntent().getStringExtra("type");
        recordId = getIntent().getStringExtra("recordId");
        if (TextUtils.equals(getIntent().getStringExtra("fragment"), "PaExamGeneralFragment")) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.edu_content, new PaExamGeneralFragment()).commitAllowingStateLoss();
        }
    }

    public String getEid() {
        return eid;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getRecordId() {
        return recordId;
    }

    /**
     * Lets the hosted screen replace the recordId that later reads return.
     */
    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
}
