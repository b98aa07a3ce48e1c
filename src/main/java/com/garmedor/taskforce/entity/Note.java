package com.garmedor.taskforce.entity;

/**
 * One of the user's tags for tasks.
 */
public class Note {
    public String name;
    public boolean isSelected;

    public Note(String name) {
        this.name = name;
    }
}
