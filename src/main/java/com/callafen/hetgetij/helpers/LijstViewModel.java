/*
 * Builds the station list for the list screen and hands it to observers through LiveData.
 * loadStations reads the "gekocht" flag from the default shared preferences and turns the fixed
 * names into ListItem rows. It adds one ad row when that flag is false, then posts the rows to
 * stationsLiveData. Observers of getStations() get no value until loadStations() has run.
 */
package com.callafen.hetgetij.helpers;

import android.app.Application;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LijstViewModel extends AndroidViewModel {

    private final MutableLiveData<List<ListItem>> stationsLiveData = new MutableLiveData<>();

    /**
     * The list shows stations in this array's order, and each station's id is its index here,
     * because the ad row takes no id.
     */
    private final String[] allStations = {"Amaliahaven", "Baalhoek", "Bath", "Bergsediepsluis west", "Bloemendaal aan Zee",
            "Borssele", "Breskens", "Brouwhavensegat 02", "Brouwershavensegat 08", "Cadzand", "Delfzijl", "Den Helder",
            "Den Oever buiten", "Domburg", "Dordrecht", "Eemshaven", "Europlatform", "Europahaven", "Geulhaven",
            "Goidschalxoord", "Gouda brug", "Hagestein", "Hansweert", "Haringvliet", "Harlingen", "Harmsenbrug",
            "Hartelbrug", "Hartelhaven", "Heesbeen", "Hellevoetsluis", "Hoek van Holland", "Holwerd", "Huibertgat",
            "IJmuiden Buitenhaven", "K13 Alpha 3 (platform)", "Kats", "Katwijk", "Keizersveer", "Kornwerderzand",
            "Krammersluizen west", "Krimpen aan den IJssel", "Krimpen aan de Lek", "Lauwersoog", "Lichteiland Goeree",
            "Lith dorp", "Maasvlakte", "Maassluis", "Marollegat", "Moerdijk", "Nes", "Nieuwe Statenzijl", "Noordwijk",
            "Oosterschelde 11", "Oosterschelde 14", "Oudeschild", "Overloop van Hansweert", "Parksluis", "Petten zuid",
            "Rak Noord", "Roompot binnen", "Roompot buiten", "Rotterdam", "Rozenburgsesluis noordzijde",
            "Rozenburgsesluis zuidzijde", "Schaar van de Noord", "Scheveningen", "Schiermonnikoog", "Schoonhoven",
            "Sint Annaland", "Spijkenisse", "Stavenisse", "Stellendam", "Suurhoffbrug noordzijde", "Tennesseehaven",
            "Terneuzen", "Terschelling Noordzee", "Texel Noordzee", "Vlaardingen", "Vlakte van de Raan", "Vlieland haven",
            "Vlissingen", "Vuren", "Walsoorden", "Werkendam buiten", "Westkapelle", "West-Terschelling", "Wierumergronden",
            "Wijk aan Zee", "Yerseke", "Zandvoort"
    };

    public LijstViewModel(Application application) {
        super(application);
    }

    public LiveData<List<ListItem>> getStations() {
        return stationsLiveData;
    }

    public void loadStations() {
        boolean gekocht = PreferenceManager
                .getDefaultSharedPreferences(getApplication())
                .getBoolean("gekocht", false);

        // Arrays.asList returns a fixed-size list, so copying it into an ArrayList is what allows
        // the marker to be inserted below.
        List<String> stations = new ArrayList<>(Arrays.asList(allStations));
        ArrayList<ListItem> items = new ArrayList<>();

        if (!gekocht) {
            // The marker goes at index 3, so the ad becomes the fourth row: Amaliahaven, Baalhoek,
            // Bath, ad, Bergsediepsluis west.
            stations.add(3, "AD_PLACEHOLDER");
        }

        // Only station rows advance the counter. Without a purchase, Bath gets 2, the ad gets -1
        // and Bergsediepsluis west gets 3, the same ids as with a purchase.
        long idCounter = 0;
        for (String name : stations) {
            if (name.equals("AD_PLACEHOLDER")) {
                items.add(new ListItem("Advertentie", -1, ListItem.TYPE_AD));
            } else {
                items.add(new ListItem(name, idCounter++, ListItem.TYPE_STATION));
            }
        }

        // postValue may be called from any thread and the value reaches observers on the main
        // thread. If several posts happen before that, observers see only the last one.
        stationsLiveData.postValue(items);
    }
}
