/*
 * Signs the player in to the "Catalog" Firebase app with Google One Tap or Facebook. Each sign-in
 * first checks connectivity, then shows the long-operation UI and makes sure the "Catalog" app is
 * registered. Google sign-in runs beginSignIn, then launchOneTapUi starts the One Tap UI with
 * request code 421. The activity must forward the result to onActivityResult, which passes it to
 * handleOneTapIntent, and that exchanges the ID token with Firebase. Facebook sign-in uses an
 * existing token or clicks a hidden LoginButton, then sends the token to Firebase. Both paths
 * report success to controller.onSignInSuccess, and their cancel and failure branches hide the
 * long-operation UI.
 */
package com.ralverex.firebase;

import android.content.Intent;
import android.content.IntentSender;

import auth.AuthHelper;
import auth.AuthProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import logging.Logger;

import org.cocos2dx.lib.Cocos2dxActivity;

import services.AuthPlatform;

// Google One Tap and Facebook sign-in against the "Catalog" Firebase app.
public class FirebaseAuthPlatform implements AuthPlatform
{
    private final Logger logger = Logger.create("FirebaseAuthPlatform");
    private final FirebaseAuthController controller;
    /**
     * Created on first use by either sign-in or sign-out and then reused, so handleOneTapIntent
     * reads credentials with the same client that began the sign-in.
     */
    private SignInClient oneTapClient;
    /**
     * Built on the first Google sign-in and reused for later attempts.
     */
    private BeginSignInRequest signInRequest;
    /**
     * Never placed in a layout here. It is only clicked in code to start Facebook's login flow.
     */
    private LoginButton loginButton;
    /**
     * Created together with the button. onActivityResult forwards results to it only once it
     * exists.
     */
    private CallbackManager callbackManager;
    /**
     * The value 421 tags the One Tap intent, so onActivityResult can tell its result apart from
     * Facebook's.
     */
    private final int requestCode = 421;

    public FirebaseAuthPlatform(FirebaseAuthController controller)
    {
        this.controller = controller;
    }

