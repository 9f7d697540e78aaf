/*
 * Starts HoofdActivity under Robolectric and checks two outcomes. A full setup with a network
 * yields the Globals application, the toolbar title and three tabs, with the pager on the middle
 * tab. A create with no active network ends the activity at once with a notice and leaves the
 * start counter untouched.
 */
package com.callafen.hetgetij;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the app starts with its toolbar and three tabs, or leaves when offline. */
@RunWith(RobolectricTestRunner.class)
public class HoofdActivityTest {

    @Test
    public void startMetDrieTabbladenEnFavorietenVooraan() {
        // setup() runs create, start and resume, and the idle() call then lets posted main-thread
        // work, such as tab selection, finish before the asserts.
        HoofdActivity a = Robolectric.buildActivity(HoofdActivity.class).setup().get();
        TestHulp.idle();

        assertTrue(RuntimeEnvironment.getApplication() instanceof Globals);
        assertEquals(" Het Getij", a.getSupportActionBar().getTitle().toString());
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(a.getString(R.string.ftitel0), tabs.getTabAt(0).getText().toString());
        assertEquals(a.getString(R.string.ftitel2), tabs.getTabAt(1).getText().toString());
        assertEquals(a.getString(R.string.ftitel1), tabs.getTabAt(2).getText().toString());
        // Pager and tab strip both start on position 1, the tab titled ftitel2, and not on the
        // first tab.
        assertEquals(1, ((ViewPager2) a.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void zonderNetwerkMeldingEnEinde() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection, and it has to be set
        // before create runs.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Only create() is driven, so the activity must finish from within onCreate, and the
        // counter still at 0 shows that this start was not counted.
        HoofdActivity a = Robolectric.buildActivity(HoofdActivity.class).create().get();

        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.nwc), ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestHulp.prefs().getInt("counter", 0));
    }
}
