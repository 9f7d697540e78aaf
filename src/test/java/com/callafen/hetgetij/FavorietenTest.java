/*
 * Saves a sea station and an inland station into favourite slots through their save dialogs, then
 * checks that the favourites tab lists them among placeholders and reopens each one. Dialog row r
 * stores into slot r + 1, so Vlissingen at row 1 lands in slot 2 and Lobith at row 0 in slot 1. A
 * station opened from a favourite shows its save button hidden. The back stack is popped between
 * openings, so each tap starts from the favourites list.
 */
package com.callafen.hetgetij;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Job 7: the favourites tab shows the slots the station screens save and opens them. */
@RunWith(RobolectricTestRunner.class)
public class FavorietenTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHulp.startServer();
    }

    /**
     * Picks dialog row regel before pressing OK, then lets pending work run so the save is done
     * before the next check.
     */
    private static void bewaarOp(Fragment scherm, int regel) {
        scherm.getView().findViewById(R.id.button_opslaan).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, regel, regel);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHulp.idle();
    }

    @SuppressWarnings("unchecked")
    private static String regel(ListView lv, int i) {
        // Reads the text of a favourites row, which HierNuFragment2 stores under 'naam'.
        return ((HashMap<String, String>) lv.getAdapter().getItem(i)).get("naam");
    }

    @Test
    public void opgeslagenPlekkenTonenEnOpenen() throws Exception {
        HoofdActivity a = TestHulp.startApp(false);

        TestHulp.tab(a, 2);
        a.onItemSelected(80L, "Vlissingen");
        LijstFragment2 zee = (LijstFragment2) TestHulp.inline(a);
        TestHulp.geladen(zee);
        bewaarOp(zee, 1);

        TestHulp.tab(a, 0);
        BinnenwaterFragment2 binnen = BinnenwaterSchermTest.open(a, 65L, "Lobith");
        TestHulp.geladen(binnen);
        bewaarOp(binnen, 0);

        HierNuFragment2 fav = (HierNuFragment2) TestHulp.tab(a, 1);
        // Switching to the favourites tab leaves no station screen inline.
        assertNull(TestHulp.inline(a));
        ListView lv = fav.getListView();
        // Four rows for four slots; slots 3 and 4 were never saved.
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("Lobith", regel(lv, 0));
        assertEquals("Vlissingen", regel(lv, 1));
        assertEquals("Favoriet 3: nog niet opgeslagen", regel(lv, 2));

        // Row 1 is slot 2 with binnenbuiten 0, so the sea screen opens.
        lv.performItemClick(null, 1, 1);
        Fragment getij = TestHulp.inline(a);
        assertTrue(getij instanceof LijstFragment2);
        assertEquals("Vlissingen", getij.getArguments().getString("_naamstring"));
        assertEquals(View.INVISIBLE, getij.getView().findViewById(R.id.button_opslaan).getVisibility());
        assertFalse(TestHulp.prefs().getBoolean("uitfavo", true));
        TestHulp.geladen(getij);

        a.getSupportFragmentManager().popBackStackImmediate();
        // Row 0 is slot 1 with binnenbuiten 1, so the inland screen opens with the stored id.
        lv.performItemClick(null, 0, 0);
        Fragment station = TestHulp.inline(a);
        assertTrue(station instanceof BinnenwaterFragment2);
        assertEquals(65L, station.getArguments().getLong("_id"));
        assertEquals(View.INVISIBLE, station.getView().findViewById(R.id.button_opslaan).getVisibility());
        TestHulp.geladen(station);

        a.getSupportFragmentManager().popBackStackImmediate();
        // Slot 4 is empty, so the tap opens nothing.
        lv.performItemClick(null, 3, 3);
        assertNull(TestHulp.inline(a));
    }
}
