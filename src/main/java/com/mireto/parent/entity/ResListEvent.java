package com.mireto.parent.entity;

import com.mireto.common.model.UpLoadRes;

import java.util.List;

/** Posted with the resources an upload created, in upload order. */
public class ResListEvent {
    private List<UpLoadRes> resList;

    public ResListEvent(List<UpLoadRes> resList) { this.resList = resList; }

    public List<UpLoadRes> getResList() { return resList; }
}
