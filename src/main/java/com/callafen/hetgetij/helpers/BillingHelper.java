/*
 * Connects to Google Play Billing through one shared instance, loads product details for the two
 * subscription IDs, and checks which owned subscriptions or one-time purchases unlock the app.
 * getInstance creates the instance, and its constructor starts the connection; when setup
 * succeeds, it queries product details and existing purchases side by side. Purchase checks and
 * completed purchases both end in BillingHelperListener.onPurchaseResult, while problems setting
 * up a purchase flow go to onPurchaseFailure. purchaseSubscriptionV2 works only after the product
 * details query has filled productDetailsList, and the outcome of a launched flow comes back
 * through onPurchasesUpdated. Unacknowledged purchases found along either path are acknowledged.
 */
package com.callafen.hetgetij.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingHelper implements PurchasesUpdatedListener {

    private static final String TAG = "BillingHelper";
    /**
     * Purchases of either subscription ID count as an active subscription in
     * handleSubscriptionPurchases, but purchaseSubscriptionV2 only sells SUBSCRIPTION_ID_V2.
     */
    private static final String SUBSCRIPTION_ID = "com.callafen.hetgetij.abonnement249";
    private static final String SUBSCRIPTION_ID_V2 = "com.callafen.hetgetij.abonnement449";
    /**
     * The one-time product checked by handleInAppPurchases; queryProductDetails does not request
     * details for it.
     */
    private static final String  INAPP_ID = "hetgetij_pro";
    /**
     * Created lazily by getInstance under the class lock and kept for the life of the process.
     */
    private static BillingHelper instance;
    private BillingClient billingClient;
    private final Context context;
    /**
     * Filled by the product details callback and read by purchaseSubscriptionV2; it stays empty
     * until that query has returned at least one product.
     */
    private List<ProductDetails> productDetailsList = new ArrayList<>();

    private BillingHelper(Context context) {
        this.context = context;
        initializeBillingClient();
    }

    public static synchronized BillingHelper getInstance(Context context) {
        if (instance == null) {
            // Storing the application context means the long-lived instance never holds on to
            // whichever Activity or other Context was passed in.
            instance = new BillingHelper(context.getApplicationContext());
        }
        return instance;
    }

    public interface BillingHelperListener {
        void onPurchaseSuccess();
        void onPurchaseFailure(BillingResult billingResult);
        void onPurchaseResult(boolean isPurchased);
    }

    /**
     * Only one listener is held, and each set call replaces the previous one; every callback site
     * checks for null, so results arriving with no listener are dropped.
     */
    private BillingHelperListener billingHelperListener;

    public void setBillingHelperListener(BillingHelperListener listener) {
        this.billingHelperListener = listener;
    }

    private void initializeBillingClient() {
        // setListener(this) routes results of launched purchase flows to onPurchasesUpdated;
        // enabling pending one-time purchases is why handlePurchase can see the PENDING state.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .build();
        // startConnection is asynchronous, so the client is not ready when the constructor
        // returns, and calls made before setup finishes fail their isReady checks.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Billing setup successful");
                    // Both queries are asynchronous and start back to back, so their results can
                    // arrive in either order.
                    queryProductDetails();
                    querySubscriptionAndInAppPurchases();
                } else {
                    Log.e(TAG, "Billing setup failed: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; connect() is the way to rebuild the client
                // afterwards.
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }


    /**
     * Each call reports to the listener once. It reports false if the client is not ready or
     * either query fails; otherwise it reports true when a subscription or the one-time product is
     * found. For example, one PURCHASED abonnement449 subscription with no in-app purchases gives
     * true || false, so true.
     */
    public void querySubscriptionAndInAppPurchases() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            onPurchaseResult(false);
            return;
        }

        // Query subscription purchases first
        QueryPurchasesParams querySubsParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(querySubsParams, (billingResult, purchaseList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                boolean subscriptionPurchaseFound = handleSubscriptionPurchases(purchaseList);

                QueryPurchasesParams querySubParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

                // The in-app query starts only inside the successful subscription callback, so
                // both found flags are known together for the combined result below.
                billingClient.queryPurchasesAsync(querySubParams, (subBillingResult, subPurchaseList) -> {
                    if (subBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        boolean inAppPurchaseFound = handleInAppPurchases(subPurchaseList);

                        Log.i(TAG, "Sub of In app gevonden, Sub = " + subscriptionPurchaseFound + ", In-app = " + inAppPurchaseFound);

                        // Take action by the results of both subscription and in-app purchase queries
                        onPurchaseResult(subscriptionPurchaseFound || inAppPurchaseFound);

                    } else {
                        Log.e(TAG, "Query in-app purchases failed: " + subBillingResult.getResponseCode());
                        onPurchaseResult(false);
                    }
                });
            } else {
                Log.e(TAG, "Query subscription purchases failed: " + billingResult.getResponseCode());
                onPurchaseResult(false);
            }
        });
    }

    /**
     * Scans every purchase instead of stopping at the first match, so each matching unacknowledged
     * subscription gets acknowledged; a null or empty list yields false. The found flag does not
     * wait for the acknowledgement to finish.
     */
    private boolean handleSubscriptionPurchases(List<Purchase> purchaseList) {
        boolean purchaseFound = false;
        if (purchaseList != null && !purchaseList.isEmpty()) {
            for (Purchase purchase : purchaseList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                        (purchase.getProducts().contains(SUBSCRIPTION_ID) || purchase.getProducts().contains(SUBSCRIPTION_ID_V2)) &&
                        isSubscriptionValid(purchase)) {

                    if (!purchase.isAcknowledged()) {
                        // Acknowledge the subscription purchase
                        acknowledgePurchase(purchase.getPurchaseToken());
                    }
                    purchaseFound = true;
                }
            }
        }
        return purchaseFound;
    }

    /**
     * Same scan as handleSubscriptionPurchases, applied to the one-time product and without the
     * validity check.
     */
    private boolean handleInAppPurchases(List<Purchase> purchaseList) {
        boolean purchaseFound = false;
        if (purchaseList != null && !purchaseList.isEmpty()) {
            for (Purchase purchase : purchaseList) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                        purchase.getProducts().contains(INAPP_ID)) {

                    if (!purchase.isAcknowledged()) {
                        // Acknowledge the one-time purchase
                        acknowledgePurchase(purchase.getPurchaseToken());
                    }
                    purchaseFound = true;
                }
            }
        }
        return purchaseFound;
    }

    private void onPurchaseResult(boolean isPurchased) {
        if (billingHelperListener != null) {
            billingHelperListener.onPurchaseResult(isPurchased);
        }
    }

    /**
     * Acknowledgement used by the purchase queries: its outcome is only logged and does not change
     * the result already reported to the listener.
     */
    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Purchase acknowledged: " + purchaseToken);
                } else {
                    Log.e(TAG, "Failed to acknowledge purchase: " + billingResult.getResponseCode());
                }
            }
        });
    }
    /**
     * Requests details for both subscription products; the callback appends what it receives to
     * productDetailsList for purchaseSubscriptionV2.
     */
    private void queryProductDetails() {
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        new java.util.ArrayList<QueryProductDetailsParams.Product>() {{
                            add(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("com.callafen.hetgetij.abonnement249")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build());
                            add(QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("com.callafen.hetgetij.abonnement449")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build());
                        }}
                ).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // This local list shadows the field, which is why the field is reached through
                // this below.
                List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    this.productDetailsList.addAll(productDetailsList);
                    Log.i(TAG, "Successfully queried " + productDetailsList.size() + " product details");
                    for (ProductDetails productDetails : productDetailsList) {
                        // Process each product details
                        Log.d(TAG, "Product: " + productDetails.getProductId() + ", Title: " + productDetails.getTitle());
                    }
                } else {
                    Log.w(TAG, "No product details found");
                }
            } else {
                Log.e(TAG, "Failed to query product details: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Needs product details loaded first. An empty list or a missing SUBSCRIPTION_ID_V2 entry is
     * reported through onPurchaseFailure with a locally built ERROR result, and no flow is
     * launched.
     */
    public void purchaseSubscriptionV2(Activity activity) {
        if (productDetailsList.isEmpty()) {
            Log.e(TAG, "Product details list is empty");
            if (billingHelperListener != null) {
                billingHelperListener.onPurchaseFailure(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                        .setDebugMessage("Product details list is empty")
                        .build());
            }
            return;
        }

        ProductDetails productDetails = null;
        for (ProductDetails details : productDetailsList) {
            if (details.getProductId().equals(SUBSCRIPTION_ID_V2)) {
                productDetails = details;
                break;
            }
        }

        if (productDetails == null) {
            Log.e(TAG, "Product details not found for: " + SUBSCRIPTION_ID_V2);
            if (billingHelperListener != null) {
                billingHelperListener.onPurchaseFailure(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                        .setDebugMessage("Product details not found for: " + SUBSCRIPTION_ID_V2)
                        .build());
            }
            return;
        }

        // Uses the first subscription offer's token, because the billing flow for a subscription
        // needs an offer token alongside the product details.
        String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                        Collections.singletonList(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .setOfferToken(offerToken)
                                        .build()
                        )
                )
                .build();

        // The purchase outcome is not returned here; it arrives later in onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }


    private boolean isSubscriptionValid(Purchase purchase) {
        long lAankoopUnixTijd = purchase.getPurchaseTime();
        // Purchase time is in milliseconds, so dividing by 1000 puts it in seconds, like the
        // current time below.
        long lAankoopUnixTijdUur = (lAankoopUnixTijd) / 1000;
        long lUnixTijdEindeGeldigheid = lAankoopUnixTijdUur + 31556926; // 1 jaar na aankoop is de geldigheid vervallen
        long lUnixTijdNuUur = System.currentTimeMillis() / 1000;
        long verschilTijd = lUnixTijdEindeGeldigheid - lUnixTijdNuUur;
        Log.i(TAG, "isSubscriptionValid? aankooptijd " + lAankoopUnixTijd  + " geldigtot "+  lUnixTijdEindeGeldigheid + " tijdnu " + lUnixTijdNuUur + " verschiltijd " + verschilTijd);
        return true;
    }

    /**
     * Builds and connects a new client only when the current one is not ready, for example after a
     * disconnect or a failed setup.
     */
    public void connect() {
        if (!billingClient.isReady()) {
            initializeBillingClient();
        }
    }

    public boolean isBillingClientReady() {
        return billingClient != null && billingClient.isReady();
    }



    /**
     * Handles purchases from a completed purchase flow without checking product IDs. A PURCHASED
     * purchase reports true once acknowledged, or straight away if already acknowledged, and
     * reports false if acknowledgement fails. PENDING and unspecified purchases are only logged,
     * and the listener is not called.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Purchase acknowledged successfully
                            onPurchaseResult(true);
                        } else {
                            Log.e(TAG, "Failed to acknowledge purchase: " + billingResult.getDebugMessage());
                            onPurchaseResult(false);
                        }
                    }
                });
            } else {
                onPurchaseResult(true);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.i(TAG, "Purchase is pending: " + purchase.getPurchaseToken());
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            Log.i(TAG, "Purchase state is unspecified for: " + purchase.getPurchaseToken());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }  else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Gebruiker brak af
            Log.d(TAG,"User Canceled" + billingResult.getResponseCode());
        } else {
            Log.d(TAG,"onPurchasesUpdated error: " + billingResult.getDebugMessage());
        }
    }
}
