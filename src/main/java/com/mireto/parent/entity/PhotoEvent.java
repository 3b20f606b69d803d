package com.mireto.parent.entity;

import android.graphics.Bitmap;

/** Posted with the user's new avatar. */
public class PhotoEvent {
    private Bitmap message;

    public PhotoEvent(Bitmap message) { this.message = message; }

    public Bitmap getMessage() { return message; }
}
