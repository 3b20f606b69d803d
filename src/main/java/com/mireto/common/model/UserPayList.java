/*
 * Pairs one EduUser with its list of EduPayModel items; getters only, no setters.
 */
package com.mireto.common.model;

import com.mireto.parent.entity.EduUser;

import java.util.List;

public class UserPayList {
    private EduUser user;
    private List<EduPayModel> payItems;

    public EduUser getUser() { return user; }
    public List<EduPayModel> getPayItems() { return payItems; }
}
