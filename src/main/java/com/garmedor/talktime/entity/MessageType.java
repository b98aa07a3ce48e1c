package com.garmedor.talktime.entity;

/**
 * A user's message, or a system notice in the talk (members added or removed...). Any other
 * number read from the service or the database is UnKnown.
 */
public enum MessageType {
	Normal(0), System(1), UnKnown(-1);

	private final int value;

	MessageType(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}

	public static MessageType valueOf(int value) {
		for (MessageType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return UnKnown;
	}
}
