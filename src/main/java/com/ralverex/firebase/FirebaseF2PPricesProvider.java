/*
 * Creates one FirebaseF2PPrices on the first getController call and returns that same instance
 * afterwards. It is typed as the nested FirebaseF2PPricesApi, so callers depend only on that
 * interface.
 */
package com.ralverex.firebase;

/**
 * Supplies the one FirebaseF2PPricesApi of the app.
 */
public class FirebaseF2PPricesProvider
{
    private static FirebaseF2PPricesApi cachedController;

    public static FirebaseF2PPricesApi getController()
    {
        if (cachedController == null)
        {
            cachedController = new FirebaseF2PPrices();
        }

        return cachedController;
    }

    public interface FirebaseF2PPricesApi
    {
        int getPrice(String itemId);
        void checkConnection();
        String getDatabaseInfo();
        void loadPrices();
    }
}
