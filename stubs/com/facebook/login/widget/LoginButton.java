package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's login button. Facebook's login is not rebuilt: a click opens
 * the login screen as an intent the device answers; an accepted screen logs the stand-in user in.
 */
public class LoginButton extends View {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    /** The Facebook SDK's request code for login. */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private List<String> permissions;

    public LoginButton(Context context) {
        super(context);
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                // Any accepted screen gives a new random token that is valid for an hour and is
                // never checked with Facebook, whereas the SDK's token comes from Facebook's login
                // response.
                AccessToken token = AccessToken.createForStandInUser();
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Login failed with result " + resultCode));
            }
        });
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Intent login = new Intent(ACTION_LOGIN).putExtra("permissions", permissions.toArray(new String[0]));
        ((Activity) getContext()).startActivityForResult(login, LOGIN_REQUEST_CODE);
        return true;
    }
}
