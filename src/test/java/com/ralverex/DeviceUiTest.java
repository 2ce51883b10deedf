/*
 * Drives the bridge's device-facing calls under Robolectric and checks what the user would see:
 * files in the public Pictures folder, alert dialogs, input filters on the engine's edit text,
 * window flags, overlay views and posted notifications. Each test calls start() from AppTestBase,
 * then calls static BigFishNativeBridge methods, and most assertions follow an idle() call so that
 * the work the bridge posted has run. Dialog and file results are read back through dialogTitle
 * and pictures, both of which look only at the newest dialog and the current folder contents.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.EditText;

import com.ralverex.bigfish.BigFishNativeBridge;

import java.io.File;
import java.util.List;

import keyboard.KeyboardFilters;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeviceUiTest extends AppTestBase {

    /**
     * Reads the title of the newest AlertDialog that Robolectric recorded, so it assumes an
     * earlier step in the test has shown one.
     */
    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /**
     * listFiles returns null when the Pictures directory does not exist yet, so an empty array is
     * returned instead and a test can assert a count of zero before anything is saved.
     */
    private static File[] pictures() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        return files != null ? files : new File[0];
    }

    @Test
    public void wallpaperIsSavedWithThePermission() {
        start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Four bytes go in, and the length check below expects a four-byte file, so the data is
        // written out at its given size.
        BigFishNativeBridge.SaveWallpaperJpg(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        idle();
        assertEquals(1, pictures().length);
        assertEquals(4, pictures()[0].length());
        assertEquals("Wallpaper saved", dialogTitle());
        assertEquals("The wallpaper is in your Pictures folder.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void wallpaperAsksForThePermissionFirst() {
        start();
        // No permission is granted here, so the save does not happen yet: no file appears, and a
        // WRITE_EXTERNAL_STORAGE request is made instead.
        BigFishNativeBridge.SaveWallpaperJpg(new byte[]{1, 2, 3});
        idle();
        assertEquals(0, pictures().length);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(app).grantPermissions(asked);
        // Passing the grant back through onRequestPermissionsResult with the same request code
        // resumes the pending save; the file and the dialog are checked with no idle() in between.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, pictures().length);
        assertEquals("Wallpaper saved", dialogTitle());
    }

    @Test
    public void emptyWallpaperShowsTheFailure() {
        start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An empty byte array counts as a failed save, so the failure dialog is shown and no file
        // is written.
        BigFishNativeBridge.SaveWallpaperJpg(new byte[0]);
        idle();
        assertEquals("Wallpaper not saved", dialogTitle());
        assertEquals(0, pictures().length);
    }

    @Test
    public void keyboardAndScreen() {
        start();
        EditText editText = activity.getGLSurfaceView().getCocos2dxEditText();
        // After these calls, mode 2 keeps only digits, so "12 a3" becomes "123", the system soft
        // keyboard is not shown on focus, and FLAG_KEEP_SCREEN_ON is set on the window.
        BigFishNativeBridge.SetKeyboardProperties(2, true);
        BigFishNativeBridge.SetIsUseFriendsKeyboard(true);
        BigFishNativeBridge.PreventDeviceFromSleeping(true);
        idle();
        editText.setText("12 a3");
        assertEquals("123", editText.getText().toString());
        assertFalse(editText.getShowSoftInputOnFocus());
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Turning both off clears FLAG_KEEP_SCREEN_ON, and mode 0 with false puts no filter on the
        // text, so letters and spaces pass through.
        BigFishNativeBridge.PreventDeviceFromSleeping(false);
        BigFishNativeBridge.SetKeyboardProperties(0, false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        editText.setText("a b");
        assertEquals("a b", editText.getText().toString());
    }

    @Test
    public void keyboardFiltersKeepTheirModesCharacters() {
        // No start() is needed, because KeyboardFilters.createFilters works on a plain EditText
        // built from the application context.
        EditText text = new EditText(app);
        // Each row is mode, input and expected text. Mode 5 keeps digits and the point ("-1.5+2 x"
        // gives "1.52"). Mode 3, the only row passed true, keeps digits and a plus sign ("+44
        // 20-7" gives "+44207"). Mode 6 keeps everything.
        String[][] cases = {{"5", "-1.5+2 x", "1.52"}, {"3", "+44 20-7", "+44207"}, {"6", "a b", "a b"}};
        for (String[] c : cases) {
            text.setFilters(KeyboardFilters.createFilters(Integer.parseInt(c[0]), c[0].equals("3")));
            text.setText(c[1]);
            assertEquals(c[2], text.getText().toString());
        }
    }

    @Test
    public void longOperationOverlayComesAndGoes() {
        start();
        // The count is taken first, so the check works whatever views start() already put in the
        // frame layout.
        int children = activity.getFrameLayout().getChildCount();
        BigFishNativeBridge.ShowLongOperationUI();
        idle();
        // Showing the overlay adds exactly one view, and hiding it removes that view again.
        assertEquals(children + 1, activity.getFrameLayout().getChildCount());
        BigFishNativeBridge.HideLongOperationUI();
        idle();
        assertEquals(children, activity.getFrameLayout().getChildCount());
    }

    @Test
    public void notificationsOpenTheGameWithTheirCallback() {
        start();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The two triggers differ in their first argument; the one added with false is posted on a
        // channel of IMPORTANCE_LOW.
        BigFishNativeBridge.LocalNotifications_AddTrigger(true, "Gift ready", "daily", "gift_1", "OnGift");
        BigFishNativeBridge.LocalNotifications_AddTrigger(false, "Energy full", "energy", "e_2", "OnEnergy");
        BigFishNativeBridge.LocalNotifications_SetBehavior(1);
        // With behavior 1 set, the debug trigger posts both registered notifications, in the order
        // they were added.
        BigFishNativeBridge.LocalNotifications_DebugTriggerNotification(5);
        idle();
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        assertEquals("Gift ready", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(posted.get(1).getChannelId()).getImportance());
        // The first notification is posted under its third argument, "daily", as the tag, with id
        // 1.
        assertNotNull(shadowOf(manager).getNotification("daily", 1));

        // Launching FriendsActivity with the saved content intent of the first notification makes
        // the app call its stored callback with its stored data, OnGift with gift_1.
        Robolectric.buildActivity(FriendsActivity.class, shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup();
        idle();
        assertTrue(calls().contains("nativeGameAppCallFunctionWithString(OnGift, gift_1)"));

        // After these calls the manager holds no notifications, and POST_NOTIFICATIONS is
        // requested through the Cocos2dxActivity context.
        BigFishNativeBridge.LocalNotifications_RemoveTrigger();
        BigFishNativeBridge.LocalNotifications_RequestAccess();
        idle();
        assertEquals(0, shadowOf(manager).size());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(org.cocos2dx.lib.Cocos2dxActivity.getContext()).getLastRequestedPermission().requestedPermissions[0]);
    }
}
