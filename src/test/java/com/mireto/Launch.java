package com.mireto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mireto.common.activity.EduActMainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as a person would (run by the README's start command, not by the test suite):
 *  the launcher, then, given -Dlogin and -Dpassword, the login screen filled in and pressed. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {
    @Test
    public void launch() throws Exception {
        host.start(EduActMainActivity.class, null);
        host.run(3000);
        String login = System.getProperty("login");
        if (login != null && host.top() != null && host.top().findViewById(R.id.username) != null) {
            type(host.top(), R.id.username, login);
            type(host.top(), R.id.password, System.getProperty("password", ""));
            click(host.top(), R.id.btn_login_btn);
            host.run(5000);
        }
        System.out.println("Screen reached: " + host.describe() + (toast() != null ? "Last message: " + toast() + "\n" : ""));
        View root = host.top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
