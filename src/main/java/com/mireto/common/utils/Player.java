package com.mireto.common.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * One MediaPlayer for the whole life of the object, so listeners set on it once stay in force.
 * The prepare calls block; callers run them on a pool thread.
 */
public class Player {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /** True once the last url given to playUrlPrepare is ready to start. */
    public volatile boolean isReady;

    public Player() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Loads url and waits until it can start, without starting it. */
    public void playUrlPrepare(String url) {
        try {
            isReady = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            isReady = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Loads url and plays it. */
    public void playUrlAsync(String url) {
        playUrlPrepare(url);
        if (isReady) {
            mediaPlayer.start();
        }
    }

    public void play() {
        mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Stops and unloads the current url; playUrlPrepare loads the next one. */
    public void stop() {
        isReady = false;
        mediaPlayer.reset();
    }

    public boolean isRunning() {
        return mediaPlayer.isPlaying();
    }

    public void release() {
        mediaPlayer.release();
    }
}
