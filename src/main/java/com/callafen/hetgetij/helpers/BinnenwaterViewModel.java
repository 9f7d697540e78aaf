/*
 * Builds a station list from a fixed array of names and publishes it as ListItem entries through
 * LiveData. loadStations reads the "gekocht" flag from the default shared preferences; when the
 * flag is false or absent, an ad entry is inserted at index 3. Stations get sequential ids from 0
 * that skip the ad, which gets -1. Observers of getStations see nothing until loadStations has
 * posted a list.
 */
package com.callafen.hetgetij.helpers;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BinnenwaterViewModel extends AndroidViewModel {
    /**
     * Holds the most recent list posted by loadStations and has no value before the first call.
     */
    private final MutableLiveData<List<ListItem>> stationsLiveData = new MutableLiveData<>();

    // Lijst van stations
    private final String[] allStations = {
            "Aadorp", "Almen", "Amerongen beneden", "Amerongen boven", "Bathse spuisluis Ws", "Belfeld beneden",
            "Belfeld boven", "Bommenede 1", "Buggenum", "Buitenhuizen", "Burgumerdaam-Boezem", "Culemborg brug",
            "De Steeg", "Delden beneden", "Delden boven", "Den Oever binnen", "Deventer", "Dodewaard",
            "Doesburg brug", "Dorkwerd", "Driel beneden", "Driel boven", "Edam", "Eefde beneden",
            "Eefde boven", "Elburgerbrug", "Eibersburen", "Empel beneden", "Empel boven", "Gaarkeuken-Oost",
            "Gaarkeuken-West", "Galgenkampsbrug", "Genemuiden", "Gennep", "Grave beneden", "Grave boven",
            "Grebbe", "Groene Riv Pannerden bov", "Haandrik Kruisbrug", "Hagestein boven", "Heel beneden",
            "Helmond RWZI - boven", "Hengelo beneden", "Hengelo Koppelleiding", "Hintham beneden", "Hintham boven",
            "Hollandse brug", "Houtrib Zuid", "IJmuiden Noordersluis O", "IJmuiden Noordersluis W", "IJsselkop",
            "Kadoelen", "Kampen", "Kamperhoek", "Katerveer", "Keteldiep", "Ketelhaven", "Kornwerderzand binnen",
            "Krabbersgat Noord", "Krabbersgat Zuid", "Lemmer", "Lemmer-Boezem", "Lemmer-IJsselmeer", "Linne beneden",
            "Lith boven", "Lobith", "Looveer Huissen", "Maarssen", "Markelose brug", "Marksluis beneden - Mark",
            "Marksluis boven - WHK", "Megen", "Meppelerdiep km 2.5", "Mond der Vecht", "Neer", "Nieuwegein",
            "Nijkerk Oost", "Nijkerk West", "Nijmegen haven", "Olst", "Oostersluis Groningen",
            "Ommen Hesselmulertbrug", "Ommen Ommerkanaal", "Pannerdense kop", "Rak Zuid", "Ramspolbrug",
            "Roermond boven", "Roggebotsluis Noord", "Roggebotsluis Zuid", "Sambeek beneden", "Sambeek boven",
            "Schellingwouderbrug", "Slochtersluis-boven", "Sluis 21 boven - Wilhelminakan.", "Sluis 21 spuikanaal - Wilhelminakan.",
            "Sluis 22 beneden - Wilhelminakan.", "Sluis 22 boven - Wilhelminakan.", "Sluis 23 beneden - Wilhelminakan.",
            "Sluis 23 boven - Wilhelminakan.", "Sluis 24 beneden - Wilhelminakan.",
            "Sluis 24 boven - Wilhelminakan.", "Sluis 24 spuikanaal - Wilhelminakan.", "Sluis 5 beneden - ZW Vaart",
            "Sluis 5 boven - ZW Vaart", "Sluis 6 beneden - ZW Vaart", "Sluis 6 boven - ZW Vaart", "Sluis Schijndel beneden",
            "Sluis Schijndel boven", "Sluis Schijndel spuik", "Spuisluis-Oude-Eemskanaal", "Surinamekade",
            "Terherne-Boezem-Oostzijde", "Terherne-Boezem-Westzijde", "Tiel Kanaal", "Tiel Waal", "Vechterweerd beneden",
            "Venlo", "Volkerak Galathea", "Vossenbeemd Helmond", "Weesp", "Westervoort IJsseldijkerw",
            "Wijhe", "Wijk bij Duurstede", "Zaltbommel", "Zutphen Noord", "Zwartsluis buiten"
    };

    public BinnenwaterViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<ListItem>> getStations() {
        return stationsLiveData;
    }

    public void loadStations() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
        boolean isGekocht = preferences.getBoolean("gekocht", false);

        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before the ad
        // marker is inserted.
        List<String> stationList = new ArrayList<>(Arrays.asList(allStations));
        List<ListItem> items = new ArrayList<>();

        long id = 0;


        if (!isGekocht) {
            // Inserting at index 3 shifts the later names down, so the ad appears after Aadorp,
            // Almen and Amerongen beneden.
            stationList.add(3, "AD_PLACEHOLDER");
        }

        for (String station : stationList) {
            // Any station string equal to the marker becomes an ad row; no name in allStations
            // matches it.
            if (station.equals("AD_PLACEHOLDER")) {
                items.add(new ListItem("Advertentie", -1L, ListItem.TYPE_AD));
            } else {
                // id advances only for stations. For example, Amerongen beneden gets 2 and
                // Amerongen boven gets 3, with the ad at -1 between them.
                items.add(new ListItem(station, id++, ListItem.TYPE_STATION));
            }
        }

        // postValue lets loadStations run on any thread; observers receive the list later on the
        // main thread.
        stationsLiveData.postValue(items);
    }
}
