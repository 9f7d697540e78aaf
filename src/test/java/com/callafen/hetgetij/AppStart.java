package com.callafen.hetgetij;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.DataServer;

/**
 * The README's start command (not part of the test run): starts the data servers' replacement,
 * launches the app's launcher activity as Android does, prints what the screen shows and writes
 * screenshots to target/: the start screen, then the tide screen of Vlissingen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        DataServer.start();
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            HoofdActivity a = (HoofdActivity) Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(HoofdActivity.class), launcher)
                    .setup().get();
            TestHulp.idle();
            toon(a, "target/start.png");

            // Open Vlissingen from the sea list, as a tap on it does.
            a.onItemSelected(80L, "Vlissingen");
            a.getSupportFragmentManager().executePendingTransactions();
            View scherm = a.findViewById(R.id.inline_fragment_container);
            TestHulp.wacht(() -> TestHulp.teksten(scherm).stream().anyMatch(t -> t.contains("water om")));
            toon(a, "target/start-getij.png");
        } finally {
            DataServer.stop();
        }
    }

    private static void toon(HoofdActivity a, String bestand) throws Exception {
        View decor = a.getWindow().getDecorView();
        TestHulp.idle();
        System.out.println("== " + bestand);
        for (String t : TestHulp.teksten(decor)) {
            if (!t.isEmpty()) System.out.println(t);
        }
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        try (FileOutputStream uit = new FileOutputStream(bestand)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, uit);
        }
    }
}
