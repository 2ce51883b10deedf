package org.cocos2dx.lib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Stand-in for the engine's storage permission request.
 */
public class Cocos2dxPermissionRequester {

    static final int REQUEST_CODE = 7001;

    public interface Callback {
        void onResult(boolean hasPermission);
    }

    private final Activity activity;
    private Callback pending;

    Cocos2dxPermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void requestPermission(Callback callback) {
        pending = callback;
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
    }

    void onResult(int[] grantResults) {
        Callback callback = pending;
        pending = null;

        if (callback != null) {
            callback.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
