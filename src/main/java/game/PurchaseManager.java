/*
 * Keeps one lazily created PurchaseManager, which in turn lazily creates a single
 * GooglePlayPurchaseController from the application context on first request, so every caller
 * shares that controller.
 */
package game;

import com.ralverex.FriendsApplication;

public class PurchaseManager {

    private static PurchaseManager instance;
    private IPurchaseController purchaseController;

    public static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }

        return instance;
    }

    public IPurchaseController getPurchaseController() {
        if (purchaseController == null) {
            purchaseController = new GooglePlayPurchaseController(FriendsApplication.getContext());
        }

        return purchaseController;
    }
}
