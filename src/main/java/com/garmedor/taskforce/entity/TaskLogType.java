/*
 * Maps each kind of task log to the number the service sends as Type, from 0 to 3.
 */
package com.garmedor.taskforce.entity;

public enum TaskLogType {
    /**
     * UNKNOW takes 0, so a missing Type that optInt reads as 0 lands here, and so does any unknown
     * value.
     */
    UNKNOW(0), NORMAL(1), SYSTEM(2), EXTERNALUSER(3);

    private final int value;

    TaskLogType(int value) {
        this.value = value;
    }

    public int vaule() {
        return value;
    }

    public static TaskLogType vauleOf(int value) {
        for (TaskLogType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOW;
    }
}
