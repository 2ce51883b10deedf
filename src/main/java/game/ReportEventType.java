/*
 * Each constant carries a fixed integer id that the lookup maps back to the constant.
 */
package game;

/**
 * Game events the native side reports by id.
 */
public enum ReportEventType {
    GAME_STARTED(0),
    LEVEL_COMPLETED(1),
    GAME_HINT_REQUEST(2);

    private final int id;

    ReportEventType(int id) {
        this.id = id;
    }

    /**
     * The type with that id, or null when there is none.
     */
    public static ReportEventType fromId(int id) {
        // Linear scan: fromId(1) gives LEVEL_COMPLETED, and an unknown id such as 3 gives null.
        for (ReportEventType type : values()) {
            if (type.id == id) {
                return type;
            }
        }

        return null;
    }
}
