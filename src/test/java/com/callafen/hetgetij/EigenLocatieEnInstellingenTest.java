/*
 * Checks the own-location picker and the settings screen, both reached from buttons on the
 * favourites tab. Geocoder lookups are answered by the GeocoderDienst shadow, whose static fields
 * each test sets before a search and which records the thread it was called on. A search types a
 * name, presses the search button and waits for a new toast, since the answer arrives off the UI
 * thread. Picking a result stores its coordinates and label and closes the picker. The settings
 * test takes the intent the button starts and builds that activity itself.
 */
package com.callafen.hetgetij;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.callafen.hetgetij.helpers.SetAppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Jobs 8 and 9: the own-location picker and the settings, both opened from the favourites tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EigenLocatieEnInstellingenTest.GeocoderDienst.class)
public class EigenLocatieEnInstellingenTest {

    /** The host's geocoding service: answers at once with the places given, or fails. */
    @Implements(Geocoder.class)
    public static class GeocoderDienst {
        /**
         * Static, so the values outlive a single test; each test that searches assigns fout and
         * plaatsen first.
         */
        static List<Address> plaatsen = new ArrayList<>();
        static boolean fout;
        static Thread gevraagdOp;

        /**
         * Replaces the bounding-box overload of getFromLocationName and ignores the name, the
         * count and the box.
         */
        @Implementation
        protected List<Address> getFromLocationName(String naam, int max, double latLinks, double lonLinks,
                                                    double latRechts, double lonRechts) throws IOException {
            // Recorded so a test can check that the lookup ran off the main thread.
            gevraagdOp = Thread.currentThread();
            if (fout) throw new IOException("geen verbinding");
            return plaatsen;
        }
    }

