/*
 * Lets the user buy the subscription and records whether it is owned. onCreate fetches the shared
 * BillingHelper and registers this activity as its listener, then either queries existing
 * purchases or connects. Tapping the buy button starts the purchase flow only when the client is
 * ready. The helper's callbacks are moved onto the UI thread, and their result is stored as the
 * boolean "gekocht" in the default SharedPreferences. A true result also restarts the app at
 * HoofdActivity.
 */
package com.callafen.hetgetij;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.callafen.hetgetij.helpers.BillingHelper;

/**
 * Implements the helper's listener so purchase and query outcomes are delivered to this instance.
 */
public class BillingActivity extends Activity implements BillingHelper.BillingHelperListener{

    private static final String TAG = "BillingTag";
    
    Button koopknop ;
    TextView status ;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private BillingHelper billingHelper;

    View.OnClickListener buttonKoopOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            subscribe();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billingmain);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        koopknop = findViewById(R.id.koopknop);
        status = findViewById(R.id.status);
        koopknop.setOnClickListener(buttonKoopOnClickListener);
        // Initial status; failures reset it to the same text, and only a confirmed purchase
        // replaces it.
        status.setText(R.string.melding1);

        // Haal de instantie op en registreer deze activity als listener
        billingHelper = BillingHelper.getInstance(this);
        // Registered before querying or connecting so that results from those calls reach this
        // activity.
        billingHelper.setBillingHelperListener(this);

        // When already connected, querying purchases lets an existing subscription be reported
        // through onPurchaseResult without a new purchase.
        if (billingHelper.isBillingClientReady()) {
            billingHelper.querySubscriptionAndInAppPurchases();
        } else {
            // Als de client nog niet klaar is, verbind dan opnieuw
            billingHelper.connect();
        }
    }

    private void subscribe() {
        // A tap while not ready only shows a toast and reconnects; the user has to tap again once
        // connected.
        if(billingHelper.isBillingClientReady()) {
            billingHelper.purchaseSubscriptionV2(this);
        } else {
            showToast("Betaalsysteem is nog niet klaar. Probeer het later opnieuw.");
            // Probeer opnieuw te verbinden als er op wordt geklikt en het nog niet klaar is
            billingHelper.connect();
        }
    }

    @Override
    public void onPurchaseSuccess() {
        runOnUiThread(() -> {
            slaWaardeOp(true);
        });
    }

    @Override
    public void onPurchaseFailure(BillingResult result) {
        runOnUiThread(() -> {
            String foutMelding;
            int foutCode = result.getResponseCode();
            String defaultMelding = result.getDebugMessage();

            // Only the generic ERROR code shows the library's debug message; any other code shows
            // its number, e.g. code 7 gives "Aankoop mislukt: Code 7".
            switch (foutCode) {
                case BillingClient.BillingResponseCode.ERROR:
                    foutMelding = defaultMelding;
                    break;
                default:
                    foutMelding = "Code " + foutCode;
                    break;
            }

            Toast.makeText(this, "Aankoop mislukt: " + foutMelding, Toast.LENGTH_SHORT).show();
            status.setText(R.string.melding1);
        });
    }

    /**
     * Both outcomes are stored, so a query that finds no purchase overwrites an earlier true with
     * false.
     */
    @Override
    public void onPurchaseResult(boolean isGekocht) {
        runOnUiThread(() -> {
            if (isGekocht) {
                slaWaardeOp(true);
            } else {
                slaWaardeOp(false);
            }
        });
    }

    private void slaWaardeOp(boolean isGekocht) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        editor.putBoolean("gekocht", isGekocht);
        editor.apply();
        Log.i("BillingActivity", "Waarde opgeslagen: " + isGekocht);

        // A false value is saved silently, with no status change and no restart.
        if (isGekocht) {
            status.setText(R.string.melding2);
            showToast("Het Getij is opgewaardeerd naar de Pro-Versie");
        }
        if (isGekocht) {
            // start opnieuw:
            restart();
        }
    }

    // Deze methode start de app opnieuw op.
    public void restart() {
        Intent i = new Intent(getApplicationContext(), HoofdActivity.class);
        startActivity(i);

        // Sluit alle draaiende activiteiten af
        finishAffinity();
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate, so the
        // connection is re-established after leaving the app.
        billingHelper.connect();
    }
}
