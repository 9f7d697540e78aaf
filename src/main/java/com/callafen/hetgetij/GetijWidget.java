/*
 * Home-screen widget that shows today's tides at a stored location. onUpdate builds a RemoteViews
 * from the layout, picks the background from a preference, and wires the click targets to
 * broadcasts back to this class, with the action chosen by the stored purchase flag. onReceive
 * turns those broadcasts into starting the billing or main activity. For a buyer, onUpdate probes
 * the server with checkBeschikbaarheid, and UpdateJSON probes again before handing a dated URL to
 * UpdateJSONTwee. UpdateJSONTwee queues a Volley request through Globals, whose callback writes
 * texts and font sizes into the shared static views and pushes them to every instance of the
 * widget.
 */
package com.callafen.hetgetij;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetijWidget extends AppWidgetProvider {

    /**
     * Shared between onUpdate and the asynchronous Volley callback; the callback edits whatever
     * RemoteViews object the latest onUpdate created.
     */
    public static RemoteViews views;
    /**
     * Actions put on the click PendingIntents and matched in onReceive: MAIN opens the main
     * activity, KOPEN the billing activity, and VERVERSEN shows a toast when a network is
     * connected.
     */
    public static String MAIN = "Main";
    public static String VERVERSEN = "Verversen";
    public static String KOPEN = "Kopen";

    private boolean blnNetworkAccess = false;
    private NetworkInfo network_info;
    private ConnectivityManager connMgr;

    public static final String TAG = "WidgetTAG";

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Rebuilt from the layout on every update; with the transparency option off the layout's
        // own background is set again, since the host keeps what an earlier update set.
        views = new RemoteViews(context.getPackageName(),
                R.layout.widgetgetij);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so without the preference the dark blue colour is used.
        boolean transparant = prefs.getBoolean("Atransparant", false);

        if (transparant) {
            views.setInt(R.id.widget, "setBackgroundResource", R.drawable.widget_achtergrond_transparent);
        } else {
            views.setInt(R.id.widget, "setBackgroundResource", R.color.donkerblauw);
        }

        // The widget id is the PendingIntent request code, so each widget keeps its own broadcast.
        // FLAG_CANCEL_CURRENT replaces an earlier one with the same id and action.
        for (int i = 0; i < appWidgetIds.length; i++) {

            Intent intent = new Intent(context, GetijWidget.class);

            boolean gekocht = prefs.getBoolean("gekocht", false);

            if (gekocht) {

                //De gebruiker heeft de app aangeschaft

                intent.setAction(MAIN);
                PendingIntent pM = PendingIntent.getBroadcast(context, appWidgetIds[i], intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                views.setOnClickPendingIntent(R.id.tekst1, pM);
                views.setOnClickPendingIntent(R.id.tekst2, pM);
                views.setOnClickPendingIntent(R.id.tekst3, pM);
                // For a buyer only the three text views react to taps, while the KOPEN branch
                // below also covers the root view.
                views.setOnClickPendingIntent(R.id.widget, null);

                intent.setAction(VERVERSEN);
                PendingIntent p = PendingIntent.getBroadcast(context, appWidgetIds[i], intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            } else {
                //De gebruiker heeft de app nog niet aangeschaft

                intent.setAction(KOPEN);
                PendingIntent pV = PendingIntent.getBroadcast(context, appWidgetIds[i], intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget, pV);
                views.setOnClickPendingIntent(R.id.tekst1, pV);
                views.setOnClickPendingIntent(R.id.tekst2, pV);
                views.setOnClickPendingIntent(R.id.tekst3, pV);
            }
        }

        // Read again to choose the content: without a purchase only two placeholder texts are set
        // and no network call is made.
        boolean gekocht = prefs.getBoolean("gekocht", false);

        if (!gekocht) {
            views.setTextViewText(R.id.tekst1, "Het getij op uw voorkeurslocatie");
            views.setTextViewText(R.id.tekst2, "[upgrade de app om de widget te gebruiken. Klik hier!]");
        } else {

            //Default locatie
            String VLISSGN = "VLISSGN";

            //Determine the date
            Calendar c = Calendar.getInstance();

            // %1$tY gives the four-digit year, and %1$tm and %1$td give two zero-padded digits.
            // For example, day 7 of month 3 yields "07" and "03", so strDate is day, month, then
            // year, eight characters in all.
            String year = String.format("%1$tY", c);
            String month = String.format("%1$tm", c);
            String day = String.format("%1$td", c);

            String strDate = day + month + year;

            try {
                // get() waits on this thread until the probe in checkBeschikbaarheid finishes,
                // which can take up to its 5000 ms connect timeout plus its 5000 ms read timeout.
                Boolean rsltBeschikbaar = new checkBeschikbaarheid().execute().get();
                // When false, no request is made and updateAppWidget below publishes the views
                // with only the background, click handlers and layout texts.
                if (rsltBeschikbaar) {
                    try {
                        // The location code comes from preference urlString1, falling back to
                        // VLISSGN. lengte=4 is requested, and the callback reads entries 0 to 3 of
                        // tijden.
                        UpdateJSON(context, "https://zeeweer.nl/live/json-getij-stat.php?interface=i&dag=" + strDate + "&lengte=4&locatie=" + PreferenceManager.getDefaultSharedPreferences(context).getString("urlString1", VLISSGN) + "&i=a");
                    } catch (Exception e) {
                        UpdateJSON(context, "https://zeeweer.nl/live/json-getij-stat.php?interface=i&dag=" + strDate + "&lengte=4&locatie=SCHEVNGN&i=a");
                    }
                }
            } catch (Exception e) {

            }
        }

        // Pushed before the Volley response arrives; the callback later pushes the filled-in texts
        // in a separate update.
        appWidgetManager.updateAppWidget(appWidgetIds, views);

    }

    /**
     * Probes the server a second time and only fetches when it answers. Exceptions from waiting on
     * the probe are swallowed, leaving the widget as last pushed.
     */
    private void UpdateJSON(Context context, String url) {
        try {
            if (new checkBeschikbaarheid().execute().get()) {
                UpdateJSONTwee(context, url);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The response must be an object whose array jsongetij holds the place name at index 0 and the
     * tijden array at index 1. The request goes through the Globals singleton, so the
     * application's onCreate must have run.
     */
    private void UpdateJSONTwee(final Context context, String url) {

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // Parsing json object response
                            // response will be a json object

                            JSONArray jsonarray = response.getJSONArray("jsongetij");
                            JSONObject jsongetij = jsonarray.getJSONObject(0);

                            String plaats1 = "Het Getij vandaag" + " - " + jsongetij.getString("plaats");

                            //Beetje styling
                            Integer iLengte = plaats1.length();

                            // The prefix "Het Getij vandaag - " is 20 characters. Place names of
                            // up to 4 characters give size 13, 5–13 characters give 12, and 14 or
                            // more give 10.
                            if (iLengte < 25)
                                views.setFloat(R.id.tekst1, "setTextSize",13);

                            if (iLengte > 33)
                                views.setFloat(R.id.tekst1, "setTextSize",10);

                            if (iLengte > 24 && iLengte < 34)
                                views.setFloat(R.id.tekst1, "setTextSize",12);

                            views.setTextViewText(R.id.tekst1, plaats1);

                            /*
                             "tijden" ophalen
                             */
                            JSONArray tijden = jsonarray.getJSONObject(1).getJSONArray("tijden");

                            // getJSONObject throws JSONException when fewer than four entries
                            // exist; the catch below then skips the update, so no partial texts
                            // are pushed.
                            JSONObject tijden0 = tijden.getJSONObject(0);
                            JSONObject tijden1 = tijden.getJSONObject(1);
                            JSONObject tijden2 = tijden.getJSONObject(2);
                            JSONObject tijden3 = tijden.getJSONObject(3);

                            // Only the first entry's type is checked, and entries are taken to
                            // alternate. HW at index 0 puts entries 0 and 2 in the high line and 1
                            // and 3 in the low line; otherwise the roles swap.
                            String txt0 = tijden0.getString("getij");
                            String uur0 = tijden0.getString("uur");
                            String uur1 = tijden1.getString("uur");
                            String uur2 = tijden2.getString("uur");
                            String uur3 = tijden3.getString("uur");

                            String verschil0 = tijden0.getString("verschil");
                            String verschil1 = tijden1.getString("verschil");
                            String verschil2 = tijden2.getString("verschil");
                            String verschil3 = tijden3.getString("verschil");

                            String laag = "";
                            String hoog = "";

                            if (txt0.equals("HW")) {
                                hoog = "Hoog: " + uur0 + ", " + verschil0 + " cm | " + uur2 + ", " + verschil2 + " cm";
                                laag = "Laag: " + uur1 + ", " + verschil1 + " cm | " + uur3 + ", " + verschil3 + " cm";

                                Integer iLengte2 = laag.length();

                                // Only the low line's length decides, and both lines get the same
                                // size. For example, with uur "03:15" and "15:40" and verschil
                                // "-120" and "-110", the low line is 37 characters, so size 11 is
                                // used.
                                if (iLengte2 > 36) {
                                    views.setFloat(R.id.tekst2, "setTextSize",11);
                                    views.setFloat(R.id.tekst3, "setTextSize",11);
                                } else {
                                    views.setFloat(R.id.tekst2, "setTextSize",12);
                                    views.setFloat(R.id.tekst3, "setTextSize",12);
                                }

                                // In both branches the low line goes to tekst2 and the high line
                                // to tekst3.
                                views.setTextViewText(R.id.tekst2, laag);
                                views.setTextViewText(R.id.tekst3, hoog);

                            } else {
                                laag = "Laag: " + uur0 + ", " + verschil0 + " cm | " + uur2 + ", " + verschil2 + " cm";
                                hoog = "Hoog: " + uur1 + ", " + verschil1 + " cm | " + uur3 + ", " + verschil3 + " cm";

                                Integer iLengte2 = laag.length();
                                if (iLengte2 > 36) {
                                    views.setFloat(R.id.tekst2, "setTextSize",11);
                                    views.setFloat(R.id.tekst3, "setTextSize",11);
                                } else {
                                    views.setFloat(R.id.tekst2, "setTextSize",12);
                                    views.setFloat(R.id.tekst3, "setTextSize",12);
                                }

                                views.setTextViewText(R.id.tekst2, laag);
                                views.setTextViewText(R.id.tekst3, hoog);
                            }

                            try {
                                // Updates all widgets of this provider at once with the shared
                                // views, not just the ids from the last onUpdate.
                                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                                ComponentName w = new ComponentName(context, GetijWidget.class);
                                appWidgetManager.updateAppWidget(w, views);
                            } catch (Exception e) {

                            }

                        } catch (JSONException e) {
                            // On malformed JSON the widget keeps what onUpdate pushed.
                            e.printStackTrace();
                            Log.i(TAG, "Oeps");
                        }
                    }

                }, new Response.ErrorListener() {

                    // Network or HTTP errors are ignored; the widget keeps its earlier content.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        // Adding request to request queue
        Globals.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * An AsyncTask runs only once, so each check creates a new instance. Callers block on get() to
     * read the result.
     */
    private class checkBeschikbaarheid extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                URL url = new URL("https://zeeweer.nl");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(5000);
                urlc.setReadTimeout(5000);
                urlc.connect();
                // Only status 200 counts as reachable. Any other code, a timeout or an IO failure
                // returns false.
                if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    urlc.disconnect();
                    return true;
                } else {
                    urlc.disconnect();
                    return false;
                }
            } catch (MalformedURLException e) {
                return false;
            } catch (IOException e) {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Logging only; callers get the result from get(), not from this method.
            if (result) {
                Log.i("zonenmaan", "waar");
            } else {
                Log.i("zonenmaan", "niet waar");
            }

            super.onPostExecute(result);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean gekocht = prefs.getBoolean("gekocht", false);

        if (intent.getAction().equals(KOPEN)) {

            Log.i("onReceive", MAIN);

            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
            Intent i = new Intent(context, BillingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        }

        if (intent.getAction().equals(MAIN)) {

            Log.i("onReceive", MAIN);

            Intent i = new Intent(context, HoofdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        }

        // Shows a toast only if a network is connected and fetches nothing. The early return keeps
        // this action away from super.onReceive.
        if (intent.getAction().equals(VERVERSEN)) {

            Log.i("onReceive", VERVERSEN);

            connMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            network_info = connMgr.getActiveNetworkInfo();
            if (network_info != null && network_info.isConnected())
            {
                blnNetworkAccess = true;
                Toast.makeText(context, "Callafen: widget bijgewerkt...", Toast.LENGTH_SHORT).show();
            }

            return;
        }

        // Other actions, such as the system's widget update broadcast, go to AppWidgetProvider,
        // which dispatches them to onUpdate.
        super.onReceive(context, intent);
    }
}
