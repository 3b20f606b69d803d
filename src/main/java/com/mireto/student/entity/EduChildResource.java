/*
 * Holds one child file entry of a resource as a Serializable bean, filled through setters or by
 * deserialization, and derives display values from its fields. getFullPath picks a usable web
 * address from the server path, the stored path, or the base URL joined to the stored path. It
 * returns an empty string rather than null when none of these begins with "http". getOrigName
 * strips the extension for display, while getRawName keeps the stored name.
 */
package com.mireto.student.entity;

import android.text.TextUtils;

import com.baozi.treerecyclerview.annotation.TreeItemClass;
import com.mireto.common.city.AreaItem;
import com.mireto.parent.entity.SimpleUserInfo;
import com.mireto.teacher.entity.WYTResource;

import java.io.Serializable;

/**
 * 文件对象
 */
@TreeItemClass(iClass = AreaItem.class)
public class EduChildResource implements Serializable{

    /**
     * Changing this value makes previously serialized instances of this class fail to deserialize.
     */
    private static final long serialVersionUID = -3407548839480434189L;
    private String id;
    private String fullPath;
    private String baseUrl;
    private String origName;
    private EduVendorResource vendorResource;
    private WYTResource glVendorResource;
    private String ext;
    private String bosDocId;
    private String serverFullPath;
    private TcResourceTag tcResourceTag;
    private int width;
    private int height;
    private String type;
    private SimpleUserInfo simpleUserInfo;
    private String tagId;


    /**
     * Non-static inner class, so each instance keeps a reference to its enclosing
     * EduChildResource; only its group name is exposed.
     */
    class TcResourceTag implements Serializable{
        private String id;
        private String groupName;

        public String getGroupName() {
            return groupName;
        }
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBaseUrl() {
        // A null base URL becomes empty so that getFullPath can concatenate without producing the
        // text "null".
        if(baseUrl!=null) return baseUrl;
        return "";
    }

    public String getFullPath() {
        String fullPath = "";
        // The server path takes priority whenever it is non-empty, and no base URL is prepended to
        // it.
        if(!TextUtils.isEmpty(this.serverFullPath)){
            fullPath = this.serverFullPath;
        } else if(!TextUtils.isEmpty(this.fullPath)){
            if(this.fullPath.startsWith("http")|this.fullPath.startsWith("https")){
                fullPath = this.fullPath;
            } else {
                // A relative path is joined to the base URL; with a base beginning "http" and path
                // "img/a.png" the result is that base followed by "img/a.png", but with no base
                // URL the bare "img/a.png" fails the check below and becomes empty.
                fullPath = getBaseUrl()+this.fullPath;
            }
        }
        if(!TextUtils.isEmpty(fullPath)){
            // Final guard: any result not beginning with "http", including a server path, is
            // discarded, so callers get either an http(s) address or an empty string, never null.
            if(!(fullPath.startsWith("http")|fullPath.startsWith("https"))) fullPath = "";
        }else {
            fullPath = "";
        }
        return fullPath;
    }

    public EduVendorResource getVendorResource() {
        return vendorResource;
    }

    public WYTResource getGlVendorResource() {
        return glVendorResource;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getExt() {
        return ext;
    }

    public String getType() {
        return type;
    }

    public String getOrigName(){
        // Null names and names without a dot are returned unchanged.
        if(origName == null) return origName; else if(!origName.contains(".")) return origName;
        // The extension is stripped only when ext is set and occurs in the name; everything from
        // the last dot is then cut, so "a.b.pdf" with ext "pdf" gives "a.b".
        if(ext==null || !origName.contains(ext)) return origName;
        return origName.substring(0, origName.lastIndexOf("."));
    }

    /**
     * Returns the stored name unchanged, extension included; this may be null.
     */
    public String getRawName(){
        return origName;
    }

    public String getBosDocId() {
        return bosDocId;
    }

    /**
     * The owner id comes from the attached user info, and is an empty string when none is
     * attached.
     */
    public String getOwenerId(){
        if(simpleUserInfo!=null) return simpleUserInfo.getId();
        return "";
    }

    public void setOrigName(String origName) {
        this.origName = origName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setVendorResource(EduVendorResource vendorResource) {
        this.vendorResource = vendorResource;
    }

    public void setGlVendorResource(WYTResource glVendorResource) {
        this.glVendorResource = glVendorResource;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setBosDocId(String bosDocId) {
        this.bosDocId = bosDocId;
    }

    public void setServerFullPath(String serverFullPath) {
        this.serverFullPath = serverFullPath;
    }

    public void setTcResourceTag(TcResourceTag tcResourceTag) {
        this.tcResourceTag = tcResourceTag;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }
}
