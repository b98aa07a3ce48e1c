package com.garmedor.taskforce.entity;

import android.common.Guid;

/**
 * An owner or assignee chip of the task filter.
 */
public class TaskFilterUser {
    public Guid userId;
    public boolean isSelected;

    public TaskFilterUser(Guid userId) {
        this.userId = userId;
    }
}
