/*
 * Runs every sign-in path of the game against the Firebase app named "Catalog" and reports the
 * outcome through BigFishNativeBridge. A long-operation UI is shown while a flow runs and hidden
 * on success, failure or cancel, and success sends g_LoginSuccess with the provider's name. Google
 * and Facebook go through the FirebaseAuthPlatform built on this controller, while Apple, mail and
 * anonymous sign-in are handled here. The signed-in user's uid also names the Firestore document
 * that holds the game's wallet values.
 */
package com.ralverex.firebase;

import android.content.Intent;

import app.util.MiscHelper;

import auth.AuthHelper;
import auth.AuthProvider;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;

import services.AuthPlatform;

/**
 * Signs the player in on the "Catalog" Firebase app and keeps the player's wallet in Firestore.
 * FirebaseAuthControllerProvider finds this class by name.
 */
public class FirebaseAuthController implements FirebaseAuthControllerProvider.FirebaseAuthControllerApi
{
    /**
     * Firestore collection whose documents are named by user uid.
     */
    private static final String WALLETS = "wallets";

    private final Logger logger = Logger.create("FirebaseAuthController");
    /**
     * Built with this controller, so the Google and Facebook flows can call back onSignInSuccess.
     */
    private final AuthPlatform platform = new FirebaseAuthPlatform(this);
    /**
     * Only what getAuthState reports. The game can also set it through setLoggedIn, and nothing
     * here compares it with the actual Firebase user.
     */
    private boolean isLoggedIn;

    private static FirebaseAuth auth()
    {
        // Runs before every lookup, so the "Catalog" app is set up before getInstance looks it up
        // by name. FirebaseApp.getInstance throws for a name that was never initialized.
        FirestoreCatalog.initFirebaseApp();
        return FirebaseAuth.getInstance(FirebaseApp.getInstance("Catalog"));
    }

    /**
     * Called by the platform and the flows below once the user is signed in.
     */
    public void onSignInSuccess(AuthProvider provider)
    {
        isLoggedIn = true;
        BigFishNativeBridge.HideLongOperationUI();
        // The game tells sign-in methods apart by this string, for example "Mail" for an e-mail
        // and password account.
        BigFishNativeBridge.callGameFunctionWithString("g_LoginSuccess", provider.name());
    }

    @Override
    public void signInWithGoogle()
    {
        platform.signInWithGoogle();
    }

    @Override
    public void signInWithFacebook()
    {
        platform.signInWithFacebook();
    }

    @Override
    public void authenticateViaApple()
    {
        BigFishNativeBridge.ShowLongOperationUI();
        OAuthProvider provider = OAuthProvider.newBuilder("apple.com").build();
        // The provider's web flow is started from the engine's activity, and its outcome arrives
        // through this task rather than through onActivityResult.
        auth().startActivityForSignInWithProvider(Cocos2dxActivity.getContext(), provider)
                .addOnCompleteListener(task -> onProviderSignInComplete(task, AuthProvider.Apple, "HandleAppleSignIn. "));
    }

    /**
     * Signs in with the e-mail and password, creating the account the first time. A failure is
     * answered with g_LoginErrorWithCode and Firebase's error code.
     */
    @Override
    public void authenticateViaMail(String email, String password)
    {
        BigFishNativeBridge.ShowLongOperationUI();
        auth().signInWithEmailAndPassword(email, password).addOnCompleteListener(task ->
        {
            // Only a missing account leads to creating one with the same e-mail and password. Any
            // other error, such as a wrong password, goes straight to the failure report.
            if (isErrorCode(task, "ERROR_USER_NOT_FOUND"))
            {
                auth().createUserWithEmailAndPassword(email, password)
                        .addOnCompleteListener(this::onMailSignInComplete);
                return;
            }

            onMailSignInComplete(task);
        });
    }

    private static boolean isErrorCode(Task task, String code)
    {
        // A successful task never matches, and neither does a failure whose exception is not a
        // FirebaseAuthException.
        return !task.isSuccessful() && task.getException() instanceof FirebaseAuthException
                && ((FirebaseAuthException) task.getException()).getErrorCode().equals(code);
    }

    private void onMailSignInComplete(Task task)
    {
        if (AuthHelper.hasFailed(task, "HandleMailSignIn. "))
        {
            BigFishNativeBridge.HideLongOperationUI();
            Exception error = task.getException();
            // The game gets Firebase's own code, such as ERROR_WRONG_PASSWORD. Any other
            // exception, or a failure with none, is sent as "UNKNOWN".
            BigFishNativeBridge.callGameFunctionWithString("g_LoginErrorWithCode",
                    error instanceof FirebaseAuthException ? ((FirebaseAuthException) error).getErrorCode() : "UNKNOWN");
            return;
        }

        onSignInSuccess(AuthProvider.Mail);
    }

