/*
 * Connects an activity to Google Play Billing and to the backend that credits the user. The
 * constructor opens a billing connection, credits any owned purchases not yet consumed, and caches
 * product details for every Item SKU. buy() either asks the backend for the free 1k amount or
 * launches the Play purchase flow. Purchases then arrive at _onPurchasesUpdated and go to
 * consume(), which first has the backend credit the user. Only when the backend succeeds does
 * ConsumeCallback consume the token with Play and report to the stored BoughtCallback.
 */
package de.belrovel.bestbrokers.billing;

import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.backend.Backend;
import de.belrovel.bestbrokers.backend.models.User;
import de.belrovel.bestbrokers.dialogs.DialogFactory;
import de.belrovel.bestbrokers.exceptions.IAPException;
import de.belrovel.global.activities.NetworkActivity;
import de.belrovel.global.backend.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * The Google Play Billing Library hook.
 */
public class BestBrokersBilling {

    /**
     * Static, so it is shared by every instance in the process, and tokens are never removed;
     * consume() ignores any token it has already seen until the process restarts.
     */
    private static HashSet<String> usedTokens = new HashSet<>();

    /**
     * Each SKU string here is requested from Play in the constructor; consume() matches purchases
     * against the same strings, except "1k", which buy() sends only through the backend freebie
     * call.
     */
    public enum Item {
        AMOUNT_1k("1k"),
        AMOUNT_5k("5k"),
        AMOUNT_25k("25k"),
        AMOUNT_75k("75k"),
        AMOUNT_100k("100k"),
        AMOUNT_500k("500k"),
        AMOUNT_1000k("1000k"),
        RESET("reset"),
        REMOVE_ADS("remove_ads");
        final String SKU;

        Item(String sku) {
            SKU = sku;
        }
    }

    /**
     * Called once the constructor's details query returns a non-null list, receiving that whole
     * list.
     */
    public interface DetailsListener {
        void details(List<SkuDetails> details);
    }

    /**
     * Receives true after a freebie succeeds, or after a paid item is credited by the backend and
     * Play reports the consume as OK; it receives false when that consume fails.
     */
    public interface BoughtCallback {
        public void bought(boolean success);
    }
    private NetworkActivity parent;
    private BillingClient billingClient = null;
    private boolean billingEnabled = false;
    private DetailsListener detailsListener;
    /**
     * Only the callback from the latest buy() is kept, so results for purchases found at startup
     * go to whichever callback is set when they finish, or nowhere if it is null.
     */
    private BoughtCallback callback = null;
    private Backend.BestBrokers client;
    /**
     * Keyed by SKU string and empty until the asynchronous query returns, so buying a paid item
     * before then only records an exception.
     */
    private HashMap<String, SkuDetails> detailMap = new HashMap<>();

