/*
 * Flags choosing which message fields MessageSerializer writes. Each flag starts true, so a new
 * instance writes all seven fields.
 */
package com.garmedor.talktime.serializations;

public class MessageFormat {

	public boolean Id;
	public boolean TalkId;
	public boolean CreatorUserId;
	public boolean Type;
	public boolean Text;
	public boolean AttachmentsJson;
	public boolean CreatedDate;

	public MessageFormat(){
		Id=true;
		TalkId=true;
		CreatorUserId=true;
		Type=true;
		Text=true;
		AttachmentsJson=true;
		CreatedDate=true;
	}
}
