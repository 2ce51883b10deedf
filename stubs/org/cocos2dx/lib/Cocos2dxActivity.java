package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Stand-in for the cocos2d-x activity: it starts the "engine" (the helper) and gives the game's
 * Java side the members it calls. Nothing is rendered.
 */
public abstract class Cocos2dxActivity extends Activity {

    private static Cocos2dxActivity sContext;

    private FrameLayout frameLayout;
    private Cocos2dxGLSurfaceView gameView;
    private Cocos2dxPermissionRequester permissionRequester;
    private final Cocos2dxLongOperation longOperation = new Cocos2dxLongOperation();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cocos2d-x also loads the native libraries and gives its view a GL renderer in onCreate;
        // this stub does neither.
        sContext = this;
        permissionRequester = new Cocos2dxPermissionRequester(this);
        frameLayout = new FrameLayout(this);
        gameView = new Cocos2dxGLSurfaceView(this);
        frameLayout.addView(gameView);
        setContentView(frameLayout);
        Cocos2dxHelper.init(this);
    }

    /**
     * The running activity.
     */
    public static Cocos2dxActivity getContext() {
        return sContext;
    }

    /**
     * Shows a message dialog.
     */
    public void showDialog(String title, String message) {
        // cocos2d-x sends this to its handler to be shown on the UI thread; this stub builds the
        // dialog at once on the calling thread.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public Cocos2dxPermissionRequester getPermissionRequester() {
        return permissionRequester;
    }

    public Cocos2dxLongOperation getLongOperation() {
        return longOperation;
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    /**
     * With the game's own keyboard, the edit text no longer raises the system keyboard.
     */
    public void setUseFriendsKeyboard(boolean useOwnKeyboard) {
        gameView.getCocos2dxEditText().setShowSoftInputOnFocus(!useOwnKeyboard);
    }

    /**
     * Keeps the screen on, or lets it sleep again.
     */
    public void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return gameView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Cocos2dxPermissionRequester.REQUEST_CODE) {
            permissionRequester.onResult(grantResults);
        }
    }
}
