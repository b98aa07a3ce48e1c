/*
 * Maps each task status to the number the service uses, from 1 to 5.
 */
package com.garmedor.taskforce.entity;

public enum GeneralTaskStatus {
    /**
     * No status uses 0, so a missing Status read by optInt turns into CREATED through vauleOf.
     */
    CREATED(1), ONGOING(2), COMPLETED(3), CLOSED(4), CANCELLED(5);

    private final int value;

    GeneralTaskStatus(int value) {
        this.value = value;
    }

    public int vaule() {
        return value;
    }

    /** An unknown value reads as CREATED. */
    public static GeneralTaskStatus vauleOf(int value) {
        for (GeneralTaskStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return CREATED;
    }
}
