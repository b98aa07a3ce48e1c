package com.garmedor.taskforce.entity;

/**
 * Maps the two task roles to the numbers the service sends as Role.
 */
public enum TaskParticipantRole {
    /**
     * Only 1 and 2 are valid, and a Role missing from JSON reads as 0.
     */
    OWNER(1), ASSIGNEE(2);

    private final int value;

    TaskParticipantRole(int value) {
        this.value = value;
    }

    public int vaule() {
        return value;
    }

    /** Any other value (0 for both roles) gives null. */
    public static TaskParticipantRole vauleOf(int value) {
        for (TaskParticipantRole role : values()) {
            if (role.value == value) {
                return role;
            }
        }
        return null;
    }
}
