package com.mireto.teacher.entity;

import java.io.Serializable;

/**
 * A row of a list, menu or grid: a name with an optional id, nick name (a scope type), icon or
 * status (status), score, and a checked flag.
 */
public class CheckEntity implements Serializable {
    private String id;
    private String name;
    private String nickName;
    private int status;
    private float score;
    private boolean check;

    public CheckEntity(String name) {
        this.name = name;
    }

    public CheckEntity(String name, int status) {
        this.name = name;
        this.status = status;
    }

    public CheckEntity(String name, float score) {
        this.name = name;
        this.score = score;
    }

    public CheckEntity(String name, boolean check) {
        this.name = name;
        this.check = check;
    }

    public CheckEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public CheckEntity(String id, String name, String nickName) {
        this.id = id;
        this.name = name;
        this.nickName = nickName;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getNickName() { return nickName; }
    public int getStatus() { return status; }
    public float getScore() { return score; }
    public void setScore(float score) { this.score = score; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
}
