// Stand-in for small-video-record2's MediaRecorderConfig: the recorder's settings (the stand-in recorder has no camera to apply them to).
package com.mabeijianxi.smallvideorecord2.model;

public class MediaRecorderConfig {

    public static class Buidler {

        public Buidler fullScreen(boolean fullScreen) {
            return this;
        }

        public Buidler smallVideoWidth(int width) {
            return this;
        }

        public Buidler smallVideoHeight(int height) {
            return this;
        }

        public Buidler recordTimeMax(int recordTimeMax) {
            return this;
        }

        public Buidler recordTimeMin(int recordTimeMin) {
            return this;
        }

        public Buidler maxFrameRate(int maxFrameRate) {
            return this;
        }

        public Buidler videoBitrate(int videoBitrate) {
            return this;
        }

        public Buidler captureThumbnailsTime(int captureThumbnailsTime) {
            return this;
        }

        /**
         * All the settings above are dropped, unlike the library, whose config carries them to the
         * recorder.
         */
        public MediaRecorderConfig build() {
            return new MediaRecorderConfig();
        }
    }
}
