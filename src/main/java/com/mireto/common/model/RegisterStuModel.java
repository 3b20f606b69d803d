/*
 * Holds uid and roleName; RegisterLoginFragment checks only that a reply parses into it.
 */
package com.mireto.common.model;

public class RegisterStuModel {
    private String uid;
    private String roleName;

    public String getUid() { return uid; }
    public String getRoleName() { return roleName; }
}
