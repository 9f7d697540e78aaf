package com.callafen.hetgetij;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.callafen.hetgetij.helpers.BillingHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /** A server's answer, asked for as the app asks. */
    static String haal(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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

    /**
     * On a device one Application lives per process; here each test has its own. Singletons that
     * keep the first one (the ViewModel factory, BillingHelper) are made anew for this test's.
     */
    static void nieuweSingletons() throws Exception {
        Field f = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        Field b = BillingHelper.class.getDeclaredField("instance");
        b.setAccessible(true);
        b.set(null, null);
        Globals app = (Globals) RuntimeEnvironment.getApplication();
        BillingHelper.getInstance(app).setBillingHelperListener(app);
    }

    /** HoofdActivity as the launcher starts it, past its first start (no purchase prompt). */
    static HoofdActivity startApp(boolean pro) throws Exception {
        prefs().edit().putBoolean("gekocht", pro).commit();
        return startApp(1);
    }

    /** HoofdActivity as the launcher starts it, after the given number of earlier starts. */
    static HoofdActivity startApp(int eerdereStarts) throws Exception {
        nieuweSingletons();
        prefs().edit().putInt("counter", eerdereStarts).commit();
        HoofdActivity a = Robolectric.buildActivity(HoofdActivity.class).setup().get();
        idle();
        return a;
    }

    /** The tab's fragment, after the pager has shown that tab. */
    static Fragment tab(HoofdActivity a, int positie) {
        ((ViewPager2) a.findViewById(R.id.pager)).setCurrentItem(positie, false);
        idle();
        return a.getSupportFragmentManager().findFragmentByTag("f" + positie);
    }

    /** The screen shown over the tabs in inline_fragment_container. */
    static Fragment inline(HoofdActivity a) {
        a.getSupportFragmentManager().executePendingTransactions();
        idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.inline_fragment_container);
    }

    /**
     * Waits until a station screen has its answers (list and current level), so that none is
     * left to arrive in a later test.
     */
    static void geladen(Fragment scherm) throws InterruptedException {
        wacht(() -> ((ListFragment) scherm).getListAdapter() != null
                && scherm.getView().findViewById(R.id.progressbarklein).getVisibility() == View.GONE);
    }

    /** Presses a station screen's save button and confirms its favourites dialog with OK. */
    static void opslaanMetOk(Fragment scherm) {
        scherm.getView().findViewById(R.id.button_opslaan).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The texts of the dialog shown last. */
    static String dialoogTekst() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : String.join("\n", teksten(d.getWindow().getDecorView()));
    }

    static RecyclerView.ViewHolder rij(RecyclerView rv, int positie) {
        legUit(rv);
        return rv.findViewHolderForAdapterPosition(positie);
    }
}
