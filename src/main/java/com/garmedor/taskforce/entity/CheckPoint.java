/*
 * Holds one check point and moves it three ways: to and from the service's JSON (Id, Content,
 * IsCompleted) and through an Android Parcel. The Parcel constructor has to read the fields in the
 * same order that writeToParcel writes them.
 */
package com.garmedor.taskforce.entity;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One item of a task's to-do list.
 */
public class CheckPoint implements Parcelable, Serializable {
    public Guid id;
    public String content;
    public boolean isCompleted;

    public CheckPoint() {
    }

    private CheckPoint(Parcel in) {
        // The Guid travels as a Serializable, so the cast gets back the object that writeToParcel
        // wrote.
        id = (Guid) in.readSerializable();
        content = in.readString();
        // The flag travels as an int, 1 for true and 0 for false, because the code writes no
        // boolean to the Parcel.
        isCompleted = in.readInt() == 1;
    }

    public static CheckPoint deserialize(JSONObject json) {
        CheckPoint checkPoint = new CheckPoint();
        checkPoint.id = JsonUtility.optGuid(json, "Id");
        checkPoint.content = json.optString("Content");
        // Missing keys give defaults: an empty Content and false for IsCompleted.
        checkPoint.isCompleted = json.optBoolean("IsCompleted");
        return checkPoint;
    }

    public void serialize(JsonWriter writer) {
        writer.beginObject();
        writer.name("Id").value(id);
        writer.name("Content").value(content);
        writer.name("IsCompleted").value(isCompleted);
        writer.endObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(id);
        dest.writeString(content);
        dest.writeInt(isCompleted ? 1 : 0);
    }

    /**
     * Android uses this CREATOR to rebuild check points, one at a time or as arrays, from a
     * Parcel.
     */
    public static final Parcelable.Creator<CheckPoint> CREATOR = new Parcelable.Creator<CheckPoint>() {
        @Override
        public CheckPoint createFromParcel(Parcel source) {
            return new CheckPoint(source);
        }

        @Override
        public CheckPoint[] newArray(int size) {
            return new CheckPoint[size];
        }
    };
}
