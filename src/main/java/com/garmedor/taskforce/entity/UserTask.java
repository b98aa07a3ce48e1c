/*
 * Builds one user's view of a task from JSON: the nested task plus that user's unread count,
 * folder and tag string. getNoteNames splits the tag string so the tags can be shown.
 */
package com.garmedor.taskforce.entity;

import android.common.Guid;
import android.common.json.JsonUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A task as one user sees it: the task, the user's unread log count, favourite folder and notes
 * ("|tag1|tag2|").
 */
public class UserTask implements Serializable {
    public Guid taskId;
    public GeneralTask task;
    public int unreadLogCount;
    public Guid folderId;
    public String notes;

    /** The names of the tags in notes ("|tag1|tag2|"). */
    public List<String> getNoteNames() {
        // Anything shorter than three characters (null, empty, "|" or "||") holds no tag name.
        if (notes == null || notes.length() < 3) {
            return new ArrayList<String>();
        }
        // The leading and trailing bars are cut off before splitting: "|a|b|" becomes "a|b", which
        // gives ["a", "b"]. Arrays.asList returns a fixed-size list, so callers cannot add to it
        // or remove from it.
        return Arrays.asList(notes.substring(1, notes.length() - 1).split("\\|"));
    }

    public static UserTask deserialize(JSONObject json) {
        UserTask userTask = new UserTask();
        userTask.task = GeneralTask.deserialize(json.optJSONObject("Task"));
        // taskId is copied from the nested task rather than read from a key of its own.
        userTask.taskId = userTask.task.id;
        userTask.unreadLogCount = json.optInt("UnreadLogCount");
        userTask.folderId = JsonUtility.optGuid(json, "FolderId");
        // A missing Notes reads as an empty string, which getNoteNames treats as no tags.
        userTask.notes = json.optString("Notes");
        return userTask;
    }

    public static ArrayList<UserTask> deserialize(JSONArray json) {
        ArrayList<UserTask> userTasks = new ArrayList<UserTask>();
        for (int i = 0; i < json.length(); i++) {
            userTasks.add(deserialize(json.optJSONObject(i)));
        }
        return userTasks;
    }
}
