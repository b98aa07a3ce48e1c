package mimeno.wishingwell.model;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.text.TextUtils;

import collaboration.infrastructure.attachment.models.Attachment;

import java.util.ArrayList;
import java.util.Date;

/**
 * One entry of a wish's log: a text or one attachment ({"Attachments": [...]}) written by a user,
 * or the service's note of what happened to the wish. CreatedTime is in UTC. SendStatus tells a
 * log on its way to the service (or failed to get there) from one the service holds.
 */
public class WishLog {
	public static final int SEND_STATUS_SENT = 0;
	public static final int SEND_STATUS_SENDING = 1;
	public static final int SEND_STATUS_SEND_FAILED = 2;

	private Guid Id = Guid.empty;

	private Guid WishId = Guid.empty;

	private Guid CreatorUserId = Guid.empty;

	private String Text = "";

	private String AttachmentsJson = "";

	private Date CreatedTime = new Date();

	private int SendStatus = SEND_STATUS_SENT;

	/**
	 * The log's attachment (the first one), or null for a log without one.
	 */
	public static Attachment deserializeAttachment(WishLog wishLog) {
		if (TextUtils.isEmpty(wishLog.getAttachmentsJson())) {
			return null;
		}
		ArrayList<Attachment> attachments = Attachment.deserialize(JsonUtility.parseJsonObject(wishLog.getAttachmentsJson()));
		return attachments == null || attachments.isEmpty() ? null : attachments.get(0);
	}

	public Guid getId() {
		return Id;
	}

	public void setId(Guid id) {
		Id = id;
	}

	public Guid getWishId() {
		return WishId;
	}

	public void setWishId(Guid wishId) {
		WishId = wishId;
	}

	public Guid getCreatorUserId() {
		return CreatorUserId;
	}

	public void setCreatorUserId(Guid creatorUserId) {
		CreatorUserId = creatorUserId;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public String getAttachmentsJson() {
		return AttachmentsJson;
	}

	public void setAttachmentsJson(String attachmentsJson) {
		AttachmentsJson = attachmentsJson;
	}

	public Date getCreatedTime() {
		return CreatedTime;
	}

	public void setCreatedTime(Date createdTime) {
		CreatedTime = createdTime;
	}

	public int getSendStatus() {
		return SendStatus;
	}

	public void setSendStatus(int sendStatus) {
		SendStatus = sendStatus;
	}
}
