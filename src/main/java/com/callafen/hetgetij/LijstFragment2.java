/*
 * Shows tide data for one station: a list of high and low waters or of ten-minute values, a
 * forecast chart, and the current water level, all fetched as JSON over HTTP. startladen reads the
 * fragment arguments, turns the place name into a station code through haalCodeOp, and starts two
 * AsyncTasks side by side. The response of one feeds callback for the high/low list. The response
 * of the other feeds verwachtingGrafiek, callback_tien_min and the current-level line. The
 * preferences nap, tien_min and gekocht decide which of these paths run, and the buttons rewrite
 * them and reload. The fields urlString, naamString and plaatsstring are shared by the loaders,
 * the list callbacks and the favourites dialog, so a reload changes what a later save stores.
 */
package com.callafen.hetgetij;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.callafen.hetgetij.helpers.FontScaleHelper;
import com.callafen.hetgetij.helpers.GrafiekMarkerView;
import com.callafen.hetgetij.helpers.SpecialAdapter;
import com.callafen.hetgetij.helpers.TextViewPlus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the chart's selection listener so that a tap on a forecast point recenters the chart.
 * The network work runs in the two inner AsyncTask classes, whose onPostExecute methods run on the
 * UI thread and write into this fragment's fields and views.
 */
public class LijstFragment2 extends ListFragment implements OnChartValueSelectedListener {
/**
 * Start date for the date picker, set to today once in onCreateView with a 0-based month.
 * onDateSet never updates these values, so the picker always opens on today.
 */
int yr,month,day;
/**
 * Built at the end of onCreateView and handed to the picker by datumInstellen, so it must exist
 * before the date button can do anything.
 */
DatePickerDialog.OnDateSetListener mDateSetListener;
/**
 * urlString holds the station code. haalCodeOp also writes it, and favourites store it.
 */
String naamString,urlString,mslnapstring,FavTellerString,plaatsstring;
/**
 * Argument keys. A fragment started with _id goes through ToonJSON and one started with _code goes
 * through ToonJSONCode. Both paths read _naamstring, and haalCodeOp calls equals on it, so that
 * argument must be present.
 */
public static final String ARG_ITEM_ID = "_id";
public static final String ARG_ITEM_NAAMSTRING = "_naamstring";
public static final String ARG_ITEM_CODE = "_code";
/**
 * JSON field names of one high/low entry. TAG_ID and TAG_LABEL are also the row map keys that the
 * adapter binds to the two text views of a list row.
 */
private static final String TAG_DISCR = "verschil";
private static final String TAG_ID = "datum";
private static final String TAG_LABEL = "uur";
private static final String TAG_LAT = "latniveau";
private static final String TAG_TITLE = "getij";
/**
 * Stays -1 unless the _id argument is present, and that value is what sendClick stores under
 * hetIdnummerN.
 */
long hetIdnummer;
String hetCodenummer;

ListView listview;
Button gInfo;
Button glat,gnap;

TextViewPlus Verwachting_txt;

private RelativeLayout listviewcontainer;
private LinearLayout progressiebalk;
private ProgressBar progressbarklein;

// Specials

private RelativeLayout curvecontainer;

private Typeface mTf;

//

private View myFragmentView;

/**
 * Default shared preferences. They hold the mode flags nap, tien_min and gekocht, the one-shot
 * flags and the four favourite slots. readJSONAsyncActueel assigns this field again from the same
 * default preferences.
 */
SharedPreferences prefs;

/**
 * Replaced by a new instance on every list callback, so whichever callback finishes last decides
 * which rows are shown.
 */
SpecialAdapter adapter;

@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    // Inflated without a parent, so the root's layout params from XML are not applied. The async
    // tasks later look up views through myFragmentView.
    myFragmentView = inflater.inflate(R.layout.lijstfragment2, null);

    // Calendar.MONTH is 0-based, which is the numbering DatePickerDialog expects, so no adjustment
    // is needed.
    Calendar cal = Calendar.getInstance();
    yr = cal.get(Calendar.YEAR);
    month = cal.get(Calendar.MONTH);
    day = cal.get(Calendar.DAY_OF_MONTH);

    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // One editor shared by every click listener below. Each listener commits or applies its own
    // change before it reloads.
    final SharedPreferences.Editor editor = prefs.edit();

    // uitfavo is a one-shot flag. When it is set, the save button is hidden for this view and the
    // flag is cleared at once, and the first-use tip is not shown on that visit.
    Boolean uitfavO = prefs.getBoolean("uitfavo", false);
    Boolean eerste = prefs.getBoolean("listclickeen", false);

    if(uitfavO == true) {
        Button opsButton = myFragmentView.findViewById(R.id.button_opslaan);
        opsButton.setVisibility(View.INVISIBLE);
        editor.putBoolean("uitfavo",false);
        editor.commit();
    }else {
        // The tip appears only while listclickeen is false, and the flag is written right after,
        // so it is shown once.
        if (eerste == false) {
            ListClickDialog();
            editor.putBoolean("listclickeen", true);
            editor.commit();
        }
    }

    progressiebalk = myFragmentView.findViewById(R.id.progressiebalk);
    listviewcontainer = myFragmentView.findViewById(R.id.listviewcontainer);

    curvecontainer = myFragmentView.findViewById(R.id.curvecontainer);

    gInfo = myFragmentView.findViewById(R.id.ginfo);

    gInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            curveDialog();
        }
    });

    // The LAT and NAP buttons only flip the nap preference and reload. verwachtingGrafiek reads
    // nap to choose between waarde_lat and waarde and to bold the matching button.
    glat = myFragmentView.findViewById(R.id.glat);
    glat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editor.putBoolean("nap", false);
            editor.commit();
            startladen();
        }
    });

    gnap = myFragmentView.findViewById(R.id.gnap);
    gnap.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editor.putBoolean("nap", true);
            editor.commit();
            startladen();
        }
    });

    Verwachting_txt = myFragmentView.findViewById(R.id.Verwachting_txt);

    // The list stays hidden behind the progress bar until callback or callback_tien_min makes it
    // visible.
    listviewcontainer.setVisibility(View.GONE);
    progressiebalk.setVisibility(View.VISIBLE);

    Button opsButton = myFragmentView.findViewById(R.id.button_opslaan);
    opsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendClick();
        }
    });

    // Read once here and captured by the listeners below, so a change to gekocht is only seen
    // after the view is created again.
    boolean gekocht = prefs.getBoolean("gekocht", false);

    final Button datum_instellen = myFragmentView.findViewById(R.id.datum_instellen);
    final Button lw_hw_knop = myFragmentView.findViewById(R.id.lw_hw_knop);
    final Button tien_min_knop = myFragmentView.findViewById(R.id.tien_min_knop);

    datum_instellen.setBackgroundResource(android.R.color.transparent);
    lw_hw_knop.setBackgroundResource(android.R.color.transparent);
    tien_min_knop.setBackgroundResource(android.R.color.transparent);

    // Without gekocht, the chart container is hidden. The date and ten-minute buttons then open
    // the activity's EersteKoopDialog instead of acting.
    if (gekocht == false) {
        curvecontainer.setVisibility(View.GONE);
        datum_instellen.setText("Datum Instellen (Pro)");
    }

    datum_instellen.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Picking a date first switches to high/low mode, because a picked date only reloads
            // the high/low forecast through ToonJSONCode.
            if (gekocht == true) {
                editor.putBoolean("tien_min",false);
                editor.apply();
                tien_min_knop.setTypeface(null, Typeface.NORMAL);
                lw_hw_knop.setTypeface(null, Typeface.BOLD);
                datumInstellen();
        } else {
            // The cast requires the host activity to be a HoofdActivity. Any other host makes it
            // throw ClassCastException.
            HoofdActivity activity = (HoofdActivity) getActivity();
            activity.EersteKoopDialog();
        }
        }
    });

    // Switches to the high/low list and reloads. The forecast task then calls callback, and the
    // live task no longer calls callback_tien_min.
    lw_hw_knop.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            editor.putBoolean("tien_min",false);
            editor.apply();
            tien_min_knop.setTypeface(null, Typeface.NORMAL);
            lw_hw_knop.setTypeface(null, Typeface.BOLD);
            startladen();
        }
    });

    tien_min_knop.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (gekocht == false) {
                HoofdActivity activity = (HoofdActivity) getActivity();
                activity.EersteKoopDialog();
            } else {
                // With tien_min true, readJSONAsync skips callback, and readJSONAsyncActueel fills
                // the list with ten-minute values instead.
                editor.putBoolean("tien_min",true);
                editor.apply();
                tien_min_knop.setTypeface(null, Typeface.BOLD);
                lw_hw_knop.setTypeface(null, Typeface.NORMAL);
                startladen();
            }
        }
    });

    // Restores the bold marking of the active list mode from the stored tien_min flag, so the
    // buttons match the mode that startladen will load.
    boolean tien_minbool = prefs.getBoolean("tien_min", false);

    if (tien_minbool == false) {
        tien_min_knop.setTypeface(null, Typeface.NORMAL);
        lw_hw_knop.setTypeface(null, Typeface.BOLD);
    } else {
        tien_min_knop.setTypeface(null, Typeface.BOLD);
        lw_hw_knop.setTypeface(null, Typeface.NORMAL);
    }



    // Chart setup. Dragging and scaling are on, pinch zoom is off so the two axes scale
    // separately, and the white no-data text shows until verwachtingGrafiek supplies data.
    mChart = myFragmentView.findViewById(R.id.chart1);
    mChart.setOnChartValueSelectedListener(this);

    // no description text
    mChart.getDescription().setEnabled(false);

    // enable touch gestures
    mChart.setTouchEnabled(true);

    // The library takes a friction value from 0 to 1. At 0.9 a fling slows down gradually instead
    // of stopping at once.
    mChart.setDragDecelerationFrictionCoef(0.9f);

    // enable scaling and dragging
    mChart.setDragEnabled(true);
    mChart.setScaleEnabled(true);
    mChart.setDrawGridBackground(false);
    mChart.setHighlightPerDragEnabled(true);

    mChart.setNoDataText("Laden...");
    mChart.getPaint(Chart.PAINT_INFO).setColor(Color.WHITE);
    mChart.setPinchZoom(false);

    // Formats the picked date as ddMMyyyy and reloads with lijstrefresh 1, which keeps that date.
    // The 0-based monthOfYear goes straight into Calendar.set, which uses the same numbering. For
    // example, day 3 with monthOfYear 3 gives 0304 followed by the four-digit year.
    mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {



            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);
            Date dd = c.getTime();
            SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
            String formattedDate = df.format(dd);
            ToonJSONCode(urlString,1, formattedDate);
        }
    };
    return myFragmentView;
}

public void datumInstellen() {

    DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.AppDialogTheme, mDateSetListener,
            yr, month, day);
    // allow 100 days back and 150 days ahead
    long now = System.currentTimeMillis() - 8640000000L;
    // Both bounds are in milliseconds counted from the current instant, not from midnight.
    // 8,640,000,000 is 100 × 86,400,000 ms per day, and 12,960,000,000 is 150 days.
    dialog.getDatePicker().setMinDate(now);
    long end = System.currentTimeMillis() + 12960000000L;
    dialog.getDatePicker().setMaxDate(end);
    dialog.show();

}

/**
 * Offers four favourite slots for the shown station. OK writes plaatsstring, urlString,
 * hetIdnummer and a binnenbuiten of 0 under keys that end in the slot number, such as
 * plaatsstring2.
 */
