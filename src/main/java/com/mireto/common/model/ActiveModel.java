/*
 * Status code plus the list of ActiveAds entries, exposed through getters only.
 */
package com.mireto.common.model;

import java.util.List;

public class ActiveModel {
    private int status;
    private List<ActiveAds> ads;

    public int getStatus() { return status; }
    public List<ActiveAds> getAds() { return ads; }
}
