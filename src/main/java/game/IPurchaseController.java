/*
 * Declares a store controller's operations: a prices-ready notice, indexed product properties,
 * consumable and non-consumable purchases, signed purchase data, restores, a full-game unlock and
 * a test mode.
 */
package game;

/**
 * The store's purchases, as the bridge calls them.
 */
public interface IPurchaseController {
    void onInitPricesCompleted();

    String getIapProperty(String property, int index);

    void purchaseConsumable(String productId);

    void purchaseNonConsumable(String productId);

    void handleInAppFromLuaSide(String dataSignature, String signedData);

    void restoreInterruptedPurchases();

    void restorePurchases(boolean isSilent);

    void restorePurchasesWithPopup();

    void unlockFullGame();

    void setTestMode(int testMode);
}
