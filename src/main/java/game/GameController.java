/*
 * Backs the engine's platform requests with Android services. It reads the shipped
 * settings.properties once and keeps it, and stores string values either in SharedPreferences,
 * where they outlive the process, or in a map that lasts only for this run. It also opens URLs and
 * mail, switches the app locale and forwards analytics events. The isShareCrashInfo flag set
 * through setEmailProps decides whether a later mail carries the crash log. copyUserFiles fills
 * the writable directory from the APK assets or from an external copy.
 */
package game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import analytics.AnalyticsManager;

import app.util.FileHelper;
import app.util.MiscHelper;

import com.ralverex.FriendsApplication;
import com.ralverex.R;
import com.ralverex.crashmanager.CrashReporter;
import com.ralverex.permission.PermissionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import logging.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's Java services behind BigFishNativeBridge: settings, stored values, menu buttons,
 * e-mail, analytics events and the user files.
 */
public class GameController {

    private static final Logger logger = Logger.create("GameController");
    /**
     * The engine's language ids, in order: English is 0.
     */
    private static final String[] LANGUAGES = {"en", "zh", "fr", "it", "de", "es", "nl", "ru", "ko",
            "ja", "hu", "pt", "ar", "nb", "pl", "tr", "uk", "ro", "bg"};

    /**
     * Bound to the main looper, so runOnGameThread queues each task on the main thread, where it
     * runs after the work in progress returns.
     */
    private final Handler gameThread = new Handler(Looper.getMainLooper());
    /**
     * Kept only in memory, so values stored through storePlatformValue are gone when the process
     * ends, unlike the user defaults.
     */
    private final Map<String, String> runtimePlatformMap = new HashMap<>();
    /**
     * Null until getSetting first runs.
     */
    private Properties settings;
    private boolean isShareCrashInfo;
    private String currentScene = "";

    public void runOnGameThread(Runnable task) {
        gameThread.post(task);
    }

    private static Context context() {
        return FriendsApplication.getContext();
    }

    private static Activity activity() {
        return Cocos2dxActivity.getContext();
    }

    /**
     * A value of assets/settings.properties, "" when it is missing.
     */
    public String getSetting(String key) {
        // The file is read only on the first call. If reading fails, the empty Properties stays,
        // and every later key returns "" without another attempt.
        if (settings == null) {
            settings = new Properties();
            try (InputStream input = context().getAssets().open("settings.properties")) {
                settings.load(input);
            } catch (IOException e) {
                logger.error("Cannot read the settings: " + e.getMessage());
            }
        }

        return settings.getProperty(key, "");
    }

    private SharedPreferences userDefaults() {
        return context().getSharedPreferences("user_defaults", Context.MODE_PRIVATE);
    }

    public String getUserDefault(String key) {
        // A key that was never saved comes back as "".
        return userDefaults().getString(key, "");
    }

    public void saveUserDefault(String key, String value) {
        // apply writes to disk in the background, but the new value can be read back at once from
        // the same preferences.
        userDefaults().edit().putString(key, value).apply();
    }

    public String getRuntimePlatformValue(String key) {
        String value = runtimePlatformMap.get(key);
        return value != null ? value : "";
    }

    public void storePlatformValue(String key, String value) {
        runtimePlatformMap.put(key, value);
    }

    private void openUrl(String url) {
        // Every menu link goes through an ACTION_VIEW intent started from the engine's activity,
        // so the URL's scheme decides which app opens it.
        activity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void showSupport() {
        openUrl(getSetting("SupportUrl"));
    }

    public void showFeedback() {
        openUrl(getSetting("FeedbackUrl"));
    }

    public void showMoreGames() {
        openUrl(getSetting("MoreGamesUrl"));
    }

    public void showNewsletter() {
        openUrl(getSetting("NewsletterUrl"));
    }

    public void showPrivacyPolicy() {
        openUrl(getSetting("PrivacyPolicyUrl"));
    }

    public void showTermsOfUse() {
        openUrl(getSetting("TermsOfUseUrl"));
    }

    public void openGameStore(String url) {
        openUrl(url);
    }

    public void showRateNow() {
        openUrl("market://details?id=" + context().getPackageName());
    }

    public void showRateTriggered() {
        // The later button only closes the dialog; only the rate button leads on to showRateNow.
        new AlertDialog.Builder(activity())
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> showRateNow())
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }

    public boolean canShowMainMenuRateButton() {
        return Boolean.parseBoolean(getSetting("ShowRateButton"));
    }

    public boolean isNewsletterHidden() {
        return Boolean.parseBoolean(getSetting("NewsletterHidden"));
    }

