package com.google.firebase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for FirebaseApp. There are no Firebase servers here: an app's data is read from the
 * folder named by the system property firebase.stub.dir, one subfolder per app ("default" for
 * the default app, else the app's name), and writes stay in memory.
 */
public class FirebaseApp {

    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, FirebaseApp> apps = new LinkedHashMap<>();

    private final String name;
    private final Context context;
    private final FirebaseOptions options;

    private FirebaseApp(String name, Context context, FirebaseOptions options) {
        this.name = name;
        this.context = context.getApplicationContext();
        this.options = options;
    }

    /**
     * The app of that name; it must have been registered.
     */
    public static FirebaseApp getInstance(String name) {
        FirebaseApp app = apps.get(name);

        if (app == null) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        }

        return app;
    }

    /**
     * Every registered app, the default app always among them.
     */
    public static List<FirebaseApp> getApps(Context context) {
        // The default app is made here on first call, from the firebase_database_url string
        // resource alone, while the real FirebaseApp gets the default app from its start-up
        // initialization and getApps only lists apps already set up.
        if (!apps.containsKey(DEFAULT_APP_NAME)) {
            int urlId = context.getResources().getIdentifier("firebase_database_url", "string", context.getPackageName());
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setDatabaseUrl(urlId != 0 ? context.getString(urlId) : "").build();
            apps.put(DEFAULT_APP_NAME, new FirebaseApp(DEFAULT_APP_NAME, context, options));
        }

        return new ArrayList<>(apps.values());
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        FirebaseApp app = new FirebaseApp(name, context, options);
        // An app already registered under that name is silently replaced here, while the real
        // initializeApp throws IllegalStateException for a name that already exists.
        apps.put(name, app);
        return app;
    }

    public static FirebaseApp getInstance() {
        // Throws until getApps has registered the default app, since nothing else here creates it.
        return getInstance(DEFAULT_APP_NAME);
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    public File dataFile(String fileName) {
        String folder = name.equals(DEFAULT_APP_NAME) ? "default" : name;
        return new File(new File(System.getProperty("firebase.stub.dir", "firebase-data"), folder), fileName);
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Fails the caller's task, as the real services do without a connection.
     */
    public void checkOnline() throws IOException {
        if (!isOnline()) {
            throw new IOException("Client is offline");
        }
    }

    /**
     * The JSON object of that data file as maps, lists, strings, booleans, longs and doubles;
     * an empty map when the file is missing.
     */
    public Map<String, Object> readJson(String fileName) {
        File file = dataFile(fileName);

        if (!file.exists()) {
            return new LinkedHashMap<>();
        }

        try {
            return toMap(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();

        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }

        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }

        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }

            return list;
        }

        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }

        return value == JSONObject.NULL ? null : value;
    }
}
