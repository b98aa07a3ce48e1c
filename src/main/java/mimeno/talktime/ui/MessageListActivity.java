/*
 * Chat screen for a single talk: stored messages for the current talk are read from the local
 * message database into a pull-to-refresh list, and new text, GIF, voice, image, file, location,
 * Skype-link and forwarded messages are built as attachment JSON and passed to SendMessage.
 * SendMessage reports back through onPreview, onSendSuccessful and onSendFailed. The current talk
 * id _talkId is the shared state behind every query and send. getTalkEntity sets it and reloads
 * the messages list, and initializeTalkAndAdapter then sorts that list and gives it to the
 * adapter, so a talk switch must finish before anything is sent to the new talk. Results from
 * pickers and other screens come back through onActivityResult and are routed by request code. A
 * NotificationCenter observer on id 517 reloads the list and title whenever that id is posted,
 * including after each send.
 */
package mimeno.talktime.ui;

import android.common.ActionBarStyle;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.ImageUtility;
import android.common.StorageUtility;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.common.log.Logger;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import mimeno.common.ModuleApplication;
import mimeno.talktime.ui.action.SendMessage;
import mimeno.talktime.ui.adapter.MessageAdapter;
import mimeno.talktime.ui.callbacks.OnGettingTalk;
import mimeno.talktime.ui.callbacks.OnNewTalkCompleted;

