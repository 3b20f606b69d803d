// Stand-in for small-video-record2's AutoVBRMode: the bitrate mode of a compression (the stand-in compressor keeps the video as it is).
package com.mabeijianxi.smallvideorecord2.model;

public class AutoVBRMode {
}
