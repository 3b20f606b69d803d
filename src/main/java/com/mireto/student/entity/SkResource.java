/*
 * Group node of a tree list; the TreeItemClass annotation names SkCountyParent as the item class
 * for it. It holds the resource's id, name, type, tag, picture list and child resources, all null
 * until set or parsed. Code walking the tree must therefore allow for a null child list or picture
 * list.
 */
package com.mireto.student.entity;

import com.baozi.treerecyclerview.annotation.TreeItemClass;
import com.mireto.teacher.entity.PhotoModel;
import com.mireto.teacher.fragment.shouke.SkCountyParent;

import java.util.List;

/** A resource of the lesson outline, a group of the in-class resource tree. */
@TreeItemClass(iClass = SkCountyParent.class)
public class SkResource {
    private String id;
    private String origName;
    private String type;
    /**
     * The pictures attached to this resource.
     */
    private List<PhotoModel> urlList;
    private String tagId;
    /**
     * The child resources under this group; null when the JSON has none.
     */
    private List<SkChildResource> skChildResource;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOrigName() { return origName; }
    public void setOrigName(String origName) { this.origName = origName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public List<PhotoModel> getUrlList() { return urlList; }
    public void setUrlList(List<PhotoModel> urlList) { this.urlList = urlList; }
    public String getTagId() { return tagId; }
    public void setTagId(String tagId) { this.tagId = tagId; }
    public List<SkChildResource> getSkChildResource() { return skChildResource; }
    public void setSkChildResource(List<SkChildResource> skChildResource) { this.skChildResource = skChildResource; }
}
