/*
 * Drives the inland station screen through the host activity and checks what it shows and what it
 * saves. Screens are opened by numeric id or by station code. Each check waits until the
 * current-level text has changed, because the data arrives asynchronously from the test server
 * that is started once for the class. Tests that stop the server start it again in a finally
 * block, so later tests in the class still get data.
 */
package com.callafen.hetgetij;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubs.DataServer;

/** Job 6: the inland station screen, fed by the water-level server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class BinnenwaterSchermTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHulp.startServer();
    }

    /**
     * Shared with FavorietenTest; opens by numeric id and returns only after the current level has
     * been filled in.
     */
    static BinnenwaterFragment2 open(HoofdActivity a, long id, String naam) throws Exception {
        a.onItemSelectedBinnenwater(id, naam);
        return geopend(a);
    }

    /** The inline station screen, once its current level has arrived. */
    private static BinnenwaterFragment2 geopend(HoofdActivity a) throws Exception {
        BinnenwaterFragment2 f = (BinnenwaterFragment2) TestHulp.inline(a);
        // Waits for the text to differ from the bare prefix; both a measured value and 'geen
        // gegevens' end the wait.
        TestHulp.wacht(() -> !actueel(f).equals("Actuele waterstand (NAP): "));
        return f;
    }

    static String actueel(BinnenwaterFragment2 f) {
        return ((TextView) f.getView().findViewById(R.id.actueel)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void standEnVerwachtingEnOpslaan() throws Exception {
        HoofdActivity a = TestHulp.startApp(false);
        BinnenwaterFragment2 f = open(a, 65L, "Lobith");

        assertTrue(TestHulp.dialoogTekst().contains("Binnenwatermetingen"));
        // A measured level differs from the no-data text: it has a colon after 'waterstand' and a
        // dd-MM-yyyy HH:mm timestamp in brackets.
        assertTrue(actueel(f), actueel(f).matches("Actuele waterstand: \\(NAP\\): \\d+ cm \\(\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d\\)"));
        assertEquals("Lobith", ((TextView) f.getView().findViewById(R.id.plaatsnaam)).getText().toString());
        // Sixteen forecast rows, each under the datumdag key.
        assertEquals(16, f.getListAdapter().getCount());
        String rij = ((HashMap<String, String>) f.getListAdapter().getItem(0)).get("datumdag");
        assertTrue(rij, rij.matches("\\p{L}+\\.? \\d\\d \\p{L}+\\.? verwachting \\d\\d:\\d\\dh: \\d+ cm"));

        // OK without picking a line saves on the first.
        TestHulp.opslaanMetOk(f);
        // With no RegioKeuze stored, the preselected line is the first, so slot 1 gets name, code,
        // id and binnenbuiten 1; that value makes the favourites tab reopen the slot as inland.
        assertEquals("Lobith", TestHulp.prefs().getString("plaatsstring1", null));
        assertEquals("LOBI", TestHulp.prefs().getString("urlString1", null));
        assertEquals(65L, TestHulp.prefs().getLong("hetIdnummer1", 0));
        assertEquals(1L, TestHulp.prefs().getLong("binnenbuiten1", 0));

        // OK without picking saves on the line the dialog preselects.
        TestHulp.prefs().edit().putInt("RegioKeuze", 2).commit();
        // RegioKeuze 2 preselects the third line, so this save lands in slot 3.
        TestHulp.opslaanMetOk(f);
        assertEquals("Lobith", TestHulp.prefs().getString("plaatsstring3", null));
    }

    @Test
    public void geenVerbindingGeenGegevens() throws Exception {
        HoofdActivity a = TestHulp.startApp(false);
        // With the server down the fetch fails, and the screen must show the no-data text with
        // both progress bars hidden.
        DataServer.stop();
        try {
            BinnenwaterFragment2 f = open(a, 65L, "Lobith");
            assertEquals("Actuele waterstand (NAP): geen gegevens", actueel(f));
            assertEquals(View.GONE, f.getView().findViewById(R.id.progressbarklein).getVisibility());
            assertEquals(View.GONE, f.getView().findViewById(R.id.progressiebalk).getVisibility());
        } finally {
            // Restarts the server for the remaining tests, which rely on the one started in
            // server().
            TestHulp.startServer();
        }
    }

    @Test
    public void antwoordNaSluitenVanHetScherm() throws Exception {
        HoofdActivity a = TestHulp.startApp(false);
        a.onItemSelectedBinnenwater(65L, "Lobith");
        a.getSupportFragmentManager().executePendingTransactions();
        // The view is captured before the pop so it can still be watched after the screen has left
        // the container.
        View scherm = a.getSupportFragmentManager().findFragmentById(R.id.inline_fragment_container).getView();
        a.getSupportFragmentManager().popBackStackImmediate();
        TextView actueel = scherm.findViewById(R.id.actueel);
        // Passes once the late answer has been written into the removed screen's view.
        TestHulp.wacht(() -> actueel.getText().toString().startsWith("Actuele waterstand: (NAP): "));
    }

    @Test
    public void sluis24SpuikanaalKrijgtZijnCode() throws Exception {
        HoofdActivity a = TestHulp.startApp(false);
        BinnenwaterFragment2 f = open(a, 102L, "Sluis 24 spuikanaal - Wilhelminakan.");
        // A measured level is expected, so station 102 must resolve to a code the server answers
        // for.
        assertTrue(actueel(f), actueel(f).matches("Actuele waterstand: \\(NAP\\): \\d+ cm .*"));
    }

    @Test
    public void stationZonderMetingGeenGegevens() throws Exception {
        HoofdActivity a = TestHulp.startApp(false);
        // As the map opens a station by its code; the server knows no station ONBEKEND.
        a.onItemSelectedStringBinnenwater("ONBEKEND", "Onbekend station");
        // Opened by code with no id; the server has no such station, so the screen ends on the
        // no-data text.
        BinnenwaterFragment2 f = geopend(a);
        assertEquals("Actuele waterstand (NAP): geen gegevens", actueel(f));
    }
}
