/*
 * Shows a title and one play button, starts the "url" extra at once through the shared
 * InstancePlayer, and makes the button pause, resume or restart it. The started flag tells a tap
 * whether to restart from the extra or to toggle the player. The completion listener clears the
 * flag and puts back the play icon. onDestroy stops the shared player, so the sound ends with the
 * screen.
 */
package com.mireto.teacher.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.utils.InstancePlayer;

/**
 * Plays the sound resource given by the "url" extra; the button pauses and resumes it.
 */
public class VoicePlayActivity extends BaseActivity {
    /**
     * Its icon follows the player: edu_pause while sound plays, edu_play while paused or done.
     */
    private ImageView imv_play;
    /**
     * True from play() until the completion callback; while false, a tap starts the url again
     * instead of toggling.
     */
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tea_act_player);
        View head = findViewById(R.id.tea_act_player_head);
        String title = getIntent().getStringExtra("title");
        // A missing or empty title falls back to "音频" in the header, but the name text below gets
        // the raw extra.
        PlainPage.head(head, TextUtils.isEmpty(title) ? "音频" : title, PlainPage.finish(this));
        ((TextView) findViewById(R.id.tea_act_player_name)).setText(title);
        imv_play = (ImageView) findViewById(R.id.tea_act_player_play);
        imv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayer player = InstancePlayer.getInstance().getMediaPlayer();
                // For example, after a track ends started is false, so the next tap calls play()
                // rather than player.start().
                if (!started) {
                    play();
                } else if (player.isPlaying()) {
                    player.pause();
                    imv_play.setImageResource(R.mipmap.edu_play);
                } else {
                    player.start();
                    imv_play.setImageResource(R.mipmap.edu_pause);
                }
            }
        });
        // With no url extra, nothing plays and the flag and icon stay unchanged.
        play();
    }

    private void play() {
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // Set before the async call, so a tap during loading toggles the player instead of
            // starting a second load.
            started = true;
            InstancePlayer.getInstance().playUrlAsync(url);
            // The listener is set on the shared player at each play, so it replaces any listener
            // set earlier.
            InstancePlayer.getInstance().getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    started = false;
                    imv_play.setImageResource(R.mipmap.edu_play);
                }
            });
            imv_play.setImageResource(R.mipmap.edu_pause);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is shared, so it is stopped here to keep it from playing on after the screen
        // is gone.
        InstancePlayer.getInstance().stop();
    }
}
