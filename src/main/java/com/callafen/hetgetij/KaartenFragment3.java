/*
 * Shows a map whose only tiles come from a custom overlay, places one marker per station supplied
 * by a KaartViewModel, and routes info-window taps to the host activity. onViewCreated obtains the
 * view model and asks the child map fragment for the map. onMapReady then sets up the camera and
 * click handling, adds the overlay, starts observing the marker list and only then triggers the
 * load, so markers are added only after mMap is set. The host is captured in onAttach as two
 * callback interfaces and released in onDetach, and each marker's tag carries its MapMarkerInfo so
 * the click handler can pick a callback.
 */
package com.callafen.hetgetij;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.callafen.hetgetij.helpers.KaartViewModel;

import java.util.List;

public class KaartenFragment3 extends Fragment implements OnMapReadyCallback {

    /**
     * Receives the station and name of a tapped marker whose code is "Z".
     */
    public interface Callbacks {
        void onItemSelectedString(String station, String naam);
    }

    /**
     * Receives the station and name of a tapped marker with any code other than "Z", including a
     * null code.
     */
    public interface CallbacksBiBu {
        void onItemSelectedStringBinnenwater(String station, String naam);
    }

    /**
     * Both callback fields are set only when the attached context implements both interfaces;
     * otherwise both stay null and taps are only logged.
     */
    private Callbacks mCallbacks;
    private CallbacksBiBu mCallbacksBiBu;
    private KaartViewModel viewModel;
    /**
     * Null until onMapReady runs; setupMap and addMarkersToMap read it without checking, so they
     * must only run after it is assigned.
     */
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kaartenfragment3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this).get(KaartViewModel.class);

        // For SupportMapFragment in Fragment:
        SupportMapFragment mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.map);
        // If the layout has no map fragment with this id, the map never becomes ready and no
        // markers are loaded.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setupMap();

        // Add the watermap tile overlay
        CustomUrlTileProvider tileProvider = new CustomUrlTileProvider(256, 256,
                "https://waterkaart.live/tiles/wk_tiles_2025/def_tiles/{z}/{x}/{y}.png");
        // The URL template with its {z}/{x}/{y} placeholders and the 256 by 256 tile size are
        // handed to CustomUrlTileProvider; a zIndex of 1000 with zero transparency makes the
        // overlay cover the whole map.
        mMap.addTileOverlay(new TileOverlayOptions()
                .tileProvider(tileProvider)
                .zIndex(1000) // keep above default tiles
                .transparency(0f)); // 0 = opaque, 1 = fully transparent

        mMap.setMapType(GoogleMap.MAP_TYPE_NONE); // disables the default base map
        // Observe ViewModel LiveData
        viewModel.getMarkers().observe(getViewLifecycleOwner(), markerList -> {
            // Markers already on the map are not removed first, so every emission adds its whole
            // list again.
            if (markerList != null) {
                addMarkersToMap(markerList);
            }
        });

        // Start loading markers
        viewModel.loadMarkers();
    }

    private void setupMap() {
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(52.1, 5.0), 7));

        // The handler reads back the tag set in addMarkersToMap; a marker without a tag is
        // ignored.
        mMap.setOnInfoWindowClickListener(marker -> {
            MapMarkerInfo markerInfo = (MapMarkerInfo) marker.getTag();
            if (markerInfo != null) {
                Log.i("MarkerClick", "Code: " + markerInfo.code +
                        ", Station: " + markerInfo.station + ", Naam: " + markerInfo.naam);

                // Code "Z" goes to Callbacks and every other code to CallbacksBiBu; either call is
                // skipped while the fragment is detached or the host lacks the interfaces.
                if ("Z".equals(markerInfo.code)) {
                    if (mCallbacks != null) {
                        mCallbacks.onItemSelectedString(markerInfo.station, markerInfo.naam);
                    }
                } else {
                    if (mCallbacksBiBu != null) {
                        mCallbacksBiBu.onItemSelectedStringBinnenwater(markerInfo.station, markerInfo.naam);
                    }
                }
            }
        });
    }

    private void addMarkersToMap(List<MapMarkerInfo> markerList) {
        // The icon is decoded and scaled to 35 by 70 pixels once per call and shared by all
        // markers in the list; filter false scales without bilinear smoothing.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.waterpeil_waterkaart);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 35, 70, false);
        BitmapDescriptor customIcon = BitmapDescriptorFactory.fromBitmap(scaledBitmap);

        for (MapMarkerInfo marker : markerList) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(marker.lat, marker.lng))
                    .title(marker.naam)
                    .snippet("Klik voor details")
                    .icon(customIcon);

            Marker mapMarker = mMap.addMarker(markerOptions);
            // Only a marker that was actually added gets its MapMarkerInfo as tag, which the
            // info-window handler casts back.
            if (mapMarker != null) {
                mapMarker.setTag(marker);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike LijstFragment1, a host lacking either interface is only logged here, not
        // rejected, and attachment continues.
        if (context instanceof Callbacks && context instanceof CallbacksBiBu) {
            mCallbacks = (Callbacks) context;
            mCallbacksBiBu = (CallbacksBiBu) context;
        } else {
            Log.e("KaartenFragment3", "Activity must implement Callbacks and CallbacksBiBu");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
        mCallbacksBiBu = null;
    }
}
