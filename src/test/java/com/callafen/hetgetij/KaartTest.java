/*
 * Drives the map screen without the Play services runtime. The test opens the map from the menu,
 * fills the Maps factories with recording proxies, and calls onMapReady with a GoogleMap wrapped
 * around another proxy. Every call the fragment makes lands in gevraagd, and interface results
 * become nested proxies. Added markers are kept in the same order as their options, so a marker
 * can be found by title and its info-window listener called. The test then checks the tile
 * overlay, map type and markers, and follows marker clicks to the sea and inland station screens
 * and back.
 */
package com.callafen.hetgetij;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 10: the map. Google Play services, the map's host, is not here, so the test does its part:
 * it hands onMapReady a GoogleMap whose delegate records what the fragment asks of it.
 */
@RunWith(RobolectricTestRunner.class)
public class KaartTest {

    @BeforeClass
    public static void server() throws Exception {
        TestHulp.startServer();
    }

    /** What the fragment asked of the map, in order: method name and arguments. */
    private final List<Object[]> gevraagd = new ArrayList<>();
    /**
     * Proxies returned by addMarker, in call order; index i matches the i-th addMarker options in
     * gevraagd, which klikInfoWindow relies on.
     */
    private final List<Object> markers = new ArrayList<>();
    /**
     * The listener passed to setOnInfoWindowClickListener and its declared parameter type, kept so
     * the test can click a marker's info window itself.
     */
    private Object infoWindowKlik;
    private Class<?> infoWindowKlikType;

