/*
 * Backs a ListView of one task's log entries. Each TaskLog becomes a row with the author's avatar
 * and name, the text, a sending or failed mark, and at most one attachment shown as an image, GIF,
 * voice record, location or file. Entries arrive through setData, addDate, addDateEnd or
 * addDateListEnd, and each call re-runs updateDate to refresh badge flags before notifying the
 * list. getView parses attachment JSON, binds the recycled row and queues downloads on the shared
 * DownloadPool, whose progress and completion callbacks post their view changes to a main-looper
 * Handler. Failed sends can be resent through SendBox, which reports back through onSendSuccessful
 * or onSendFailed, and the activity is cast to TaskLogActivity throughout.
 */
package mimeno.taskforce.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.StorageUtility;
import android.common.audio.RecordPlayer;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.log.Logger;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.common.Constants;
import mimeno.taskforce.ui.R;
import mimeno.taskforce.ui.TaskForceApplication;
import mimeno.taskforce.ui.TaskLogActivity;
import mimeno.taskforce.ui.UserBadgeDialog;
import mimeno.taskforce.ui.action.SendBox;

import collaboration.common.emoji.EmojiTextView;
import collaboration.common.view.ui.LocationActivity;
import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.attachment.callback.AttachmentStatusListener;
import collaboration.infrastructure.attachment.download.DownloadPool;
import collaboration.infrastructure.attachment.download.DownloadStatus;
import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.attachment.models.AttachmentExtension;
import collaboration.infrastructure.attachment.models.AttachmentType;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.ExternalUser.DirectoryExternalUser;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.invokeitems.ExternalUser.GetExternalUserDetailItem;
import collaboration.infrastructure.messagecallback.OnSendingCompleted;
import collaboration.infrastructure.time.TimeFormatCenter;
import collaboration.infrastructure.ui.CollaborationIntentCenter;
import collaboration.infrastructure.ui.DirectoryApplication;
import collaboration.infrastructure.ui.download.AttachmentDirectory;
import collaboration.infrastructure.ui.externaluser.ExternalUserDetailDialog;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.util.ImageUtils;
import collaboration.infrastructure.ui.util.OfficeUtil;
import collaboration.infrastructure.ui.util.TextSizeFormatUtil;
import collaboration.infrastructure.ui.view.LocationView;
import collaboration.infrastructure.ui.view.PlayRecordView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.garmedor.taskforce.entity.GeneralTask;
import com.garmedor.taskforce.entity.TaskLog;
import com.garmedor.taskforce.entity.TaskLogSendStatus;
import com.garmedor.taskforce.entity.TaskLogType;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the download listener for every attachment it binds and as the completion callback for
 * every resend, so both sets of callbacks land here and refresh the list.
 */
