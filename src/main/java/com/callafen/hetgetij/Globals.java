/*
 * Application subclass used as a process-wide singleton. onCreate stores the instance, initializes
 * the ad SDK, reads the system font scale and registers itself with the billing helper. Other
 * classes, such as the widget, reach the lazily created Volley queue through getInstance().
 * Purchase results are stored as boolean "gekocht" in default SharedPreferences, the flag the
 * widget reads.
 */
package com.callafen.hetgetij;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.android.billingclient.api.BillingResult;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AudienceNetworkAds;
import com.callafen.hetgetij.helpers.BillingHelper;

public class Globals extends Application implements BillingHelper.BillingHelperListener {
    public static final String TAG = "GlobalsTAG";
    private RequestQueue mRequestQueue;
    private static Globals mInstance;

    public float fontScale = 1.0F;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so that classes in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // getInstance() returns null until this line has run.
        mInstance = this;

        if (!AudienceNetworkAds.isInitialized(this)) {
            AudienceNetworkAds.initialize(this);
        }

        try {
            // Throws if the setting is missing, and fontScale then keeps 1.0.
            fontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE);
        } catch (Exception ex) {
            Log.e(TAG, "Error getting font scale", ex);
        }

        BillingHelper.getInstance(this).setBillingHelperListener(this);

    }

    public static synchronized Globals getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Created once, on first use, with the application context, so the queue holds no
            // activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // All requests added here share TAG, so cancelPendingRequests(TAG) cancels them together.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Nothing to cancel if the queue was never created.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    @Override
    public void onPurchaseSuccess() {
    }

    @Override
    public void onPurchaseFailure(BillingResult billingResult) {

    }

    @Override
    public void onPurchaseResult(boolean isPurchased) {
        slaWaardeOp(isPurchased);
    }

    public void slaWaardeOp(boolean isGekocht) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("gekocht", isGekocht);
        // apply() writes to disk asynchronously, but later getBoolean calls in this process see
        // the new value at once.
        editor.apply();
    }
}
