/*
 * Connects the native game engine to Android-side services through static methods that native code
 * calls by name, and talks back to native code through the declared native methods. Inbound calls
 * that return a value read straight from a provider, controller or FriendsApplication on the
 * calling thread. Most void calls wrap their work in a lambda and hand it to the shared
 * GameController's game-thread queue through runOnGameThread. Outbound notifications such as
 * purchase results, wallet values and console lines are posted to the Cocos2dx GL thread with
 * Cocos2dxHelper.runOnGLThread before the native method runs. Console lines that arrive before the
 * Cocos2dx activity exists are buffered in pendingCalls and replayed by flushPendingCalls.
 */
package com.ralverex.bigfish;

import app.util.MiscHelper;
import util.ParamsHelper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import logging.Logger;

import com.ralverex.FriendsApplication;
import com.ralverex.R;
import com.ralverex.crashmanager.CrashReporter;
import com.ralverex.firebase.FirebaseAuthControllerProvider;
import com.ralverex.firebase.FirebaseF2PPricesProvider;
import com.ralverex.firebase.FirestoreCatalogProvider;
import com.ralverex.helpers.CalledFromNative;
import com.ralverex.permission.PermissionHelper;

import notifications.NotificationManager;
import notifications.NotificationTrigger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import keyboard.KeyboardFilters;

import game.GameController;
import game.GameControllerProvider;
import game.IPurchaseController;
import game.PurchaseManager;
import game.ReportEventType;

import analytics.AnalyticsManager;

import images.ImageSaver;

/**
 * The class has no instance fields; all shared state lives in the static logger, controller and
 * pendingCalls fields below.
 */
@SuppressWarnings("unused") 
public class BigFishNativeBridge {

    /**
     * Tagged logger used only by the reflective test-mode setter further down; every other log
     * line here goes through the static Logger methods with the same literal tag.
     */
    private static final Logger logger = Logger.create("BigFishNativeBridge");

    /**
     * Fetched once when the class is initialized and then kept; every inbound call that uses
     * controller, the runOnGameThread funnel and getController share this one instance.
     */
    private static final GameController controller = GameControllerProvider.getController();
    /**
     * Holds console messages that logToConsole received before Cocos2dxHelper.getActivity()
     * returned non-null. They are kept in arrival order until flushPendingCalls replays them.
     */
    private static final ArrayList<String> pendingCalls = new ArrayList<>();

    @CalledFromNative
    public static void AppCenter_SendReport(String key, String variableName) {
        // Returns to native at once and only hands the report to the game thread, so the native
        // caller gets no result back from it.
        runOnGameThread(() -> sendAppCenterReport(key, variableName));
    }

    @CalledFromNative
    public static String AudioStreamFactory_GetAudioEngineName() {
        // Unlike the queued calls, these getters run on whatever thread native code calls from and
        // return their value directly.
        return FriendsApplication.getInstance().getAudioEngineName();
    }

    @CalledFromNative
    public static boolean IsDebugDefined() {
        return FriendsApplication.getInstance().isDebugDefined();
    }

    @CalledFromNative
    public static boolean IsCanSendEmail() {
        return controller.canSendEmail();
    }

    @CalledFromNative
    public static void EmailSetProps(boolean isShareCrashInfo) {
        // The flag is captured by the lambda, so setEmailProps receives the value that was passed
        // at call time.
        runOnGameThread(() -> setEmailProperties(isShareCrashInfo));
    }

    /**
     * Firebase
     */

    @CalledFromNative
    public static String Firebase_GetUsersUID() {
        return FirebaseAuthControllerProvider.getController().getUserId();
    }

