package com.garmedor.taskforce.entity;

/**
 * A tag chip of the task filter.
 */
public class TaskFilterTag {
    public String name;
    public boolean isSelected;

    public TaskFilterTag(String name) {
        this.name = name;
    }
}
