/*
 * Turns the game's analytics calls into Firebase Analytics events. Custom events carry their
 * string map as bundle parameters, and currency events carry a name and a long value. Each call
 * fetches the FirebaseAnalytics instance from the application context again, so only the singleton
 * itself is kept. getOptions reads Firebase settings through the BigFishNativeBridge controller
 * instead of touching Firebase.
 */
package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.Map;

/**
 * Sends the game's analytics events to Firebase Analytics.
 */
public class AnalyticsManager {

    private static AnalyticsManager instance;

    /**
     * Created on the first call and returned on every later one, so all callers share one manager.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }

        return instance;
    }

    private FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(FriendsApplication.getContext());
    }

    /**
     * Every map entry becomes a string parameter under the same key. An empty map, as reportEvent
     * passes, logs the event with no parameters at all.
     */
    public void sendCustomEvent(String name, Map<String, String> params, boolean flag) {
        Bundle bundle = new Bundle();

        for (Map.Entry<String, String> param : params.entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }

        analytics().logEvent(name, bundle);
    }

    public void reportEarnVirtualCurrency(int quantity, String key) {
        analytics().logEvent("earn_virtual_currency", currencyParams(quantity, key));
    }

    public void reportSpendVirtualCurrency(int quantity, String key) {
        analytics().logEvent("spend_virtual_currency", currencyParams(quantity, key));
    }

    /**
     * Shared by the earn and spend events. The int quantity is widened to a long under "value", so
     * earning 50 "gold" logs virtual_currency_name=gold and value=50.
     */
    private static Bundle currencyParams(int quantity, String key) {
        Bundle bundle = new Bundle();
        bundle.putString("virtual_currency_name", key);
        bundle.putLong("value", quantity);
        return bundle;
    }

    /**
     * The Firebase option of that name ("ApiKey", "ProjectId", ...) from the game settings.
     */
    public String getOptions(String key) {
        // The key gets the "Firebase_" prefix, so asking for "ProjectId" reads the setting
        // "Firebase_ProjectId".
        return BigFishNativeBridge.getController().getSetting("Firebase_" + key);
    }
}