    /**
     * Reports the user already signed in, else signs in anonymously.
     */
    @Override
    public void authenticateUser()
    {
        // Neither path here shows the long-operation UI, although onSignInSuccess still hides it.
        FirebaseUser user = auth().getCurrentUser();

        if (user != null)
        {
            AuthHelper.report("Signed in as " + user.getUid());
            onSignInSuccess(providerOf(user));
            return;
        }

        auth().signInAnonymously()
                .addOnCompleteListener(task -> onProviderSignInComplete(task, AuthProvider.Anonymous, "HandleAnonymousSignIn. "));
    }

    private static AuthProvider providerOf(FirebaseUser user)
    {
        // Any provider id not in this list maps to Anonymous.
        switch (user.getProviderId())
        {
            case "google.com": return AuthProvider.Google;
            case "facebook.com": return AuthProvider.Facebook;
            case "apple.com": return AuthProvider.Apple;
            case "password": return AuthProvider.Mail;
            default: return AuthProvider.Anonymous;
        }
    }

    private void onProviderSignInComplete(Task task, AuthProvider provider, String prefix)
    {
        // A failure here hides the UI but sends the game no error call, unlike the mail flow.
        if (AuthHelper.hasFailed(task, prefix))
        {
            BigFishNativeBridge.HideLongOperationUI();
            return;
        }

        onSignInSuccess(provider);
    }

    @Override
    public String getUserId()
    {
        FirebaseUser user = auth().getCurrentUser();
        // "" means nobody is signed in; walletDocument relies on this to detect that there is no
        // user.
        return user != null ? user.getUid() : "";
    }

    @Override
    public void signOut()
    {
        // The platform signs out before the Catalog app's auth does. After this, getUserId returns
        // "" and the wallet calls find no document.
        platform.signOut();
        auth().signOut();
        isLoggedIn = false;
    }

    @Override
    public void setUserInfo(String game_user_id, String game_user_info)
    {
        logger.info("User info: " + game_user_id + " " + game_user_info);
    }

    @Override
    public void clearCache()
    {
    }

    @Override
    public void onSignInCancelled()
    {
        // Only hides the UI; isLoggedIn and any signed-in user stay as they were.
        BigFishNativeBridge.HideLongOperationUI();
    }

    @Override
    public void setLoggedIn(boolean is_logged_in)
    {
        isLoggedIn = is_logged_in;
    }

    @Override
    public void onStatusChanged(int status, int oldStatus, int newStatus)
    {
        logger.info("Status " + status + ": " + oldStatus + " -> " + newStatus);
    }

    @Override
    public String getAuthState()
    {
        return isLoggedIn ? "LoggedIn" : "LoggedOut";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        platform.onActivityResult(requestCode, resultCode, data);
    }

    private DocumentReference walletDocument()
    {
        String uid = getUserId();

        // Without a uid there is no document to address, so callers must handle the null.
        if (uid.isEmpty())
        {
            return null;
        }

        // The path is wallets/<uid>, for example wallets/abc123 for the uid abc123.
        return FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog")).collection(WALLETS).document(uid);
    }

    /**
     * Sends the stored wallet to the game (0 when there is none); with toReset the stored values
     * go back to 0.
     */
    @Override
    public void getDbWalletValue(boolean toReset)
    {
        DocumentReference document = walletDocument();

        if (document == null)
        {
            logger.warning("No signed-in user for the wallet");
            // Without a user, the game still gets an answer: a wallet of 0.
            BigFishNativeBridge.setGameWallet(0);
            return;
        }

        document.get().addOnCompleteListener(task ->
        {
            // A failed read sends nothing to the game; the failure goes only to the console.
            if (AuthHelper.hasFailed(task, "GetDbWalletValue. "))
            {
                return;
            }

            DocumentSnapshot snapshot = (DocumentSnapshot) task.getResult();
            // A missing document, or a walletValue that is not a number, reads as 0. Firestore
            // hands stored integers back as Long, so a stored 12 becomes the int 12.
            Object value = snapshot.exists() ? snapshot.getData().get("walletValue") : null;
            BigFishNativeBridge.setGameWallet(value instanceof Number ? ((Number) value).intValue() : 0);

            if (toReset)
            {
                // The reset is written only after the old value has been sent, so the game
                // receives the old amount and the stored fields become 0.
                updateDbWalletValue(0, 0, 0);
            }
        });
    }

    @Override
    public void updateDbWalletValue(int walletValue, int uploadedValue, int walletCache)
    {
        DocumentReference document = walletDocument();

        if (document == null)
        {
            logger.warning("No signed-in user for the wallet");
            return;
        }

        Map<String, Object> values = new HashMap<>();
        // Each value is stored as a long, the type Firestore keeps integers in, so
        // getDbWalletValue reads it back as a Number.
        values.put("walletValue", (long) walletValue);
        values.put("uploadedValue", (long) uploadedValue);
        values.put("walletCache", (long) walletCache);
        // Merge keeps any other fields in the document, and the document is created if it does not
        // exist yet.
        document.set(values, SetOptions.merge())
                .addOnCompleteListener(task -> AuthHelper.hasFailed(task, "UpdateDbWalletValue. "));
    }

    @Override
    public String getDeviceUdid()
    {
        return MiscHelper.getDeviceIdentifier(FriendsApplication.getInstance());
    }
}