    /**
     * Initializes Google Play Billing, consumes already purchased items
     * and queries the details of all available in app items.
     */
    public BestBrokersBilling(NetworkActivity activity) {
        parent = activity;
        client = Backend.getInstance(activity).getClient();

        // The listener gets purchases completed through launchBillingFlow; the result code is not
        // checked, and a null list is ignored in _onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
                .setListener((billingResult, purchases) -> {
                    Log.d("BB_BILLING", "onPurchaseUpdated1");
                    _onPurchasesUpdated(billingResult, purchases);
                }).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                //TODO: what to do here? do we care?
                Log.d("BB_BILLING", "onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // On any code other than OK, no purchase can be made, so the error is shown and
                // the activity is closed.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // The billing client is ready. You can query purchases here.
                    billingEnabled = true;
                    // Runs on every successful setup, so purchases left unconsumed by an earlier
                    // session are credited again through the same consume path.
                    consumePurchasedItems();

                    //we ask all available in app items
                    ArrayList<String> skus = new ArrayList<>();
                    for (Item item : Item.values()) {
                        skus.add(item.SKU);
                    }
                    SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                    skuDetailsParamsBuilder.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), (billingResult, skuDetailsList) -> {
                        // Process the result.
                        if (skuDetailsList != null) {
                            detailMap.clear();
                            for (SkuDetails details : skuDetailsList) {
                                detailMap.put(details.getSku(), details);
                            }

                            if (detailsListener != null) {
                                detailsListener.details(skuDetailsList);
                            }
                        } else {
                            // this is unexpected and we should be worried
                            FirebaseCrashlytics.getInstance().recordException(new Throwable("Get Details returned null!"));
                        }
                    });
                } else {
                    // this is unexpected and we should be worried
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("Billing did not initialize correctly"));
                    Toast.makeText(activity, R.string.billing_error, Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            }
        });
    }

    public void setDetailsListener(DetailsListener detailsListener) {
        this.detailsListener = detailsListener;
    }

    /**
     * Each SKU of a purchase is paired with that purchase's token; because consume() skips known
     * tokens, each token reaches the backend at most once per process.
     */
    private void _onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        if (list == null) {
            return;
        }
        for (Purchase purchase : list) {
            for (String sku : purchase.getSkus()) {
                consume(purchase.getPurchaseToken(), sku);
            }
        }
    }

    /**
     * The callback is stored before branching, so it replaces any earlier one even if this
     * purchase cannot start.
     */
    public void buy(Item item, BoughtCallback callback) {
        this.callback = callback;
        // The 1k amount goes straight to the backend with amount "1000"; no Play flow runs and no
        // purchase token exists.
        if (item == Item.AMOUNT_1k) {
            //these are easy freebies..
            client.buyMoneyFree("1000", "true", new FreebieCallback(item.SKU));
        } else {
            SkuDetails details = detailMap.get(item.SKU);
            // Details exist only after the query has returned this SKU, so all three checks must
            // pass before the flow can launch.
            if (billingEnabled && billingClient != null && details != null) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details)
                        .build();
                billingClient.launchBillingFlow(parent, billingFlowParams);
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("Tried to buy, but not initialized.."));
            }
        }

    }

    public void consumePurchasedItems() {
        if (billingClient != null && billingEnabled) {
            // Owned in-app purchases are fed to the same handler as new ones, so both follow one
            // crediting path.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::_onPurchasesUpdated);
        }
    }

    private void consume(String token, String sku) {
        if (usedTokens.contains(token)) {
            return;
        }
        // Marked before the backend call, so a repeated delivery of the same token while the
        // request is in flight is not sent again.
        usedTokens.add(token);
        Log.d("BB_BILLING", "Consuming: " + sku);
        //we tell the backend to give the user the item
        if ("5k".equals(sku)) {
            client.buyMoney("5000", token, sku, new ConsumeCallback(token, sku));
        } else if ("25k".equals(sku)) {
            client.buyMoney("25000", token, sku, new ConsumeCallback(token, sku));
        } else if ("75k".equals(sku)) {
            client.buyMoney("75000", token, sku, new ConsumeCallback(token, sku));
        } else if ("100k".equals(sku)) {
            client.buyMoney("100000", token, sku, new ConsumeCallback(token, sku));
        } else if ("500k".equals(sku)) {
            client.buyMoney("500000", token, sku, new ConsumeCallback(token, sku));
        } else if ("1000k".equals(sku)) {
            client.buyMoney("1000000", token, sku, new ConsumeCallback(token, sku));
        } else if ("remove_ads".equals(sku)) {
            client.removeAds(token, sku, new ConsumeCallback(token, sku));
        } else if ("reset".equals(sku)) {
            client.buyReset(token, sku, new ConsumeCallback(token, sku));
        } else {
            // this is unexpected and we should be worried
            FirebaseCrashlytics.getInstance().recordException(new IAPException("Tried to consume a not supported purchase", sku));
        }
    }

    /**
     * On success it posts the response to the event bus and reports true; on failure it shows only
     * a toast and does not call the callback.
     */
    private class FreebieCallback implements Callback<Response<User>> {
        private final String sku;

        protected FreebieCallback(String sku) {
            this.sku = sku;
        }

        @Override
        public void success(Response<User> response, retrofit.client.Response response2) {
            Backend.bus.post(response);
            if (callback != null)
                callback.bought(true);

        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Toast.makeText(parent, R.string.generic_error_toast, Toast.LENGTH_LONG).show();
        }
    }

    private class ConsumeCallback implements Callback<Response<User>> {

        private final String token;
        private final String sku;

        protected ConsumeCallback(String token, String sku) {
            super();
            this.token = token;
            this.sku = sku;
        }

        @Override
        public void success(Response<User> response,
                            retrofit.client.Response response2) {
            // The updated user is posted first, so listeners refresh even if the later Play
            // consume fails.
            Backend.bus.post(response);
            //this was successful now its actually save to consume
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();
            // Consuming only after the backend succeeded means a failed backend call leaves the
            // purchase owned in Play, so a later startup query offers it for crediting again.
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    // A failed consume is only recorded, because the backend has already credited
                    // the user; the result still reaches the callback as false.
                    boolean success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                    if (!success) {
                        // this error is ignore able, there was a communication problem with google
                        // but everything was done in the backend.. so the user can request one more buy
                        FirebaseCrashlytics.getInstance().recordException(new IAPException("Consume failed!!!! The user can do it once more...", "UserID:" + Backend.getMyID()));
                    }
                    if (callback != null)
                        callback.bought(success);
                }
            });
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // a 403 is silently ignored, any other failure shows the error dialog
            if (retrofitError.getResponse() == null || retrofitError.getResponse().getStatus() != 403) {
                // The dialog's choice is ignored, and the BoughtCallback is not called on this
                // path.
                DialogFactory.getIAPErrorDialog(parent, new DialogFactory.DialogCallback<Boolean>() {
                    @Override
                    public void selected(Boolean aBoolean) {
                    }
                }).show();
            }
        }
    }

}
