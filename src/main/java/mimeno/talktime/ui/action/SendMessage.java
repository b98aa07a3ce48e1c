/*
 * Sends chat messages and finds or creates talks through the TalkTime engine, keeping the local
 * database in step. generateMessageAndSend stores a new message as Sending and shows it via
 * onPreview, uploads a file attachment when needed, then hands off to createMessage. createMessage
 * marks the message and the talk's last message Sent or SendFailed and reports to
 * OnSendingCompleted. queryTalk resolves a one-to-one talk locally, then on the server, and sets
 * the engine's pageNotFound listener so createTalk can create the talk instead. createTalk posts a
 * new talk, then fetches it back with GetTalk to store the server's copy.
 */
package mimeno.talktime.ui.action;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.PageNotFoundListener;
import android.common.StorageUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.common.log.Logger;
import android.content.Context;
import android.text.TextUtils;

import mimeno.talktime.ui.TalkTimeApplication;
import mimeno.talktime.ui.callbacks.OnGettingTalk;

import collaboration.infrastructure.attachment.callback.AttachmentStatusListener;
import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.attachment.models.AttachmentType;
import collaboration.infrastructure.attachment.upload.UploadAttachment;
import collaboration.infrastructure.messagecallback.OnSendingCompleted;
import collaboration.infrastructure.ui.download.AttachmentDirectory;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.garmedor.talktime.database.MessageDB;
import com.garmedor.talktime.database.TalkDB;
import com.garmedor.talktime.database.TalkParticipantDB;
import com.garmedor.talktime.database.UserTalkDB;
import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.entity.MessageSendStatus;
import com.garmedor.talktime.entity.MessageType;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkParticipantEntity;
import com.garmedor.talktime.entity.TalkParticipantRole;
import com.garmedor.talktime.entity.TalkType;
import com.garmedor.talktime.invokeitems.message.CreateMessage;
import com.garmedor.talktime.invokeitems.talk.CreateTalk;
import com.garmedor.talktime.invokeitems.talk.GetTalk;
import com.garmedor.talktime.invokeitems.talk.QueryTalk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class SendMessage {

	public static void generateMessageAndSend(final Context context, final Guid talkId, final Guid creatorUserId,
			String text, String attachmentsJson, final File attachmentFile, OnSendingCompleted onSendingCompleted) {
		// Delegates with image width and height of 0.
		generateMessageAndSend(context, talkId, creatorUserId, text, attachmentsJson, attachmentFile, onSendingCompleted, 0, 0);
	}

	public static void generateMessageAndSend(final Context context, final Guid talkId, final Guid creatorUserId,
			String text, String attachmentsJson, final File attachmentFile, OnSendingCompleted onSendingCompleted,
			int imageWidth, int imageHeight) {
		final MessageEntity message = new MessageEntity();
		// A fresh local id; it stays the message's id until a successful send hands the server's
		// messageId to updateMessage in createMessage.
		message.Id = Guid.newGuid();
		message.TalkId = talkId;
		message.CreatorUserId = creatorUserId;
		message.Type = MessageType.Normal;
		message.CreatedDate = new Date();
		message.Text = text;
		message.AttachmentsJson = attachmentsJson;
		message.broadcast = false;
		// The talk summary and message row are written as Sending before any network work, so a
		// later failure only has to change the status.
		TalkDB.updateTalkLastMessage(context, talkId, message.Text,
				DateTimeUtility.getDateTimeString(message.CreatedDate), MessageSendStatus.Sending);
		MessageDB.insertMessage(context, message, MessageSendStatus.Sending, true);

		// onPreview is called directly, before any upload or send starts, so the caller sees the
		// message at once.
		onSendingCompleted.onPreview(message);
		if (!TextUtils.isEmpty(attachmentsJson)) {
			ArrayList<Attachment> attachmentList = Attachment.deserialize(JsonUtility.parseJsonObject(attachmentsJson));
			if (attachmentList != null) {
				// Only the first attachment in the list decides the path; e.g. a LOCATION or SKYPE
				// first entry is sent straight away with no upload, while any other type needs an
				// existing attachmentFile.
				final Attachment attachment = attachmentList.get(0);
				if (attachment.type == AttachmentType.LOCATION) {
					// a location attachment has no file to upload
					message.AttachmentsJson = attachmentsJson;
					createMessage(context, talkId, message, onSendingCompleted);
				} else if (attachment.type == AttachmentType.SKYPE) {
					message.AttachmentsJson = attachmentsJson;
					createMessage(context, talkId, message, onSendingCompleted);
				} else {
					// Without an existing file the message fails at once: the talk summary and the
					// message are marked SendFailed and onSendFailed is called, with no server
					// call.
					if (attachmentFile != null && attachmentFile.exists()) {
						final UploadAttachment uploadFileTask = new UploadAttachment(
								TalkTimeApplication.getUploadAttachmentUrl(talkId, attachment.mimeType),
								attachmentFile, attachment, context,new AttachmentStatusListener() {
									
									@Override
									public void onPublishProgress(int progress, Attachment attachment) {
									}
									
									@Override
									public void completed(Attachment uploadedAttachment, boolean isSucceeded, Date uploadDate) {
									}

									// Only this two-argument callback acts; on success the
									// attachment returned by the upload replaces the message's
									// AttachmentsJson as a one-element serialized list before the
									// message is sent.
									@Override
									public void completed(Attachment attachment, boolean isSucceeded) {
										if (isSucceeded) {
											JsonWriter writer = new JsonWriter();
											ArrayList<Attachment> attachments = new ArrayList<Attachment>();
											attachments.add(attachment);
											Attachment.serialize(writer, attachments);
											message.AttachmentsJson = writer.close();
											MessageDB.updateMessageAttachment(context, message.Id,
													message.AttachmentsJson);
											try {
												// move the uploaded file (and its image preview) into the talk's attachment directory
												String path = AttachmentDirectory.getTalkTimeAttachmentPath(talkId, attachment.id.toString());
												File destFile = new File(path);
												StorageUtility.copyFile(attachmentFile, destFile);
												attachmentFile.delete();	
												if(attachment.type == AttachmentType.IMAGE){
													// The preview is looked for beside the source file
													// under a _preview suffix and lands beside the
													// destination under the same suffix; a missing
													// preview is skipped.
													String previewStr =attachmentFile.getPath() + "_preview";
													File previewFile = new File(previewStr);
													if(previewFile.exists()){
														StorageUtility.copyFile(previewFile, new File(path+ "_preview"));
														previewFile.delete();
													}
												}
											} catch (IOException e) {
												// A copy failure is only printed; the send still
												// proceeds with the already updated AttachmentsJson.
												e.printStackTrace();
											}
											createMessage(context, talkId, message, onSendingCompleted);
										} else {
											// Passing message.Id as both the old and the new id
											// keeps the local id and only changes the status to
											// SendFailed.
											MessageDB.updateMessage(context, message.Id, message.Id,
													MessageSendStatus.SendFailed, true);
											onSendingCompleted.onSendFailed(talkId, message);
										}
									}
								});

					} else {
						TalkDB.updateTalkLastMessage(context, talkId, message.Text,
								DateTimeUtility.getDateTimeString(message.CreatedDate), MessageSendStatus.SendFailed);
						MessageDB.updateMessage(context, message.Id, message.Id, MessageSendStatus.SendFailed, true);
						onSendingCompleted.onSendFailed(talkId, message);
					}
				}
			} else {
				createMessage(context, talkId, message, onSendingCompleted);
			}
		} else {
			createMessage(context, talkId, message, onSendingCompleted);
		}
	}

	private static void createMessage(final Context context, final Guid talkId, final MessageEntity message,
			final OnSendingCompleted listener) {
		// The outcome is decided in the callback: output code 0 is the only success; a non-zero
		// code, a null output or a transport failure all mark the talk summary and the message
		// SendFailed and call onSendFailed.
		CreateMessage createMessageTask = new CreateMessage(talkId, message);
		TalkTimeApplication.getTalkTimeEngine().invokeAsync(createMessageTask, 3, true, new HttpEngineCallback() {

			@Override
			public void handleSuccess(HttpInvokeItem item, boolean isCache) {
				CreateMessage.Result output = ((CreateMessage) item).getOutput();
				if (output != null) {
					if (output.code == 0) {
						TalkDB.updateTalkLastMessage(context, talkId, message.Text,
								DateTimeUtility.getDateTimeString(message.CreatedDate), MessageSendStatus.Sent);
						// On success output.messageId takes the place of the local id that the
						// failure paths pass twice; the listener gets the current time rather than
						// CreatedDate.
						MessageDB
								.updateMessage(context, message.Id, output.messageId, MessageSendStatus.Sent, true);
						listener.onSendSuccessful(message.TalkId, new Date(), message);
					} else {
						TalkDB.updateTalkLastMessage(context, talkId, message.Text,
								DateTimeUtility.getDateTimeString(message.CreatedDate), MessageSendStatus.SendFailed);
						MessageDB.updateMessage(context, message.Id, message.Id, MessageSendStatus.SendFailed, true);
						listener.onSendFailed(talkId, message);
					}
				} else {
					TalkDB.updateTalkLastMessage(context, talkId, message.Text,
							DateTimeUtility.getDateTimeString(message.CreatedDate), MessageSendStatus.SendFailed);
					MessageDB.updateMessage(context, message.Id, message.Id, MessageSendStatus.SendFailed, true);
					listener.onSendFailed(talkId, message);
				}
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean isCache) {
				TalkDB.updateTalkLastMessage(context, talkId, message.Text,
						DateTimeUtility.getDateTimeString(message.CreatedDate), MessageSendStatus.SendFailed);
				MessageDB.updateMessage(context, message.Id, message.Id, MessageSendStatus.SendFailed, true);
				listener.onSendFailed(talkId, message);
			}
		});
	}

	public static void queryTalk(final Context context, final String talkName, final Guid targetUserId,
			final OnGettingTalk onGettingTalk) {
		// A talk found locally for the target user is reported at once, without a server call and
		// without touching pageNotFound.
		Guid talkId = TalkDB.QueryMessageTalkId(context, targetUserId);
		if (Guid.isNullOrEmpty(talkId) == false)
			onGettingTalk.onTalkGot(talkId);
		else {
			// The listener is set on the engine before the query is sent; when invoked it builds a
			// two-person list, with the current user as Creator and the target as Attendee, which
			// createTalk turns into a OneToOne talk.
			TalkTimeApplication.getTalkTimeEngine().pageNotFound = new PageNotFoundListener() {
				@Override
				public void onPageNotFound() {
					ArrayList<TalkParticipantEntity> participants = new ArrayList<TalkParticipantEntity>();
					{
						TalkParticipantEntity creatorParticipant = new TalkParticipantEntity();
						creatorParticipant.UserId = TalkTimeApplication.getUserId(context);
						creatorParticipant.Role = TalkParticipantRole.Creator;
						participants.add(creatorParticipant);
					}
					{
						TalkParticipantEntity p = new TalkParticipantEntity();
						p.UserId = targetUserId;
						p.Role = TalkParticipantRole.Attendee;
						participants.add(p);
					}
					createTalk(context, talkName, participants, onGettingTalk);
				}
			};
			QueryTalk queryTalkTask = new QueryTalk(DirectoryConfiguration.getUserId(context), targetUserId,
					TalkType.OneToOne);
			TalkTimeApplication.getTalkTimeEngine().invokeAsync(queryTalkTask, 3, true,
					new HttpEngineCallback() {

						@Override
						public void handleSuccess(HttpInvokeItem item, boolean isCache) {
							TalkEntity talk = ((QueryTalk) item).getOutput();
							// A talk with a null or empty Id counts as not found and reports
							// failure; otherwise the talk and its participants are stored before
							// onTalkGot, so the id resolves locally.
							if (talk == null || Guid.isNullOrEmpty(talk.Id)) {
								onGettingTalk.onGettingTalkFailed();
							} else {
								TalkDB.updateOrInsertTalk(context, talk);
								TalkParticipantDB.insertOrUpdateTalkParticipants(context,
										talk.Participants);
								onGettingTalk.onTalkGot(talk.Id);
							}
						}

						@Override
						public void handleFailure(HttpInvokeItem item, boolean isCache) {
							onGettingTalk.onGettingTalkFailed();
						}
					});
		}
	}

	public static void createTalk(final Context context, String talkName,
			final ArrayList<TalkParticipantEntity> participants, final OnGettingTalk onGettingTalk) {
		final TalkEntity talk = new TalkEntity();

		// Null and empty names both become the empty string.
		if (TextUtils.isEmpty(talkName)) {
			talk.Name = "";
		} else {
			talk.Name = talkName;
		}
		// More than two participants gives Group, and one or two (or an empty list) gives
		// OneToOne, e.g. 3 gives Group and 2 gives OneToOne; a null list returns with no callback.
		if (participants != null && participants.size() > 2) {
			talk.Type = TalkType.Group;
		} else if (participants != null) {
			talk.Type = TalkType.OneToOne;
		} else
			return;
		talk.Participants = participants;
		talk.CreatedDate = new Date(System.currentTimeMillis());
		CreateTalk createTalk = new CreateTalk(talk);
		TalkTimeApplication.getTalkTimeEngine().invokeAsync(createTalk, 3, false,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem item, boolean isCache) {
						final CreateTalk.Result result = ((CreateTalk) item).getOutput();
						// Fills the local object with the new id, image id and participant talk
						// ids, though only the copy fetched by GetTalk below is written to the
						// database.
						talk.Id = result.talkId;
						talk.UserTalk.Image = result.talkImageId;
						for (TalkParticipantEntity p : talk.Participants) {
							p.TalkId = result.talkId;
						}

						GetTalk getTalk = new GetTalk(result.talkId);
						TalkTimeApplication.getTalkTimeEngine().invokeAsync(getTalk, 3, true,
								new HttpEngineCallback() {

									@Override
									public void handleSuccess(HttpInvokeItem item, boolean isCache) {
										TalkEntity getTalk = ((GetTalk) item).getOutput();
										// The server's copy, not the locally built talk, is stored
										// together with its UserTalk and participants before
										// onTalkGot reports the id from CreateTalk.
										TalkDB.updateOrInsertTalk(context, getTalk);
										UserTalkDB.updateOrInsertTalk(context, getTalk.UserTalk);
										TalkParticipantDB.insertOrUpdateTalkParticipants(context, getTalk.Participants);
										onGettingTalk.onTalkGot(result.talkId);
									}

									@Override
									public void handleFailure(HttpInvokeItem item, boolean isCache) {
										// Only a warning is logged here; onGettingTalk receives
										// neither callback.
										Logger.warning("SendMessage", "Failed to update talk info");
									}
								});
					}

					@Override
					public void handleFailure(HttpInvokeItem item, boolean isCache) {
						// A failure of the create call itself is reported to onGettingTalk.
						onGettingTalk.onGettingTalkFailed();
					}
				});
	}
}
