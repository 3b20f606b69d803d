/*
 * Pairs a space file's resource and image urls with the list of scopes that may see it.
 */
package com.mireto.parent.entity;

import com.mireto.student.entity.EduResource;

import java.util.ArrayList;
import java.util.List;

/** A file of a public space with the scopes allowed to see it. */
public class PublicResRelation {
    private String id;
    private String type;
    private EduResource resource;
    private ArrayList<String> urls;
    /**
     * scopes starts as an empty list, so getScopes returns a list even when no scopes are
     * supplied. urls has no such default and may be null.
     */
    private List<ResScope> scopes = new ArrayList<>();

    public String getId() { return id; }
    public String getType() { return type; }
    public EduResource getResource() { return resource; }
    public ArrayList<String> getUrls() { return urls; }
    public List<ResScope> getScopes() { return scopes; }

    public static class ResScope {
        private String scope;

        public String getScope() { return scope; }
    }
}
