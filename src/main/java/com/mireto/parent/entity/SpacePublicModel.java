package com.mireto.parent.entity;

import java.util.List;

/** A public space: its info, the follow state, fans, and a page of posts. */
public class SpacePublicModel {
    private Object spPublic;
    private String name;
    private String description;
    private String photo;
    private int followState;
    private int fansCount;
    private List<SpaceDynamicModel> list;

    public Object getSpPublic() { return spPublic; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getPhoto() { return photo; }
    public int getFollowState() { return followState; }
    public int getFansCount() { return fansCount; }
    public List<SpaceDynamicModel> getList() { return list; }
}
