/*
 * Covers the bridge's Firebase sign-in paths: Google through an activity result, Facebook through
 * its login result or an existing access token, Apple, anonymous and mail sign-in, sign-out, the
 * stored wallet, and the device id. Google sign-in puts a second view on the activity's frame
 * layout while it waits. Success reports g_LoginSuccess with the provider name, while failures
 * report g_LoginErrorWithCode or only log to the console. Every finished attempt is expected to
 * leave one child in the frame layout.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.facebook.AccessToken;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SignInTest extends AppTestBase {

    /**
     * Prefixes of the success and error calls; each expected call appends the provider or error
     * code and a closing parenthesis.
     */
    private static final String SUCCESS = "nativeGameAppCallFunctionWithString(g_LoginSuccess, ";
    private static final String ERROR = "nativeGameAppCallFunctionWithString(g_LoginErrorWithCode, ";

    /**
     * Signed in means the g_LoginSuccess call for the provider, a 32-character user id, and no
     * overlay left, so just one child in the frame layout.
     */
    private void assertSignedIn(String provider) {
        assertTrue(calls().toString(), calls().contains(SUCCESS + provider + ")"));
        assertEquals(32, BigFishNativeBridge.Firebase_GetUsersUID().length());
        assertEquals(1, activity.getFrameLayout().getChildCount());
    }

    @Test
    public void googleOneTapThroughTheActivityResult() {
        start();
        BigFishNativeBridge.Firebase_AuthenticateViaGoogle();
        idle();
        // While Google sign-in waits for its result, a second view sits on the frame layout.
        assertEquals(2, activity.getFrameLayout().getChildCount());
        idleAnswering(Activity.RESULT_OK);
        assertSignedIn("Google");
        assertTrue(calls().contains("nativeLogToConsoleOnly(Google log-in success!)"));
    }

    @Test
    public void googleSignInThatGivesNoUserHidesTheOverlay() {
        start();
        BigFishNativeBridge.Firebase_AuthenticateViaGoogle();
        idle();
        // A saved password chosen on the One Tap screen has no ID token.
        ShadowActivity shadow = shadowOf(activity);
        // The result carries only a password extra, so no user is created, nothing is reported to
        // the game, and the overlay is removed.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("password", "secret1"));
        idle();
        assertEquals(1, activity.getFrameLayout().getChildCount());

        BigFishNativeBridge.Firebase_AuthenticateViaGoogle();
        idle();
        // The connection drops before Firebase gets the Google credential.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        idleAnswering(Activity.RESULT_OK);
        assertEquals(1, activity.getFrameLayout().getChildCount());
        assertEquals("", BigFishNativeBridge.Firebase_GetUsersUID());
        // Going offline at that point gives only a console log: no login error reaches the game
        // and no user id is set.
        assertEquals(Collections.singletonList("nativeLogToConsoleOnly(HandleGoogleAccessToken. Client is offline)"), calls());
    }

    @Test
    public void facebookThroughTheLoginCallbackOrTheCurrentToken() {
        start();
        BigFishNativeBridge.Firebase_AuthenticateViaFacebook();
        idleAnswering(Activity.RESULT_OK);
        assertSignedIn("Facebook");
        String uid = BigFishNativeBridge.Firebase_GetUsersUID();

        calls().clear();
        // With a current access token set, Facebook sign-in needs no login result, and it signs in
        // a different user from the first one.
        AccessToken.setCurrentAccessToken(AccessToken.createForStandInUser());
        BigFishNativeBridge.Firebase_AuthenticateViaFacebook();
        idle();
        assertSignedIn("Facebook");
        assertNotEquals(uid, BigFishNativeBridge.Firebase_GetUsersUID());
    }

    @Test
    public void cancelledFacebookLoginOnlyHidesTheOverlay() {
        start();
        BigFishNativeBridge.Firebase_AuthenticateViaFacebook();
        // Cancelling makes no calls at all and leaves no signed-in user.
        idleAnswering(Activity.RESULT_CANCELED);
        assertEquals(Collections.emptyList(), calls());
        assertEquals(1, activity.getFrameLayout().getChildCount());
        assertEquals("", BigFishNativeBridge.Firebase_GetUsersUID());
    }

    @Test
    public void offlineGoogleAndFacebookAnswerNoConnection() {
        start();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BigFishNativeBridge.Firebase_AuthenticateViaGoogle();
        BigFishNativeBridge.Firebase_AuthenticateViaFacebook();
        idle();
        // Offline, each provider reports NO_CONNECTION once, in the order the calls were made.
        assertEquals(Arrays.asList(ERROR + "NO_CONNECTION)", ERROR + "NO_CONNECTION)"), calls());
    }

    @Test
    public void appleAnonymousAndSignOut() {
        start();
        BigFishNativeBridge.Firebase_AuthenticateViaApple();
        idle();
        assertSignedIn("Apple");
        BigFishNativeBridge.Firebase_SignOutCurrentUser();
        idle();
        // Signing out clears the user id to the empty string.
        assertEquals("", BigFishNativeBridge.Firebase_GetUsersUID());

        calls().clear();
        BigFishNativeBridge.Firebase_AuthenticateUser();
        idle();
        assertSignedIn("Anonymous");
        String uid = BigFishNativeBridge.Firebase_GetUsersUID();
        // Signing in anonymously a second time keeps the same uid and logs it to the console.
        BigFishNativeBridge.Firebase_AuthenticateUser();
        idle();
        assertEquals(uid, BigFishNativeBridge.Firebase_GetUsersUID());
        assertTrue(calls().contains("nativeLogToConsoleOnly(Signed in as " + uid + ")"));
    }

    @Test
    public void mailSignInAndItsErrorCodes() {
        start();
        BigFishNativeBridge.Firebase_AuthenticateViaMail("player@example.com", "secret1");
        idle();
        assertSignedIn("Mail");
        String uid = BigFishNativeBridge.Firebase_GetUsersUID();
        BigFishNativeBridge.Firebase_SignOutCurrentUser();

        calls().clear();
        // A wrong password and a malformed address give separate error codes, and both leave the
        // overlay gone.
        BigFishNativeBridge.Firebase_AuthenticateViaMail("player@example.com", "wrong!!");
        BigFishNativeBridge.Firebase_AuthenticateViaMail("not-a-mail", "secret1");
        idle();
        assertTrue(calls().contains(ERROR + "ERROR_WRONG_PASSWORD)"));
        assertTrue(calls().contains(ERROR + "ERROR_INVALID_EMAIL)"));
        assertEquals(1, activity.getFrameLayout().getChildCount());

        BigFishNativeBridge.Firebase_AuthenticateViaMail("player@example.com", "secret1");
        idle();
        // Signing in again with the right password gives back the first uid, so the mail account
        // outlasts sign-out.
        assertEquals(uid, BigFishNativeBridge.Firebase_GetUsersUID());
    }

    @Test
    public void walletIsKeptForTheUser() {
        start();
        BigFishNativeBridge.Firestore_GetDBWalletValue(false);
        idle();
        // Without a signed-in user the wallet reads as 0.
        assertEquals(Collections.singletonList("nativeGameAppSetWalletValue(0)"), calls());

        BigFishNativeBridge.Firebase_AuthenticateUser();
        idle();
        // After storing with (250, 100, 30), the wallet reads 250 when asked with true and 0 when
        // asked with false.
        BigFishNativeBridge.Firestore_UpdateDBWalletValue(250, 100, 30);
        BigFishNativeBridge.Firestore_GetDBWalletValue(true);
        idle();
        BigFishNativeBridge.Firestore_GetDBWalletValue(false);
        idle();
        // Only wallet calls are compared, because sign-in adds other calls to the same list.
        assertEquals(Arrays.asList("nativeGameAppSetWalletValue(0)", "nativeGameAppSetWalletValue(250)",
                "nativeGameAppSetWalletValue(0)"), calls().stream().filter(c -> c.contains("Wallet")).toList());
    }

    @Test
    public void deviceUdidIsTheAndroidId() {
        start();
        // The device UDID is the ANDROID_ID set up by AppTestBase.
        assertEquals(ANDROID_ID, BigFishNativeBridge.GetDeviceUDID());
    }
}
