/*
 * Serializable ad entry with id, name, type, url, desc and nested resource and attrItem objects.
 * It has no setters or constructor, so its fields are filled only by reflection, such as Gson or
 * Java deserialization.
 */
package com.mireto.common.model;

import com.mireto.parent.entity.StudyTreeEntity;
import com.mireto.student.entity.EduResource;

import java.io.Serializable;

public class ActiveAds implements Serializable {
    private String id;
    private String name;
    private String type;
    private String url;
    private String desc;
    private EduResource resource;
    private StudyTreeEntity attrItem;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getType() { return type; }
    public String getUrl() { return url; }
    public String getDesc() { return desc; }
    public EduResource getResource() { return resource; }
    public StudyTreeEntity getAttrItem() { return attrItem; }
}
