/*
 * Connects the game's purchase calls to Play Billing and reports each step through
 * BigFishNativeBridge. Product details are fetched once the game's prices are set up, and they are
 * cached by product id. A purchase remembers the game's product id, launches the billing flow, and
 * hands the result from onPurchasesUpdated to the game along with its JSON and signature. The
 * purchase then waits in the unhandled maps until the game calls handleInAppFromLuaSide, which
 * consumes or acknowledges it and completes it. Every billing call first passes through
 * whenConnected, which connects on demand.
 */
package game;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ralverex.R;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Purchases through Google Play Billing.
 */
public class GooglePlayPurchaseController implements IPurchaseController, PurchasesUpdatedListener {

    /**
     * Play's reserved product that any test purchase buys while test mode is on.
     */
    static final String TEST_PRODUCT = "android.test.purchased";

    private final Logger logger = Logger.create("GooglePlayPurchaseController");
    private final BillingClient billingClient;
    /**
     * Filled by queryDetails and keyed by Play product id; entries are added or replaced, never
     * removed.
     */
    private final Map<String, SkuDetails> details = new HashMap<>();
    /**
     * Purchases reported to the game and not yet finished, and their game product ids, by
     * purchase data.
     */
    private final Map<String, Purchase> unhandledPurchases = new HashMap<>();
    private final Map<String, String> unhandledProductIds = new HashMap<>();
    /**
     * The game's product ids, in the order that getIapProperty's index refers to. Empty until
     * onInitPricesCompleted runs.
     */
    private String[] productIds = new String[0];
    /**
     * onPurchasesUpdated reports every result under this id, which belongs to the most recent
     * purchase call.
     */
    private String pendingProductId;
    /**
     * Any non-zero value makes purchases buy TEST_PRODUCT.
     */
    private int testMode;
    /**
     * Set by the setup callback and cleared on disconnect; while it is false, the next call starts
     * a new connection.
     */
    private boolean isConnected;

    public GooglePlayPurchaseController(Context context) {
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    private static boolean isOk(BillingResult result) {
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    private void whenConnected(Runnable action) {
        // Runs the action at once when connected. Otherwise the action waits for setup, and if
        // setup fails it is dropped and only the error is logged.
        if (isConnected) {
            action.run();
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                isConnected = isOk(result);

                if (isConnected) {
                    action.run();
                } else {
                    logger.error("Billing setup failed: " + result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isConnected = false;
            }
        });
    }

    private void queryDetails(List<String> skus, Runnable then) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (result, list) -> {
            // A null list adds no details, but the follow-up still runs, so callers must cope with
            // products that have no details.
            if (list != null) {
                for (SkuDetails skuDetails : list) {
                    details.put(skuDetails.getSku(), skuDetails);
                }
            }

            then.run();
        });
    }

    @Override
    public void onInitPricesCompleted() {
        productIds = BigFishNativeBridge.getAllIapIds();
        // The game is told the store is ready only after details for all its ids were queried. If
        // the connection cannot be made, it is never told.
        whenConnected(() -> queryDetails(Arrays.asList(productIds), BigFishNativeBridge::notifyInAppManagerInitialized));
    }

    /**
     * The title, price or description of the index-th product, "" when unknown.
     */
    @Override
    public String getIapProperty(String property, int index) {
        // An index outside productIds, or a product Play returned no details for, gives "".
        SkuDetails skuDetails = index >= 0 && index < productIds.length ? details.get(productIds[index]) : null;

        if (skuDetails == null) {
            return "";
        }

        switch (property) {
            case "title": return skuDetails.getTitle();
            case "price": return skuDetails.getPrice();
            case "description": return skuDetails.getDescription();
            default: return "";
        }
    }

    @Override
    public void purchaseConsumable(String productId) {
        purchase(productId);
    }

    @Override
    public void purchaseNonConsumable(String productId) {
        purchase(productId);
    }

    private void purchase(String productId) {
        // In test mode Play sells TEST_PRODUCT, but the game's id is still kept for every report:
        // buying "gems" buys TEST_PRODUCT and reports "gems".
        String sku = testMode != 0 ? TEST_PRODUCT : productId;
        pendingProductId = productId;

        whenConnected(() -> {
            // Cached details launch at once. Otherwise that one product is queried first, and a
            // product still unknown afterwards fails in launchPurchase.
            if (details.containsKey(sku)) {
                launchPurchase(productId, details.get(sku));
            } else {
                queryDetails(Collections.singletonList(sku), () -> launchPurchase(productId, details.get(sku)));
            }
        });
    }

    private void launchPurchase(String productId, SkuDetails skuDetails) {
        if (skuDetails == null) {
            logger.error("Unknown product " + productId);
            reportFailure(productId);
            return;
        }

        BillingResult result = billingClient.launchBillingFlow(Cocos2dxActivity.getContext(),
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());

        // A non-OK result means the flow never opened. When it does open, the outcome arrives
        // later in onPurchasesUpdated.
        if (!isOk(result)) {
            logger.error("Purchase of " + productId + " not started: " + result.getDebugMessage());
            reportFailure(productId);
        }
    }

