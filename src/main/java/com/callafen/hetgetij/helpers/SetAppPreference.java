/*
 * Shows the app's settings screen from a preference resource, with a button that closes it. It
 * keeps the summaries of the "algemeen" and "windschakelaar" list settings showing their chosen
 * entry. onCreate inflates the screen and finds both ListPreferences, onResume fills the summaries
 * and starts listening for changes, and onPause stops listening. Summaries therefore only update
 * live while the screen is in front.
 */
package com.callafen.hetgetij.helpers;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;

import com.callafen.hetgetij.R;

public class SetAppPreference extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String KEY_LIST_PREFERENCE_FILES = "algemeen";
    public static final String KEY_LIST_PREFERENCE_WIND = "windschakelaar";

    private ListPreference mListPreferencefiles;
    private ListPreference mListPreferencewind;

    /**
     * The button only closes the activity; each preference stores its own chosen value.
     */
    View.OnClickListener buttonPrefOnClickListener
            = new View.OnClickListener(){
        public void onClick(View v) {
            finish();
        }};

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.layout.preferences_app);

        // Replacing the content view means this root layout must contain the list with id
        // android.R.id.list that PreferenceActivity fills, besides button_pref.
        setContentView(R.layout.preferences_app_root);
        Button button = findViewById(R.id.button_pref);
        button.setOnClickListener(buttonPrefOnClickListener);

        // Both preferences are kept as fields so the resume and change handlers can rewrite their
        // summaries.
        mListPreferencefiles = (ListPreference) getPreferenceScreen()
                .findPreference(KEY_LIST_PREFERENCE_FILES);
        mListPreferencewind = (ListPreference) getPreferenceScreen()
                .findPreference(KEY_LIST_PREFERENCE_WIND);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getEntry() is null while nothing is chosen yet; that list's summary then keeps its
        // resource default.
        try {
            if (mListPreferencefiles.getEntry() != null) mListPreferencefiles.setSummary("Huidige instelling: "
                    + mListPreferencefiles.getEntry().toString());
            if (mListPreferencewind.getEntry() != null) mListPreferencewind.setSummary("Huidige instelling: "
                    + mListPreferencewind.getEntry().toString());
        } catch (Exception ex) {
        }
        // Registration happens after the summaries are set and is paired with the unregister in
        // onPause, so the listener is held only while the activity is resumed.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each key is checked on its own, so a change to any other preference leaves both
        // summaries alone. The summary shows the entry label, not the stored value.
        if (key.equals(KEY_LIST_PREFERENCE_FILES)){
            mListPreferencefiles.setSummary("Huidige instelling: "
                    + mListPreferencefiles.getEntry().toString());
        }
        if (key.equals(KEY_LIST_PREFERENCE_WIND)
                ) {
            mListPreferencewind.setSummary("Huidige instelling: "
                    + mListPreferencewind.getEntry().toString());
        }
    }
}
