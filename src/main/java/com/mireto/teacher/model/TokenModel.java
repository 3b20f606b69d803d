package com.mireto.teacher.model;

/** OAuth token answer; the field names are the wire names. */
public class TokenModel {
    private String access_token;
    private String refresh_token;

    public String getAccess_token() { return access_token; }
    public String getRefresh_token() { return refresh_token; }
}
