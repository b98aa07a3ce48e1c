/*
 * Keeps a WebSocket push connection open for the signed-in user and turns each pushed message into
 * notifications, vibration or a ringtone, and broadcasts to the app's other process. Start intents
 * (start, autosign, ping, close) drive onStartCommand, which checks sign-in over HTTP and then
 * creates and connects a CoreClient. That client's callbacks (onConnect, onMessage, onDisconnect,
 * onError) come back into this class. Each pushed text is split at its first ':' into an app tag
 * GUID and a payload, then handed on the main-looper handler to a per-module handler. Shared flags
 * and delayMills coordinate the five-minute heartbeat alarm, the two-minute echo check and the
 * doubling reconnect back-off. A call-state listener also shows a draggable overlay naming the
 * directory user whose phone number matches a ringing call.
 */
package mimeno.app.Service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.common.DateTimeUtility;
import android.common.DeviceUtility;
import android.common.Guid;
import android.common.http.HttpCacheDb;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.log.Logger;
import android.common.threads.BOAsyncTask;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mimeno.app.MainActivity;
import mimeno.app.R;
import mimeno.app.login.CoreClient;
import mimeno.app.login.util.AppUtils;
import mimeno.common.Constants;
import mimeno.common.entity.PreferencesMap;
import mimeno.common.invokeitems.CheckSignInValidation;
import mimeno.common.invokeitems.PostUserPreferencesExtendInvokeItem;
import mimeno.conchshell.entity.BreezeType;
import mimeno.talktime.ui.TalkTimeApplication;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.invokeitems.ExternalUser.GetExternalUserDetailItem;
import collaboration.infrastructure.invokeitems.GetUsers;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.view.BitmapMemoryImageView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.garmedor.talktime.database.MessageDB;
import com.garmedor.talktime.database.TalkDB;
import com.garmedor.talktime.database.TalkParticipantDB;
import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.entity.MessageSendStatus;
import com.garmedor.talktime.entity.MessageType;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkParticipantEntity;
import com.garmedor.talktime.entity.TalkType;
import com.garmedor.talktime.invokeitems.message.GetMessages;
import com.garmedor.talktime.invokeitems.message.MessageMarkRead;
import com.garmedor.talktime.invokeitems.talk.GetNewMessageTalks;
import com.garmedor.talktime.invokeitems.talk.GetTalk;
import com.garmedor.talktime.invokeitems.talk.GetUserTalks;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.java_websocket.drafts.Draft_17;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound callers get the instance through Binder. Implementing CoreClient.CoreClientListener makes
 * every socket event land in the synchronized callbacks below, which share fields with
 * onStartCommand and the handler-posted runnables.
 */
public class CoreService extends Service implements CoreClient.CoreClientListener {

    public static final String TAG = CoreService.class.getName();

    /**
     * Values stored under the "msgId" extra by sendMessageToOtherProcess, so the receiver of the
     * broadcast can tell which event or refresh happened. They run in sequence from 3000 to 3017.
     */
    public static final int MSG_ID_KickOut = 3000;
    public static final int MSG_ID_WebsocketConnected = 3001;
    public static final int MSG_ID_CheckSignInValid = 3002;
    public static final int MSG_ID_CheckSignInValidFailed = 3003;
    public static final int MSG_ID_RefreshTalkTimeDetail = 3004;
    public static final int MSG_ID_RefreshTaskForceDetail = 3005;
    public static final int MSG_ID_RefreshMomentGarden = 3006;
    public static final int MSG_ID_RefreshDirectory = 3007;
    public static final int MSG_ID_RefreshDirectoryNewExternalUserRequest = 3008;
    public static final int MSG_ID_RefreshDirectoryAcceptedExternalUserRequest = 3009;
    public static final int MSG_ID_RefreshLiveVote = 3010;
    public static final int MSG_ID_RefreshNewsBoard = 3011;
    public static final int MSG_ID_RefreshMomentGardenNewMoment = 3012;
    public static final int MSG_ID_RefreshBreezeDetail = 3013;
    public static final int MSG_ID_RefreshFootprint = 3014;
    public static final int MSG_ID_RefreshWishingWellDetail = 3015;
    public static final int MSG_ID_Calendar= 3016;
    public static final int MSG_ID_Datacube= 3017;

    /**
     * App tags compared with the text before the first ':' of each pushed message in
     * handleWebSocketMessage. Most are also put into notification bundles under "AppId", so the
     * activity opened from a notification can tell which module raised it.
     */
    private static final Guid MESSAGE_TAG_KICK_OUT = Guid.parse("f93edbbe45924c2297598eae1f78d81b");
    private static final Guid MESSAGE_TAG_TALK_TIME = Guid.parse("4C553C91-C6FF-4195-A392-0A475C4764FB");
    private static final Guid MESSAGE_TAG_TASK_FORCE = Guid.parse("29A6A8A4-3884-43F1-B855-106309000B43");
    private static final Guid MESSAGE_TAG_MOMENTGARDEN = Guid.parse("19F9BB7A-E235-4D8A-B9D7-3B1C3D33BA13");
    private static final Guid MESSAGE_TAG_DIRECTORY = Guid.parse("B0DBA916-E3D2-4CE3-9350-05458E76C7D8");
    private static final Guid MESSAGE_TAG_LIVE_VOTE = Guid.parse("55560ff264884d89b7fd6641fba88d7f");
    private static final Guid MESSAGE_TAG_NEWS_BOARD = Guid.parse("90B7E531-1B10-4C06-A77C-92E73A9A8BBF");
    private static final Guid MESSAGE_TAG_CONCHSHELL = Guid.parse("E96F01A4-0348-4C27-9707-918297E92C96");
    /**
     * Has the same value as MESSAGE_TAG_DIRECTORY. handleWebSocketMessage does not test it; it
     * only appears as the "AppId" extra of accepted-external-user notifications.
     */
    private static final Guid MESSAGE_TAG_USER_EXTERNAL_ACCEPTED = Guid.parse("B0DBA916-E3D2-4CE3-9350-05458E76C7D8");
    private static final Guid MESSAGE_TAG_FOOT_PRINT = Guid.parse("814C99FA-35B7-4327-804C-9DA45EA61AC7");
    private static final Guid MESSAGE_TAG_WISHING_WELL = Guid.parse("EA27E685-13FD-40C0-B2FF-1229F4A854B6");
    private static final Guid MESSAGE_TAG_CALENDAR = Guid.parse("8587ABED-0FDC-4096-BD80-6B2675BA6B8B");
    private static final Guid MESSAGE_TAG_DATACUBE = Guid.parse("054C4BA3-6A80-43A1-9684-80E903F76A44");
    private static final Guid MESSAGE_TAG_APPID = Guid.parse("E839AAC0-608A-4A74-8C60-71729670F0F5");


    /**
     * Back-off bounds for reconnectToWebSocket. The delay starts at 5,000 ms and doubles after
     * each retry that finds no connection. Retries are scheduled only while the delay is below
     * 1,800,000 ms, so the delays run 5, 10, 20, … 1,280 s; the next value, 2,560 s, is over the
     * cap and stops retrying until onConnect resets the delay.
     */
    private static final int RECONNECT_MAX_MILLS = 1000 * 60 * 30;
    private static final int RECONNECT_MIN_MILLS = 1000 * 5;

    public static HttpEngine mimeNoEngine;
    public static HttpEngine talkEngine;

    /**
     * Current socket client, or null when there is none. Only the sign-in success callback creates
     * it. closeWebsocket, onDisconnect and onError clear it, so every user checks for null or goes
     * through isConnected.
     */
    private CoreClient mClient;
    private Handler handler;
    /**
     * Next reconnect delay in ms. It is doubled inside the posted reconnect runnable and reset to
     * RECONNECT_MIN_MILLS by onConnect.
     */
    private int delayMills = RECONNECT_MIN_MILLS;
    /**
     * True while the phone is ringing, as set by MyPhoneListener. renderVibrator skips vibration
     * while it holds.
     */
    private boolean isCallin = false;
    /**
     * Guard that lets onStartCommand launch only one sign-in check at a time. It is cleared on
     * connect, disconnect, error, any received message, closeWebsocket and every failed sign-in
     * path. While it is set, reconnectToWebSocket schedules nothing.
     */
    private boolean isConnectWebsocketProcess = false;
    /**
     * Set only by ACTION_CLOSE and cleared by every other start command. While it is true,
     * onDisconnect does not reconnect.
     */
    private boolean mShutDown = false;
    private Binder mBinder = new Binder();
    private static Object sync = new Object();
    /**
     * Stops startPing from doing any work more than once; cancelPing resets it.
     */
    private boolean isPingStarted = false;
    /**
     * Cleared just after a ping is sent and set when an "Echo:" reply is handled. It is read by
     * the two-minute timeout posted in onStartCommand.
     */
    private boolean isPingRespond = false;
    /**
     * True between mClient.connect() and the next onConnect, onError, onMessage or closeWebsocket.
     * It stops a second sign-in success from calling connect on a pending client.
     */
    private boolean isConnecting = false;

    private Context context;

