package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.ralverex.bigfish.BigFishNativeBridge;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the native engine's run. Under Robolectric (the Android host) it starts the app
 * from its manifest, then plays the native game from a calls file (-Dcalls=FILE): one bridge
 * call a line, its entry point's name then its arguments. It prints each call, its return value,
 * the native callbacks it caused and what the device showed, and answers as a user who accepts:
 * permissions are granted, and activities started for a result return RESULT_OK.
 * Run: mvn -q test -Dtest=CallsLauncher -Dcalls=FILE [-Dfirebase.stub.dir=DIR]
 */
@RunWith(RobolectricTestRunner.class)
public class CallsLauncher {

    private Application application;
    private int nativeCalls;
    private int toasts;
    private int dialogs;
    private int notifications;
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        application = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f0c3e7d2b4869");

        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("started " + application.getClass().getName() + ", then " + launcher.getName());
        settle();

        for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath())) {
            line = line.trim();

            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }

            System.out.println("> " + line);
            List<String> words = split(line);

            try {
                Method method = find(words.get(0), words.size() - 1);
                Object result = method.invoke(null, arguments(method, words.subList(1, words.size())));

                if (method.getReturnType() != void.class) {
                    System.out.println("< " + (result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
                }
            } catch (InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            } catch (Exception e) {
                System.out.println("! " + e);
            }

            settle();
        }
    }

    /**
     * Splits at blanks; a text in double quotes stays whole.
     */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;

        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                word = word == null ? new StringBuilder() : word;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                word = (word == null ? new StringBuilder() : word).append(c);
            }
        }

        if (word != null) {
            words.add(word.toString());
        }

        return words;
    }

    private static Method find(String name, int argumentCount) throws NoSuchMethodException {
        for (Method method : BigFishNativeBridge.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argumentCount) {
                return method;
            }
        }

        throw new NoSuchMethodException(name + " with " + argumentCount + " arguments");
    }

    private static Object[] arguments(Method method, List<String> words) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];

        for (int i = 0; i < types.length; i++) {
            String word = words.get(i);

            if (types[i] == int.class) {
                values[i] = Integer.parseInt(word);
            } else if (types[i] == boolean.class) {
                values[i] = Boolean.parseBoolean(word);
            } else if (types[i] == byte[].class) {
                values[i] = word.startsWith("@") ? Files.readAllBytes(new File(word.substring(1)).toPath())
                        : word.getBytes(StandardCharsets.UTF_8);
            } else {
                values[i] = word;
            }
        }

        return values;
    }

    /**
     * Runs the queued work and answers the device's questions until nothing is left, then prints
     * what happened.
     */
    private void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();

            if (!answer()) {
                break;
            }
        }

        report();
    }

    private boolean answer() {
        ShadowActivity shadow = shadowOf(Cocos2dxActivity.getContext());
        boolean answered = false;

        // The shadow gives the most recent first.
        List<String> started = new ArrayList<>();

        for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
            started.add(0, "activity started: " + intent.getAction() + " " + intent.getDataString());
        }

        started.forEach(System.out::println);

        for (ShadowActivity.IntentForResult forResult; (forResult = shadow.getNextStartedActivityForResult()) != null; ) {
            // Plain starts have no request code.
            if (forResult.requestCode < 0) {
                continue;
            }

            Intent request = forResult.intent;
            Intent result = new Intent();

            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction())) {
                String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
                int[] granted = new int[names.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                shadowOf(application).grantPermissions(names);
                result.putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, granted);
                System.out.println("permission asked: " + String.join(", ", names) + ", granted");
            } else {
                System.out.println("answered RESULT_OK to " + request.getAction());
            }

            shadow.receiveResult(request, Activity.RESULT_OK, result);
            answered = true;
        }

        return answered;
    }

    private void report() {
        for (; nativeCalls < NativeGame.calls.size(); nativeCalls++) {
            System.out.println("native: " + NativeGame.calls.get(nativeCalls));
        }

        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        List<Dialog> shown = ShadowDialog.getShownDialogs();

        for (; dialogs < shown.size(); dialogs++) {
            if (shown.get(dialogs) instanceof AlertDialog) {
                ShadowAlertDialog dialog = shadowOf((AlertDialog) shown.get(dialogs));
                System.out.println("dialog: " + dialog.getTitle() + " | " + dialog.getMessage());
            }
        }

        List<Notification> posted = shadowOf((NotificationManager) application
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();

        for (; notifications < posted.size(); notifications++) {
            Notification notification = posted.get(notifications);
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
