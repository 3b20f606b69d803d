package com.mireto.parent.entity;

import com.mireto.student.entity.EduResource;

import java.io.Serializable;

/** An app of the study tab (an attr tree item) with its icon. */
public class StudyTreeEntity implements Serializable {
    private String id;
    private String name;
    private String alias;
    private EduResource resource;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getAlias() { return alias; }
    public EduResource getResource() { return resource; }
}
