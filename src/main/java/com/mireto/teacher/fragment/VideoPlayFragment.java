/*
 * Plays one video taken from the hosting activity's intent. initView reads the url, thumbnail url
 * and title, sets up the player and its thumbnail, and wires the header back button. Both the back
 * button and onKeyDown first give the press to the player and only then finish the activity.
 * onPause releases all players so playback stops when the screen is left.
 */
package com.mireto.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.mireto.R;
import com.mireto.common.utils.StatusBarUtil;
import com.mireto.teacher.activity.HomeWorkReadActivity;

/**
 * 视频播放
 */

public class VideoPlayFragment extends Fragment {

    private HomeWorkReadActivity act;
    private Context mContext;
    private View view;

    private ImageView imv_back;
    private String url, thumburl, title;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be HomeWorkReadActivity, whose getIntentData supplies the
        // video extras; any other host makes it throw.
        act = (HomeWorkReadActivity) getActivity();
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached so the player is set up only once per instance.
        if (view == null) {
            view = inflater.inflate(R.layout.tea_f_video_play, container, false);
            initView();
        }
        return view;
    }

    private void initView() {

        LinearLayout ll_headview = view.findViewById(R.id.edu_f_video_player);
        TextView tv_title = ll_headview.findViewById(R.id.edu_v_headview_title);
        imv_back = ll_headview.findViewById(R.id.edu_v_headview_back);
        StatusBarUtil.setPaddingSmart(mContext, ll_headview);

        url = act.getIntentData().getStringExtra("url");
        thumburl = act.getIntentData().getStringExtra("thumburl");
        title = act.getIntentData().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            // An empty or missing title falls back to "视频".
            tv_title.setText("视频");
        }


        // With an empty url, the player is not set up; the back button works either way.
        if (!TextUtils.isEmpty(url)) {
            JZVideoPlayerStandard jzVideoPlayerStandard = view.findViewById(R.id.edu_f_videoplayer);
            jzVideoPlayerStandard.setUp(url, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
            if (!TextUtils.isEmpty(thumburl)) {
                // Runs only when thumburl is present. It loads the image as a bitmap into the
                // player's thumb view and requests a half-size thumbnail first.
                Glide.with(mContext)
                        .load(thumburl)
                        .asBitmap()
                        .thumbnail(0.5f)
                        .into(jzVideoPlayerStandard.thumbImageView);
            }
        }
        setClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every player whenever the fragment pauses, so playback doesn't continue after
        // leaving the screen.
        JZVideoPlayer.releaseAllVideos();
    }

    private void setClick() {
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fullscreen player takes the back press first; otherwise the activity finishes.
                if (JZVideoPlayer.backPress()) {
                    return;
                }
                act.finish();
            }
        });
    }

    /**
     * Public so the hosting activity can route its back key here. It applies the same rule as the
     * header back button.
     */
    public void onKeyDown() {
        if (JZVideoPlayer.backPress()) {
            return;
        }
        act.finish();
    }
}
