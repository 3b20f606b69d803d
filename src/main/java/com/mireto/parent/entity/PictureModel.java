package com.mireto.parent.entity;

import android.graphics.Bitmap;

/** A tile of the picture grid: a thumbnail, or the "add" tile. */
public class PictureModel {
    private boolean add;
    private Bitmap bitmap;

    public PictureModel(boolean add) { this.add = add; }

    public PictureModel(Bitmap bitmap) { this.bitmap = bitmap; }

    public boolean isAdd() { return add; }
    public Bitmap getBitmap() { return bitmap; }
}
