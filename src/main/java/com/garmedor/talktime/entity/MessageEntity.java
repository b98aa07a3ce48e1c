/*
 * Holds one chat message as public fields, with CreatedDate defaulting to the moment of
 * construction. It also acts as a comparator that orders messages by ascending index, so sorting
 * with an instance puts index 3 before index 7.
 */
package com.garmedor.talktime.entity;

import android.common.Guid;

import collaboration.infrastructure.attachment.models.Attachment;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class MessageEntity implements Serializable,Comparator<MessageEntity> {
	public Guid Id;
	public Guid TalkId;
	public Guid CreatorUserId;
	public MessageType Type;
	
	public String Text;
	public String AttachmentsJson;
	public Date CreatedDate = new Date(System.currentTimeMillis());
	public Attachment attachment;
	public long index;
	public boolean broadcast;
	public boolean read;
	@Override
	public int compare(MessageEntity lhs, MessageEntity rhs) {
		long leftIndex = lhs.index;
		long rightIndex = rhs.index;
		if(leftIndex == rightIndex)
		{
			return 0;
		}
		if(leftIndex > rightIndex)
		{
			return 1;
		}
		else
		{
			return -1;
		}
	}
}