    private static Address plaats(String regel, double lat, double lon) {
        Address a = new Address(new Locale("nl", "NL"));
        a.setAddressLine(0, regel);
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    private static GeoConfigFragment5 openKiezer(HoofdActivity a) {
        // Tab 1 is the favourites tab; its button puts the picker into the inline container.
        TestHulp.tab(a, 1).getView().findViewById(R.id.eigenlocatieknop).performClick();
        return (GeoConfigFragment5) TestHulp.inline(a);
    }

    /** Searches, and waits for the answer's toasts. */
    private static void zoek(GeoConfigFragment5 f, String naam) throws InterruptedException {
        // Counts toasts first, so the wait ends only on a toast shown for this search.
        int eerder = ShadowToast.shownToastCount();
        ((EditText) f.getView().findViewById(R.id.searchtext)).setText(naam);
        f.getView().findViewById(R.id.searchbutton).performClick();
        TestHulp.wacht(() -> ShadowToast.shownToastCount() > eerder);
    }

    private static String toast(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void eigenLocatieZoekenEnKiezen() throws Exception {
        HoofdActivity a = TestHulp.startApp(true);
        GeoConfigFragment5 f = openKiezer(a);
        View zoekveld = f.getView().findViewById(R.id.searchtext);
        // The search field stays hidden until own-location choice is switched on by the toggle
        // below.
        assertEquals(View.GONE, zoekveld.getVisibility());

        f.getView().findViewById(R.id.togglebutton).performClick();
        assertEquals(View.VISIBLE, zoekveld.getVisibility());
        assertTrue(TestHulp.prefs().getBoolean("ZelfLocatieKiezen", false));
        assertEquals(toast(R.string.t9), ShadowToast.getTextOfLatestToast());

        GeocoderDienst.fout = false;
        // Two results, so the list must show two rows.
        GeocoderDienst.plaatsen = List.of(plaats("Zandvoort, Noord-Holland", 52.37, 4.53),
                plaats("Zandvoort, België", 51.0, 3.1));
        zoek(f, "Zandvoort");
        assertEquals(toast(R.string.t12), ShadowToast.getTextOfLatestToast());
        // The lookup can wait on the network, so it does not run on the UI thread.
        assertNotSame(Looper.getMainLooper().getThread(), GeocoderDienst.gevraagdOp);
        ListView lijst = f.getListView();
        assertEquals(2, lijst.getAdapter().getCount());

        // Picking row 0 stores its coordinates as strings, 52.37 as '52.37', and its label with
        // ',' and '-' turned into spaces, so 'Zandvoort, Noord-Holland' becomes 'Zandvoort  Noord
        // Holland' with two spaces.
        lijst.performItemClick(null, 0, 0);
        assertEquals("52.37", TestHulp.prefs().getString("eigenlat", null));
        assertEquals("4.53", TestHulp.prefs().getString("eigenlon", null));
        assertEquals("Zandvoort  Noord Holland", TestHulp.prefs().getString("eigenloc", null));
        // Picking also closes the picker, which leaves the inline container empty.
        assertNull(TestHulp.inline(a));
    }

    @Test
    public void plaatsZonderAdresregels() throws Exception {
        HoofdActivity a = TestHulp.startApp(true);
        // Preset to true, so the search field is already shown without pressing the toggle.
        TestHulp.prefs().edit().putBoolean("ZelfLocatieKiezen", true).commit();
        GeoConfigFragment5 f = openKiezer(a);
        Address zonderRegels = new Address(new Locale("nl", "NL"));
        zonderRegels.setLatitude(52.1);
        zonderRegels.setLongitude(4.2);
        GeocoderDienst.fout = false;
        GeocoderDienst.plaatsen = List.of(zonderRegels);
        zoek(f, "52.1 4.2");

        f.getListView().performItemClick(null, 0, 0);
        assertEquals("52.1", TestHulp.prefs().getString("eigenlat", null));
        // With no address lines the stored label is the empty string, while the coordinates are
        // still saved.
        assertEquals("", TestHulp.prefs().getString("eigenloc", null));
        assertNull(TestHulp.inline(a));
    }

    @Test
    public void geenPlaatsOfGeenVerbindingEnUitzetten() throws Exception {
        HoofdActivity a = TestHulp.startApp(true);
        TestHulp.prefs().edit().putBoolean("ZelfLocatieKiezen", true).commit();
        GeoConfigFragment5 f = openKiezer(a);

        GeocoderDienst.fout = false;
        // An empty result list must end with toast t13.
        GeocoderDienst.plaatsen = new ArrayList<>();
        zoek(f, "Nergenshuizen");
        assertEquals(toast(R.string.t13), ShadowToast.getTextOfLatestToast());

        GeocoderDienst.fout = true;
        int eerder = ShadowToast.shownToastCount();
        zoek(f, "Zandvoort");
        // A failing lookup shows two toasts, t10 among them and t7 last.
        assertEquals(eerder + 2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(toast(R.string.t10)));
        assertEquals(toast(R.string.t7), ShadowToast.getTextOfLatestToast());

        // Switching own location off stores false, shows t8 and closes the picker.
        f.getView().findViewById(R.id.togglebutton).performClick();
        assertFalse(TestHulp.prefs().getBoolean("ZelfLocatieKiezen", true));
        assertEquals(toast(R.string.t8), ShadowToast.getTextOfLatestToast());
        assertNull(TestHulp.inline(a));
    }

    @Test
    public void instellingenMetHuidigeKeuzeEnWidgetOpties() throws Exception {
        HoofdActivity a = TestHulp.startApp(true);
        TestHulp.tab(a, 1).getView().findViewById(R.id.instellingenknop).performClick();
        // The button only starts SetAppPreference; the test takes that intent and builds the
        // activity from it.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SetAppPreference.class.getName(), i.getComponent().getClassName());

        SetAppPreference s = Robolectric.buildActivity(SetAppPreference.class, i).setup().get();
        ListPreference algemeen = (ListPreference) s.findPreference("algemeen");
        ListPreference wind = (ListPreference) s.findPreference("windschakelaar");
        // Each change sets the summary to 'Huidige instelling: ' followed by the chosen entry.
        algemeen.setValueIndex(1);
        wind.setValueIndex(2);
        assertEquals("Huidige instelling: " + algemeen.getEntries()[1], algemeen.getSummary().toString());
        assertEquals("Huidige instelling: " + wind.getEntries()[2], wind.getSummary().toString());

        for (String sleutel : new String[]{"Atransparant", "Zonmaantransparant", "widgettxtzwart"}) {
            ((CheckBoxPreference) s.findPreference(sleutel)).setChecked(true);
            // Checking a box writes it straight to the default preferences the app reads.
            assertTrue(sleutel, TestHulp.prefs().getBoolean(sleutel, false));
        }

        // button_pref finishes the settings screen.
        s.findViewById(R.id.button_pref).performClick();
        assertTrue(s.isFinishing());
    }
}
