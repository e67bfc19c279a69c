/*
 * The start: runs the app under Robolectric (its host here) with the feed stand-in and its sample
 * posts, prints each feed row and saves a picture of the home screen as target/home.png.
 */
package com.cyrora.dsemu.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        FeedServer feed = new FeedServer("stubs/host/posts.json");
        Activity home = Host.launch().get();
        for (String row : Host.rows(home)) {
            System.out.println("feed row: " + row);
        }
        View screen = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/home.png");
        feed.stop();
    }
}
