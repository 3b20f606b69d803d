package com.mireto.common.utils;

import android.media.MediaPlayer;

/**
 * The app-wide player for single sounds (a pass's recording, a question's audio).
 */
public class InstancePlayer {
    private static InstancePlayer instance;
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public static synchronized InstancePlayer getInstance() {
        if (instance == null) {
            instance = new InstancePlayer();
        }
        return instance;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Loads url in the background and plays it once ready. */
    public void playUrlAsync(String url) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        mediaPlayer.reset();
    }

    /** Frees the player; the next getInstance makes a new one. */
    public void release() {
        mediaPlayer.release();
        synchronized (InstancePlayer.class) {
            instance = null;
        }
    }
}
