package com.mireto;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Plays Android's part under Robolectric: starts the activities the app starts, closes the ones it
 *  finishes, hands results back to their callers, and lets the clock and the network run. */
public class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();

    public Host() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        push(Robolectric.buildActivity(cls, intent), -1);
        return cls.cast(top());
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app for ms of its clock, following what it starts and finishes. */
    public void run(long ms) {
        step(() -> false, ms, false);
    }

    /** Runs until done holds, for at most ms of the app's clock; answers from the network get up to ms
     *  of real time too, however loaded the machine is. */
    public boolean runUntil(BooleanSupplier done, long ms) {
        return step(done, ms, true);
    }

    private boolean step(BooleanSupplier done, long ms, boolean waitForNetwork) {
        long deadline = System.currentTimeMillis() + ms;
        for (long t = 0; t < ms || waitForNetwork && System.currentTimeMillis() < deadline; t += 50) {
            if (t < ms) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            else shadowOf(Looper.getMainLooper()).idle();
            follow();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(t < ms ? 5 : 20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    public boolean runUntilTop(Class<? extends Activity> cls, long ms) {
        return runUntil(() -> cls.isInstance(top()), ms);
    }

    @SuppressWarnings("unchecked")
    private void follow() {
        for (boolean changed = true; changed; ) {
            changed = false;
            ShadowActivity.IntentForResult next = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
            // Robolectric logs each start in both lists: take it from both, or it starts twice.
            Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null || plain != null) {
                Intent intent = next != null ? next.intent : plain;
                // An intent without a component goes to another app (camera, settings ...): none here.
                if (intent.getComponent() != null) try {
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    push(Robolectric.buildActivity(cls, intent), next != null ? next.requestCode : -1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError("the app starts a missing activity: " + intent, e);
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    ActivityController<? extends Activity> c = stack.remove(i);
                    int code = requestCodes.remove(i);
                    if (!a.isDestroyed()) c.pause().stop().destroy();
                    if (code >= 0 && i > 0) {
                        ShadowActivity sa = shadowOf(a);
                        shadowOf(stack.get(i - 1).get()).callOnActivityResult(code, sa.getResultCode(), sa.getResultIntent());
                    }
                    if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                    changed = true;
                }
            }
        }
    }

    private void push(ActivityController<? extends Activity> c, int requestCode) {
        if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
        stack.add(c);
        requestCodes.add(requestCode);
        c.setup();
    }

    /** The activity on top and the texts that show on its screen. */
    public String describe() {
        Activity a = top();
        if (a == null) return "(no activity)";
        StringBuilder sb = new StringBuilder(a.getClass().getName()).append('\n');
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
