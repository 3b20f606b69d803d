/*
 * Carries the picked textbook's id and name together. Both are set at construction and only read
 * afterwards.
 */
package com.mireto.parent.entity;

/** Posted when a textbook is picked. */
public class MaterialEvent {
    private String bookId;
    private String bookName;

    public MaterialEvent(String bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }

    public String getBookId() { return bookId; }
    public String getBookName() { return bookName; }
}
