/*
 * Puts a new MateExFragment in edu_content only when the "fragment" extra matches; any other
 * value, or none, leaves the layout empty. The commit allows state loss, so it does not throw when
 * made after state is saved.
 */
package com.mireto.teacher.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.teacher.fragment.MateExFragment;

/**
 * Textbook management host; the "fragment" extra names the screen (MateExFragment).
 */
public class MaterialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_common);
        if (TextUtils.equals(getIntent().getStringExtra("fragment"), "MateExFragment")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.edu_content, new MateExFragment()).commitAllowingStateLoss();
        }
    }
}
