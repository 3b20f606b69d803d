/*
 * Serializable holder for the user's profile fields, read through getters. getPhoto is the only
 * getter that changes a value on the way out.
 */
package com.mireto.teacher.entity;

import java.io.Serializable;

public class MeInfo implements Serializable {
    /**
     * A fixed serial version id keeps earlier serialized instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 2476407998584221885L;
    private String id;
    private String mobile;
    private String name;
    private String email;
    private String phone;
  private String qq;
    private String sex;
  private String uid;
    private String signature;
    private String photo;
    private String loginIp;
    private String loginDate;
    private String loginName;
    private String createDate;
    private String remarks;
    private String roleName;
    private String companyName;

    public String getCompanyName() {
        return companyName;
    }

    public String getName() {
        return name;
    }
    public String getId() {
        return id;
    }
    public String getPhoto() {
        // A photo path containing /static/images/ comes back as an empty string; for example,
        // x/static/images/a.png gives "". Any other path is returned unchanged, and null stays
        // null.
        if (photo!=null) {
            if (photo.contains("/static/images/")){
                return "";
            }else {
                return photo;
            }
        }
        return photo;
    }
    public String getRoleName() {
        return roleName;
    }
    public String getRemarks() {
        return remarks;
    }
    public String getCreateDate() {
        return createDate;
    }
    public String getLoginName() {
        return loginName;
    }
    public String getEmail() {
        return email;
    }
    public String getPhone() {
        return phone;
    }
    public String getMobile() {
        return mobile;
    }
    public String getSex() {
        return sex;
    }
    public String getQq() {
        return qq;
    }
    public String getLoginIp() {
        return loginIp;
    }
    public String getLoginDate() {
        return loginDate;
    }

    public String getUid() {
        return uid;
    }

    public String getSignature() {
        return signature;
    }
}
