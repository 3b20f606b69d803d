/*
 * Holds one resource as a Serializable bean, adding an image list, nested EduChildResource
 * entries, storage, file id and combine info to the same file fields as a child entry. getFullPath
 * resolves an address the same way: the server path first, otherwise the stored path, joined to
 * the base URL when it is relative. The result is kept only if it begins with "http", and an empty
 * string is returned otherwise. getOrigName trims the extension for display, and getRawName
 * returns the name as stored.
 */
package com.mireto.student.entity;

import android.text.TextUtils;

import com.baozi.treerecyclerview.annotation.TreeItemClass;
import com.mireto.common.city.CountyItemParent;
import com.mireto.parent.entity.CombineInfo;
import com.mireto.parent.entity.SimpleUserInfo;
import com.mireto.teacher.entity.PhotoModel;
import com.mireto.teacher.entity.WYTResource;

import java.io.Serializable;
import java.util.List;

/**
 * 文件对象
 */
@TreeItemClass(iClass = CountyItemParent.class)
public class EduResource implements Serializable{

    /**
     * Changing this value makes previously serialized instances of this class fail to deserialize.
     */
    private static final long serialVersionUID = -3407548839480434189L;
    private String id;
    private String fullPath;
    private String baseUrl;
    private String origName;
    private List<PhotoModel> urlList;
    private EduVendorResource vendorResource;
    private WYTResource glVendorResource;
    private String ext;
    private String bosDocId;
    private String serverFullPath;
    private TcResourceTag tcResourceTag;
    private int width;
    private int height;
    private String type;
    private String storage;
    private SimpleUserInfo simpleUserInfo;
    /**
     * Nested entries have their own address and name logic; the list may be null when it was never
     * set.
     */
    private List<EduChildResource> childResource;
    private CombineInfo combineInfo;
    private String bosFileId;

    /**
     * Non-static inner class, so each tag holds a reference to its enclosing EduResource; only the
     * group name can be read.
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
        // Returns an empty string instead of null, so the concatenation in getFullPath never
        // inserts "null".
        if(baseUrl!=null) return baseUrl;
        return "";
    }

    public String getFullPath() {
        String fullPath = "";
        // A non-empty server path wins outright and is used without the base URL.
        if(!TextUtils.isEmpty(this.serverFullPath)){
            fullPath = this.serverFullPath;
        } else if(!TextUtils.isEmpty(this.fullPath)){
            if(this.fullPath.startsWith("http")|this.fullPath.startsWith("https")){
                fullPath = this.fullPath;
            } else {
                // A path that does not begin with "http" is appended to the base URL; if the base
                // URL is missing, the bare relative path fails the check below and the method
                // returns empty.
                fullPath = getBaseUrl()+this.fullPath;
            }
        }
        if(!TextUtils.isEmpty(fullPath)){
            // Every result must begin with "http", a server path included; anything else, and an
            // all-empty input, yields an empty string rather than null.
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
        // Null names and names with no dot come back unchanged.
        if(origName == null) {
            return origName;
        } else if(!origName.contains(".")) {
            return origName;
        }
        // Without a known extension that occurs in the name, nothing is trimmed.
        if(ext==null || !origName.contains(ext)) {
            return origName;
        }
        // Cuts from the last dot, so "report.v2.docx" with ext "docx" becomes "report.v2".
        return origName.substring(0, origName.lastIndexOf("."));
    }

    public String getRawName(){
        return origName;
    }

    public String getBosDocId() {
        return bosDocId;
    }

    public String getStorage() {
        return storage;
    }

    public String getBosFileId() {
        return bosFileId;
    }

    /**
     * Reads the id from the attached user info, and falls back to an empty string when that info
     * is absent.
     */
    public String getOwenerId(){
        if(simpleUserInfo!=null) {
            return simpleUserInfo.getId();
        }
        return "";
    }

    public void setOrigName(String origName) {
        this.origName = origName;
    }

    public void setUrlList(List<PhotoModel> urlList) {
        this.urlList = urlList;
    }

    /**
     * Returns the stored list itself, so changes made by a caller affect this resource.
     */
    public List<PhotoModel> getUrlList() {
        return urlList;
    }

    public List<EduChildResource> getChildResource() {
        return childResource;
    }

    public void setChildResource(List<EduChildResource> childResource) {
        this.childResource = childResource;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CombineInfo getCombineInfo() {
        return combineInfo;
    }
}
