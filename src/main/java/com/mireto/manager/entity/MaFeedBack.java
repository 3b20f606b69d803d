package com.mireto.manager.entity;

/** The saved feedback the server answers with; only its presence is checked. */
public class MaFeedBack {
    private String id;
}
