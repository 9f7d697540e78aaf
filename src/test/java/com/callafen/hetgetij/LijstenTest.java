/*
 * Checks the sea list on tab 2 and the inland list on tab 0. Each RecyclerView is read once its
 * adapter is set, laid out at phone size so its rows exist, and tapped through to a station
 * screen. Free users get one ad row at adapter position 3, which shifts every later station down
 * one position; pro users get no ad row.
 */
package com.callafen.hetgetij;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.callafen.hetgetij.helpers.ListItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 3 and 5: the sea and inland station lists. */
@RunWith(RobolectricTestRunner.class)
public class LijstenTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHulp.startServer();
    }

    /**
     * The tab's fragment is created when the pager shows it, and its adapter arrives only after
     * the list data loads, so the helper waits for it.
     */
    private static RecyclerView lijst(HoofdActivity a, int tab, int id) throws InterruptedException {
        Fragment f = TestHulp.tab(a, tab);
        RecyclerView rv = f.getView().findViewById(id);
        TestHulp.wacht(() -> rv.getAdapter() != null);
        return rv;
    }

    private static int achtergrond(RecyclerView rv, int positie) {
        // Expects the row background to be a plain ColorDrawable and returns its colour.
        return ((ColorDrawable) TestHulp.rij(rv, positie).itemView.getBackground()).getColor();
    }

    @Test
    public void zeelijstMetAdvertentieRijEnTikNaarGetijscherm() throws Exception {
        HoofdActivity a = TestHulp.startApp(false);
        RecyclerView rv = lijst(a, 2, R.id.recyclerView);

        // The 91 rows are 90 stations plus the ad row; the pro test shows the same list with 90
        // rows.
        assertEquals(91, rv.getAdapter().getItemCount());
        assertEquals(ListItem.TYPE_AD, rv.getAdapter().getItemViewType(3));
        assertEquals(Color.parseColor("#12244b"), achtergrond(rv, 0));
        assertEquals(Color.parseColor("#0d1b31"), achtergrond(rv, 1));

        // No ad is served here: the row falls back to the Facebook banner.
        View adRij = TestHulp.rij(rv, 3).itemView;
        TestHulp.idle();
        LinearLayout fb = adRij.findViewById(R.id.adview_fb);
        assertEquals(View.VISIBLE, fb.getVisibility());
        assertEquals(1, fb.getChildCount());

        // The ad row's remove button opens the purchase offer.
        adRij.findViewById(R.id.ad_remove_button).performClick();
        assertTrue(TestHulp.dialoogTekst().contains("Het Getij - Gratis en Pro"));

        // Positions after the ad row map to station index position minus one: 81 − 1 = 80, the _id
        // passed on to the screen.
        View rij = TestHulp.rij(rv, 81).itemView;
        assertEquals("Vlissingen", ((TextView) rij.findViewById(android.R.id.text1)).getText().toString());
        rij.performClick();
        Fragment scherm = TestHulp.inline(a);
        assertTrue(scherm instanceof LijstFragment2);
        assertEquals(80L, scherm.getArguments().getLong("_id"));
        assertEquals("Vlissingen", scherm.getArguments().getString("_naamstring"));
        TestHulp.geladen(scherm);
    }

    @Test
    public void proZonderAdvertentieRij() throws Exception {
        HoofdActivity a = TestHulp.startApp(true);
        RecyclerView zee = lijst(a, 2, R.id.recyclerView);
        // Without the ad row the sea list has 90 rows and the inland list 126, and position 3
        // holds a station.
        assertEquals(90, zee.getAdapter().getItemCount());
        assertEquals(ListItem.TYPE_STATION, zee.getAdapter().getItemViewType(3));

        RecyclerView binnen = lijst(a, 0, R.id.recyclerView_binnenwater);
        assertEquals(126, binnen.getAdapter().getItemCount());
        assertEquals(ListItem.TYPE_STATION, binnen.getAdapter().getItemViewType(3));
    }

    @Test
    public void binnenwaterlijstMetAdvertentieRijEnTikNaarStationscherm() throws Exception {
        HoofdActivity a = TestHulp.startApp(false);
        RecyclerView rv = lijst(a, 0, R.id.recyclerView_binnenwater);

        // The 127 rows are the 126 inland stations plus the ad row.
        assertEquals(127, rv.getAdapter().getItemCount());
        assertEquals(ListItem.TYPE_AD, rv.getAdapter().getItemViewType(3));
        assertEquals(Color.parseColor("#0d1b31"), achtergrond(rv, 5));

        TestHulp.rij(rv, 3).itemView.findViewById(R.id.ad_remove_button).performClick();
        assertTrue(TestHulp.dialoogTekst().contains("Het Getij - Gratis en Pro"));

        // As in the sea list, position 66 minus the ad row gives _id 65.
        TestHulp.rij(rv, 66).itemView.performClick();
        Fragment scherm = TestHulp.inline(a);
        assertTrue(scherm instanceof BinnenwaterFragment2);
        assertEquals(65L, scherm.getArguments().getLong("_id"));
        assertEquals("Lobith", scherm.getArguments().getString("_naamstring"));
        TestHulp.geladen(scherm);
    }
}