    /**
     * Window state for the incoming-call overlay, built by initIncomingDialog and dropped to null
     * by stopService. The overlay callbacks check these for null before touching the window.
     */
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowManagerParams;
    private RelativeLayout mRelativeLayout;
    private TelephonyManager mTelephonyManager;
    private MyPhoneListener myPhoneListener = new MyPhoneListener();

    /**
     * Heartbeat alarm period: 1000 * 60 * 5 = 300,000 ms, i.e. five minutes between ping intents.
     */
    private static final int IntervalTime_Alarm = 1000 * 60 * 5;


    /**
     * Local binder returning this service instance directly. onBind hands out this one object for
     * every bind.
     */
    public class Binder extends android.os.Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    /**
     * Pushed text has the form "<tag>:<payload>". A text of "T:Sub:{...}" gives appId from "T" and
     * messageJson "Sub:{...}". Replies starting with "Echo:" only mark the heartbeat as answered.
     * Tags matching no constant are dropped. This runs on the main looper because onMessage posts
     * it there.
     */
    private void handleWebSocketMessage(String message) {
        Log.e("", "push:" + message);
        if (message.startsWith("Echo:")) {
            isPingRespond = true;
        } else {
            String[] infos = message.split(":");
            Guid appId = Guid.parse(infos[0]);
            // Keeps everything after the first colon, so the payload can still hold colons. The
            // handlers that expect a subtype strip their own "<subtype>:" prefix the same way.
            String messageJson = message.substring(infos[0].length() + 1, message.length());

            if (MESSAGE_TAG_KICK_OUT.equals(appId)) {
                doKickOut(messageJson);
            } else if (MESSAGE_TAG_TALK_TIME.equals(appId)) {
                handleTalkTimeMessage(messageJson);
            } else if (MESSAGE_TAG_TASK_FORCE.equals(appId)) {
                handleTaskForce(messageJson);
            } else if (MESSAGE_TAG_MOMENTGARDEN.equals(appId)) {
                handleMomentGarden(messageJson);
            } else if (MESSAGE_TAG_DIRECTORY.equals(appId)) {
                handleDirectory(messageJson);
            } else if (MESSAGE_TAG_LIVE_VOTE.equals(appId)) {
                handleLiveVote(messageJson);
            } else if (MESSAGE_TAG_NEWS_BOARD.equals(appId)) {
                handleNewsBoard(messageJson);
            } else if (MESSAGE_TAG_CONCHSHELL.equals(appId)) {
                handleConchShell(messageJson);
            } else if (MESSAGE_TAG_FOOT_PRINT.equals(appId)) {
                handleFootprint(messageJson);
            } else if (MESSAGE_TAG_WISHING_WELL.equals(appId)) {
                handleWishingWell(messageJson);
            }else if (MESSAGE_TAG_CALENDAR.equals(appId))
            {
                Log.e("", "calendar push:" + message);
                handleCanlendar(messageJson);
            }else if (MESSAGE_TAG_DATACUBE.equals(appId)){
                handleDataCube(messageJson);
            }else if (MESSAGE_TAG_APPID.equals(appId)){
                handleApp(messageJson);
            }
        }
    }

    /**
     * Payload is plain JSON carrying "WishId" and "Text"; there is no subtype prefix. If the app
     * is in the foreground with that wish recorded as the current one, the user gets only a sound
     * or vibration. Otherwise notification 10 is posted. Both paths broadcast
     * MSG_ID_RefreshWishingWellDetail with the wish id. Nothing happens when WishId is missing or
     * empty.
     */
    private void handleWishingWell(String messageJson) {
        if (!TextUtils.isEmpty(messageJson)) {
            JSONObject object = JsonUtility.parseJsonObject(messageJson);
            Guid wishId = JsonUtility.optGuid(object, "WishId");
            String text = object.optString("Text");
            if(!Guid.isNullOrEmpty(wishId)){
                if(AppUtils.isActivityForeground(context) && LoginConfiguration.getActivityStayAtWishLogId(context).equals(wishId)){
                    // On the lock screen the ringtone plays and the phone vibrates; when unlocked
                    // it only vibrates. The same pattern is used by the other handlers, and each
                    // alert still depends on the sound and vibrate settings.
                    if(isScreenLocked()){
                        playRingTone();
                        renderVibrator();
                    }
                    else{
                        renderVibrator();
                    }
                    Bundle msgBundle = new Bundle();
                    msgBundle.putSerializable("wishId", wishId);
                    sendMessageToOtherProcess(MSG_ID_RefreshWishingWellDetail, msgBundle);
                }
                else{
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AppId", MESSAGE_TAG_WISHING_WELL);
                    bundle.putSerializable("WishId",wishId);
                    updateNotification(10, getResources().getString(R.string.iWish), text, 0, bundle, text);
                    Bundle msgBundle = new Bundle();
                    msgBundle.putSerializable("wishId", wishId);
                    sendMessageToOtherProcess(MSG_ID_RefreshWishingWellDetail, msgBundle);
                }
            }
        }
    }

    /**
     * Ignores the payload and broadcasts MSG_ID_Datacube with no data beyond the msgId.
     */
    private void handleDataCube(String messageJson) {
        Bundle msgBundle = new Bundle();
        sendMessageToOtherProcess(MSG_ID_Datacube, msgBundle);
    }

    /**
     * Posts notification 12 with the app name as title and the payload's "Text". No bundle is
     * passed, so tapping it opens MainActivity with only the StartFromNotification extra.
     */
    private void handleApp(String messageJson) {
        JSONObject jsonObject = JsonUtility.parseJsonObject(messageJson);
        String text = jsonObject.optString("Text");
        updateNotification(12, getResources().getString(R.string.app_name), text, 0, null, text);
    }

