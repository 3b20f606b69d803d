// Stand-in for small-video-record2's LocalMediaConfig: which local video to compress and when to take its thumbnail.
package com.mabeijianxi.smallvideorecord2.model;

public class LocalMediaConfig {

    private String videoPath;
    private int captureThumbnailsTime;

    public String getVideoPath() {
        return videoPath;
    }

    public int getCaptureThumbnailsTime() {
        return captureThumbnailsTime;
    }

    public static class Buidler {

        private final LocalMediaConfig config = new LocalMediaConfig();

        public Buidler setVideoPath(String videoPath) {
            config.videoPath = videoPath;
            return this;
        }

        /** Seconds into the video. */
        public Buidler captureThumbnailsTime(int captureThumbnailsTime) {
            config.captureThumbnailsTime = captureThumbnailsTime;
            return this;
        }

        /**
         * Ignores its argument, as setFramerate does, unlike the library's builder, where both
         * settings shape the ffmpeg compression.
         */
        public Buidler doH264Compress(AutoVBRMode mode) {
            return this;
        }

        public Buidler setFramerate(int framerate) {
            return this;
        }

        public LocalMediaConfig build() {
            return config;
        }
    }
}
