/*
 * Logs a teacher in and checks the recorded requests. The token request goes out with no
 * authorization value, and the later /userauth/me request carries a Bearer token.
 */
package com.mireto.common;

import com.mireto.AppTestBase;
import com.mireto.R;
import com.mireto.common.activity.LoginActivity;
import com.mireto.teacher.activity.TeacherMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NetworkTest extends AppTestBase {
    @Test
    public void loginCarriesTheBearerTokenOnLaterRequestsButNotOnTheTokenRequest() {
        LoginActivity login = host.start(LoginActivity.class, null);
        server.requests.clear();
        type(login, R.id.username, "teacher1");
        type(login, R.id.password, "teach123");
        click(login, R.id.btn_login_btn);
        assertTrue(host.runUntilTop(TeacherMainActivity.class, 5000));

        String token = null, me = null;
        for (String r : server.requests) {
            if (token == null && r.contains("/userauth/oauth/token")) token = r;
            if (me == null && r.contains("/userauth/me")) me = r;
        }
        // Each recorded request is tab-separated, with the authorization value second. The limit
        // of -1 keeps an empty trailing field, so an empty value reads as "" instead of being
        // dropped.
        assertEquals("", token.split("\t", -1)[1]);
        assertTrue(me.split("\t", -1)[1].startsWith("Bearer "));
    }
}
