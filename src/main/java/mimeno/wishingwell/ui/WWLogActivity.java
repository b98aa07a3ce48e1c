/*
 * Runs the log screen for one wish. It gets the wish in one of two ways: from a parcelable
 * UserWish in the launch intent, or, when opened from a notification, by fetching it by id. It
 * then pages the wish's logs into WWLogAdapter and draws a status bar chosen from the wish status
 * and the current user's role. Outgoing text, image, file, voice, GIF and location messages go
 * through MessagesController; WWNotificationCenter events for thumbnails, acks and send errors
 * then append or replace rows in the adapter. Socket and edit notifications re-fetch the wish and
 * reload the logs only when its timestamp changed. Approvers can accept or reject from the bar,
 * and the applicant of an approved wish can share a summary by SMS or email.
 */
package mimeno.wishingwell.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.ActionBarStyle;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.StorageUtility;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.log.Logger;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.wishingwell.invokeitems.GetWish;
import mimeno.wishingwell.invokeitems.GetWishDetail;
import mimeno.wishingwell.invokeitems.GetWishLogsInvokeItem;
import mimeno.wishingwell.invokeitems.MarkWishRead;
import mimeno.wishingwell.invokeitems.UpdateParticipantStatus;
import mimeno.wishingwell.model.BriefInformation;
import mimeno.wishingwell.model.MetaDataProperty;
import mimeno.wishingwell.model.UserWish;
import mimeno.wishingwell.model.Wish;
import mimeno.wishingwell.model.WishExtensionTime;
import mimeno.wishingwell.model.WishLog;
import mimeno.wishingwell.model.WishParticipant;
import mimeno.wishingwell.model.WishParticipantRole;
import mimeno.wishingwell.model.WishParticipantStatus;
import mimeno.wishingwell.model.WishStatus;
import mimeno.wishingwell.ui.adapter.WWLogAdapter;
import mimeno.wishingwell.ui.utils.AndroidUtilities;
import mimeno.wishingwell.ui.utils.MessagesController;
import mimeno.wishingwell.ui.utils.WWConstDef;
import mimeno.wishingwell.ui.utils.WWNotificationCenter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;

import collaboration.common.PhotoOperation;
import collaboration.common.emoji.Emoji;
import collaboration.common.emoji.OnEmojiSelectedListener;
import collaboration.common.view.ui.AudioRecordingView;
import collaboration.common.view.ui.OnInputViewSizeChangedListener;
import collaboration.common.view.ui.OnKeyboardOpenedListener;
import collaboration.common.view.ui.OnPhotoTakenListener;
import collaboration.common.view.ui.OnRecordCompletedListener;
import collaboration.common.view.ui.OnSendButtonClickedListener;
import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.attachment.models.AttachmentType;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.albumutils.ImageItem;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.download.AttachmentDirectory;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.share.ShareActionCallback;
import collaboration.infrastructure.ui.util.AppProfileUtils;
import collaboration.infrastructure.ui.util.DialogUtility;
import collaboration.infrastructure.ui.util.ImageUtils;
import collaboration.infrastructure.ui.util.PhotoUtility;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.garmedor.taskforce.AttachmentExtension;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 许愿： 在这个界面编辑日志，也可查看日志的更新状态
 */

public class WWLogActivity extends BaseActivity implements WWNotificationCenter.NotificationCenterDelegate {

    /**
     * Type codes passed to share; its success callback switches on them to pick SMS or email.
     */
    private final int SHARE_MESSAGE = 0;
    private final int SHARE_EMAIL = 1;

    private View rootView;
    private Guid userId;
    /**
     * Set in onCreate on either launch path and used by every log request, message send, share
     * fetch and the service intents sent in onResume.
     */
    private Guid wishId;
    private Activity mActivity;
    private PhotoOperation photoOperation;
    private PullToRefreshListView logListView;
    private WWLogAdapter wwLogAdapter;
    /**
     * Holds the current wish. It stays null until getWish succeeds when launched from a
     * notification, which is why the pull-down handler checks it before reloading.
     */
    private UserWish userWish;
    private AudioRecordingView audioRecordingView;
    /**
     * Output Uri of a camera capture, set by the input view's photo listener and read when result
     * 1000 returns. It is saved in onSaveInstanceState so the path survives the activity being
     * recreated while the camera is in front.
     */
    private Uri imageUri;

    private PlatformActionListener paListener;
    private static final int REQUEST_CODE_WW_DETAIL_ACTIVITY = 100;

    private int count = 20;// 每页加载的数量

    /**
     * Unread log count the wish had when opened. It lets a cached first page still trigger
     * markReadLogs, and markReadLogs zeroes it so later pages do not mark again.
     */
    private long _originUnreadLogCount = 0;

    private LinearLayout statusBar;
    /**
     * Scratch lists refilled by initParticipants on each share. appentApproversText and
     * appentObserversText read them, so they only hold data for the wish last being shared.
     */
    private List<WishParticipant> approvers = new ArrayList<WishParticipant>();
    private List<WishParticipant> observers = new ArrayList<WishParticipant>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the camera Uri path stored by onSaveInstanceState; a missing or empty string
        // leaves imageUri null.
        if (savedInstanceState != null) {
            String imageUriPath = savedInstanceState.getString("imageUri");
            if (!TextUtils.isEmpty(imageUriPath)) {
                imageUri = Uri.parse(imageUriPath);
            }
        }
        mActivity = this;
        // The listener built here reports results of the SMS share, using the app icon and name;
        // the SDK is initialised before any share can run.
        paListener = new ShareActionCallback(mActivity, R.drawable.notification_start, mActivity.getString(R.string.app_name));
        ShareSDK.initSDK(CollaborationHeart.getAppContext());

        rootView = View.inflate(mActivity, R.layout.layout_ww_log_activity, null);
        this.setAbContentView(rootView);

