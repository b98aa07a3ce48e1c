package com.garmedor.talktime.entity;

/**
 * The user who created a talk, or one who takes part in it.
 */
public enum TalkParticipantRole {
	Creator(0), Attendee(1);

	private final int value;

	TalkParticipantRole(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}

	public static TalkParticipantRole valueOf(int value) {
		return value == Creator.value ? Creator : Attendee;
	}
}
