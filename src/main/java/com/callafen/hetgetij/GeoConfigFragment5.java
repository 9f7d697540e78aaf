/*
 * Settings screen for choosing your own location. A toggle, stored as "ZelfLocatieKiezen", shows
 * or hides the search field and button. A search geocodes the text on a background thread and
 * lists the matching addresses. Tapping an address stores its latitude, longitude and cleaned name
 * as strings under "eigenlat", "eigenlon" and "eigenloc", then asks HoofdActivity to close the
 * chooser. Switching the toggle off stores false and closes the chooser as well.
 */
package com.callafen.hetgetij;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.ListFragment;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

/**
 * As a ListFragment, its layout has to contain the ListView that getListView returns, which is
 * where the search results are shown.
 */
public class GeoConfigFragment5 extends ListFragment   {


    Geocoder mijnGeocoder ;
    EditText searchText ;
    TextView listResult ;
    TextView instellen;
    Button searchButton ;
    LocationManager mlocManager;
    LocationListener mlocListener;
    ListView listviewResult ;
    private ToggleButton toggleButton;
    private View myFragmentView;


    /**
     * Caps how many geocoder matches are requested, and so how many rows the results list can
     * show.
     */
    static final int MAX_RESULT = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        myFragmentView = inflater.inflate(R.layout.geoconfigfragment5, container, false);




        // Created once per view and reused for every search from the background thread.
        mijnGeocoder = new Geocoder(getActivity()) ;

        instellen = myFragmentView.findViewById(R.id.instellen);
        searchText = myFragmentView.findViewById(R.id.searchtext);
        Typeface textTypeface = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Lato-Bold.ttf");

        searchText.setTypeface(textTypeface);
        searchButton = myFragmentView.findViewById(R.id.searchbutton);
        Typeface buttonTypeface = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Lato-Bold.ttf");
        searchButton.setTypeface(buttonTypeface);

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard before searching so the results list is not covered.
                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                String searchString =
                        searchText.getText().toString();

