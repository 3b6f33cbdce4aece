package com.zalvidor.tinnitus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric, which hosts it, with SystemHost playing the
 * system's part; prints the screen that shows and its texts, and with -Dshot=FILE saves a
 * screenshot. Run it with mvn -q test -Dtest=AppHost (plain mvn test leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost
{
    @Test
    public void start() throws Exception
    {
        MainActivity activity = SystemHost.launch().get();
        Fragment screen = SystemHost.screen(activity);
        View decor = activity.getWindow().getDecorView();

        System.out.println("Screen: " + (screen == null ? "splash" : screen.getClass().getSimpleName()));
        for (String text : SystemHost.texts(decor))
            System.out.println("  " + text);

        String shot = System.getProperty("shot");
        if (shot != null)
        {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(shot))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + shot);
        }
    }
}
