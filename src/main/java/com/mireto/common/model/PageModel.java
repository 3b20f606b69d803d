package com.mireto.common.model;

/** One page of a list answer: the rows in list, the total in count (length for some lists). */
public class PageModel<T> {
    private int count;
    private int length;
    private T list;

    public int getCount() { return count; }
    public int getLength() { return length; }
    public T getList() { return list; }
}
