package com.callevex.tubemusic;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;

import standin.StandInSite;
import unnamed.AppSettings;

/**
 * The host's part of a start, run by `mvn test -Dtest=StartApp`: starts the stand-in video site,
 * grants the overlay permission, points the app's settings at the stand-in, launches MainActivity
 * under Robolectric and writes a screenshot of the main screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInSite site = StandInSite.start(0);
        try {
            ShadowSettings.setCanDrawOverlays(true);
            AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
            settings.setMode(2);
            settings.setJsonKeyYt(site.configJson());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View root = activity.getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(screen));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            site.stop();
        }
    }
}
