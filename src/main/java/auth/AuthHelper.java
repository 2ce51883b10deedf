/*
 * Routes sign-in and database diagnostics to the game's console through BigFishNativeBridge, and
 * turns a task's failure into one prefixed console line.
 */
package auth;

import com.google.android.gms.tasks.Task;
import com.ralverex.bigfish.BigFishNativeBridge;

public class AuthHelper {

    /**
     * Writes the text to the game's console.
     */
    public static void report(String text) {
        BigFishNativeBridge.logToConsole(text, true);
    }

    /**
     * Reports a failed task with the prefix and returns true; false for a successful one.
     */
    public static boolean hasFailed(Task task, String prefix) {
        if (task.isSuccessful()) {
            return false;
        }

        Exception exception = task.getException();
        // A failure that carries no exception still prints a line: the prefix "GetDbWalletValue. "
        // gives "GetDbWalletValue. unknown error".
        report(prefix + (exception != null ? exception.getLocalizedMessage() : "unknown error"));
        return true;
    }
}