public void sendClick() {
    final CharSequence[] items = new CharSequence[] {"Op de eerste regel", "De tweede regel", "De derde regel", "Of de vierde regel"};

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppDialogTheme);
    builder.setTitle("Bewaar " + plaatsstring + " in uw favorieten:");

    // RegioKeuze gives the pre-checked row, from 0 to 3. FavTellerString is that row plus one, so
    // a stored 2 preselects slot 3.
    int savedSelected = prefs.getInt("RegioKeuze", 0);
    // Reset on every open to the row savedSelected highlights, so OK without a tap saves there.
    FavTellerString = String.valueOf(savedSelected + 1);

    // A tap only records the chosen slot as a string. Nothing is written until OK is pressed.
    builder.setSingleChoiceItems(items, savedSelected, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
            if(items[item] == "Op de eerste regel"){
                FavTellerString = "1";
            } else if(items[item] == "De tweede regel"){
                FavTellerString = "2";
            } else if(items[item] == "De derde regel"){
                FavTellerString = "3";
            } else if(items[item] == "Of de vierde regel"){
                FavTellerString = "4";
            }
        }
    });

    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            // Save into Shared Preferences
            String FavP = null;

            SharedPreferences.Editor editor = prefs.edit();

            // The checks are separate ifs, but FavTellerString holds one value, so at most one
            // slot is written. The value 0 is treated like slot 1.
            if (FavTellerString.equals("1") || FavTellerString.equals("0")) {
                editor.putString("plaatsstring1", plaatsstring);
                editor.putString("urlString1", urlString);
                editor.putLong("hetIdnummer1",hetIdnummer);
                editor.putLong("binnenbuiten1",0);
                FavP = "1";
            }
            if (FavTellerString.equals("2")){
                editor.putString("plaatsstring2", plaatsstring);
                editor.putString("urlString2", urlString);
                editor.putLong("hetIdnummer2",hetIdnummer);
                editor.putLong("binnenbuiten2",0);
                FavP = "2";
            }
            if (FavTellerString.equals("3")){
                editor.putString("plaatsstring3", plaatsstring);
                editor.putString("urlString3", urlString);
                editor.putLong("hetIdnummer3",hetIdnummer);
                editor.putLong("binnenbuiten3",0);
                FavP = "3";
            }
            if (FavTellerString.equals("4")){
                editor.putString("plaatsstring4", plaatsstring);
                editor.putString("urlString4", urlString);
                editor.putLong("hetIdnummer4",hetIdnummer);
                editor.putLong("binnenbuiten4",0);
                FavP = "4";
            }
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background, so the toast does not wait for the write.
            editor.apply();

            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(getActivity(), plaatsstring + " opgeslagen in uw favorieten op de " + FavP+"e positie", duration);
            toast.show();
        }
    });

    AlertDialog alert = builder.create();
    alert.show();
}

@Override
public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Loading starts here, after onCreateView, so that the views the tasks fill already exist and
    // getActivity is set.
    startladen();
    }

/**
 * hetIdnummer is reset to -1 first so that a code-started fragment does not keep an old id. If
 * both _id and _code are present, both branches run and two pairs of requests fill the same views.
 * getArguments must not be null.
 */
private void startladen(){
        hetIdnummer = -1;
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the plaats content specified by the fragment arguments.
            hetIdnummer = getArguments().getLong(ARG_ITEM_ID);
            naamString = getArguments().getString(ARG_ITEM_NAAMSTRING);
            ToonJSON(hetIdnummer, naamString);
        }
        if (getArguments().containsKey(ARG_ITEM_CODE)) {

            naamString = getArguments().getString(ARG_ITEM_NAAMSTRING);
            urlString = getArguments().getString(ARG_ITEM_CODE);

            // lijstrefresh 0 makes ToonJSONCode replace the ledig argument with today's date.
            ToonJSONCode(urlString,0, "ledig");
        }
    }

    /**
     * Used for the first load of a code-started fragment and for a picked date. lijstrefresh 0
     * means today, and any other value keeps the ddMMyyyy string that was passed in.
     */
    private void ToonJSONCode(String CodeString, int lijstrefresh, String geklikteDatum){

        if (lijstrefresh == 0) {
            // Get the correct date
            Calendar myCalendar = Calendar.getInstance();
            // Each part is zero-padded. Day 7 of September gives 07 and 09, so the date string
            // starts with 0709, followed by the four-digit year.
            String ydatum = String.format("%1$tY", myCalendar);
            String mdatum = String.format("%1$tm", myCalendar);
            String ddatum = String.format("%1$td", myCalendar);
            geklikteDatum = ddatum+mdatum+ydatum;
        }

        // the station code is looked up again from the place name
        String CodePlaatsendatum = haalCodeOp(naamString)[0];

        // haalCodeOp returns the field urlString as element 0. For a name missing from its table,
        // this path therefore keeps the code from the _code argument or from the picker's earlier
        // load.
        String baseurl = "https://tidefeed.example/live/json-getij-stat.php?interface=i&dag=";
        String locatiestring = "&lengte=42&locatie=";
        String toestring = "&i=a";

        String Verwachting = baseurl + geklikteDatum + locatiestring + CodePlaatsendatum + toestring;
        String Actuele_waterstand = "https://tidefeed.example/live/livewaterstand.php?versie=4&locatie="+CodePlaatsendatum;

        // The two tasks start together and can finish in either order. Each updates its own views,
        // except the list, which is filled by the task that the tien_min flag selects.
        new readJSONAsync().execute(Verwachting);
        new readJSONAsyncActueel().execute(Actuele_waterstand);



    }

/**
 * Entry point for an id-started fragment. urlString is cleared first, so a place name unknown to
 * haalCodeOp gives a null code in both URLs. The shared-station name is sent as np.
 */
private void ToonJSON(Long teller, String naamstring){
    urlString = null;

    String[] codeEnUitleg = haalCodeOp(naamstring);
    urlString = codeEnUitleg[0];

    String encodedString = codeEnUitleg[1];
    try{
        // URLEncoder form-encodes, so Wijk aan Zee becomes Wijk+aan+Zee. An empty uitleg sends np=
        // with no value. If encoding throws, the raw name is used.
        encodedString = URLEncoder.encode(encodedString, "UTF-8");
    }    catch(Exception e)    {
        // keep the unencoded name
    }

    // Get the correct date
    Calendar myCalendar = Calendar.getInstance();
    String ydatum = String.format("%1$tY", myCalendar);
    String mdatum = String.format("%1$tm", myCalendar);
    String ddatum = String.format("%1$td", myCalendar);
    String geklikteDatum = ddatum+mdatum+ydatum;


    String Verwachting;
    String baseurl = "https://tidefeed.example/live/json-getij-stat.php?interface=i&dag=";
    String locatiestring = "&lengte=42&locatie=";
    String toestring = "&i=a";

    Verwachting = baseurl + geklikteDatum + locatiestring + urlString + toestring + "&np=" + encodedString;


    // This live-level URL adds v=ja, which the code-based path in ToonJSONCode leaves out.
    String Actuele_waterstand = "https://tidefeed.example/live/livewaterstand.php?v=ja&versie=4&locatie="+urlString;

    new readJSONAsync().execute(Verwachting);
    new readJSONAsyncActueel().execute(Actuele_waterstand);

}

