package com.garmedor.talktime.entity;

/**
 * A talk between two users, or a group talk.
 */
public enum TalkType {
	OneToOne(0), Group(1);

	private final int value;

	TalkType(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}

	public static TalkType valueOf(int value) {
		return value == Group.value ? Group : OneToOne;
	}
}
