/*
 * Opens the sea tide screen through the host activity and checks its high and low water list, the
 * current level, saving into a slot, two no-data cases and the Pro chart. Each opening waits until
 * the list adapter exists and the current-level line has grown past its prefix, because data comes
 * asynchronously from the test server started once for the class. The Pro test then works the
 * NAP/LAT switch, the ten-minute list and the date picker in turn. It compares the chart with live
 * answers the test fetches itself.
 */
package com.callafen.hetgetij;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import stubs.DataServer;

/** Job 4: the sea tide screen, fed by the tide server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class GetijSchermTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHulp.startServer();
    }

    private static LijstFragment2 open(HoofdActivity a, long id, String naam) throws Exception {
        a.onItemSelected(id, naam);
        LijstFragment2 f = (LijstFragment2) TestHulp.inline(a);
        // Waits for a line longer than the 20 characters of 'Actuele waterstand: ', which a value
        // line and a 'geen gegevens' line both are.
        TestHulp.wacht(() -> f.getListAdapter() != null && tekst(f, R.id.actueel).length() > "Actuele waterstand: ".length());
        return f;
    }

    private static String tekst(LijstFragment2 f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static String rij(ListAdapter adapter, int i) {
        HashMap<String, String> r = (HashMap<String, String>) adapter.getItem(i);
        // Joins the datum and uur fields, so the date prefix and the time text can be checked in
        // one string.
        return r.get("datum") + " | " + r.get("uur");
    }

    private static String vandaag(int dagenVerder) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dagenVerder);
        // Dutch short weekday, day and month, shifted by the given number of days, to match the
        // start of a list row.
        return new SimpleDateFormat("EE dd MMM", new Locale("nl", "NL")).format(c.getTime());
    }

    @Test
    public void getijdenVanVandaagEnActueleStandNietPro() throws Exception {
        HoofdActivity a = TestHulp.startApp(false);
        LijstFragment2 f = open(a, 80L, "Vlissingen");

        // Opening the screen shows a tip dialog first.
        assertTrue(TestHulp.dialoogTekst().contains("Een korte tip"));
        assertEquals("Vlissingen", tekst(f, R.id.plaatsnaam));
        assertTrue(tekst(f, R.id.actueel).matches("Actuele waterstand \\(.+\\): -?\\d+ cm \\(NAP\\) \\| -?\\d+cm \\(LAT\\)"));
        String eerste = rij(f.getListAdapter(), 0);
        assertTrue(eerste, eerste.startsWith(vandaag(0) + " ") && eerste.matches(".*(Hoog|Laag) water om \\d\\d:\\d\\d uur \\| Verschil t.o.v. NAP: -?\\d+ cm \\| LAT: -?\\d+ cm"));
        // A non-Pro user gets 42 rows.
        assertEquals(42, f.getListAdapter().getCount());

        // Not Pro: no chart, and the Pro buttons offer the purchase instead.
        assertEquals(View.GONE, f.getView().findViewById(R.id.curvecontainer).getVisibility());
        // Both Pro buttons open the purchase dialog instead of acting.
        f.getView().findViewById(R.id.datum_instellen).performClick();
        assertTrue(TestHulp.dialoogTekst().contains("Het Getij - Gratis en Pro"));
        // Clears the recorded dialogs, so the next check reads only the dialog opened by the
        // ten-minute button.
        ShadowDialog.reset();
        f.getView().findViewById(R.id.tien_min_knop).performClick();
        assertTrue(TestHulp.dialoogTekst().contains("Het Getij - Gratis en Pro"));
        // The ten-minute mode stays off for a non-Pro user.
        assertFalse(TestHulp.prefs().getBoolean("tien_min", false));
    }

    @Test
    public void opslaanInGekozenFavorietenplek() throws Exception {
        HoofdActivity a = TestHulp.startApp(false);
        LijstFragment2 f = open(a, 89L, "Zandvoort");
        assertEquals("Zandvoort", tekst(f, R.id.plaatsnaam));
        assertTrue(tekst(f, R.id.actueel).startsWith("Actuele waterstand ("));
        assertTrue(rij(f.getListAdapter(), 0).startsWith(vandaag(0) + " "));

        f.getView().findViewById(R.id.button_opslaan).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 2 saves into slot 3 with the station code, id 89 and binnenbuiten 0.
        d.getListView().performItemClick(null, 2, 2);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHulp.idle();

        assertEquals("Zandvoort", TestHulp.prefs().getString("plaatsstring3", null));
        assertEquals("IJMDBTHVN", TestHulp.prefs().getString("urlString3", null));
        assertEquals(89L, TestHulp.prefs().getLong("hetIdnummer3", 0));
        // The default of -1 makes this fail if binnenbuiten3 was never written, since 0 is the
        // expected value.
        assertEquals(0L, TestHulp.prefs().getLong("binnenbuiten3", -1));

        // OK without picking saves on the line the dialog preselects.
        TestHulp.prefs().edit().putInt("RegioKeuze", 1).commit();
        // RegioKeuze 1 preselects the second line, so slot 2 receives the place.
        TestHulp.opslaanMetOk(f);
        assertEquals("Zandvoort", TestHulp.prefs().getString("plaatsstring2", null));
    }

    @Test
    public void geenVerbindingGeenGegevens() throws Exception {
        HoofdActivity a = TestHulp.startApp(false);
        // With the server down the fetch fails; the screen must show the no-data text, an empty
        // list and no progress bar.
        DataServer.stop();
        try {
            a.onItemSelected(80L, "Vlissingen");
            LijstFragment2 f = (LijstFragment2) TestHulp.inline(a);
            TestHulp.geladen(f);
            assertEquals("Actuele waterstand: geen gegevens", tekst(f, R.id.actueel));
            assertEquals(0, f.getListAdapter().getCount());
            assertEquals(View.GONE, f.getView().findViewById(R.id.progressiebalk).getVisibility());
        } finally {
            // Restarts the server for the remaining tests of the class.
            TestHulp.startServer();
        }
    }

    @Test
    public void onbekendStationGeenGegevens() throws Exception {
        HoofdActivity a = TestHulp.startApp(false);
        // As the map opens a station by its code; the server knows no station ONBEKEND.
        a.onItemSelectedString("ONBEKEND", "Onbekend station");
        // Opened by station code; an unknown code ends the same way as a failed fetch.
        LijstFragment2 f = (LijstFragment2) TestHulp.inline(a);
        TestHulp.geladen(f);
        assertEquals("Actuele waterstand: geen gegevens", tekst(f, R.id.actueel));
        assertEquals(0, f.getListAdapter().getCount());
    }

    private static JSONObject live(String code) throws Exception {
        // Fetches the same live answer the app reads for this station code.
        return new JSONObject(TestHulp.haal("https://tidefeed.example/live/livewaterstand.php?versie=4&locatie=" + code));
    }

    private static boolean zelfdeReeks(JSONArray verwacht, String sleutel, List<Entry> waarden) throws Exception {
        // The series match only when the lengths agree and each value, parsed as a float, equals
        // the entry's y; the loop stops at the first mismatch.
        boolean zelfde = verwacht.length() == waarden.size();
        for (int i = 0; zelfde && i < waarden.size(); i++) {
            zelfde = Float.parseFloat(verwacht.getJSONObject(i).getString(sleutel)) == waarden.get(i).getY();
        }
        return zelfde;
    }

    /**
     * The chart shows the astronomical tide (set 0) and the forecast (set 1) of the answer the app
     * got. The server moves its series on every ten minutes, so that answer is the one asked for
     * just before the app's fetch or the one just after it.
     */
    private static void toontReeksen(LineChart chart, String sleutel, JSONObject voor, JSONObject na) throws Exception {
        boolean getoond = false;
        // Either snapshot may be the one the app received, so both are tried.
        for (JSONObject live : new JSONObject[]{voor, na}) {
            // Set 0 must match 'astro' and set 1 must match 'verw', both taken from the same
            // snapshot.
            getoond |= zelfdeReeks(live.getJSONArray("astro"), sleutel, chart.getData().getDataSetByIndex(0).getValues())
                    && zelfdeReeks(live.getJSONArray("verw"), sleutel, chart.getData().getDataSetByIndex(1).getValues());
        }
        assertTrue(getoond);
    }

    @Test
    public void proGrafiekNapLatTienMinutenEnDatum() throws Exception {
        // Started as Pro, which the chart and the Pro buttons need.
        HoofdActivity a = TestHulp.startApp(true);
        // Taken before the screen opens, as the earlier snapshot.
        JSONObject voor = live("VLISSGN");
        LijstFragment2 f = open(a, 80L, "Vlissingen");
        LineChart chart = f.getView().findViewById(R.id.chart1);
        TextView kop = f.getView().findViewById(R.id.Verwachting_txt);

        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.curvecontainer).getVisibility());
        assertEquals(2, chart.getData().getDataSetCount());
        assertEquals("Verwachting NAP", kop.getText().toString());
        // In NAP mode the points are compared on the 'waarde' field.
        toontReeksen(chart, "waarde", voor, live("VLISSGN"));

        f.getView().findViewById(R.id.ginfo).performClick();
        assertTrue(TestHulp.dialoogTekst().contains("De hoogtegrafieken"));

        // LAT reloads both series on the LAT datum, each in its own line.
        voor = live("VLISSGN");
        // The two snapshots bracket the LAT reload, and the values are compared on 'waarde_lat'.
        f.getView().findViewById(R.id.glat).performClick();
        TestHulp.wacht(() -> kop.getText().toString().equals("Verwachting LAT"));
        JSONObject na = live("VLISSGN");
        toontReeksen(chart, "waarde_lat", voor, na);

        // Ten-minute list: from now on, NAP and LAT together.
        f.getView().findViewById(R.id.tien_min_knop).performClick();
        // Ten-minute rows carry both datums, recognised by ',  LAT: '.
        TestHulp.wacht(() -> rij(f.getListAdapter(), 0).contains(",  LAT: "));
        // Forecast points before the current time are left out, so the list is shorter than the
        // verw series.
        assertTrue(f.getListAdapter().getCount() < na.getJSONArray("verw").length());
        assertTrue(rij(f.getListAdapter(), 0).matches("\\d\\d \\p{L}+, \\d\\d:\\d\\d uur \\| Verschil t.o.v. NAP: -?\\d+ cm,  LAT: -?\\d+ cm"));

        // A picked date reloads the HW/LW list for that day.
        f.getView().findViewById(R.id.datum_instellen).performClick();
        DatePickerDialog kiezer = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar over3 = Calendar.getInstance();
        over3.add(Calendar.DAY_OF_MONTH, 3);
        // Picks the date three days ahead; Calendar months are zero-based, as updateDate expects.
        kiezer.updateDate(over3.get(Calendar.YEAR), over3.get(Calendar.MONTH), over3.get(Calendar.DAY_OF_MONTH));
        kiezer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first row then starts with that day's Dutch date.
        TestHulp.wacht(() -> rij(f.getListAdapter(), 0).startsWith(vandaag(3)));
        // Choosing a date switches the ten-minute list off again.
        assertFalse(TestHulp.prefs().getBoolean("tien_min", true));
        TestHulp.geladen(f);
    }
}
