/*
 * Home-screen widget that shows sun and moon times, moon phase and a moon image, or an upgrade
 * notice when the preference "gekocht" is false. onUpdate builds the shared static views from
 * preferences, wires three click actions, and for buyers first checks the host with
 * checkBeschikbaarheid; UpdateJSON then fetches a JSON array through readJSONFeed and fills texts
 * and image from its first object. Both background tasks are waited on with get(), so onUpdate
 * returns only after the network work ends or times out. onReceive turns the click actions into
 * starting an activity or a manual refresh that calls onUpdate itself.
 */
package com.callafen.hetgetij;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeerWidgetZonMaan extends AppWidgetProvider {

    /**
     * The action strings KOPEN, MAIN and VERVERSEN are set as the intents' actions in onUpdate and
     * compared in onReceive; changing one value changes both sides.
     */
    public static String KOPEN = "Kopen";
    public static String MAIN = "Main";

    private ConnectivityManager connMgr;
    private boolean blnNetworkAccess = false;
    private NetworkInfo network_info;
    /**
     * Static, so every onUpdate and UpdateJSON call, for any widget id, writes into the same
     * RemoteViews; UpdateJSON relies on onUpdate having created it first.
     */
    public static RemoteViews views;

    public static String VERVERSEN = "Verversen";

    /**
     * Fetches uri[0] with a POST and returns the body; only the first argument is used.
     */
    private class readJSONFeed extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... uri) {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                URL url = new URL(uri[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", "");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                // onUpdate waits for this fetch on its own thread, so it may not wait forever.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(5000);
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // readLine drops line breaks, so the lines are joined with no separator.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                reader.close();
                urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On an IOException the text read so far is returned, which may be empty; UpdateJSON's
            // parse then fails and shows "GN".
            return stringBuilder.toString();
        }
    }

    /**
     * Result is read synchronously through get() in onUpdate; onPostExecute only logs it.
     */
    private class checkBeschikbaarheid extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // True only for HTTP 200. Any other status, a connect or read timeout (5 s each) or an
            // IO error gives false.
            try {
                URL url = new URL("https://weerbron.example");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();
                // getResponseCode waits for the response headers, so the read timeout also bounds
                // this call.
                int code = connection.getResponseCode();
                connection.disconnect();
                return code == HttpURLConnection.HTTP_OK;
            } catch (MalformedURLException e) {
                return false;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean beschikbaar) {
            // doInBackground never returns null, so unboxing here cannot throw.
            if (beschikbaar) {
                Log.i("zonenmaan", "waar");
            } else {
                Log.i("zonenmaan", "niet waar");
            }
            super.onPostExecute(beschikbaar);
        }
    }

    public static boolean isInternetReachable() {
        return true;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The same preference picks both the layout with dark text and, below, the lighter
        // background colour.
        if (!prefs.getBoolean("widgettxtzwart", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.widgetzonmaan);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.widgetzonmaan_zwarte_tekst);
        }

        // Transparency takes precedence over the colour choice.
        if (prefs.getBoolean("Zonmaantransparant", false)) {
            views.setInt(R.id.widgetzonmaanlayout, "setBackgroundResource", R.drawable.widget_achtergrond_transparent);
        } else {
            views.setInt(R.id.widgetzonmaanlayout, "setBackgroundResource", prefs.getBoolean("widgettxtzwart", false) ? R.color.lichtblauw : R.color.donkerblauw);
        }

        // All three intents use request code appWidgetId and differ only in action, so they are
        // distinct PendingIntents. Because views is shared, after the loop every widget carries
        // the intents made with the last id.
        for (int appWidgetId : appWidgetIds) {

            Intent intent = new Intent(context, WeerWidgetZonMaan.class);
            intent.setAction(KOPEN);

            // FLAG_CANCEL_CURRENT cancels an earlier PendingIntent with the same request code and
            // action before creating this one; one Intent object is reused and only its action
            // changes before each getBroadcast.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // A tap on uitleg sends KOPEN, which onReceive turns into opening BillingActivity.
            views.setOnClickPendingIntent(R.id.uitleg, pendingIntent);

            intent.setAction(MAIN);

            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // A tap on image sends MAIN, which opens HoofdActivity.
            views.setOnClickPendingIntent(R.id.image, pendingIntent);

            intent.setAction(VERVERSEN);
            pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // A tap on verversen sends VERVERSEN, which refreshes every placed widget.
            views.setOnClickPendingIntent(R.id.verversen, pendingIntent);
        }

        // if not paid
        if (!prefs.getBoolean("gekocht", false)) {

            // Without a purchase the four data views are hidden and a fixed moon image and upgrade
            // text are shown; no network call is made on this path.
            views.setViewVisibility(R.id.maanfase, View.INVISIBLE);
            views.setViewVisibility(R.id.maanfase2, View.INVISIBLE);
            views.setViewVisibility(R.id.maanoponder, View.INVISIBLE);
            views.setViewVisibility(R.id.zonoponder, View.INVISIBLE);

            // Formats in the device's default locale and time zone, so 14:05 gives "Update 14:05
            // h".
            SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
            Date today = new Date();
            String tijd = format1.format(today);

            views.setTextViewText(R.id.verversen, "Update " + tijd + " h");
            views.setImageViewResource(R.id.maan, R.drawable.maan25);
            views.setViewVisibility(R.id.maan, View.VISIBLE);
            views.setTextViewText(R.id.kop, "Zon & Maan");
            views.setTextViewText(R.id.uitleg, "Upgrade naar de Pro-versie voor zon en maan: opkomst, -ondergang en maanfases (klik hier).");

        } else { // if paid

            try {

                // get() blocks the calling thread until the check finishes. An exception in this
                // branch shows "GN", as an unavailable host does.
                boolean beschikbaar = new checkBeschikbaarheid().execute().get();

                if (beschikbaar) {
                    // A chosen location is used only when ZelfLocatieKiezen is true and eigenlat
                    // is stored; otherwise the fixed coordinates in the else branch are sent.
                    boolean zelf_locatie_kiezen = prefs.getBoolean("ZelfLocatieKiezen", false);
                    String eigenlat = prefs.getString("eigenlat", null);
                    String eigenlon = prefs.getString("eigenlon", null);

                    if (zelf_locatie_kiezen && eigenlat != null) {
                        UpdateJSON(context, "https://weerbron.example/weer/jsonsm.php?lat=" + eigenlat + "&long=" + eigenlon);
                    } else {
                        UpdateJSON(context, "https://weerbron.example/weer/jsonsm.php?lat=52.4617&long=4.5795");
                    }

                    // These visibility changes run after UpdateJSON returns, whether it filled
                    // every field or stopped early and set "GN".
                    views.setViewVisibility(R.id.uitleg, View.GONE);
                    views.setViewVisibility(R.id.maan, View.GONE);
                    views.setViewVisibility(R.id.maanfase, View.VISIBLE);
                    views.setViewVisibility(R.id.maanfase2, View.VISIBLE);
                    views.setViewVisibility(R.id.maanoponder, View.VISIBLE);
                    views.setViewVisibility(R.id.zonoponder, View.VISIBLE);

                } else {
                    // vorhersagetxt is the status line: "GN" when the host is unavailable or an
                    // error occurs, otherwise the place or empty text set in UpdateJSON.
                    views.setTextViewText(R.id.vorhersagetxt, "GN");
                }

            } catch (Exception e) {
                views.setTextViewText(R.id.vorhersagetxt, "GN");
            }
        }

        // One call pushes the same views, with the intents made for the last id, to all widget
        // ids.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Waits for readJSONFeed, then writes the first array element's fields into views in order; a
     * field missing or failing midway stops the rest, keeps the setters already applied and sets
     * "GN".
     */
    private void UpdateJSON(Context context, String LIB_URL) {
        String jsonString = null;
        Log.i("WidgetLog", LIB_URL);
        try {
            // If the wait is interrupted or the task fails, jsonString stays null and parsing
            // below fails into the "GN" branch.
            jsonString = new readJSONFeed().execute(LIB_URL).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        try {
            JSONArray array = new JSONArray(jsonString);
            Log.i(WeerWidgetZonMaan.class.getName(), "Number of entries " + array.length());

            JSONObject jsonObject = array.getJSONObject(0);

            String str = jsonObject.getString("plaats");

            // A non-empty plaats only switches the status line to the stored place name when a
            // chosen location is active, else to blank; the plaats value itself is never shown.
            if (!str.equals("")) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                boolean zelf_locatie_kiezen = prefs.getBoolean("ZelfLocatieKiezen", false);
                String eigenlat = prefs.getString("eigenlat", null);
                String eigen_locatie = prefs.getString("eigenloc", null);

                if (zelf_locatie_kiezen && eigenlat != null) {
                    views.setTextViewText(R.id.vorhersagetxt, "Plaats: " + eigen_locatie);
                } else {
                    views.setTextViewText(R.id.vorhersagetxt, "");
                }
            }

            String maanfase = jsonObject.getString("phase");
            views.setTextViewText(R.id.maanfase, maanfase);

            String pvisible = jsonObject.getString("pvisible");
            // pvisible is read twice: as text here, so "37" shows "37% verlicht", and as an int
            // below for the image.
            views.setTextViewText(R.id.maanfase2, pvisible + "% verlicht");

            String mup = jsonObject.getString("mup");
            String mu = jsonObject.getString("mu");
            views.setTextViewText(R.id.maanoponder, "Maan: " + mup + " h - " + mu + " h");

            String sup = jsonObject.getString("sup");
            String sunder = jsonObject.getString("sunder");
            views.setTextViewText(R.id.zonoponder, "Zon: " + sup + " h - " + sunder + " h");

            int imgresId = 0;
            String imgres = null;
            // getInt also accepts the value as a numeric string; a non-numeric value throws and
            // ends in the "GN" branch.
            int ipvisible = jsonObject.getInt("pvisible");

            // Each list of phase names selects one image series, and pvisible picks a bucket
            // within it; for example 37 falls in 36 < x <= 46, giving maan6 for the first list and
            // maan24 for the second. Both series share maan0 at 4 or below and maan14 above 96.
            if (maanfase.equals("Wassende maan") || maanfase.equals("Volle maan") || maanfase.equals("Nieuwe maan") || maanfase.equals("Nieuwe Maan") || maanfase.equals("Eerste kwartier")) {
                if (ipvisible <= 4) imgres = "maan0";
                if (ipvisible > 4 && ipvisible <= 12) imgres = "maan2";
                if (ipvisible > 12 && ipvisible <= 26) imgres = "maan4";
                if (ipvisible > 26 && ipvisible <= 36) imgres = "maan5";
                if (ipvisible > 36 && ipvisible <= 46) imgres = "maan6";
                if (ipvisible > 46 && ipvisible <= 55) imgres = "maan7";
                if (ipvisible > 55 && ipvisible <= 68) imgres = "maan8";
                if (ipvisible > 68 && ipvisible <= 78) imgres = "maan9";
                if (ipvisible > 78 && ipvisible <= 88) imgres = "maan10";
                if (ipvisible > 88 && ipvisible <= 96) imgres = "maan11";
                if (ipvisible > 96 && ipvisible <= 100) imgres = "maan14";
            }

            if (maanfase.equals("Afnemende maan") || maanfase.equals("Derde kwartier")) {
                if (ipvisible <= 4) imgres = "maan0";
                if (ipvisible > 4 && ipvisible <= 12) imgres = "maan28";
                if (ipvisible > 12 && ipvisible <= 26) imgres = "maan26";
                if (ipvisible > 26 && ipvisible <= 36) imgres = "maan25";
                if (ipvisible > 36 && ipvisible <= 46) imgres = "maan24";
                if (ipvisible > 46 && ipvisible <= 55) imgres = "maan23";
                if (ipvisible > 55 && ipvisible <= 68) imgres = "maan21";
                if (ipvisible > 68 && ipvisible <= 78) imgres = "maan20";
                if (ipvisible > 78 && ipvisible <= 88) imgres = "maan19";
                if (ipvisible > 88 && ipvisible <= 96) imgres = "maan17";
                if (ipvisible > 96 && ipvisible <= 100) imgres = "maan14";
            }

            // getIdentifier looks the name up at run time among the app's drawables and gives 0
            // when none matches.
            imgresId = context.getResources().getIdentifier(imgres, "drawable", context.getPackageName());
            views.setImageViewResource(R.id.image, imgresId);

            SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
            Date today = new Date();
            String tijd = format1.format(today);

            // The refresh time is written only when every field above was read.
            views.setTextViewText(R.id.verversen, "Update " + tijd + " h");

        } catch (Exception e) {
            e.printStackTrace();
            views.setTextViewText(R.id.vorhersagetxt, "GN");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean gekocht = prefs.getBoolean("gekocht", false);

        // KOPEN and MAIN start an activity in a new task, as a broadcast receiver's context has no
        // task of its own, and then reach super.onReceive, which leaves actions it does not handle
        // alone.
        if (intent.getAction().equals(KOPEN)) {
            Log.i("onReceive", MAIN);
            Intent activityIntent = new Intent(context, BillingActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }

        if (intent.getAction().equals(MAIN)) {
            Log.i("onReceive", MAIN);
            Intent activityIntent = new Intent(context, HoofdActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }

        // Only VERVERSEN bypasses super.onReceive, which dispatches the standard widget actions to
        // onUpdate. This refresh runs onUpdate for the placed widgets itself. The toast appears
        // only when a network is connected, after the fetch attempt.
        if (intent.getAction().equals(VERVERSEN)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, WeerWidgetZonMaan.class)));

            connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            network_info = connMgr.getActiveNetworkInfo();

            // getActiveNetworkInfo gives null when no network is active, so the null check comes
            // before isConnected.
            if (network_info != null && network_info.isConnected()) {
                blnNetworkAccess = true;
                Toast.makeText(context, R.string.t6, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    public class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {

            double lat = loc.getLatitude();
            double lon = loc.getLongitude();

            String LIB_URL = "https://weerbron.example/weer/jsonsm.php?lat=" + loc.getLatitude() + "&long=" + loc.getLongitude();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /**
         * commit writes the value synchronously and returns only after the preference is stored.
         */
        public void ParseXML(Context context, String LIB_URL) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("locatie", LIB_URL);
            editor.commit();
        }

        private void setCurrentLocation(Location loc) {
        }
    }
}
