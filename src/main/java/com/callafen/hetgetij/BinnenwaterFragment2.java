/*
 * Shows the current inland water level and a list of forecast rows for one measuring location, and
 * lets the user store that location in one of four favourite slots. The fragment arguments pick
 * the location either by a display name, which ToonJSON maps to a location code, or directly by a
 * code. Both routes build the same request URL and start readJSONAsync. The background task
 * fetches the response text; onPostExecute puts the latest reading and place name on screen and
 * passes the forecast array to callback, which fills the list and swaps the progress bar for the
 * list. onCreateView must run first, since it sets prefs and myFragmentView, which
 * onActivityCreated, the task and the dialogs all use, while favourites and one-shot flags live in
 * the default SharedPreferences.
 */
package com.callafen.hetgetij;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.callafen.hetgetij.helpers.SpecialAdAdapter;
import com.callafen.hetgetij.helpers.SpecialAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the location state shared by the loader, the list and the favourite dialog: naamstring and
 * urlString come from the arguments, and plaatsstring is filled in once a response has been
 * parsed.
 */
public class BinnenwaterFragment2 extends ListFragment {

    /**
     * Argument keys: _id selects lookup by display name (read from _naamstring), while _code
     * passes the location code directly; onActivityCreated checks the two independently.
     */
    public static final String ARG_ITEM_ID = "_id";
    public static final String ARG_ITEM_CODE = "_code";
    public static final String ARG_ITEM_NAAMSTRING = "_naamstring";

    ListView listview;
    RelativeLayout listviewcontainer;

    RelativeLayout curvecontainer;
    LinearLayout progressiebalk;
    ProgressBar progressbarklein;

    /**
     * Display name shown on screen, used in the favourite dialog title and stored with a
     * favourite; it is copied from naamstring only in onPostExecute after the response parses as
     * JSON.
     */
    String plaatsstring;
    String naamstring;
    /**
     * Chosen favourite slot as text; preset in sendClick from RegioKeuze and changed by the
     * dialog's item clicks.
     */
    String FavTellerString;
    String mslnapstring;
    /**
     * Set to -1 in onActivityCreated and overwritten only when _id is present; stored with a
     * favourite.
     */
    long hetIdnummer;
    String hetCodenummer;

    SpecialAdapter adapter;
    /**
     * Keys read from each forecast object in callback; TAG_ID also names the only key put into
     * each row map, which the adapter binds to R.id.text.
     */
    private static final String TAG_DISCR = "waarde";
    private static final String TAG_LABEL = "datumtijd";
    private static final String TAG_UNIX = "tijd";
    private static final String TAG_ID = "datumdag";


    /**
     * Holds a location code, not a full URL: set by ToonJSON's name lookup or copied from the
     * _code argument, then stored with a favourite.
     */
    String urlString;

    View myFragmentView;

    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // prefs is assigned only here and read later by sendClick and onDestroy, so those depend
        // on the view having been created first.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();

        // uitfavo is a one-shot flag: when true it hides the save button for this visit and is
        // reset to false straight away, so the next opening shows the button again.
        boolean uitfavofirstpage = prefs.getBoolean("uitfavo",false);
        myFragmentView = inflater.inflate(R.layout.lijstfragment2, null);

        //verbergen uitlogband
        RelativeLayout buttonbarlogin = myFragmentView.findViewById(R.id.buttonbar_login);
        // The login bar in the inflated layout is hidden on this screen.
        buttonbarlogin.setVisibility(View.GONE);

