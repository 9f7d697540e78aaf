/*
 * Downloads map marker data as JSON on a background thread and publishes it as a list of
 * MapMarkerInfo through LiveData. loadMarkers reads the whole response, takes the "getijkaart"
 * array and turns each entry's lat, lng, naam, station and code into a marker. Any failure, from
 * the network to a missing key, posts null instead of a list, so observers must handle null.
 * onCleared stops the executor.
 */
package com.callafen.hetgetij.helpers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.callafen.hetgetij.MapMarkerInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaartViewModel extends ViewModel {

    private final MutableLiveData<List<MapMarkerInfo>> markersLiveData = new MutableLiveData<>();
    /**
     * One worker thread, so repeated loadMarkers calls run one after another in the order they
     * were submitted.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public LiveData<List<MapMarkerInfo>> getMarkers() {
        return markersLiveData;
    }

    public void loadMarkers() {
        executorService.execute(() -> {
            try {
                URL url = new URL("https://getijdata.example/live/json-getij-kaart.php?v=2");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = connection.getInputStream();

                // Lees de JSON response
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, which JSON treats as whitespace outside strings,
                    // so joining the lines keeps the document valid.
                    result.append(line);
                }
                reader.close();
                connection.disconnect();
                List<MapMarkerInfo> markers = new ArrayList<>();
                JSONObject rootJsonObject = new JSONObject(result.toString());
                JSONArray jsonArray = rootJsonObject.getJSONArray("getijkaart");

                // A missing key or wrong type in any entry throws, discarding the whole list
                // instead of skipping that entry.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    double lat = jsonObject.getDouble("lat");
                    double lng = jsonObject.getDouble("lng");
                    String naam = jsonObject.getString("naam");
                    String station = jsonObject.getString("station");
                    String code = jsonObject.getString("code");

                    markers.add(new MapMarkerInfo(lat, lng, naam, station, code));
                }

                markersLiveData.postValue(markers);

            } catch (Exception e) {
                e.printStackTrace();
                // Posting null rather than an empty list lets observers tell a failed load from a
                // response with no markers.
                markersLiveData.postValue(null);
            }
        });
    }

    @Override
    protected void onCleared() {
        // After shutdown, a download already running may finish, but the executor rejects any
        // later loadMarkers call.
        executorService.shutdown();
    }
}
