package collaboration.infrastructure.ui.andbase;

/** The module a user picker is opened for; sent to PickFriendsActivity as the "PickType" number. */
public enum PickFriendsType {
    NONE(0), iChat(1), iTask(2), iFootprint(4);

    private final int value;

    PickFriendsType(int value) {
        this.value = value;
    }

    public static int toInt(PickFriendsType type) {
        return type.value;
    }

    /** The type with this number; NONE for a number no type has. */
    public static PickFriendsType valueOf(int value) {
        for (PickFriendsType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }
}
