package com.mireto.teacher.fragment.teach;

import android.content.Context;
import android.view.KeyEvent;

import com.mireto.teacher.activity.TeachActivity;
import com.mireto.teacher.fragment.TeaListFragment;

/**
 * The list screens hosted by TeachActivity: they read the extras it was started with, and their
 * back icon steps back as the host's back key does.
 */
public abstract class TeachListFragment extends TeaListFragment {
    protected TeachActivity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = (TeachActivity) getActivity();
    }

    protected String extra(String name) {
        return act.getDataIntent().getStringExtra(name);
    }

    @Override
    protected void onBack() {
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
