package com.garmedor.talktime.invokeitems.talk;

import android.common.Guid;

import com.garmedor.talktime.entity.TalkParticipantEntity;

import java.util.ArrayList;

/**
 * Removes users from a talk (or the signed-in user leaves it). Code 0: done; -50: the user is not in
 * the talk; -60: the signed-in user may not change its members.
 */
public class RemoveParticipants extends ParticipantsInvokeItem {

	public RemoveParticipants(Guid talkId, ArrayList<TalkParticipantEntity> participants) {
		super("Talks/{0}/Participants/Remove", talkId, participants);
	}
}
