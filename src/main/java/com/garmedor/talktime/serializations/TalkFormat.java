package com.garmedor.talktime.serializations;

/**
 * Each flag decides whether TalkSerializer writes that field. All default to true.
 */
public class TalkFormat {

	public boolean Id;
	public boolean Name;
	public boolean Type;
	public boolean CreatedDate;
	public TalkParticipantFormat TalkParticipantFormat;

	public TalkFormat() {
		Id = true;
		Name = true;
		Type = true;
		CreatedDate = true;
		TalkParticipantFormat = new TalkParticipantFormat();
	}
}
