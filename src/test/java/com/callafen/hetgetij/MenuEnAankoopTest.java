/*
 * Exercises HoofdActivity's start-count prompts, its menu and the BillingActivity purchase flow
 * through Robolectric dialogs, prefs and started intents. Each startApp call writes the number of
 * earlier starts to "counter", renews the singletons and brings the activity up, so one test can
 * walk through several starts in turn. ShadowDialog.reset() between starts keeps earlier dialogs
 * out of the next check. Installed apps are faked through the shadow package manager, and billing
 * runs against a store that is not ready, with a purchase handed to the helper directly.
 */
package com.callafen.hetgetij;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.callafen.hetgetij.helpers.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 2, 11 and 12: one-off prompts, the menu and the purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuEnAankoopTest {

    /**
     * Joins the visible texts of each dialog still showing with "|", one string per dialog, so the
     * first part of each string is its title.
     */
    private static List<String> getoond() {
        List<String> uit = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) uit.add(String.join("|", TestHulp.teksten(d.getWindow().getDecorView())));
        }
        return uit;
    }

    private static boolean getoond(String titel) {
        return getoond().stream().anyMatch(t -> t.contains(titel));
    }

    /**
     * Registers the package and a launcher activity for it, so both a package lookup and a launch
     * intent for that package resolve.
     */
    private static void installeer(String pakket) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pakket;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pakket;
        shadowOf(pm).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pakket;
        ri.activityInfo.name = pakket + ".Start";
        ri.activityInfo.applicationInfo = info.applicationInfo;
        // The resolve info is matched to a MAIN/LAUNCHER intent limited to the package, which is
        // the form a launch intent for an installed package takes.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pakket), ri);
    }

    private static void klik(int knop) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(knop).performClick();
        TestHulp.idle();
    }

    @Test
    public void eenmaligeVragenOpHunTelling() throws Exception {
        TestHulp.startApp(0);
        // With no earlier starts exactly one dialog shows, the purchase offer; the split keeps
        // only each dialog's title.
        assertEquals(List.of("Het Getij - Gratis en Pro"), getoond().stream().map(t -> t.split("\\|")[0]).toList());

        ShadowDialog.reset();
        // At 9 earlier starts both the rating request and the weather-app offer show, and the
        // offer is marked as seen.
        TestHulp.startApp(9);
        assertTrue(getoond("Uw mening wordt gewaardeerd"));
        assertTrue(getoond("Het Weer in Nederland"));
        assertTrue(TestHulp.prefs().getBoolean("hetweerbekeken", false));

        ShadowDialog.reset();
        // At 15 only the current-atlas offer shows; the weather offer and the rating request do
        // not come back.
        TestHulp.startApp(15);
        assertTrue(getoond("De Stroomatlas van de Noordzee"));
        assertFalse(getoond("Het Weer in Nederland"));
        assertFalse(getoond("Uw mening wordt gewaardeerd"));

        ShadowDialog.reset();
        TestHulp.startApp(30);
        // At 30 exactly one dialog shows, the map-app offer.
        assertEquals(1, getoond().size());
        assertTrue(getoond("Waterkaart Live"));

        ShadowDialog.reset();
        TestHulp.startApp(31);
        // At 31 no prompt shows.
        assertTrue(getoond().isEmpty());
        // The store's answer at that start (here: not ready) is stored as a purchase result.
        BillingHelper.getInstance(RuntimeEnvironment.getApplication()).querySubscriptionAndInAppPurchases();
        // The default passed is true, so reading false proves a result was written.
        assertFalse(TestHulp.prefs().getBoolean("gekocht", true));
        // The start itself adds one, so 31 earlier starts become 32.
        assertEquals(32, TestHulp.prefs().getInt("counter", 0));
    }

    @Test
    public void weerAppAanwezigGeenAanbod() throws Exception {
        // With the weather app installed, its offer is skipped but still marked as seen.
        installeer("com.hetweer.in.nl");
        TestHulp.startApp(5);
        assertFalse(getoond("Het Weer in Nederland"));
        assertTrue(TestHulp.prefs().getBoolean("hetweerbekeken", false));
    }

    @Test
    public void verlopenAbonnementNaTweeSeconden() throws Exception {
        // commit() writes synchronously, so the flags exist before the activity reads them.
        TestHulp.prefs().edit().putBoolean("gekocht", true).putBoolean("aboafgelopen", true).commit();
        TestHulp.startApp(3);
        // The renewal dialog is posted with a delay: it is absent right after the start and shown
        // after two seconds of main-looper time, and then the expired flag is cleared.
        assertFalse(getoond("Abonnement verlengen?"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(getoond("Abonnement verlengen?"));
        assertFalse(TestHulp.prefs().getBoolean("aboafgelopen", true));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void laterOpTabletDraaitHetScherm() throws Exception {
        TestHulp.startApp(0);
        // At the first start the purchase offer shows; on an xlarge screen its positive button
        // leads to a tablet-mode question, whose negative button stores orientatie 1.
        klik(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestHulp.dialoogTekst().contains("Tabletmodus"));
        klik(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, TestHulp.prefs().getInt("orientatie", 0));

        // A new activity reads orientatie 1 and requests portrait.
        HoofdActivity opnieuw = Robolectric.buildActivity(HoofdActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, opnieuw.getRequestedOrientation());
    }

    @Test
    public void laterOpTelefoonGeenTabletvraag() throws Exception {
        TestHulp.startApp(0);
        klik(DialogInterface.BUTTON_POSITIVE);
        // On a default, non-xlarge screen the same click leaves no dialog open.
        assertTrue(getoond().isEmpty());
    }

    @Test
    public void menu() throws Exception {
        HoofdActivity a = TestHulp.startApp(3);

        // The negative button of the purchase offer starts BillingActivity.
        shadowOf(a).clickMenuItem(R.id.menuitem1);
        assertTrue(TestHulp.dialoogTekst().contains("Het Getij - Gratis en Pro"));
        klik(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(BillingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        shadowOf(a).clickMenuItem(R.id.menuitem2);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestHulp.dialoogTekst().startsWith("Informatie"));
        assertEquals("E-mail", info.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("OK", info.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The neutral button of the info dialog opens the app's store page.
        klik(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("market://details?id=com.callafen.hetgetij", shadowOf(a).getNextStartedActivity().getDataString());

        installeer("com.callafen.stroomatlasnoordzee");
        // With that package installed, the menu item launches it instead of opening a store page.
        shadowOf(a).clickMenuItem(R.id.menuitem3);
        assertEquals("com.callafen.stroomatlasnoordzee", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());

        shadowOf(a).clickMenuItem(R.id.menuitem4);
        assertTrue(TestHulp.dialoogTekst().contains("Het Weer in Nederland"));
        // In the offer dialogs the negative button opens the offered app's store page.
        klik(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.hetweer.in.nl", shadowOf(a).getNextStartedActivity().getDataString());

        shadowOf(a).clickMenuItem(R.id.menuitem5);
        assertTrue(TestHulp.dialoogTekst().contains("Waterkaart Live"));
        klik(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.callafen.waterkaart", shadowOf(a).getNextStartedActivity().getDataString());
    }

    private static Object klant() throws Exception {
        // Reads the private client of the BillingHelper singleton, so the test can tell whether a
        // click replaced it.
        Field f = BillingHelper.class.getDeclaredField("billingClient");
        f.setAccessible(true);
        return f.get(BillingHelper.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aankoopscherm() throws Exception {
        // BillingActivity is started directly, so the singletons are renewed here for this test's
        // application.
        TestHulp.nieuweSingletons();
        BillingActivity b = Robolectric.buildActivity(BillingActivity.class).setup().get();
        TextView status = b.findViewById(R.id.status);
        assertEquals(b.getString(R.string.melding1), status.getText().toString());
        // Opening the screen alone stores no purchase result.
        assertFalse(TestHulp.prefs().contains("gekocht"));

        // Billing is unavailable here: the button says so and connects again.
        Object voor = klant();
        b.findViewById(R.id.koopknop).performClick();
        assertEquals("Betaalsysteem is nog niet klaar. Probeer het later opnieuw.", ShadowToast.getTextOfLatestToast());
        // A different client object shows that the click started a new connection.
        assertNotSame(voor, klant());

        BillingHelper helper = BillingHelper.getInstance(b);
        helper.purchaseSubscriptionV2(b);
        TestHulp.idle();
        // The store returns no product details, so the purchase call reports failure and stores no
        // purchase.
        assertEquals("Aankoop mislukt: Product details list is empty", ShadowToast.getTextOfLatestToast());
        assertFalse(TestHulp.prefs().getBoolean("gekocht", false));

        // The store reports a purchase.
        Purchase aankoop = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.callafen.hetgetij\","
                + "\"productId\":\"com.callafen.hetgetij.abonnement449\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}", "");
        // An OK result with that purchase stores gekocht, updates the status text, starts
        // HoofdActivity and finishes the purchase screen.
        helper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(aankoop));
        TestHulp.idle();

        assertTrue(TestHulp.prefs().getBoolean("gekocht", false));
        assertEquals(b.getString(R.string.melding2), status.getText().toString());
        assertEquals(HoofdActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }
}