        //verbergen opslaan button op detailpagina als vanaf hoofdscherm
        if (uitfavofirstpage) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            Button opslaan = myFragmentView.findViewById(R.id.button_opslaan);
            opslaan.setVisibility(View.INVISIBLE);
            editor.putBoolean("uitfavo", false);
            // commit writes synchronously, so the cleared flag is stored before the rest of the
            // view is set up.
            editor.commit();
        } else {
            // Outside the uitfavo route, the explanation dialog appears only on the first visit;
            // listclickeenb records that it has been shown.
            boolean runcount = prefs.getBoolean("listclickeenb", false);

            if (!runcount) {

                ListClickDialog();
                editor.putBoolean("listclickeenb", true);
                editor.apply();
            }

        }

        //verberg listview, toon progressbar
        progressiebalk = myFragmentView.findViewById(R.id.progressiebalk);
        listviewcontainer = myFragmentView.findViewById(R.id.listviewcontainer);
        curvecontainer = myFragmentView.findViewById(R.id.curvecontainer);

        // Starting state: only the progress bar is visible; callback later shows the list
        // container and hides the bar, and the curve container stays hidden.
        curvecontainer.setVisibility(View.GONE);
        listviewcontainer.setVisibility(View.GONE);
        progressiebalk.setVisibility(View.VISIBLE);


        //favo knop
        Button opslaan = myFragmentView.findViewById(R.id.button_opslaan);
        // The listener is attached even when the button was made invisible above; an invisible
        // view takes no clicks, so saving is then not reachable.
        opslaan.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClick();
            }

        });

        return myFragmentView;
    }

    public void sendClick()
    {
        // The order of these labels is the slot order: index 0 to 3 corresponds to slots 1 to 4.
        final CharSequence[] items = {"Op de eerste regel", "De tweede regel", "De derde regel", "Of de vierde regel"};

            /*bouw popup die vraagt welke plaats favoriet is*/
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);

        builder.setTitle("Bewaar " + plaatsstring + " in uw favorieten:");
        // RegioKeuze doubles as the checked index, so it is expected in the range 0 to 3; for
        // example 2 checks the third line and presets FavTellerString to "3".
        int default_settings = prefs.getInt("RegioKeuze", 0);
        // Starts at the slot preselected from RegioKeuze, so OK without a click saves there.
        FavTellerString = String.valueOf(default_settings + 1);
        builder.setSingleChoiceItems(items, default_settings,new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){

                // items[which] is the array element itself, and equal string literals are the same
                // interned object, so the reference comparisons below pick the matching branch;
                // index 1 gives "2".
                CharSequence deregio = items[which];
                if (deregio == "Op de eerste regel"){
                    //the preferred <b>FIRST</b> listItem is marked by teller = 1, used for preference
                    FavTellerString = "1";
                } else if (deregio == "De tweede regel"){
                    //the preferred <b>SECOND</b> listItem is marked by teller = 2, used for preference
                    FavTellerString = "2";
                } else if (deregio == "De derde regel"){
                    //the preferred <b>THIRD</b> listItem is marked by teller = 3, used for preference
                    FavTellerString = "3";
                } else if (deregio == "Of de vierde regel"){
                    //the preferred <b>FOURTH</b> listItem is marked by teller = 4, used for preference
                    FavTellerString = "4";
                }
            }
        });

        // Writes four keys for the chosen slot, each suffixed with the slot number: name, location
        // code, id, and binnenbuiten set to 1. The ifs are independent, but at most one matches
        // since FavTellerString holds a single value.
        builder.setPositiveButton ("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int pos) {
                SharedPreferences.Editor editPrefs = prefs.edit();
                // opgeslagenopplaats starts at "1", so slot 1 and the "0" case both report the
                // first position in the toast.
                String opgeslagenopplaats = "1";

                // zonder keuze wordt op de eerste regel opgeslagen
                if ((FavTellerString.equals("1")) || (FavTellerString.equals("0"))){
                    editPrefs.putString("plaatsstring1", plaatsstring);
                    editPrefs.putString("urlString1", urlString);

                    editPrefs.putLong("hetIdnummer1", hetIdnummer);
                    editPrefs.putLong("binnenbuiten1", 1);

                } if (FavTellerString.equals("2")) {
                    editPrefs.putString("plaatsstring2", plaatsstring);
                    editPrefs.putString("urlString2", urlString);

                    editPrefs.putLong("hetIdnummer2", hetIdnummer);
                    editPrefs.putLong("binnenbuiten2", 1);
                    opgeslagenopplaats = "2";
                } if (FavTellerString.equals("3")) {

                    editPrefs.putString("plaatsstring3", plaatsstring);
                    editPrefs.putString("urlString3", urlString);

                    editPrefs.putLong("hetIdnummer3", hetIdnummer);
                    editPrefs.putLong("binnenbuiten3", 1);
                    opgeslagenopplaats = "3";
                } if (FavTellerString.equals("4")) {
                    editPrefs.putString("plaatsstring4", plaatsstring);
                    editPrefs.putString("urlString4", urlString);

                    editPrefs.putLong("hetIdnummer4", hetIdnummer);
                    editPrefs.putLong("binnenbuiten4", 1);
                    opgeslagenopplaats = "4";
                }
                // commit writes synchronously, so the favourite is stored before the toast
                // appears.
                editPrefs.commit();
                Toast.makeText(getActivity(), plaatsstring + " opgeslagen in uw favorieten op de "+ opgeslagenopplaats +"e positie", Toast.LENGTH_LONG).show();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // -1 marks that no numeric id was given; it remains so when only _code is passed.
        hetIdnummer = -1;
        // getArguments() must be non-null here. The two key checks are independent, so arguments
        // carrying both keys start two downloads.
        if (getArguments().containsKey(ARG_ITEM_ID)) {

            //run code to make objects
            hetIdnummer = getArguments().getLong(ARG_ITEM_ID);
            // naamstring must be set before ToonJSON, which matches it against the station names.
            naamstring = getArguments().getString(ARG_ITEM_NAAMSTRING);

            ToonJSON(hetIdnummer);
        }

        if (getArguments().containsKey(ARG_ITEM_CODE)) {
            //run code to make objects
            naamstring = getArguments().getString(ARG_ITEM_NAAMSTRING);
            String hetCodenummer = getArguments().getString(ARG_ITEM_CODE);
            // Storing the code in urlString lets sendClick save it with a favourite from this
            // route as well.
            urlString = hetCodenummer;

            ToonJSONCode(hetCodenummer);

        }
    }

    /**
     * Builds the request URL from a location code and starts the download; the code is inserted
     * into the query as is, without URL encoding.
     */
    private void ToonJSONCode(String hetCodenummer) {
        String urlStringZT;

        urlStringZT = "https://waterdata.example/live/livewaterstand.php?locatie=" + hetCodenummer + "&w=binnen&versie=4";

        new readJSONAsync().execute(urlStringZT);

    }

    /**
     * Maps the display name in naamstring to a location code by comparing it with each known name
     * in turn, then requests that location. Every branch is checked, so a later match would
     * overwrite an earlier one, and a name with no branch leaves urlString null. naamstring must
     * be non-null, or the first equals call throws.
     */
    private void ToonJSON(Long hetIdnummer) {

        String urlStringZT;

        // Reset so a previous location's code cannot carry over when no name matches.
        urlString = null;

        // Comparison is exact and case-sensitive: "aadorp" or a name with a trailing space matches
        // nothing.
        if (naamstring.equals("Aadorp")) {
            urlString = "AADP";
        }

        if (naamstring.equals("Almen")) {
            urlString = "ALME";
        }

        if (naamstring.equals("Amerongen beneden")) {
            urlString = "AMRO";
        }

        if (naamstring.equals("Amerongen boven")) {
            urlString = "AMRB";
        }

        if (naamstring.equals("Bathse spuisluis Ws")) {
            urlString = "BSBSW";
        }

        if (naamstring.equals("Belfeld beneden")) {
            urlString = "BELF";
        }

        if (naamstring.equals("Belfeld boven")) {
            urlString = "BELB";
        }

        if (naamstring.equals("Bommenede 1")) {
            urlString = "BOM1";
        }

        if (naamstring.equals("Buggenum")) {
            urlString = "BUGG";
        }

        if (naamstring.equals("Buitenhuizen")) {
            urlString = "BUIT";
        }

        if (naamstring.equals("Burgumerdaam-Boezem")) {
            urlString = "BRGD";
        }

        if (naamstring.equals("Culemborg brug")) {
            urlString = "CULB";
        }

        if (naamstring.equals("De Steeg")) {
            urlString = "STEE";
        }

        if (naamstring.equals("Delden beneden")) {
            urlString = "DELO";
        }

        if (naamstring.equals("Delden boven")) {
            urlString = "DELB";
        }

        if (naamstring.equals("Den Oever binnen")) {
            urlString = "OEBI";
        }

        if (naamstring.equals("Deventer")) {
            urlString = "DEVE";
        }

        if (naamstring.equals("Dodewaard")) {
            urlString = "DODE";
        }

        if (naamstring.equals("Doesburg brug")) {
            urlString = "DOES";
        }

        if (naamstring.equals("Dorkwerd")) {
            urlString = "DORK";
        }

        if (naamstring.equals("Driel beneden")) {
            urlString = "DRIO";
        }

        if (naamstring.equals("Driel boven")) {
            urlString = "DRIB";
        }

        if (naamstring.equals("Edam")) {
            urlString = "EDAM";
        }

        if (naamstring.equals("Eefde beneden")) {
            urlString = "EEFD";
        }

        if (naamstring.equals("Eefde boven")) {
            urlString = "EEFB";
        }

        if (naamstring.equals("Eibersburen")) {
            urlString = "EIBN";
        }

        if (naamstring.equals("Elburgerbrug")) {
            urlString = "ELBB";
        }

        if (naamstring.equals("Empel beneden")) {
            urlString = "EMPO";
        }

        if (naamstring.equals("Empel boven")) {
            urlString = "EMPB";
        }

        if (naamstring.equals("Gaarkeuken-Oost")) {
            urlString = "GAKO";
        }

        if (naamstring.equals("Gaarkeuken-West")) {
            urlString = "GAKW";
        }

        if (naamstring.equals("Galgenkampsbrug")) {
            urlString = "GALG";
        }

        if (naamstring.equals("Genemuiden")) {
            urlString = "GENE";
        }

        if (naamstring.equals("Gennep")) {
            urlString = "GENN";
        }

        if (naamstring.equals("Grave beneden")) {
            urlString = "GRAV";
        }

        if (naamstring.equals("Grave boven")) {
            urlString = "GRAB";
        }

        if (naamstring.equals("Grebbe")) {
            urlString = "GREB";
        }

        if (naamstring.equals("Groene Riv Pannerden bov")) {
            urlString = "GRPB";
        }

        if (naamstring.equals("Haandrik Kruisbrug")) {
            urlString = "HAAN";
        }

        if (naamstring.equals("Hagestein boven")) {
            urlString = "HAGB";
        }

        if (naamstring.equals("Heel beneden")) {
            urlString = "HEEO";
        }

        if (naamstring.equals("Helmond RWZI - boven")) {
            urlString = "HRWB";
        }

        if (naamstring.equals("Hengelo beneden")) {
            urlString = "HENO";
        }

        if (naamstring.equals("Hengelo Koppelleiding")) {
            urlString = "HENK";
        }

        if (naamstring.equals("Hintham beneden")) {
            urlString = "HHMO";
        }

        if (naamstring.equals("Hintham boven")) {
            urlString = "HHMB";
        }

        if (naamstring.equals("Hollandse brug")) {
            urlString = "HOLB";
        }

        if (naamstring.equals("Houtrib Zuid")) {
            urlString = "HOUZ";
        }

        if (naamstring.equals("IJmuiden Noordersluis O")) {
            urlString = "IJMO";
        }

        if (naamstring.equals("IJmuiden Noordersluis W")) {
            urlString = "IJMW";
        }

        if (naamstring.equals("IJsselkop")) {
            urlString = "IJSS";
        }

        if (naamstring.equals("Kadoelen")) {
            urlString = "KADL";
        }

        if (naamstring.equals("Kampen")) {
            urlString = "KAMP";
        }

        if (naamstring.equals("Kamperhoek")) {
            urlString = "KAMH";
        }

        if (naamstring.equals("Katerveer")) {
            urlString = "KATV";
        }

        if (naamstring.equals("Keteldiep")) {
            urlString = "KETD";
        }

        if (naamstring.equals("Ketelhaven")) {
            urlString = "KETH";
        }

        if (naamstring.equals("Kornwerderzand binnen")) {
            urlString = "KOBI";
        }

        if (naamstring.equals("Krabbersgat Noord")) {
            urlString = "KRAN";
        }

        if (naamstring.equals("Krabbersgat Zuid")) {
            urlString = "KRAZ";
        }

        if (naamstring.equals("Lemmer")) {
            urlString = "LEMM";
        }

        if (naamstring.equals("Lemmer-Boezem")) {
            urlString = "LBOE";
        }

        if (naamstring.equals("Lemmer-IJsselmeer")) {
            urlString = "LIJM";
        }

        if (naamstring.equals("Linne beneden")) {
            urlString = "LINN";
        }

        if (naamstring.equals("Lith boven")) {
            urlString = "LITB";
        }

        if (naamstring.equals("Lobith")) {
            urlString = "LOBI";
        }

        if (naamstring.equals("Looveer Huissen")) {
            urlString = "LOOV";
        }

        if (naamstring.equals("Maarssen")) {
            urlString = "MAAR";
        }

        if (naamstring.equals("Markelose brug")) {
            urlString = "MARKB";
        }

        if (naamstring.equals("Marksluis beneden - Mark")) {
            urlString = "SMAO";
        }

        if (naamstring.equals("Marksluis boven - WHK")) {
            urlString = "SMAB";
        }

        if (naamstring.equals("Megen")) {
            urlString = "MEGE";
        }

        if (naamstring.equals("Meppelerdiep km 2.5")) {
            urlString = "MEP25";
        }

        if (naamstring.equals("Mond der Vecht")) {
            urlString = "MOND";
        }

        if (naamstring.equals("Neer")) {
            urlString = "NEER";
        }

        if (naamstring.equals("Neer")) {
            urlString = "NEER";
        }

        if (naamstring.equals("Nieuwegein")) {
            urlString = "NWGN";
        }

        if (naamstring.equals("Nijkerk Oost")) {
            urlString = "NIJO";
        }

        if (naamstring.equals("Nijkerk West")) {
            urlString = "NIJW";
        }

        if (naamstring.equals("Nijmegen haven")) {
            urlString = "NIJM";
        }

        if (naamstring.equals("Olst")) {
            urlString = "OLST";
        }

        if (naamstring.equals("Olst")) {
            urlString = "OLST";
        }

        if (naamstring.equals("Ommen Hesselmulertbrug")) {
            urlString = "OMMH";
        }

        if (naamstring.equals("Ommen Ommerkanaal")) {
            urlString = "OMMK";
        }

        if (naamstring.equals("Oostersluis Groningen")) {
            urlString = "OOSS";
        }

        if (naamstring.equals("Pannerdense kop")) {
            urlString = "PANN";
        }

        if (naamstring.equals("Rak Zuid")) {
            urlString = "RAKZ";
        }

        if (naamstring.equals("Ramspolbrug")) {
            urlString = "RAMS";
        }

        if (naamstring.equals("Roermond boven")) {
            urlString = "ROER";
        }

        if (naamstring.equals("Roggebotsluis Noord")) {
            urlString = "ROGN";
        }

        if (naamstring.equals("Roggebotsluis Zuid")) {
            urlString = "ROGZ";
        }

        if (naamstring.equals("Sambeek beneden")) {
            urlString = "SAMO";
        }

        if (naamstring.equals("Sambeek boven")) {
            urlString = "SAMB";
        }

        if (naamstring.equals("Schellingwouderbrug")) {
            urlString = "SCHWB";
        }

        if (naamstring.equals("Slochtersluis-boven")) {
            urlString = "SLBV";
        }

        if (naamstring.equals("Sluis 21 boven - Wilhelminakan.")) {
            urlString = "S21B";
        }

        if (naamstring.equals("Sluis 21 spuikanaal - Wilhelminakan.")) {
            urlString = "S21S";
        }

        if (naamstring.equals("Sluis 22 beneden - Wilhelminakan.")) {
            urlString = "S22O";
        }

        if (naamstring.equals("Sluis 22 boven - Wilhelminakan.")) {
            urlString = "S22B";
        }

        if (naamstring.equals("Sluis 23 beneden - Wilhelminakan.")) {
            urlString = "S23O";
        }

        if (naamstring.equals("Sluis 23 boven - Wilhelminakan.")) {
            urlString = "S23B";
        }

        if (naamstring.equals("Sluis 23 boven - Wilhelminakan.")) {
            urlString = "S23B";
        }

        if (naamstring.equals("Sluis 24 beneden - Wilhelminakan.")) {
            urlString = "S24O";
        }

        if (naamstring.equals("Sluis 24 boven - Wilhelminakan.")) {
            urlString = "S24B";
        }

        if (naamstring.equals("Sluis 24 spuikanaal - Wilhelminakan.")) {
            urlString = "S24S";
        }

        if (naamstring.equals("Sluis 5 beneden - ZW Vaart")) {
            urlString = "S05O";
        }

        if (naamstring.equals("Sluis 5 boven - ZW Vaart")) {
            urlString = "S05B";
        }

        if (naamstring.equals("Sluis 6 beneden - ZW Vaart")) {
            urlString = "S06O";
        }

        if (naamstring.equals("Sluis 6 boven - ZW Vaart")) {
            urlString = "S06B";
        }

        if (naamstring.equals("Sluis Schijndel beneden")) {
            urlString = "SSHO";
        }

        if (naamstring.equals("Sluis Schijndel boven")) {
            urlString = "SSHB";
        }

        if (naamstring.equals("Sluis Schijndel spuik")) {
            urlString = "SSHS";
        }

        if (naamstring.equals("Spuisluis-Oude-Eemskanaal")) {
            urlString = "SOEB";
        }

        if (naamstring.equals("Surinamekade")) {
            urlString = "SURI";
        }

        if (naamstring.equals("Terherne-Boezem-Oostzijde")) {
            urlString = "THBO";
        }

        if (naamstring.equals("Terherne-Boezem-Westzijde")) {
            urlString = "THBW";
        }

        if (naamstring.equals("Tiel Kanaal")) {
            urlString = "TIEK";
        }

        if (naamstring.equals("Tiel Waal")) {
            urlString = "TIEW";
        }

        if (naamstring.equals("Vechterweerd beneden")) {
            urlString = "VECO";
        }

        if (naamstring.equals("Venlo")) {
            urlString = "VENL";
        }

        if (naamstring.equals("Volkerak Galathea")) {
            urlString = "VK";
        }

        if (naamstring.equals("Vossenbeemd Helmond")) {
            urlString = "VOSB";
        }

        if (naamstring.equals("Weesp")) {
            urlString = "WEES";
        }

        if (naamstring.equals("Westervoort IJsseldijkerw")) {
            urlString = "WESTV";
        }

        if (naamstring.equals("Wijhe")) {
            urlString = "WIJH";
        }

        if (naamstring.equals("Wijk bij Duurstede")) {
            urlString = "WIJK";
        }

        if (naamstring.equals("Zaltbommel")) {
            urlString = "ZALT";
        }

        if (naamstring.equals("Zutphen Noord")) {
            urlString = "ZUTP";
        }

        if (naamstring.equals("Zwartsluis buiten")) {
            urlString = "ZWBU";
        }

        // Same endpoint and parameters as ToonJSONCode; only the locatie value differs, e.g.
        // "Lobith" gives locatie=LOBI.
        urlStringZT = "https://waterdata.example/live/livewaterstand.php?locatie=" + urlString + "&w=binnen&versie=4";

        // A new task is created per call, because an AsyncTask instance can be executed only once.
        new readJSONAsync().execute(urlStringZT);

    }

    /**
     * Turns the H10V forecast array into one text row per element and shows the list. It runs on
     * the UI thread from onPostExecute, including with an empty array after a failed load, in
     * which case no adapter is set and only the visibility swap happens.
     */
    public void callback(JSONArray result) {

        if (result!= null) {

            //toont tabel met de waterstand

            // Create an array to populate the listview
            ArrayList<HashMap<String, String>> myArrList = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> map;

            try {

                // A JSONException on any element leaves the loop; rows built before it are kept
                // and still shown.
                for(int i = 0; i < result.length(); i++){

                    JSONObject c = result.getJSONObject(i);

                    // datumdag is read first as a fallback label, which is kept when the timestamp
                    // cannot be parsed.
                    String forecastlabel = c.getString(TAG_ID);

                    String tidetimeunix = c.getString(TAG_UNIX);

                    // An empty tijd gives a placeholder row and skips the other keys for that
                    // element, so waarde and datumtijd need not exist there.
                    if (tidetimeunix.equals("")){
                        map = new HashMap<String, String>();
                        map.put(TAG_ID, "Geen verwachting beschikbaar.");
                        myArrList.add(map);

                    } else {

                        //convert unix to date
                        try{
                            //convert seconds to milliseconds
                            double d = Long.parseLong(tidetimeunix) * 1000L;
                            // The seconds value times 1000 is passed on as a double;
                            // DateFormat.format accepts any Number and uses its long value. For
                            // tijd "86400" the date is 86,400,000 ms after the epoch, one day
                            // later, rendered in the device time zone.
                            Locale locale = new Locale("nl", "NL");
                            // EE dd MMM in the nl-NL locale gives Dutch weekday and month
                            // abbreviations around a two-digit day.
                            SimpleDateFormat sdf = new SimpleDateFormat("EE dd MMM", locale);
                            forecastlabel = sdf.format (d);
                        } catch (Exception e) {
                                // A non-numeric tijd lands here, and the row keeps the raw
                                // datumdag text.
                                e.printStackTrace();
                            }

                        // datumtijd is printed below with an h suffix as the forecast horizon, and
                        // waarde with cm as the level.
                        String currentval = c.getString(TAG_LABEL);
                        String getVerwVerschilStr = c.getString(TAG_DISCR);

                        //for testing only;
                        Log.i(currentval ,forecastlabel);

                        // Example: datumtijd "6" and waarde "12" give "<date> verwachting 6h: 12
                        // cm"; datumtijd "0" replaces the whole label, date included, with the
                        // placeholder text.
                        if (!currentval.equals("0")) {
                            forecastlabel = forecastlabel + " verwachting " + currentval + "h: " + getVerwVerschilStr + " cm";
                        } else {
                            forecastlabel = "Geen verwachting beschikbaar.";
                        }


                        map = new HashMap<String, String>();
                        map.put(TAG_ID, forecastlabel);
                        myArrList.add(map);
                    }

                }

            } catch (JSONException e) {
                Log.e("log_tag", "Error parsing data "+e.toString());
            }

            // The row maps hold only the TAG_ID key, so the TAG_LABEL to R.id.verschil pair finds
            // no value in them.
            String[] from = {TAG_ID, TAG_LABEL};
            int[] to = {R.id.text, R.id.verschil};

            // With an empty H10V array, or once the screen has closed, no adapter is set, yet the
            // list container is still made visible below.
            if (!myArrList.isEmpty() && myArrList.get(0) != null && getActivity() != null) {

                // Instantiating an adapter with our HashMap
                adapter = new SpecialAdapter(getActivity(), myArrList, R.layout.list_item_details_binnenwater, from, to);
                // Setting the adapter to the listView
                setListAdapter(adapter);
            }

            // Runs even when no adapter was set, so a failed load ends with the list container
            // shown and the progress bar gone.
            listviewcontainer.setVisibility(View.VISIBLE);
            progressiebalk.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the one-time explanation dialog built from its own layout; it cannot be cancelled by
     * back or an outside touch, only closed with OK.
     */
    private void ListClickDialog() {

        LayoutInflater layoutinflater = LayoutInflater.from(getActivity());
        View dialogView = layoutinflater.inflate(R.layout.listclick_dialog_binnenwater, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);

        builder.setTitle("Binnenwatermetingen");

        builder.setView(dialogView);

        builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    /**
     * Downloads the response for one URL off the UI thread and updates the view from onPreExecute
     * and onPostExecute, which run on the UI thread. It reads myFragmentView and naamstring from
     * the fragment, so the view must exist when it runs.
     */
    private class readJSONAsync extends AsyncTask<String, Void, String> {

        @Override protected void onPreExecute() {

            // tijdens het laden, vang de progressbar!
            TextView actueel = myFragmentView.findViewById(R.id.actueel);
            // The heading is reset to its bare label before loading, so a slow request shows no
            // previous reading.
            actueel.setText("Actuele waterstand (NAP): ");

            // progressbarklein is first looked up here; the catch in onPostExecute relies on this
            // assignment.
            progressbarklein = myFragmentView.findViewById(R.id.progressbarklein);
            progressbarklein.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {

            // On an IOException, including a failed connect or an HTTP error status raised by
            // getInputStream, the text read so far is returned, often empty; onPostExecute then
            // fails to parse it and takes its catch path.
            StringBuilder result = new StringBuilder();
            try {

                URL url = new URL(urls[0]);
                HttpURLConnection connection =
                        (HttpURLConnection) url.openConnection();

                connection.setRequestProperty("User-Agent", "");
                // The request is sent as POST with an empty User-Agent and no body, so all
                // parameters travel in the query string.
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.connect();

                InputStream inputStream = connection.getInputStream();

                // Line breaks are dropped while joining; JSON needs no whitespace between tokens.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String inputLine;
                while ((inputLine = reader.readLine()) != null)
                    result.append(inputLine);
                reader.close();
                connection.disconnect();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return result.toString();
        }

        /**
         * Expects an object with a jsongetij array: element 0 holds the current reading (waarde,
         * datumtijd), and element 1 holds the H10V forecast array.
         */
        @Override protected void onPostExecute(String result) {

            JSONObject json;
            // value starts empty so the catch can tell whether a reading was already shown: a
            // non-empty value means element 0 parsed.
            String value = "";
            String datumtijd = null;

            try {
                json = new JSONObject(result);

                JSONArray data = json.getJSONArray("jsongetij");

                JSONObject meting = data.getJSONObject(0);
                value = meting.getString("waarde");

                // Both an empty waarde and the text geen meting show the no-data message;
                // datumtijd is read only for a real reading.
                if (!value.isEmpty() && !value.equals("geen meting")){

                    datumtijd = meting.getString("datumtijd");
                    // waarde is read again here; it is the same string already held in value.
                    String getGetijStr = "Actuele waterstand: (NAP): " + meting.getString("waarde") + " cm (" + datumtijd + ")";

                    TextView actueel = myFragmentView.findViewById(R.id.actueel);
                    actueel.setText(getGetijStr);

                } else {

                    TextView actueel = myFragmentView.findViewById(R.id.actueel);
                    actueel.setText("Actuele waterstand (NAP): geen gegevens");

                }

                // Hidden here when the response parsed as JSON, else in the catch below.
                progressbarklein = myFragmentView.findViewById(R.id.progressbarklein);
                progressbarklein.setVisibility(View.GONE);

                // plaatsstring gets its value only on this path, so the favourite dialog has a
                // place name only after a response has parsed up to here.
                plaatsstring = naamstring;
                TextView plaatsnaam = myFragmentView.findViewById(R.id.plaatsnaam);
                plaatsnaam.setText(plaatsstring);

                // The forecast is read after the current value is already on screen. If index 1 or
                // H10V is missing, the reading stays and the catch below shows an empty list.
                JSONArray hwforecastcall = data.getJSONObject(1).getJSONArray("H10V");
                callback(hwforecastcall);

            } catch (JSONException e) {
                e.printStackTrace();
                // No usable answer, e.g. no network: say so and stop both progress indicators.
                if (value.isEmpty()) ((TextView) myFragmentView.findViewById(R.id.actueel)).setText("Actuele waterstand (NAP): geen gegevens");
                progressbarklein.setVisibility(View.GONE);
                // An empty array still runs callback, so the list side also leaves its loading
                // state.
                callback(new JSONArray());
            }

        }

    }


    /**
     * Unless the gekocht flag is set, destroys the ad view held in a static field of
     * SpecialAdAdapter. Any exception is swallowed, for example when prefs is still null because
     * no view was ever created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (prefs.getBoolean("gekocht", false) == false){
                // The field is static and so shared with other screens; this destroys whichever ad
                // view it holds at this moment.
                if (SpecialAdAdapter.adView != null) {
                    SpecialAdAdapter.adView.destroy();
                }
            }
         } catch(Exception e) {
        }
    }

}
