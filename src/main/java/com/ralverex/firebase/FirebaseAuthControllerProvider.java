/*
 * Hands out one shared auth controller. On the first request it passes the class name
 * "com.ralverex.firebase.FirebaseAuthController" and a supplier of the no-op implementation to
 * ReflectionHelper.create, and keeps the result. Later calls return the cached instance without
 * calling the helper again. The no-op implementation ignores every call and returns empty strings
 * from its getters.
 */
package com.ralverex.firebase;

import android.content.Intent;

import util.ReflectionHelper;

public class FirebaseAuthControllerProvider
{
    /**
     * Set by the first getController call that finds it null, and returned unchanged by every call
     * after that.
     */
    private static FirebaseAuthControllerApi cachedController;

    /**
     * Every method has an empty body. The three String getters return "" rather than null, so
     * callers can compare or concatenate their results without a null check.
     */
    public static class NoOpFirebaseAuthController implements FirebaseAuthControllerApi
    {
        @Override
        public void signInWithGoogle()
        {
        }

        @Override
        public void signInWithFacebook()
        {
        }

        @Override
        public String getUserId()
        {
            return "";
        }

        @Override
        public void signOut()
        {
        }

        @Override
        public void setUserInfo(String game_user_id, String game_user_info)
        {
        }

        @Override
        public void clearCache()
        {
        }

        @Override
        public void onSignInCancelled()
        {
        }

        @Override
        public void setLoggedIn(boolean is_logged_in)
        {
        }

        @Override
        public void onStatusChanged(int status, int oldStatus, int newStatus)
        {
        }

        @Override
        public String getAuthState()
        {
            return "";
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
        }

        @Override
        public void authenticateUser()
        {
        }

        @Override
        public void authenticateViaApple()
        {
        }

        @Override
        public void authenticateViaMail(String email, String password)
        {
        }

        @Override
        public void getDbWalletValue(boolean toReset)
        {
        }

        @Override
        public void updateDbWalletValue(int walletValue, int uploadedValue, int walletCache)
        {
        }

        @Override
        public String getDeviceUdid()
        {
            return "";
        }
    }

    /**
     * The supplier is passed as a method reference, so a no-op instance is built only if
     * ReflectionHelper invokes it.
     */
    private static FirebaseAuthControllerApi createController()
    {
        String preferredFullClassName = "com.ralverex.firebase.FirebaseAuthController";
        return ReflectionHelper.create(preferredFullClassName, NoOpFirebaseAuthController::new);
    }

    /**
     * The first call creates and stores the controller. Each later call returns that same
     * instance.
     */
    public static FirebaseAuthControllerApi getController()
    {
        if (cachedController == null)
        {
            cachedController = createController();
        }

        return cachedController;
    }

    /**
     * Seventeen operations the game calls for sign-in, sign-out, account state and wallet values.
     * The no-op class above implements every one of them.
     */
    public interface FirebaseAuthControllerApi
    {
        void signInWithGoogle();
        void signInWithFacebook();
        String getUserId();
        void signOut();
        void setUserInfo(String game_user_id, String game_user_info);
        void clearCache();
        void onSignInCancelled();
        void setLoggedIn(boolean is_logged_in);
        void onStatusChanged(int status, int oldStatus, int newStatus);
        String getAuthState();
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void authenticateUser();
        void authenticateViaApple();
        void authenticateViaMail(String email, String password);
        void getDbWalletValue(boolean toReset);
        void updateDbWalletValue(int walletValue, int uploadedValue, int walletCache);
        String getDeviceUdid();
    }
}
