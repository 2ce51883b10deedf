/*
 * Creates one FirestoreCatalog on the first getController call and returns it as the nested
 * FirestoreCatalogApi from then on. FirebaseAuthController still calls FirestoreCatalog directly
 * to set up the Catalog Firebase app.
 */
package com.ralverex.firebase;

/**
 * Supplies the one FirestoreCatalogApi of the app.
 */
public class FirestoreCatalogProvider
{
    private static FirestoreCatalogApi cachedController;

    public static FirestoreCatalogApi getController()
    {
        if (cachedController == null)
        {
            cachedController = new FirestoreCatalog();
        }

        return cachedController;
    }

    public interface FirestoreCatalogApi
    {
        void loadCatalog();
        int getDatabaseItemCount();
        String getDatabaseItem(int i);
        int getFirestoreItemCount();
        String getFirestoreItem(int i);
        void uploadCatalogValue(String value);
    }
}
