/*
 * Gives every caller, such as FriendsApplication, the same GameController, so its cached settings,
 * scene and in-memory values are shared.
 */
package game;

public class GameControllerProvider {

    private static GameController cachedController;

    /**
     * Created on the first call and shared afterwards.
     */
    public static GameController getController() {
        if (cachedController == null) {
            cachedController = new GameController();
        }

        return cachedController;
    }
}