    private static Intent emailIntent(String to) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
    }

    public boolean canSendEmail() {
        // Probes with an empty mailto: a non-null match means some installed app can handle mail.
        return emailIntent("").resolveActivity(context().getPackageManager()) != null;
    }

    public void setEmailProps(boolean isShareCrashInfo) {
        this.isShareCrashInfo = isShareCrashInfo;
    }

    public void openEmailCompose(String to, String from, String notes) {
        String body = "From: " + from + "\n\n" + notes;

        if (isShareCrashInfo) {
            // The device details and crash log are appended only after setEmailProps(true), and
            // the log is read fresh each time a mail is composed.
            body += "\n\n" + MiscHelper.getDeviceModelInfo() + "\n" + CrashReporter.readLog();
        }

        Intent intent = emailIntent(to);
        // The address goes both into the mailto URI and into EXTRA_EMAIL.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity().startActivity(intent);
    }

    public boolean isInternetConnectionPresent() {
        ConnectivityManager manager = (ConnectivityManager) context()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Having no active network counts as offline.
        return network != null && network.isConnected();
    }

    public String getExternalFolderPath() {
        return context().getExternalFilesDir(null).getAbsolutePath();
    }

    public String getCurrentGameAlias() {
        return getSetting("GameAlias");
    }

    public void setCurrentScene(String name) {
        currentScene = name;
    }

    public String getCurrentScene() {
        return currentScene;
    }

    public void setNativeLocale(int localeId) {
        // An id outside the table falls back to English: 2 gives "fr", while 19 or -1 give "en".
        Locale locale = new Locale(localeId >= 0 && localeId < LANGUAGES.length ? LANGUAGES[localeId] : "en");
        // Both the JVM default and the app resources are switched, so Locale-aware formatting and
        // string resource lookups both follow the game's language.
        Locale.setDefault(locale);
        Resources resources = context().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public void reportEvent(ReportEventType type) {
        // The event name is the enum constant lowercased with Locale.ROOT, so it does not depend
        // on the device language; a constant LEVEL_START would be logged as level_start. The event
        // carries no parameters.
        AnalyticsManager.getInstance().sendCustomEvent(type.name().toLowerCase(Locale.ROOT),
                Collections.emptyMap(), false);
    }

    public void reportEventWithId(ReportEventType type, String value) {
        // Named like reportEvent's events, but the value travels as a parameter called "id".
        AnalyticsManager.getInstance().sendCustomEvent(type.name().toLowerCase(Locale.ROOT),
                Collections.singletonMap("id", value), false);
    }

    public void reportCustomEvent(String eventType, String value, boolean flag) {
        // The event name is used exactly as given, not lowercased, and the value goes under
        // "value".
        AnalyticsManager.getInstance().sendCustomEvent(eventType,
                Collections.singletonMap("value", value), flag);
    }

    /**
     * "true" when the storage permission is held; otherwise it is asked for and "false" returned.
     */
    public String requestExternalWritePermission() {
        Cocos2dxActivity activity = Cocos2dxActivity.getContext();

        if (PermissionHelper.hasStoragePermission(activity)) {
            return "true";
        }

        // The answer to the request is only logged. This call has already returned "false", so the
        // caller has to ask again to see a grant.
        activity.getPermissionRequester().requestPermission(granted -> logger.info("Storage permission granted: " + granted));
        return "false";
    }

    /**
     * Copies the shipped user folder (and lang when asked) into the writable directory: from the
     * APK's assets, or else from the external assets_original tree. "" on success, else the
     * reason.
     */
    public String copyUserFiles(boolean copyLangFolder, boolean deleteUserFolder, boolean useAssetManager) {
        // With custom storage, the target is the external files directory; otherwise it is the
        // internal files directory.
        File target = FriendsApplication.useCustomStorage()
                ? new File(FriendsApplication.getCustomStoragePath()) : context().getFilesDir();
        File externalAssets = new File(context().getExternalFilesDir(null), "assets_original");

        try {
            if (deleteUserFolder) {
                FileHelper.deleteFilesInDirectory(new File(target, "user"), null, false);
            }

            // "user" is always copied; "lang" follows it only when copyLangFolder is set.
            for (String folder : copyLangFolder ? new String[]{"user", "lang"} : new String[]{"user"}) {
                if (useAssetManager) {
                    copyAssetFolder(folder, new File(target, folder));
                } else {
                    FileHelper.copyDirectory(new File(externalAssets, folder), new File(target, folder), null, true);
                }
            }

            return "";
        } catch (Exception e) {
            logger.error("copyUserFiles: " + e.getMessage());
            // The first exception ends the copy and leaves the folders already copied in place.
            // Its message becomes the result, so the caller can tell failure from the "" of
            // success.
            return e.getMessage();
        }
    }

    private void copyAssetFolder(String folder, File targetDirectory) throws IOException {
        AssetManager assets = context().getAssets();
        String[] names = assets.list(folder);

        // An empty or missing asset folder counts as a failure: folder "user" yields "No files
        // found in assets/user".
        if (names == null || names.length == 0) {
            throw new IOException("No files found in assets/" + folder);
        }

        // The folder has to exist before the output streams can create files inside it.
        targetDirectory.mkdirs();

        // Each listed name is opened as one asset file; this copy does not descend into
        // subfolders.
        for (String name : names) {
            try (InputStream input = assets.open(folder + "/" + name);
                 OutputStream output = new FileOutputStream(new File(targetDirectory, name))) {
                byte[] buffer = new byte[1024];
                int bytesRead;

                // Copies in 1024-byte chunks and writes only the bytes actually read, so a
                // 2500-byte asset takes writes of 1024, 1024 and 452.
                while ((bytesRead = input.read(buffer)) > 0) {
                    output.write(buffer, 0, bytesRead);
                }
            }
        }
    }
}
