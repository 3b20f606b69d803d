package com.mireto.parent.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.fragment.PlainPage;
import com.mireto.parent.entity.VideoUrlEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The recorder's "over" screen: shows the recording's thumbnail; "发送" hands the video, its
 * thumbnail and the output directory to the screen that started the recorder (VideoUrlEvent).
 */
public class SendSmallVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_act_send_video);
        final String videoUri = getIntent().getStringExtra(MediaRecorderActivity.VIDEO_URI);
        final String picUri = getIntent().getStringExtra(MediaRecorderActivity.VIDEO_SCREENSHOT);
        final String outPut = getIntent().getStringExtra(MediaRecorderActivity.OUTPUT_DIRECTORY);
        View head = findViewById(R.id.edu_act_send_head);
        PlainPage.head(head, "视频", PlainPage.finish(this));
        TextView tv_send = (TextView) head.findViewById(R.id.edu_v_headview_right);
        tv_send.setText("发送");
        ((ImageView) findViewById(R.id.edu_act_send_thumb)).setImageBitmap(BitmapFactory.decodeFile(picUri));
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new VideoUrlEvent(videoUri, picUri, outPut));
                finish();
            }
        });
    }

    /**
     * Opens the recorder, which hands its recording to this screen: 360x480 frames, recording
     * between 1.5 s (1500 ms) and 6 s (6000 ms), at most 20 fps and a 600000 bitrate.
     */
    public static void record(Activity act) {
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .fullScreen(true)
                .smallVideoWidth(360)
                .smallVideoHeight(480)
                .recordTimeMax(6000)
                .recordTimeMin(1500)
                .maxFrameRate(20)
                .videoBitrate(600000)
                .captureThumbnailsTime(1)
                .build();
        MediaRecorderActivity.goSmallVideoRecorder(act, SendSmallVideoActivity.class.getName(), config);
    }
}
