/*
 * Builds the language chooser on a 360x640 dp mdpi screen with native graphics. It checks that
 * exactly one view shows each language label, then draws the decor view into a bitmap and saves it
 * as a PNG under target/screenshots.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** Start: the launcher opens with its two language buttons; the picture goes to target/screenshots/launcher.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LauncherScreenshotTest {

    @Test
    public void launcherShowsTheLanguageButtonsAndIsSavedAsAPicture() throws Exception {
        ChoseLanguageActivity activity = Robolectric.buildActivity(ChoseLanguageActivity.class).setup().get();
        // Runs pending main-looper work so that layout has finished and the decor view has a width
        // and height before they size the bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> english = new ArrayList<>();
        ArrayList<View> persian = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        root.findViewsWithText(english, "English", View.FIND_VIEWS_WITH_TEXT);
        root.findViewsWithText(persian, "فارسی", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match each is required. Because findViewsWithText matches substrings, any
        // second view containing a label fails this check.
        assertEquals(1, english.size());
        assertEquals(1, persian.size());

        // NATIVE graphics mode lets draw put real pixels into this ARGB_8888 bitmap, which is the
        // size of the laid-out decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The result of mkdirs is ignored, so an
        // existing folder does not stop the write.
        new File("target/screenshots").mkdirs();
        try (OutputStream out = new FileOutputStream("target/screenshots/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
