/*
 * Supplies one identifier string per app install, read from private SharedPreferences or, on first
 * use, generated as a random UUID and stored. Double-checked locking on the volatile field means
 * only one thread generates and saves the value. Later calls return the cached field without
 * taking the lock.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIdHelper {

    private static volatile String deviceId;

    /// Получить идентификатор устройства или генерировать идентификатор устройства
    /// <param name="context">Контекст/param>
    /// <returns>
    ///    ID устройства (уникальный Guid на устройство)
    public static String getDeviceId(Context context) {
        if (deviceId == null){
            synchronized (DeviceIdHelper.class){
                // This second null check inside the lock stops a thread that waited on the lock
                // from generating another UUID after a different thread has already set one.
                if (deviceId == null) {
                    try {
                        String key = "device_id";
                        SharedPreferences sharedPreferences = context.getSharedPreferences(key + ".xml", Context.MODE_PRIVATE);
                        String storedDeviceId = sharedPreferences.getString(key, null);
                        if (storedDeviceId != null) {
                            deviceId = storedDeviceId;
                        } else {
                            deviceId = UUID.randomUUID().toString();
                            // commit writes synchronously, so the value is on disk before this
                            // method returns.
                            sharedPreferences.edit().putString(key, deviceId).commit();
                        }
                    } catch (Exception e) {
                        // Any failure caches an empty string, which is then returned on every
                        // later call in this process without a retry.
                        deviceId = "";
                    }
                }
            }
        }
        return deviceId;
    }
}
