/*
 * Holds one conversation and orders talks for a list: pinned talks (isTop) come before unpinned
 * ones, and within the same group the talk with the later time comes first.
 */
package com.garmedor.talktime.entity;

import android.common.Guid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class TalkEntity implements Comparator<TalkEntity> {
	public Guid Id;
	public String Name;
	public TalkType Type;
	public Date CreatedDate;
	public ArrayList<TalkParticipantEntity> Participants;
	public UserTalkEntity UserTalk = new UserTalkEntity();
	public boolean isTop;
	public String temporaryName;
	public Date lastMessageDate;
	public int unreadCount;

	@Override
	public int compare(TalkEntity lhs, TalkEntity rhs) {
		if(lhs.isTop == rhs.isTop)
		{
			long leftTime;
			// The time is lastMessageDate or, when that is null, CreatedDate, which must then be
			// non-null. For example, times 200 and 100 return -1, placing the 200 talk first.
			if(lhs.lastMessageDate == null){
				 leftTime = lhs.CreatedDate.getTime();
			}
			else
			{
				leftTime = lhs.lastMessageDate.getTime();
			}
			long rightTime;
			if(rhs.lastMessageDate == null){
				rightTime = rhs.CreatedDate.getTime();
			}
			else
			{
				rightTime = rhs.lastMessageDate.getTime();
			}
			if(leftTime == rightTime)
			{
				return 0;
			}
			if(leftTime > rightTime)
			{
				return -1;
			}
			else
			{
				return 1;
			}
		}
		if(lhs.isTop){
			return -1;
		}
		else
		{
			return 1;
		}
	}
}
