package com.mellavo.pao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellavo.pao.data.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: boots the app as a phone would (the manifest's MainApp, then the launcher) on the
 * demo content with the stand-in user signed in (both set by the build's test settings), prints
 * the texts the screen shows and writes a picture of it to target/start.png. An example, not a
 * test: it checks nothing, and the test run leaves it out.
 *
 * <p>mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone's screen (720 x 1280 pixels); Robolectric's default is a small mdpi one.
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // Listener callbacks come on the main looper, the content tasks run on background threads.
        // Robolectric only records the services the app starts (the notifications' sync): run them.
        for (int i = 0; i < 3; i++) {
            TestSupport.settle();
            Intent service;
            while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
                Robolectric.buildService(SyncService.class, service).create().startCommand(0, 1);
            }
            TestSupport.layout(screen);
        }

        System.out.println("Texts on the screen:");
        printTexts(screen);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }

    /** The texts of the TextViews on the screen, in the order of the view tree. */
    private static void printTexts(View view) {
        // Hidden views, and views laid out off the screen (the pager's next page), are left out.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
