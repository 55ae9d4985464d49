/*
 * Opens the app's main screen under Robolectric, draws its window into a 1080 by 1920 bitmap,
 * writes that bitmap as a PNG and prints the window title and the text of each visible text view.
 * It is run by hand rather than as part of the test suite.
 */
package com.dorlavan.notepad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the real MainActivity under Robolectric (the app's manifest and ApplicationGlobal),
 * saves the screen to target/start-main.png and prints the texts it shows. Not part of the test run:
 * mvn test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume. The idle call then runs
        // the work those steps posted to the main looper, so the list and texts are filled before
        // drawing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand to exactly the bitmap's size, so draw()
        // fills all 1080 by 1920 pixels rather than a zero-sized view.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target folder must
        // already exist there or the stream constructor throws.
        File png = new File("target/start-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
        System.out.println("Title: " + activity.getTitle());
        printTexts(root);
    }

    /**
     * Walks the tree depth-first. Because the visibility check returns first, a hidden group skips
     * its whole subtree. A text view with empty text prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
