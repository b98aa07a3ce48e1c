package com.garmedor.talktime.serializations;

/**
 * Each flag decides whether UserTalkSerializer writes that field. All default to true.
 */
public class UserTalkFormat {

	public boolean TalkId;
	public boolean UserId;
	public boolean NeedNotification;

	public UserTalkFormat() {
		TalkId = true;
		UserId = true;
		NeedNotification = true;
	}
}
