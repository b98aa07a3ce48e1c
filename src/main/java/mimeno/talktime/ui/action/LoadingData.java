/*
 * Syncs talks with new messages into the local database off the main thread, then broadcasts the
 * total unread count. doInBackground gets the ids of talks with new messages, takes each talk from
 * TalkDB or from a GetTalk call, and passes it to loadTalkDetail. loadTalkDetail stores the talk
 * and its participants and has getMessages fetch, store and mark read that talk's messages.
 * onPostExecute posts the result through NotificationCenter.
 */
package mimeno.talktime.ui.action;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpInvokeItem;
import android.common.threads.BOAsyncTask;
import android.content.Context;

import mimeno.talktime.ui.TalkTimeApplication;

import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.garmedor.talktime.database.MessageDB;
import com.garmedor.talktime.database.TalkDB;
import com.garmedor.talktime.database.TalkParticipantDB;
import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.entity.MessageSendStatus;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.invokeitems.message.GetMessages;
import com.garmedor.talktime.invokeitems.message.MessageMarkRead;
import com.garmedor.talktime.invokeitems.talk.GetNewMessageTalks;
import com.garmedor.talktime.invokeitems.talk.GetTalk;

import java.util.ArrayList;
import java.util.Collections;

public class LoadingData extends BOAsyncTask<Void, Integer, Integer> {

	/**
	 * Used for every database and user-id lookup; loadTalkDetail returns early when it is null.
	 */
	private Context context;

	public LoadingData(Context context) {
		this.context = context;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		GetNewMessageTalks getNewMessageTalks = new GetNewMessageTalks(TalkTimeApplication.getUserId(context));
		HttpInvokeItem getNewMessageTalksItem = TalkTimeApplication.getTalkTimeEngine().invoke(getNewMessageTalks,3);
		@SuppressWarnings("unchecked")
		ArrayList<Guid> talkIds = (ArrayList<Guid>) getNewMessageTalksItem.getResultObject();
		// No list means the call gave no result; null is returned and posted unchanged.
		if (talkIds == null)
			return null;
		else {
			for (Guid talkId : talkIds) {
				TalkEntity talk = TalkDB.getTalk(context, talkId);
				// If the server fetch also fails, talk stays null and loadTalkDetail skips it.
				if (talk == null) {
					GetTalk getTalkTask = new GetTalk(talkId);
					HttpInvokeItem getTalkTaskItem = TalkTimeApplication.getTalkTimeEngine().invoke(getTalkTask,3);
					talk = (TalkEntity) getTalkTaskItem.getResultObject();
				}
				loadTalkDetail(talk);
			}
			// Read after every talk is processed, so it reflects what getMessages wrote.
			int lastUnreadCount = TalkDB.getAllUnreadMessageNumber(context);
			return lastUnreadCount;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		NotificationCenter.getInstance().postNottification(5191, result);
	}

	private void loadTalkDetail(TalkEntity talkInfo) {
		if (context == null || talkInfo == null)
			return;
		TalkDB.updateOrInsertTalk(context, talkInfo);
		TalkParticipantDB.insertOrUpdateTalkParticipants(context, talkInfo.Participants);
		getMessages(talkInfo);
	}

	private void getMessages(TalkEntity talkInfo) {
		GetMessages mesgTask = new GetMessages(DirectoryConfiguration.getUserId(context), talkInfo.Id);
		HttpInvokeItem mesgTaskItem = TalkTimeApplication.getTalkTimeEngine().invoke(mesgTask, 3);
		GetMessages.Result result = (GetMessages.Result) mesgTaskItem.getResultObject();
		if (result != null) {
			ArrayList<MessageEntity> messages = result.messages;
			// The loop runs from the returned list's last element to its first, so [m3, m2, m1] is
			// stored m1, m2, m3 and the talk keeps m3, the list's first element, as its last
			// message.
			if (context != null && !messages.isEmpty()) {
				Collections.reverse(messages);
				for (MessageEntity msg : messages) {
					MessageDB.insertMessage(context, msg, MessageSendStatus.Sent, false);
					TalkDB.updateTalkLastMessage(context, talkInfo.Id, msg.Text,
							DateTimeUtility.getDateTimeString(msg.CreatedDate), MessageSendStatus.Sent);
				}
				// Passes the fetched count, e.g. 4 messages gives 4; only a positive return
				// triggers the mark-read call with this result's timestamp.
				int updateResult = TalkDB.updateTalkUnreadCount(context, talkInfo.Id, messages.size());
				if (updateResult > 0) {
					String timeStamp = result.timestamp;
					MessageMarkRead task = new MessageMarkRead(DirectoryConfiguration.getUserId(context), talkInfo.Id, timeStamp);
					TalkTimeApplication.getTalkTimeEngine().invokeAsync(task, 3, true, null);
				}
			}
		}
	}

}