    @CalledFromNative
    public static boolean Firebase_AuthenticateUser() {
        // Only hands authenticateUser to the game thread; the return on the next line does not
        // depend on that work, so every call yields false and carries no sign-in result.
        runOnGameThread(BigFishNativeBridge::authenticateUser);
        return false;
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaFacebook() {
        runOnGameThread(BigFishNativeBridge::signInWithFacebook);
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaGoogle() {
        runOnGameThread(BigFishNativeBridge::signInWithGoogle);
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaApple() {
        runOnGameThread(BigFishNativeBridge::signInWithApple);
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaMail(String email, String password) {
        // Email and password are captured in the lambda and passed unchanged to
        // authenticateViaMail on the game thread.
        runOnGameThread(() -> signInWithMail(email, password));
    }

    @CalledFromNative
    public static void Firebase_SignOutCurrentUser() {
        runOnGameThread(BigFishNativeBridge::signOut);
    }

    @CalledFromNative
    public static String Firebase_GetDatabaseMessageURL() {
        return FirebaseF2PPricesProvider.getController().getDatabaseInfo();
    }

    @CalledFromNative
    public static int Firebase_GetF2PPrice(String sku) {
        // Read synchronously; Firebase_LoadF2PDatabasePrices only queues its loadPrices call, so
        // calling this right after it does not wait for the load.
        return FirebaseF2PPricesProvider.getController().getPrice(sku);
    }

    @CalledFromNative
    public static void Firebase_LoadF2PDatabasePrices() {
        runOnGameThread(BigFishNativeBridge::loadF2PDatabasePrices);
    }

    @CalledFromNative
    public static String Firebase_GetOptions(String key) {
        // Served by AnalyticsManager rather than by any Firebase controller, in spite of the
        // prefix.
        return AnalyticsManager.getInstance().getOptions(key);
    }

    @CalledFromNative
    public static void Firebase_RequestDatabaseMessageInfoConnection() {
        // Runs checkConnection directly on the calling thread, unlike the other void Firebase
        // calls, which are queued.
        FirebaseF2PPricesProvider.getController().checkConnection();
    }

    /**
     * Firestore
     */

    @CalledFromNative
    public static int Firestore_GetUserDataCount() {
        // This count goes with Firestore_GetUserDataElement, and the games count with
        // Firestore_GetGamesDataElement; all four read the catalog controller synchronously, so
        // the index range a native caller may pass is set by what the controller holds at that
        // moment.
        return FirestoreCatalogProvider.getController().getFirestoreItemCount();
    }

    @CalledFromNative
    public static String Firestore_GetUserDataElement(int key) {
        return FirestoreCatalogProvider.getController().getFirestoreItem(key);
    }

    @CalledFromNative
    public static int Firestore_GetGamesDataCount() {
        return FirestoreCatalogProvider.getController().getDatabaseItemCount();
    }

    @CalledFromNative
    public static String Firestore_GetGamesDataElement(int key) {
        return FirestoreCatalogProvider.getController().getDatabaseItem(key);
    }

    @CalledFromNative
    public static void Firestore_LoadGamesCatalog() {
        // Only queues loadCatalog; the games count and element getters above do not wait for it.
        runOnGameThread(BigFishNativeBridge::loadGamesCatalog);
    }

    @CalledFromNative
    public static void Firestore_GetDBWalletValue(boolean toReset) {
        // toReset goes to getDbWalletValue on the auth controller, not on the catalog controller,
        // despite the Firestore prefix.
        runOnGameThread(() -> fetchDbWalletValue(toReset));
    }

    @CalledFromNative
    public static void Firestore_UpdateDBWalletValue(int walletValue,
                                                     int uploadedValue, int walletCache) {
        // All three wallet numbers are forwarded in the same order to the auth controller's
        // updateDbWalletValue.
        runOnGameThread(() -> updateDbWalletValue(walletValue, uploadedValue, walletCache));
    }

    @CalledFromNative
    public static void Firestore_SetUserData(String values) {
        // The values string goes unchanged to uploadCatalogValue.
        runOnGameThread(() -> setUserData(values));
    }

    /**
     * InAppPurchaseManager
     */

    @CalledFromNative
    public static void InAppPurchaseManager_InitPricesCompleted() {
        runOnGameThread(BigFishNativeBridge::handlePricesCompleted);
    }

    @CalledFromNative
    public static void InAppPurchaseManager_PurchaseConsumableIAP(String consumableID) {
        Logger.debug("BigFishNativeBridge", "InAppPurchaseManager_PurchaseConsumableIAP");
        // The debug line is written at once on the calling thread; the purchase itself is handed
        // to the game thread.
        runOnGameThread(() -> purchaseConsumable(consumableID));
    }

    @CalledFromNative
    public static void InAppPurchaseManager_PurchaseNonConsumableIAP(String transactionID) {
        Logger.debug("BigFishNativeBridge", "InAppPurchaseManager_PurchaseNonConsumableIAP");
        // The ID, named a transaction ID here, goes unchanged to purchaseNonConsumable as its only
        // argument.
        runOnGameThread(() -> purchaseNonConsumable(transactionID));
    }

    /**
     * IAPHandler
     */

    @CalledFromNative
    public static String IAPHandler_GetIAPProperty(String property, int key) {
        // Runs synchronously on the calling thread and returns the purchase controller's string
        // for the given property name and integer key.
        return PurchaseManager.getInstance().getPurchaseController().getIapProperty(property, key);
    }

    /**
     * LocalNotifications
     */

    @CalledFromNative
    public static void LocalNotifications_AddTrigger(boolean isGoogleReview, String description, String tableName,
                                                     String eventId, String callbackFunction) {
        // All four strings go into one NotificationTrigger.Data; isGoogleReview only chooses which
        // NotificationManager method receives it in addNotificationTrigger.
        runOnGameThread(() -> addNotificationTrigger(isGoogleReview, description, tableName, eventId,
                callbackFunction));
    }

    @CalledFromNative
    public static void LocalNotifications_RemoveTrigger() {
        runOnGameThread(BigFishNativeBridge::removeNotificationTrigger);
    }

    @Deprecated
    @CalledFromNative
    public static void LocalNotifications_SetBehavior(int operation) {
        // The operation argument is not forwarded, and the queued setNotificationBehavior has an
        // empty body, so the call has no effect beyond queuing.
        runOnGameThread(BigFishNativeBridge::setNotificationBehavior);
    }

    @Deprecated
    @CalledFromNative
    public static void LocalNotifications_DebugTriggerNotification(int timeout) {
        // timeout is not forwarded, and debugTriggerNotification is empty, so this queues a task
        // that does nothing.
        runOnGameThread(BigFishNativeBridge::debugTriggerNotification);
    }

    @CalledFromNative
    public static void LocalNotifications_RequestAccess() {
        runOnGameThread(BigFishNativeBridge::requestNotificationAccess);
    }

    @CalledFromNative
    public static void SaveWallpaperJpg(byte[] imageData) {
        Logger.debug("BigFishNativeBridge", "SaveWallpaperJpg");
        // The save is wrapped first so that it can run either at once or from the permission
        // callback.
        Runnable task = () -> saveWallpaperImage(imageData);
        // The permission check, and the save when permission is already held, run on the game
        // thread; when permission must be requested, the save runs from the requester's callback
        // instead.
        runOnGameThread(() -> runWithStoragePermission(task));
    }

    /**
     * Purchase
     */

    @CalledFromNative
    public static void RestorePurchases(boolean toShowPopup) {
        // toShowPopup chooses between the popup restore and restorePurchases(true); see
        // restorePurchasesInternal.
        runOnGameThread(() -> restorePurchasesInternal(toShowPopup));
    }

    @CalledFromNative
    public static void Purchase_RestoreInterruptedPurchases() {
        // This call and the next two purchase calls run directly on the calling thread rather than
        // through runOnGameThread.
        PurchaseManager.getInstance().getPurchaseController().restoreInterruptedPurchases();
    }

    @CalledFromNative
    public static void Purchase_HandledInAppFromLuaSide(String dataSignature, String signedData) {
        PurchaseManager.getInstance().getPurchaseController().handleInAppFromLuaSide(dataSignature, signedData);
    }

    @CalledFromNative
    public static void Purchase_SetTestMode(int testMode) {
        // testMode passes through unchanged as an int.
        PurchaseManager.getInstance().getPurchaseController().setTestMode(testMode);
    }

    @CalledFromNative
    public static void Purchase_SamsungSetOperationModeTest() {
        // Queues a reflective call; if the purchase controller in use lacks the method, only an
        // error is logged.
        runOnGameThread(BigFishNativeBridge::setSamsungOperationMode);
    }

    /**
     * RuntimePlatformMap
     */

    @CalledFromNative
    public static String RuntimePlatformMap_Get(String key) {
        // Get reads on the calling thread while Put below is queued, so the order between a Put
        // and a following Get rests on the game-thread queue rather than on call order.
        return controller.getRuntimePlatformValue(key);
    }

    @CalledFromNative
    public static void RuntimePlatformMap_Put(String key, String value) {
        runOnGameThread(() -> storePlatformValue(key, value));
    }

    /**
     * UserDefaults
     */

    @CalledFromNative
    public static String UserDefaults_Get(String key) {
        // Same split as RuntimePlatformMap: reads are direct, and saves go through
        // runOnGameThread.
        return controller.getUserDefault(key);
    }

    @CalledFromNative
    public static void UserDefaults_Save(String key, String value) {
        runOnGameThread(() -> saveUserDefault(key, value));
    }

    /**
     * Others
     */

    @CalledFromNative
    public static String GetDeviceUDID() {
        // The device identifier comes from the same auth controller that Firebase_GetUsersUID
        // reads.
        return FirebaseAuthControllerProvider.getController().getDeviceUdid();
    }

    @CalledFromNative
    public static boolean IsFullGame() {
        // This getter and the flag getters that follow read FriendsApplication directly and cache
        // nothing here.
        return FriendsApplication.getInstance().isFullGame();
    }

    @CalledFromNative
    public static boolean IsVersionHuawei() {
        return FriendsApplication.getInstance().isVersionHuawei();
    }

    @CalledFromNative
    public static boolean IsVersionSamsung() {
        return FriendsApplication.getInstance().isVersionSamsung();
    }

    @CalledFromNative
    public static boolean IsVersionF2P() {
        return FriendsApplication.getInstance().isVersionF2P();
    }

    @CalledFromNative
    public static boolean IsUseExternalWritableDirectory() {
        return FriendsApplication.getInstance().isUseExternalWritableDirectory();
    }

    @CalledFromNative
    public static boolean IsVersionAmazon() {
        return FriendsApplication.getInstance().isVersionAmazon();
    }

    @CalledFromNative
    public static String CopyUserFilesInternal(boolean copyLangFolder, boolean deleteUserFolder, boolean useAssetManager) {
        // The three flags go in the same order to copyUserFiles, and its string result returns to
        // native on the calling thread.
        return controller.copyUserFiles(copyLangFolder, deleteUserFolder, useAssetManager);
    }

    @CalledFromNative
    public static String RequestExternalWritePermission() {
        // Returns the controller's string synchronously; the call is not queued.
        return controller.requestExternalWritePermission();
    }

    @CalledFromNative
    public static void SetNativeLocale(int localeId) {
        runOnGameThread(() -> applyNativeLocale(localeId));
    }

    @CalledFromNative
    public static void OnSupportPressed() {
        // This handler and the other On...Pressed handlers log on the calling thread and then
        // queue the matching controller or purchase action.
        Logger.debug("BigFishNativeBridge", "OnSupportPressed");
        runOnGameThread(BigFishNativeBridge::handleSupport);
    }

    @CalledFromNative
    public static void OnMainMenuAppeared() {
        // Logs only; nothing is queued.
        Logger.debug("BigFishNativeBridge", "OnMainMenuAppeared");
    }

    @CalledFromNative
    public static void OnMainMenuGiveFeedback() {
        Logger.debug("BigFishNativeBridge", "OnMainMenuGiveFeedback");
        runOnGameThread(BigFishNativeBridge::handleFeedback);
    }

    @CalledFromNative
    public static void OnMainMenuDisappeared() {
        // Like OnMainMenuAppeared, this only writes a debug line.
        Logger.debug("BigFishNativeBridge", "OnMainMenuDisappeared");
    }

    @CalledFromNative
    public static void OnRateTriggered() {
        Logger.debug("BigFishNativeBridge", "OnRateTriggered");
        runOnGameThread(BigFishNativeBridge::handleRateTriggered);
    }

    @CalledFromNative
    public static void OnRateNowPressed() {
        Logger.debug("BigFishNativeBridge", "OnRateNowPressed");
        runOnGameThread(BigFishNativeBridge::handleRateNow);
    }

    @CalledFromNative
    public static void OnMoreGamesPressed() {
        Logger.debug("BigFishNativeBridge", "OnMoreGamesPressed");
        runOnGameThread(BigFishNativeBridge::handleMoreGames);
    }

    @CalledFromNative
    public static void OnAlreadyPurchasedPressed() {
        Logger.debug("BigFishNativeBridge", "OnAlreadyPurchasedPressed");
        // Queues the same restorePurchases(true) call that RestorePurchases(false) makes.
        runOnGameThread(BigFishNativeBridge::handleAlreadyPurchased);
    }

    @CalledFromNative
    public static void OnUnlockNowPressed() {
        Logger.debug("BigFishNativeBridge", "OnUnlockNowPressed");
        // Queues unlockFullGame on the purchase controller.
        runOnGameThread(BigFishNativeBridge::handleUnlockNow);
    }

    @CalledFromNative
    public static void OnNewsletterPressed() {
        Logger.debug("BigFishNativeBridge", "OnNewsletterPressed");
        runOnGameThread(BigFishNativeBridge::handleNewsletter);
    }

    /**
     * Empty body: unlike its neighbours it neither logs nor queues anything.
     */
    @CalledFromNative
    public static void OnGuidePressed() {
    }

    @CalledFromNative
    public static void OnPrivacyPolicyPressed() {
        Logger.debug("BigFishNativeBridge", "OnPrivacyPolicyPressed");
        runOnGameThread(BigFishNativeBridge::handlePrivacyPolicy);
    }

    @CalledFromNative
    public static void OnTermsOfUsePressed() {
        Logger.debug("BigFishNativeBridge", "OnTermsOfUsePressed");
        runOnGameThread(BigFishNativeBridge::handleTermsOfUse);
    }

    @CalledFromNative
    public static String GetCurrentGameAlias() {
        return controller.getCurrentGameAlias();
    }

    @CalledFromNative
    public static boolean IsInternetConnectionPresent() {
        return controller.isInternetConnectionPresent();
    }

    @CalledFromNative
    public static int GetMemoryUsageInKb() {
        // Stays 0 when any step below throws, so native receives 0 rather than an error.
        int memoryUsed = 0;
        try {
            // Only this process's own PID is queried.
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) Cocos2dxActivity.getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            android.os.Debug.MemoryInfo[] myMemInfo = am.getProcessMemoryInfo(new int[]{pid});
            // getProcessMemoryInfo returns one entry per PID passed, so index 0 is this process;
            // getTotalPss reports kilobytes, for example 52340 for about 51 MB.
            memoryUsed = myMemInfo[0].getTotalPss();
        } catch (Exception e) {
            //Ignore
        }

        return memoryUsed;
    }

    @CalledFromNative
    public static void OpenGameStoreURL(String storeUrl) {
        runOnGameThread(() -> openGameStore(storeUrl));
    }

    @CalledFromNative
    public static int GetAndroidOSVersion() {
        // The raw API level, for example 33 on Android 13.
        return Build.VERSION.SDK_INT;
    }

    @CalledFromNative
    public static boolean IsEnableSaveDocumentCorruptionCheck() {
        // Constant true; nothing is read to decide it.
        return true;
    }

    @CalledFromNative
    public static void PlayField_SetCurrentSceneName(String sceneName) {
        runOnGameThread(() -> setCurrentScene(sceneName));
    }

    @CalledFromNative
    public static boolean IsCanShowMainMenuRateButton() {
        return controller.canShowMainMenuRateButton();
    }

    @CalledFromNative
    public static boolean IsEnabledCryptedSavefiles() {
        return FriendsApplication.getInstance().isEnabledCryptedSavefiles();
    }

    @CalledFromNative
    public static boolean IsCanShowNewsletterButton() {
        // Inverts the controller's hidden flag, so a hidden newsletter returns false.
        return !controller.isNewsletterHidden();
    }

    @CalledFromNative
    public static void ReportCustomEventWithParameterName(String parameterName, String data,
                                                          String parameter) {
        // Queued; the parameter map is built later, on the game thread, in
        // sendCustomEventWithParams.
        runOnGameThread(() -> sendCustomEventWithParams(parameterName, data, parameter));
    }

    @CalledFromNative
    public static String GetGameVersion() {
        try {
            Context context = Cocos2dxActivity.getContext();
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long version code is read and narrowed to int; older releases use
            // the deprecated int field.
            int versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) packageInfo
                    .getLongVersionCode() : packageInfo.versionCode;
            // For versionName 2.4.1 and version code 57 this yields 2.4.1 (57).
            return String.format("%s (%d)", packageInfo.versionName, versionCode);
        }
        catch (Exception e) {
            // Any failure, such as a null context or a package lookup error, falls back to this
            // fixed string, which has no code suffix.
            return "1.0.0";
        }
    }

    @CalledFromNative
    public static void SetKeyboardProperties(int keyboardType, boolean checkSpaces) {
        // Applied on the game thread in applyKeyboardProperties, which skips the change when no
        // edit text exists.
        runOnGameThread(() -> applyKeyboardProperties(keyboardType, checkSpaces));
    }

    @CalledFromNative
    public static int GetScriptPackingMode() {
        return FriendsApplication.getInstance().getScriptPackingMode();
    }

    @CalledFromNative
    public static boolean IsRunningOnGooglePlayGamesOnPC() {
        PackageManager packageManager = Cocos2dxActivity.getContext().getPackageManager();
        // True only when the package manager reports this one system feature string.
        return packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    @CalledFromNative
    public static void OpenEmail(String to, String from, String notes) {
        runOnGameThread(() -> openEmailCompose(to, from, notes));
    }

    @CalledFromNative
    public static void ReportEventEarnVirtualCurrency(int quantityOfCurrency, String key) {
        // Earn and spend both reach AnalyticsManager on the game thread with the quantity and key
        // unchanged.
        runOnGameThread(() -> reportEarnVirtualCurrency(quantityOfCurrency, key));
    }

    @CalledFromNative
    public static void ReportEventSpendVirtualCurrency(int quantityOfCurrency, String key) {
        runOnGameThread(() -> reportSpendVirtualCurrency(quantityOfCurrency, key));
    }

    @CalledFromNative
    public static void ReportEventWithID(int eventType, String value) {
        // Unlike ReportEvent, the ID variant reports every known type, GAME_HINT_REQUEST included.
        runOnGameThread(() -> reportEventWithIdInternal(eventType, value));
    }

    @CalledFromNative
    public static void ReportEvent(int eventType) {
        // Unknown IDs are only logged; see reportEventInternal for the one known type it drops.
        runOnGameThread(() -> reportEventInternal(eventType));
    }

    @CalledFromNative
    public static void ReportCustomEvent(String eventType, String value) {
        // Custom events go through the controller with a false flag, while
        // ReportCustomEventWithParameterName goes to AnalyticsManager.
        runOnGameThread(() -> reportCustomEventInternal(eventType, value));
    }

    @CalledFromNative
    public static void PreventDeviceFromSleeping(boolean flag) {
        // True keeps the screen on and false clears that, both through setKeepScreenOn on the game
        // thread.
        runOnGameThread(() -> setScreenAwake(flag));
    }

    @CalledFromNative
    public static String GetExternalFolderPath() {
        return controller.getExternalFolderPath();
    }

    @CalledFromNative
    public static String GetDeviceInfo() {
        return MiscHelper.getDeviceModelInfo();
    }

    @CalledFromNative
    public static void SetIsUseFriendsKeyboard(boolean flag) {
        runOnGameThread(() -> setUseFriendsKeyboard(flag));
    }

    @CalledFromNative
    public static void ShowLongOperationUI() {
        // Native calls always pass true as isInitialSample; Java code can call showLongOperation
        // with false.
        showLongOperation(true);
    }

    @CalledFromNative
    public static void HideLongOperationUI() {
        // Passes true just as ShowLongOperationUI does, so a native show and hide use the same
        // flag.
        hideLongOperation(true);
    }

    @CalledFromNative
    public static void SaveJavaDummyException() {
        // Saves a crash log with a fixed label, synchronously on the calling thread.
        CrashReporter.saveLog("LUA CRASH");
    }

    private static void sendCustomEventWithParams(String parameterName, String data, String parameter) {
        // ParamsHelper turns the data and parameter strings into the map sent with the event;
        // parameterName becomes the event name.
        Map<String, String> params = ParamsHelper.createParams(data, parameter);

        AnalyticsManager.getInstance().sendCustomEvent(parameterName, params, false);
    }

    private static void runOnGameThread(Runnable task) {
        // Every queued inbound call passes through here, so the dispatch for all of them can be
        // changed in this one line.
        controller.runOnGameThread(task);
    }

    private static void sendAppCenterReport(String key, String variableName) {
        CrashReporter.sendReport(key, variableName);
    }

    private static void setEmailProperties(boolean isShareCrashInfo) {
        controller.setEmailProps(isShareCrashInfo);
    }

    private static void signOut() {
        FirebaseAuthControllerProvider.getController().signOut();
    }

    private static void fetchDbWalletValue(boolean toReset) {
        FirebaseAuthControllerProvider.getController().getDbWalletValue(toReset);
    }

    private static void signInWithFacebook() {
        FirebaseAuthControllerProvider.getController().signInWithFacebook();
    }

    private static void signInWithGoogle() {
        FirebaseAuthControllerProvider.getController().signInWithGoogle();
    }

    private static void signInWithMail(String mail, String password) {
        FirebaseAuthControllerProvider.getController().authenticateViaMail(mail, password);
    }

    private static void signInWithApple() {
        FirebaseAuthControllerProvider.getController().authenticateViaApple();
    }

    private static void loadGamesCatalog() {
        FirestoreCatalogProvider.getController().loadCatalog();
    }

    private static void setUserData(String values) {
        FirestoreCatalogProvider.getController().uploadCatalogValue(values);
    }

    private static void updateDbWalletValue(int walletValue, int uploadedValue, int walletCache) {
        FirebaseAuthControllerProvider.getController().updateDbWalletValue(walletValue, uploadedValue, walletCache);
    }

    private static void loadF2PDatabasePrices() {
        FirebaseF2PPricesProvider.getController().loadPrices();
    }

    private static void saveWallpaperImage(byte[] imageData) {
        // Reached only through runWithStoragePermission, so it runs on the game thread or from the
        // permission callback.
        Cocos2dxActivity activity = Cocos2dxActivity.getContext();

        // Shows one of two string pairs through activity.showDialog, depending on whether
        // ImageSaver.saveImage reports success.
        if (ImageSaver.saveImage(imageData, activity)) {
            activity.showDialog(activity.getResources().getString(R.string.wallpaper_saved_title),
                    activity.getResources().getString(R.string.wallpaper_saved_message));
        }
        else {
            activity.showDialog(activity.getResources().getString(R.string.wallpaper_failed_title),
                    activity.getResources().getString(R.string.wallpaper_failed_message));
        }
    }

    private static void runWithStoragePermission(Runnable task) {
        Cocos2dxActivity activity = Cocos2dxActivity.getContext();

        // When permission is already held, the task runs synchronously here, on the game thread.
        if (PermissionHelper.hasStoragePermission(activity)) {
            task.run();
        }
        else {
            // The task runs once the permission request has been answered, whatever the answer
            activity.getPermissionRequester()
                    .requestPermission(hasPermission -> runAfterPermissionResult(task, hasPermission));
        }
    }

    private static void runAfterPermissionResult(Runnable task, boolean hasPermission) {
        // hasPermission is not read.
        task.run();
    }

    private static void restorePurchasesInternal(boolean toShowPopup) {
        // True shows the controller's popup restore; false, like OnAlreadyPurchasedPressed, calls
        // restorePurchases(true).
        if (toShowPopup) {
            PurchaseManager.getInstance().getPurchaseController().restorePurchasesWithPopup();
        }
        else {
            PurchaseManager.getInstance().getPurchaseController().restorePurchases(true);
        }
    }

    /**
     * Public so that Java code can choose the flag; the overlay itself is shown on the game
     * thread.
     */
    public static void showLongOperation(boolean isInitialSample) {
        runOnGameThread(() -> showLongOperationOverlay(isInitialSample));
    }

    public static void hideLongOperation(boolean isInitialSample) {
        runOnGameThread(() -> hideLongOperationOverlay(isInitialSample));
    }

    private static void addNotificationTrigger(boolean isGoogleReview, String description, String tableName,
                                               String eventId, String callbackFunction) {
        // Both branches build an identical NotificationTrigger.Data from the same four strings;
        // only the NotificationManager method differs.
        if (isGoogleReview) {
            NotificationManager.getInstance().addTrigger(new NotificationTrigger.Data(description, tableName,
                    eventId, callbackFunction));
        }
        else {
            NotificationManager.getInstance().addTriggerSilently(new NotificationTrigger.Data(description, tableName,
                    eventId, callbackFunction));
        }
    }

    private static void debugTriggerNotification() {
    }

    private static void removeNotificationTrigger() {
        // Takes no argument, so native code cannot pick a single trigger to remove.
        NotificationManager.getInstance().removeTriggers();
    }

    private static void requestNotificationAccess() {
        NotificationManager.getInstance().requestAccess();
    }

    private static void setNotificationBehavior() {
    }

    private static void applyNativeLocale(int localeId) {
        controller.setNativeLocale(localeId);
    }

    private static void handleSupport() {
        controller.showSupport();
    }

    private static void handleFeedback() {
        controller.showFeedback();
    }

    private static void handleRateTriggered() {
        controller.showRateTriggered();
    }

    private static void handleRateNow() {
        controller.showRateNow();
    }

    private static void handleMoreGames() {
        controller.showMoreGames();
    }

    private static void handleAlreadyPurchased() {
        PurchaseManager.getInstance().getPurchaseController().restorePurchases(true);
    }

    private static void handleUnlockNow() {
        PurchaseManager.getInstance().getPurchaseController().unlockFullGame();
    }

    private static void handleNewsletter() {
        controller.showNewsletter();
    }

    private static void handlePrivacyPolicy() {
        controller.showPrivacyPolicy();
    }

    private static void handleTermsOfUse() {
        controller.showTermsOfUse();
    }

    private static void openGameStore(String storeUrl) {
        controller.openGameStore(storeUrl);
    }

    private static void reportEarnVirtualCurrency(int quantityOfCurrency, String key) {
        AnalyticsManager.getInstance().reportEarnVirtualCurrency(quantityOfCurrency, key);
    }

    private static void reportSpendVirtualCurrency(int quantityOfCurrency, String key) {
        AnalyticsManager.getInstance().reportSpendVirtualCurrency(quantityOfCurrency, key);
    }

    private static void setUseFriendsKeyboard(boolean isUseFriendsKeyboard) {
        Cocos2dxActivity.getContext().setUseFriendsKeyboard(isUseFriendsKeyboard);
    }

    /**
     * The show call receives the activity, activity.getFrameLayout() and the flag, in that order.
     */
    private static void showLongOperationOverlay(boolean isInitialSample) {
        Cocos2dxActivity activity = Cocos2dxActivity.getContext();
        activity.getLongOperation().show(activity, activity.getFrameLayout(), isInitialSample);
    }

    private static void hideLongOperationOverlay(boolean isInitialSample) {
        // Only the flag reaches hide; no activity or layout is passed, as show needs.
        Cocos2dxActivity.getContext().getLongOperation().hide(isInitialSample);
    }

    private static void reportEventInternal(int eventType) {
        // fromId returns null for an ID with no matching type, and that case is handled first.
        ReportEventType type = ReportEventType.fromId(eventType);

        if (type == null) {
            Logger.warning("BigFishNativeBridge", "ReportEvent doesn't exists with id = " + eventType);
        }
        else if (type != ReportEventType.GAME_HINT_REQUEST) {
            controller.reportEvent(type);
        }
    }

    private static void setScreenAwake(boolean flag) {
        Cocos2dxActivity.getContext().setKeepScreenOn(flag);
    }

    private static void reportEventWithIdInternal(int eventType, String value) {
        // Same lookup as reportEventInternal, but no known type is filtered out.
        ReportEventType type = ReportEventType.fromId(eventType);

        if (type == null) {
            Logger.warning("BigFishNativeBridge", "ReportEvent doesn't exists with id = " + eventType);
        }
        else {
            controller.reportEventWithId(type, value);
        }
    }

    private static void reportCustomEventInternal(String eventType, String value) {
        // Passes false as the third argument for every custom event that comes from native.
        controller.reportCustomEvent(eventType, value, false);
    }

    private static void applyKeyboardProperties(int keyboardType, boolean checkSpaces) {
        Cocos2dxActivity activity = Cocos2dxActivity.getContext();
        // getCocos2dxEditText can return null, and in that case the filters are left untouched.
        TextView view = activity.getGLSurfaceView().getCocos2dxEditText();

        if (view != null) {
            // Replaces any existing filters with the set built for keyboardType and checkSpaces.
            view.setFilters(KeyboardFilters.createFilters(keyboardType, checkSpaces));
        }
    }

    private static void storePlatformValue(String key, String value) {
        controller.storePlatformValue(key, value);
    }

    private static void saveUserDefault(String key, String value) {
        controller.saveUserDefault(key, value);
    }

    private static void authenticateUser() {
        FirebaseAuthControllerProvider.getController().authenticateUser();
    }

    private static void setCurrentScene(String name) {
        controller.setCurrentScene(name);
    }

    private static void openEmailCompose(String to, String from, String notes) {
        controller.openEmailCompose(to, from, notes);
    }

    private static void handlePricesCompleted() {
        PurchaseManager.getInstance().getPurchaseController().onInitPricesCompleted();
    }

    private static void purchaseConsumable(String consumableID) {
        PurchaseManager.getInstance().getPurchaseController().purchaseConsumable(consumableID);
    }

    private static void purchaseNonConsumable(String transactionID) {
        PurchaseManager.getInstance().getPurchaseController().purchaseNonConsumable(transactionID);
    }

    private static void setSamsungOperationMode() {
        // Inside this method the local purchase controller shadows the static game controller
        // field.
        IPurchaseController controller = PurchaseManager.getInstance().getPurchaseController();

        try {
            // getMethod finds only a public method with no parameters, on the purchase
            // controller's runtime class or its supertypes.
            Method method = controller.getClass().getMethod("Samsung_SetOperationModeTest");
            method.invoke(controller);

            // Shown only after invoke returns normally.
            Toast.makeText(Cocos2dxActivity.getContext(), "Samsung: OPERATION_MODE_TEST is set successfully!",
                    Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            // Any failure, whether a missing method or an exception thrown inside it, ends here
            // and logs the same message.
            logger.error("IPurchaseController has no method Samsung_SetOperationModeTest");
        }
    }

    public static void flushPendingCalls() {
        // Nothing to replay.
        if (pendingCalls.isEmpty()) {
            return;
        }

        // Each buffered line is sent as a full console log because the consoleOnly flag was never
        // stored. Call this only once Cocos2dxHelper.getActivity() is non-null, or logToConsole
        // appends to this list while it is being iterated.
        for (String name : pendingCalls) {
            BigFishNativeBridge.logToConsole(name, false);
        }

        // Cleared only after the loop, so every buffered line is replayed first.
        pendingCalls.clear();
    }

    /**
     * Native methods bound through JNI; the wrappers below post most of them to the GL thread.
     */
    public static native void nativeGameAppCallFunction(String functionName);

    public static native void nativeGameAppCallFunctionWithString(String functionName, String value);

    public static native void nativeGameAppSetWalletValue(int value);

    public static native void nativeLogToConsole(String value);

    public static native void nativeLogToConsoleOnly(String value);

    private static native void nativeIAPHandlerOnPurchaseCallback(String skuName, boolean isSucess,
                                                                  String receipt, String signature);

    private static native void nativeIAPHandlerConfirmId(String id);

    private static native void nativeIAPHandlerOnInAppPurchaseManagerInited();

    /**
     * The two value-returning natives are called directly by their wrappers rather than posted,
     * because a posted task cannot hand back a result.
     */
    private static native boolean nativeIAPHandlerIsIdConsumable(String id);

    private static native String[] nativeIAPHandlerGetAllIds();

    public static native boolean nativeIsPurchased();

    private static native void nativeOnPurchaseCompleted(String id);

    private static native void nativeOnPurchaseFailed(String id);

    /**
     * Java-to-native callbacks are handed to Cocos2dxHelper.runOnGLThread rather than called
     * directly on the current thread.
     */
    public static void confirmPurchaseId(final String id) {
        Cocos2dxHelper.runOnGLThread(() -> nativeIAPHandlerConfirmId(id));
    }

    /**
     * All four arguments are captured as final and passed unchanged to the native callback on the
     * GL thread.
     */
    public static void onPurchaseCallback(final String skuName, final boolean isSucess,
                                          final String receipt, final String signature) {
        Cocos2dxHelper.runOnGLThread(() -> nativeIAPHandlerOnPurchaseCallback(skuName, isSucess, receipt,
                signature));
    }

    public static void notifyInAppManagerInitialized() {
        Cocos2dxHelper.runOnGLThread(() -> nativeIAPHandlerOnInAppPurchaseManagerInited());
    }

    public static boolean isIdConsumable(final String id) {
        // Runs on the caller's thread so that the answer can be returned.
        return nativeIAPHandlerIsIdConsumable(id);
    }

    public static String[] getAllIapIds() {
        return nativeIAPHandlerGetAllIds();
    }

    public static void onPurchaseCompleted(final String id) {
        Cocos2dxHelper.runOnGLThread(() -> nativeOnPurchaseCompleted(id));
    }

    public static void onPurchaseFailed(final String id) {
        Cocos2dxHelper.runOnGLThread(() -> nativeOnPurchaseFailed(id));
    }

    public static GameController getController() {
        return controller;
    }

    public static void runNoOpBoolean(final boolean flag) {
        // Posts an empty task to the GL thread; the flag is not read.
        Cocos2dxHelper.runOnGLThread(() -> {
        });
    }

    public static void runNoOp() {
        Cocos2dxHelper.runOnGLThread(() -> {
        });
    }

    public static void callGameFunction(final String functionName) {
        // Posts the named function call to the GL thread; this method returns without waiting for
        // native code to run it.
        Cocos2dxHelper.runOnGLThread(() -> nativeGameAppCallFunction(functionName));
    }

    public static void callGameFunctionWithString(final String functionName, final String value) {
        Cocos2dxHelper.runOnGLThread(() -> nativeGameAppCallFunctionWithString(functionName, value));
    }

    public static void setGameWallet(final int value) {
        // The wallet value is passed as it is, and native code receives it on the GL thread.
        Cocos2dxHelper.runOnGLThread(() -> nativeGameAppSetWalletValue(value));
    }

    public static void logToConsole(final String value, final boolean consoleOnly) {
        // Messages logged before the helper exists are kept until flushPendingCalls()
        if (Cocos2dxHelper.getActivity() == null) {
            // The flag is dropped here, so a buffered line is replayed later with consoleOnly
            // false.
            pendingCalls.add(value);
            return;
        }

        Cocos2dxHelper.runOnGLThread(() -> {
            // consoleOnly chooses which of the two native log methods runs on the GL thread.
            if (consoleOnly) {
                nativeLogToConsoleOnly(value);
            }
            else {
                nativeLogToConsole(value);
            }
        });
    }
}
