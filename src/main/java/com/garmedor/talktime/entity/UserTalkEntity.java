/*
 * Per-user settings for one talk, filled by UserTalkSerializer.
 */
package com.garmedor.talktime.entity;

import android.common.Guid;

import java.util.Date;

public class UserTalkEntity {
	public Guid TalkId;
	public Guid UserId;
	public Guid Image;
	public Date Timestamp;
	public boolean NeedNotification;
}
