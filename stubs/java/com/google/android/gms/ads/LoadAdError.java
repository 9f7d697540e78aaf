// Stand-in for the ad service's load error (Google Mobile Ads): no ad can be served here.
package com.google.android.gms.ads;

public class LoadAdError {
}
