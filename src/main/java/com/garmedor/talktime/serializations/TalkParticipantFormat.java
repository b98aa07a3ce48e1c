package com.garmedor.talktime.serializations;

/**
 * Each flag decides whether TalkParticipantSerializer writes that field. All default to true.
 */
public class TalkParticipantFormat {

	public boolean TalkId;
	public boolean UserId;
	public boolean Role;

	public TalkParticipantFormat() {
		TalkId = true;
		UserId = true;
		Role = true;
	}
}
