package com.mireto.student.entity;

import java.io.Serializable;

/** The video host's record of a resource. */
public class EduVendorResource implements Serializable {
    private String videoId;

    public String getVideoId() { return videoId; }
}
