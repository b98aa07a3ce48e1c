/*
 * Builds a task from the service's JSON and answers who owns it and who is assigned. Its dates are
 * turned from UTC to local as they are read. Participants and check points go into lists that are
 * created with the object, so they are empty rather than null when the JSON has no such arrays.
 * Owner and assignee are looked up by role in the participant list.
 */
package com.garmedor.taskforce.entity;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A task as the service keeps it. Dates are local.
 */
public class GeneralTask implements Serializable {
    public Guid id;
    public String subject;
    public GeneralTaskStatus status;
    public Date dueDate;
    public Date completedDate;
    public Date timestamp;
    /**
     * Roles are found by scanning this list; a participant whose role read as null never matches.
     */
    public List<TaskParticipant> participants = new ArrayList<TaskParticipant>();
    public ArrayList<CheckPoint> checkPoints = new ArrayList<CheckPoint>();

    /** The first participant with the role, or null. */
    private Guid getUserId(TaskParticipantRole role) {
        for (TaskParticipant participant : participants) {
            // Only the first match counts. If two participants are owners, getOwnerUserId returns
            // the one listed first.
            if (role == participant.role) {
                return participant.userId;
            }
        }
        return null;
    }

    public Guid getOwnerUserId() {
        return getUserId(TaskParticipantRole.OWNER);
    }

    public Guid getAssigneeUserId() {
        return getUserId(TaskParticipantRole.ASSIGNEE);
    }

    public boolean isOwner(Guid userId) {
        // A null userId gives false. So does a task with no owner, because equals(null) is false.
        return userId != null && userId.equals(getOwnerUserId());
    }

    private static Date optDate(JSONObject json, String key) {
        // optString is given null so that a missing key passes null, not an empty string, on to
        // the date conversion.
        return DateTimeUtility.convertUtcToLocal(DateTimeUtility.covertStringToDate(json.optString(key, null)));
    }

    public static GeneralTask deserialize(JSONObject json) {
        GeneralTask task = new GeneralTask();
        task.id = JsonUtility.optGuid(json, "Id");
        task.subject = json.optString("Subject");
        // An unknown or missing Status reads as CREATED, as 0 matches no status.
        task.status = GeneralTaskStatus.vauleOf(json.optInt("Status"));
        task.dueDate = optDate(json, "DueDate");
        task.completedDate = optDate(json, "CompletedDate");
        task.timestamp = optDate(json, "Timestamp");
        JSONArray participants = json.optJSONArray("Participants");
        // The null check lets a task with no Participants array keep an empty list.
        for (int i = 0; participants != null && i < participants.length(); i++) {
            task.participants.add(TaskParticipant.deserialize(participants.optJSONObject(i)));
        }
        JSONArray checkPoints = json.optJSONArray("CheckPoints");
        for (int i = 0; checkPoints != null && i < checkPoints.length(); i++) {
            task.checkPoints.add(CheckPoint.deserialize(checkPoints.optJSONObject(i)));
        }
        return task;
    }
}
