package a3;

import android.content.Context;

/**
 * Stand-in for Identity: gives the One Tap sign-in client.
 */
public class f_2 {

    public static j_2 a(Context context) {
        return new j_2(context);
    }
}
