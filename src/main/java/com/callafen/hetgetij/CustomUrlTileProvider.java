/*
 * Map tile provider that builds each tile's URL by substituting the zoom level and tile
 * coordinates into a template string.
 */
package com.callafen.hetgetij;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

class CustomUrlTileProvider extends UrlTileProvider {

    private final String baseUrl;

    public CustomUrlTileProvider(int width, int height, String baseUrl) {
        super(width, height);
        this.baseUrl = baseUrl;
    }

    /**
     * For template "tiles/{z}/{x}/{y}.png" with x=3, y=5 and zoom=4, the string becomes
     * "tiles/4/3/5.png"; placeholders that are absent are left untouched.
     */
    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        // Vul de plaatshouders {z}, {x} en {y} in de basis-URL in
        String url = baseUrl
                .replace("{z}", String.valueOf(zoom))
                .replace("{x}", String.valueOf(x))
                .replace("{y}", String.valueOf(y));

        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            // getTileUrl cannot throw a checked exception, so a template that yields an invalid
            // URL fails as an unchecked error.
            throw new AssertionError(e);
        }
    }
}