    /** A delegate of the map's interfaces: records every call and answers with plain values. */
    private Object delegate(Class<?> type) {
        // Each call of delegate gets its own slot, so each marker proxy keeps its own tag rather
        // than sharing one.
        Object[] tag = new Object[1];
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            // args is null for calls without arguments, so the recorded entry holds null there.
            gevraagd.add(new Object[]{m.getName(), args});
            if (m.getName().equals("setOnInfoWindowClickListener")) {
                infoWindowKlik = args[0];
                infoWindowKlikType = m.getParameterTypes()[0];
            }
            Class<?> r = m.getReturnType();
            // A marker keeps the wrapped tag that it is given and hands it back.
            if (args != null && args.length == 1 && m.getParameterTypes()[0].getSimpleName().equals("IObjectWrapper") && r == void.class) {
                tag[0] = args[0];
            }
            if (args == null && r.getSimpleName().equals("IObjectWrapper") && tag[0] != null) return tag[0];
            // Interface results get a fresh recording proxy, so chained calls on returned objects
            // are recorded too.
            if (r.isInterface()) {
                Object d = delegate(r);
                if (m.getName().equals("addMarker")) markers.add(d);
                return d;
            }
            // Primitive return types need a boxed zero or false, because a proxy that returns null
            // for them fails at the call; any other type gets null.
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == long.class) return 0L;
            if (r == double.class) return 0d;
            return null;
        });
    }

    /** The factories' static delegates, set as the map's host does on start. */
    private void fabrieken() throws Exception {
        // Only static fields of interface type are set, the factories' delegate slots; without
        // them the factories have no delegate to call when the fragment asks for a camera update
        // or a marker icon.
        for (Class<?> c : new Class<?>[]{CameraUpdateFactory.class, BitmapDescriptorFactory.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType().isInterface()) {
                    f.setAccessible(true);
                    f.set(null, delegate(f.getType()));
                }
            }
        }
    }

    private List<Object> argumenten(String methode) {
        List<Object> uit = new ArrayList<>();
        // Collects the first argument of each recorded call with the given name, in call order;
        // the cast needs recorded arguments, so only methods called with arguments may be asked
        // for.
        for (Object[] g : gevraagd) if (g[0].equals(methode)) uit.add(((Object[]) g[1])[0]);
        return uit;
    }

    private void klikInfoWindow(String titel) throws Exception {
        List<Object> opties = argumenten("addMarker");
        for (int i = 0; i < opties.size(); i++) {
            if (((MarkerOptions) opties.get(i)).getTitle().equals(titel)) {
                // The listener type's declared method is invoked with the marker proxy at the same
                // index as the matching options.
                Method m = infoWindowKlikType.getDeclaredMethods()[0];
                m.invoke(infoWindowKlik, markers.get(i));
                return;
            }
        }
        throw new AssertionError("geen marker " + titel);
    }

    @Test
    public void kaartMetTegelsEnMarkersNaarStationschermen() throws Exception {
        HoofdActivity a = TestHulp.startApp(false);
        shadowOf(a).clickMenuItem(R.id.kaartknopje);
        // inline returns whatever sits over the tabs, which here is the map fragment opened by the
        // menu item.
        KaartenFragment3 kaart = (KaartenFragment3) TestHulp.inline(a);
        assertNotNull(kaart.getChildFragmentManager().findFragmentById(R.id.map));

        // The factories must be filled before onMapReady, because the fragment uses them there.
        fabrieken();
        kaart.onMapReady(new GoogleMap((IGoogleMapDelegate) delegate(IGoogleMapDelegate.class)));

        assertEquals(List.of(true), argumenten("setZoomControlsEnabled"));
        assertEquals(1, argumenten("moveCamera").size());
        TileOverlayOptions tegels = (TileOverlayOptions) argumenten("addTileOverlay").get(0);
        // The overlay sits at z-index 1000, and the provider's URL puts zoom first: x 16, y 10 and
        // zoom 5 give a path ending in 5/16/10.
        assertEquals(1000f, tegels.getZIndex(), 0f);
        assertEquals("https://waterkaart.live/tiles/wk_tiles_2025/def_tiles/5/16/10.png",
                ((CustomUrlTileProvider) tegels.getTileProvider()).getTileUrl(16, 10, 5).toString());
        // With MAP_TYPE_NONE no base map is drawn, so only the overlay tiles show.
        assertEquals(List.of(GoogleMap.MAP_TYPE_NONE), argumenten("setMapType"));

        // The station count comes from the same server answer the app loads; markers are added
        // after that background fetch, so the test waits until there is one marker per station.
        int stations = new JSONObject(TestHulp.haal("https://getijdata.example/live/json-getij-kaart.php?v=2"))
                .getJSONArray("getijkaart").length();
        TestHulp.wacht(() -> argumenten("addMarker").size() == stations);
        MarkerOptions eerste = (MarkerOptions) argumenten("addMarker").get(0);
        assertEquals("Vlissingen", eerste.getTitle());
        assertEquals(51.442, eerste.getPosition().latitude, 1e-6);
        assertEquals("Klik voor details", eerste.getSnippet());

        // Clicking the first sea station opens LijstFragment2 with its code and name, and geladen
        // waits for its data before the back stack is popped.
        klikInfoWindow("Vlissingen");
        Fragment zee = TestHulp.inline(a);
        assertTrue(zee instanceof LijstFragment2);
        assertEquals("VLISSGN", zee.getArguments().getString("_code"));
        assertEquals("Vlissingen", zee.getArguments().getString("_naamstring"));
        TestHulp.geladen(zee);

        // Returns to the map, so the second marker click starts from the same screen.
        a.getSupportFragmentManager().popBackStackImmediate();
        klikInfoWindow("Lobith");
        Fragment binnen = TestHulp.inline(a);
        assertTrue(binnen instanceof BinnenwaterFragment2);
        assertEquals("LOBI", binnen.getArguments().getString("_code"));
        TestHulp.geladen(binnen);

        // Two back presses close the inland screen and then the map, which leaves the inline
        // container empty and the tab pager visible again.
        a.onBackPressed();
        a.onBackPressed();
        assertNull(TestHulp.inline(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pager).getVisibility());
    }
}
