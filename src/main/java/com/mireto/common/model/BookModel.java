/*
 * Pairs a book id with a book name, both fixed by the constructor.
 */
package com.mireto.common.model;

public class BookModel {
    private String bookId;
    private String bookName;

    public BookModel(String bookId, String bookName) {
        this.bookId = bookId;
        this.bookName = bookName;
    }
}
