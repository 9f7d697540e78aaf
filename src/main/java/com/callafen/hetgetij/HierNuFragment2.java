/*
 * Lists the four saved favourite places and opens the one tapped. On every resume it reads
 * plaatsstring1 to plaatsstring4 from the default shared preferences and builds one row per slot,
 * with a placeholder text for an empty slot. A tap on a filled row reads that slot's id and
 * binnenbuiten value and hands id and name to the hosting activity: through CallbacksBiBu when the
 * value is 1, through Callbacks otherwise. The host must implement both interfaces, and the two
 * buttons open the location picker inline and the settings as a new activity.
 */
package com.callafen.hetgetij;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.callafen.hetgetij.helpers.SetAppPreference;
import com.callafen.hetgetij.helpers.SpecialAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Favourites tab: the four slots that LijstFragment2 and BinnenwaterFragment2 save. Slot N is
 * plaatsstringN, hetIdnummerN and binnenbuitenN (0 sea, 1 inland). It also opens the own-location
 * picker and the settings.
 */
public class HierNuFragment2 extends ListFragment {

    /**
     * Receives a sea slot's id and place name, used whenever the slot's binnenbuiten value is
     * anything but 1.
     */
    public interface Callbacks {
        void onItemSelectedHoofd(Long id, String naam);
    }

    /**
     * Receives an inland slot, binnenbuiten 1, with its id and place name.
     */
    public interface CallbacksBiBu {
        void onItemSelectedBinnenwaterTwee(Long id, String naam);
    }

    /**
     * Rows and slots match one to one: slot numbers run 1 to 4, so row position p is slot p + 1.
     */
    private static final int AANTAL_FAVORIETEN = 4;
    private static final String TAG_NAAM = "naam";

    private Callbacks mCallbacks;
    private CallbacksBiBu mCallbacksBiBu;
    private SharedPreferences prefs;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces are required at attach time because a tap can route to either one, so a
        // host lacking one fails here and not at its first tap.
        if (context instanceof Callbacks && context instanceof CallbacksBiBu) {
            mCallbacks = (Callbacks) context;
            mCallbacksBiBu = (CallbacksBiBu) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement Callbacks and CallbacksBiBu");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hiernufragment2, container, false);
        // Kept in a field for onResume and onListItemClick, which both run after onCreateView.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Replaces what the inline container holds and records the change on the back stack, so
        // Back undoes the replacement.
        view.findViewById(R.id.eigenlocatieknop).setOnClickListener(v ->
                getParentFragmentManager().beginTransaction()
                        .replace(R.id.inline_fragment_container, new GeoConfigFragment5())
                        .addToBackStack(null)
                        .commit());

        view.findViewById(R.id.instellingenknop).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), SetAppPreference.class)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every show, so a slot saved on a station screen appears straight away.
        ArrayList<HashMap<String, String>> regels = new ArrayList<>();
        for (int n = 1; n <= AANTAL_FAVORIETEN; n++) {
            HashMap<String, String> regel = new HashMap<>();
            String plaats = prefs.getString("plaatsstring" + n, null);
            // An empty slot still gets a row, which keeps positions aligned with slot numbers;
            // with only slot 2 saved, row 0 reads 'Favoriet 1: nog niet opgeslagen' and row 1
            // shows the saved name.
            regel.put(TAG_NAAM, plaats != null ? plaats : "Favoriet " + n + ": nog niet opgeslagen");
            regels.add(regel);
        }
        setListAdapter(new SpecialAdapter(getActivity(), regels, R.layout.list_item,
                new String[]{TAG_NAAM}, new int[]{android.R.id.text1}));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        int n = position + 1;
        String plaats = prefs.getString("plaatsstring" + n, null);
        // A placeholder row has no stored name, so tapping it does nothing.
        if (plaats == null) return;

        // Falls back to -1 when the slot has no id stored, and is boxed to Long for the callbacks.
        Long idnummer = prefs.getLong("hetIdnummer" + n, -1);
        // Only the value 1 marks an inland station; 0, a missing value or any other value goes to
        // the sea screen.
        if (prefs.getLong("binnenbuiten" + n, 0) == 1) {
            mCallbacksBiBu.onItemSelectedBinnenwaterTwee(idnummer, plaats);
        } else {
            mCallbacks.onItemSelectedHoofd(idnummer, plaats);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the references to the activity once the fragment is detached from it.
        mCallbacks = null;
        mCallbacksBiBu = null;
    }
}