    /**
     * Payload is "<subtype>:{json}"; the subtype is discarded. Unlike most handlers, notification
     * 11 is posted whenever AppointmentId is present, whatever the foreground state. Being in the
     * foreground only adds the sound or vibration. The broadcast carries both the appointment id
     * and the invitation id.
     */
    private void handleCanlendar(String messageJson) {
        if (!TextUtils.isEmpty(messageJson)) {
            String[] messages = messageJson.split(":");
            String json = messageJson.substring(messages[0].length() + 1, messageJson.length());
            JSONObject object = JsonUtility.parseJsonObject(json);
            Guid appointmentId =JsonUtility.optGuid(object,"AppointmentId");
            Guid appointmentInvitationId=JsonUtility.optGuid(object,"AppointmentInvitationId");
            String text = object.optString("Text");
            if(!Guid.isNullOrEmpty(appointmentId)){
                if(AppUtils.isActivityForeground(context)){
                    if(isScreenLocked()){
                        playRingTone();
                        renderVibrator();
                    }
                    else{
                        renderVibrator();
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("AppId", MESSAGE_TAG_CALENDAR);
                bundle.putSerializable("appointmentId", appointmentId);
                bundle.putSerializable("appointmentInvitationId", appointmentInvitationId);
                updateNotification(11, getResources().getString(R.string.icalendar), text, 0, bundle, text);

                Bundle msgBundle = new Bundle();
                msgBundle.putSerializable("appointmentId", appointmentId);
                msgBundle.putSerializable("appointmentInvitationId",appointmentInvitationId);
                sendMessageToOtherProcess(MSG_ID_Calendar, msgBundle);
            }
        }
    }

    /**
     * Payload is "<subtype>:{json}". Parsing uses new JSONObject, so bad JSON throws
     * JSONException, which is printed and then ignored. Notification 9 is posted without any
     * foreground check, and it is marked openInNotification.
     */
    private void handleFootprint(String messageJson) {
        try {
            if (!TextUtils.isEmpty(messageJson)) {
                String[] messages = messageJson.split(":");
                String json = messageJson.substring(messages[0].length() + 1, messageJson.length());
                JSONObject object = new JSONObject(json);
                Guid footprintId = JsonUtility.optGuid(object, "FootprintId");
                String text = object.optString("Text");
                if (!Guid.isNullOrEmpty(footprintId)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AppId", MESSAGE_TAG_FOOT_PRINT);
                    bundle.putSerializable("FootprintId", footprintId);
                    bundle.putBoolean("openInNotification", true);
                    updateNotification(9, getResources().getString(R.string.foot_print_graph_name), text, 0, bundle, text);

                    Bundle msgBundle = new Bundle();
                    msgBundle.putSerializable("footprintId", footprintId);
                    sendMessageToOtherProcess(MSG_ID_RefreshFootprint, msgBundle);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Payload is "<subtype>:{json}". No notification or sound is produced; the news id and
     * category id are only broadcast so open screens can refresh.
     */
    private void handleNewsBoard(String messageJson) {
        try {
            if (!TextUtils.isEmpty(messageJson)) {
                String[] messages = messageJson.split(":");
                String json = messageJson.substring(messages[0].length() + 1, messageJson.length());
                JSONObject object = new JSONObject(json);
                Guid newsId = JsonUtility.optGuid(object, "NewsId");
                Guid CategoryId = JsonUtility.optGuid(object, "CategoryId");

                Bundle msgBundle = new Bundle();
                msgBundle.putSerializable("newsId", newsId);
                msgBundle.putSerializable("categoryId", CategoryId);
                sendMessageToOtherProcess(MSG_ID_RefreshNewsBoard, msgBundle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Payload is "<subtype>:{json}" with BreezeId, Type and Text. "Type" is read with optLong, so
     * a missing value counts as 0. In the foreground the user gets a sound or vibration and a
     * refresh broadcast, and notification 7 is posted only when the type equals BreezeType.User.
     * In the background notification 7 is posted for every type before the broadcast.
     */
    private void handleConchShell(String messageJson) {
        if (!TextUtils.isEmpty(messageJson)) {
            String[] messages = messageJson.split(":");
            String json = messageJson.substring(messages[0].length() + 1, messageJson.length());
            JSONObject jsonObject = JsonUtility.parseJsonObject(json);

            Guid breezeId = JsonUtility.optGuid(jsonObject, "BreezeId");
            long breezeType = jsonObject.optLong("Type");
            String text = jsonObject.optString("Text");

            if (!Guid.isNullOrEmpty(breezeId)) {
                if (AppUtils.isActivityForeground(context)) {
                    if (isScreenLocked()) {
                        playRingTone();
                        renderVibrator();
                    } else {
                        renderVibrator();
                    }
                    Bundle msgBundle = new Bundle();
                    msgBundle.putSerializable("breezeId", breezeId);
                    msgBundle.putLong("breezeType", breezeType);
                    sendMessageToOtherProcess(MSG_ID_RefreshBreezeDetail, msgBundle);

                    if(breezeType==BreezeType.User){
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("AppId", MESSAGE_TAG_CONCHSHELL);
                        bundle.putSerializable("BreezeId", breezeId);
                        bundle.putLong("BreezeType", breezeType);
                        updateNotification(7, "消息中心", text, 0, bundle, text);
                    }

                } else if (!AppUtils.isActivityForeground(context)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AppId", MESSAGE_TAG_CONCHSHELL);
                    bundle.putSerializable("BreezeId", breezeId);
                    bundle.putLong("BreezeType", breezeType);
                    updateNotification(7, "消息中心", text, 0, bundle, text);

                    Bundle msgBundle = new Bundle();
                    msgBundle.putSerializable("breezeId", breezeId);
                    msgBundle.putLong("breezeType", breezeType);
                    sendMessageToOtherProcess(MSG_ID_RefreshBreezeDetail, msgBundle);
                }
            }
        }
    }

    /**
     * Payload is "<subtype>:{json}". VoteId is read as a string and parsed with Guid.parse. In the
     * foreground the user gets only a sound or vibration and a refresh broadcast. In the
     * background notification 6 with title "iVote" is posted as well.
     */
    private void handleLiveVote(String messageJson) {
        if (!TextUtils.isEmpty(messageJson)) {
            String[] voteMsg = messageJson.split(":");
            String voteJson = messageJson.substring(voteMsg[0].length() + 1, messageJson.length());
            JSONObject jsonObject = JsonUtility.parseJsonObject(voteJson);
            String voteIdStr = jsonObject.optString("VoteId");
            Guid voteId = Guid.parse(voteIdStr);
            String text = jsonObject.optString("Text");

            if (!Guid.isNullOrEmpty(voteId)) {
                if (AppUtils.isActivityForeground(context)) {
                    if (isScreenLocked()) {
                        playRingTone();
                        renderVibrator();
                    } else {
                        renderVibrator();
                    }
                    Bundle msgBundle = new Bundle();
                    msgBundle.putSerializable("voteId", voteId);
                    sendMessageToOtherProcess(MSG_ID_RefreshLiveVote, msgBundle);
                } else if (!AppUtils.isActivityForeground(context)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AppId", MESSAGE_TAG_LIVE_VOTE);
                    bundle.putSerializable("VoteId", voteId);
                    updateNotification(6, "iVote", text, 0, bundle, text);
                    Bundle msgBundle = new Bundle();
                    msgBundle.putSerializable("voteId", voteId);
                    sendMessageToOtherProcess(MSG_ID_RefreshLiveVote, msgBundle);
                }
            }
        }
    }


    /**
     * The four intent builders differ only in action. Each targets this package by category and
     * setPackage, and onStartCommand branches on the action string.
     */
    public static Intent startIntent() {
        Intent i = new Intent("mimeno.app.coreservice.ACTION_START");
        i.addCategory("mimeno.app.CoreService");
        i.setPackage("mimeno.app");
        return i;
    }

    public static Intent autoSignInIntent() {
        Intent i = new Intent("mimeno.app.coreservice.ACTION_AUTOSIGN");
        i.addCategory("mimeno.app.CoreService");
        i.setPackage("mimeno.app");
        return i;
    }

    public static Intent pingIntent() {
        Intent i = new Intent("mimeno.app.coreservice.ACTION_PING");
        i.addCategory("mimeno.app.CoreService");
        i.setPackage("mimeno.app");
        return i;
    }

    public static Intent closeIntent() {
        Intent i = new Intent("mimeno.app.coreservice.ACTION_CLOSE");
        i.addCategory("mimeno.app.CoreService");
        i.setPackage("mimeno.app");
        return i;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Closes the socket when bound clients unbind. The service stays started, and a later start or
     * reconnect intent brings the connection back.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        closeWebsocket();
        return super.onUnbind(intent);
    }


    /**
     * Handler is tied to the main looper. Message handling, reconnect attempts and the ping
     * timeout therefore run on the main thread, whichever thread CoreClient calls back on.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.context = getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        isCallin = false;
        registerPhoneListener();
    }

    /**
     * Tears down listeners, shared module state and the socket, then at once asks for the service
     * to be started again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.warning(TAG, "Service is destroyed.");
        stopService();
        startService(startIntent());
    }

    /**
     * Ping: works only with an open client; it sends the ping JSON, makes sure the alarm exists
     * and arms a two-minute echo check. Close: marks shutdown, tears down and returns
     * START_NOT_STICKY. Any other action, including the actionless intent from onTaskRemoved: if
     * the stored status is LOGIN_SUCCESS and no check is running, it starts checkSignInValidation.
     * A null intent, as in a sticky restart, only returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mShutDown = false;

        if (intent != null) {
            Logger.warning(TAG, "Try to start the core service with action " + intent.getAction());
            if ("mimeno.app.coreservice.ACTION_PING".equals(intent.getAction())) {
                // Local copy, so the null check, isOpen and send all use the same client even if a
                // callback clears mClient meanwhile.
                final CoreClient client = mClient;
                if (client != null && client.getConnection().isOpen()) {
                    Logger.warning(TAG, "Send the heartbeat.");
                    client.send("{\"action\":\"ping\"}");
                    startPing();
                    // The flag is cleared after sending. An echo can't slip in between, because
                    // onStartCommand and the posted message handling both run on the main thread.
                    isPingRespond = false;
                    // Two minutes (120,000 ms) after the ping, a missing "Echo:" reply leads to
                    // closing the socket and scheduling a back-off reconnect.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isPingRespond == false) {
                                closeWebsocket();
                                reconnectToWebSocket();
                            }
                        }
                    }, 1000 * 60 * 2);
                }
            } else if ("mimeno.app.coreservice.ACTION_CLOSE".equals(intent.getAction())) {
                mShutDown = true;
                stopService();
                return Service.START_NOT_STICKY;
            } else {
                // An explicit auto sign-in clears the guard, so a new check runs even if an
                // earlier one is still marked as running.
                if ("mimeno.app.coreservice.ACTION_AUTOSIGN".equals(intent.getAction())) {
                    isConnectWebsocketProcess = false;
                }
                if (LoginConfiguration.getLoginStatus(context).equals(LoginConfiguration.LoginStatus.LOGIN_SUCCESS)) {
                    Logger.warning(TAG, "Check SignIn validation when the status is not logout.");
                    if (!isConnectWebsocketProcess) {
                        isConnectWebsocketProcess = true;
                        checkSignInValidation();
                    } else {
                        Logger.warning(TAG, "Return when the service has tried to call CheckSignIn method, because is connecting");
                    }
                }
            }
        }

        return Service.START_STICKY;
    }

    /**
     * Broadcasts MSG_ID_CheckSignInValid and then asks the server whether this sign-in is still
     * valid. Code 0 enables auto sign-in and either connects the socket or, if it is already open
     * or connecting, reports connected and syncs talks when the app is not running. Code 1
     * broadcasts a kick-out naming the other device. Any other code, a network failure or a
     * missing engine clears the guard, closes the socket and schedules a back-off reconnect. It
     * returns early when no user id is stored, and exceptions are swallowed.
     */
    public void checkSignInValidation() {
        try {
            // Build.DEVICE is sent as the device display name. "Android" stands in when it is
            // empty.
            String deviceDisplayName = Build.DEVICE;
            if (TextUtils.isEmpty(deviceDisplayName)) {
                deviceDisplayName = "Android";
            }
            if (Guid.isNullOrEmpty(DirectoryConfiguration.getUserId(context))) {
                Logger.warning(TAG, "CheckSignIn is failed because the user is null.");
                return;
            }
            sendMessageToOtherProcess(MSG_ID_CheckSignInValid, new Bundle());
            CheckSignInValidation checkSignInValidation = new CheckSignInValidation(DirectoryConfiguration.getUserId(context), LoginConfiguration.isAutoSignIn(getBaseContext()), deviceDisplayName);
            if(CollaborationHeart.getMimeNoEngine() != null){
                CollaborationHeart.getMimeNoEngine().invokeAsync(checkSignInValidation, 3, true, new HttpEngineCallback() {
                    @Override
                    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                        CheckSignInValidation.Result result = ((CheckSignInValidation) item).getOutput();
                        if (result.code == 0) {
                            Logger.warning(TAG, "Check signIn validation succeeded");
                            LoginConfiguration.setAutoSignIn(getBaseContext(), true);
                            if (mClient == null) {
                                // The client is created only once per connection lifetime. It is
                                // built from getUri and uses Draft_17, the Java-WebSocket
                                // library's RFC 6455 handshake.
                                mClient = new CoreClient(getUri(), new Draft_17(), CoreService.this);
                                isConnecting = false;
                            }

                            if (!isConnected() && !isConnecting) {
                                Logger.warning(TAG, "CheckSignInValidation success, and need connect server.");
                                try {
                                    isConnecting = true;
                                    // isConnecting is set before connect so a second success
                                    // callback skips this block. If connect throws, the socket is
                                    // dropped and a back-off retry scheduled.
                                    mClient.connect();
                                } catch (Exception e) {
                                    closeWebsocket();
                                    reconnectToWebSocket();
                                    Logger.warning(TAG, "Exception has occurred when connect server.");
                                }
                            } else {
                                Logger.warning(TAG, "CheckSignInValidation success, and the server is connected.");
                                sendMessageToOtherProcess(MSG_ID_WebsocketConnected, new Bundle());
                                // When the app UI is not running, talks with new messages are
                                // fetched in the background so notifications still appear.
                                if(AppUtils.getAppIsRunning(context) == false){
                                    AsyncTalkTimeTask asyncTalkTime = new AsyncTalkTimeTask();
                                    asyncTalkTime.execute();
                                }
                            }
                        } else if (result.code == 1) {
                            Logger.warning(TAG, "Check signIn is failed, because the user has logined on other device.");
                            // MessageFormat puts the other device's display name into the {0} slot
                            // of the localized string.
                            String msg = MessageFormat.format(getResources().getString(R.string.sign_in_validation_failed), result.deviceDisplayName);
                            Bundle msgBundle = new Bundle();
                            msgBundle.putSerializable("msg", msg);
                            sendMessageToOtherProcess(MSG_ID_KickOut, msgBundle);
                        } else {
                            Logger.warning(TAG, "Check SignIn is failed with code " + result.code);
                            isConnectWebsocketProcess = false;
                            closeWebsocket();
                            reconnectToWebSocket();
                        }
                    }

                    @Override
                    public void handleFailure(HttpInvokeItem item, boolean isCache) {
                        Logger.warning(TAG, "Check SignIn is failed, because the network is disconnect.");
                        isConnectWebsocketProcess = false;
                        closeWebsocket();
                        reconnectToWebSocket();
                    }
                });
            }else{
                Logger.warning(TAG, "Check SignIn is failed, because the http engine is null.");
                isConnectWebsocketProcess = false;
                closeWebsocket();
                reconnectToWebSocket();
            }
        } catch (Exception e) {

        }
    }

    /**
     * A FLAG_NO_CREATE lookup tells whether a ping PendingIntent already exists. Only when none
     * exists does it create one and schedule a repeating ELAPSED_REALTIME alarm, first firing five
     * minutes from now. Each firing delivers pingIntent to onStartCommand.
     */
    public void startPing() {
        if(isPingStarted) {
            return;
        }

        isPingStarted = true;
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getService(this, 0, CoreService.pingIntent(), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if(operation == null) {
            operation = PendingIntent.getService(this, 0, CoreService.pingIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + IntervalTime_Alarm, IntervalTime_Alarm, operation);
        }
    }

    /**
     * Cancels both the alarm and the PendingIntent. The next FLAG_NO_CREATE lookup in startPing
     * then finds nothing and can schedule again.
     */
    private void cancelPing() {
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getService(context, 0, CoreService.pingIntent(), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if(operation != null) {
            am.cancel(operation);
            operation.cancel();
        }
        isPingStarted = false;
    }

    /**
     * Synchronized on the service, the same monitor used by onDisconnect, onError and onMessage,
     * so it doesn't read mClient while those callbacks are replacing it.
     */
    public synchronized boolean isConnected() {
        return mClient != null && mClient.getConnection().isOpen();
    }

    /**
     * Clears the connect guards, starts the heartbeat, resets the back-off and broadcasts that the
     * socket is connected. When the group-talk fetch flag is set, it clears the flag and syncs
     * group talks on the first sign-in after install for this user, or when the stored device id
     * differs from this device's. In every case it then fetches talks with new messages.
     */
    @Override
    public void onConnect() {
        isConnectWebsocketProcess = false;
        isConnecting = false;
        startPing();
        delayMills = RECONNECT_MIN_MILLS;
        Logger.warning(TAG, "The service has been started successfully.");
        sendMessageToOtherProcess(MSG_ID_WebsocketConnected, new Bundle());

        boolean getGroupTalk = LoginConfiguration.getNeedFetchGroupTalkFromServer(context);
        if (getGroupTalk) {
            LoginConfiguration.setNeedFetchGroupTalkFromServer(context, false);
            boolean isUpdate = false;
            // A false result means this user has not signed in here since install, so it is marked
            // and treated as an update.
            if (!LoginConfiguration.getFirstSignInAfterInstallApp(context, DirectoryConfiguration.getUserId(context))){
                isUpdate = true;
                LoginConfiguration.setFirstSignInAfterInstallApp(context, DirectoryConfiguration.getUserId(context));
            }else{
                PreferencesMap preferencesMap = CollaborationHeart.getUserPreferencesMap(context);
                if (preferencesMap != null) {
                    String deviceId = preferencesMap.getString("USER_PREFERENCE_CURRENT_DEVICE_ID");
                    String currentDeviceId = DeviceUtility.getDeviceId(this.getApplication());
                    // An empty stored id or one from another device both count as a device change.
                    // The new id is written under both preference keys, saved locally and posted
                    // to the server.
                    if (TextUtils.isEmpty(deviceId) || !deviceId.equals(currentDeviceId)) {
                        isUpdate = true;
                        try {
                            preferencesMap.putString("USER_PREFERENCE_CURRENT_DEVICE_ID", currentDeviceId);
                            preferencesMap.putString("userDeviceId", currentDeviceId);
                            CollaborationHeart.setUserPreferencesMap(context, preferencesMap);
                            JSONObject obj = new JSONObject();
                            obj.putOpt("Preferences", new JSONObject(preferencesMap));
                            PostUserPreferencesExtendInvokeItem item = new PostUserPreferencesExtendInvokeItem(DirectoryConfiguration.getUserId(CollaborationHeart.getAppContext()), obj);
                            // Fire-and-forget post with no callback. Any exception while building
                            // or sending it is caught and ignored, so the group-talk sync still
                            // runs.
                            CollaborationHeart.getDirectoryEngineInstance().invokeAsync(item, 3, true, null);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            if(isUpdate){
                AsyncGroupTalkTimeTask asyncGroupTalkTimeTask = new AsyncGroupTalkTimeTask();
                asyncGroupTalkTimeTask.execute();
            }
        }
        AsyncTalkTimeTask asyncTalkTime = new AsyncTalkTimeTask();
        asyncTalkTime.execute();
    }

    /**
     * Drops the client. It reconnects only when the service was not closed and the user is still
     * signed in; otherwise the service stays disconnected until the next start intent.
     */
    @Override
    public synchronized void onDisconnect(int code, String reason, boolean remote) {
        Logger.warning(TAG, "The service has been disconnected.");
        isConnectWebsocketProcess = false;
        mClient = null;
        if (!mShutDown && LoginConfiguration.getLoginStatus(context).equals(LoginConfiguration.LoginStatus.LOGIN_SUCCESS)) {
            reconnectToWebSocket();
        }
    }

    /**
     * Posts one delayed retry when no sign-in check is running and the delay is under the cap. The
     * retry sends a start intent, leading to checkSignInValidation, and doubles the delay only if
     * still disconnected. Several calls before a retry fires each post their own runnable with the
     * same delay.
     */
    private void reconnectToWebSocket() {
        if (!isConnectWebsocketProcess && RECONNECT_MAX_MILLS > delayMills) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isConnected()) {
                        Logger.warning(TAG, "Try to start service once again.");
                        startService(startIntent());

                        delayMills = delayMills * 2;
                    }
                }
            }, delayMills);
        }
    }

    /**
     * Internal teardown; it does not stop the Android service. It unregisters the phone listener,
     * resets CollaborationHeart and the TalkTime module state, forgets the overlay window and
     * closes the socket.
     */
    private void stopService() {
        unregisterPhoneListener();
        CollaborationHeart.resetCollaborationHeart(context);
        TalkTimeApplication.destroyModuleApplicationForService();
        mWindowManager = null;
        mWindowManagerParams = null;
        mRelativeLayout = null;
        isCallin = false;
        closeWebsocket();
    }

    /**
     * Clears both connect flags, closes the client only if it is open, drops it and cancels the
     * heartbeat alarm. Calling it again with no client only repeats the field resets and the alarm
     * cancel.
     */
    public void closeWebsocket() {
        Logger.warning(TAG, "close web socket manually.");
        isConnectWebsocketProcess = false;
        isConnecting = false;
        if(isConnected() && mClient != null) {
            mClient.close();
        }
        mClient = null;
        cancelPing();
    }

    /**
     * Unlike closeWebsocket, this leaves the heartbeat alarm running. Later pings find no client
     * and do nothing until a reconnect succeeds.
     */
    @Override
    public synchronized void onError(Exception ex) {
        isConnectWebsocketProcess = false;
        isConnecting = false;
        Logger.warning(TAG, "The service has accured exception.");
        if (isConnected()) {
            mClient.close();
        }
        mClient = null;
        reconnectToWebSocket();
    }

    /**
     * Any incoming text counts as proof of life and clears both connect flags. Messages are
     * handled on the main looper only while the stored status is LOGIN_SUCCESS; otherwise they are
     * dropped.
     */
    @Override
    public synchronized void onMessage(String msg) {
        Logger.info(TAG, "The service has received one message:" + msg);
        isConnectWebsocketProcess = false;
        isConnecting = false;
        final String message = msg;
        if (LoginConfiguration.getLoginStatus(context) == LoginConfiguration.LoginStatus.LOGIN_SUCCESS) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleWebSocketMessage(message);
                }
            });
        }
    }

    /**
     * Adds "msgId" into the caller's bundle, which changes it, then broadcasts it with the
     * receiver action and category. It does nothing when context is still null, i.e. before
     * onCreate.
     */
    private void sendMessageToOtherProcess(int msgId, Bundle msgBundle) {
        if (context != null) {
            msgBundle.putInt("msgId", msgId);
            Intent msgIntent = new Intent("mimeno.app.CoreReceiver.ACTION_RECVMSG");
            msgIntent.addCategory("mimeno.app.CoreReceiver");
            msgIntent.putExtras(msgBundle);
            context.sendBroadcast(msgIntent);
        }
    }

    /**
     * Does nothing when the notification-center setting is off. The notification id picks the
     * slot: 2 chat, 3 task, 4 space, 5 directory, 6 vote, 7 conch shell, 8 external contact, 9
     * footprint, 10 wish, 11 calendar, 12 app. The PendingIntent uses the same id as request code,
     * so each slot keeps its own extras, and FLAG_UPDATE_CURRENT replaces them on repeat.
     */
    private void updateNotification(int notifyID,
                                    String title,
                                    String text,
                                    int count,
                                    Bundle bundle,
                                    String ticker) {

        if(DirectoryConfiguration.getSettingNotificationCenter(context) == false) {
            return ;
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancelling first makes a repeat for the same slot show as a new notification instead of
        // a silent update.
        mNotificationManager.cancel(notifyID);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.large_icon_notification);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.notification_start)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setLights(Color.BLUE, 500, 500);

        // Sound and vibrate both on gives combined defaults. With only one on, just that one is
        // used. With neither, no defaults are set.
        if(DirectoryConfiguration.getSettingNotificationSound(context) && DirectoryConfiguration.getSettingNotificationVibrate(context)) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }
        else if(DirectoryConfiguration.getSettingNotificationSound(context)) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }
        else if(DirectoryConfiguration.getSettingNotificationVibrate(context)) {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        // A badge number appears only for counts above one; 5 shows 5, while 0 or 1 shows none.
        if (count > 1) {
            mBuilder.setNumber(count);
        }

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("StartFromNotification", true);
        // When the app is running, CLEAR_TOP with SINGLE_TOP brings back the existing
        // MainActivity. Otherwise NEW_TASK is needed to start it from the service.
        if (AppUtils.getAppIsRunning(context)) {
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (bundle != null) {
            resultIntent.putExtras(bundle);
        }

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, notifyID, resultIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();
        notification.tickerText = ticker;

        mNotificationManager.notify(notifyID, notification);
    }





    /**
     * Handles only "SignInOnOtherClientInstallation:{json}", and only while a password is stored.
     * It broadcasts a kick-out message naming DeviceDisplayName. Other subtypes are ignored, and
     * bad JSON is logged.
     */
    private void doKickOut(String messageJson) {
        if (!TextUtils.isEmpty(messageJson)) {
            String[] messages = messageJson.split(":");
            if ("SignInOnOtherClientInstallation".equals(messages[0])) {
                try {
                    // Requires at least one character after the colon; a bare
                    // "SignInOnOtherClientInstallation:" does nothing.
                    if (messages[0].length() + 1 < messageJson.length()) {
                        String parts = messageJson.substring(messages[0].length() + 1);
                        if (!TextUtils.isEmpty(parts) && !TextUtils.isEmpty(LoginConfiguration.getPassword(getApplicationContext()))) {
                            JSONObject jsonObject = new JSONObject(parts);
                            String displayName = jsonObject.optString("DeviceDisplayName");
                            String msg = MessageFormat.format(getResources().getString(R.string.sign_in_validation_failed), displayName);
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", msg);
                            sendMessageToOtherProcess(MSG_ID_KickOut, bundle);
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(TAG, "Parse json failed", e);
                }
            }
        }
    }

    /**
     * Only the "NewMessage" subtype, case-insensitive, is acted on. It fetches the talk named by
     * TalkId, which then pulls its messages.
     */
    private void handleTalkTimeMessage(String messageJson) {
        if (!TextUtils.isEmpty(messageJson)) {
            String type = messageJson.split(":")[0];
            if (type.length() + 1 < messageJson.length()) {
                String msg = messageJson.substring(type.length() + 1);
                if (type.equalsIgnoreCase("NewMessage")) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        Guid talkId = JsonUtility.optGuid(jsonObject, "TalkId");
                        getTalk(talkId);
                    } catch (JSONException e) {
                        Logger.error(TAG, "Parse json failed", e);
                    }
                }
            }
        }
    }


    /**
     * Asynchronously fetches the talk, saves it and starts getMessages. For group talks the stored
     * participants are deleted before the new list is inserted, so departed members disappear.
     * Failures are ignored.
     */
    private void getTalk(Guid talkId) {
        try {
            GetTalk getTalk = new GetTalk(talkId);
            TalkTimeApplication.getTalkTimeEngine().invokeAsync(getTalk, 3, true, new HttpEngineCallback() {
                @Override
                public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                    TalkEntity talk = ((GetTalk) item).getOutput();
                    if (talk != null) {
                        TalkDB.updateOrInsertTalk(context, talk);
                        getMessages(talk);

                        if (talk.Type.equals(TalkType.Group)) {
                            TalkParticipantDB.delete(context, talk.Id);
                        }
                        TalkParticipantDB.insertOrUpdateTalkParticipants(context, talk.Participants);
                    }
                }

                @Override
                public void handleFailure(HttpInvokeItem item, boolean isCache) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the fetched messages, sets the talk's last message to the last one saved and
     * recomputes the unread count from the database. When that update changes rows, the server is
     * told the talk was read up to the result's timestamp. If this talk is open in the foreground
     * the user gets only a sound or vibration; otherwise a chat notification is built. Both paths
     * broadcast a chat refresh.
     */
    private void getMessages(final TalkEntity talk) {
        try {
            GetMessages getMessages = new GetMessages(DirectoryConfiguration.getUserId(context), talk.Id);
            TalkTimeApplication.getTalkTimeEngine().invokeAsync(getMessages, 3, true, new HttpEngineCallback() {
                @Override
                public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                    GetMessages.Result result = ((GetMessages) item).getOutput();
                    ArrayList<MessageEntity> messages = result.messages;
                    // Reverses the list in place. The loop therefore saves the server's first
                    // element last, and showMessageNotification later takes that same element as
                    // the latest message.
                    Collections.reverse(messages);
                    MessageEntity messageEntity = null;
                    for (MessageEntity message : messages) {
                        MessageDB.insertMessage(context, message, MessageSendStatus.Sent, false);
                        messageEntity = message;
                    }
                    if (messageEntity != null) {
                        TalkDB.updateTalkLastMessage(context, talk.Id, messageEntity.Text, DateTimeUtility.getDateTimeString(messageEntity.CreatedDate), MessageSendStatus.Sent);
                    }

                    int count = MessageDB.getUnreadCount(context, talk.Id);
                    if (TalkDB.updateTalkUnreadCount(context, talk.Id, count) > 0) {
                        String timestamp = result.timestamp;
                        TalkTimeApplication.getTalkTimeEngine().invokeAsync(new MessageMarkRead(DirectoryConfiguration.getUserId(context), talk.Id, timestamp), 3, true, null);
                    }

                    Guid activityTalkID = LoginConfiguration.getActivityStayAtChatListId(context);
                    if (AppUtils.isActivityForeground(context) && activityTalkID.equals(talk.Id)) {
                        if (isScreenLocked()) {
                            playRingTone();
                            renderVibrator();
                        } else {
                            renderVibrator();
                        }
                        sendMessageToOtherProcess(MSG_ID_RefreshTalkTimeDetail, new Bundle());
                    } else {
                        showMessageNotification(talk, messages);
                        sendMessageToOtherProcess(MSG_ID_RefreshTalkTimeDetail, new Bundle());
                    }
                }

                @Override
                public void handleFailure(HttpInvokeItem item, boolean isCache) {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Payload is plain JSON with TaskId and Text. If the matching task is open in the foreground,
     * the user gets only a sound or vibration; otherwise notification 3 is posted. Both paths
     * broadcast the task id for refresh.
     */
    private void handleTaskForce(String messageJson) {
        if (!TextUtils.isEmpty(messageJson)) {
            JSONObject jsonObject = JsonUtility.parseJsonObject(messageJson);
            Guid taskId = JsonUtility.optGuid(jsonObject, "TaskId");
            String text = jsonObject.optString("Text");
            if (!Guid.isNullOrEmpty(taskId)) {
                Guid activityTaskID = LoginConfiguration.getActivityStayAtTaskLogId(context);
                if (AppUtils.isActivityForeground(context) && activityTaskID.equals(taskId)) {
                    if (isScreenLocked()) {
                        playRingTone();
                        renderVibrator();
                    } else {
                        renderVibrator();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("taskId", taskId);
                    sendMessageToOtherProcess(MSG_ID_RefreshTaskForceDetail, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AppId", MESSAGE_TAG_TASK_FORCE);
                    bundle.putSerializable("TaskId", taskId);
                    updateNotification(3, getResources().getString(R.string.iTask), text, 0, bundle, text);
                    Bundle msgBundle = new Bundle();
                    msgBundle.putSerializable("taskId", taskId);
                    sendMessageToOtherProcess(MSG_ID_RefreshTaskForceDetail, msgBundle);
                }
            }
        }
    }

    /**
     * "NewMoment" only broadcasts LastMomentOwnerId under the key "lastMomentId" and posts no
     * notification, because messageText stays empty. "NewComment" uses Text or a fixed fallback.
     * It then broadcasts a refresh and posts notification 4 only in the background. Other action
     * names do nothing.
     */
    private void handleMomentGarden(String messageJson) {
        if (!TextUtils.isEmpty(messageJson)) {
            String messageText = "";
            JSONObject jsonObject = JsonUtility.parseJsonObject(messageJson);
            String actionName = jsonObject.optString("ActionName");
            if (actionName.equalsIgnoreCase("NewMoment"))
            {
                Guid momentId = JsonUtility.optGuid(jsonObject, "MomentId");
                Guid lastMomentOwnerId = JsonUtility.optGuid(jsonObject, "LastMomentOwnerId");

                Bundle msgBundle = new Bundle();
                msgBundle.putSerializable("lastMomentId", lastMomentOwnerId);
                sendMessageToOtherProcess(MSG_ID_RefreshMomentGardenNewMoment, msgBundle);
            } else if (actionName.equalsIgnoreCase("NewComment"))
            {
                Guid momentId = JsonUtility.optGuid(jsonObject, "MomentId");
                Guid commentId = JsonUtility.optGuid(jsonObject, "CommentId");
                messageText = jsonObject.optString("Text");
                if (TextUtils.isEmpty(messageText)) {
                    // The fallback ensures every comment push produces a refresh, even with no
                    // Text.
                    messageText = "新留言";
                }
            }

            if (!TextUtils.isEmpty(messageText)) {
                if (AppUtils.isActivityForeground(context)) {
                    sendMessageToOtherProcess(MSG_ID_RefreshMomentGarden, new Bundle());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AppId", MESSAGE_TAG_MOMENTGARDEN);
                    updateNotification(4, getResources().getString(R.string.iSpace), messageText, 0, bundle, messageText);
                    sendMessageToOtherProcess(MSG_ID_RefreshMomentGarden, new Bundle());
                }
            }
        }
    }

    /**
     * Three payload forms. "NewExternalUserRequest…" vibrates and broadcasts.
     * "AcceptedExternalUserRequest:{json}" drops the cached external-user detail and repository
     * entry, posts notification 8 and broadcasts, the same in both foreground branches. Any other
     * payload is raw JSON; Type "NewUser" looks up the user and, once that succeeds, posts
     * notification 5 and broadcasts.
     */
    private void handleDirectory(String messageJson) {
        if (!TextUtils.isEmpty(messageJson)) {
            if (messageJson.startsWith("NewExternalUserRequest")) {
                renderVibrator();
                sendMessageToOtherProcess(MSG_ID_RefreshDirectoryNewExternalUserRequest, new Bundle());
            } else if (messageJson.startsWith("AcceptedExternalUserRequest")) {
                String json = messageJson.substring(messageJson.split(":")[0].length() + 1, messageJson.length());
                JSONObject jsonObject = JsonUtility.parseJsonObject(json);
                Guid externalUserId = JsonUtility.optGuid(jsonObject, "ExternalUserId");
                String text = jsonObject.optString("Text");
                if (!Guid.isNullOrEmpty(externalUserId)) {
                    if (AppUtils.isActivityForeground(context)) {
                        // Builds a detail request only to get its cache key, for this user and
                        // external user under the directory root URL, and removes that entry, so
                        // the next detail read goes to the network.
                        HttpCacheDb.remove((new GetExternalUserDetailItem(DirectoryConfiguration.getUserId(this), externalUserId)).getCacheKey(CollaborationHeart.getDirectoryEngineInstance().getRootUrl()));
                        CollaborationHeart.getDirectoryRepository().deleteExternalUser(externalUserId);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("AppId", MESSAGE_TAG_USER_EXTERNAL_ACCEPTED);
                        bundle.putSerializable("ExternalUserId", externalUserId);
                        updateNotification(8, "外部联系人", text, 0, bundle, text);
                        sendMessageToOtherProcess(MSG_ID_RefreshDirectoryAcceptedExternalUserRequest, new Bundle());
                    } else {
                        HttpCacheDb.remove((new GetExternalUserDetailItem(DirectoryConfiguration.getUserId(this), externalUserId)).getCacheKey(CollaborationHeart.getDirectoryEngineInstance().getRootUrl()));
                        CollaborationHeart.getDirectoryRepository().deleteExternalUser(externalUserId);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("AppId", MESSAGE_TAG_USER_EXTERNAL_ACCEPTED);
                        bundle.putSerializable("ExternalUserId", externalUserId);
                        updateNotification(8, "外部联系人", text, 0, bundle, text);
                        sendMessageToOtherProcess(MSG_ID_RefreshDirectoryAcceptedExternalUserRequest, new Bundle());
                    }
                }
            } else {
                JSONObject jsonObject = JsonUtility.parseJsonObject(messageJson);
                if (jsonObject != null) {
                    final String messageText = jsonObject.optString("Text");
                    String type = jsonObject.optString("Type");
                    String strUserId = jsonObject.optString("UserId");
                    if (!TextUtils.isEmpty(type) && type.equals("NewUser")) {
                        final Guid userId = Guid.parse(strUserId);
                        if (!Guid.isNullOrEmpty(userId)) {
                            // The notification waits for the lookup to succeed, though the
                            // returned user is not used. If the lookup fails, only a warning is
                            // logged.
                            CollaborationHeart.getDirectoryRepository().getUser(userId, new DirectoryRepository.OnUserData() {
                                @Override
                                public void onSuccess(final DirectoryUser user, boolean fromNetwork) {
                                    if (AppUtils.isActivityForeground(context)) {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("AppId", MESSAGE_TAG_DIRECTORY);
                                        bundle.putSerializable("UserId", userId);
                                        updateNotification(5, getResources().getString(R.string.iFace), messageText, 0, bundle, messageText);
                                        sendMessageToOtherProcess(MSG_ID_RefreshDirectory, new Bundle());
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("AppId", MESSAGE_TAG_DIRECTORY);
                                        bundle.putSerializable("UserId", userId);
                                        updateNotification(5, getResources().getString(R.string.iFace), messageText, 0, bundle, messageText);
                                        sendMessageToOtherProcess(MSG_ID_RefreshDirectory, new Bundle());
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    Logger.warning(TAG, "received new user joined, but can not get info.");
                                }
                            });
                        }
                    }
                }
            }
        }
    }



    /**
     * Locked means the keyguard is showing. Handlers then play the ringtone as well as vibrating.
     */
    public boolean isScreenLocked() {
        boolean isLocked;
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        isLocked = mKeyguardManager.inKeyguardRestrictedInputMode();
        return isLocked;
    }


    /**
     * Pattern {1, 200, 100, 200} waits 1 ms, vibrates 200 ms, pauses 100 ms and vibrates 200 ms
     * more. A repeat index of -1 plays it once. It is skipped when vibration is disabled or a call
     * is ringing.
     */
    private void renderVibrator() {
        if (DirectoryConfiguration.getSettingNotificationVibrate(context) && !isCallin) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {1, 200, 100, 200};
            vibrator.vibrate(pattern, -1);
        }
    }

    /**
     * Plays the system default notification sound once when the sound setting is on. Any failure
     * is printed and ignored.
     */
    private void playRingTone() {
        if(DirectoryConfiguration.getSettingNotificationSound(context)) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }




    /**
     * Sums unread counts over all talks and takes the number of entries TalkDB.getUnreadCounts
     * returns as the talk count. With counts [3, 2], messageCount is 5 and category is 2, giving
     * the multi-talk summary. With one entry, the one-to-one or group form is chosen by talk type;
     * other types get nothing. Every form uses notification slot 2, so each replaces the previous
     * chat notification.
     */
    private void showMessageNotification(final TalkEntity talk, ArrayList<MessageEntity> messages) {
        if (messages == null || messages.size() <= 0) {
            return;
        }

        if(DirectoryConfiguration.getSettingNotificationCenter(context) == false) {
            return ;
        }

        final Bundle bundle = new Bundle();
        bundle.putSerializable("AppId", MESSAGE_TAG_TALK_TIME);
        bundle.putSerializable("talkId", talk.Id);
        bundle.putBoolean("openInNotification", true);

        int messageCount = 0;
        ArrayList<Integer> unreadCounts = TalkDB.getUnreadCounts(context);
        for (int countMessage : unreadCounts) {
            messageCount += countMessage;
        }

        int category = unreadCounts.size();
        bundle.putInt("countOfUnreadTalk", category);
        // The caller reverses the server list, so the last element is the one saved last.
        MessageEntity lastMsg = messages.get(messages.size() - 1);
        if (category > 1) {
            showMultiGroupChatNotification(talk, category, messageCount, lastMsg, bundle);
        } else if (talk.Type.equals(TalkType.OneToOne)) {
            showSingleChatNotification(talk, messageCount, lastMsg, bundle);
        } else if (talk.Type.equals(TalkType.Group)) {
            showOneGroupChatNotification(talk, messageCount, lastMsg, bundle);
        }
    }


    /**
     * The format string gets the talk count and the total message count, e.g. 2 and 5.
     */
    private void showMultiGroupChatNotification(TalkEntity talk, int category, int messageCount, MessageEntity lastMsg, Bundle bundle) {
        String contentTitle = getResources().getString(R.string.iChat);
        String contentText = getResources().getString(R.string.notification_talk_many_message);
        contentText = String.format(contentText, category, messageCount);
        showNotificationWithTicker(talk, contentTitle, contentText, messageCount, lastMsg, bundle);
    }

    private void showOneGroupChatNotification(TalkEntity talk, int messageCount, MessageEntity lastMsg, Bundle bundle) {
        String contentTitle = getResources().getString(R.string.iChat);
        String contentText = getResources().getString(R.string.notification_mult_talk_message);
        contentText = String.format(contentText, messageCount);
        showNotificationWithTicker(talk, contentTitle, contentText, messageCount, lastMsg, bundle);
    }

    /**
     * Looks up each participant other than the current user. Success titles the notification with
     * that user's name; failure falls back to the chat app title. Each completed lookup rewrites
     * slot 2, so with several other participants the last callback wins.
     */
    private void showSingleChatNotification(final TalkEntity talk, final int messageCount, final MessageEntity lastMsg, final Bundle bundle) {
        for (TalkParticipantEntity talkParticipantEntity : talk.Participants) {
            if (!talkParticipantEntity.UserId.equals(DirectoryConfiguration.getUserId(context))) {
                CollaborationHeart.getDirectoryRepository().getUser(talkParticipantEntity.UserId, new DirectoryRepository.OnUserData() {
                    @Override
                    public void onSuccess(DirectoryUser user, boolean fromNetwork) {
                        String contentTitle = user.name;
                        String contentText = getResources().getString(R.string.notification_talk_message);
                        contentText = String.format(contentText, messageCount);
                        String ticker = getResources().getString(R.string.notification_talk_ticker_message);
                        ticker = String.format(ticker, user.name);
                        updateNotification(2, contentTitle, contentText, messageCount, bundle, ticker);
                    }

                    @Override
                    public void onFailure() {
                        String contentTitle = getResources().getString(R.string.iChat);
                        String contentText = getResources().getString(R.string.notification_talk_message);
                        contentText = String.format(contentText, messageCount);
                        String ticker = getResources().getString(R.string.notification_talk_ticker_message);
                        ticker = String.format(ticker, contentTitle);
                        updateNotification(2, contentTitle, contentText, messageCount, bundle, ticker);
                    }
                });
            }
        }
    }

    /**
     * The title and text are fixed by the caller. Only the ticker waits on the lookup of the
     * latest message's creator; the chat app name is used when the lookup fails.
     */
    private void showNotificationWithTicker(final TalkEntity talk, final String contentTitle, final String contentText,
                                            final int messageCount, final MessageEntity lastMsg, final Bundle bundle) {
        CollaborationHeart.getDirectoryRepository().getUser(lastMsg.CreatorUserId, new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser user, boolean fromNetwork) {
                String ticker = getResources().getString(R.string.notification_talk_ticker_message);
                ticker = String.format(ticker, user.name);
                updateNotification(2, contentTitle, contentText, messageCount, bundle, ticker);
            }

            @Override
            public void onFailure() {
                String ticker = getResources().getString(R.string.notification_talk_ticker_message);
                ticker = String.format(ticker, getResources().getString(R.string.iChat));
                updateNotification(2, contentTitle, contentText, messageCount, bundle, ticker);
            }
        });
    }



    /**
     * Schedules a one-shot alarm 1,000 ms later that starts this service with an explicit,
     * actionless intent. onStartCommand treats that as a plain start and runs the sign-in check.
     * Request code 1 keeps this PendingIntent apart from the ping one, which uses code 0.
     */
    @TargetApi(14)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), CoreService.class);
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (1000 * 1), restartServicePendingIntent);
        super.onTaskRemoved(rootIntent);
    }

    private URI getUri() {
        String pattern = "ws://{0}/Users/{1}/createConnection?p=android";
        String rootUrl = DirectoryConfiguration.getDefaultAggregatedNotificationService(getBaseContext());
        if (rootUrl.toLowerCase().startsWith("http://")) {
            rootUrl = rootUrl.substring("http://".length());
        }
        String websocketUrl = MessageFormat.format(pattern, rootUrl, DirectoryConfiguration.getUserId(getBaseContext()));
        Logger.warning(TAG, "The service url is " + websocketUrl);
        return URI.create(websocketUrl);
    }



    /**
     * Synchronously lists the user's group talks. It fetches and stores the detail and
     * participants only for talks missing from the local database, leaving stored ones untouched.
     * One chat refresh is broadcast after the loop, but only when the list came back.
     */
    private class AsyncGroupTalkTimeTask extends BOAsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            GetUserTalks getUserTalks = new GetUserTalks(DirectoryConfiguration.getUserId(context), TalkType.Group);
            HttpInvokeItem item = TalkTimeApplication.getTalkTimeEngine().invoke(getUserTalks, 3);
            ArrayList<TalkEntity> talks = (ArrayList<TalkEntity>) item.getResultObject();
            if (talks != null) {
                for (TalkEntity talkEntity : talks) {
                    TalkEntity talk = TalkDB.getTalk(context, talkEntity.Id);
                    if (talk == null) {
                        GetTalk getTalk = new GetTalk(talkEntity.Id);
                        HttpInvokeItem httpInvokeItem = TalkTimeApplication.getTalkTimeEngine().invoke(getTalk, 3);
                        TalkEntity talk1 = (TalkEntity) httpInvokeItem.getResultObject();
                        if (talk1 != null) {
                            TalkDB.updateOrInsertTalk(context, talk1);
                            TalkParticipantDB.insertOrUpdateTalkParticipants(context, talk1.Participants);
                        }
                    }
                }
                sendMessageToOtherProcess(CoreService.MSG_ID_RefreshTalkTimeDetail, new Bundle());
            }
            return null;
        }
    }

    /**
     * Synchronously fetches the ids of talks with new messages. Unknown talks are fetched and
     * stored through loadTalkDetail; known ones only have their messages pulled. A single refresh
     * broadcast follows the loop when the id list came back.
     */
    private class AsyncTalkTimeTask extends BOAsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            GetNewMessageTalks getNewMessageTalks = new GetNewMessageTalks(DirectoryConfiguration.getUserId(context));
            HttpInvokeItem item = TalkTimeApplication.getTalkTimeEngine().invoke(getNewMessageTalks, 3);
            ArrayList<Guid> talkIds = (ArrayList<Guid>) item.getResultObject();
            if (talkIds != null) {
                for (Guid talkId : talkIds) {
                    TalkEntity talk = TalkDB.getTalk(context, talkId);
                    if (talk == null) {
                        GetTalk getTalk = new GetTalk(talkId);
                        HttpInvokeItem httpInvokeItem = TalkTimeApplication.getTalkTimeEngine().invoke(getTalk, 3);
                        // If this fetch yields no talk, loadTalkDetail returns without storing
                        // anything.
                        talk = (TalkEntity) httpInvokeItem.getResultObject();
                        loadTalkDetail(talk);
                    } else {
                        getMessagesArterServiceStared(talk);
                    }
                }
                sendMessageToOtherProcess(CoreService.MSG_ID_RefreshTalkTimeDetail, new Bundle());
            }

            return null;
        }
    }


    /**
     * Saves the talk and its participants before pulling messages, so the message rows and the
     * last-message update find the talk in the database.
     */
    private void loadTalkDetail(final TalkEntity talk) {
        if (context == null || talk == null) {
            return;
        }
        TalkDB.updateOrInsertTalk(context, talk);
        TalkParticipantDB.insertOrUpdateTalkParticipants(context, talk.Participants);
        getMessagesArterServiceStared(talk);
    }

    /**
     * Synchronous counterpart of getMessages. It updates the last message after each insert,
     * ending on the final one, and sets unread to the number fetched, not to a count from the
     * database. A System message causes one re-fetch of the talk to refresh its participants. The
     * notification is always built, with no foreground check. Nothing happens when the result is
     * null.
     */
    private void getMessagesArterServiceStared(final TalkEntity talk) {
        GetMessages getMessages = new GetMessages(DirectoryConfiguration.getUserId(context), talk.Id);
        HttpInvokeItem messageItem = TalkTimeApplication.getTalkTimeEngine().invoke(getMessages, 3);
        GetMessages.Result result = (GetMessages.Result) messageItem.getResultObject();
        if (result != null) {
            ArrayList<MessageEntity> messages = result.messages;
            if (context != null) {
                Collections.reverse(messages);
                boolean hasSystemMsg = false;
                for (MessageEntity message : messages) {
                    MessageDB.insertMessage(context, message, MessageSendStatus.Sent, false);
                    TalkDB.updateTalkLastMessage(context, talk.Id, message.Text, DateTimeUtility.getDateTimeString(message.CreatedDate), MessageSendStatus.Sent);

                    if (message.Type == MessageType.System) {
                        hasSystemMsg = true;
                    }
                }

                // Four messages fetched set the unread count to 4. If that update changes rows,
                // the server is told they were read up to the result timestamp.
                if (TalkDB.updateTalkUnreadCount(context, talk.Id, messages.size()) > 0) {
                    String timestamp = result.timestamp;
                    TalkTimeApplication.getTalkTimeEngine().invokeAsync(new MessageMarkRead(DirectoryConfiguration.getUserId(context), talk.Id, timestamp), 3, true, null);
                }

                if (hasSystemMsg) {
                    GetTalk getTalk = new GetTalk(talk.Id);
                    HttpInvokeItem httpInvokeItem = TalkTimeApplication.getTalkTimeEngine().invoke(getTalk, 3);
                    TalkEntity entity = (TalkEntity) httpInvokeItem.getResultObject();
                    if (entity != null) {
                        TalkDB.updateOrInsertTalk(context, entity);
                        TalkParticipantDB.insertOrUpdateTalkParticipants(context, entity.Participants);
                    }
                }
            }
            showMessageNotification(talk, messages);
        }
    }



    /**
     * Subscribes MyPhoneListener to call-state changes. The listener drives isCallin and the
     * incoming-call overlay.
     */
    public void registerPhoneListener() {
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Also sets both fields to null, so a second call does nothing.
     */
    public void unregisterPhoneListener() {
        if (mTelephonyManager != null && myPhoneListener != null) {
            mTelephonyManager.listen(myPhoneListener, PhoneStateListener.LISTEN_NONE);
            mTelephonyManager = null;
            myPhoneListener = null;
        }
    }

    /**
     * Idle and off-hook both clear isCallin and remove the overlay if it exists. Errors from
     * removing a view that is not attached are swallowed. Ringing sets isCallin and builds a new
     * overlay for the caller's number.
     */
    private class MyPhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    try {
                        isCallin = false;
                        if (mWindowManager != null && mRelativeLayout != null) {
                            mWindowManager.removeView(mRelativeLayout);
                        }
                    } catch (Exception e) {

                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    isCallin = true;
                    initIncomingDialog(incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try {
                        isCallin = false;
                        if (mWindowManager != null && mRelativeLayout != null) {
                            mWindowManager.removeView(mRelativeLayout);
                        }
                    } catch (Exception e) {

                    }
                    break;
                default:
                    isCallin = false;
                    break;
            }
        }
    }

    /**
     * Runs only with a signed-in user. It prepares a non-focusable, screen-on system overlay, 100
     * px from the top and centred, plus a close button that removes it. It then fetches all
     * directory users asynchronously and adds the overlay only if a user's phone number matches
     * exactly. The callback first checks that the window state still exists and the view is not
     * already attached.
     */
    private void initIncomingDialog(final String phoneNumber) {
        if (!Guid.isNullOrEmpty(DirectoryConfiguration.getUserId(context))) {
            mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            mWindowManagerParams = new WindowManager.LayoutParams();
            mWindowManagerParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

            mWindowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

            mWindowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindowManagerParams.format = PixelFormat.RGBA_8888;
            mWindowManagerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            mRelativeLayout = (RelativeLayout) View.inflate(context, R.layout.layout_incoming_number_dialog, null);

            mWindowManagerParams.y = 100;
            ImageView delete = (ImageView) mRelativeLayout.findViewById(R.id.delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mWindowManager != null && mRelativeLayout != null) {
                            mWindowManager.removeView(mRelativeLayout);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                GetUsers getUsers = new GetUsers(DirectoryConfiguration.getUserId(context), null);
                CollaborationHeart.getDirectoryEngineInstance().invokeAsync(getUsers, 1, true, new HttpEngineCallback() {
                    @Override
                    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                        // Bails out if stopService has cleared the window state, or if the view
                        // already has a parent from an earlier ring, since adding it twice would
                        // fail.
                        if (mWindowManager == null || mWindowManagerParams == null || mRelativeLayout == null || mRelativeLayout.getParent() != null) {
                            return;
                        }
                        ArrayList<DirectoryUser> users = ((GetUsers) item).getOutput();
                        if (users != null && users.size() > 0) {
                            TextView contact_title = (TextView) mRelativeLayout.findViewById(R.id.contact_title);
                            BitmapMemoryImageView avatar = (BitmapMemoryImageView) mRelativeLayout.findViewById(R.id.avatar);
                            TextView userName = (TextView) mRelativeLayout.findViewById(R.id.name);

                            DirectoryUser user = findUserByPhoneNumber(phoneNumber, users);
                            if (user != null) {
                                try {
                                    mWindowManagerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                                    mWindowManager.addView(mRelativeLayout, mWindowManagerParams);
                                    setIncomingDialogListner();
                                    if (!TextUtils.isEmpty(user.name)) {
                                        userName.setText(user.name);
                                    }
                                    if (!TextUtils.isEmpty(user.title)) {
                                        contact_title.setText(user.title);
                                    }
                                    if (!Guid.isNullOrEmpty(user.portraitId)) {
                                        String portraitUrl = CollaborationHeart.getDirectoryImageHub().getImageUrl(user.portraitId, 7, Constants.portraitSizeM, Constants.portraitSizeM, "png");
                                        BOImageLoader.getInstance().DisplayImage(portraitUrl, avatar);
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        }
                    }

                    @Override
                    public void handleFailure(HttpInvokeItem item, boolean isCache) {

                    }
                });
                // Runs as soon as the request is issued. The success callback sets
                // TOP|CENTER_HORIZONTAL again before adding the view, and the first touch switches
                // to TOP|LEFT for dragging.
                mWindowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }

    /**
     * Makes the overlay draggable. ACTION_DOWN records the raw pointer and switches gravity to
     * top-left, so x and y become offsets from the screen corner. Each ACTION_MOVE adds the
     * pointer delta and clamps to 0 … screen size minus the view's measured size. Example: x = 50
     * and a move from rawX 300 to 340 gives 90; on a 1080 px screen with a 1000 px view it is
     * clamped to 80. Returning false lets the event reach other handlers, such as the close
     * button.
     */
    private void setIncomingDialogListner() {
        mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
            int startX;
            int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mWindowManagerParams.gravity = Gravity.TOP | Gravity.LEFT;
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int newX = (int) event.getRawX();
                        int newY = (int) event.getRawY();

                        int dx = newX - startX;
                        int dy = newY - startY;
                        mWindowManagerParams.x += dx;
                        mWindowManagerParams.y += dy;

                        if (mWindowManagerParams.x < 0) {
                            mWindowManagerParams.x = 0;
                        }
                        if (mWindowManagerParams.y < 0) {
                            mWindowManagerParams.y = 0;
                        }
                        if (mWindowManagerParams.x > mWindowManager.getDefaultDisplay().getWidth() - mRelativeLayout.getMeasuredWidth()) {
                            mWindowManagerParams.x = mWindowManager.getDefaultDisplay().getWidth() - mRelativeLayout.getMeasuredWidth();
                        }
                        if (mWindowManagerParams.y > mWindowManager.getDefaultDisplay().getHeight() - mRelativeLayout.getMeasuredHeight()) {
                            mWindowManagerParams.y = mWindowManager.getDefaultDisplay().getHeight() - mRelativeLayout.getMeasuredHeight();
                        }
                        mWindowManager.updateViewLayout(mRelativeLayout, mWindowManagerParams);
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Exact string match of the number against mobile, home and office numbers. When several users
     * match, the last in the list wins. A null or empty number, or a null list, returns null.
     */
    private DirectoryUser findUserByPhoneNumber(String phoneNumber, List<DirectoryUser> users) {
        DirectoryUser directoryUser = null;
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                DirectoryUser user = users.get(i);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    if (phoneNumber.equals(user.mobile) || phoneNumber.equals(user.homeTel) || phoneNumber.equals(user.officeTel)) {
                        directoryUser = user;
                    }
                }
            }
        }
        return directoryUser;
    }

}
