/*
 * Holds one notification's fields and completes the round trip on tap. The poster stores the event
 * id and callback name as intent extras under these keys, and the opening intent handed back here
 * runs that game callback.
 */
package notifications;

import android.content.Intent;

import com.ralverex.bigfish.BigFishNativeBridge;

/**
 * A local notification that opens the game and calls back into it.
 */
public class NotificationTrigger {

    static final String EXTRA_EVENT_ID = "notification_event_id";
    static final String EXTRA_CALLBACK = "notification_callback";

    public static class Data {
        public final String description;
        public final String tableName;
        public final String eventId;
        public final String callbackFunction;

        public Data(String description, String tableName, String eventId, String callbackFunction) {
            this.description = description;
            this.tableName = tableName;
            this.eventId = eventId;
            this.callbackFunction = callbackFunction;
        }
    }

    /**
     * When the game was opened from a trigger's notification, calls its callback with its event id.
     */
    public static void onOpened(Intent intent) {
        // A null intent, or one without a callback as on a normal launch, calls nothing; the event
        // id passed on may be null.
        String callback = intent != null ? intent.getStringExtra(EXTRA_CALLBACK) : null;

        if (callback != null) {
            BigFishNativeBridge.callGameFunctionWithString(callback, intent.getStringExtra(EXTRA_EVENT_ID));
        }
    }
}
