/*
 * Tracks where the sending of a log the user wrote stands locally. The numbers run from 0 to 2.
 */
package com.garmedor.taskforce.entity;

public enum TaskLogSendStatus {
    SENT(0), SENDING(1), SENDFAILED(2);

    private final int value;

    TaskLogSendStatus(int value) {
        this.value = value;
    }

    public int vaule() {
        return value;
    }

    public static TaskLogSendStatus vauleOf(int value) {
        for (TaskLogSendStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        // Any value other than 0, 1 or 2 falls back to SENT.
        return SENT;
    }
}
