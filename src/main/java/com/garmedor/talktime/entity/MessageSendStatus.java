package com.garmedor.talktime.entity;

/**
 * Where a message is on its way to the server; stored as its ordinal in Message.SendStatus and
 * Talk.SendStatus.
 */
public enum MessageSendStatus {
	Sending, Sent, SendFailed;

	public int toInt() {
		return ordinal();
	}

	public static MessageSendStatus valueOf(int value) {
		for (MessageSendStatus status : values()) {
			if (status.ordinal() == value) {
				return status;
			}
		}
		return Sent;
	}
}
