/*
 * Exercises the bridge's controller-level calls: stored settings and key-value maps, menu links
 * opened as ACTION_VIEW intents, the rate dialog, composing mail, connectivity and locale, the
 * write permission, copying user files, and analytics logging. Each test starts the app, calls
 * static BigFishNativeBridge methods and, where the effect is deferred, runs idle() before it
 * checks the intents recorded by the activity shadow, the shared preferences, the files or the log
 * lines. nextUrl() takes the next started activity and fails unless it is a view intent, so
 * repeated calls also check the order in which pages were opened.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.ConnectivityManager;

import com.ralverex.bigfish.BigFishNativeBridge;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GameControllerTest extends AppTestBase {

    /**
     * getNextStartedActivity removes the intent it returns, so consecutive calls step through the
     * started activities in order.
     */
    private String nextUrl() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void storedValuesAndMissingOnes() {
        start();
        BigFishNativeBridge.UserDefaults_Save("best", "1200");
        BigFishNativeBridge.RuntimePlatformMap_Put("session", "7");
        // Deferred: nothing is stored until the game thread runs.
        assertEquals("", BigFishNativeBridge.UserDefaults_Get("best"));
        assertEquals("", BigFishNativeBridge.RuntimePlatformMap_Get("session"));
        idle();
        // After idle() both values can be read, and UserDefaults is kept in the "user_defaults"
        // shared preferences file.
        assertEquals("1200", BigFishNativeBridge.UserDefaults_Get("best"));
        assertEquals("7", BigFishNativeBridge.RuntimePlatformMap_Get("session"));
        assertEquals("1200", app.getSharedPreferences("user_defaults", Context.MODE_PRIVATE).getString("best", null));
        // A missing key and an unknown setting both read as the empty string rather than null.
        assertEquals("", BigFishNativeBridge.UserDefaults_Get("never"));
        assertEquals("", BigFishNativeBridge.getController().getSetting("NoSuchSetting"));
        assertEquals("friends", BigFishNativeBridge.GetCurrentGameAlias());
        assertEquals("YOUR_API_KEY", BigFishNativeBridge.Firebase_GetOptions("ApiKey"));
    }

    @Test
    public void menuButtonsOpenTheirPages() {
        start();
        // There are eight buttons and seven page paths. The eighth button, rate now, has no path,
        // so it falls to the store details URI.
        Runnable[] buttons = {BigFishNativeBridge::OnSupportPressed, BigFishNativeBridge::OnMainMenuGiveFeedback,
                BigFishNativeBridge::OnMoreGamesPressed, BigFishNativeBridge::OnNewsletterPressed,
                BigFishNativeBridge::OnPrivacyPolicyPressed, BigFishNativeBridge::OnTermsOfUsePressed,
                () -> BigFishNativeBridge.OpenGameStoreURL("https://example.com/store/friends2"),
                BigFishNativeBridge::OnRateNowPressed};
        String[] pages = {"support", "feedback", "games", "newsletter", "privacy", "terms", "store/friends2"};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].run();
            idle();
            // Trace: at i = 7, i is not less than pages.length (7), so the store details URI is
            // expected.
            assertEquals(i < pages.length ? "https://example.com/" + pages[i] : "market://details?id=com.ralverex", nextUrl());
        }
        assertTrue(BigFishNativeBridge.IsCanShowMainMenuRateButton());
        assertTrue(BigFishNativeBridge.IsCanShowNewsletterButton());
    }

    @Test
    public void rateTriggeredAsksFirst() {
        start();
        // Rating first shows a dialog and starts nothing; only the positive button opens the store
        // page.
        BigFishNativeBridge.OnRateTriggered();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the game?", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.ralverex", nextUrl());
    }

    @Test
    public void emailCarriesCrashInfoWhenShared() {
        start();
        // With no activity handling a mailto SENDTO intent, sending mail is reported as
        // impossible.
        assertFalse(BigFishNativeBridge.IsCanSendEmail());
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
        // Once a component with a SENDTO filter for the mailto scheme and the DEFAULT category is
        // registered, the check turns true.
        assertTrue(BigFishNativeBridge.IsCanSendEmail());

        // The saved exception stays out of the body until EmailSetProps(true) is called. After
        // that the body also carries the sender line, model details and the crash marker.
        BigFishNativeBridge.SaveJavaDummyException();
        BigFishNativeBridge.OpenEmail("help@example.com", "player@example.com", "It froze");
        idle();
        String plain = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(plain, plain.contains("It froze") && !plain.contains("LUA CRASH"));

        BigFishNativeBridge.EmailSetProps(true);
        BigFishNativeBridge.OpenEmail("help@example.com", "player@example.com", "It froze");
        idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The recipient goes into the mailto data, while the sender goes into the body text.
        assertEquals("mailto:help@example.com", mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("From: player@example.com") && body.contains("model=") && body.contains("LUA CRASH"));
    }

    @Test
    public void deviceStateAndLocale() {
        start();
        assertTrue(BigFishNativeBridge.IsInternetConnectionPresent());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The connection check is live: clearing the network info turns it false with no idle() in
        // between.
        assertFalse(BigFishNativeBridge.IsInternetConnectionPresent());
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), BigFishNativeBridge.GetExternalFolderPath());
        // Locale 2 gives French and locale 0 gives English, each applied only after idle().
        BigFishNativeBridge.SetNativeLocale(2);
        idle();
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        BigFishNativeBridge.SetNativeLocale(0);
        idle();
        assertEquals(Locale.ENGLISH.getLanguage(), Locale.getDefault().getLanguage());
    }

    @Test
    public void writePermissionIsAskedWhenMissing() {
        start();
        // The answer is a string. "false" comes with a permission request, and once the permission
        // is granted the same call returns "true".
        assertEquals("false", BigFishNativeBridge.RequestExternalWritePermission());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("true", BigFishNativeBridge.RequestExternalWritePermission());
    }

    @Test
    public void copyUserFilesFromAssetsOrTheExternalTree() throws Exception {
        start();
        File user = new File(app.getFilesDir(), "user");
        user.mkdirs();
        // The stale file shows which calls clear the target folder before copying.
        File stale = new File(user, "stale.sav");
        Files.write(stale.toPath(), new byte[]{1});

        // With (false, false, true) the assets are copied into user without clearing it, and lang
        // is not copied. With (true, true, true) the stale file is removed and lang/en.txt is
        // copied too.
        assertEquals("", BigFishNativeBridge.CopyUserFilesInternal(false, false, true));
        assertTrue(stale.exists() && new File(user, "profile.txt").exists());
        assertFalse(new File(app.getFilesDir(), "lang").exists());
        assertEquals("", BigFishNativeBridge.CopyUserFilesInternal(true, true, true));
        assertFalse(stale.exists());
        assertEquals("language=en\n", new String(Files.readAllBytes(new File(app.getFilesDir(), "lang/en.txt").toPath())));

        // With the last flag false the source is the external assets_original/user tree. Until
        // that tree exists the call returns an error text instead of the empty string.
        assertEquals("directoryFrom is not exist", BigFishNativeBridge.CopyUserFilesInternal(false, false, false));
        File external = new File(app.getExternalFilesDir(null), "assets_original/user");
        external.mkdirs();
        Files.write(new File(external, "slot1.sav").toPath(), new byte[]{9});
        assertEquals("", BigFishNativeBridge.CopyUserFilesInternal(false, false, false));
        assertTrue(new File(user, "slot1.sav").exists());
    }

    @Test
    public void analyticsEvents() {
        start();
        // Id 99 is unknown and produces a log line from the bridge itself; ids 1 and 2 become
        // named analytics events.
        BigFishNativeBridge.ReportEvent(99);
        BigFishNativeBridge.ReportEvent(2);
        BigFishNativeBridge.ReportEvent(1);
        BigFishNativeBridge.ReportEventWithID(2, "level_3");
        BigFishNativeBridge.ReportCustomEvent("shop_opened", "main_menu");
        BigFishNativeBridge.ReportCustomEventWithParameterName("bonus", "50", "coins");
        BigFishNativeBridge.ReportEventEarnVirtualCurrency(50, "coins");
        BigFishNativeBridge.ReportEventSpendVirtualCurrency(20, "coins");
        idle();
        assertTrue(logged("BigFishNativeBridge", "ReportEvent doesn't exists with id = 99"));
        assertTrue(logged("FirebaseAnalytics", "event level_completed"));
        // The only expected game_hint_request line is the one that carries id=level_3.
        assertFalse(logged("FirebaseAnalytics", "event game_hint_request\n"));
        assertTrue(logged("FirebaseAnalytics", "event game_hint_request id=level_3"));
        assertTrue(logged("FirebaseAnalytics", "event shop_opened value=main_menu"));
        // The third argument names the parameter and the second gives its value, so ("bonus",
        // "50", "coins") logs "bonus coins=50".
        assertTrue(logged("FirebaseAnalytics", "event bonus coins=50"));
        assertTrue(logged("FirebaseAnalytics", "event earn_virtual_currency"));
        assertTrue(logged("FirebaseAnalytics", "event spend_virtual_currency"));
    }
}
