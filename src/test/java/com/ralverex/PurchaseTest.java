/*
 * Runs the in-app purchase flow through the bridge against a product list written to billing.json
 * before each test: loading product details, failed, paid, consumed, acknowledged and restored
 * purchases, and test mode. PlayStoreStandIn.markPaid decides which product ids succeed. The
 * game's side is seen only through the recorded native calls, from which the receipt and signature
 * are cut back out and handed to Purchase_HandledInAppFromLuaSide. A purchase is completed and
 * confirmed only after that hand-back, so the tests check the order of the calls.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.PlayStoreStandIn;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PurchaseTest extends AppTestBase {

    private static final String COINS = "com.ralverex.friends.coins";
    private static final String FULL = "com.ralverex.friends.fullgame";

    /**
     * Runs before every test, so each one starts with the three products written and the app
     * already started.
     */
    @Before
    public void products() throws Exception {
        data("billing.json", "{\"" + COINS + "\": {\"title\": \"Coins\", \"price\": \"$0.99\", \"description\": \"500 coins\"},"
                + "\"" + FULL + "\": {\"title\": \"Full game\", \"price\": \"$4.99\", \"description\": \"All levels\"},"
                + "\"android.test.purchased\": {\"title\": \"Test\", \"price\": \"$0\", \"description\": \"\"}}");
        start();
    }

    /**
     * Reads the message of the newest dialog, so it assumes a popup has been shown.
     */
    private static String popupMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void detailsAreLoadedThenTheGameIsTold() {
        // Once the details have loaded, the game is told through a single call.
        BigFishNativeBridge.InAppPurchaseManager_InitPricesCompleted();
        idle();
        assertEquals(Arrays.asList("nativeIAPHandlerOnInAppPurchaseManagerInited()"), calls());
        assertEquals("Coins", BigFishNativeBridge.IAPHandler_GetIAPProperty("title", 0));
        // Index 0 is the coins product and index 1 the full game.
        assertEquals("$4.99", BigFishNativeBridge.IAPHandler_GetIAPProperty("price", 1));
        assertEquals("All levels", BigFishNativeBridge.IAPHandler_GetIAPProperty("description", 1));
        // Index 2 and an unknown property name both read as empty.
        assertEquals("", BigFishNativeBridge.IAPHandler_GetIAPProperty("price", 2));
        assertEquals("", BigFishNativeBridge.IAPHandler_GetIAPProperty("colour", 0));
    }

    @Test
    public void unpaidPurchasesFail() {
        BigFishNativeBridge.InAppPurchaseManager_PurchaseConsumableIAP(COINS);
        idle();
        // OnUnlockNowPressed buys the full-game product, as the FULL id in its calls shows.
        BigFishNativeBridge.OnUnlockNowPressed();
        idle();
        // An unpaid id gives a false callback with an empty receipt and signature, followed by a
        // failure call.
        assertEquals(Arrays.asList("nativeIAPHandlerOnPurchaseCallback(" + COINS + ", false, , )", "nativeOnPurchaseFailed(" + COINS + ")",
                "nativeIAPHandlerOnPurchaseCallback(" + FULL + ", false, , )", "nativeOnPurchaseFailed(" + FULL + ")"), calls());
    }

    @Test
    public void paidConsumableIsConsumedOnceTheGameHandledIt() {
        PlayStoreStandIn.markPaid(COINS);
        BigFishNativeBridge.InAppPurchaseManager_PurchaseConsumableIAP(COINS);
        idle();
        String call = calls().get(0);
        assertTrue(call, call.startsWith("nativeIAPHandlerOnPurchaseCallback(" + COINS + ", true, {"));
        // The receipt runs from the first '{' to the last '}'. The signature is the text after the
        // last ", " up to the closing parenthesis.
        String receipt = call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1);
        String signature = call.substring(call.lastIndexOf(", ") + 2, call.length() - 1);
        assertTrue(receipt.contains("\"productId\":\"" + COINS + "\""));

        // Handing the receipt back completes the purchase and then confirms the id, in that order.
        BigFishNativeBridge.Purchase_HandledInAppFromLuaSide(signature, receipt);
        idle();
        assertEquals(Arrays.asList("nativeOnPurchaseCompleted(" + COINS + ")", "nativeIAPHandlerConfirmId(" + COINS + ")"),
                calls().subList(1, 3));

        // Consumed: it can be bought again, and nothing is left to restore.
        BigFishNativeBridge.RestorePurchases(true);
        BigFishNativeBridge.InAppPurchaseManager_PurchaseConsumableIAP(COINS);
        idle();
        // Four calls in all: the restore added none, and the new purchase added one successful
        // callback.
        assertEquals(4, calls().size());
        assertTrue(calls().get(3).startsWith("nativeIAPHandlerOnPurchaseCallback(" + COINS + ", true"));
    }

    @Test
    public void nonConsumableIsAcknowledgedAndRestored() {
        PlayStoreStandIn.markPaid(FULL);
        // Restoring before anything has been bought shows the nothing-to-restore popup.
        BigFishNativeBridge.RestorePurchases(true);
        idle();
        assertEquals("There were no purchases to restore.", popupMessage());

        // FULL is marked paid, so unlocking succeeds, but the game has not handled it yet.
        BigFishNativeBridge.OnUnlockNowPressed();
        idle();
        // Interrupted before the game handled it: reported again.
        BigFishNativeBridge.Purchase_RestoreInterruptedPurchases();
        idle();
        // Restoring interrupted purchases repeats the very same callback, receipt included.
        assertEquals(calls().get(0), calls().get(1));
        String call = calls().get(0);
        // An empty signature is passed here, and the hand-back still completes and confirms the
        // purchase.
        BigFishNativeBridge.Purchase_HandledInAppFromLuaSide("", call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1));
        idle();
        BigFishNativeBridge.Purchase_RestoreInterruptedPurchases();
        BigFishNativeBridge.OnAlreadyPurchasedPressed();
        idle();
        BigFishNativeBridge.RestorePurchases(true);
        idle();
        // After the one completion and confirm from the hand-back, the later calls only report
        // FULL as completed again.
        assertEquals(Arrays.asList("nativeOnPurchaseCompleted(" + FULL + ")", "nativeIAPHandlerConfirmId(" + FULL + ")",
                "nativeOnPurchaseCompleted(" + FULL + ")", "nativeOnPurchaseCompleted(" + FULL + ")"), calls().subList(2, 6));
        // The restore popup names the id that was restored.
        assertEquals("Restored: " + FULL, popupMessage());
    }

    @Test
    public void testModeBuysPlaysTestProduct() {
        PlayStoreStandIn.markPaid("android.test.purchased");
        // In test mode, buying FULL goes through the test product id, and its receipt comes back
        // under FULL's callback.
        BigFishNativeBridge.Purchase_SetTestMode(1);
        BigFishNativeBridge.InAppPurchaseManager_PurchaseNonConsumableIAP(FULL);
        idle();
        assertTrue(calls().get(0).startsWith("nativeIAPHandlerOnPurchaseCallback(" + FULL + ", true, {"));
        assertTrue(calls().get(0).contains("\"productId\":\"android.test.purchased\""));

        BigFishNativeBridge.Purchase_SamsungSetOperationModeTest();
        idle();
        // The purchase controller has no such method, so the bridge only logs that fact.
        assertTrue(logged("BigFishNativeBridge", "IPurchaseController has no method Samsung_SetOperationModeTest"));
    }
}
