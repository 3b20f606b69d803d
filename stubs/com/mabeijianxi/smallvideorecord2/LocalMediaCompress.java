// Stand-in for small-video-record2's LocalMediaCompress (an ffmpeg compressor): the video is returned as it is, with a thumbnail taken from it where the platform can decode a frame.
package com.mabeijianxi.smallvideorecord2;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Unlike the library, which writes a compressed copy into an output folder of its own, this
 * returns the input file itself as the result path.
 */
public class LocalMediaCompress {

    private final LocalMediaConfig config;

    public LocalMediaCompress(LocalMediaConfig config) {
        this.config = config;
    }

    public OnlyCompressOverBean startCompress() {
        String videoPath = config.getVideoPath();
        String picPath = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(config.getCaptureThumbnailsTime() * 1000000L);
            if (frame != null) {
                picPath = videoPath + ".jpg";
                try (FileOutputStream out = new FileOutputStream(picPath)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
            }
        } catch (RuntimeException | IOException e) {
            picPath = null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        return new OnlyCompressOverBean(videoPath, picPath);
    }
}
