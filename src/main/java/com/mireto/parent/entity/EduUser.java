package com.mireto.parent.entity;

import java.io.Serializable;

/** A user account with its expiry date. */
public class EduUser implements Serializable {
    private String id;
    private String name;
    private String expiredDate;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getExpiredDate() { return expiredDate; }
}
