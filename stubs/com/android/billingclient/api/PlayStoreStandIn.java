package com.android.billingclient.api;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the Play Store behind the billing client. Nobody pays here: a purchase ends
 * cancelled and nothing is owned, unless a test marks the product paid. Product details come from
 * billing.json in the folder named by the system property firebase.stub.dir.
 */
public class PlayStoreStandIn {

    private static final Set<String> paidProducts = new HashSet<>();
    static final Map<String, Purchase> owned = new LinkedHashMap<>();

    /**
     * For tests only: the user pays for this product's purchases from now on.
     */
    public static void markPaid(String productId) {
        paidProducts.add(productId);
    }

    static List<SkuDetails> details(List<String> skus) throws Exception {
        File file = new File(System.getProperty("firebase.stub.dir", "firebase-data"), "billing.json");
        JSONObject products = file.exists()
                ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                : new JSONObject();
        List<SkuDetails> result = new ArrayList<>();

        for (String sku : skus) {
            JSONObject product = products.optJSONObject(sku);

            if (product != null) {
                result.add(new SkuDetails(sku, product.optString("title"), product.optString("price"),
                        product.optString("description")));
            }
        }

        return result;
    }

    /**
     * The purchase the user made, or null when the user did not pay.
     */
    static Purchase buy(String packageName, String sku) throws Exception {
        if (!paidProducts.contains(sku)) {
            return null;
        }

        String token = UUID.randomUUID().toString();
        String json = new JSONObject()
                .put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", packageName)
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", token)
                .toString();
        // The signature here is only a Base64 SHA-256 digest of the JSON, whereas Play signs
        // purchase data with RSA using the app's licensing key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
        Purchase purchase = new Purchase(sku, token, json, Base64.getEncoder().encodeToString(digest));
        owned.put(token, purchase);
        return purchase;
    }
}
