/*
 * Provides device-description helpers: an identifier from the platform's ANDROID_ID setting with
 * DeviceIdHelper's stored UUID as a fallback, and a model string built from Build fields. It also
 * guesses whether the device is an emulator from the product name, and logs all of this with the
 * package name and game version.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import logging.Logger;

import com.ralverex.bigfish.BigFishNativeBridge;

public class MiscHelper {
    /**
     * Получить идентификатор устройства или генерировать идентификатор устройства
     * @param context контекст
     * @return ID устройства
     */
    public static String getDeviceIdentifier(Context context){
        try {
            return android.provider.Settings.Secure.getString(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // The fallback runs only when getString throws; a null result from the platform is
            // returned unchanged.
            return DeviceIdHelper.getDeviceId(context);
        }
    }

    /**
     * Получить определение модели устройства
     * @return Модель устройства
     */
    public static String getDeviceModelInfo(){
        // For example, model M1, product p1 and API 33 give model=M1;product=p1;api=33.
        return String.format("model=%s;product=%s;api=%s", Build.MODEL, Build.PRODUCT, Integer.toString(Build.VERSION.SDK_INT));
    }

    /**
     * Проверка, является ли приложение запущенным на эмуляторе
     * @return true, если является, иначе false
     */
    public static boolean isEmulator() {
        String product = Build.PRODUCT;
        boolean isEmulator = false;
        // Flags a product that is exactly sdk or contains _sdk, sdk_ or vbox86; for example,
        // sdk_x86 is flagged, and a null product gives false.
        if (product != null) {
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
            isEmulator |= product.contains("vbox86");
        }
        return isEmulator;
    }

    public static void logDeviceInfo(Activity activity){
        // Logs a single line such as model=M1;product=p1;api=33;isEmulator=false.
        log.info(getDeviceModelInfo() + String.format(";isEmulator=%s", isEmulator()));

        // The package name comes from the application context, and the game version comes from the
        // native bridge.
        log.info(String.format("PackageName = %s; GameVersion = %s", activity.getApplicationContext().getPackageName(), BigFishNativeBridge.GetGameVersion()));
    }

    private static final Logger log = Logger.create("MiscHelper");
}
