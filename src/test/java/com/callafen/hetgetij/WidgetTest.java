/*
 * Places the tide widget and the sun-and-moon widget through Robolectric's AppWidgetManager. The
 * tests check what each shows before and after purchase and where its clicks lead. They also check
 * that an update still returns when a listener takes the connection but never answers. Broadcasts
 * are delivered by calling onReceive directly and idling the main looper. Views are read back from
 * the placed widget or, for the tide widget's later push, from its static RemoteViews. One test
 * stops and restarts the data server, so later tests keep their answers.
 */
package com.callafen.hetgetij;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.DataServer;

/** Jobs 13 and 14: the home-screen widgets, placed through the launcher's AppWidgetManager. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHulp.startServer();
    }

    private static ShadowAppWidgetManager launcher() {
        // The shadow stands in for the launcher: createWidget places a widget and runs its first
        // update, and getViewFor inflates what was last set for that id.
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static String tekst(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static String geopend() {
        // Returns the class name of the next activity started through the application; fails if
        // none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * What GetijWidget pushes after its request. It pushes to its ComponentName, a call that
     * Robolectric's AppWidgetManager leaves to the launcher; the test reads the pushed views.
     */
    private static View getijWidget() {
        // Applies the static RemoteViews to a fresh parent so their texts can be read like those
        // of a placed view.
        return GetijWidget.views.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    /** What the system hands a widget: the broadcast of one of its PendingIntents, or an update. */
    private static void stuur(AppWidgetProvider widget, Intent intent) {
        // onReceive is called straight away, so the provider dispatches the intent as it would a
        // system broadcast; idle() then runs the posted work.
        widget.onReceive(RuntimeEnvironment.getApplication(), intent);
        TestHulp.idle();
    }

    private static Intent bijwerken(int id) {
        // An update broadcast for a single widget id, in the form the system sends it.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
    }

    private static String afbeelding(View widget, int id) {
        // The shadow records which resource the drawable was made from, and its entry name is
        // compared, so the test does not depend on the drawable's pixels.
        int res = shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res);
    }

    @Test
    public void getijWidgetNietProVraagtOmOpwaarderen() throws Exception {
        TestHulp.nieuweSingletons();
        // Setting Atransparant before placing gives the widget a bitmap background.
        TestHulp.prefs().edit().putBoolean("Atransparant", true).commit();
        int id = launcher().createWidget(GetijWidget.class, R.layout.widgetgetij);
        View w = launcher().getViewFor(id);
        assertEquals("Het getij op uw voorkeurslocatie", tekst(w, R.id.tekst1));
        assertEquals("[upgrade de app om de widget te gebruiken. Klik hier!]", tekst(w, R.id.tekst2));
        assertTrue(w.findViewById(R.id.widget).getBackground() instanceof BitmapDrawable);

        w.findViewById(R.id.widget).performClick();
        TestHulp.idle();
        // A free user's click opens BillingActivity.
        assertEquals(BillingActivity.class.getName(), geopend());
    }

    @Test
    public void getijWidgetNaAankoopToontGetijVanFavorietEen() throws Exception {
        TestHulp.nieuweSingletons();
        TestHulp.prefs().edit().putBoolean("Atransparant", true).commit();
        int id = launcher().createWidget(GetijWidget.class, R.layout.widgetgetij);
        // The purchase, the opaque background and the favourite station are set after placing, so
        // only the update broadcast applies them.
        TestHulp.prefs().edit().putBoolean("gekocht", true).putBoolean("Atransparant", false).putString("urlString1", "DELFZL").commit();
        stuur(new GetijWidget(), bijwerken(id));

        View geplaatst = launcher().getViewFor(id);
        assertTrue(geplaatst.findViewById(R.id.widget).getBackground() instanceof ColorDrawable);
        geplaatst.findViewById(R.id.widget).performClick();
        TestHulp.idle();
        // After purchase the click starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The tide text arrives after a background request and is pushed later, so the test polls
        // the static views until the heading changes.
        TestHulp.wacht(() -> tekst(getijWidget(), R.id.tekst1).startsWith("Het Getij vandaag"));
        View w = getijWidget();
        assertEquals("Het Getij vandaag - Delfzijl", tekst(w, R.id.tekst1));
        // Two low and two high waters, each given as a time and a level in cm that may be
        // negative; the text itself serves as the failure message.
        assertTrue(tekst(w, R.id.tekst2), tekst(w, R.id.tekst2).matches("Laag: \\d\\d:\\d\\d, -?\\d+ cm \\| \\d\\d:\\d\\d, -?\\d+ cm"));
        assertTrue(tekst(w, R.id.tekst3), tekst(w, R.id.tekst3).matches("Hoog: \\d\\d:\\d\\d, -?\\d+ cm \\| \\d\\d:\\d\\d, -?\\d+ cm"));

        // The MAIN action sent to the widget opens HoofdActivity.
        stuur(new GetijWidget(), new Intent(GetijWidget.MAIN));
        assertEquals(HoofdActivity.class.getName(), geopend());
    }

    @Test
    public void zonMaanNietProVasteMaanNaAankoopProRegels() throws Exception {
        // No purchase is set, so the free layout shows the upgrade text and a fixed moon image,
        // with the phase hidden.
        int id = launcher().createWidget(WeerWidgetZonMaan.class, R.layout.widgetzonmaan);
        View w = launcher().getViewFor(id);
        assertTrue(tekst(w, R.id.uitleg).startsWith("Upgrade naar de Pro-versie"));
        assertEquals(View.VISIBLE, w.findViewById(R.id.maan).getVisibility());
        assertEquals("maan25", afbeelding(w, R.id.maan));
        assertEquals(View.INVISIBLE, w.findViewById(R.id.maanfase).getVisibility());

        // The buy action opens BillingActivity.
        stuur(new WeerWidgetZonMaan(), new Intent(WeerWidgetZonMaan.KOPEN));
        assertEquals(BillingActivity.class.getName(), geopend());

        TestHulp.prefs().edit().putBoolean("gekocht", true).commit();
        stuur(new WeerWidgetZonMaan(), bijwerken(id));
        w = launcher().getViewFor(id);
        // After purchase the vorhersagetxt text is empty, the phase, lit share and rise and set
        // times show, and the free texts are hidden.
        assertEquals("", tekst(w, R.id.vorhersagetxt));
        assertEquals(View.VISIBLE, w.findViewById(R.id.maanfase).getVisibility());
        assertTrue(tekst(w, R.id.maanfase).matches("Nieuwe maan|Wassende maan|Eerste kwartier|Volle maan|Afnemende maan|Derde kwartier"));
        assertEquals(View.VISIBLE, w.findViewById(R.id.maanfase2).getVisibility());
        assertTrue(tekst(w, R.id.maanfase2).matches("\\d{1,3}% verlicht"));
        assertEquals(View.VISIBLE, w.findViewById(R.id.maanoponder).getVisibility());
        assertTrue(tekst(w, R.id.maanoponder).matches("Maan: \\d\\d:\\d\\d h - \\d\\d:\\d\\d h"));
        assertEquals(View.VISIBLE, w.findViewById(R.id.zonoponder).getVisibility());
        assertTrue(tekst(w, R.id.zonoponder).matches("Zon: \\d\\d:\\d\\d h - \\d\\d:\\d\\d h"));
        assertTrue(afbeelding(w, R.id.image).startsWith("maan"));
        assertEquals(View.GONE, w.findViewById(R.id.uitleg).getVisibility());
        assertEquals(View.GONE, w.findViewById(R.id.maan).getVisibility());
    }

    /** Updates a placed widget and tells how many seconds the update held the caller. */
    private static long bijgewerktInSeconden(AppWidgetProvider widget, int id) {
        long begin = System.nanoTime();
        stuur(widget, bijwerken(id));
        // Integer division truncates, so 29.9 seconds counts as 29 and the checks below work in
        // whole seconds.
        return (System.nanoTime() - begin) / 1_000_000_000L;
    }

    @Test
    public void serverZonderAntwoordHoudtDeUpdateNietVast() throws Exception {
        TestHulp.nieuweSingletons();
        TestHulp.prefs().edit().putBoolean("gekocht", true).commit();
        int getij = launcher().createWidget(GetijWidget.class, R.layout.widgetgetij);
        int zonMaan = launcher().createWidget(WeerWidgetZonMaan.class, R.layout.widgetzonmaan);
        // With the data server stopped, the silent listener below is the one left to take
        // connections.
        DataServer.stop();
        // A server that takes the connection and never answers; after a minute it lets go.
        List<Socket> verbindingen = new CopyOnWriteArrayList<>();
        try (ServerSocket stil = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"))) {
            Thread aannemer = new Thread(() -> {
                try {
                    while (true) verbindingen.add(stil.accept());
                } catch (IOException e) {
                    // closed
                }
            });
            // Both threads are daemons, so neither keeps the test JVM running.
            aannemer.setDaemon(true);
            aannemer.start();
            Thread loslaten = new Thread(() -> {
                try {
                    // After 60 seconds the listener and every held connection are closed, well
                    // past the 30-second limit checked below.
                    Thread.sleep(60000);
                    stil.close();
                    for (Socket v : verbindingen) v.close();
                } catch (Exception e) {
                    // test over
                }
            });
            loslaten.setDaemon(true);
            loslaten.start();

            // Each update must return within 30 seconds although its request is never answered.
            assertTrue(bijgewerktInSeconden(new GetijWidget(), getij) < 30);
            assertTrue(bijgewerktInSeconden(new WeerWidgetZonMaan(), zonMaan) < 30);
            // The sun-and-moon widget still completes its update and shows GN in that text.
            assertEquals("GN", tekst(launcher().getViewFor(zonMaan), R.id.vorhersagetxt));
        } finally {
            for (Socket v : verbindingen) v.close();
            // Restarts the data server for the tests that follow, whatever the outcome.
            TestHulp.startServer();
        }
    }

    @Test
    public void zonMaanVerversenVoorEigenLocatieInZwarteTekst() throws Exception {
        TestHulp.prefs().edit().putBoolean("gekocht", true).commit();
        int id = launcher().createWidget(WeerWidgetZonMaan.class, R.layout.widgetzonmaan);
        View w = launcher().getViewFor(id);
        // White header text is the default.
        assertEquals(Color.WHITE, ((TextView) w.findViewById(R.id.kop)).getCurrentTextColor());

        TestHulp.prefs().edit().putBoolean("ZelfLocatieKiezen", true).putString("eigenlat", "52.37")
                .putString("eigenlon", "4.53").putString("eigenloc", "Zandvoort").putBoolean("widgettxtzwart", true).commit();
        // The click on the placed view's refresh button is expected to trigger an update that
        // reads the new prefs.
        w.findViewById(R.id.verversen).performClick();
        TestHulp.idle();
        w = launcher().getViewFor(id);
        // The own location name, the black text and the t6 toast all follow from that refresh.
        assertEquals("Plaats: Zandvoort", tekst(w, R.id.vorhersagetxt));
        assertEquals(Color.BLACK, ((TextView) w.findViewById(R.id.kop)).getCurrentTextColor());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.t6), ShadowToast.getTextOfLatestToast());
    }
}
