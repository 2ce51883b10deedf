package i4;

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
public class f_2 {

    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Map<String, f_2> apps = new LinkedHashMap<>();

    private final String name;
    private final Context context;
    private final o_2 options;

    private f_2(String name, Context context, o_2 options) {
        this.name = name;
        this.context = context.getApplicationContext();
        this.options = options;
    }

    /**
     * The app of that name; it must have been registered.
     */
    public static f_2 o(String name) {
        f_2 app = apps.get(name);

        if (app == null) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        }

        return app;
    }

    /**
     * Every registered app, the default app always among them.
     */
    public static List<f_2> m(Context context) {
        if (!apps.containsKey(DEFAULT_APP_NAME)) {
            int urlId = context.getResources().getIdentifier("firebase_database_url", "string", context.getPackageName());
            o_2 options = new o_2.b_2().d(urlId != 0 ? context.getString(urlId) : "").a();
            apps.put(DEFAULT_APP_NAME, new f_2(DEFAULT_APP_NAME, context, options));
        }

        return new ArrayList<>(apps.values());
    }

    public static f_2 v(Context context, o_2 options, String name) {
        f_2 app = new f_2(name, context, options);
        apps.put(name, app);
        return app;
    }

    public static f_2 defaultApp() {
        return o(DEFAULT_APP_NAME);
    }

    public String getName() {
        return name;
    }

    public o_2 getOptions() {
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
