// Stands in for Play Billing: connects, lists SKU details from billing-skus.json, and every purchase ends unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public class BillingClient {
    // Only tests (in this package) set it: the next purchase flow then ends paid.
    static boolean payNextPurchase;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is unused here, while Play Billing's builder needs it to reach the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports OK; Play Billing can report a failed setup or later call
     * onBillingServiceDisconnected, which this stub never does.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        int code = BillingResponseCode.OK;
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-skus.json")) {
            JSONArray all = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                if (params.skus.contains(o.getString("productId")) && params.type.equals(o.getString("type"))) {
                    details.add(new SkuDetails(o.toString()));
                }
            }
        } catch (IOException | JSONException e) {
            code = BillingResponseCode.ERROR;
            details = null;
        }
        BillingResult result = new BillingResult(code);
        List<SkuDetails> answer = details;
        main.post(() -> detailsListener.onSkuDetailsResponse(result, answer));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(payNextPurchase ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED);
        List<Purchase> bought = payNextPurchase
                ? Collections.singletonList(new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString())) : null;
        payNextPurchase = false;
        main.post(() -> listener.onPurchasesUpdated(result, bought));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Always answers with no purchases, while Play Billing lists the owned purchases not yet
     * consumed.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        main.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        main.post(() -> consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; Play Billing's build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
