/*
 * Carries the ids that a command points to; SkCountyParent sends a resource id in resourceIds and
 * empty strings in the other three fields.
 */
package com.mireto.teacher.fragment.shouke;

/** The files a feedback command announces. */
public class Remarks {
    private String pictureIds;
    private String content;
    private String videoIds;
    private String resourceIds;

    public Remarks(String pictureIds, String content, String videoIds, String resourceIds) {
        this.pictureIds = pictureIds;
        this.content = content;
        this.videoIds = videoIds;
        this.resourceIds = resourceIds;
    }
}
