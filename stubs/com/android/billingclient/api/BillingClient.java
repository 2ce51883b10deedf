package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for Play Billing's client, over PlayStoreStandIn. Answers arrive on the main looper.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ERROR = 6;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; Play Billing's builder records that pending purchases are enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds here and onBillingServiceDisconnected is never called, whereas
        // Play Billing binds to the Play Store service, which can fail or disconnect.
        mainThread.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        mainThread.post(() -> {
            try {
                detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), PlayStoreStandIn.details(params.skus));
            } catch (Exception e) {
                detailsListener.onSkuDetailsResponse(result(BillingResponseCode.ERROR, e.getMessage()), null);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();

        for (Purchase purchase : PlayStoreStandIn.owned.values()) {
            if (purchase.getSkus().contains(sku)) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
            }
        }

        mainThread.post(() -> {
            try {
                // No purchase screen is shown and the activity goes unused; the outcome comes
                // straight from PlayStoreStandIn, while Play Billing opens its purchase flow on
                // that activity.
                Purchase purchase = PlayStoreStandIn.buy(context.getPackageName(), sku);

                if (purchase == null) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                } else {
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
                }
            } catch (Exception e) {
                listener.onPurchasesUpdated(result(BillingResponseCode.ERROR, e.getMessage()), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean removed = PlayStoreStandIn.owned.remove(params.purchaseToken) != null;
        mainThread.post(() -> consumeListener.onConsumeResponse(
                result(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Purchase purchase = PlayStoreStandIn.owned.get(params.purchaseToken);

        if (purchase != null) {
            purchase.acknowledged = true;
        }

        mainThread.post(() -> ackListener.onAcknowledgePurchaseResponse(
                result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "")));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener purchasesListener) {
        // skuType is ignored and every owned purchase is returned, whereas Play Billing returns
        // only purchases of the type asked for.
        mainThread.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""),
                new ArrayList<>(PlayStoreStandIn.owned.values())));
    }
}