import collaboration.common.PhotoOperation;
import collaboration.common.emoji.Emoji;
import collaboration.common.emoji.OnEmojiSelectedListener;
import collaboration.common.view.ui.AudioRecordingView;
import collaboration.common.view.ui.OnInputViewSizeChangedListener;
import collaboration.common.view.ui.OnKeyboardOpenedListener;
import collaboration.common.view.ui.OnPhotoTakenListener;
import collaboration.common.view.ui.OnRecordCompletedListener;
import collaboration.common.view.ui.OnSendButtonClickedListener;
import collaboration.infrastructure.AudioManager.BOAudioManager;
import collaboration.infrastructure.AudioManager.BOAudioManagerInterface;
import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.attachment.models.AttachmentExtension;
import collaboration.infrastructure.attachment.models.AttachmentType;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.messagecallback.OnSendingCompleted;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.albumutils.ImageItem;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.download.AttachmentDirectory;
import collaboration.infrastructure.ui.util.SkypeUtils;
import collaboration.infrastructure.ui.view.FileShareDialog;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.garmedor.talktime.database.MessageDB;
import com.garmedor.talktime.database.TalkDB;
import com.garmedor.talktime.database.TalkParticipantDB;
import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkParticipantEntity;
import com.garmedor.talktime.entity.TalkParticipantRole;
import com.garmedor.talktime.entity.TalkType;
import com.garmedor.talktime.invokeitems.message.GetSkypeUrl;
import com.garmedor.talktime.serializations.MessageFormat;
import com.garmedor.talktime.serializations.MessageSerializer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.microsoft.office.sfb.appsdk.Conversation;
import com.microsoft.office.sfb.appsdk.SFBException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements BOAudioManagerInterface, OnSendingCompleted, AudioRecordingView.OnClickSkypeListener {
	/**
	 * Request code for MessageHistoryListActivity; a successful result may carry a serialized
	 * message to forward.
	 */
	private static final int MESSAGE_HISTORY_CODE = 0x63;

	private final int CHOOSE_LOCATION_CODE = 0x70;
	/**
	 * Request code for PickTalkActivity when forwarding; the result carries either a target talk
	 * id or a "users" list for a new talk.
	 */
	private final int CHOOSE_FORWARD_MESSAGE_CODE = 0x71;
	/**
	 * Request code for TalkDetailActivity; any successful return reloads the list through
	 * downPullRefresh.
	 */
	private final int CLEAN_DATA_REFRESH = 0x72;
	private BOAudioManager _boAudioManager;

	private PullToRefreshListView listView;
	private MessageAdapter adapter;
	private AudioRecordingView audioRecordingView;
	/**
	 * Uri of the last photo taken from the input view. It is saved to and restored from the
	 * instance state so it survives recreation, and being static it is shared by every instance of
	 * this activity.
	 */
	private static Uri imageUri;
	/**
	 * Starts as Guid.empty, so every path that reads it first checks Guid.isNullOrEmpty until a
	 * talk has been loaded.
	 */
	private Guid _talkId = Guid.empty;
	/**
	 * Offset passed as the third argument of MessageDB.getMessages; each pull-down adds the
	 * adapter's current row count to it and never lowers it.
	 */
	private int start = 0;
	/**
	 * Most recent list read from MessageDB; getTalkEntity, refreshNotScroll and downPullRefresh
	 * each replace it whole before it reaches the adapter.
	 */
	ArrayList<MessageEntity> messages = new ArrayList<MessageEntity>();
	/**
	 * Message waiting to be forwarded. It is set by the history result or by
	 * startForwardMessagePickFriend, kept across recreation as JSON, and cleared once
	 * sendForwardMessage has run.
	 */
	private MessageEntity forwardMessage;
	private PhotoOperation photoOperation;

	/**
	 * Title-bar button that opens the options popup; onResume and the 517 observer hide and
	 * disable it when the user is not among a group talk's participants.
	 */
	private ImageView imageView;
	/**
	 * Mask layer made visible while the options popup is open and hidden again by the popup's
	 * dismiss listener.
	 */
	private View view;

	private PopupWindow mPopupWindow;
    AbTitleBar mAbTitleBar;
	private View contentView;

	/**
	 * True only when the launching extras contain "openInNotification" set to true.
	 */
	private boolean openInNotification;
	/**
	 * Set when the activity is launched with the "Moss" extra; onBackPressed then takes the share
	 * exit path instead of the normal close.
	 */
	private boolean isFromShare=false;

	/**
	 * Builds the screen, wires the input view's callbacks to the send methods, then picks the talk
	 * from the launching intent. The order matters: the adapter and the input view must exist
	 * before newTalk, newTalkFromAppointment or the talkId extra load data into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		photoOperation = new PhotoOperation(this);

		// On recreation, restore the pending photo uri and forward message; if the JSON cannot be
		// parsed, forwardMessage stays null and no forward happens.
		if(savedInstanceState != null){
			imageUri = (Uri) savedInstanceState.getParcelable("ImageUri");

			String strForwardMsg = savedInstanceState.getString("forwardMessage");
			if(!TextUtils.isEmpty(strForwardMsg)){
				try {
					forwardMessage = MessageSerializer.DeserializeMessage(new JSONObject(strForwardMsg));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The inflated root is kept in contentView because showPopupWindow uses it as the parent
		// for showAtLocation.
		contentView=View.inflate(this, R.layout.activity_message_list, null);
		setAbContentView(contentView);

		view = findViewById(R.id.layer_mask);
		view.setVisibility(View.GONE);
		imageView = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 10;
		imageView.setLayoutParams(params);
		imageView.setBackgroundResource(R.drawable.btn_ichat_detail_selector);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
		
		mAbTitleBar=this.getTitleBar();
		mAbTitleBar.clearRightView();
		mAbTitleBar.addRightView(imageView);
		mAbTitleBar.setLogo(R.drawable.back_btn_ichat_selector);
		mAbTitleBar.setLogoLine(R.drawable.actionbar_line);
		mAbTitleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_ichat_backg));
        mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Normal transcript mode scrolls to new rows only when the list is already showing its
		// last row, so reading older history is not interrupted.
		listView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

		adapter = new MessageAdapter(this,this);
		listView.setAdapter(adapter);
		// The adapter gets the inner ListView, not the pull-to-refresh wrapper.
		adapter.setListView(listView.getRefreshableView());

		audioRecordingView = (AudioRecordingView) findViewById(R.id.input_view);
		// Start with the input view closed; it reports its height through
		// inputViewSizeChangedListener, which resizes the list.
		audioRecordingView.resizeInputViewHeight(false, inputViewSizeChangedListener);
		// The attachment size cap comes from the module application when one exists; otherwise the
		// input view keeps its own default.
		if (TalkTimeApplication.moduleApplicationInstance != null) {
			audioRecordingView.allowedFileMaxSize = TalkTimeApplication.moduleApplicationInstance.attachementMaxSize;
		}
		audioRecordingView.setOnKeyboardOpenedListener(new OnKeyboardOpenedListener() {
			@Override
			public void open(int inputViewHeight) {
				audioRecordingView.resizeInputViewHeight(true, inputViewSizeChangedListener);
			}
			@Override
			public void close(int inputViewHeight) {
				audioRecordingView.resizeInputViewHeight(false, inputViewSizeChangedListener);
			}
		});
		// The camera output uri is stored so onSaveInstanceState can keep it if the activity is
		// recreated while the camera is open.
		audioRecordingView.setOnPhotoTakenListener(new OnPhotoTakenListener() {
			@Override
			public void takePhoto(Uri uri) {
				imageUri = uri;
			}
		});
		audioRecordingView.setOnSendButtonClickedListener(new OnSendButtonClickedListener() {
			@Override
			public void onClicked(View view, String sendTextString) {
				sendTextMessage(sendTextString);
			}
		});
		audioRecordingView.setOnGifSelectedListener(new OnEmojiSelectedListener() {
			@Override
			public void onEmojiSelected(Emoji emoji) {
				sendGifMessage(emoji.sourcePath);
			}
			@Override
			public void onEmojiDeleted() {
				
			}
		});
		audioRecordingView.setOnRecordCompletedListener(new OnRecordCompletedListener() {
			@Override
			public void sendRecord(String recorderPath,float secondCount) {
				sendRecordAudioMessage(recorderPath,secondCount);
			}
		});
		// The Skype action is enabled only for an O365 login with Skype turned on, and only then
		// does this activity receive onSkypeType.
		if (LoginConfiguration.isO365Login(this)) {
			audioRecordingView.setActions(false, true, LoginConfiguration.isSkypeEnable(this));
			audioRecordingView.setOnClickSkypeListener(this);
		} else {
			audioRecordingView.setActions(false, true, false);
		}
		audioRecordingView.setInputPartBackground(R.color.chat_main_color);
		audioRecordingView.setInputAudioButtonTextColor(getResources().getColor(R.color.chat_main_text_color));
		audioRecordingView.setActionBarStyle(ActionBarStyle.iChat);


		if (!Guid.isNullOrEmpty(_talkId)) {
			initializeTalkAndAdapter(_talkId, false);
		}
		// Only pulling down does anything: it loads older messages. Pulling up is left empty.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				listView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				downPullRefresh();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		
		// A talk is chosen from the extras. "FromExternalAction" builds or finds a talk from a
		// "users" list, "isFromAppointment" does the same from appointment data, and a "talkId"
		// extra loads an existing talk. These are separate checks, so more than one can run.
		Intent intent = getIntent();
		if (intent.hasExtra("FromExternalAction")) {
			newTalk(getIntent());
		} else if ( intent.hasExtra("isFromAppointment")){
			newTalkFromAppointment(intent);
		}
		Bundle bundle = intent.getExtras();
		if(bundle.containsKey("talkName")){
			String talkName = bundle.getString("talkName");
			mAbTitleBar.setTitleText(TextUtils.isEmpty(talkName) ? "" : talkName);
		}
		// False when the key is absent; otherwise the stored boolean.
		openInNotification = bundle.containsKey("openInNotification") && bundle.getBoolean("openInNotification");
		if(bundle.containsKey("talkId")){
			_talkId = (Guid) bundle.get("talkId");
			initializeTalkAndAdapter(_talkId, false);
		}

		// A "Moss" launch sends the file at "filePath" under the name "shareFileName" into the
		// current _talkId right away, then opens the share dialog with an intent flagged
		// "ShareToActivity".
		if (getIntent().hasExtra("Moss")) {
			isFromShare=true;
			Intent sharentent = new Intent();
			sharentent.putExtra("ShareToActivity", true);
			String shareFileName=intent.getStringExtra("shareFileName");
			String filePath=intent.getStringExtra("filePath");
			sendFileMessage(true, filePath, shareFileName);
			showDialogShare(sharentent);
		}
		_boAudioManager = new BOAudioManager(this);
		// The observer is registered here and removed in onDestroy; id 521 is posted once when the
		// screen opens.
		NotificationCenter.getInstance().addObserver(517, observerRefreshTalk);
		NotificationCenter.getInstance().postNottification(521, null);
	}

	/**
	 * Loads older messages. index keeps the previous offset and count the rows shown before the
	 * load; start grows by count; the list is reloaded, sorted with MessageEntity as comparator,
	 * and applied 100 ms later. If the reload returns as many rows as before, there is nothing
	 * older, so the list jumps to the top and shows a toast. Otherwise the selection is
	 * count-of-rows minus (index+20). Example: 20 rows shown, offset 0, reload returns 40,
	 * selection 40-(0+20)=20, which keeps the row that was first before the load at the top.
	 */
	public void downPullRefresh(){
		final int index = start;
		final int count = adapter.getCount();
		start += count;
		messages = MessageDB.getMessages(this, _talkId, start);
		Collections.sort(messages, new MessageEntity());
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(adapter != null){
					adapter.setData(messages, _talkId);
					listView.onRefreshComplete();
					if(messages != null && messages.size() == count){
						listView.getRefreshableView().setSelection(0);
						Toast.makeText(MessageListActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
					}else{
						listView.getRefreshableView().setSelection(adapter.getCount()-(index+20));
					}
				}
			}
		}, 100);
	}
	
	
	
	/**
	 * Shows a 120dp options popup at the top right, just under the title bar, with entries for
	 * talk details and message history. Each entry dismisses the popup and opens its screen for a
	 * result.
	 */
	private void showPopupWindow() {
		    view.setVisibility(View.VISIBLE);
			// This local view shadows the mask field, so the dismiss listener below refers to the
			// field as MessageListActivity.this.view.
			View view = View.inflate(MessageListActivity.this, R.layout.chat_check_option, null);
			view.findViewById(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					Intent intent = new Intent(MessageListActivity.this, TalkDetailActivity.class);
					intent.putExtra("talkId", _talkId);
					startActivityForResult(intent, CLEAN_DATA_REFRESH);
				}
			});
			view.findViewById(R.id.tv_history).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					Intent intent = new Intent(MessageListActivity.this, MessageHistoryListActivity.class);
					intent.putExtra("talkId", _talkId);
					startActivityForResult(intent, MESSAGE_HISTORY_CODE);
				}
			});

			mPopupWindow = new PopupWindow(view, DensityUtils.dp2px(120), ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

			// Being outside-touchable and focusable lets a tap outside or the back key dismiss the
			// popup, which fires the listener that hides the mask.
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setFocusable(true);

			// y is the title bar's top in the window plus its height. Example: a top of 50 and a
			// height of 96 put the popup at 146.
			int[] locations = new int[2];
			mAbTitleBar.getLocationInWindow(locations);
			mPopupWindow.showAtLocation(contentView, Gravity.RIGHT | Gravity.TOP, 0,
					locations[1] + mAbTitleBar.getHeight());

			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					MessageListActivity.this.view.setVisibility(View.GONE);
				}
			});
	}

	/**
	 * Saves the pending photo uri and, when a forward is waiting, its message serialized to a JSON
	 * string; onCreate reads both back under the same keys.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(imageUri != null){
			outState.putParcelable("ImageUri",imageUri);
		}
		if(forwardMessage != null){
			JsonWriter writer = new JsonWriter();
			MessageSerializer.SerializeMessage(writer, forwardMessage, new MessageFormat());  
			outState.putString("forwardMessage", writer.close());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * When leaving a loaded talk, clears its unread count, marks its messages read and stops voice
	 * playback. The proximity sensor listener is dropped first in every case.
	 */
	@Override
	protected void onPause() {
		_boAudioManager.unregisterSensorListener();
		if (!Guid.isNullOrEmpty(_talkId) && adapter != null) {
			TalkDB.clearTalkUnreadCount(this, _talkId);
			MessageDB.setRead(this, _talkId);
			adapter.stopPlayRecord();
		}
		super.onPause();
	}
	/**
	 * Records the talk being viewed through LoginConfiguration; onBackPressed resets this to
	 * Guid.empty.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LoginConfiguration.setActivityStayAtChatListId(this, _talkId);
	}
	/**
	 * Restores the input view, refreshes the title and sets the options button's visibility. For a
	 * group talk the button shows only if the current user is among its participants, and an empty
	 * participant list leaves it unchanged. For a one-to-one talk, or when no talk is found, it
	 * shows. Finally the screen closes if _talkId is set but that talk is no longer in the
	 * database.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		audioRecordingView.onActivityResumed();
		setTitle();
		if (TalkDB.getTalk(this, _talkId) != null && TalkDB.getTalk(this, _talkId).Type==TalkType.Group) {
			if (!Guid.isNullOrEmpty(_talkId)) {
				ArrayList<TalkParticipantEntity> talkparticipants = TalkParticipantDB.getTalkParticipants(MessageListActivity.this,_talkId);
				if (talkparticipants!=null &&talkparticipants.size()>0) {
					Guid userId = TalkTimeApplication.getUserId(MessageListActivity.this);
					List<Guid> userList = new ArrayList<Guid>();
					for (TalkParticipantEntity talkParticipant : talkparticipants) {
						userList.add(talkParticipant.UserId);
					}
					if (!userList.contains(userId)) {
						imageView.setVisibility(View.GONE);
						imageView.setClickable(false);
					} else {
						imageView.setVisibility(View.VISIBLE);
						imageView.setClickable(true);
					}
				}

			} else {
				imageView.setVisibility(View.GONE);
				imageView.setClickable(false);
			}
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setClickable(true);
		}

		try {
			if(!Guid.isNullOrEmpty(_talkId)){
				TalkEntity talkEntity = TalkDB.getTalk(this, _talkId);
				if (talkEntity == null) {
					finish();
				}
			}
		} catch (Exception e) {
			Logger.error("MessageListActivity", "Failed to get talk from db", e);
		}
	}
	/**
	 * Redraws the rows from data the adapter already holds, without querying the database again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Removes the 517 observer registered in onCreate and, if a meeting was joined, detaches its
	 * property callback.
	 */
	@Override
	protected void onDestroy() {
		NotificationCenter.getInstance().removeObserver(517, observerRefreshTalk);
		if (anonymousConversation != null && conversationPropertyChangeListener != null) {
			anonymousConversation.removeOnPropertyChangedCallback(conversationPropertyChangeListener);
		}
		super.onDestroy();
	}

	public PullToRefreshListView getListView(){
		return listView;
	}

	/**
	 * One-to-one talks take their title from a directory lookup of the last participant whose id
	 * is not the current user, so the title arrives through a callback. Group talks use Name, then
	 * temporaryName, and otherwise keep the current title.
	 */
	private void setTitle(){
        	if(_talkId != null){
	            TalkEntity talk = TalkDB.getTalk(this,_talkId);

	            if(talk != null){
	            	if(talk.Type.equals(TalkType.OneToOne)){
	            		Guid userId=Guid.empty;
	            		ArrayList<TalkParticipantEntity> participants = talk.Participants;
	            		for (TalkParticipantEntity participant : participants) {
	            			if (!TalkTimeApplication.getUserId(this).equals(participant.UserId)) {
	            				userId=participant.UserId;
							}
						}
	            		CollaborationHeart.getDirectoryRepository().getUser(userId, new DirectoryRepository.OnUserData() {
							@Override
							public void onSuccess(DirectoryUser user,
												  boolean fromNetwork) {
								mAbTitleBar.setTitleText(user.name);
							}

							@Override
							public void onFailure() {

							}
						});
	            	} else if(!TextUtils.isEmpty(talk.Name)){
	            		mAbTitleBar.setTitleText(talk.Name);
	            	} else if(!TextUtils.isEmpty(talk.temporaryName)){
	            		mAbTitleBar.setTitleText(talk.temporaryName);
	            	}
	            }
            }
	}

	/**
	 * Called through BOAudioManagerInterface to switch the proximity sensor listener on and off
	 * around audio playback.
	 */
	@Override
	public void registerProximinySensor() {
		_boAudioManager.registerSensorListener();
	}
	@Override
	public void unregisterProximinySensor() {
		_boAudioManager.unregisterSensorListener();
	}

	/**
	 * Ignores any id other than the current talk, so notifications about other talks neither
	 * redraw nor scroll this list.
	 */
	public void refresh(Guid talkId){
		if (Guid.isNullOrEmpty(talkId) || !talkId.equals(_talkId)) {
			return;
		}
		refreshNotScroll(talkId);
		scrollToEnd();
	}

	/**
	 * The database read and setData run through runOnUiThread, so callers on other threads can use
	 * it. The query uses the given id, but the adapter is labelled with _talkId; refresh ensures
	 * the two match.
	 */
	public void refreshNotScroll(final Guid talkId) {
		if (Guid.isNullOrEmpty(talkId)) {
			return;
		}
		final Guid curTalkId = talkId;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messages = MessageDB.getMessages(MessageListActivity.this, curTalkId, start);
				if (messages == null || adapter == null) {
					return;
				}
				adapter.setData(messages, _talkId);
			}
		});
	}

	/**
	 * The selection is posted so it applies after the list has laid out the new data. The fields
	 * are checked again inside because they can change before the runnable runs.
	 */
	public void scrollToEnd() {
		if(adapter != null && listView != null){
			if (adapter.getCount() <= 0) {
				return;
			}
			listView.post(new Runnable() {
				@Override
				public void run() {
					if(listView != null && adapter != null) {
						listView.getRefreshableView().setSelection(adapter.getCount() - 1);
					}
				}
			});
		}
	}

	/**
	 * Handles only RESULT_OK while the adapter and input view exist, then routes by request code:
	 * history and forward results send forwardMessage, 1003 and 1004 send images, 80 sends a file,
	 * 85 sends a location, and the detail screen reloads the list.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && adapter != null && audioRecordingView != null) {
			if (requestCode == MESSAGE_HISTORY_CODE){
				String strForwardMsg = data.getStringExtra("forwardMessage");
				if (!TextUtils.isEmpty(strForwardMsg)) {
					try {
						forwardMessage = MessageSerializer.DeserializeMessage(new JSONObject(strForwardMsg));
						if (forwardMessage != null) {
							// When a target talk id is given, the screen switches to that talk
							// before sending, because every send method posts to _talkId.
							Guid getTalkId = (Guid)data.getSerializableExtra("talkId");
							if (!Guid.isNullOrEmpty(getTalkId)) {
								getTalkEntity(getTalkId);
								initializeTalkAndAdapter(getTalkId, false);
								sendForwardMessage(forwardMessage.Text, forwardMessage.AttachmentsJson);
							}else {
								// With no talk id, a talk is created from the result's "users"
								// list, and the forward is sent only once the creation callback
								// has switched the screen to the new talk.
								newTalk(data, new OnNewTalkCompleted() {
									@Override
									public void newTalkCompleted(Guid talkId, boolean succeeded) {
										initializeTalkAndAdapter(talkId, false);
										sendForwardMessage(forwardMessage.Text, forwardMessage.AttachmentsJson);
									}
								});
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}else if (requestCode == 1003){
				// Request 1003 returns several picked images. Each is copied into the current
				// talk's attachment path under a new id. A GIF is sent unchanged with its pixel
				// size; any other image goes through photoOperation with the isOrigin flag and is
				// sent as image/jpeg with the size read from the output file. A copy failure skips
				// that image only.
				ArrayList<ImageItem> selectedImageItem = (ArrayList<ImageItem>) data.getSerializableExtra("selectedImageItem");
				boolean isOrigin = data.getBooleanExtra("isOrigin", false);
				if(selectedImageItem != null){
					for (ImageItem imageItem : selectedImageItem) {
						final File file = new File(imageItem.imagePath);
						try {
							final Attachment attachment = new Attachment();
							attachment.id = Guid.newGuid();
							attachment.name = file.getName();
							attachment.mimeType = AttachmentExtension.getMimeType(file.getName());
							String newFilePath = AttachmentDirectory.getTalkTimeAttachmentPath(_talkId, attachment.id.toString());
							StorageUtility.copyFile(file, new File(newFilePath));
							if("image/gif".equals(attachment.mimeType)){
								BitmapFactory.Options options = new BitmapFactory.Options();
								ImageUtility.getBitmapOptions(newFilePath, options);
								attachment.width = options.outWidth;
								attachment.height = options.outHeight;
								sendMessageWithAttachment(newFilePath, attachment);
								continue;
							}
							photoOperation.perform(newFilePath, true, isOrigin, new PhotoOperation.PhotoOperationDelegate() {
								@Override
								public void didFinishPhotoOperation(PhotoOperation operation, final String finalFilePath, int attachmentWidth, int attachmentHeight) {
									attachment.mimeType = "image/jpeg";
									BitmapFactory.Options options = new BitmapFactory.Options();
									ImageUtility.getBitmapOptions(finalFilePath, options);
									attachment.width = options.outWidth;
									attachment.height = options.outHeight;
									sendMessageWithAttachment(finalFilePath,attachment);
								}
								@Override
								public void didFailedPhotoOperation(PhotoOperation operation) {
									Toast.makeText(MessageListActivity.this, R.string.image_process_gettakenimage_failed, Toast.LENGTH_SHORT).show();
								}
							});
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			}else if (requestCode == 1004) {
				// Request 1004 returns one image path. It is always labelled image/jpeg, copied
				// under a new id, and then processed and sent in the same way as a non-GIF image
				// above.
				String path = data.getStringExtra("ImagePath");
				boolean isOrigin = data.getBooleanExtra("isSendOrigin", false);
				String newFilePath = null;
				final Attachment attachment = new Attachment();
				File file = new File(path);
				try {
					attachment.id = Guid.newGuid();
					attachment.name = file.getName();
					attachment.mimeType = "image/jpeg";
					newFilePath = AttachmentDirectory.getTalkTimeAttachmentPath(_talkId, attachment.id.toString());
					StorageUtility.copyFile(file, new File(newFilePath));

				} catch (IOException e) {
					e.printStackTrace();
				}
				photoOperation.perform(newFilePath, true, isOrigin ,new PhotoOperation.PhotoOperationDelegate() {
					@Override
					public void didFinishPhotoOperation(PhotoOperation operation, final String finalFilePath, int attachmentWidth, int attachmentHeight) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						ImageUtility.getBitmapOptions(finalFilePath, options);
						attachment.width = options.outWidth;
						attachment.height = options.outHeight;
						sendMessageWithAttachment(finalFilePath,attachment);
					}
					@Override
					public void didFailedPhotoOperation(PhotoOperation operation) {
						Toast.makeText(MessageListActivity.this, R.string.image_process_gettakenimage_failed, Toast.LENGTH_SHORT).show();
					}
				});

			}
			else if (requestCode == CHOOSE_FORWARD_MESSAGE_CODE) {
				// Same flow as the history result, using the forwardMessage stored by
				// startForwardMessagePickFriend.
				if (forwardMessage != null) {
					Guid getTalkId = (Guid)data.getSerializableExtra("talkId");
					if (!Guid.isNullOrEmpty(getTalkId)) {
						getTalkEntity(getTalkId);
						initializeTalkAndAdapter(getTalkId, false);
						sendForwardMessage(forwardMessage.Text, forwardMessage.AttachmentsJson);
					}else {
						newTalk(data, new OnNewTalkCompleted() {
							@Override
							public void newTalkCompleted(Guid talkId, boolean succeeded) {
								initializeTalkAndAdapter(talkId, false);
								sendForwardMessage(forwardMessage.Text, forwardMessage.AttachmentsJson);
							}
						});
					}
				}
			} else if (requestCode == 80) {
				// An empty name makes sendFileMessage use the file's own name.
				String path = audioRecordingView.gotFilePath(data);
				sendFileMessage(path,"");
			} else if (requestCode == 85) {
				// 选择位置后发送位置消息
				double[] point = audioRecordingView.gotLocationLat(data);
				String address = audioRecordingView.gotLocationAddress(data);
				// point holds latitude at index 0 and longitude at index 1, the order
				// sendLocationMessage reads.
				sendLocationMessage(point, address);
			} else if (requestCode == CLEAN_DATA_REFRESH) {
				downPullRefresh();
			}
		}
	}
	// ----------------------------Skype start------------------------------//
	@Override
	public void onSkypeType() {
		
		// Runs only when Skype is installed. It shows a loading view and asks the server for a
		// meeting url for _talkId. When the reply's code is 0, the url is sent as a Skype message;
		// any other code shows an error toast, and a request failure only dismisses the loading
		// view.
		boolean haveInstall = SkypeUtils.haveInstall();//判断Skype 是否安装
		if (haveInstall) {
			HttpEngine httpEngine = TalkTimeApplication.getTalkTimeEngine();
			if (httpEngine != null) {
				LoadingView.show(this, this);
				GetSkypeUrl invoke = new GetSkypeUrl(_talkId);
				httpEngine.invokeAsync(invoke, 3, true,
						new HttpEngineHandleStatusCallBack(MessageListActivity.this,
								HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
							@Override
							public void handleStatusSuccess(
									HttpInvokeItem item, boolean ifCache) {
								LoadingView.dismiss();
								GetSkypeUrl.Result output = ((GetSkypeUrl) item).getOutput();
								if (output.code == 0) {
									sendSkypeMessage(output.skypeMeetingUrl);
								} else {
									showToast(R.string.operation_http_error);
								}
							}
							@Override
							public void handleStatusFailure(
									HttpInvokeItem item, boolean ifCache) {
								LoadingView.dismiss();

							}
						});
			}
			sendSkypeMessage("");
		}
	}
	// ------------------------------end-----------------------------------//
	
	private void newTalk(final Intent data){
		// Shortcut for callers that need no completion callback.
		newTalk(data, null);
	}
	
	/**
	 * Starts a talk from the "users" extra. With exactly one user, queryTalk finds or creates the
	 * one-to-one talk, and the title becomes that user's name at once. Otherwise a talk is created
	 * with the current user as Creator and each selected user as Attendee, titled from the pattern
	 * with the selected count plus one. Example: 3 selected gives 4. On failure a toast is shown
	 * and the activity finishes. The optional callback runs only on success.
	 */
	private void newTalk(final Intent data, final OnNewTalkCompleted onNewTalkCompleted){
		LoadingView.show(this, this, R.string.start_chat);

		@SuppressWarnings("unchecked")
		final ArrayList<DirectoryUser> selectedUsers = (ArrayList<DirectoryUser>) data.getSerializableExtra("users");
		if (selectedUsers.size() == 1) {
			SendMessage.queryTalk(MessageListActivity.this, null, selectedUsers.get(0).id, new OnGettingTalk() {
				@Override
				public void onTalkGot(Guid talkId) {
					LoadingView.dismiss();
					initializeTalkAndAdapter(talkId, false);

					if(onNewTalkCompleted != null){
						onNewTalkCompleted.newTalkCompleted(talkId, true);
					}
				}

				@Override
				public void onGettingTalkFailed() {
					LoadingView.dismiss();
					Toast.makeText(MessageListActivity.this, R.string.create_talk_failed, Toast.LENGTH_SHORT).show();
					MessageListActivity.this.finish();
				}
			});
			mAbTitleBar.setTitleText(selectedUsers.get(0).name);
		}else {
			ArrayList<TalkParticipantEntity> participantEntities = new ArrayList<TalkParticipantEntity>();
			TalkParticipantEntity talkParticipant = new TalkParticipantEntity();
			talkParticipant.Role = TalkParticipantRole.Creator;
			talkParticipant.UserId = TalkTimeApplication.getUserId(this);
			participantEntities.add(talkParticipant);

			for (DirectoryUser user : selectedUsers) {
				TalkParticipantEntity talkParticipantEntity = new TalkParticipantEntity();
				talkParticipantEntity.Role = TalkParticipantRole.Attendee;
				talkParticipantEntity.UserId = user.id;
				participantEntities.add(talkParticipantEntity);
			}
			SendMessage.createTalk(this, null, participantEntities, new OnGettingTalk() {
				@Override
				public void onTalkGot(Guid talkId) {
					LoadingView.dismiss();
					LoginConfiguration.setActivityStayAtChatListId(MessageListActivity.this, talkId);
					initializeTalkAndAdapter(talkId, false);
					if(onNewTalkCompleted != null){
						onNewTalkCompleted.newTalkCompleted(talkId, true);
					}
				}

				@Override
				public void onGettingTalkFailed() {
					LoadingView.dismiss();
					Toast.makeText(MessageListActivity.this, R.string.create_talk_failed,Toast.LENGTH_SHORT).show();
					MessageListActivity.this.finish();
				}
			});
			String patten = getResources().getString(R.string.talk_title_patten);
			String title = java.text.MessageFormat.format(patten, selectedUsers.size() + 1);
			mAbTitleBar.setTitleText(title);
		}
	}
	/**
	 * Like newTalk, but the users come as plain ids in "appointmentUsers". A one-to-one title
	 * comes from a directory lookup, falling back to the pattern formatted with 1. A group talk is
	 * created under appointmentName, which is also the title unless it is empty, in which case the
	 * pattern with the count plus one is used. Completion callbacks are not supported here.
	 */
	private void newTalkFromAppointment(final Intent data) {
		LoadingView.show(this, this, R.string.start_chat);
		@SuppressWarnings("unchecked")
		final ArrayList<Guid> selectedUsers = (ArrayList<Guid>) data.getSerializableExtra("appointmentUsers");
		final String appointmentName = data.getStringExtra("appointmentName");

		if (selectedUsers.size() == 1) {
			SendMessage.queryTalk(MessageListActivity.this, null, selectedUsers.get(0), new OnGettingTalk() {
				@Override
				public void onTalkGot(Guid talkId) {
					LoadingView.dismiss();
					initializeTalkAndAdapter(talkId, false);
				}

				@Override
				public void onGettingTalkFailed() {
					LoadingView.dismiss();
					Toast.makeText(MessageListActivity.this, R.string.create_talk_failed, Toast.LENGTH_SHORT).show();
					MessageListActivity.this.finish();
				}
			});
			CollaborationHeart.getDirectoryRepository().getUser(selectedUsers.get(0), new DirectoryRepository.OnUserData() {

				@Override
				public void onSuccess(DirectoryUser user, boolean fromNetwork) {
					if (user != null) {
						mAbTitleBar.setTitleText(user.name);
					} else {
						String patten = getResources().getString(R.string.talk_title_patten);
						String title = java.text.MessageFormat.format(patten, 1);
						mAbTitleBar.setTitleText(title);
					}
				}
				
				@Override
				public void onFailure() {
					String patten = getResources().getString(R.string.talk_title_patten);
					String title = java.text.MessageFormat.format(patten, 1);
					mAbTitleBar.setTitleText(title);
				}
			});
		}else {
			ArrayList<TalkParticipantEntity> participantEntities = new ArrayList<TalkParticipantEntity>();
			TalkParticipantEntity talkParticipant = new TalkParticipantEntity();
			talkParticipant.Role = TalkParticipantRole.Creator;
			talkParticipant.UserId = TalkTimeApplication.getUserId(this);
			participantEntities.add(talkParticipant);

			for (Guid userId : selectedUsers) {
				TalkParticipantEntity talkParticipantEntity = new TalkParticipantEntity();
				talkParticipantEntity.Role = TalkParticipantRole.Attendee;
				talkParticipantEntity.UserId = userId;
				participantEntities.add(talkParticipantEntity);
			}
			SendMessage.createTalk(this, appointmentName, participantEntities, new OnGettingTalk() {
				@Override
				public void onTalkGot(Guid talkId) {
					LoadingView.dismiss();
					LoginConfiguration.setActivityStayAtChatListId(MessageListActivity.this, talkId);
					initializeTalkAndAdapter(talkId, false);
				}

				@Override
				public void onGettingTalkFailed() {
					LoadingView.dismiss();

					MessageListActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MessageListActivity.this, R.string.create_talk_failed, Toast.LENGTH_SHORT).show();
						}
					});
					MessageListActivity.this.finish();
				}
			});
			if (TextUtils.isEmpty(appointmentName)) {
				String patten = getResources().getString(R.string.talk_title_patten);
				String title = java.text.MessageFormat.format(patten, selectedUsers.size() + 1);
				mAbTitleBar.setTitleText(title);
			} else {
				mAbTitleBar.setTitleText(appointmentName);
			}
		}
	}

	/**
	 * Takes the extension from the url, lowercases it and looks it up in the platform MimeTypeMap.
	 * An unknown or missing extension falls back to application/octet-stream.
	 */
	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension.toLowerCase());
		}
		if (TextUtils.isEmpty(type)) {
			type = "application/octet-stream";
		}
		return type;
	}

	/**
	 * Makes talkId current even if the talk no longer exists; a missing talk goes through
	 * onBackPressed and returns null, so callers must check the result. Otherwise it sets the
	 * title, clears the unread count, posts 5191 with the new total of unread messages, clears the
	 * notification and reloads messages at the current offset.
	 */
	public TalkEntity getTalkEntity(final Guid talkId) {
		_talkId = talkId;
		final TalkEntity talkEntity = TalkDB.getTalk(this, _talkId);
		if (talkEntity == null) {
			onBackPressed();

			return null;
		}

            setActionBarTitle(talkEntity);

		TalkDB.clearTalkUnreadCount(this, _talkId);
		NotificationCenter.getInstance().postNottification(5191, TalkDB.getAllUnreadMessageNumber(this));
		ModuleApplication.clearTalkTimeNotification(getApplicationContext());
		messages = MessageDB.getMessages(MessageListActivity.this, _talkId, start);
		return talkEntity;
	}

	/**
	 * The sort must follow getTalkEntity because that call replaces messages, and
	 * Attachment.initialize is pointed at this talk's attachment folder before the adapter draws
	 * rows.
	 */
	private void initializeTalkAndAdapter(final Guid talkId, boolean isSendMessgess) {
		TalkEntity talkEntity = getTalkEntity(talkId);
		if(talkEntity != null){
			Collections.sort(messages, new MessageEntity());
			Attachment.initialize(AttachmentDirectory.getTalkTimeAttachmentDir(_talkId));
			adapter.setData(messages, _talkId);

			scrollToEnd();
		}
	}

	/**
	 * Stores the message and opens PickTalkActivity; the chosen target comes back as
	 * CHOOSE_FORWARD_MESSAGE_CODE in onActivityResult.
	 */
	public void startForwardMessagePickFriend(MessageEntity message){
		forwardMessage = message;
		Intent intent = new Intent(this, PickTalkActivity.class);
		startActivityForResult(intent, CHOOSE_FORWARD_MESSAGE_CODE);
	}

	/**
	 * Resends forwardMessage into the current talk, using only its first attachment. A location is
	 * rebuilt from its coordinates. Any other attachment file is copied from the source talk's
	 * folder to a new id in this talk, keeping its name, type, duration and size. With no
	 * attachments the text is sent instead. forwardMessage is cleared afterwards, so a repeated
	 * result cannot send it twice.
	 */
	private void sendForwardMessage(String sendTextString, String jsonAttachment){
		if (forwardMessage == null) {
			return;
		}
		audioRecordingView.sendMessageStart();
		if (!TextUtils.isEmpty(jsonAttachment)) {
			ArrayList<Attachment> attachments = Attachment.deserialize(JsonUtility.parseJsonObject(jsonAttachment));
			if (attachments != null && attachments.size() > 0) {
				Attachment forwardAttachment = attachments.get(0);

				String filePath = AttachmentDirectory.getTalkTimeAttachmentPath(forwardMessage.TalkId, forwardAttachment.id.toString());
				if (forwardAttachment.type == AttachmentType.LOCATION) {
					double[] location = new double[2];
					location[0] = forwardAttachment.latitude;
					location[1] = forwardAttachment.longitude;
					sendLocationMessage(location,forwardAttachment.address);
				}else {
					final Attachment attachment = new Attachment();
					attachment.id = Guid.newGuid();
					attachment.name = forwardAttachment.name;
					attachment.mimeType = forwardAttachment.mimeType;
					attachment.type = forwardAttachment.type;
					attachment.duration = forwardAttachment.duration;
					attachment.width = forwardAttachment.width;
					attachment.height = forwardAttachment.height;
					String newFilePath = AttachmentDirectory.getTalkTimeAttachmentPath(_talkId, attachment.id.toString());
					try {
						StorageUtility.copyFile(new File(filePath), new File(newFilePath));
						sendMessageWithAttachment(newFilePath,attachment);
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(MessageListActivity.this, R.string.forward_message_failed, Toast.LENGTH_SHORT).show();
						audioRecordingView.sendMessageCompleted();
						forwardMessage = null;
						return;
					}
				}
			}
			else {
				sendTextMessage(sendTextString);
			}
		}
		else {
			sendTextMessage(sendTextString);
		}

		forwardMessage = null;
	}
	/**
	 * Runs when 517 is posted, including after each send. It repeats onResume's participant check
	 * for the options button, reloads the list without scrolling, clears the unread count,
	 * retitles talks that are not one-to-one and posts 521.
	 */
	private Observer observerRefreshTalk = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			if (Guid.isNullOrEmpty(_talkId)) {
				return;
			}
			if (!Guid.isNullOrEmpty(_talkId)) {
				ArrayList<TalkParticipantEntity> talkparticipants = TalkParticipantDB.getTalkParticipants(MessageListActivity.this,_talkId);
				if (talkparticipants!=null &&talkparticipants.size()>0) {
					Guid userId = TalkTimeApplication.getUserId(MessageListActivity.this);
					List<Guid> userList = new ArrayList<Guid>();
					for (TalkParticipantEntity talkParticipant : talkparticipants) {
						userList.add(talkParticipant.UserId);
					}
					if (!userList.contains(userId)) {
						imageView.setVisibility(View.GONE);
						imageView.setClickable(false);
					} else {
						imageView.setVisibility(View.VISIBLE);
						imageView.setClickable(true);
					}
				}
			}
			refreshNotScroll(_talkId);
			TalkDB.clearTalkUnreadCount(MessageListActivity.this, _talkId);
			TalkEntity talkEntity = TalkDB.getTalk(MessageListActivity.this, _talkId);
			if (null != talkEntity && talkEntity.Type != TalkType.OneToOne) {
						setActionBarTitle(talkEntity);
			}
			NotificationCenter.getInstance().postNottification(521, "");
		}
	};

	/**
	 * Text that is empty or only whitespace is dropped, so "   " sends nothing. The input view
	 * enters its sending state here and leaves it in the send callbacks.
	 */
	private void sendTextMessage(String messageText) {
		if (TextUtils.isEmpty(messageText) || TextUtils.isEmpty(messageText.trim())) {
			return;
		}
		audioRecordingView.sendMessageStart();
		SendMessage.generateMessageAndSend(this, _talkId, TalkTimeApplication.getUserId(this), messageText, "", null, this);
	}

	/**
	 * A location is sent as an attachment with a location mime type, zero size, the coordinates
	 * and the address, with empty text and no file.
	 */
	private void sendLocationMessage(double[] point, String address) {
		ArrayList<Attachment> attachments = new ArrayList<Attachment>();
		Attachment attachment = new Attachment();
		attachment.id = Guid.newGuid();
		attachment.mimeType = "application/collaboration.location";
		attachment.size = 0;
		attachment.name = "";
		attachment.duration = 0;
		attachment.latitude = point[0];
		attachment.longitude = point[1];
		attachment.address = address;

		attachments.add(attachment);

		JsonWriter writer = new JsonWriter();
		Attachment.serialize(writer, attachments);
		SendMessage.generateMessageAndSend(this, _talkId,
				TalkTimeApplication.getUserId(this), "",
				writer.close(), null, this);
	}

	// -----------------------------Skype方法start------------------------------------//
	private void sendSkypeMessage(String skypeUrl) {
		// An empty url sends nothing. Otherwise the url goes out as a zero-size attachment with a
		// Skype mime type and no file.
		if (TextUtils.isEmpty(skypeUrl)) {
			return;
		}
		ArrayList<Attachment> attachments = new ArrayList<Attachment>();
		Attachment attachment = new Attachment();
		attachment.id = Guid.newGuid();
		attachment.mimeType = "application/collaboration.skype";
		attachment.skypeUrl = skypeUrl;
		attachment.size = 0;
		attachment.name = "";
		attachment.duration = 0;
		attachment.latitude = 0;
		attachment.longitude = 0;
		attachment.address = "";

		attachments.add(attachment);

		JsonWriter writer = new JsonWriter();
		Attachment.serialize(writer, attachments);
		SendMessage.generateMessageAndSend(this, _talkId,
				TalkTimeApplication.getUserId(this), "",
				writer.close(), null, this);

	}

	// -----------------------------Skype方法end------------------------------------//


	private void sendGifMessage(String resourcePath) {
		// Copies the GIF into the current talk's attachment path under a new id and reads its
		// pixel size from the source. Any exception drops the message without notice.
		File srcFile = new File(resourcePath);
		final Attachment attachment = new Attachment();
		try {
			attachment.id = Guid.newGuid();
			attachment.name = srcFile.getName();
			attachment.mimeType = "image/collaboration.gif";
			String newFilePath = AttachmentDirectory.getTalkTimeAttachmentPath(_talkId, attachment.id.toString());
			StorageUtility.copyFile(srcFile, new File(newFilePath));
			BitmapFactory.Options options = new BitmapFactory.Options();
			ImageUtility.getBitmapOptions(resourcePath, options);
			attachment.width = options.outWidth;
			attachment.height = options.outHeight;
			sendMessageWithAttachment(newFilePath,attachment);
		} catch (Exception e) {

		}
	}
	private void sendFileMessage(String filePath,final String fileName){
		sendFileMessage(false, filePath, fileName);
	}
	/**
	 * A shared file uses the supplied fileName for its mime type, because the source path's own
	 * name may not match it. Types starting with "image" also record their pixel size. A failed
	 * copy sends nothing.
	 */
	private void sendFileMessage(boolean fromMoss,String filePath,final String fileName){
		File srcFile = new File(filePath);
		final Attachment attachment = new Attachment();
		try {
			attachment.id = Guid.newGuid();
			attachment.name = TextUtils.isEmpty(fileName) ? 
					srcFile.getName() : fileName;
			if (fromMoss) {
				attachment.mimeType = AttachmentExtension.getMimeType(fileName);
			}else {
				attachment.mimeType = AttachmentExtension.getMimeType(srcFile.getName());
			}
			String newFilePath = AttachmentDirectory.getTalkTimeAttachmentPath(
					_talkId, attachment.id.toString());
			StorageUtility.copyFile(srcFile, new File(newFilePath));
			if(attachment.mimeType.startsWith("image")){
				BitmapFactory.Options options = new BitmapFactory.Options();
				ImageUtility.getBitmapOptions(newFilePath, options);
				attachment.width = options.outWidth;
				attachment.height = options.outHeight;
			}
			sendMessageWithAttachment(newFilePath,attachment);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * duration is the recorder's length as a float and is stored on the attachment for playback.
	 */
	private void sendRecordAudioMessage(String recoderPath, float duration) {
		File srcFile = new File(recoderPath);
		final Attachment attachment = new Attachment();
		try {
			attachment.id = Guid.newGuid();
			attachment.name = srcFile.getName();
			attachment.mimeType = "audio/collaboration.amr";
			attachment.duration = duration;
			String newFilePath = AttachmentDirectory.getTalkTimeAttachmentPath(
					_talkId, attachment.id.toString());
			StorageUtility.copyFile(srcFile, new File(newFilePath));
			sendMessageWithAttachment(newFilePath,attachment);
		} catch (IOException e) {
			Logger.error("TaskLogActicity", "covert file stream to bytes error", e);
		}
	}
	/**
	 * Every attachment send ends here. A missing file sends nothing. Otherwise the size is set to
	 * the file's byte length, the single attachment is serialized to JSON and sent with empty text
	 * and the file itself.
	 */
	private void sendMessageWithAttachment(String attachmentFilePath,final Attachment attachment) {
		File file =new File(attachmentFilePath);
		if (!file.exists()) {
			return;
		}
		attachment.size = StorageUtility.getFileBytes(attachmentFilePath).length;
		final ArrayList<Attachment> attachments = new ArrayList<Attachment>();
		attachments.add(attachment);
		JsonWriter writer = new JsonWriter();
		Attachment.serialize(writer, attachments);
		SendMessage.generateMessageAndSend(this, _talkId,
				TalkTimeApplication.getUserId(this), "",
				writer.close(), file, this);
	}

	/**
	 * A share launch opens the main screen through an intent action with a "from share" flag and
	 * an AppId, then finishes. Otherwise back first closes an open input panel and only finishes
	 * on the next press, after clearing the stored talk id.
	 */
	@Override
	public void onBackPressed() {
		if (isFromShare) {//判断是否是第三方跳转到message
			Intent intent=new Intent();
			intent.setAction("buleoffice.mainactivity");
			Bundle bundle = new Bundle();
			bundle.putBoolean("from share", true);
			bundle.putSerializable("AppId", Guid.parse("4C553C91-C6FF-4195-A392-0A475C4764FB"));
			intent.putExtras(bundle);
			startActivity(intent);
			this.finish();
		} else {
			
			if (audioRecordingView.isOpen){
				audioRecordingView.close();
				return;
			}
			LoginConfiguration.setActivityStayAtChatListId(MessageListActivity.this, Guid.empty);
			finish();
		}
	}

	/**
	 * Clears the input only when the sent message had text, then posts 517 so the observer reloads
	 * the list, and 521.
	 */
	@Override
	public void onSendSuccessful(Guid talkId, Date timestamp, Object message) {
		if(adapter == null || audioRecordingView == null){
			return;
		}
		MessageEntity messageEntity = (MessageEntity) message;
		if(!TextUtils.isEmpty(messageEntity.Text)){
			audioRecordingView.clearText();

		}
		audioRecordingView.sendMessageCompleted();

		NotificationCenter.getInstance().postNottification(517, "");
		NotificationCenter.getInstance().postNottification(521, "");
	}
	/**
	 * Ends the input view's sending state and posts the same notifications as a success so the
	 * list shows the failed message's current state.
	 */
	@Override
	public void onSendFailed(Guid talkId, Object message) {
		if(adapter == null || audioRecordingView == null){
			return;
		}
		audioRecordingView.sendMessageCompleted();
		NotificationCenter.getInstance().postNottification(517, "");
		NotificationCenter.getInstance().postNottification(521, "");
	}
	/**
	 * Takes the message entity produced by SendMessage, appends it to the adapter and reloads and
	 * scrolls through refresh, which does nothing if the message belongs to another talk.
	 */
	@Override
	public void onPreview(final Object messageEntity) {
		if (audioRecordingView == null || adapter == null) {
			return;
		}
		final MessageEntity message = (MessageEntity) messageEntity;
		if (!TextUtils.isEmpty(message.Text)) {
			audioRecordingView.clearText();
		}
		audioRecordingView.sendMessageCompleted();
		adapter.addData(message);
		refresh(message.TalkId);
	}
	/**
	 * A one-to-one talk is titled from the first participant who is not the current user, through
	 * an asynchronous directory lookup, and the loop stops there. Other talks use Name, or the
	 * pattern formatted with the participant count.
	 */
	private void setActionBarTitle(TalkEntity talkEntity){
		if(talkEntity.Type == TalkType.OneToOne){
			for (final TalkParticipantEntity talkParticipantEntity : talkEntity.Participants) {
					if (!talkParticipantEntity.UserId.equals(TalkTimeApplication.getUserId(this))) {
						CollaborationHeart.getDirectoryRepository().getUser(talkParticipantEntity.UserId, new DirectoryRepository.OnUserData() {
							@Override
							public void onSuccess(DirectoryUser user, boolean fromNetwork) {
								mAbTitleBar.setTitleText(user.name);
							}
							@Override
							public void onFailure() {
								Logger.error("MessageList", "Failed to get user from DirectoryRepository:" + talkParticipantEntity.UserId.toString());
							}
						});

						return;
					}
			}
		}else{
			if(!TextUtils.isEmpty(talkEntity.Name)){
				mAbTitleBar.setTitleText(talkEntity.Name);
			}else{
				String patten = getResources().getString(R.string.talk_title_patten);
				mAbTitleBar.setTitleText(java.text.MessageFormat.format(patten, talkEntity.Participants.size()));
			}
		}
	}
	
	/**
	 * Sets the list height to the height the input view reports. When it changes, always-scroll
	 * mode keeps the newest rows in view while the keyboard or panel opens.
	 */
	OnInputViewSizeChangedListener inputViewSizeChangedListener = new OnInputViewSizeChangedListener() {
		@Override
		public void onChanged(boolean needRefresh, int height) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listView.getLayoutParams();
				if (params.height != height) {
					params.height = height;
					listView.setLayoutParams(params);
					listView.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
		}
	};
	
	//---------------------------------------
	//-----------------Video Meeting----------
	Conversation anonymousConversation;
	/**
	 * Kept so the callback can be removed when the meeting goes idle and in onDestroy.
	 */
	ConversationPropertyChangeListener conversationPropertyChangeListener;
	TalkTimeApplication application;
	/**
	 * True from ESTABLISHED until IDLE.
	 */
	private boolean isJoinVideoMeeting = false;
	
	/**
	 * Looks up the current user's name in the directory and uses it to join the meeting at
	 * clickuri anonymously through the application. The conversation is stored on the application,
	 * and a property callback is attached. A missing user id, a missing user or a failed join only
	 * shows a toast.
	 */
	public void joinMeetingUri(final URI clickuri){
		
		application = (TalkTimeApplication) TalkTimeApplication.moduleApplicationInstance;
		if (!Guid.isNullOrEmpty(TalkTimeApplication.getUserId(MessageListActivity.this))) {
			CollaborationHeart.getDirectoryRepository().getUser(TalkTimeApplication.getUserId(MessageListActivity.this), new DirectoryRepository.OnUserData() {

				@Override
				public void onSuccess(DirectoryUser user, boolean fromNetwork) {

					try {
						if (user != null) {
							anonymousConversation = application.joinMeetingAnonymously(user.name, clickuri);
							TalkTimeApplication application = (TalkTimeApplication) TalkTimeApplication.moduleApplicationInstance;
							application.setAnonymousConversation(anonymousConversation);

							conversationPropertyChangeListener = new ConversationPropertyChangeListener();

							anonymousConversation.addOnPropertyChangedCallback(conversationPropertyChangeListener);
						} else {
							showToast("获取您的名字失败，请重试");
						}
					} catch (SFBException e) {
						e.printStackTrace();
						showToast("加入视频会议失败，请重试");
					}
				}

				@Override
				public void onFailure() {
					showToast("获取您的名字失败，请重试");
				}
			});
		} else {
			showToast("获取您的名字失败，请重试");
		}
		
	}

    /**
     * Passes each conversation state change on to updateConversationState.
     */
    class ConversationPropertyChangeListener extends com.microsoft.office.sfb.appsdk.Observable.OnPropertyChangedCallback
	{
		public void onPropertyChanged(com.microsoft.office.sfb.appsdk.Observable sender, int propertyId) {

			// 2: conversation state property
			if (propertyId == 2) {
				updateConversationState();
			}
		}
	}

 	/**
 	 * ESTABLISHED marks the meeting as joined. IDLE detaches the callback and drops the
 	 * conversation, so onDestroy has nothing left to remove. Other states are ignored.
 	 */
 	protected void updateConversationState() {

 		switch (anonymousConversation.getState()) {
 			case ESTABLISHED:
 				isJoinVideoMeeting = true;
 				break;
 			case IDLE:
 				anonymousConversation.removeOnPropertyChangedCallback(conversationPropertyChangeListener);
 				anonymousConversation = null;
 				isJoinVideoMeeting = false;
 				break;
 			default:
 				break;
 		}
 	}
 	
 	/**
 	 * Shows the share dialog with the given intent. The cancel button keeps this screen and
 	 * redraws its rows; any other button sets RESULT_OK and finishes.
 	 */
 	public void showDialogShare(Intent intent){
		FileShareDialog fileShareDialog = new FileShareDialog(this);
		fileShareDialog.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.share_cancel) {
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
				} else{
					setResult(RESULT_OK);
					MessageListActivity.this.finish();
				}
			}
		});
		fileShareDialog.showDialog(intent);
	}
 	
}
