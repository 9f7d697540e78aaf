package com.callafen.hetgetij;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.DataServer;

/** Shared steps of the tests: the data servers' replacement, waiting for answers, finding views. */
final class TestHulp {
    private TestHulp() {
    }

    static void startServer() throws Exception {
        DataServer.start();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Lets the main looper run until the condition holds (background threads answer meanwhile). */
    static void wacht(BooleanSupplier voorwaarde) throws InterruptedException {
        long einde = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (voorwaarde.getAsBoolean()) return;
            if (System.currentTimeMillis() > einde) throw new AssertionError("voorwaarde niet bereikt");
            Thread.sleep(20);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown under a view, depth first. */
    static List<String> teksten(View v) {
        List<String> uit = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) uit.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) uit.addAll(teksten(((ViewGroup) v).getChildAt(i)));
        }
        return uit;
    }

    /** Lays a RecyclerView out at a phone's size, so its rows exist. */
    static void legUit(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
    }

    static RecyclerView.ViewHolder rij(RecyclerView rv, int positie) {
        legUit(rv);
        return rv.findViewHolderForAdapterPosition(positie);
    }
}
