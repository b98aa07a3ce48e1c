/*
 * Reads one member of a task from JSON, giving the user id and the role. An unknown or missing
 * Role leaves role null, and GeneralTask's owner and assignee lookups then pass over that
 * participant.
 */
package com.garmedor.taskforce.entity;

import android.common.Guid;
import android.common.json.JsonUtility;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskParticipant implements Serializable {
    public Guid userId;
    public TaskParticipantRole role;

    public static TaskParticipant deserialize(JSONObject json) {
        TaskParticipant participant = new TaskParticipant();
        participant.userId = JsonUtility.optGuid(json, "UserId");
        participant.role = TaskParticipantRole.vauleOf(json.optInt("Role"));
        return participant;
    }
}
