// Stand-in for the Matisse gallery picker (a device UI): forResult opens MatisseActivity, which has no gallery and answers RESULT_CANCELED.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.List;
import java.util.Set;

public final class Matisse {

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** The paths of a picker result, from MatisseActivity.EXTRA_RESULT_SELECTION_PATH. */
    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH);
    }

    /**
     * This and the other setters ignore their arguments, unlike the library, where they shape the
     * picker.
     */
    public Matisse choose(Set<MimeType> mimeTypes) {
        return this;
    }

    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        return this;
    }

    public Matisse gridExpectedSize(int size) {
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        return this;
    }

    public Matisse imageEngine(GlideEngine imageEngine) {
        return this;
    }

    public Matisse showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(activity, MatisseActivity.class), requestCode);
    }
}
