package com.mireto.parent.entity;

import com.mireto.teacher.entity.MeInfo;

import java.util.List;

/** A personal space: the user, the follow state and counts, and a page of posts. */
public class SpaceUserModel {
    private MeInfo user;
    private List<SpaceDynamicModel> list;
    private int followState;
    private int followCount;
    private int followPublicCount;
    private int followedCount;

    public MeInfo getUser() { return user; }
    public List<SpaceDynamicModel> getList() { return list; }
    public int getFollowState() { return followState; }
    public int getFollowCount() { return followCount; }
    public int getFollowPublicCount() { return followPublicCount; }
    public int getFollowedCount() { return followedCount; }
}