        userId = DirectoryConfiguration.getUserId(this);
        statusBar = (LinearLayout) findViewById(R.id.wish_log_status_container);
        logListView = (PullToRefreshListView) findViewById(R.id.ww_log_list_view);
        // Only the pull-down gesture does work. It asks for the page after the rows already shown
        // (fromStart false) and does not jump to the bottom; pull-up is left empty.
        logListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //reload data
                if (userWish == null) {
                    // Before a notification-launched wish has loaded there is nothing to page, so
                    // the spinner is just stopped.
                    refreshView.onRefreshComplete();
                    return;
                }
                requestData(userWish.getWish(), false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // Must come after logListView is found, because the size listener installed here changes
        // logListView's layout height.
        dealingWithKeyboard();

        photoOperation = new PhotoOperation(this);

        wwLogAdapter = new WWLogAdapter(this);
        logListView.setAdapter(wwLogAdapter);

        Intent intent = getIntent();
        // A notification supplies only a WishId, so the wish is fetched first and the same setup
        // runs in getWish's callback. Otherwise the UserWish parcelable already holds the wish and
        // setup runs at once.
        boolean isNotification = intent.getBooleanExtra("IsNotification", false);
        if (isNotification) {
            wishId = (Guid) intent.getSerializableExtra("WishId");
            if (!Guid.isNullOrEmpty(wishId)) {
                getWish(wishId);
            }
        } else {
            userWish = getIntent().getParcelableExtra("UserWish");
            _originUnreadLogCount = userWish.getUnreadLogCount();
            wwLogAdapter.setWish(userWish.getWish());
            wishId = userWish.getWish().getId();
            // The timestamp is set to now before requestData, which sends it with
            // GetWishLogsInvokeItem; updateWishLogs later compares fresh wishes against this
            // stored value.
            userWish.getWish().setTimestamp(new Date());
            wwLogAdapter.setWishId(wishId);
            initActionBar(userWish.getWish());
            //加载数据，但要做取缓存的操作
            requestData(userWish.getWish(), true, true);
            displayLogStatusView(userWish.getWish());
        }

        // Each observer added here and below is removed again in release, which keeps the
        // registration and removal lists in step.
        NotificationCenter.getInstance().addObserver(8286, didSocketMessageReceived);
        NotificationCenter.getInstance().addObserver(8287, updateWishLogFromEdit);

        // Thumbnail, upload and send-result events all arrive in didReceivedNotification, which
        // branches on the event id.
        WWNotificationCenter.getInstance().addObserver(this, WWNotificationCenter.messageThumbGenerated);

        WWNotificationCenter.getInstance().addObserver(this, WWNotificationCenter.FileUploadProgressChanged);
        WWNotificationCenter.getInstance().addObserver(this, WWNotificationCenter.FileDidUpload);
        WWNotificationCenter.getInstance().addObserver(this, WWNotificationCenter.FileDidFailUpload);

        WWNotificationCenter.getInstance().addObserver(this, WWNotificationCenter.messageReceivedByAck);

        WWNotificationCenter.getInstance().addObserver(this, WWNotificationCenter.messageSendError);

        // When the module is not allowed an expired dialog is shown; getWish checks the same
        // condition to decide whether to put up its loading view.
        if (!AppProfileUtils.allowCreatingMoudle(this, WishingWellApplication.WishingWellAppId)) {
            DialogUtility.showExpiredDialog(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the Uri's path is stored; onCreate turns it back into a Uri with Uri.parse.
        if (imageUri != null) {
            outState.putString("imageUri", imageUri.getPath());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Chooses the status bar content from the wish status and the current user's role, and
     * refreshes the stored UserWish when the status changed.
     */
    private void displayLogStatusView(Wish wish) {
        if (wish != null) {
            // When the status differs from the stored copy, the new wish replaces it and
            // notifications 1011 and 1012 are posted with the UserWish. An unchanged status posts
            // nothing.
            if (userWish != null && userWish.getWish().getStatus() != wish.getStatus()) {
                userWish.setWish(wish);
                NotificationCenter.getInstance().postNottification(1011,userWish);
                NotificationCenter.getInstance().postNottification(1012,userWish);
            }
            WishStatus wishStatus = wish.getStatus();
            Guid currentUserId = DirectoryConfiguration.getUserId(this);
            // Rejected gives the applicant a bar with a recreate button and others a bar without
            // it. Approved gives the applicant a bar with a share button and others one without.
            // Cancelled shows one bar for everyone, and any other status falls to the approver
            // check below.
            switch (wishStatus) {
                case Rejected:
                    if (wish.isApplicant(currentUserId)) {
                        showRejectView();
                    } else {
                        showNoButtonRejectView();
                    }
                    break;
                case Approved:
                    if (wish.isApplicant(currentUserId)) {
                        showApprovedView();
                    } else {
                        showApprovedNoSharingView();
                    }
                    break;
                case Cancelled:
                    showCancelView();
                    break;
                default:
                    if (wish.isApprover(currentUserId)) {
                        WishParticipant participant = wish.getParticipantForRole(currentUserId, WishParticipantRole.Approver);
                        // Accept and reject buttons appear only while this approver's own entry is
                        // Unread or Read. Any other participant status, and every non-approver,
                        // gets the processing bar.
                        if (participant.getStatus() == WishParticipantStatus.Unread || participant.getStatus() == WishParticipantStatus.Read) {
                            showAuditorView(participant);
                        } else {
                            showProcessingView();
                        }
                    } else {
                        showProcessingView();
                    }
                    break;
            }
        }
    }

    /**
     * Each status bar method first clears statusBar so only one bar is shown, then inflates its
     * own layout into it.
     */
    private void showProcessingView() {
        statusBar.removeAllViews();
        View view = View.inflate(mContext, R.layout.layout_log_bar_processing, null);
        statusBar.addView(view);
        // The cast works only after addView: a view inflated with a null root has no layout params
        // until the LinearLayout assigns its default ones. Those params are then widened to fill
        // the bar and centred vertically.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);
        // Looked up through the activity rather than the inflated view, so it returns the first
        // processing_bar_name found in the whole window.
        TextView textView = (TextView) findViewById(R.id.processing_bar_name);
        displayUserName(userWish.getWish(),textView);
    }

    /**
     * Bar for an approver who has not decided yet; both buttons go through a confirmation dialog
     * before any request is sent.
     */
    private void showAuditorView(final WishParticipant self) {
        statusBar.removeAllViews();
        View view = View.inflate(mContext, R.layout.layout_log_bar_auditor, null);
        statusBar.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);

        view.findViewById(R.id.wish_reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpdateParticipantStatusDialog(self,WishParticipantStatus.Rejected);
            }
        });
        view.findViewById(R.id.wish_approved_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpdateParticipantStatusDialog(self,WishParticipantStatus.Accepted);
            }
        });
    }

    private void showCancelView() {
        statusBar.removeAllViews();
        View view = View.inflate(mContext, R.layout.layout_log_bar_canceled, null);
        statusBar.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);
        TextView textView = (TextView) findViewById(R.id.processing_bar_name);
        displayUserName(userWish.getWish(), textView);
    }

    private void showApprovedView() {
        statusBar.removeAllViews();
        View view = View.inflate(mContext, R.layout.layout_log_bar_approved, null);
        statusBar.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);
        TextView textView = (TextView) findViewById(R.id.processing_bar_name);
        displayUserName(userWish.getWish(),textView);
        // The share button opens the SMS or email choice popup.
        ImageButton imageButton = (ImageButton) findViewById(R.id.processing_bar_sharing);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow();
            }
        });
    }

    /**
     * Shows the share choice menu as a popup anchored under the status bar at the right edge of
     * the window.
     */
    private void showPopupWindow() {
        View view = View.inflate(mActivity, R.layout.share_check_option, null);
        final PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with the outside-touchable and focusable flags lets taps
        // outside the popup and the back key dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        int[] locations = new int[2];
        getTitleBar().getLocationInWindow(locations);
        // y is the title bar's top in the window plus its height plus the status bar's measured
        // height, so the popup starts at the bottom edge of the status bar. For example, a title
        // bar at y 75 with height 144 and a status bar 150 px high place it at y 369. x is a 5dp
        // inset measured from the right because of Gravity.RIGHT.
        mPopupWindow.showAtLocation(rootView,
                Gravity.RIGHT | Gravity.TOP, DensityUtils.dp2px(5), locations[1] + ((BaseActivity) mActivity).getTitleBar().getHeight() + statusBar.getMeasuredHeight());
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        view.findViewById(R.id.tv_share_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before sharing so it does not stay over the SMS screen or
                // the mail chooser.
                if (null != mPopupWindow && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                share(SHARE_EMAIL);
            }
        });
        view.findViewById(R.id.tv_share_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPopupWindow && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                share(SHARE_MESSAGE);
            }
        });
    }

    /**
     * Fetches a fresh copy of the wish by id and shares that, so the text reflects the current
     * status and participants rather than the copy held in userWish.
     */
    private void share(final int type) {
        collaboration.infrastructure.ui.view.LoadingView.show(mActivity, mActivity);
        GetWish getWish = new GetWish(wishId, new Date(System.currentTimeMillis()));
        WishingWellApplication.getWishingWellEngine().invokeAsync(
                getWish,
                3,
                true,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {

                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        // Cached results are skipped, so the loading view stays up and sharing
                        // runs only with a result that came from the network.
                        if (isCache) {
                            return;
                        }
                        LoadingView.dismiss();
                        GetWish getWishItem = (GetWish) item;
                        Wish wish = getWishItem.getOutput();
                        switch (type) {
                            case SHARE_MESSAGE:
                                shareMessage(wish);
                                break;
                            case SHARE_EMAIL:
                                shareEmail(wish);
                                break;
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        if (!isCache)
                            LoadingView.dismiss();
                    }
                });

    }

    /**
     * Loads a wish by id for the notification launch path, then repeats the intent-path setup from
     * onCreate: adapter, action bar, first log page and status bar.
     */
    private void getWish(final Guid id) {
        // When the module is not allowed, onCreate has already shown the expired dialog, so no
        // loading view is put over it.
        if(AppProfileUtils.allowCreatingMoudle(this, WishingWellApplication.WishingWellAppId)) {
            LoadingView.show(mActivity, mActivity);
        }
        GetWish getWish = new GetWish(id, new Date(System.currentTimeMillis()));
        WishingWellApplication.getWishingWellEngine().invokeAsync(
                getWish,
                3,
                true,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {

                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                        GetWish getWishItem = (GetWish) item;
                        Wish wish = getWishItem.getOutput();
                        wwLogAdapter.setWish(wish);
                        wish.setTimestamp(new Date());
                        wwLogAdapter.setWishId(wish.getId());
                        // userWish is created on the first load; later loads keep the same object
                        // and only swap its wish and id.
                        if(userWish==null) {
                            userWish = new UserWish();
                        }
                        userWish.setWish(wish);
                        userWish.setWishId(id);
                        initActionBar(wish);
                        //加载数据，但要做取缓存的操作
                        requestData(wish, true, true);
                        displayLogStatusView(wish);
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                    }
                });
    }

    private void shareMessage(Wish wish) {
        BriefInformation briefInformation = wish.deserializeBriefInformation();
        ShortMessage.ShareParams shortMessage = new ShortMessage.ShareParams();
        shortMessage.title = briefInformation.getTitle();
        // The message body is the title, a CRLF, then the summary built by appendText; the title
        // also fills the share title field.
        shortMessage.text = briefInformation.getTitle() + "\r\n" + appendText(wish);
        Platform shortChat = ShareSDK.getPlatform(mActivity, ShortMessage.NAME);
        shortChat.setPlatformActionListener(paListener);
        shortChat.share(shortMessage);
    }

    /**
     * Builds a send-multiple email intent. It has empty To and Cc lists, the summary as body, and
     * the wish title formatted into the subject. Local copies of the wish materials are attached
     * as streams.
     */
    private void shareEmail(Wish wish) {
        BriefInformation briefInformation = wish.deserializeBriefInformation();
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        String[] tos = new String[] {};
        String[] ccs = new String[] {};
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_CC, ccs);
        intent.putExtra(Intent.EXTRA_TEXT, appendText(wish));
        String subject = String.format(mActivity.getString(R.string.ww_home_share_title), briefInformation.getTitle());
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        if(!TextUtils.isEmpty(wish.getMaterialsJson())) {
            try {
                // A JSON parse error is printed and the mail still opens, without attachments.
                ArrayList<Attachment> attachments = Attachment.deserialize(new JSONObject(wish.getMaterialsJson()));
                if(attachments != null && !attachments.isEmpty()) {
                    ArrayList<Uri> fileUris = new ArrayList<Uri>();
                    for(int i =0; i < attachments.size(); i++) {
                        Attachment attachment = attachments.get(i);
                        // Each attachment is looked for in two local places: the wish's log
                        // attachment folder first, then the added-file folder. If neither exists,
                        // sourceFilePath stays empty, new File("") does not exist, and the
                        // attachment is skipped.
                        String sourceFilePathTaskLog = AttachmentDirectory.getWishingWishAttachmentPath(wishId, attachment.id.toString());
                        String sourceFilePathAddFile = AttachmentDirectory.getWWAttachmentPath(attachment.id, attachment.mimeType);
                        File sourceFileTaskLog = new File(sourceFilePathTaskLog);
                        File sourceFileAddFile = new File(sourceFilePathAddFile);
                        String sourceFilePath = "";
                        if(sourceFileTaskLog.exists()) {
                            sourceFilePath = sourceFilePathTaskLog;
                        }else if(sourceFileAddFile.exists()) {
                            sourceFilePath = sourceFilePathAddFile;
                        }
                        File sourceFile = new File(sourceFilePath);
                        if(sourceFile.exists()) {
                            if (attachment.type == AttachmentType.IMAGE) {
                                try {
                                    String cachePath = com.mob.tools.utils.R.getCachePath(mActivity, null);
                                    String imagePath = cachePath + attachment.name;
                                    File imageFile = new File(imagePath);
                                    // A name such as "../x" resolves outside the cache folder, and
                                    // such attachments are skipped; the check runs before anything
                                    // is written.
                                    if (!isInsideFolder(cachePath, imageFile)) {
                                        continue;
                                    }
                                    // A file of the same name already in the cache is attached as
                                    // it is, without re-encoding.
                                    if(!imageFile.exists()) {
                                        imageFile.createNewFile();
                                        Bitmap pic = BitmapFactory.decodeFile(sourceFilePath);
                                        // If the source cannot be decoded, the empty file just
                                        // created is deleted so that later shares do not reuse it
                                        // by name.
                                        if (pic == null) {
                                            imageFile.delete();
                                            continue;
                                        }
                                        FileOutputStream fos = new FileOutputStream(imageFile);
                                        pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.flush();
                                        fos.close();
                                        fileUris.add(Uri.parse("file://" + imagePath));
                                    }else {
                                        fileUris.add(Uri.parse("file://" + imagePath));
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            } else if (attachment.type == AttachmentType.FILE) {
                                // Other files are copied byte for byte into the cache. A failed
                                // copy is logged and that attachment is left out, while a file
                                // already present is attached as it is.
                                try {
                                    String cachePath = com.mob.tools.utils.R.getCachePath(mActivity, null);
                                    String filePath = cachePath + attachment.name;
                                    File file = new File(filePath);
                                    if (!isInsideFolder(cachePath, file)) {
                                        continue;
                                    }
                                    if(!file.exists()) {
                                        try {
                                            StorageUtility.copyFile(sourceFile,file);
                                            fileUris.add(Uri.parse("file://" + filePath));
                                        } catch (IOException ioe) {
                                            Logger.error("WWLogActivity", "Failed to copy file", ioe);
                                        }
                                    }else {
                                        fileUris.add(Uri.parse("file://" + filePath));
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        }
                    }
                    // Set even when no local copy was found, in which case the stream list is
                    // empty.
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The second setType replaces the first, so the chooser offers apps that handle
        // message/rfc822.
        intent.setType("image/*");
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The separator is
     * appended to the base so that /data/cache does not match /data/cache2/a. For example,
     * /data/cache/a.jpg gives true, while /data/cache/../a.jpg becomes /data/a.jpg and gives
     * false. Canonicalisation errors surface as IOException, which the callers' Throwable handlers
     * catch.
     */
    private static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Summary order is type lines, approvers line, observers line, then description.
     * initParticipants must run before the two participant appenders because they read the lists
     * it fills.
     */
    private String appendText(Wish wish) {
        StringBuilder sb = new StringBuilder();
        appentTypeText(wish,sb);
        initParticipants(wish);
        appentApproversText(sb);
        appentObserversText(sb);
        appentDescriptionText(wish,sb);
        return sb.toString();
    }

    /**
     * Appends one block per metadata property, chosen by its type. APPLY_TYPE adds the formatted
     * brief content. APPLY_TIME adds the description, then one line per extension time parsed from
     * the US0 JSON. APPLY_TOTAL_COUNT adds the description alone. Other types, and a null or empty
     * list, add nothing.
     */
    private void appentTypeText(Wish wish,StringBuilder sb) {
        BriefInformation briefInformation = wish.deserializeBriefInformation();
        List<MetaDataProperty> list = wish.deserializeMetaData();
        if(list!=null&&list.size()>0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                MetaDataProperty property = list.get(i);
                if(WWConstDef.APPLY_TYPE.equals(property.getType())) {
                    sb.append(String.format(getString(R.string.ww_home_share_application_type), briefInformation.getBriefContent()));
                    sb.append("\r\n");
                }else if(WWConstDef.APPLY_TIME.equals(property.getType())) {
                    try {
                        sb.append(briefInformation.getDescription());
                        sb.append("\r\n");
                        if (wish.getExtension().getUS0() != null) {
                            List<WishExtensionTime> wishExtensionTimes = WishExtensionTime.parseWishExtensionTime(new JSONObject(wish.getExtension().getUS0()));
                            for (int j = 0; j < wishExtensionTimes.size(); j++) {
                                WishExtensionTime wishExtensionTime = wishExtensionTimes.get(j);
                                sb.append(wishExtensionTime.getShareDateTimeDescription(mActivity));
                                sb.append("\r\n");
                            }
                        }
                    } catch (JSONException e) {
                        // Bad US0 JSON is printed; the description appended just before stays in
                        // the text.
                        e.printStackTrace();
                    }
                }else if(WWConstDef.APPLY_TOTAL_COUNT.equals(property.getType())) {
                    sb.append(briefInformation.getDescription());
                    sb.append("\r\n");
                }
            }
        }
    }

    /**
     * Splits the participants by role; entries whose role is neither Approver nor Observer are
     * dropped. A null participant list leaves both lists empty.
     */
    private void initParticipants(Wish wish) {
        approvers.clear();
        observers.clear();
        List<WishParticipant> wishParticipants = wish.getParticipants();
        if (wishParticipants != null) {
            for (int i=0;i<wishParticipants.size();i++){
                WishParticipant wishParticipant = wishParticipants.get(i);
                if (wishParticipant.getRole()==WishParticipantRole.Approver){
                    approvers.add(wishParticipant);
                }else if (wishParticipant.getRole()==WishParticipantRole.Observer){
                    observers.add(wishParticipant);
                }
            }
        }
    }

    /**
     * Each approver's name is appended in its directory callback. Index 0 goes through the
     * approver format string and later ones are bare names, with "、" after every index except the
     * last. Three approvers A, B, C give formatted A, then "、B、C".
     */
    private void appentApproversText(final StringBuilder sb) {
        for(int i=0;i<approvers.size();i++){
            WishParticipant wishParticipant = approvers.get(i);
            DirectoryRepository dir = CollaborationHeart.getDirectoryRepository();
            final int finalI = i;
            dir.getUser(wishParticipant.getUserId(), new DirectoryRepository.OnUserData() {
                @Override
                public void onSuccess(DirectoryUser user, boolean succeeded) {
                    if (user != null) {
                        if(!TextUtils.isEmpty(user.name)){
                            if (finalI==0){
                                sb.append(String.format(getString(R.string.ww_home_share_approver), user.name));
                            }else{
                                sb.append(user.name);
                            }
                            if (finalI!=approvers.size()-1){
                                sb.append("、");
                            }
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // A failed lookup only logs, so that approver is missing from the line.
                    Logger.error("WWLogActivity", "Failed to get user from DirectoryRepository");
                }
            });
        }
        // Ends the approvers line; an empty approver list still contributes this line break.
        sb.append("\r\n");
    }

    /**
     * Same layout as the approvers line, but the first name uses the cc format string.
     */
    private void appentObserversText(final StringBuilder sb) {
        for (int i=0;i<observers.size();i++){
            WishParticipant wishParticipant = observers.get(i);
            DirectoryRepository dir = CollaborationHeart.getDirectoryRepository();
            final int finalI = i;
            dir.getUser(wishParticipant.getUserId(), new DirectoryRepository.OnUserData() {
                @Override
                public void onSuccess(DirectoryUser user, boolean succeeded) {
                    if (user != null) {
                        if(!TextUtils.isEmpty(user.name)){
                            if (finalI==0){
                                sb.append(String.format(getString(R.string.ww_home_share_cc), user.name));
                            }else{
                                sb.append(user.name);
                            }
                            if (finalI!=observers.size()-1){
                                sb.append("、");
                            }
                        }
                    }
                }

                @Override
                public void onFailure() {
                    Logger.error("WWLogActivity", "Failed to get user from DirectoryRepository");
                }
            });
        }
        sb.append("\r\n");
    }

    private void appentDescriptionText(Wish wish,StringBuilder sb) {
        // The description label and content are added only when the content is non-empty.
        if(!TextUtils.isEmpty(wish.getContent())) {
            sb.append(getString(R.string.ww_log_description));
            sb.append(wish.getContent());
            sb.append("\r\n");
        }
    }

    private void showApprovedNoSharingView() {
        statusBar.removeAllViews();
        View view = View.inflate(mContext, R.layout.layout_log_bar_approved_no_sharing, null);
        statusBar.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);
        TextView textView = (TextView) findViewById(R.id.processing_bar_name);
        displayUserName(userWish.getWish(), textView);
    }

    private void showNoButtonRejectView() {
        statusBar.removeAllViews();
        View view = View.inflate(mContext, R.layout.layout_log_bar_reject_no_btn, null);
        statusBar.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);
        TextView textView = (TextView) findViewById(R.id.processing_bar_name);
        displayUserName(userWish.getWish(),textView);
    }

    private void showRejectView() {
        statusBar.removeAllViews();
        View view = View.inflate(mContext, R.layout.layout_log_bar_rejected, null);
        statusBar.addView(view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);
        TextView textView = (TextView) findViewById(R.id.processing_bar_name);
        displayUserName(userWish.getWish(),textView);

        // Opens the recreate screen for this wish with request code 9039; onActivityResult then
        // posts recreateWish and finishes. A null wish shows the network message instead.
        view.findViewById(R.id.ww_recreate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WWRecreateWishActivity.class);
                Wish wish = userWish.getWish();
                if (wish!=null){
                    intent.putExtra("WishId", wish.getId());
                    startActivityForResult(intent, 9039);
                }else{
                    Toast.makeText(mActivity,R.string.network_disable,Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Clears the field before the asynchronous lookup so a name from a previous bar is not left
     * showing, then fills in the applicant's directory name when it arrives. Tapping opens that
     * user's detail dialog. Nothing is set up when userWish is null or the applicant id is empty.
     */
    private void displayUserName(Wish wish, final TextView textView) {
        textView.setText("");
        if (userWish!=null){
            final Guid userId = wish.getApplicantUserId();
            if (!Guid.isNullOrEmpty(userId)){
                AndroidUtilities.getDirectoryUser(userId, new DirectoryRepository.OnUserData() {
                    @Override
                    public void onSuccess(DirectoryUser user, boolean succeeded) {
                        if (user != null) {
                            textView.setText(user.name);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AndroidUtilities.startExternalUserDetailDialog(WWLogActivity.this, userId);

                    }
                });
            }
        }
    }

    /**
     * Configures the input bar. Size changes resize the log list, keyboard open and close resize
     * the bar again, and each kind of content goes to a send method here or, for text, straight to
     * MessagesController.
     */
    private void dealingWithKeyboard() {
        audioRecordingView = (AudioRecordingView) this.findViewById(R.id.input_view);

        audioRecordingView.resizeInputViewHeight(false, inputViewSizeChangedListener);

        if (WishingWellApplication.moduleApplicationInstance != null) {
            // The attachment size limit comes from the module application when it exists;
            // otherwise the field is left unchanged.
            audioRecordingView.allowedFileMaxSize = WishingWellApplication.moduleApplicationInstance.attachementMaxSize;
        }

        audioRecordingView.setActions(true, false, false);

        audioRecordingView.setOnGifSelectedListener(new OnEmojiSelectedListener() {
            @Override
            public void onEmojiSelected(Emoji emoji) {
                sendGifMessage(emoji.sourcePath);
            }

            @Override
            public void onEmojiDeleted() {
            }
        });

        audioRecordingView.setOnKeyboardOpenedListener(new OnKeyboardOpenedListener() {
            @Override
            public void open(int keyBoardHeight) {
                // Resizing with true while the keyboard is open and false when it closes keeps the
                // list height in step through inputViewSizeChangedListener.
                audioRecordingView.resizeInputViewHeight(true, inputViewSizeChangedListener);
            }

            @Override
            public void close(int keyBoardHeight) {
                audioRecordingView.resizeInputViewHeight(false, inputViewSizeChangedListener);
            }
        });

        audioRecordingView.setOnPhotoTakenListener(new OnPhotoTakenListener() {
            @Override
            public void takePhoto(Uri imageUriActivity) {
                // Only stores the camera output Uri; the photo itself is processed when result
                // 1000 returns.
                imageUri = imageUriActivity;
            }
        });

        audioRecordingView.setOnRecordCompletedListener(new OnRecordCompletedListener() {
            @Override
            public void sendRecord(String recordPath, float recordTimeCount) {
                sendRecordMessage(recordPath, recordTimeCount);
            }
        });

        audioRecordingView.setOnSendButtonClickedListener(new OnSendButtonClickedListener() {
            @Override
            public void onClicked(View v, String text) {
                // Text goes straight to MessagesController with the wish id; no attachment is
                // built for it.
                MessagesController.getInstance().sendMessageTextOnly(WWLogActivity.this, wishId, text);
            }
        });

        audioRecordingView.setInputPartBackgroundColor(Color.parseColor("#EBEBEB"));
        audioRecordingView.setInputAudioButtonTextColor(getResources().getColor(R.color.task_input_text_color));
        audioRecordingView.setActionBarStyle(ActionBarStyle.iTask);

        audioRecordingView.addTextChangedListener(textWatcher);

        audioRecordingView.resizeInputViewHeight(false, inputViewSizeChangedListener);

        if (WishingWellApplication.moduleApplicationInstance != null) {
            audioRecordingView.allowedFileMaxSize = WishingWellApplication.moduleApplicationInstance.attachementMaxSize;
        }
    }

    /**
     * Scrolls to the last row with a very large negative top offset, so the list is scrolled as
     * far down as it can go even when the last row is taller than the screen. The call is repeated
     * in a posted runnable so it also applies after the pending layout pass picks up new adapter
     * rows.
     */
    private void moveScrollToLastMessage() {
        if (logListView != null && wwLogAdapter != null) {
            final ListView listView = logListView.getRefreshableView();
            listView.setSelectionFromTop(wwLogAdapter.getCount() - 1, -100000 - logListView.getPaddingTop());
            logListView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelectionFromTop(wwLogAdapter.getCount() - 1, -100000 - logListView.getPaddingTop());
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records this wish as the log screen the user is on; release clears the value only if it
        // still names this wish.
        LoginConfiguration.setActivityStayAtWishLogId(this, wishId);
    }

    @Override
    protected void onResume() {
        // The service is told which wish's log is open; setPackage restricts the intent to this
        // app's own components.
        audioRecordingView.onActivityResumed();
        super.onResume();
        Intent intent = new Intent("mimeno.app.coreservice.ACTION_OPEN_WISH_LOG");
        intent.addCategory("mimeno.app.CoreService");
        intent.setPackage(getPackageName());
        intent.putExtra("WishId", wishId);
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Matches the open action sent in onResume; the close action carries no wish id.
        Intent intent = new Intent("mimeno.app.coreservice.ACTION_CLOSE_WISH_LOG");
        intent.addCategory("mimeno.app.CoreService");
        intent.setPackage(getPackageName());
        startService(intent);
    }

    /**
     * Handles two cases on every edit: text that is the path of an existing file offers to send
     * that file, and text of max_length characters or more is cut back.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        final int max_length = 500;

        private String temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // The whole text is treated as a path; for ordinary text the File does not exist and
            // the length branch runs.
            final File file = new File(s.toString());

            temp = s.toString();

            // Pasted text naming an existing file: offer to send that file
            if (file.exists() && !file.isDirectory()) {
                // A 200 by 200 preview of the file is shown in a yes/no dialog, and yes sends it
                // as a file attachment.
                ImageView v = new ImageView(WWLogActivity.this);
                BOImageLoader.getInstance().DisplayLocalFile(s.toString(), v, 200, 200);

                AlertDialog.Builder builder = new AlertDialog.Builder(WWLogActivity.this).setView(v).setTitle(R.string.send_copy_image).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AttachmentExtension.getMimeType(s.toString());
                        try {
                            sendFileMessage(file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            } else {
                // temp becomes "" both for empty text and for text of max_length or more;
                // afterTextChanged tells the two apart by the editable's length. For example, 500
                // characters fail s.length() < 500, so temp is emptied and truncation follows.
                if (TextUtils.isEmpty(s)) {
                    temp = "";
                } else if (s.length() < max_length) {
                    temp = s.toString();
                } else {
                    temp = "";
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            File file = new File(temp);

            // When temp names an existing file, the typed path is cleared from the input; the
            // dialog is the way to send that file.
            if (file.exists() && !file.isDirectory()) {
                audioRecordingView.clearText();
            } else {
                // Truncation keeps max_length - 1 = 499 characters and puts the cursor at 499. The
                // setText call fires the watcher again, and with 499 characters temp is non-empty,
                // so the cut happens once.
                if (TextUtils.isEmpty(temp) && s.length() > 0) {
                    audioRecordingView.setText(s.subSequence(0, max_length - 1));
                    audioRecordingView.setSelection(max_length - 1);
                    Toast.makeText(WWLogActivity.this, R.string.input_too_long, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Sizes the log list from the height the input view reports minus 60dp. It then switches the
     * list to always-scroll transcript mode so newly added rows stay in view.
     */
    OnInputViewSizeChangedListener inputViewSizeChangedListener = new OnInputViewSizeChangedListener() {
        @Override
        public void onChanged(boolean needScrollToBottom, int height) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logListView.getLayoutParams();
            if (params.height - DensityUtils.dp2px(60) != height) {
                params.height = height - DensityUtils.dp2px(60);
                logListView.setLayoutParams(params);
                logListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        }
    };

    private void initActionBar(final Wish wish) {
        AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.getTitleTextButton().setEllipsize(TextUtils.TruncateAt.END);
        JSONObject jsonObject = JsonUtility.parseJsonObject(wish.getBriefInformationJson());
        // The title is the wish's brief Title plus the log title suffix; optString yields an empty
        // string when Title is absent.
        mAbTitleBar.setTitleText(jsonObject.optString("Title") + this.getString(R.string.ww_log_activity_title_name));
        mAbTitleBar.setLogo(R.drawable.menu_ww_back_selector);
        mAbTitleBar.setLogoLine(R.drawable.actionbar_line);
        mAbTitleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_itask_backbg));
        mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        ImageView image = new ImageView(this);
        image.setBackgroundResource(R.drawable.btn_right_ww_detail_selector);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = 10;
        image.setLayoutParams(params);
        // clearRightView removes any earlier right view, so only this detail button remains on the
        // bar.
        mAbTitleBar.clearRightView();
        mAbTitleBar.addRightView(image);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fast double taps are ignored so the detail screen is not started twice; its
                // RESULT_OK makes onActivityResult finish this activity too.
                if (!Utils.isFastDoubleClick()) {
                    Intent intent = new Intent(WWLogActivity.this, WWDetailActivity.class);
                    intent.putExtra("WishId", wishId);
                    startActivityForResult(intent, REQUEST_CODE_WW_DETAIL_ACTIVITY);
                }
            }
        });
    }

    /**
     * Loads one page of count logs. fromStart true requests from index 0 and replaces the adapter
     * rows; false starts at the current row count and adds the page. For example, with 20 rows
     * shown a pull-down asks for start 20 and count 20. The wish timestamp is sent with the
     * request.
     */
    private void requestData(final Wish wish,final boolean scrollToBottom,boolean fromStart) {
        if(!Guid.isNullOrEmpty(wishId)) {
            int start = 0;
            if(wwLogAdapter!=null&&!fromStart){
                start = wwLogAdapter.getCount();
            }
            final GetWishLogsInvokeItem invokeItem = new GetWishLogsInvokeItem(wishId, start, count, wish.getTimestamp());
            final int finalStart = start;
            WishingWellApplication.getWishingWellEngine().invokeAsync(
                    invokeItem,
                    1,
                    true,
                    new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {

                        @Override
                        public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                            GetWishLogsInvokeItem getWishLogsInvokeItem = (GetWishLogsInvokeItem) item;
                            GetWishLogsInvokeItem.Result result = getWishLogsInvokeItem.getOutput();
                            final List<WishLog> wishLogs = result.wishLogs;
                            if (wishLogs != null && !wishLogs.isEmpty()) {
                                // Only the first page decides about marking read: always for a
                                // network result, and for a cached one only while the wish still
                                // had unread logs when opened.
                                if(finalStart==0){
                                    boolean needMarkRead = false;
                                    if (!isCache) {
                                        needMarkRead = true;
                                    } else if(_originUnreadLogCount>0){
                                        needMarkRead = true;
                                    }
                                    if(needMarkRead) {
                                        markReadLogs();
                                    }

                                    // The first page replaces the adapter rows, then the rows kept
                                    // in the local database for this wish are added through
                                    // addFiledData.
                                    wwLogAdapter.setData(wishLogs);
                                    wwLogAdapter.addFiledData(MessagesController.getInstance().getWishLogsFromDb(WWLogActivity.this, wishId));
                                }else {
                                    wwLogAdapter.addData(wishLogs);
                                }
                                if(scrollToBottom) {
                                    moveScrollToLastMessage();
                                }else {
                                    // After a later page the selection moves to index
                                    // wishLogs.size(), for example row 20 after a full page. It is
                                    // posted so it runs after the list lays out the new rows.
                                    logListView.post(new Runnable() {
                                        public void run() {
                                            logListView.setSelection(wishLogs.size());
                                        }
                                    });
                                }
                            }
                            // The spinner stops after any success, including an empty page.
                            logListView.onRefreshComplete();
                        }

                        @Override
                        public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                            // A failure reported from the cache leaves the spinner running; only a
                            // network failure stops it.
                            if (!isCache && logListView!=null) {
                                logListView.onRefreshComplete();
                            }
                        }
                    });
        }
    }

    /**
     * Zeroes the local unread counts before the request returns, so a cached page arriving later
     * does not mark again. Notifications 1009 and 1014 with the wish id are posted only when the
     * server returns code 0; a failure still leaves the counts at zero.
     */
    private void markReadLogs() {
        if(!Guid.isNullOrEmpty(userId) && !Guid.isNullOrEmpty(wishId)) {
            _originUnreadLogCount=0;
            userWish.setUnreadLogCount(0);
            MarkWishRead markItem = new MarkWishRead(this.userId, this.wishId);
            WishingWellApplication.getWishingWellEngine().invokeAsync(markItem, 3, true, new HttpEngineCallback() {
                @Override
                public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                    HttpInvokeItem.HttpInvokeItemStandardOutput output = (HttpInvokeItem.HttpInvokeItemStandardOutput) item.getResultObject();
                    if (output.code == 0) {
                        NotificationCenter.getInstance().postNottification(1009, wishId);
                        NotificationCenter.getInstance().postNottification(1014, wishId);
                    }
                }

                @Override
                public void handleFailure(HttpInvokeItem item, boolean isCache) {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Result 1003 carries a list of picked images and an isOrigin flag. Each image is
            // copied into this wish's attachment folder under a new Guid, processed by
            // PhotoOperation, and sent with the width and height PhotoOperation reports.
            if (requestCode == 1003) {
                @SuppressWarnings("unchecked")
                ArrayList<ImageItem> selectedImageItem = (ArrayList<ImageItem>) data.getSerializableExtra("selectedImageItem");
                boolean isOrigin = data.getBooleanExtra("isOrigin", false);
                if (selectedImageItem != null && selectedImageItem.size() > 0) {
                    for (ImageItem item : selectedImageItem) {
                        String newFilePath = null;
                        String filePath = PhotoUtility.checkFilePath(item.imagePath, this);
                        File file = new File(filePath);
                        // The same Guid names the copied file and becomes the attachment id in
                        // sendImageMessage.
                        final Guid newGuid = Guid.newGuid();
                        try {
                            newFilePath = AttachmentDirectory.getWishingWishAttachmentPath(wishId, newGuid.toString());
                            StorageUtility.copyFile(file, new File(newFilePath));
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        photoOperation.perform(newFilePath, true, isOrigin, new PhotoOperation.PhotoOperationDelegate() {
                            @Override
                            public void didFinishPhotoOperation(PhotoOperation operation, String finalFilePath, int attachmentWidth, int attachmentHeight) {
                                File newFile = new File(finalFilePath);
                                sendImageMessage(newGuid, newFile, attachmentWidth, attachmentHeight);
                            }

                            @Override
                            public void didFailedPhotoOperation(PhotoOperation operation) {
                                Toast.makeText(WWLogActivity.this, R.string.image_process_gettakenimage_failed, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }
            } else if (requestCode == 1004) {
                // Result 1004 carries one image path and the isSendOrigin flag, and follows the
                // same copy, process and send steps as 1003.
                String path = data.getStringExtra("ImagePath");
                boolean isOrigin = data.getBooleanExtra("isSendOrigin", false);
                String newFilePath = null;
                File file = new File(path);
                final Guid newGuid = Guid.newGuid();
                try {
                    newFilePath = AttachmentDirectory.getWishingWishAttachmentPath(wishId, newGuid.toString());
                    StorageUtility.copyFile(file, new File(newFilePath));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                photoOperation.perform(newFilePath, true, isOrigin, new PhotoOperation.PhotoOperationDelegate() {
                    @Override
                    public void didFinishPhotoOperation(PhotoOperation operation, String finalFilePath, int attachmentWidth, int attachmentHeight) {
                        File newFile = new File(finalFilePath);
                        sendImageMessage(newGuid, newFile, attachmentWidth, attachmentHeight);
                    }

                    @Override
                    public void didFailedPhotoOperation(PhotoOperation operation) {
                        Toast.makeText(WWLogActivity.this, R.string.image_process_gettakenimage_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (requestCode == 1000) {
                // Result 1000 reads the camera output through imageUri, rotates it, adds it to the
                // media scan, copies it under a new Guid and sends it with width and height 0. An
                // empty path sends nothing.
                String filePath = PhotoUtility.onPhotoTaken(this, imageUri);
                filePath = PhotoUtility.rotateImage(this, filePath);
                if(!TextUtils.isEmpty(filePath)) {
                    File takePhotoFile = new File(filePath);
                    if(takePhotoFile != null && takePhotoFile.exists())
                        ImageUtils.scanPhotos(takePhotoFile, this);
                    Guid newGuid = Guid.newGuid();
                    String newFilePath = AttachmentDirectory.getWishingWishAttachmentPath(wishId, newGuid.toString());
                    File newFile = new File(newFilePath);
                    try {
                        StorageUtility.copyFile(new File(filePath), newFile);
                    } catch (IOException ioe) {
                        Logger.error("TaskLogActivity", "Failed to copy file", ioe);
                    }
                    sendImageMessage(newGuid, newFile);
                }
            } else if (requestCode == 1001) {
                // Result 1001 handles a picked image the same way, but an empty path shows a
                // failure toast.
                String filePath = PhotoUtility.onImagePicked(data, this);
                filePath = PhotoUtility.rotateImage(this, filePath);
                if (TextUtils.isEmpty(filePath)) {
                    Toast.makeText(WWLogActivity.this, R.string.image_process_gettakenimage_failed, Toast.LENGTH_SHORT).show();
                } else {
                    File takePhotoFile = new File(filePath);
                    if(takePhotoFile != null && takePhotoFile.exists())
                        ImageUtils.scanPhotos(takePhotoFile, this);
                    Guid newGuid = Guid.newGuid();
                    String newFilePath = AttachmentDirectory.getWishingWishAttachmentPath(wishId, newGuid.toString());
                    File newFile = new File(newFilePath);
                    try {
                        StorageUtility.copyFile(new File(filePath), newFile);
                    } catch (IOException ioe) {
                        Logger.error("TaskLogActivity", "Failed to copy file", ioe);
                    }
                    sendImageMessage(newGuid, newFile);
                }
            } else if (requestCode == 80) {
                try {
                    // Result 80 returns a file chosen in the input view and result 85 a location;
                    // each goes to its own send method.
                    String path = audioRecordingView.gotFilePath(data);
                    File srcFile = new File(path);
                    sendFileMessage(srcFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 85) {
                sendLocationMessage(audioRecordingView.gotLocationLat(data), audioRecordingView.gotLocationAddress(data));
            } else if (requestCode == REQUEST_CODE_WW_DETAIL_ACTIVITY) {
                // Finishing the detail screen with RESULT_OK closes this log as well.
                this.finish();
            } else if(requestCode == 9039) {
                // A recreated wish is announced through recreateWish with the returned intent
                // before this screen closes.
                WWNotificationCenter.getInstance().postNotificationName(WWNotificationCenter.recreateWish, data);
                this.finish();
            }
        }
    }

    //send common file message
    private void sendFileMessage(File srcfile) throws IOException {
        // The file is copied into the wish's attachment folder under the new attachment id, and
        // that copy is sent. Mime type and size come from the source file, and a failed copy
        // throws before anything is sent.
        Attachment attachment = new Attachment();
        attachment.name = srcfile.getName();
        attachment.id = Guid.newGuid();

        String tempFilePath = AttachmentDirectory.getWishingWishAttachmentPath(wishId, attachment.id.toString());
        File tempFile = new File(tempFilePath);
        StorageUtility.copyFile(srcfile, tempFile);

        attachment.mimeType = AttachmentExtension.getMimeType(srcfile.getAbsolutePath());
        attachment.size = srcfile.length();
        attachment.type = AttachmentType.FILE;

        MessagesController.getInstance().sendMessageViaAttachment(this, wishId, attachment, tempFile.getPath());
    }

    /**
     * location[0] is the latitude and location[1] the longitude; a location attachment has no
     * file, so its size, name and duration are zero or empty.
     */
    private void sendLocationMessage(double[] location, String address) {
        Attachment attachment = new Attachment();
        attachment.id = Guid.newGuid();
        attachment.mimeType = "application/collaboration.location";
        attachment.type = AttachmentType.LOCATION;
        attachment.size = 0;
        attachment.name = "";
        attachment.duration = 0;
        attachment.latitude = location[0];
        attachment.longitude = location[1];
        attachment.address = address;
        MessagesController.getInstance().sendMessageLocation(this, wishId, attachment);
    }

    private void sendImageMessage(Guid id, File newFile) {
        sendImageMessage(id, newFile, 0, 0);
    }

    /**
     * Image attachments are always sent as image/jpeg. The two-argument overload, used by the
     * camera and gallery paths, passes width and height 0.
     */
    private void sendImageMessage(Guid id, File newFile, int attachmentWidth, int attachmentHeight) {
        Attachment attachment = new Attachment();
        attachment.type = AttachmentType.IMAGE;
        attachment.name = newFile.getName();
        attachment.id = id;
        attachment.mimeType = "image/jpeg";
        attachment.size = newFile.length();
        attachment.duration = 0;
        attachment.width = attachmentWidth;
        attachment.height = attachmentHeight;
        MessagesController.getInstance().sendMessageViaAttachment(WWLogActivity.this, wishId, attachment, newFile.getPath());
    }

    /**
     * The recording is copied under a new id; size is taken from the original file and duration
     * from the recorder's time count. A copy failure is printed and nothing is sent.
     */
    private void sendRecordMessage(String recordPath, float recordTimeCount) {
        try {
            Guid attachmentId = Guid.newGuid();
            File file = new File(recordPath);
            String tempFilePath = AttachmentDirectory.getWishingWishAttachmentPath(wishId, attachmentId.toString());
            File tempFile = new File(tempFilePath);
            StorageUtility.copyFile(file, tempFile);

            Attachment attachment = new Attachment();
            attachment.id = attachmentId;
            attachment.name = tempFile.getName();
            attachment.mimeType = "audio/collaboration.amr";
            attachment.size = file.length();
            attachment.duration = recordTimeCount;
            attachment.type = AttachmentType.RECORD;

            MessagesController.getInstance().sendMessageViaAttachment(WWLogActivity.this, wishId, attachment, tempFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The selected emoji file is copied and sent as a GIF attachment; any exception is logged and
     * nothing is sent.
     */
    private void sendGifMessage(String sourcePath) {
        try {
            Guid id = Guid.newGuid();
            File srcFile = new File(sourcePath);
            String mimeType = "image/collaboration.gif";
            String tempFilePath = AttachmentDirectory.getWishingWishAttachmentPath(wishId, id.toString());
            File tempFile = new File(tempFilePath);
            StorageUtility.copyFile(srcFile, tempFile);

            Attachment attachment = new Attachment();
            attachment.name = tempFile.getName();
            attachment.id = id;
            attachment.mimeType = mimeType;
            attachment.size = tempFile.length();
            attachment.type = AttachmentType.GIF;
            attachment.duration = 0;
            MessagesController.getInstance().sendMessageViaAttachment(WWLogActivity.this, wishId, attachment, tempFile.getPath());
        } catch (Exception ex) {
            Logger.error("MessageListActivity", "Failed to get gif stream", ex);
        }
    }

    /**
     * Posts a scroll to the last row in always-scroll transcript mode, so it runs after the
     * pending layout.
     */
    private void scrollMyListViewToBottom(final PullToRefreshListView list) {
        list.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                if (list != null && wwLogAdapter != null) {
                    list.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    list.setSelection(wwLogAdapter.getCount() - 1);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // release runs before finishing. The UserWish, with any updated status and unread count,
        // is then returned as RESULT_OK in the launch intent; when userWish is still null no
        // result is set.
        release();

        Intent intent = this.getIntent();
        if (userWish != null && intent != null) {
            intent.putExtra("UserWish", userWish);
            this.setResult(RESULT_OK, intent);
        }
        this.finish();
    }

    /**
     * Builds the confirmation text and button label for a reject or an accept; any other status
     * leaves both empty. The positive button sends the update for the wish currently held in
     * userWish.
     */
    private void showUpdateParticipantStatusDialog(final WishParticipant self, final WishParticipantStatus status) {
        String content = "";
        String btnText = "";
        switch (status) {
            case Rejected:
                content = getString(R.string.update_wish_dialog_rejected);
                btnText = getString(R.string.wish_option_no);
                break;
            case Accepted:
                content = getString(R.string.update_wish_dialog_accepted);
                btnText = getString(R.string.wish_option_ok);
                break;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.dialog_title);
        alertDialog.setMessage(content);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UpdateParticipantStatus(self, status,userWish.getWish());
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Sends the current user's approver status. On code 0 the wish takes the server's timestamp
     * and status, the participant takes the new status, the bar is redrawn, 1011 and 1012 are
     * posted with a new UserWish, and logs reload from the start. Codes -3 and others only show
     * their messages.
     */
    private void UpdateParticipantStatus(final WishParticipant self,final WishParticipantStatus status, final Wish wish) {
        collaboration.infrastructure.ui.view.LoadingView.show(this, this);
        UpdateParticipantStatus wishItem = new UpdateParticipantStatus(wishId, WishParticipantRole.Approver, userId, status);
        WishingWellApplication.getWishingWellEngine().invokeAsync(
                wishItem,
                3,
                true,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        UpdateParticipantStatus output = (UpdateParticipantStatus) item;
                        UpdateParticipantStatus.Result result = output.getOutput();

                        if (result.code == 0) {
                            wish.setTimestamp(result.wishTimestamp);
                            self.setStatus(status);
                            wish.setStatus(result.wishStatus);
                            wish.changeWishParticipantStatus(self.getUserId(),status);
                            displayLogStatusView(wish);

                            UserWish userWish = new UserWish();
                            userWish.setWish(wish);
                            NotificationCenter.getInstance().postNottification(1011,userWish);
                            NotificationCenter.getInstance().postNottification(1012,userWish);
                            Toast.makeText(WWLogActivity.this, getString(R.string.result_code_wishwell_participants_updatestatus_success), Toast.LENGTH_SHORT).show();
                            requestData(wish,true,true);
                        } else if (result.code == -3) {
                            Toast.makeText(WWLogActivity.this, getString(R.string.result_code_wishwell_updatestatus_3), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(WWLogActivity.this, getString(R.string.result_code_wishwell_participants_updatestatus_failed), Toast.LENGTH_SHORT).show();
                        }
                        // Reached for every success code, so the loading view closes whatever the
                        // result code was.
                        LoadingView.dismiss();
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        LoadingView.dismiss();
                    }
                });
    }

    /**
     * Re-fetches the wish after socket or edit notifications. updateWishLogs must run before
     * userWish.setWish, because it compares against the timestamp of the wish still stored.
     */
    private void requestWishLogByWishId(){
        GetWishDetail getWishDetail = new GetWishDetail(wishId,new Date());
        WishingWellApplication.getWishingWellEngine().invokeAsync(
                getWishDetail,
                3,
                true,
                new HttpEngineHandleStatusCallBack(this,
                        HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean arg1) {
                        GetWishDetail wishDetail = (GetWishDetail) item;
                        Wish wish =
                                wishDetail.getOutput();
                        if (wish != null && userWish != null) {
                            updateWishLogs(wish);
                            displayLogStatusView(wish);
                            userWish.setWish(wish);
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item,
                                                    boolean arg1) {
                    }
                });
    }

    private void updateWishLogs(Wish wish) {
        if(userWish!=null){
            Date lastTimestamp = userWish.getWish().getTimestamp();
            Date newTimestamp = wish.getTimestamp();
            // Logs reload only when the two timestamps differ; equal timestamps skip the request.
            if (newTimestamp.compareTo(lastTimestamp)!=0){
                requestData(wish,true,true);
            }
        }
    }

    private Observer didSocketMessageReceived = new Observer() {
        public void update(Observable observable, Object data) {
            requestWishLogByWishId();
        }
    };
    /**
     * Both observers react the same way, re-fetching the wish through requestWishLogByWishId.
     */
    private Observer updateWishLogFromEdit = new Observer() {
        public void update(Observable observable, Object data) {
            requestWishLogByWishId();
        }
    };

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == WWNotificationCenter.messageThumbGenerated) {
            // A new outgoing row is ready: the input is reset and the row appended, except on a
            // retry, where the row is not appended again.
            WishLog wishLog = (WishLog) args[0];
            boolean isRetry = (Boolean) args[1];
            audioRecordingView.sendMessageStart();
            audioRecordingView.clearText();
            if (!isRetry) {
                wwLogAdapter.appendMessage(wishLog);
            }
            moveScrollToLastMessage();
            wwLogAdapter.notifyDataSetChanged();
        } else if (id == WWNotificationCenter.FileUploadProgressChanged) {
        } else if (id == WWNotificationCenter.FileDidUpload) {
        } else if (id == WWNotificationCenter.FileDidFailUpload) {
        } else if (id == WWNotificationCenter.messageReceivedByAck) {

            // Both the server ack and a send error swap the row with id oldMessageId for the
            // returned WishLog and mark the input's send as completed.
            Guid oldMessageId = (Guid) args[0];
            WishLog newMessageLog = (WishLog) args[1];

            audioRecordingView.sendMessageCompleted();
            wwLogAdapter.replaceMessage(oldMessageId, newMessageLog);
            wwLogAdapter.notifyDataSetChanged();
            moveScrollToLastMessage();
        } else if (id == WWNotificationCenter.messageSendError) {
            Guid oldMessageId = (Guid) args[0];
            WishLog newMessageLog = (WishLog) args[1];

            audioRecordingView.sendMessageCompleted();
            wwLogAdapter.replaceMessage(oldMessageId, newMessageLog);
            wwLogAdapter.notifyDataSetChanged();
            moveScrollToLastMessage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release also runs from onBackPressed; calling it here covers the activity being
        // destroyed any other way.
        release();
    }

    /**
     * Undoes what onCreate and onStart set up: it closes the recording view if open, clears the
     * stored log wish id only if it still names this wish, and removes every observer added in
     * onCreate.
     */
    private void release() {
        if(audioRecordingView.isOpen) {
            audioRecordingView.close();
        }
        if(wishId!=null&&wishId.equals(LoginConfiguration.getActivityStayAtWishLogId(this))) {
            LoginConfiguration.setActivityStayAtWishLogId(this, Guid.empty);
        }
        NotificationCenter.getInstance().removeObserver(8286, didSocketMessageReceived);
        NotificationCenter.getInstance().removeObserver(8287, updateWishLogFromEdit);

        WWNotificationCenter.getInstance().removeObserver(this, WWNotificationCenter.messageThumbGenerated);
        WWNotificationCenter.getInstance().removeObserver(this, WWNotificationCenter.FileUploadProgressChanged);
        WWNotificationCenter.getInstance().removeObserver(this, WWNotificationCenter.FileDidUpload);
        WWNotificationCenter.getInstance().removeObserver(this, WWNotificationCenter.FileDidFailUpload);
        WWNotificationCenter.getInstance().removeObserver(this, WWNotificationCenter.messageReceivedByAck);
        WWNotificationCenter.getInstance().removeObserver(this, WWNotificationCenter.messageSendError);
    }
}
