/*
 * Posts the given participants to the talk's Participants/Add route; ParticipantsInvokeItem builds
 * the URL and body from these three arguments.
 */
package com.garmedor.talktime.invokeitems.talk;

import android.common.Guid;

import com.garmedor.talktime.entity.TalkParticipantEntity;

import java.util.ArrayList;

/**
 * Adds users to a talk.
 */
public class AddParticipants extends ParticipantsInvokeItem {

	public AddParticipants(Guid talkId, ArrayList<TalkParticipantEntity> participants) {
		super("Talks/{0}/Participants/Add", talkId, participants);
	}
}