public class TaskLogAdapter extends BaseAdapter implements AttachmentStatusListener,
        OnSendingCompleted {

    /**
     * Source of strings, text-size settings and system services, and the context used to start
     * location and image-detail screens.
     */
    private Context _context;
    private LayoutInflater _inflater;
    /**
     * Backing list in display order. setData stores the caller's list itself rather than a copy,
     * and addDate swaps in a new list.
     */
    private ArrayList<TaskLog> _taskLogs = new ArrayList<TaskLog>();
    private Activity _activity;
    /**
     * Shared download queue. Tasks added here report back through onPublishProgress and completed,
     * because getView sets each bound attachment's listener to this adapter.
     */
    private DownloadPool _downloadPool;
    /**
     * Bound to the main looper so download callbacks, which may arrive off the UI thread, touch
     * views only through posted runnables.
     */
    private Handler _handler;
    /**
     * Supplies the owner id, id and subject for the badge dialog. Its timestamp is overwritten
     * after each successful send.
     */
    private GeneralTask generalTask;
    /**
     * Request code passed to startActivityForResult when clickAttachment hands a file to another
     * app.
     */
    public static final int REQUEST_CODE_OPENFILE_FROM_OTHERAPP = 99;
    /**
     * Shared by showActionDialog and showIsDownLoadedOrOpenedActionDialog. Each call replaces it,
     * so an item listener dismisses whichever dialog was created last.
     */
    private Dialog dlg;
    private ListView menus;
    private int _width;
    /**
     * Key for every attachment path, download URL, preview URL and resend made by this adapter.
     */
    private Guid _taskId;
    /**
     * Single player for every voice record in the list. Its current record decides which row shows
     * the playing animation.
     */
    private RecordPlayer _player;
    /**
     * Creator ids that earn a badge. While null, updateDate leaves every entry's hasBadge flag
     * untouched.
     */
    private List<Guid> appModuleUserBadgeUserIds;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The inflater is taken from the activity, not from context. The handler and player are
     * created once here and live as long as the adapter.
     */
    public TaskLogAdapter(Context context, Guid taskId, GeneralTask generalTask, Activity activity, DownloadPool downloadPool, LinearLayout viewGroup, int width) {
        this._context = context;
        _inflater = LayoutInflater.from(activity);
        _taskLogs = new ArrayList<TaskLog>();
        this._taskId = taskId;
        this.generalTask = generalTask;
        _activity = activity;
        _downloadPool = downloadPool;
        _handler = new Handler(Looper.getMainLooper());
        _width = width;
        // When a record finishes, the proximity sensor registered in clickRecord is released and
        // the rows redrawn, so initAttachmentView swaps the playing animation back to the idle
        // image.
        _player = new RecordPlayer(new RecordPlayer.OnRecordPlayCompleted() {
            @Override
            public void playCompleted(RecordPlayer.Record record) {
                ((TaskLogActivity) _activity).unregisterProximinySensor();
                updateDate();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends one entry with no duplicate check, then refreshes badges and the list.
     */
    public void addDateEnd(TaskLog taskLog) {
        _taskLogs.add(taskLog);
        updateDate();
        notifyDataSetChanged();
    }

    /**
     * Replaces the entry with the same id, searching from the end because newer entries sit there,
     * and stops at the first match. Nothing happens for null or an unknown id. It does not notify,
     * so the caller must call notifyDataSetChanged for the row to redraw.
     */
    public void updateDate(TaskLog taskLog) {
        if (taskLog != null) {
            for (int i = _taskLogs.size() - 1; i >= 0; i--) {
                TaskLog taskLogItem = _taskLogs.get(i);
                if (taskLog.id.equals(taskLogItem.id)) {
                    _taskLogs.set(i, taskLog);
                    return;
                }
            }
        }
    }

    /**
     * Appends a page of entries. A null or empty page is ignored and no notification is sent.
     */
    public void addDateListEnd(ArrayList<TaskLog> moreData) {
        if (_taskLogs != null && moreData!= null && moreData.size() > 0) {
            _taskLogs.addAll(moreData);
            updateDate();
            notifyDataSetChanged();
        }
    }

    /**
     * Prepends a page of entries. If the list is non-empty, the page is kept only when its first
     * entry is older than the list's last entry. With the last entry at 1000 ms, a page starting
     * at 500 ms is prepended, and one starting at 1500 ms is dropped silently.
     */
    public void addDate(ArrayList<TaskLog> moreData) {
        // Stays 0 when the list is empty. The check below then compares against 0, so a page with
        // normal positive timestamps is not prepended a second time.
        long date = 0;
        if (_taskLogs != null && _taskLogs.size() > 0) {
            date = (_taskLogs.get(_taskLogs.size() - 1)).createdDate.getTime();
        } else {
            // With nothing loaded yet, the page becomes the whole list and the view refreshes
            // immediately.
            ArrayList<TaskLog> taskLogs = new ArrayList<TaskLog>();
            taskLogs.addAll(moreData);
            taskLogs.addAll(_taskLogs);
            _taskLogs = taskLogs;
            updateDate();
            notifyDataSetChanged();
        }
        if (moreData != null && moreData.size() > 0) {
            if (moreData.get(0).createdDate.getTime() < date) {
                ArrayList<TaskLog> taskLogs = new ArrayList<TaskLog>();
                taskLogs.addAll(moreData);
                taskLogs.addAll(_taskLogs);
                _taskLogs = taskLogs;
                updateDate();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A null or empty list is ignored, so this cannot be used to clear the rows.
     */
    public void setData(ArrayList<TaskLog> taskLogs) {
        if (taskLogs != null && taskLogs.size() > 0) {
            _taskLogs = taskLogs;
            updateDate();
            notifyDataSetChanged();
        }

    }

    /**
     * @param appModuleUserBadgeUserIds the appModuleUserBadgeUserIds to set
     */
    public void setAppModuleUserBadgeUserIds(List<Guid> appModuleUserBadgeUserIds) {
        this.appModuleUserBadgeUserIds = appModuleUserBadgeUserIds;
        this.updateDate();
        this.notifyDataSetChanged();
    }

    /**
     * Sets hasBadge to true exactly when the entry's creatorUserId is contained in the badge list,
     * and false otherwise. Despite its name it changes no dates, and every loading method calls it
     * before notifying.
     */
    public void updateDate() {
        if (appModuleUserBadgeUserIds != null) {
            for (int i = 0; i < _taskLogs.size(); i++) {
                TaskLog taskLog = _taskLogs.get(i);
                if (appModuleUserBadgeUserIds.contains(taskLog.creatorUserId)) {
                    taskLog.hasBadge = true;
                } else {
                    taskLog.hasBadge = false;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return _taskLogs.size();
    }

    @Override
    public TaskLog getItem(int position) {
        return _taskLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they shift whenever entries are prepended or removed.
        return position;
    }

    /**
     * Binds one row using the view-holder pattern. Because rows are recycled, every view state set
     * for one entry type must be reset for the others, and async callbacks check the row's tag
     * before writing.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout's root layout parameters are not applied
            // from a container.
            convertView = _inflater.inflate(R.layout.tasklog_item, null);
            holder.content = (EmojiTextView) convertView.findViewById(R.id.tasklog_item_content);
            holder.userName = (TextView) convertView.findViewById(R.id.tasklog_item_user_name);
            holder.contentBackgroud = convertView.findViewById(R.id.tasklog_item_content_bg);
            holder.createdDate = (TextView) convertView.findViewById(R.id.created_date);
            holder.userAvatarBg = (ImageView) convertView.findViewById(R.id.user_avatar_bg);
            holder.userAvatar = (ImageView) convertView.findViewById(R.id.user_avatar);
            holder.defaultAttachment = (ImageView) convertView.findViewById(R.id.attachment_type_icon);
            holder.gifAttachment = (GifImageView) convertView.findViewById(R.id.attachment_gif);
            holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.progressText = (TextView) convertView.findViewById(R.id.progress_text);
            holder.statusProgress = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.isFailedMark = (ImageView) convertView.findViewById(R.id.send_failed);
            holder.attachmentDetail = convertView.findViewById(R.id.attachment_detail);
            holder.attachmentRecord = (PlayRecordView) convertView.findViewById(R.id.attachment_record);
            holder.locationView = (LocationView) convertView.findViewById(R.id.attachment_location);
            holder.userAvatarTaskBadgeBg = (ImageView) convertView.findViewById(R.id.user_avatar_task_badge_bg);
            holder.userAvatarTAskBadgeLeftBg = (ImageView) convertView.findViewById(R.id.user_avatar_task_badge_left_bg);
            // The holder is kept as the row's tag so recycled rows skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Needed so links produced by the auto-link mask below respond to taps.
        holder.content.setMovementMethod(LinkMovementMethod.getInstance());
        holder.progress.setMax(100);
        // Text sizes are reapplied on every bind, so rows pick up a changed size setting without
        // being re-inflated.
        TextSizeFormatUtil.setTitleSize(LoginConfiguration.getDefaultTextSize(_context), holder.content, holder.fileName, holder.attachmentRecord.textView, holder.locationView.address);
        TextSizeFormatUtil.setContentSize(LoginConfiguration.getDefaultTextSize(_context), holder.fileSize);
        TextSizeFormatUtil.setDetailSize(LoginConfiguration.getDefaultTextSize(_context), holder.userName, holder.createdDate, holder.progressText);
        // Final so the listeners and async callbacks created below can capture the entry they were
        // bound for.
        final TaskLog currentLog = _taskLogs.get(position);

        // Long-pressing the text offers a copy menu except for unknown entries or unknown
        // attachments. The press is consumed either way.
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (currentLog.type != TaskLogType.UNKNOW && (currentLog.attachment == null || currentLog.attachment.type != AttachmentType.UNKNOWN)) {
                    return copyContentMethod(arg0);
                }
                return true;
            }
        });

        // System entries link only web URLs, while other entries use Linkify.ALL, which also links
        // email addresses, phone numbers and map addresses.
        if (currentLog.type == TaskLogType.SYSTEM) {
            holder.content.setAutoLinkMask(Linkify.WEB_URLS);
        } else {
            holder.content.setAutoLinkMask(Linkify.ALL);
        }

        // INVISIBLE rather than GONE keeps the avatar layout the same whether or not a badge is
        // shown.
        if(currentLog.hasBadge){
            holder.userAvatarTaskBadgeBg.setVisibility(View.VISIBLE);
            holder.userAvatarTAskBadgeLeftBg.setVisibility(View.VISIBLE);
        }else{
            holder.userAvatarTaskBadgeBg.setVisibility(View.INVISIBLE);
            holder.userAvatarTAskBadgeLeftBg.setVisibility(View.INVISIBLE);
        }
        // SENDING shows the spinner and SENDFAILED shows the retry mark. Every other status hides
        // both, which also resets a recycled row.
        switch (currentLog.status) {
            case SENDING:
                holder.isFailedMark.setVisibility(View.GONE);
                holder.statusProgress.setVisibility(View.VISIBLE);
                break;
            case SENDFAILED:
                holder.statusProgress.setVisibility(View.GONE);
                holder.isFailedMark.setVisibility(View.VISIBLE);
                break;
            default:
                holder.statusProgress.setVisibility(View.GONE);
                holder.isFailedMark.setVisibility(View.GONE);
                break;
        }

        // The mark carries its entry so the click handler reads the entry from the view.
        // showActionDialog only opens a dialog for SENDFAILED entries.
        holder.isFailedMark.setTag(currentLog);
        holder.isFailedMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskLog log = (TaskLog) v.getTag();
                showActionDialog(log);
            }
        });

        // Unknown entry types hide every attachment view and show a fixed "unsupported" message.
        if (currentLog.type == TaskLogType.UNKNOW) {
            holder.gifAttachment.setVisibility(View.GONE);
            holder.attachmentRecord.setVisibility(View.GONE);
            holder.defaultAttachment.setVisibility(View.GONE);
            holder.attachmentDetail.setVisibility(View.GONE);
            holder.locationView.setVisibility(View.GONE);
            holder.content.setText(_context.getString(R.string.unsupport_message_or_attachment_type));
            holder.content.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(currentLog.attachmentsJson)) {
                // The parsed attachment is cached on the entry, so the JSON is parsed once per
                // entry. Only the first attachment is shown.
                if (currentLog.attachment == null) {
                    ArrayList<Attachment> attachments = Attachment.deserialize(JsonUtility.parseJsonObject(currentLog.attachmentsJson));
                    if (attachments != null && !attachments.isEmpty()) {
                        currentLog.attachment = attachments.get(0);
                    }
                }
                // Location and unknown attachments get no download state. For the rest, the row's
                // progress views are attached to the attachment so download callbacks can find
                // them, and the tags are set so matchId and the callbacks can tell whether the row
                // still shows this attachment.
                if (currentLog.attachment != null && currentLog.attachment.type != AttachmentType.LOCATION && currentLog.attachment.type != AttachmentType.UNKNOWN) {
                    currentLog.attachment.progressBar = holder.progress;
                    currentLog.attachment.progressText = holder.progressText;
                    holder.defaultAttachment.setTag(holder.contentBackgroud);
                    holder.attachmentDetail.setTag(holder.contentBackgroud);
                    holder.gifAttachment.setTag(currentLog.attachment);
                    holder.fileName.setTag(currentLog.attachment);
                    holder.fileSize.setTag(currentLog.attachment);
                    holder.progressText.setTag(currentLog.attachment);
                    holder.progress.setTag(currentLog.attachment);
                    // Hidden before initAttachmentStatus decides the state, so a recycled row does
                    // not keep another attachment's progress bar.
                    holder.progress.setVisibility(View.GONE);
                    // Downloads queued for this attachment report progress back to this adapter.
                    currentLog.attachment.listener = this;
                    initAttachmentStatus(currentLog.attachment, holder.fileName, holder.fileSize, holder.progressText);
                }
                // An attachment that failed to parse or has an unknown type is shown as the
                // "unsupported" message instead.
                if (currentLog.attachment == null || currentLog.attachment.type == AttachmentType.UNKNOWN) {
                    holder.gifAttachment.setVisibility(View.GONE);
                    holder.attachmentRecord.setVisibility(View.GONE);
                    holder.defaultAttachment.setVisibility(View.GONE);
                    holder.attachmentDetail.setVisibility(View.GONE);
                    holder.locationView.setVisibility(View.GONE);
                    holder.content.setText(_context.getString(R.string.unsupport_message_or_attachment_type));
                    holder.content.setVisibility(View.VISIBLE);
                } else {
                    // A placeholder is set first so a recycled row never flashes another entry's
                    // image while the real one loads.
                    holder.defaultAttachment.setImageBitmap(ImageUtils.readBitMap(_context, R.drawable.default_image));
                    initAttachmentView(holder, holder.defaultAttachment, holder.gifAttachment, holder.attachmentRecord, holder.attachmentDetail, holder.progressText, currentLog.attachment);
                }
            } else {
                // Entries without attachment JSON hide every attachment view left over from a
                // recycled row.
                holder.gifAttachment.setVisibility(View.GONE);
                holder.attachmentRecord.setVisibility(View.GONE);
                holder.defaultAttachment.setVisibility(View.GONE);
                holder.attachmentDetail.setVisibility(View.GONE);
                holder.locationView.setVisibility(View.GONE);
            }
        }
        // The name is cleared, and the row is tagged with this entry. The lookup callbacks below
        // compare this tag by identity and drop their result if the row was rebound to another
        // entry meanwhile.
        holder.userName.setText("");
        holder.userName.setTag(currentLog);
        // Chooses the text color and bubble background by entry type. System entries get white
        // text, external-user entries their own color and background, and others black text.
        if (currentLog.type.equals(TaskLogType.SYSTEM)) {
            holder.content.setTextColor(Color.WHITE);
            holder.contentBackgroud.setBackgroundResource(R.drawable.user_task_item_log_selector);
        } else if (currentLog.type.equals(TaskLogType.EXTERNALUSER)) {
            holder.content.setTextColor(Color.parseColor("#64654E"));
            holder.contentBackgroud.setBackgroundResource(R.drawable.external_user_task_item_bg_selector);

        } else {
            holder.content.setTextColor(Color.BLACK);
            holder.contentBackgroud.setBackgroundResource(R.drawable.user_task_item_bg_selector);
        }
        // Creators whose id matches the signed-in user's id under equalsBy8 get the normal avatar
        // background. All other creators get the external-user background.
        if (DirectoryConfiguration.getUserId(_context).equalsBy8(currentLog.creatorUserId)) {
            holder.userAvatarBg.setImageResource(R.drawable.avatar_bg);
        } else {
            holder.userAvatarBg.setImageResource(R.drawable.avatar_external_user_bg);
        }
        holder.userAvatar.setImageResource(R.drawable.default_avatar);
        // Creators matching under equalsBy8 are looked up in the directory repository. Others are
        // fetched as external users over HTTP. Entries without a creator show a default avatar and
        // no name.
        if (!Guid.isNullOrEmpty(currentLog.creatorUserId)) {
            if (DirectoryConfiguration.getUserId(_context).equalsBy8(currentLog.creatorUserId)) {
                CollaborationHeart.getDirectoryRepository().getUser(currentLog.creatorUserId, new DirectoryRepository.OnUserData() {
                    @Override
                    public void onSuccess(DirectoryUser user, boolean fromNetwork) {
                        // Identity check against the row tag. If the row was recycled for another
                        // entry before the lookup returned, the result is discarded.
                        if (holder.userName.getTag() != currentLog) {
                            return;
                        }
                        holder.userName.setText(user.name);
                        holder.userName.setVisibility(View.VISIBLE);
                        holder.userAvatar.setTag(user.portraitId);
                        String portraitUrl = CollaborationHeart.getDirectoryImageHub().getImageUrl(user.portraitId, 7, Constants.portraitSizeS, Constants.portraitSizeS, "png");
                        // A missing URL, or one containing the empty Guid's text, means no
                        // portrait, so the default avatar is kept.
                        if (!TextUtils.isEmpty(portraitUrl) && !portraitUrl.contains(Guid.empty.toString())) {
                            BOImageLoader.getInstance().DisplayImage(portraitUrl, holder.userAvatar);
                        } else {
                            holder.userAvatar.setImageResource(R.drawable.default_avatar);
                        }
                        // Stored on the holder along with the portrait id.
                        holder.userId = user.id;
                        holder.portraitId = user.portraitId;
                    }
                    @Override
                    public void onFailure() {
                        // On failure the row keeps the blank name and default avatar set above.
                        Logger.error("TaskLogAdapter", "Failed to get user from DirectoryRepository");
                    }
                });
            } else {
                // Non-system entries from these creators get black text on the external
                // background, replacing any color chosen above, including the EXTERNALUSER color.
                if (!currentLog.type.equals(TaskLogType.SYSTEM)) {
                    holder.content.setTextColor(Color.BLACK);
                    holder.contentBackgroud.setBackgroundResource(R.drawable.external_user_task_item_bg_selector);

                }
                GetExternalUserDetailItem detailItem = new GetExternalUserDetailItem(DirectoryConfiguration.getUserId(_context), currentLog.creatorUserId, true);
                DirectoryApplication.getDirectoryEngineInstance().invokeAsync(detailItem, 4, true, new HttpEngineCallback() {

                    @Override
                    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                        // Same recycled-row guard as the directory lookup.
                        if (holder.userName.getTag() != currentLog) {
                            return;
                        }
                        DirectoryExternalUser user = ((GetExternalUserDetailItem) item).getOutput().externalUser;
                        holder.userName.setText(user.name);
                        holder.userName.setVisibility(View.VISIBLE);
                        holder.userAvatar.setTag(user.portraitId);
                        String portraitUrl = CollaborationHeart.getDirectoryImageHub().getImageUrl(user.portraitId, 7, Constants.portraitSizeS, Constants.portraitSizeS, "png");
                        if (!TextUtils.isEmpty(portraitUrl) && !portraitUrl.contains(Guid.empty.toString())) {
                            BOImageLoader.getInstance().DisplayImage(portraitUrl, holder.userAvatar);
                        } else {
                            holder.userAvatar.setImageResource(R.drawable.default_avatar);
                        }
                        holder.userId = user.id;
                        holder.portraitId = user.portraitId;
                    }

                    @Override
                    public void handleFailure(HttpInvokeItem item, boolean isCache) {
                        Logger.error("TaskLogAdapter", "Failed to get user from GetExternalUserDetailItem");
                    }
                });
            }
        } else {
            // Tagging with the empty Guid marks the avatar as having no portrait.
            holder.userAvatar.setTag(Guid.empty);
            holder.userAvatar.setImageResource(R.drawable.default_avatar);
            holder.userName.setVisibility(View.GONE);
        }

        // Tapping the avatar opens the badge dialog for creators matching under equalsBy8, and the
        // external-user detail screen for others. Entries with no creator do nothing.
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!Guid.isNullOrEmpty(currentLog.creatorUserId)) {
                    if (DirectoryConfiguration.getUserId(_activity).equalsBy8(currentLog.creatorUserId)) {
                    //start UserBadgeDialog
                        boolean isOwner;
                        // Ownership uses full equals against the task's owner id, unlike the
                        // equalsBy8 checks used to pick the branch.
                        if(DirectoryConfiguration.getUserId(_activity).equals(generalTask.getOwnerUserId())){
                            isOwner = true;
                        } else {
                            isOwner = false;
                        }
                        Intent intent = new Intent(_activity, UserBadgeDialog.class);
                        // The "TaskLogId" extra carries the task's id, not the log entry's id.
                        intent.putExtra("TaskLogId", generalTask.id);
                        intent.putExtra("UserId", currentLog.creatorUserId);
                        intent.putExtra("IsOwner", isOwner);
                        intent.putExtra("Title", generalTask.subject);
                        _activity.startActivity(intent);

                    } else {
                        startExternalUserDetailDialog(currentLog.creatorUserId);
                    }
                }
            }
        });
        // A fresh listener per bind captures this entry, so a recycled row never opens the
        // previous entry's attachment.
        holder.contentBackgroud.setOnClickListener(new OnClickAttachmentListener(currentLog));
        holder.attachmentDetail.setOnClickListener(new OnClickAttachmentListener(currentLog));
        // The record and location views carry the attachment as their tag. clickRecord and
        // clickLocationView read it from the view when tapped.
        holder.attachmentRecord.setTag(currentLog.attachment);
        holder.attachmentRecord.setOnClickListener(clickRecord);
        holder.locationView.setTag(currentLog.attachment);
        holder.locationView.setOnClickListener(clickLocationView);

        // The text is shown, or hidden when empty, only for known entries with no attachment or a
        // known attachment. Unknown cases keep the "unsupported" message set earlier.
        if (currentLog.type != TaskLogType.UNKNOW) {
            if (currentLog.attachment != null) {
                if (currentLog.attachment.type != AttachmentType.UNKNOWN) {
                    holder.content.setText(currentLog.text);
                    holder.content.setVisibility(TextUtils.isEmpty(currentLog.text) ? View.GONE : View.VISIBLE);
                }
            } else {
                holder.content.setText(currentLog.text);
                holder.content.setVisibility(TextUtils.isEmpty(currentLog.text) ? View.GONE : View.VISIBLE);
            }
        }

        // createdDate is held in UTC and converted to local time before formatting.
        String createdDateString = TimeFormatCenter.timeFormat(TimeFormatCenter.TimeFormatType.InstantTalkDetail, DateTimeUtility.convertUtcToLocal(currentLog.createdDate));
        holder.createdDate.setText(createdDateString);

        // The bubble's tag holds what a copy would take: the text when there is one, otherwise the
        // attachment. copyContentMethod reads this tag as the text to copy.
        if (TextUtils.isEmpty(currentLog.text)) {
            holder.contentBackgroud.setTag(currentLog.attachment);
        } else {
            holder.contentBackgroud.setTag(currentLog.text);
        }

        // The text view's tag points at the bubble so its touch listener can highlight the whole
        // bubble. The listener returns false, so click and long-click handling still runs.
        holder.content.setTag(holder.contentBackgroud);
        holder.content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    (((View) v.getTag())).setSelected(false);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    (((View) v.getTag())).setSelected(true);
                }
                return false;
            }
        });

        // The tag was set to the bubble for downloadable attachments. Lifting or cancelling a
        // touch on the icon clears the bubble's highlight.
        holder.defaultAttachment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                    (((View) v.getTag())).setSelected(false);
                }
                return false;
            }
        });

        return convertView;
    }

    /**
     * Opens the external-user detail screen for the given creator id.
     */
    private void startExternalUserDetailDialog(Guid userId) {
        Intent intent = new Intent(_activity, ExternalUserDetailDialog.class);
        intent.putExtra("UserId", userId);
        _activity.startActivity(intent);
    }

    /**
     * Caches a row's child views. The id fields are written by the name lookups and are otherwise
     * plain storage.
     */
    static class ViewHolder {
        TextView userName, createdDate, fileName, fileSize, progressText;
        EmojiTextView content;
        ImageView defaultAttachment, userAvatarBg, userAvatar, isFailedMark, userAvatarTaskBadgeBg, userAvatarTAskBadgeLeftBg;
        GifImageView gifAttachment;
        View contentBackgroud, attachmentDetail;
        ProgressBar progress, statusProgress;
        Guid userId, imageAttachmentId, portraitId, taskId;
        int imageWidth, imageHeigth;
        PlayRecordView attachmentRecord;
        LocationView locationView;
    }

    /**
     * Offers three items: online preview, then either "open file" when isOpened is true (the file
     * is already local) or "download to local", then cancel. The item's position selects the
     * action.
     */
    private void showIsDownLoadedOrOpenedActionDialog(boolean isOpened, final String path, final String attachmentUrl, final Attachment attachment, final TaskLog taskLog) {
        dlg = new Dialog(_activity);
        LayoutInflater li = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.list_dialog, null, false);
        menus = (ListView) view.findViewById(R.id.list_menu);
        if (isOpened) {
            menus.setAdapter(new ArrayAdapter<String>(_activity, android.R.layout.simple_list_item_1, new String[]{_context.getResources().getString(R.string.dialog_menu_live_preview), _context.getResources().getString(R.string.dialog_menu_open_file), _context.getResources().getString(R.string.dialog_menu_cancel)}));
        } else {
            menus.setAdapter(new ArrayAdapter<String>(_activity, android.R.layout.simple_list_item_1, new String[]{_context.getResources().getString(R.string.dialog_menu_live_preview), _context.getResources().getString(R.string.dialog_menu_downloaded_to_the_local), _context.getResources().getString(R.string.dialog_menu_cancel)}));
        }
        menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Online preview is keyed by task id and log entry id, so it works whether
                        // or not the file is local.
                        OfficeUtil.fileOnlinePreview(_activity, _taskId, taskLog.id, OfficeUtil.IdType.Task, attachment.name);
                        break;
                    case 1:
                        if (isOpened) {
                            // Opens the local copy at path with an outside app, passing the same
                            // task and entry ids as the preview.
                            OfficeUtil.openAppFile(_activity, path, attachment, true, _taskId, taskLog.id, OfficeUtil.IdType.Task);
                        } else {
                            // Queues the full file to download to path. Progress then arrives at
                            // onPublishProgress for the row showing this attachment.
                            _downloadPool.addTask(attachment, attachmentUrl, path);
                        }
                        break;
                    case 2:
                        dlg.dismiss();
                        break;
                }
                // Every choice closes the dialog, so cancel needs no work of its own.
                dlg.dismiss();
            }
        });
        dlg.setContentView(view);
        dlg.setTitle(R.string.action_dialog_title);
        dlg.show();
    }

    /**
     * Only failed entries get a menu: resend, delete or cancel. Taps on entries in any other
     * status do nothing.
     */
    private void showActionDialog(final TaskLog currentLog) {

        if (currentLog.status.equals(TaskLogSendStatus.SENDFAILED)) {
            dlg = new Dialog(_activity);
            LayoutInflater li = (LayoutInflater) _activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.list_dialog, null, false);
            menus = (ListView) view.findViewById(R.id.list_menu);
            menus.setAdapter(new ArrayAdapter<String>(_activity,
                    android.R.layout.simple_list_item_1, new String[]{
                    _context.getResources().getString(R.string.dialog_menu_resend),
                    _context.getResources().getString(R.string.dialog_menu_delete),
                    _context.getResources().getString(R.string.dialog_menu_cancel)}));
            menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            // The status is set to SENDING before resending, so the redraw shows
                            // the spinner until onSendSuccessful or onSendFailed sets the final
                            // status.
                            currentLog.status = TaskLogSendStatus.SENDING;
                            resend(currentLog);
                            updateDate();
                            notifyDataSetChanged();
                            break;
                        case 1:
                            // Removes the entry from both the visible list and the local database,
                            // so it does not come back on reload.
                            _taskLogs.remove(currentLog);
                            SendBox.deleteTaskLogFromDb(_activity, currentLog.id);
                            updateDate();
                            notifyDataSetChanged();
                            break;
                        case 2:
                            dlg.dismiss();
                            break;
                    }
                    dlg.dismiss();
                }
            });

            dlg.setContentView(view);
            dlg.setTitle(R.string.action_dialog_title);
            dlg.show();

        }
    }

    /**
     * Resends through SendBox with this adapter as the callback. Entries with an attachment pass
     * the local file path where attachments for this task are stored, and text-only entries pass
     * an empty path.
     */
    private void resend(final TaskLog taskLog) {
        if (taskLog.attachment == null) {
            SendBox.sendTaskLog(_activity, _taskId, taskLog, "", this);
        } else {
            String attachmentFile = AttachmentDirectory.getTaskForceAttachmentPath(
                    _taskId, taskLog.attachment.id.toString());
            SendBox.sendTaskLog(_activity, _taskId, taskLog, attachmentFile, this);
        }
    }

    /**
     * Shows a one-item "copy text" menu. v is the text view, its tag is the bubble, and the
     * bubble's tag is the entry text set in getView. The long press is always reported as handled.
     */
    private boolean copyContentMethod(final View v) {
        final View argView = v;
        ArrayList<String> textList = new ArrayList<String>();
        textList.add(_context.getResources().getString(R.string.dialog_menu_copy_text));
        String[] texts = new String[textList.size()];
        final String[] menuTexts = textList.toArray(texts);

        final Dialog dlg = new Dialog(_context);
        LayoutInflater li = (LayoutInflater) _context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.list_dialog, null, false);
        final ListView menus = (ListView) view.findViewById(R.id.list_menu);
        menus.setTag(menuTexts);
        menus.setAdapter(new ArrayAdapter<String>(_context, android.R.layout.simple_list_item_1, menuTexts));
        menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        View releaseView = (View) argView.getTag();
                        String text = (String) releaseView.getTag();
                        if (!TextUtils.isEmpty(text)) {
                            // Below Honeycomb only the older text ClipboardManager exists. Newer
                            // versions use ClipData with a plain-text label.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clipboard = (ClipboardManager) _activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                                clipboard.setText(text);
                            } else {
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) _activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                                android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
                                clipboard.setPrimaryClip(clip);
                            }
                            Toast.makeText(_activity, R.string.copy_text_succeed, Toast.LENGTH_SHORT).show();
                        }
                        // Clears the bubble highlight that the touch listener set when the press
                        // began.
                        releaseView.setSelected(false);
                        break;
                }
                dlg.dismiss();
            }
        });
        dlg.setContentView(view);
        dlg.setTitle(R.string.action_dialog_title);
        dlg.show();
        return true;
    }

    /**
     * Opens the map screen with the attachment's address and coordinates, but only when the
     * attachment has a non-empty id.
     */
    private View.OnClickListener clickLocationView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Attachment attachment = (Attachment) v.getTag();
            if (!Guid.isNullOrEmpty(attachment.id)) {
                Intent intent = new Intent(_context, LocationActivity.class);
                intent.putExtra("Address", attachment.address);
                intent.putExtra("Lat", attachment.latitude);
                intent.putExtra("Lon", attachment.longitude);
                _context.startActivity(intent);
            }
        }
    };

    /**
     * Plays the tapped record from its local file, registers the proximity sensor, and redraws so
     * initAttachmentView starts the animation on the row whose id matches the player's current
     * record.
     */
    private View.OnClickListener clickRecord = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Attachment attachment = (Attachment) v.getTag();
            String path = AttachmentDirectory.getTaskForceAttachmentPath(_taskId, attachment.id.toString());
            _player.playRecord(new RecordPlayer.Record(attachment.id, path));
            ((TaskLogActivity) _activity).registerProximinySensor();
            updateDate();
            notifyDataSetChanged();
        }
    };

    /**
     * Click handler for the bubble and file details. It captures its entry at bind time and
     * ignores missing, record and unknown attachments, as well as unknown entries.
     */
    class OnClickAttachmentListener implements View.OnClickListener {

        private TaskLog taskLog;

        OnClickAttachmentListener(final TaskLog taskLog) {
            this.taskLog = taskLog;
        }

        @Override
        public void onClick(View v) {

            Attachment attachment = taskLog.attachment;

            if (attachment == null || attachment.type.equals(AttachmentType.RECORD)
                    || attachment.type.equals(AttachmentType.UNKNOWN)
                    || taskLog.type == TaskLogType.UNKNOW) {
                return;
            }
            String attachmentUrl = TaskForceApplication.getAttachmentUrl(_taskId, attachment.id);
            String path = AttachmentDirectory.getTaskForceAttachmentPath(_taskId, attachment.id.toString());
            File file = new File(path);
            // A local file means images and GIFs open in the image viewer, and anything else gets
            // the menu with "open file".
            if (file.exists()) {
                if (attachment.type.equals(AttachmentType.IMAGE) || attachment.type.equals(AttachmentType.GIF)) {
                    // The preview is requested scaled to the screen by getReSize, while the
                    // full-size URL and local path go along so the viewer can use them as well.
                    int[] imageSize = ImageUtils.getReSize(attachment.width, attachment.height, DensityUtils.getScreenWidth(_context), DensityUtils.getScreenHeight(_context));
                    String previewUrl = TaskForceApplication.getPreviewImageUrl(_taskId, attachment.id, imageSize[0], imageSize[1]);
                    Intent intent = CollaborationIntentCenter.createImageDetailIntent(_context, previewUrl, attachmentUrl, path, (int) attachment.size);
                    _context.startActivity(intent);
                } else {
                    showIsDownLoadedOrOpenedActionDialog(true, path, attachmentUrl, attachment, taskLog);
                }
            } else {
                // Without a local file only IMAGE goes straight to the viewer. A GIF or other file
                // falls through to the menu with a download option.
                if (attachment.type.equals(AttachmentType.IMAGE)) {
                    int[] imageSize = ImageUtils.getReSize(attachment.width, attachment.height, DensityUtils.getScreenWidth(_context), DensityUtils.getScreenHeight(_context));
                    String previewUrl = TaskForceApplication.getPreviewImageUrl(_taskId, attachment.id, imageSize[0], imageSize[1]);
                    Intent intent = CollaborationIntentCenter.createImageDetailIntent(_context, previewUrl, attachmentUrl, path, (int) attachment.size);
                    _context.startActivity(intent);
                } else {
                    showIsDownLoadedOrOpenedActionDialog(false, path, attachmentUrl, attachment, taskLog);
                }
            }
        }
    }

    /**
     * Takes a view whose tag is another view tagged with the attachment. A local non-image file is
     * copied to the external temp folder under its own name and handed to another app with its
     * MIME type.
     */
    private View.OnClickListener clickAttachment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View view = (View) v.getTag();
            Attachment attachment = (Attachment) view.getTag();
            String attachmentUrl = TaskForceApplication.getAttachmentUrl(_taskId, attachment.id);
            String path = AttachmentDirectory.getTaskForceAttachmentPath(_taskId, attachment.id.toString());
            File file = new File(path);
            if (file.exists()) {
                if (attachment.type.equals(AttachmentType.IMAGE) || attachment.type.equals(AttachmentType.GIF)) {
                    int[] imageSize = ImageUtils.getReSize(attachment.width, attachment.height, DensityUtils.getScreenWidth(_context), DensityUtils.getScreenHeight(_context));
                    String previewUrl = TaskForceApplication.getPreviewImageUrl(_taskId, attachment.id, imageSize[0], imageSize[1]);
                    Intent intent = CollaborationIntentCenter.createImageDetailIntent(_context, previewUrl, attachmentUrl, path, (int) attachment.size);
                    _context.startActivity(intent);
                } else {
                    try {
                        // Without mounted external storage the copy cannot be made, so a toast is
                        // shown instead. Any exception while copying or starting the app shows the
                        // "no app for this file" toast.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            File tempFolder = new File(CollaborationHeart.getAppStorage().getExternalTempPath());
                            if (!tempFolder.exists()) {
                                tempFolder.mkdirs();
                            }
                            File tempFile = new File(tempFolder, attachment.name);
                            StorageUtility.copyFile(new File(path), tempFile);
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                            Uri uri = Uri.fromFile(tempFile);
                            intent.setDataAndType(uri, attachment.mimeType);
                            intent.putExtra("customOpenFile", uri.getPath());
                            _activity.startActivityForResult(intent, REQUEST_CODE_OPENFILE_FROM_OTHERAPP);
                        } else {
                            Toast.makeText(_activity, R.string.no_external_storage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(_activity, R.string.no_app_for_this_file, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // With no local file, images and GIFs go to the viewer, and other files are only
                // queued for download with no menu.
                if (attachment.type.equals(AttachmentType.IMAGE) || attachment.type.equals(AttachmentType.GIF)) {
                    int[] imageSize = ImageUtils.getReSize(attachment.width, attachment.height, DensityUtils.getScreenWidth(_context), DensityUtils.getScreenHeight(_context));
                    String previewUrl = TaskForceApplication.getPreviewImageUrl(_taskId, attachment.id, imageSize[0], imageSize[1]);
                    Intent intent = CollaborationIntentCenter.createImageDetailIntent(_context, previewUrl, attachmentUrl, path, (int) attachment.size);
                    _context.startActivity(intent);
                } else {
                    _downloadPool.addTask(attachment, attachmentUrl, path);
                }
            }
        }
    };

    /**
     * One-item menu that copies an image attachment's local path, as plain text, to the clipboard.
     * The view's tag chain leads to the bubble and then to the attachment. Non-image attachments
     * close nothing and copy nothing.
     */
    private View.OnLongClickListener copyImage = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final View argView = v;
            ArrayList<String> textList = new ArrayList<String>();
            textList.add(_context.getResources().getString(R.string.dialog_menu_copy_image));
            String[] texts = new String[textList.size()];
            final String[] menuTexts = textList.toArray(texts);

            final Dialog dlg = new Dialog(_context);
            LayoutInflater li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = li.inflate(R.layout.list_dialog, null, false);
            final ListView menus = (ListView) view.findViewById(R.id.list_menu);
            menus.setTag(menuTexts);
            menus.setAdapter(new ArrayAdapter<String>(_context, android.R.layout.simple_list_item_1, menuTexts));
            menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    switch (position) {
                        case 0:
                            View releaseView = (View) argView.getTag();
                            Attachment attachment = (Attachment) releaseView.getTag();
                            if (attachment.type.equals(AttachmentType.IMAGE)) {
                                String path = AttachmentDirectory.getTaskForceAttachmentPath(_taskId, attachment.id.toString());
                                File file = new File(path);
                                if (!TextUtils.isEmpty(path) && file.exists()) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                        ClipboardManager clipboard = (ClipboardManager) _activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                                        clipboard.setText(path);
                                    } else {
                                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) _activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                                        android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", path);
                                        clipboard.setPrimaryClip(clip);
                                    }
                                } else {
                                    Toast.makeText(_activity, R.string.copy_image_notexist, Toast.LENGTH_SHORT).show();
                                }
                                Toast.makeText(_activity, R.string.copy_image_succeed, Toast.LENGTH_SHORT).show();
                                releaseView.setSelected(true);
                            } else {
                                return;
                            }
                            break;
                    }
                    dlg.dismiss();
                }
            });
            dlg.setContentView(view);
            dlg.setTitle(R.string.action_dialog_title);
            dlg.show();
            return true;
        }
    };

    /**
     * Shows the one view that fits the attachment type and hides the others, then starts a
     * download when the file the view needs is not local. Location is hidden first, and only the
     * LOCATION branch turns it back on.
     */
    private void initAttachmentView(ViewHolder holder, ImageView attachmentTypeImage, GifImageView gifView, PlayRecordView recordView, View detail, TextView text, Attachment attachment) {
        holder.locationView.setVisibility(View.GONE);
        String filePath = AttachmentDirectory.getTaskForceAttachmentPath(_taskId, attachment.id.toString());
        File attachmentFile = new File(filePath);
        boolean exists = attachmentFile.exists();
        switch (attachment.type) {
            case IMAGE:
                recordView.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                attachmentTypeImage.setVisibility(View.VISIBLE);
                attachmentTypeImage.setImageResource(R.drawable.default_image);
                text.setVisibility(View.VISIBLE);
                detail.setVisibility(View.GONE);
                int width = attachment.width;
                int height = attachment.height;
                // A missing size from the server falls back to a square of portraitSizeL on each
                // side.
                if (width == 0 || height == 0) {
                    width = Constants.portraitSizeL;
                    height = Constants.portraitSizeL;
                }
                // Fits the longer side to portraitSizeL, called L here, and keeps the aspect
                // ratio. An 800×400 image becomes L wide and L/2 high, and a 300×900 image becomes
                // L/3 wide and L high when L is below 900. Images already within L keep their
                // size.
                if (width > Constants.portraitSizeL || height > Constants.portraitSizeL) {
                    if (width > height) {
                        height = (int) (Constants.portraitSizeL * 1.0 / width * height);
                        width = Constants.portraitSizeL;
                    } else {
                        width = (int) (Constants.portraitSizeL * 1.0 / height * width);
                        height = Constants.portraitSizeL;
                    }
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) attachmentTypeImage.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                attachmentTypeImage.setLayoutParams(layoutParams);
                // A scaled preview is stored beside the full file with a "_preview" suffix and is
                // preferred when present. If neither file exists, the preview at the computed size
                // is downloaded to that path.
                String imagePreviewPath = filePath + "_preview";
                File imagePreviewFile = new File(imagePreviewPath);
                if (exists || imagePreviewFile.exists()) {
                    String loadFilePath = imagePreviewFile.exists() ? imagePreviewPath : filePath;
                    BOImageLoader.getInstance().DisplayLocalFile(loadFilePath, attachmentTypeImage, width, height);
                } else {
                    String imageUrl = TaskForceApplication.getPreviewImageUrl(_taskId, attachment.id, width, height);
                    _downloadPool.addTask(attachment, imageUrl, imagePreviewPath);
                }
                break;
            case GIF:
                recordView.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                attachmentTypeImage.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                detail.setVisibility(View.GONE);
                // A GIF needs the full file. It is downloaded again when it is missing or zero
                // bytes long, otherwise it is displayed from disk.
                if (!exists || attachmentFile.length() == 0) {
                    _downloadPool.addTask(attachment, TaskForceApplication.getAttachmentUrl(_taskId, attachment.id), filePath);
                } else {
                    gifView.setImageURI(Uri.fromFile(attachmentFile));
                }
                break;
            case VIDEO:
                recordView.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                attachmentTypeImage.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                detail.setVisibility(View.VISIBLE);
                // The type icon depends on the MIME type and on whether the file is already local.
                attachmentTypeImage.setImageResource(AttachmentExtension.getTypeIconResourceId(attachment.mimeType, exists));
                break;
            case AUDIO:
                recordView.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                attachmentTypeImage.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                detail.setVisibility(View.VISIBLE);
                attachmentTypeImage.setImageResource(AttachmentExtension.getTypeIconResourceId(attachment.mimeType, exists));
                break;
            case FILE:
                recordView.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                attachmentTypeImage.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
                detail.setVisibility(View.VISIBLE);
                attachmentTypeImage.setImageResource(AttachmentExtension.getTypeIconResourceId(attachment.mimeType, exists));
                // Replaces the fixed size an image row may have set with wrap_content, so a row
                // recycled from an image does not keep the image's dimensions.
                attachmentTypeImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                break;
            case RECORD:
                recordView.setVisibility(View.VISIBLE);
                attachmentTypeImage.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                detail.setVisibility(View.VISIBLE);
                // An undownloaded record is only queued. The animation, duration and width are set
                // on a later redraw once the file exists.
                if (!exists) {
                    _downloadPool.addTask(attachment, TaskForceApplication.getAttachmentUrl(_taskId, attachment.id), filePath);
                } else {
                    // Only the row whose attachment id matches the player's current record
                    // animates. Every other row shows the idle image.
                    if (_player.getCurrentPlayRecord() != null && attachment.id.equals(_player.getCurrentPlayRecord().getId())) {
                        recordView.startCustomAnimation(R.drawable.ic_moment_record_animation);
                    } else {
                        recordView.endCustomAnimation(R.drawable.moment_play_record_2);
                    }
                    // attachment.duration is in seconds and is converted to milliseconds for the
                    // view and for the width calculation.
                    recordView.setDuration((long) attachment.duration * 1000);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordView.getLayoutParams();
                    params.width = computeRecordViewLength((long) attachment.duration * 1000);
                    recordView.setLayoutParams(params);
                }
                // Records hide the file name and progress text inside the detail area, leaving
                // only the size slot, which initAttachmentStatus leaves blank when a duration is
                // set.
                detail.findViewById(R.id.file_name).setVisibility(View.GONE);
                detail.findViewById(R.id.progress_text).setVisibility(View.GONE);
                break;
            case LOCATION:
                holder.locationView.setVisibility(View.VISIBLE);
                holder.locationView.setAddress(attachment.address);
                recordView.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                detail.setVisibility(View.GONE);
                attachmentTypeImage.setVisibility(View.GONE);
                break;
            default:
                recordView.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                detail.setVisibility(View.GONE);
                attachmentTypeImage.setVisibility(View.GONE);
                holder.locationView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * True when the view's tag is an attachment with this id. In getView the tags were set to this
     * same attachment just before, so the check holds there.
     */
    private boolean matchId(Guid id, View view) {
        return ((Attachment) view.getTag()).id.equals(id);
    }

    /**
     * Derives the download status from the disk. It is DOWNLOADED when the full file exists or,
     * for images, the preview file exists, and NOTDOWNLOAD otherwise. Then it fills in the name,
     * the size text and visibility.
     */
    private void initAttachmentStatus(Attachment attachment, TextView name, TextView size, TextView progress) {
        String filePath = AttachmentDirectory.getTaskForceAttachmentPath(_taskId, attachment.id.toString());
        File file = new File(filePath);
        boolean existFile = file.exists();
        boolean existImagePreviewFile = false;
        if (attachment.type == AttachmentType.IMAGE) {
            String imagePreviewPath = filePath + "_preview";
            File imagePreviewFile = new File(imagePreviewPath);
            existImagePreviewFile = imagePreviewFile.exists();
        }
        if (!existFile && !existImagePreviewFile) {
            if (existFile && existImagePreviewFile) {
                attachment.status = DownloadStatus.DOWNLOADING;
            } else {
                attachment.status = DownloadStatus.NOTDOWNLOAD;
            }
        } else {
            attachment.status = DownloadStatus.DOWNLOADED;
        }
        // Both file-based statuses keep the bar hidden and clear leftover percent text. Only
        // DOWNLOADING on a non-image would show it.
        attachment.progressBar.setVisibility(View.GONE);
        switch (attachment.status) {
            case DOWNLOADED:
                attachment.progressBar.setVisibility(View.GONE);
                progress.setText("");
                break;
            case NOTDOWNLOAD:
                attachment.progressBar.setVisibility(View.GONE);
                progress.setText("");
                break;
            case DOWNLOADING:
                if (attachment.type == AttachmentType.IMAGE) {
                    attachment.progressBar.setVisibility(View.GONE);
                } else {
                    attachment.progressBar.setVisibility(View.VISIBLE);
                }
                break;
            default:
                Logger.error("TaskLogAdapter", "Unknown AttachmentStatus " + attachment.status);
                break;
        }
        name.setVisibility(matchId(attachment.id, name) ? View.VISIBLE : View.GONE);
        size.setVisibility(matchId(attachment.id, size) ? View.VISIBLE : View.GONE);
        progress.setVisibility(matchId(attachment.id, progress) ? View.VISIBLE : View.GONE);
        name.setText(attachment.name);
        // Attachments with a duration, such as records, show no size text.
        if (attachment.duration != 0) {
            size.setText("");
        } else {
            size.setText(computeFileSize(attachment.size));
        }
    }

    /**
     * Formats a byte count with up to two decimals, using 1024 as the step. For example, 1024
     * gives "1024 B" because the test is strictly greater, 1500 gives "1.46 KB", and 3145728 gives
     * "3 MB". DecimalFormat uses the default locale's separators.
     */
    private static String computeFileSize(long size) {
        DecimalFormat formater = new DecimalFormat();
        formater.setMaximumFractionDigits(2);
        String s;
        if (size > 1024) {
            float kbSize = size / 1024f;
            if (kbSize > 1024) {
                float mbSize = kbSize / 1024f;
                s = formater.format(mbSize) + " MB";
            } else {
                s = formater.format(kbSize) + " KB";
            }
        } else {
            s = String.valueOf(size) + " B";
        }
        return s;
    }

    /**
     * Skips the update unless the row's progress bar is still tagged with this attachment, because
     * a recycled row may now show another one. Images never show progress. Other types show the
     * bar and a percent label, so 42 becomes "42%" against the maximum of 100 set in getView.
     */
    @Override
    public void onPublishProgress(final int progress, final Attachment attachment) {
        if (attachment.id.equals(((Attachment) attachment.progressBar.getTag()).id)) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    if (attachment.type == AttachmentType.IMAGE) {
                        attachment.progressBar.setVisibility(View.GONE);
                        attachment.progressText.setVisibility(View.GONE);
                    } else {
                        if (attachment.progressBar.getVisibility() != View.VISIBLE) {
                            attachment.progressBar.setVisibility(View.VISIBLE);
                            attachment.progressText.setVisibility(View.VISIBLE);
                        }
                        attachment.progressBar.setProgress(progress);
                        attachment.progressText.setText(String.valueOf(progress) + "%");
                    }
                }
            });
        }
    }

    /**
     * Same recycled-row guard. On success the progress views are hidden and the rows redrawn so
     * initAttachmentView shows the downloaded file. Failures change nothing.
     */
    @Override
    public void completed(Attachment attachment, boolean isSucceeded) {
        if (attachment.id.equals(((Attachment) attachment.progressBar.getTag()).id)) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isSucceeded) {
                        attachment.progressText.setVisibility(View.GONE);
                        attachment.progressBar.setVisibility(View.GONE);
                        if (((TaskLogActivity) _activity).getListView() != null) {
                            ((TaskLogActivity) _activity).getListView().getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                            updateDate();
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Upload completion needs no row changes here.
     */
    @Override
    public void completed(Attachment attachment, boolean isSucceeded, Date uploadDate) {

    }

    /**
     * On success the task's timestamp advances, the pending copy is dropped from the local
     * database, and the entry becomes SENT, which hides both status marks.
     */
    @Override
    public void onSendSuccessful(Guid taskId, Date timestamp, Object message) {
        TaskLog taskLog = (TaskLog) message;
        generalTask.timestamp = timestamp;
        SendBox.deleteTaskLogFromDb(_activity, taskLog.id);
        taskLog.status = TaskLogSendStatus.SENT;
        updateDate();
        notifyDataSetChanged();
    }

    /**
     * The failed status is written to the database as well, so the retry mark remains after the
     * screen is reopened.
     */
    @Override
    public void onSendFailed(Guid taskId, Object message) {
        TaskLog taskLog = (TaskLog) message;
        taskLog.status = TaskLogSendStatus.SENDFAILED;
        SendBox.updateTaskLogStatusInDb(_activity, taskLog.id, taskLog.status);
        updateDate();
        notifyDataSetChanged();
    }

    @Override
    public void onPreview(Object message) {
    }

    /**
     * Reads the current music-stream volume from AudioManager.
     */
    private int getVolumeValue() {
        AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return value;
    }

    public void releaseMedia() {
        stopMedia();
    }

    /**
     * Acts only while a record is playing. It releases the player, drops the proximity sensor
     * registered in clickRecord, and redraws so the animation stops.
     */
    public void stopMedia() {
        if (_player != null && _player.isPlaying()) {
            _player.release();
            ((TaskLogActivity) _activity).unregisterProximinySensor();
            updateDate();
            notifyDataSetChanged();
        }
    }

    /**
     * Gives a base of 80dp plus an equal share per second of the remaining width, where the
     * remaining width is the screen minus 50dp twice and minus the base, spread over 60 seconds.
     * If dp2px maps 1dp to 3px on a 1080px screen, that is 9px per second, so 10 s gives 330px and
     * 60 s gives 780px. Whole seconds only, because duration/1000 truncates.
     */
    private int computeRecordViewLength(long duration) {
        int screenWidth = DensityUtils.getScreenWidth(_activity) - DensityUtils.dp2px(50);
        int standardRecordWidth = DensityUtils.dp2px(80);
        return (int) (standardRecordWidth + ((screenWidth - standardRecordWidth - DensityUtils.dp2px(50)) * 1.0 / 60) * (duration / 1000));
    }

    public RecordPlayer getRecordPlayer() {
        return _player;
    }

    public GeneralTask getGeneralTask() {
        return generalTask;
    }

    /**
     * Replaces the task used for badge-dialog extras and for timestamp updates after a send.
     */
    public void setGeneralTask(GeneralTask generalTask) {
        this.generalTask = generalTask;
    }
}
