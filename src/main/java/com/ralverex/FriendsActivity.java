/*
 * Hosts the Cocos2d-x engine and passes Android events to the game's Java services. After the
 * engine's own onCreate, it flushes the calls queued for the bridge, logs the device, prepares the
 * asset folders when external storage is used, and hands the launch intent to the notification
 * handler. Later intents and activity results go to the same handlers.
 */
package com.ralverex;

import android.content.Intent;
import android.os.Bundle;

import app.util.FileHelper;
import app.util.MiscHelper;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.firebase.FirebaseAuthControllerProvider;

import notifications.NotificationTrigger;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: starts the engine, then the game's Java side.
 */
public class FriendsActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed after super.onCreate, so the engine activity's setup has run before the pending
        // bridge calls are delivered.
        BigFishNativeBridge.flushPendingCalls();
        MiscHelper.logDeviceInfo(this);

        if (FriendsApplication.getInstance().isUseExternalWritableDirectory()) {
            FileHelper.createAssetFolders();
        }

        NotificationTrigger.onOpened(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity goes through the same handler as the launch
        // intent in onCreate.
        NotificationTrigger.onOpened(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on to the auth controller, whose sign-in platform waits for the results of the
        // flows it started from this activity.
        FirebaseAuthControllerProvider.getController().onActivityResult(requestCode, resultCode, data);
    }
}