/**
 * Turns the high/low array into list rows. The ddMMyyyy datum becomes a short Dutch weekday, day
 * and month. An HW getij becomes Hoog water and any other value Laag water. For example, HW with
 * an uur of 14:32 gives the date text followed by Hoog water om 14:32 uur.
 */
public void callback(JSONArray result) {
    if(result != null) {
        // Create a List from String Array elements
        final ArrayList<HashMap<String, String>> Items = new ArrayList<>();

        try {
            // A JSONException ends the loop, but the rows built so far are still shown, because
            // the adapter is built after the catch.
            for (int i = 0; i < result.length(); i++) {

                // Get the JSON object for this tide entry
                JSONObject plaatsJson = result.getJSONObject(i);
                String datum_string = plaatsJson.getString(TAG_ID);

                // The Dutch locale gives outFormat Dutch day and month names. The parse pattern
                // itself is digits only.
                Locale loc = new Locale("nl", "NL");
                Date datum;

                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", loc);
                try {
                    datum = sdf.parse(datum_string);
                } catch(Exception e){
                    e.printStackTrace();
                    datum = null;
                }

                SimpleDateFormat outFormat = new SimpleDateFormat("EE dd MMM", loc);

                String goal = outFormat.format(datum);

                String H_L_string = plaatsJson.getString(TAG_TITLE);
                if(H_L_string.equals("HW")) H_L_string = "Hoog water";
                else H_L_string = "Laag water";

                String time_string = plaatsJson.getString(TAG_LABEL);

                String getij = goal+" "+H_L_string+" om "+ time_string + " uur";
                String verschil2 = plaatsJson.getString(TAG_DISCR);
                String lat_niveau = plaatsJson.getString(TAG_LAT);

                    // Reads the urlString field written by haalCodeOp. These four codes are
                    // labelled MSL and every other code NAP.
                    if (urlString.equals("AUKFPFM")||urlString.equals("EURPFM")||urlString.equals("K13APFM")||urlString.equals("LICHTELGRE")) {
                        mslnapstring = "MSL";
                    } else {
                        mslnapstring = "NAP";
                    }

                // An empty latniveau drops the LAT part. For example, a verschil of 35 with a
                // latniveau of 210 at a NAP station gives Verschil t.o.v. NAP: 35 cm | LAT: 210
                // cm.
                if(!lat_niveau.equals("")){
                    verschil2 = "Verschil t.o.v. " + mslnapstring + ": " + verschil2 + " cm | LAT: " + lat_niveau + " cm";}
                else{verschil2 = "Verschil t.o.v. " + mslnapstring + ": " + verschil2 + " cm";}

                HashMap<String, String> map = new HashMap<String, String>();
                map.put(TAG_ID, getij);
                map.put(TAG_LABEL, verschil2);

                Items.add(map);


            }
        } catch (JSONException e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }



        String[] from = { TAG_ID , TAG_LABEL};

        // Ids of views in listview_layout
        int[] to = { R.id.text,R.id.verschil };

        // Without an attached activity the adapter step is skipped, but the list container below
        // is still made visible.
        if (getActivity() != null) {

                // The row layout follows the text size. Above default with Globals.fontScale over
                // 1.2 picks the largest layout, above default up to 1.2 picks the large one, and
                // otherwise the normal layout is used.
                if (FontScaleHelper.isFontLargerThanDefault(getActivity())) {

                    if (((Globals) getActivity().getApplication()).fontScale > 1.2) {
                        adapter = new SpecialAdapter(getActivity(), Items,
                                R.layout.list_item_details_hele_grote_letters, from, to);

                    } else {
                        adapter = new SpecialAdapter(getActivity(), Items,
                                R.layout.list_item_details_grote_letters, from, to);
                    }
                } else {
                    adapter = new SpecialAdapter(getActivity(), Items, R.layout.list_item_details, from, to);
                }

            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        // The large progress bar is hidden by whichever list callback runs. It is not hidden when
        // a task ends without reaching a list callback.
        listviewcontainer.setVisibility(View.VISIBLE);
        progressiebalk.setVisibility(View.GONE);
    }

}

/**
 * Builds the ten-minute list from the verw array of the live response. Each tijd is in Unix
 * seconds and is shown as day, full Dutch month name and HH:mm. Values are always labelled NAP,
 * without the MSL choice that callback makes.
 */
private void callback_tien_min(JSONArray result) {
    if (result != null) {
        // Create a List from String Array elements
        final ArrayList<HashMap<String, String>> Items = new ArrayList<>();

        try {

            for (int i = 0; i < result.length(); i++) {

                // Get the JSON object for this forecast entry
                JSONObject plaatsJson = result.getJSONObject(i);
                            String time_string = plaatsJson.getString("tijd");

                long forecastTime = 0;
                try {
                    forecastTime = Long.parseLong(time_string);
                } catch (NumberFormatException e) {
                    System.err.println("Error parsing timestamp: " + e.getMessage());
                    // A non-numeric tijd returns from the whole method. The previous adapter, the
                    // list visibility and the progress bar stay as they were.
                    return;
                }

                Locale loc = new Locale("nl", "NL");

                // Date takes milliseconds, so the seconds value is multiplied by 1000. The long
                // literal keeps the product in long arithmetic.
                Date datum = new Date(forecastTime * 1000L);

                SimpleDateFormat outFormat = new SimpleDateFormat("dd MMMM, HH:mm", loc);

                time_string = outFormat.format(datum);

                    // Filter out past times by comparing the forecast time with the current time

                Instant time = Instant.ofEpochSecond(forecastTime);

                // Only strictly earlier times are dropped, so the list starts with the first value
                // at or after the current moment.
                if (!time.isBefore(Instant.now())) {
                    String verschil2 = plaatsJson.getString("waarde");
                    String lat_niveau = plaatsJson.getString("waarde_lat");
                    verschil2 = "Verschil t.o.v. NAP: " + verschil2 + " cm,  LAT: " + lat_niveau + " cm";
                    String getij = time_string + " uur";

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_ID, getij);
                    map.put(TAG_LABEL, verschil2);

                    Items.add(map);
                }
            }
        } catch (JSONException e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }

        String[] from = {TAG_ID, TAG_LABEL};

        // Ids of views in listview_layout
        int[] to = {R.id.text, R.id.verschil};

        if (getActivity() != null) {

            if (FontScaleHelper.isFontLargerThanDefault(getActivity())) {

                if (((Globals) getActivity().getApplication()).fontScale > 1.2) {
                    adapter = new SpecialAdapter(getActivity(), Items,
                            R.layout.list_item_details_hele_grote_letters, from, to);

                } else {
                    adapter = new SpecialAdapter(getActivity(), Items,
                            R.layout.list_item_details_grote_letters, from, to);
                }
            } else {
                adapter = new SpecialAdapter(getActivity(), Items, R.layout.list_item_details, from, to);
            }


            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        listviewcontainer.setVisibility(View.VISIBLE);
        progressiebalk.setVisibility(View.GONE);
    }

}

    // Specials

    private LineChart mChart;

    /**
     * Draws two curves on the same x positions: the forecast verw and the astronomical series. x
     * is the array index, and y is waarde or waarde_lat depending on the nap preference, which
     * defaults to true here. The NAP and LAT buttons and the heading are updated first.
     */
    private void verwachtingGrafiek(JSONArray Verw_result, JSONArray Astro_result) {

        // NAP
        boolean nap = prefs.getBoolean("nap", true);

            // Bolds whichever of NAP and LAT is active. Each span covers all three characters,
            // from 0 to 3.
            if (Verwachting_txt != null) {
                if (nap == true) {
                    Verwachting_txt.setText("Verwachting NAP");
                    SpannableStringBuilder str = new SpannableStringBuilder("NAP");
                    str.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    gnap.setText(str);

                    SpannableStringBuilder str2 = new SpannableStringBuilder("LAT");
                    str2.setSpan(new StyleSpan(Typeface.NORMAL), 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    glat.setText(str2);

                } else {
                    Verwachting_txt.setText("Verwachting LAT");
                    SpannableStringBuilder str = new SpannableStringBuilder("NAP");
                    str.setSpan(new StyleSpan(Typeface.NORMAL), 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    gnap.setText(str);

                    SpannableStringBuilder str2 = new SpannableStringBuilder("LAT");
                    str2.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    glat.setText(str2);
                }
            }

        // Use the astronomical series only when it has as many points as the forecast.
        if (Astro_result.length() != Verw_result.length()) {
            // x positions are indices and the axis labels come from the forecast, so a series of a
            // different length is replaced by the forecast, and the same curve is drawn twice.
            Astro_result = Verw_result;
        }

        ArrayList<Entry> Values_Verw = new ArrayList<Entry>();

        final HashMap<Integer, String> mValues_Verw = new HashMap<Integer,String>();
        SimpleDateFormat uurformat = new SimpleDateFormat("HH");

        if (Verw_result != null) {
            try {
                // A bad or non-numeric entry ends the loop at that point. The points before it are
                // kept and drawn, and later ones are lost.
                for (int i = 0; i < Verw_result.length(); i++) {
                    JSONObject plaatsJson = Verw_result.getJSONObject(i);
                    String time_string = plaatsJson.getString("tijd");

                    long forecastTime = Long.parseLong(time_string);

                    uurformat = new SimpleDateFormat("HH",Locale.getDefault());

                    String now_string = uurformat.format(new Date(forecastTime * 1000L));

                    // Maps each index to the two-digit local hour of its point, so a point at
                    // 13:10 gets the label 13. The x-axis formatter reads these labels.
                    mValues_Verw.put(i,now_string);

                    time_string = plaatsJson.getString("waarde");
                    if (nap == false) {
                        time_string = plaatsJson.getString("waarde_lat");
                    }

                    Float valuefloat = Float.parseFloat(time_string);

                    Values_Verw.add(new Entry(i, valuefloat));

                }
            } catch (Exception e) {

            }
        }

        ArrayList<Entry> Values_Astro = new ArrayList<Entry>();

        final HashMap<Integer, String> mValues_Astro = new HashMap<Integer,String>();

        if (Astro_result != null) {
            try {
                for (int i = 0; i < Astro_result.length(); i++) {

                    JSONObject plaatsJson = Astro_result.getJSONObject(i);
                    // Now create a Date from the epoch time

                    String time_string = plaatsJson.getString("tijd");

                    long forecastTime = Long.parseLong(time_string);

                    uurformat = new SimpleDateFormat("HH");

                    String now_string = uurformat.format(new Date(forecastTime * 1000L));

                    mValues_Astro.put(i,now_string);

                    time_string = plaatsJson.getString("waarde");
                    if (nap == false) {
                        time_string = plaatsJson.getString("waarde_lat");
                    }

                    Float valuefloat = Float.parseFloat(time_string);

                    Values_Astro.add(new Entry(i, valuefloat));

                }
            } catch (Exception e) {

            }

        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // On a reload the existing data sets are refilled in place, so the styling and marker from
        // the first build remain. Only the first build below creates the sets.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            // The astronomical set was added first (index 0), the forecast second (index 1).
            ((LineDataSet) mChart.getData().getDataSetByIndex(1)).setValues(Values_Verw);
            ((LineDataSet) mChart.getData().getDataSetByIndex(0)).setValues(Values_Astro);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        }
        else {
            // create a dataset and give it a type

            LineDataSet set1;

                if (nap == false) {
                    set1 = new LineDataSet(Values_Verw, "Verwachting LAT");
                } else {
                    set1 = new LineDataSet(Values_Verw, "Verwachting NAP");
                }

            // Forecast line: a filled, smoothed cubic curve without point circles. A value text
            // size of 0 hides the numbers on the curve.
            set1.setColor(Color.parseColor("#6c90b2"));
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER
            );
            set1.setCubicIntensity(0.2f);
            set1.setDrawFilled(true);
            set1.setFillAlpha(150);
            set1.setFillColor(Color.parseColor("#364e6d"));
            set1.setLineWidth(1f);
            set1.setDrawCircles(false);
            set1.setHighLightColor(Color.parseColor("#364e6d"));
            set1.setValueTextColor(Color.WHITE);
            set1.setValueTextSize(0f);

            // create a data object with the data sets
            LineData data1 = new LineData(set1);
            data1.setValueTextColor(Color.WHITE);
            data1.setValueTextSize(9f);

            LineDataSet set2;

            // Astronomical line: a thin dashed curve with no fill and highlighting turned off, so
            // taps always select the forecast set.
            set2 = new LineDataSet(Values_Astro, "Astronomische verwachting");

            set2.setColor(Color.parseColor("#FFFACD"));
            set2.setMode(LineDataSet.Mode.CUBIC_BEZIER
            );
            set2.setCubicIntensity(0.2f);
            set2.setDrawFilled(false);
            set2.setLineWidth(0.5f);
            set2.setDrawCircles(false);
            set2.enableDashedLine(10f, 5f, 1f);
            set2.setHighlightEnabled(false);
            set2.setValueTextColor(Color.WHITE);
            set2.setValueTextSize(0f);

            // create a data object with the data sets
            LineData data2 = new LineData(set2);
            data2.setValueTextColor(Color.WHITE);
            data2.setValueTextSize(9f);

            // The order matters. Astro is index 0 and the forecast is index 1, which the refill
            // branch above relies on.
            dataSets.add(set2);
            dataSets.add(set1); // add the data sets

            // The marker needs more than 10 astro points. With fewer than 10 forecast points,
            // setData is never called and the chart shows the no-data text.
            if (Values_Astro.size() > 10) {
                GrafiekMarkerView mv = new GrafiekMarkerView(getActivity(), R.layout.custom_marker_view);
                mv.setChartView(mChart); // For bounds control
                mChart.setMarker(mv);
            }

            if (Values_Verw.size()<10){
                mChart.setNoDataText("Geen verwachting beschikbaar");
                mChart.invalidate();
            }
            else {
                // create a data object with the data sets
                LineData data = new LineData(dataSets);

                // set data
                mChart.setData(data);
            }
        }

        // The animation and the legend and axis setup run on every call, including a refill.
        mChart.animateX(2500);

        //

        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTypeface(mTf);
        l.setTextSize(11f);
        l.setTextColor(Color.WHITE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTypeface(mTf);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(12);


        // Both curves use these labels, which is valid because they share indices. An index with
        // no entry in the map gives null.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return mValues_Verw.get((int) value);
            }
        });

        // The left axis uses grid lines with granularity on. The right axis is disabled so only
        // one scale is shown.
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);


    }

    /**
     * Centers the view on the tapped point over 500 ms, along the axis of that point's data set.
     * Only the forecast set can be highlighted.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

        Log.i("Entry selected", e.toString());
        mChart.centerViewToAnimated(
                e.getX(),
                e.getY(),
                mChart.getData().getDataSetByIndex(h.getDataSetIndex())
                        .getAxisDependency(),500
        );

    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * Returns the two-digit hour that lies i + 1 hours from now. For example, at 14:20 with i = 2
     * it adds 3 hours and returns 17. Any exception gives 0.
     */
    private String tijdBerekenen(int i) {

        String xuurString;
        SimpleDateFormat uurformat;

        try {
                uurformat = new SimpleDateFormat("HH");
                Calendar calendar = Calendar.getInstance();
                i++;
                calendar.add(Calendar.HOUR, (i));
                xuurString = uurformat.format(calendar.getTime());

        } catch (Exception e) {
            xuurString = "0";
        }

        return xuurString;

    }


    /**
     * Explains the graphs in a dialog that only OK closes, because setCancelable(false) blocks the
     * back key and taps outside.
     */
    public void curveDialog() {
        // inflate the dialog layout
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.curve_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),R.style.AppDialogTheme);

        alertDialogBuilder.setTitle("De hoogtegrafieken");


        // set the layout on the alertdialog builder
        alertDialogBuilder.setView(promptsView);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Same pattern as curveDialog with the tip layout. onCreateView shows it only while
     * listclickeen is false.
     */
    private void ListClickDialog() {
        // inflate the dialog layout
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.listclick_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),R.style.AppDialogTheme);

        alertDialogBuilder.setTitle("Een korte tip");


        // set the layout on the alertdialog builder
        alertDialogBuilder.setView(promptsView);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Writes the station code for a place name into urlString and returns it together with an
     * extra name. Every check runs, but no name appears twice, so at most one branch fires.
     * Bloemendaal aan Zee, Wijk aan Zee and Zandvoort share the IJmuiden Buitenhaven code, Katwijk
     * and Noordwijk the Scheveningen code, and Domburg the Westkapelle code. Only those borrowed
     * names set uitleg. Maasvlakte and Tennesseehaven share a code without uitleg.
     */
    private String[] haalCodeOp(String naamstring) {
        String url_en_uitleg[] = new String[2];
        // place name passed along for locations that share another station
        String uitleg = "";

        if(naamstring.equals("Amaliahaven")) urlString = "AMLAHVN";
        if(naamstring.equals("Aukfield platform")) urlString = "AUKFPFM";
        if(naamstring.equals("Baalhoek")) urlString = "BAALHK";
        if(naamstring.equals("Bath")) urlString = "BATH";
        if(naamstring.equals("Bergsediepsluis west")) urlString = "BERGSDSWT";
        if(naamstring.equals("Bloemendaal aan Zee")) {
            urlString = "IJMDBTHVN";
            uitleg = "Bloemendaal aan Zee";
        }
        if(naamstring.equals("Borssele")) urlString = "BORSSLE";
        if(naamstring.equals("Breskens")) urlString = "BRESKS";
        if(naamstring.equals("Brouwhavensegat 02")) urlString = "BROUWHVSGT02";
        if(naamstring.equals("Brouwershavensegat 08")) urlString = "BROUWHVSGT08";
        if(naamstring.equals("Cadzand")) urlString = "CADZD";
        if(naamstring.equals("Delfzijl")) urlString = "DELFZL";
        if(naamstring.equals("Den Helder")) urlString = "DENHDR";
        if(naamstring.equals("Den Oever buiten")) urlString = "DENOVBTN";
        if(naamstring.equals("Domburg")) {
            urlString = "WESTKPLE";
            uitleg = "Domburg";
        }
        if(naamstring.equals("Dordrecht")) urlString = "DORDT";
        if(naamstring.equals("Eemshaven")) urlString = "EEMSHVN";
        if(naamstring.equals("Europlatform")) urlString = "EURPFM";
        if(naamstring.equals("Europahaven")) urlString = "EURPHVN";
        if(naamstring.equals("Geulhaven")) urlString = "GEULHVN";
        if(naamstring.equals("Goidschalxoord")) urlString = "GOIDSOD";
        if(naamstring.equals("Gouda brug")) urlString = "GOUDBG";
        if(naamstring.equals("Hagestein")) urlString = "HAGSBNDN";
        if(naamstring.equals("Hansweert")) urlString = "HANSWT";
        if(naamstring.equals("Haringvliet")) urlString = "HARVT10";
        if(naamstring.equals("Stellendam")) urlString = "STELLDBTN";
        if(naamstring.equals("Harlingen")) urlString = "HARLGN";
        if(naamstring.equals("Harmsenbrug")) urlString = "HARMSBG";
        if(naamstring.equals("Hartelbrug")) urlString = "HARTBG";
        if(naamstring.equals("Hartelhaven")) urlString = "HARTHVN";
        if(naamstring.equals("Heesbeen")) urlString = "HEESBN";
        if(naamstring.equals("Hellevoetsluis")) urlString = "HELLVSS";
        if(naamstring.equals("Hoek van Holland")) urlString = "HOEKVHLD";
        if(naamstring.equals("Holwerd")) urlString = "HOLWD";
        if(naamstring.equals("Huibertgat")) urlString = "HUIBGT";
        if(naamstring.equals("IJmuiden Buitenhaven")) urlString = "IJMDBTHVN";
        if(naamstring.equals("K13 Alpha 3 (platform)")) urlString = "K13APFM";
        if(naamstring.equals("Kats")) urlString = "KATSBTN";
        if(naamstring.equals("Katwijk")) {
            urlString = "SCHEVNGN";
            uitleg = "Katwijk";
        }
        if(naamstring.equals("Keizersveer")) urlString = "KEIZVR";
        if(naamstring.equals("Kornwerderzand")) urlString = "KORNWDZBTN";
        if(naamstring.equals("Krammersluizen west")) urlString = "KRAMMSZWT";
        if(naamstring.equals("Krimpen aan den IJssel")) urlString = "KRIMPADIJSL";
        if(naamstring.equals("Krimpen aan de Lek")) urlString = "KRIMPADLK";
        if(naamstring.equals("Lauwersoog")) urlString = "LAUWOG";
        if(naamstring.equals("Lichteiland Goeree")) urlString = "LICHTELGRE";
        if(naamstring.equals("Lith dorp")) urlString = "LITHDP";
        if(naamstring.equals("Maasvlakte")) urlString = "TENNSHVN";
        if(naamstring.equals("Maassluis")) urlString = "MAASSS";
        if(naamstring.equals("Marollegat")) urlString = "MARLGT";
        if(naamstring.equals("Moerdijk")) urlString = "MOERDK";
        if(naamstring.equals("Nes")) urlString = "NES";
        if(naamstring.equals("Nieuwe Statenzijl")) urlString = "NIEUWSTZL";
        if(naamstring.equals("Noordwijk")) {
            urlString = "SCHEVNGN";
            uitleg = "Noordwijk";
        }
        if(naamstring.equals("Oosterschelde 11")) urlString = "OOSTSDE11";
        if(naamstring.equals("Oosterschelde 14")) urlString = "OOSTSDE14";
        if(naamstring.equals("Oudeschild")) urlString = "OUDSD";
        if(naamstring.equals("Overloop van Hansweert")) urlString = "OVLVHWT";
        if(naamstring.equals("Parksluis")) urlString = "PARKSS";
        if(naamstring.equals("Petten zuid")) urlString = "PETTZD";
        if(naamstring.equals("Rak Noord")) urlString = "RAKND";
        if(naamstring.equals("Roompot binnen")) urlString = "ROOMPBNN";
        if(naamstring.equals("Roompot buiten")) urlString = "ROOMPBTN";
        if(naamstring.equals("Rotterdam")) urlString = "ROTTDM";
        if(naamstring.equals("Rozenburgsesluis noordzijde")) urlString = "ROZBSSNZDE";
        if(naamstring.equals("Rozenburgsesluis zuidzijde")) urlString = "ROZBSSZZDE";
        if(naamstring.equals("Schaar van de Noord")) urlString = "SCHAARVDND";
        if(naamstring.equals("Scheveningen")) urlString = "SCHEVNGN";
        if(naamstring.equals("Schiermonnikoog")) urlString = "SCHIERMNOG";
        if(naamstring.equals("Schoonhoven")) urlString = "SCHOONHVN";
        if(naamstring.equals("Sint Annaland")) urlString = "SINTANLHVSGR";
        if(naamstring.equals("Spijkenisse")) urlString = "SPIJKNSE";
        if(naamstring.equals("Stavenisse")) urlString = "STAVNSE";
        if(naamstring.equals("Suurhoffbrug noordzijde")) urlString = "SUURHBNZDE";
        if(naamstring.equals("Tennesseehaven")) urlString = "TENNSHVN";
        if(naamstring.equals("Terneuzen")) urlString = "TERNZN";
        if(naamstring.equals("Terschelling Noordzee")) urlString = "TERSLNZE";
        if(naamstring.equals("Texel Noordzee")) urlString = "TEXNZE";
        if(naamstring.equals("Vlaardingen")) urlString = "VLAARDGN";
        if(naamstring.equals("Vlakte van de Raan")) urlString = "VLAKTVDRN";
        if(naamstring.equals("Vlieland haven")) urlString = "VLIELHVN";
        if(naamstring.equals("Vlissingen")) urlString = "VLISSGN";
        if(naamstring.equals("Vuren")) urlString = "VURN";
        if(naamstring.equals("Walsoorden")) urlString = "WALSODN";
        if(naamstring.equals("Werkendam buiten")) urlString = "WERKDBTN";
        if(naamstring.equals("Westkapelle")) urlString = "WESTKPLE";
        if(naamstring.equals("West-Terschelling")) urlString = "WESTTSLG";
        if(naamstring.equals("Wierumergronden")) urlString = "WIERMGDN";
        if(naamstring.equals("Wijk aan Zee")) {
            urlString = "IJMDBTHVN";
            uitleg = "Wijk aan Zee";
        }
        if(naamstring.equals("Yerseke")) urlString = "YERSKE";
        if(naamstring.equals("Zandvoort")) {
            urlString = "IJMDBTHVN";
            uitleg = "Zandvoort";
        }

        // Element 0 is the field itself, so an unmatched name returns whatever code urlString held
        // before. Element 1 is empty except for the borrowed names.
        url_en_uitleg[0] = urlString;
        url_en_uitleg[1] = uitleg;

        return  url_en_uitleg;


    }

