/*
 * Holds a version string and its description text, exposed through getters.
 */
package com.mireto.common.model;

public class VersionInfo {
    private String version;
    private String description;

    public String getVersion() { return version; }
    public String getDescription() { return description; }
}
