// Stand-in for the ad service's banner sizes (Google Mobile Ads): no ad can be served here.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