/**
 * Fetches the high/low forecast JSON off the UI thread and hands its tijden array to callback when
 * the list is in high/low mode.
 */
private class readJSONAsync extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... urls) {
        StringBuilder result = new StringBuilder();
        try {
            // Sends a POST with no body and an empty User-Agent header. Lines are joined without
            // newlines, which the JSON parser does not need. An IOException returns whatever was
            // read so far, often the empty string.
            URL url = new URL(urls[0]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent", "");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            bufferedReader.close();
            urlConnection.disconnect();

        } catch (IOException e) {
            // Error
            e.printStackTrace();
        }
        return result.toString();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(String response) {
        try {
            // A failed request returns an empty or partial body. That makes the JSONException
            // here, and the catch shows an empty list.
            JSONObject jObject = new JSONObject(response);
            // getJSONArray gets the array from jObject
            JSONArray jsonGetijAry = jObject.getJSONArray("jsongetij");

            // Element 0 of jsongetij is metadata and element 1 holds tijden. An array with fewer
            // elements throws JSONException into the catch.
            JSONObject metadata = jsonGetijAry.getJSONObject(0);

            // plaatsstring is only set here, from naamString, once a response parses. sendClick
            // stores and shows this name.
            plaatsstring = naamString;

            TextView plaatsnaam_txt = myFragmentView.findViewById(R.id.plaatsnaam);
            plaatsnaam_txt.setText(plaatsstring);

            JSONArray jsonTijdenAry = jsonGetijAry.getJSONObject(1).getJSONArray("tijden");
            boolean tien_min = prefs.getBoolean("tien_min", false);

            // In ten-minute mode the list is left to readJSONAsyncActueel, which fills it from the
            // verw array.
            if (tien_min == false) callback(jsonTijdenAry);

        } catch (JSONException e) {
            e.printStackTrace();
            if (!prefs.getBoolean("tien_min", false)) callback(new JSONArray());
        }


    }
}

