/*
 * Describes one grid tile that can be drawn from a drawable resource or from a remote image, and
 * that carries a selection flag the grid can toggle. Subject name and book id are fixed at
 * construction; alias and check can be changed later.
 */
package com.mireto.parent.entity;

/** A tile of the study tab's grids: a subject or an app, with an icon resource or an image url. */
public class StudyTagEntity {
    private String subjectName;
    private String alias;
    private String bookId;
    private int iconRes;
    private String imageUrl;
    private boolean check;

    /**
     * Resource form: imageUrl is left null and check is false, so the tile is drawn from iconRes.
     */
    public StudyTagEntity(String subjectName, String alias, String bookId, int iconRes) {
        this.subjectName = subjectName;
        this.alias = alias;
        this.bookId = bookId;
        this.iconRes = iconRes;
    }

    /**
     * Url form that delegates with check false. iconRes stays 0 here, so a view must choose
     * between iconRes and imageUrl by which one is set.
     */
    public StudyTagEntity(String subjectName, String alias, String bookId, String imageUrl) {
        this(subjectName, alias, bookId, imageUrl, false);
    }

    public StudyTagEntity(String subjectName, String alias, String bookId, String imageUrl, boolean check) {
        this.subjectName = subjectName;
        this.alias = alias;
        this.bookId = bookId;
        this.imageUrl = imageUrl;
        this.check = check;
    }

    public String getSubjectName() { return subjectName; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public String getBookId() { return bookId; }
    public int getIconRes() { return iconRes; }
    public String getImageUrl() { return imageUrl; }
    public boolean isCheck() { return check; }
    /**
     * Mutable selection state, for example to mark the tile picked while the grid is being edited.
     */
    public void setCheck(boolean check) { this.check = check; }
}
