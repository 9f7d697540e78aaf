/*
 * Immutable marker data; KaartenFragment3 stores it as a marker tag and uses code to choose the
 * callback.
 */
package com.callafen.hetgetij;

public class MapMarkerInfo {
    final String station;
    final String naam;
    final String code;
    final double lat;
    final double lng;

    // Constructor
    public MapMarkerInfo(double lat, double lng, String naam, String station, String code) {
        this.lat = lat;
        this.lng = lng;
        this.naam = naam;
        this.station = station;
        this.code = code;
    }
}
