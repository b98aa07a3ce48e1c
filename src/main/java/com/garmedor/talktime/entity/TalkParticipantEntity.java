package com.garmedor.talktime.entity;

import android.common.Guid;

/**
 * One user of one talk and the role they have in it.
 */
public class TalkParticipantEntity {
	public Guid TalkId;
	public Guid UserId;
	public TalkParticipantRole Role;
}