    private void reportFailure(String productId) {
        // The game hears of a failure twice: first a failed purchase callback with an empty
        // receipt and signature, then onPurchaseFailed.
        BigFishNativeBridge.onPurchaseCallback(productId, false, "", "");
        BigFishNativeBridge.onPurchaseFailed(productId);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A purchase the user cancels also arrives here with a non-OK code, and it is reported as
        // a failure like any other.
        if (!isOk(result) || purchases == null) {
            logger.info("Purchase not made: " + result.getDebugMessage());
            reportFailure(pendingProductId);
            return;
        }

        for (Purchase purchase : purchases) {
            reportPurchase(pendingProductId, purchase);
        }
    }

    /**
     * The game gets the purchase with its receipt and signature, and answers through
     * handleInAppFromLuaSide once it has handled it.
     */
    private void reportPurchase(String productId, Purchase purchase) {
        // Both maps are keyed by the purchase JSON the game receives, which the game has to send
        // back as signedData in handleInAppFromLuaSide.
        unhandledPurchases.put(purchase.getOriginalJson(), purchase);
        unhandledProductIds.put(purchase.getOriginalJson(), productId);
        BigFishNativeBridge.onPurchaseCallback(productId, true, purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Finishes the purchase the game has handled: a consumable is consumed, anything else
     * acknowledged; then the game is told it is complete.
     */
    @Override
    public void handleInAppFromLuaSide(String dataSignature, String signedData) {
        // Both entries are removed first, so a repeated call with the same data finds nothing and
        // only logs a warning.
        Purchase purchase = unhandledPurchases.remove(signedData);
        String productId = unhandledProductIds.remove(signedData);

        if (purchase == null) {
            logger.warning("No purchase waits for that data");
            return;
        }

        // Whether a purchase is consumable depends on the game's id, not on the Play product.
        if (BigFishNativeBridge.isIdConsumable(productId)) {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    (result, token) -> onPurchaseFinished(productId, result));
        } else if (!purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(),
                    result -> onPurchaseFinished(productId, result));
        } else {
            // An already acknowledged purchase completes at once, with no further billing call.
            completePurchase(productId);
        }
    }

    private void onPurchaseFinished(String productId, BillingResult result) {
        // The purchase has already left the unhandled maps, so nothing here retries it.
        // restoreInterruptedPurchases can report it again while it stays unacknowledged.
        if (!isOk(result)) {
            logger.error("Purchase of " + productId + " not finished: " + result.getDebugMessage());
            BigFishNativeBridge.onPurchaseFailed(productId);
            return;
        }

        completePurchase(productId);
    }

    private void completePurchase(String productId) {
        // Completion is reported first, then the id is confirmed to the game.
        BigFishNativeBridge.onPurchaseCompleted(productId);
        BigFishNativeBridge.confirmPurchaseId(productId);
    }

    /**
     * Reports again the purchases that were paid but never finished.
     */
    @Override
    public void restoreInterruptedPurchases() {
        whenConnected(() -> billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            for (Purchase purchase : purchases) {
                if (!purchase.isAcknowledged()) {
                    // Each purchase that is still unacknowledged is reported as a fresh purchase
                    // under its first Play product id. That puts it back in the unhandled maps to
                    // wait for the game again.
                    reportPurchase(purchase.getSkus().get(0), purchase);
                }
            }
        }));
    }

    /**
     * Tells the game of every owned product; unless silent, a popup says what was restored.
     */
    @Override
    public void restorePurchases(boolean isSilent) {
        whenConnected(() -> billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            List<String> restored = new ArrayList<>();

            // Every owned in-app purchase counts, acknowledged or not, and the game is told it is
            // complete without any consume or acknowledge.
            for (Purchase purchase : purchases) {
                String productId = purchase.getSkus().get(0);
                restored.add(productId);
                BigFishNativeBridge.onPurchaseCompleted(productId);
            }

            if (!isSilent) {
                Cocos2dxActivity activity = Cocos2dxActivity.getContext();
                // The done message gets the ids joined with ", ", so two products show as "a, b".
                activity.showDialog(activity.getString(R.string.restore_title), restored.isEmpty()
                        ? activity.getString(R.string.restore_nothing)
                        : activity.getString(R.string.restore_done, String.join(", ", restored)));
            }
        }));
    }

    @Override
    public void restorePurchasesWithPopup() {
        restorePurchases(false);
    }

    @Override
    public void unlockFullGame() {
        // The full-game product id comes from the FullGameIapId setting and is bought as a
        // non-consumable, so it is acknowledged rather than consumed.
        purchaseNonConsumable(BigFishNativeBridge.getController().getSetting("FullGameIapId"));
    }

    @Override
    public void setTestMode(int testMode) {
        this.testMode = testMode;
    }
}