    @Override
    public void signInWithGoogle()
    {
        // Without a connection the game receives the NO_CONNECTION code, and no long-operation UI
        // or request is started.
        if (!BigFishNativeBridge.IsInternetConnectionPresent())
        {
            BigFishNativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            return;
        }

        BigFishNativeBridge.ShowLongOperationUI();
        // Registers the "Catalog" app if needed, because the credential exchange later looks that
        // app up by name.
        FirestoreCatalog.initFirebaseApp();

        if (oneTapClient == null)
        {
            oneTapClient = Identity.getSignInClient(Cocos2dxActivity.getContext());
        }

        if (signInRequest == null)
        {
            // Accepts both saved passwords and Google ID tokens. Passing false to
            // setFilterByAuthorizedAccounts offers every Google account on the device, not only
            // accounts used here before.
            signInRequest = BeginSignInRequest.builder()
                    .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                            .setSupported(true)
                            .build())
                    .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                            .setSupported(true)
                            .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                            .setFilterByAuthorizedAccounts(false)
                            .build())
                    .build();
        }

        // On success the One Tap UI is shown. A failure, such as having no credential to offer, is
        // reported and hides the long-operation UI.
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(this::launchOneTapUi)
                .addOnFailureListener(this::onOneTapFailure);
    }

    @Override
    public void signInWithFacebook()
    {
        if (!BigFishNativeBridge.IsInternetConnectionPresent())
        {
            BigFishNativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            return;
        }

        BigFishNativeBridge.ShowLongOperationUI();
        FirestoreCatalog.initFirebaseApp();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // If there is a current token that has not expired, the Facebook dialog is skipped and
        // the token goes straight to Firebase.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        if (isLoggedIn)
        {
            firebaseAuthWithFacebook(accessToken);
            return;
        }

        // The button, callback manager and callback are created once, so later Facebook sign-ins
        // reuse the same callback.
        if (loginButton == null)
        {
            loginButton = new LoginButton(Cocos2dxActivity.getContext());
            loginButton.setReadPermissions("email", "public_profile");
            callbackManager = CallbackManager.Factory.create();

            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
            {
                @Override
                public void onSuccess(LoginResult result)
                {
                    firebaseAuthWithFacebook(result.getAccessToken());
                }

                @Override
                public void onCancel()
                {
                    logger.info("onCancel");
                    BigFishNativeBridge.HideLongOperationUI();
                }

                @Override
                public void onError(FacebookException error)
                {
                    BigFishNativeBridge.HideLongOperationUI();
                    logger.error(error.getLocalizedMessage());
                    AuthHelper.report(error.getLocalizedMessage());
                }
            });
        }

        // Starts the Facebook login UI. Its result returns through onActivityResult, which
        // forwards it to callbackManager.
        loginButton.performClick();
    }

    @Override
    public void signOut()
    {
        // Each provider is signed out only when it holds a session: a current Facebook token, or a
        // last signed-in Google account.
        AccessToken facebookAccessToken = AccessToken.getCurrentAccessToken();

        if (facebookAccessToken != null)
        {
            LoginManager.getInstance().logOut();
        }

        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(Cocos2dxActivity.getContext());

        if (googleAccount != null)
        {
            if (oneTapClient == null)
            {
                oneTapClient = Identity.getSignInClient(Cocos2dxActivity.getContext());
            }

            oneTapClient.signOut();
        }
    }

    /**
     * The request code makes the result arrive in the activity's onActivityResult, which must
     * forward it here for handleOneTapIntent to run.
     */
    private void launchOneTapUi(BeginSignInResult result)
    {
        try
        {
            Cocos2dxActivity.getContext().startIntentSenderForResult(
                    result.getPendingIntent().getIntentSender(), requestCode, null, 0, 0, 0);
        }
        catch (IntentSender.SendIntentException e)
        {
            logger.error("Couldn't start One Tap UI: " + e.getLocalizedMessage());
            AuthHelper.report(e.getLocalizedMessage());
            BigFishNativeBridge.HideLongOperationUI();
        }
    }

    private void onOneTapFailure(Exception e)
    {
        logger.info(e.getLocalizedMessage());
        AuthHelper.report(e.getLocalizedMessage());
        BigFishNativeBridge.HideLongOperationUI();
    }

    /**
     * Turns the Facebook token string into a Firebase credential and signs in on the "Catalog"
     * app, not the default app.
     */
    private void firebaseAuthWithFacebook(AccessToken accessToken)
    {
        FirebaseApp catalogApp = FirebaseApp.getInstance("Catalog");
        FirebaseAuth auth = FirebaseAuth.getInstance(catalogApp);
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        auth.signInWithCredential(credential).addOnCompleteListener(this::onFacebookSignInComplete);
    }

    /**
     * Facebook is logged out on both outcomes, so a later sign-in finds no current token and shows
     * the Facebook dialog again.
     */
    private void onFacebookSignInComplete(Task task)
    {
        boolean isFailed = AuthHelper.hasFailed(task, "HandleFacebookAccessToken. ");

        if (isFailed)
        {
            LoginManager.getInstance().logOut();
            BigFishNativeBridge.HideLongOperationUI();
        }
        else
        {
            logger.info("HandleFacebookAccessToken:success");
            AuthHelper.report("Facebook log-in success!");
            controller.onSignInSuccess(AuthProvider.Facebook);
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * A cancelled or failed One Tap result surfaces as an ApiException from
     * getSignInCredentialFromIntent.
     */
    private void handleOneTapIntent(Intent data)
    {
        FirebaseApp catalogApp = FirebaseApp.getInstance("Catalog");
        FirebaseAuth auth = FirebaseAuth.getInstance(catalogApp);
        SignInCredential credentials = null;

        try
        {
            credentials = oneTapClient.getSignInCredentialFromIntent(data);
        }
        catch (ApiException e)
        {
            AuthHelper.report(e.getLocalizedMessage());
            BigFishNativeBridge.HideLongOperationUI();
            return;
        }

        // Without an ID token (a saved password was chosen) only the long-operation UI is hidden.
        String idToken = credentials.getGoogleIdToken();

        if (idToken != null)
        {
            // Only the ID token is known, so the access-token argument is null.
            AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(idToken, null);
            auth.signInWithCredential(firebaseCredential).addOnCompleteListener(this::onGoogleSignInComplete);
        }
        else
        {
            BigFishNativeBridge.HideLongOperationUI();
        }
    }

    /**
     * Unlike the Facebook path, no provider session is ended after a successful sign-in.
     */
    private void onGoogleSignInComplete(Task task)
    {
        boolean isFailed = AuthHelper.hasFailed(task, "HandleGoogleAccessToken. ");

        if (isFailed)
        {
            BigFishNativeBridge.HideLongOperationUI();
            return;
        }

        logger.info("HandleGoogleAccessToken:success");
        AuthHelper.report("Google log-in success!");
        controller.onSignInSuccess(AuthProvider.Google);
    }

    /**
     * Codes other than 421 go to Facebook's callback manager once it exists, and 421 goes to One
     * Tap. For example, code 421 with a callback manager present fails the first test and reaches
     * handleOneTapIntent. Any other code arriving before the first Facebook sign-in is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (callbackManager != null && requestCode != this.requestCode)
        {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == this.requestCode)
        {
            handleOneTapIntent(data);
        }
    }
}