    /**
     * Fetches the live-level JSON. It holds the current reading in jsongetij plus the verw and
     * astro series used by the chart and the ten-minute list.
     */
    private class readJSONAsyncActueel extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

            // ActueelTxt
            TextView Actueel_txt = myFragmentView.findViewById(R.id.actueel);
            // Resets the level text and shows the small spinner before the request.
            // progressbarklein is assigned here so that both paths of onPostExecute can hide it.
            Actueel_txt.setText("Actuele waterstand: ");
            progressbarklein = myFragmentView.findViewById(R.id.progressbarklein);
            progressbarklein.setVisibility(ProgressBar.VISIBLE);
        }
        @Override
        protected String doInBackground(String... urls) {
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", "");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }
                bufferedReader.close();
                urlConnection.disconnect();

            } catch (IOException e) {
                // Error
                e.printStackTrace();
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                JSONObject jObject = new JSONObject(response);
                // getJSONArray gets the array from jObject
                JSONArray jsonGetijAry = jObject.getJSONArray("jsongetij");

                JSONArray jsonVerwachtingAry = jObject.getJSONArray("verw");

                JSONArray jsonAstroAry = jObject.getJSONArray("astro");

                // Both series need at least 6 points before the graph is built. The current-level
                // text below is still updated either way.
                if (jsonAstroAry.length() > 5 && jsonVerwachtingAry.length() > 5) {
                    boolean gekocht;
                    try {
                        // Preferences are fetched again at this point. Any exception while doing
                        // so counts as gekocht being false, so the chart and ten-minute list are
                        // skipped.
                        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        gekocht = prefs.getBoolean("gekocht", false);
                    } catch (Exception e) {
                        gekocht = false;
                    }
                    if (gekocht == true) {
                        // In ten-minute mode the same verw array feeds both the chart and
                        // callback_tien_min.
                        verwachtingGrafiek(jsonVerwachtingAry, jsonAstroAry);
                        // Toon de tien min grafiek als de prefs dat zo vertellen
                        boolean tien_min = prefs.getBoolean("tien_min", false);

                        if (tien_min == true) callback_tien_min(jsonVerwachtingAry);
                    }
                } else if (prefs.getBoolean("gekocht", false) && prefs.getBoolean("tien_min", false)) {
                    // Too few points for the graph, but the ten-minute list still shows them.
                    callback_tien_min(jsonVerwachtingAry);
                }

                // Element 0 of jsongetij carries waarde, datumtijd and lat for the live reading. A
                // missing field throws into the catch.
                JSONObject metadata = jsonGetijAry.getJSONObject(0);

                String Awaarde = metadata.getString("waarde");

                // An empty waarde or geen meting gives the no-data text. For example, a datumtijd
                // of 12:40 with a waarde of -35 and a lat of 180 gives Actuele waterstand (12:40):
                // -35 cm (NAP) | 180cm (LAT).
                if (!Awaarde.equals("") && !Awaarde.equals("geen meting")) {
                    // ActueelTxt
                    Awaarde = metadata.getString("datumtijd");
                    Awaarde = "Actuele waterstand ("+Awaarde+"): " + metadata.getString("waarde")+
                            " cm (NAP) | " + metadata.getString("lat")+"cm (LAT)";
                    TextView Actueel_txt = myFragmentView.findViewById(R.id.actueel);
                    Actueel_txt.setText(Awaarde);
                } else {
                    TextView Actueel_txt = myFragmentView.findViewById(R.id.actueel);
                    Actueel_txt.setText("Actuele waterstand: geen gegevens");
                }
                // The small spinner is hidden here when the whole response parsed, else in the
                // catch below.
                progressbarklein = myFragmentView.findViewById(R.id.progressbarklein);
                progressbarklein.setVisibility(ProgressBar.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
                // No usable answer, e.g. no network: say so, and show the ten-minute list empty.
                ((TextView) myFragmentView.findViewById(R.id.actueel)).setText("Actuele waterstand: geen gegevens");
                progressbarklein.setVisibility(View.GONE);
                if (prefs.getBoolean("tien_min", false)) callback_tien_min(new JSONArray());
            }


        }
    }


}
