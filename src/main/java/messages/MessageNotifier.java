/*
 * Shows text as a long toast through the application context, so it needs no activity.
 */
package messages;

import android.widget.Toast;

import com.ralverex.FriendsApplication;

public class MessageNotifier {

    public static void show(String text) {
        Toast.makeText(FriendsApplication.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
