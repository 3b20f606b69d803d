package com.mireto;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireto.common.activity.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stand-in server, which starts once, before Urls is read. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;
    protected final Host host = new Host();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StandInServer();
            System.setProperty("mireto.server", server.start());
        }
    }

    /** The app's process ends with the test: its screens close, so none of them hears the next test's events. */
    @After
    public void closeScreens() {
        for (int i = 0; i < 20 && host.top() != null; i++) {
            host.top().finish();
            host.run(50);
        }
    }

    /** Logs in from a new login screen and waits for the role's home, which it returns. */
    protected <T extends Activity> T login(String name, String password, Class<T> home) {
        host.start(LoginActivity.class, null);
        type(host.top(), R.id.username, name);
        type(host.top(), R.id.password, password);
        click(host.top(), R.id.btn_login_btn);
        assertTrue(host.describe() + toast(), host.runUntilTop(home, 10000));
        return home.cast(host.top());
    }

    /** The first shown TextView under v whose text contains text, or null. */
    protected static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    private NetworkInfo network;

    /** Takes the device off the network, or puts it back on. */
    protected void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