                searchFromLocationName(searchString);

            }
        });
        toggleButton = myFragmentView.findViewById(R.id.togglebutton);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onToggleClicked(v);
            }});

        // Called after searchButton is assigned, because it changes that button's visibility.
        ToggleButtonGoedZetten();
        return myFragmentView;



    }

    /**
     * Restores the toggle and the search controls from the saved preference; it needs
     * myFragmentView, searchButton and instellen already set by onCreateView.
     */
    public void ToggleButtonGoedZetten()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean gekozenLocatie = prefs.getBoolean("ZelfLocatieKiezen", false);
        searchText = myFragmentView.findViewById(R.id.searchtext);


        // Is leveranciers versie, en zo ja welke
        String leveranciersversie = "alles" ;



        toggleButton = myFragmentView.findViewById(R.id.togglebutton);
        // Saved true gives a checked toggle labelled "Zelf" with the search controls visible;
        // otherwise only the controls are hidden.
        if (gekozenLocatie == true )
        {
            toggleButton.setChecked(true);
            toggleButton.setText("Zelf");
            searchText.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        }
        else
        {
            searchText.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        }

        // With leveranciersversie set to "alles" just above, this branch always runs and hides the
        // instellen title.
        if("alles".equals(leveranciersversie))
        {

            instellen.setVisibility(View.GONE);

        }
    }



    /**
     * The activity is captured before the thread starts, because getActivity() can return null
     * once the fragment is detached during the lookup.
     */
    private void searchFromLocationName
            (String searchString) { final Activity activiteit = getActivity(); new Thread(() -> {
        // Search is limited to the box with lower-left corner 50.1, 2.1 and upper-right corner
        // 54.1, 8.1 (latitude, longitude), and to at most MAX_RESULT matches. The lookup may wait
        // on the network, so it runs on its own thread; its result is shown on the UI thread.
        try { List<Address> addressList = mijnGeocoder.getFromLocationName( searchString, MAX_RESULT,50.1, 2.1, 54.1 , 8.1 );
            // By the time geocoding finishes the fragment may be detached, and then getActivity()
            // calls below would return null.
            activiteit.runOnUiThread(() -> { if (!isAdded()) return;

            // A null or empty result list shows the no-results toast t13 instead of a list.
            if ( addressList != null
                    && !addressList.isEmpty() )
            {
                Toast.makeText( getActivity().getApplicationContext(),R.string.t12, Toast.LENGTH_LONG).show();
                listviewResult = getListView();

                // Rows are inflated in getView through the fragment's activity, not through the
                // context passed here.
                MyArrayAdapter adapter = new MyArrayAdapter( getActivity().getApplicationContext(),
                        android.R.layout.simple_list_item_1, addressList);
                listviewResult.setAdapter(adapter);
                listviewResult.setClickable(true);

                // Listener aanzetten om locatie te kiezen uit lijst die naar boven kwam op basis van zoekterm
                listviewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Each tap reads the Address from the adapter again; String.valueOf turns
                        // a coordinate such as 52.37 into "52.37", so readers must parse the
                        // strings back.
                        double lat = ((Address)parent.getItemAtPosition(position)).getLatitude();
                        double lon = ((Address)parent.getItemAtPosition(position)).getLongitude();
                        // An address without lines is stored with an empty name.
                        String loc = Objects.toString(((Address)parent.getItemAtPosition(position)).getAddressLine(0), "");
                        String sLat = String.valueOf(lat);
                        String sLon = String.valueOf(lon);
                        // Each non-letter character becomes a space and then the ends are trimmed,
                        // e.g. "Oost-Kade 3" becomes "Oost Kade"; digits such as house numbers are
                        // removed and inner spaces are not collapsed.
                        String sLoc = loc.replaceAll("\\P{L}", " ").trim();//tekst opschonen

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("eigenlat", sLat);
                        editor.putString("eigenlon", sLon);

                        editor.putString("eigenloc", sLoc);
                        // commit writes synchronously, so the values are persisted before the
                        // activity is told to close the chooser.
                        editor.commit();

                        Toast.makeText(getActivity().getApplicationContext(), sLoc +" "+ getString(R.string.t11), Toast.LENGTH_LONG).show();
                        ((HoofdActivity)getActivity()).SchakelLocatieKiezerUit();
                    }
                });


            }
            else
            {Toast.makeText(getActivity().getApplicationContext(),R.string.t13, Toast.LENGTH_LONG).show(); }
            });

        } catch (IOException e) { e.printStackTrace();
            // A geocoder IOException, such as a missing network or service, shows toast t10 and
            // then toast t7 through TextpopupLocatie.
            activiteit.runOnUiThread(() -> { if (!isAdded()) return;
            Toast.makeText(getActivity().getApplicationContext(),R.string.t10, Toast.LENGTH_LONG).show();
            TextpopupLocatie(); }); } }).start(); }

    /**
     * List adapter that shows every address line of a match joined into one text row.
     */
    public class MyArrayAdapter extends ArrayAdapter<Address> { Context mycontext;

        public MyArrayAdapter( Context context, int resource, List<Address> objects) { super(context, resource, objects); mycontext = context; }



        @Override public View getView(int position, View convertView, ViewGroup parent) {

            // getMaxAddressLineIndex is -1 for an address without lines, so the loop is skipped
            // and the row text stays empty.
            int maxLine = getItem(position).getMaxAddressLineIndex();

            String addressDisplay = "";

            // Each line gets ", " appended, so lines "A" and "B" become "A, B, " with a trailing
            // separator.
            for( int i=0; i<= maxLine; i++ ) {
                addressDisplay +=
                        getItem(position).getAddressLine(i)
                                + ", "; }

            LayoutInflater inflater =
                    (LayoutInflater)
                            getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            // A new row is inflated on every call without reusing convertView, and with a null
            // parent no layout parameters from the list are applied.
            View myView = inflater.inflate( R.layout.locatie_row, null );

            TextView listTitle = myView.
                    findViewById(R.id.listtitle2);
            listTitle.setText( addressDisplay );

            return myView; } }


    public class MyLocationListener implements LocationListener { @Override public void onLocationChanged( Location loc) {

        double latitude = loc.getLatitude();

        double longitude = loc.getLongitude();

    }



        private void setCurrentLocation(Location loc){



        }



        @Override public void onProviderDisabled(String provider) { }



        @Override public void onProviderEnabled(String provider) { }



        @Override public void onStatusChanged(String provider, int status, Bundle extras) {



        } }

    /**
     * ToggleButton has already flipped its checked state when onClick runs, so isChecked returns
     * the new state.
     */
    public void onToggleClicked(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        boolean on = ((ToggleButton) view).isChecked();

        if (on) {
            searchText.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            editor.putBoolean("ZelfLocatieKiezen", true);
            editor.commit();
            Toast.makeText(getActivity().getApplicationContext(), R.string.t9, Toast.LENGTH_LONG).show();
        } else {
            searchText.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            editor.putBoolean("ZelfLocatieKiezen", false);
            // Only switching off closes the chooser; switching on leaves it open so the user can
            // search.
            editor.commit();
            ((HoofdActivity)getActivity()).SchakelLocatieKiezerUit();
            Toast.makeText(getActivity().getApplicationContext(),R.string.t8, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Sets the bold font on the instellen title and the regular font on the explanation text.
     */
    public void FontKeuze()
    {
        TextView instelTitel =
                myFragmentView.findViewById(R.id.instellen);
        Typeface textTypeface = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Lato-Bold.ttf");
        instelTitel.setTypeface(textTypeface);

        TextView instelTekst =
                myFragmentView.findViewById(R.id.insteltekst);
        Typeface textTypefaceInsteltekst = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Lato-Regular.ttf");
        instelTekst.setTypeface(textTypefaceInsteltekst);
    }

    /**
     * Shows the t7 hint; it follows the t10 toast after a failed lookup.
     */
    public void TextpopupLocatie() {

        Toast.makeText(getActivity().getApplicationContext(), R.string.t7, Toast.LENGTH_LONG).show();


    }

}
