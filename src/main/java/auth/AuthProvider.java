/*
 * Names how the user signed in. FirebaseAuthController sends the constant's name to the game with
 * g_LoginSuccess.
 */
package auth;

/**
 * How a user signed in.
 */
public enum AuthProvider {
    Anonymous,
    Google,
    Facebook,
    Apple,
    Mail
}
