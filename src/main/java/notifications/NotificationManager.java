/*
 * Posts game notifications at once, on either a normal or a low-importance channel. Each post
 * first makes sure its channel exists. It then builds a tap intent that reopens FriendsActivity
 * with the trigger's event id and callback name, and tags the notification with the table name.
 * Cancelling removes every notification of the app.
 */
package notifications;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralverex.FriendsActivity;
import com.ralverex.FriendsApplication;
import com.ralverex.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Posts the game's local notifications.
 */
public class NotificationManager {

    private static final String CHANNEL = "game";
    private static final String SILENT_CHANNEL = "game_silent";
    /**
     * Every notification shares this id, so the tag alone tells them apart; the same value is the
     * permission request code.
     */
    private static final int NOTIFICATION_ID = 1;
    private static NotificationManager instance;

    public static NotificationManager getInstance() {
        if (instance == null) {
            instance = new NotificationManager();
        }

        return instance;
    }

    private static android.app.NotificationManager system() {
        return (android.app.NotificationManager) FriendsApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void addTrigger(NotificationTrigger.Data data) {
        post(data, CHANNEL, android.app.NotificationManager.IMPORTANCE_DEFAULT);
    }

    public void addTriggerSilently(NotificationTrigger.Data data) {
        post(data, SILENT_CHANNEL, android.app.NotificationManager.IMPORTANCE_LOW);
    }

    private void post(NotificationTrigger.Data data, String channelId, int importance) {
        Context context = FriendsApplication.getContext();
        // Done on each post so the channel exists before notify; recreating an existing channel id
        // is allowed.
        system().createNotificationChannel(new NotificationChannel(channelId,
                context.getString(R.string.notification_channel), importance));

        Intent open = new Intent(context, FriendsActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(NotificationTrigger.EXTRA_EVENT_ID, data.eventId)
                .putExtra(NotificationTrigger.EXTRA_CALLBACK, data.callbackFunction);
        // The table name's hash is the request code, so one table reuses one PendingIntent and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, data.tableName.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(data.description)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // The same tag and id replace a table's earlier notification instead of adding another.
        system().notify(data.tableName, NOTIFICATION_ID, notification);
    }

    public void removeTriggers() {
        system().cancelAll();
    }

    public void requestAccess() {
        // The answer arrives at the engine activity under request code NOTIFICATION_ID.
        Cocos2dxActivity.getContext().requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_ID);
    }
}
