package com.mireto.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.fragment.PlainPage;

/**
 * The vendor's video player (extras vkid, vkname, name). The vendor's service can't be had here,
 * so it shows the video it was handed.
 */
public class ExoJyplayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_act_player);
        View head = findViewById(R.id.tea_act_player_head);
        PlainPage.head(head, getIntent().getStringExtra("name"), PlainPage.finish(this));
        ((TextView) findViewById(R.id.tea_act_player_name)).setText(getIntent().getStringExtra("vkname")
                + "\n" + getIntent().getStringExtra("vkid"));
        findViewById(R.id.tea_act_player_play).setVisibility(View.GONE);
    }
}
