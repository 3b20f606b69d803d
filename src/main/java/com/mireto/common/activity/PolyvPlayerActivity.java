package com.mireto.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mireto.R;
import com.mireto.common.fragment.PlainPage;

/**
 * Stand-in for the vendor's cloud video player: the vendor's playback service can't be had, so the
 * screen shows the title and the vendor video id it is handed.
 */
public class PolyvPlayerActivity extends BaseActivity {

    public enum PlayMode {
        portrait
    }

    public static Intent newIntent(Context context, PlayMode playMode, String videoId) {
        Intent intent = new Intent(context, PolyvPlayerActivity.class);
        intent.putExtra("videoId", videoId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_f_plain);
        PlainPage.init(findViewById(R.id.edu_f_plain_root), getIntent().getStringExtra("title"),
                PlainPage.finish(this), "视频：" + getIntent().getStringExtra("videoId"));
    }
}
