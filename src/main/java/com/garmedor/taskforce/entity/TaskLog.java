/*
 * Holds one log entry of a task and moves it to and from JSON. deserialize reads the fields the
 * service sends. serialize writes only Id, Type, Text, AttachmentsJson and CreatedDate; the task
 * id travels in CreateTaskLog's url instead.
 */
package com.garmedor.taskforce.entity;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import collaboration.infrastructure.attachment.models.Attachment;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of a task's log. createdDate stays in UTC, as the service sends it.
 */
public class TaskLog {
    public Guid id;
    public Guid taskId;
    public Guid creatorUserId;
    public Date createdDate;
    /**
     * deserialize always overwrites this default. A missing or unknown Type gives UNKNOW there,
     * not NORMAL.
     */
    public TaskLogType type = TaskLogType.NORMAL;
    /**
     * Not read from or written to JSON, so every log read from the service stays SENT.
     */
    public TaskLogSendStatus status = TaskLogSendStatus.SENT;
    public String text;
    public String attachmentsJson;
    /** The first attachment, parsed from attachmentsJson when the row is first shown. */
    public Attachment attachment;
    /**
     * Not set by deserialize, so it is false for every log read from the service.
     */
    public boolean hasBadge;

    public static TaskLog deserialize(JSONObject json) {
        TaskLog taskLog = new TaskLog();
        taskLog.id = JsonUtility.optGuid(json, "Id");
        taskLog.taskId = JsonUtility.optGuid(json, "TaskId");
        taskLog.creatorUserId = JsonUtility.optGuid(json, "CreatorUserId");
        // Unlike GeneralTask, no UTC-to-local conversion happens here. optString hands over an
        // empty string, not null, when CreatedDate is missing.
        taskLog.createdDate = DateTimeUtility.covertStringToDate(json.optString("CreatedDate"));
        taskLog.type = TaskLogType.vauleOf(json.optInt("Type"));
        taskLog.text = json.optString("Text");
        // optString gives an empty string when AttachmentsJson is missing.
        taskLog.attachmentsJson = json.optString("AttachmentsJson");
        return taskLog;
    }

    public static ArrayList<TaskLog> deserialize(JSONArray json) {
        ArrayList<TaskLog> taskLogs = new ArrayList<TaskLog>();
        for (int i = 0; i < json.length(); i++) {
            // optJSONObject gives null for an entry that is not an object.
            taskLogs.add(deserialize(json.optJSONObject(i)));
        }
        return taskLogs;
    }

    public String serialize() {
        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        writer.name("Id").value(id);
        writer.name("Type").value(type.vaule());
        writer.name("Text").value(text);
        writer.name("AttachmentsJson").value(attachmentsJson);
        writer.name("CreatedDate").value(createdDate);
        writer.endObject();
        return writer.close();
    }
}
