/*
 * Binds one talk's messages to a ListView and wires each row's taps to viewing, playing,
 * forwarding, copying, resending or deleting. There are three row layouts: system, sent by the
 * current user, and received. getView inflates or reuses a row through ViewHolder, parses the
 * message's first attachment on first use, and shows a timestamp when the gap to the previous
 * message exceeds five minutes. It then loads the avatar asynchronously and fills in the
 * attachment view, queuing a download on the shared DownloadPool when the local file is missing.
 * The adapter registers itself as each attachment's listener, so download progress and completion
 * come back through onPublishProgress and completed, and one RecordPlayer decides which voice row
 * animates. Delete, resend and send callbacks reload the list from MessageDB through setData,
 * which re-sorts it.
 */
package mimeno.talktime.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.StorageUtility;
import android.common.audio.RecordPlayer;
import android.common.json.JsonUtility;
import android.common.log.Logger;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.common.Constants;
import mimeno.talktime.ui.MessageListActivity;
import mimeno.talktime.ui.R;
import mimeno.talktime.ui.TalkTimeApplication;
import mimeno.talktime.ui.action.MyURLSpan;
import mimeno.talktime.ui.action.SendMessage;

import collaboration.common.emoji.Emoji;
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
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.messagecallback.OnSendingCompleted;
import collaboration.infrastructure.time.TimeFormatCenter;
import collaboration.infrastructure.ui.CollaborationIntentCenter;
import collaboration.infrastructure.ui.UserDetailDialog;
import collaboration.infrastructure.ui.download.AttachmentDirectory;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.util.DialogUtility;
import collaboration.infrastructure.ui.util.ImageUtils;
import collaboration.infrastructure.ui.util.OfficeUtil;
import collaboration.infrastructure.ui.util.SkypeUtils;
import collaboration.infrastructure.ui.util.TextSizeFormatUtil;
import collaboration.infrastructure.ui.view.BitmapMemoryImageView;
import collaboration.infrastructure.ui.view.LocationView;
import collaboration.infrastructure.ui.view.PlayRecordView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.garmedor.talktime.database.MessageDB;
import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.entity.MessageSendStatus;
import com.garmedor.talktime.entity.MessageType;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements AttachmentStatusListener so getView can install the adapter itself as every bound
 * attachment's listener; DownloadPool progress and completion then return to this class rather
 * than to the row.
 */
public class MessageAdapter extends BaseAdapter implements AttachmentStatusListener {

    private Context _context;
    private LayoutInflater inflater;
    private ArrayList<MessageEntity> messageList;
    /**
     * Fetched once at construction and used for every row's avatar and nickname lookup, each
     * answered through an asynchronous callback.
     */
    private DirectoryRepository _dir = CollaborationHeart
            .getDirectoryRepository();
    /**
     * Set only through setData. Every attachment path and URL in this class is built from it, so
     * it must be set before a row carrying an attachment is drawn.
     */
    private Guid _talkId;
    /**
     * The one player shared by all voice rows. getView, completed and initAttachmentView compare
     * its current record id with each attachment id to choose between the playing and the idle
     * animation.
     */
    private RecordPlayer _player;

    /**
     * Set only through setListView; playRecord changes its transcript mode, so it must be set
     * before any voice message is tapped.
     */
    private ListView listView;
    /**
     * One pool for every download a row starts, whether a preview image, a GIF, a voice file or a
     * tapped file; each task carries the attachment, so progress reaches this adapter through the
     * attachment's listener.
     */
    private DownloadPool _downloadPool;
    private Activity _activity;
    /**
     * Overwritten by every getView call, so it holds the last position the list drew, not the row
     * of any one attachment; completed scrolls the list to this position after a download
     * finishes.
     */
    private int _position;

    /**
     * Created on the thread that builds the adapter; onPublishProgress posts progress-bar updates
     * through it so that view changes run on that thread's looper.
     */
    private Handler _handler = new Handler();

    public static final int REQUEST_CODE_OPENFILE_FROM_OTHERAPP = 121;
    /**
     * Kept so the item-click listener created in displayResendMessageDialog can dismiss the dialog
     * that contains it after any choice.
     */
    private Dialog dialog;

    /**
     * pActivity must be a MessageListActivity, because the playback callback, completed,
     * playRecord, stopPlayRecord and the forward action all cast it to that class.
     */
    public MessageAdapter(Activity pActivity, Context context) {
        _context = context;
        this.inflater = LayoutInflater.from(context);
        messageList = new ArrayList<MessageEntity>();

        _activity = pActivity;

        _downloadPool = new DownloadPool(_activity, 128);

        // When a voice message finishes, the proximity sensor is released and every row is
        // rebound, so the finished row switches from the playing animation to the idle one.
        _player = new RecordPlayer(new RecordPlayer.OnRecordPlayCompleted() {
            @Override
            public void playCompleted(RecordPlayer.Record record) {
                ((MessageListActivity) _activity).unregisterProximinySensor();
                notifyDataSetChanged();
            }
        });
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * The caller's list becomes the backing list itself and is sorted in place, with a
     * MessageEntity instance acting as the comparator; later addData calls append to that same
     * list object.
     */
    public void setData(ArrayList<MessageEntity> list, Guid talkId) {
        messageList = list;
        this._talkId = talkId;
        Collections.sort(messageList, new MessageEntity());
        this.notifyDataSetChanged();
    }

    /**
     * Appends without sorting, so a message added here stays last until the next setData call
     * re-sorts the whole list.
     */
    public void addData(MessageEntity message) {
        messageList.add(message);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public MessageEntity getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must match the three values returned by getItemViewType, because ListView keeps one recycle
     * pool per type and expects every type to lie below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * 0 means a system message, 1 a message whose creator is the logged-in user, and 2 any other
     * creator. For non-system messages CreatorUserId must not be null, or equals will throw.
     */
    @Override
    public int getItemViewType(int position) {
        MessageEntity entity = getItem(position);
        return entity.Type == MessageType.System ? 0 : entity.CreatorUserId
                .equals(TalkTimeApplication.getUserId(_context)) ? 1 : 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Stored for completed, which scrolls back to the last drawn position once a download
        // finishes.
        _position = position;
        int type = getItemViewType(position);
        final ViewHolder holder;
        // Each holder is built once per inflated row and stored as the row's tag. A recycled
        // convertView always comes from the same view type, so its holder already points at the
        // right child views.
        if (convertView == null) {
            holder = new ViewHolder();
            // System rows look up only a few views and leave the rest of the holder null. The
            // early return for system messages further down is what keeps those null fields from
            // ever being touched.
            if (type == 0) {
                convertView = inflater.inflate(R.layout.message_item, null);
                holder.systemText = (TextView) convertView
                        .findViewById(R.id.system_text);
                holder.fileIcon = (ImageView) convertView
                        .findViewById(R.id.attachment_type_icon);
                holder.avatar = (BitmapMemoryImageView) convertView
                        .findViewById(R.id.sent_avatar);
            } else if (type == 1) {
                // Sent rows have no recordView or recordUnreadTag. Every use of those two fields
                // is guarded by a null check, or sits inside such a check, for that reason.
                convertView = inflater.inflate(R.layout.send_message_item, null);
                holder.avatar = (BitmapMemoryImageView) convertView
                        .findViewById(R.id.sent_avatar);
                holder.text = (EmojiTextView) convertView.findViewById(R.id.sent_text);
                holder.image = (BitmapMemoryImageView) convertView
                        .findViewById(R.id.sent_image);
                holder.gif = (GifImageView) convertView
                        .findViewById(R.id.sent_gif);
                holder.record = (PlayRecordView) convertView
                        .findViewById(R.id.sent_record);
                holder.duration = (TextView) convertView
                        .findViewById(R.id.sent_duration);
                holder.status = (ImageView) convertView
                        .findViewById(R.id.send_status);
                holder.loading = convertView.findViewById(R.id.send_loading);
                holder.group = convertView.findViewById(R.id.sent_group);
                holder.location = (LocationView) convertView
                        .findViewById(R.id.sent_location);
                holder.fileRootView = (RelativeLayout) convertView
                        .findViewById(R.id.send_file);
                holder.fileIcon = (ImageView) convertView
                        .findViewById(R.id.attachment_type_icon);
                holder.fileNameTv = (TextView) convertView
                        .findViewById(R.id.file_name);
                holder.fileSizeTv = (TextView) convertView
                        .findViewById(R.id.file_size);
                holder.fileProgressTv = (TextView) convertView
                        .findViewById(R.id.progress_text);
                holder.fileProgressBar = (ProgressBar) convertView
                        .findViewById(R.id.progress);
                holder.tvNickName = (TextView) convertView
                        .findViewById(R.id.tv_nick_name);
                holder.skypeRootView = (RelativeLayout) convertView.findViewById(R.id.send_skype);
                holder.skypeIcon = (ImageView) convertView
                        .findViewById(R.id.skype_icon);
                holder.skypePrompt = (TextView) convertView
                        .findViewById(R.id.skype_prompt);
            } else if (type == 2) {
                // Received rows add the record container and the unread marker, which sent rows
                // lack.
                convertView = inflater.inflate(R.layout.receive_message_item, null);
                holder.avatar = (BitmapMemoryImageView) convertView.findViewById(R.id.received_avatar);
                holder.text = (EmojiTextView) convertView.findViewById(R.id.received_text);
                holder.image = (BitmapMemoryImageView) convertView.findViewById(R.id.received_image);
                holder.gif = (GifImageView) convertView
                        .findViewById(R.id.received_gif);
                holder.record = (PlayRecordView) convertView
                        .findViewById(R.id.received_record);
                holder.recordView = (RelativeLayout) convertView.findViewById(R.id.recordRl);
                holder.recordUnreadTag = (ImageView) convertView.findViewById(R.id.unread_tag);
                holder.duration = (TextView) convertView
                        .findViewById(R.id.received_duration);
                holder.status = (ImageView) convertView
                        .findViewById(R.id.received_status);
                holder.loading = convertView.findViewById(R.id.received_loading);
                holder.group = convertView.findViewById(R.id.received_group);
                holder.location = (LocationView) convertView
                        .findViewById(R.id.received_location);
                holder.fileRootView = (RelativeLayout) convertView
                        .findViewById(R.id.received_file);
                holder.fileIcon = (ImageView) convertView
                        .findViewById(R.id.attachment_type_icon);
                holder.fileNameTv = (TextView) convertView
                        .findViewById(R.id.file_name);
                holder.fileSizeTv = (TextView) convertView
                        .findViewById(R.id.file_size);
                holder.fileProgressTv = (TextView) convertView
                        .findViewById(R.id.progress_text);
                holder.fileProgressBar = (ProgressBar) convertView
                        .findViewById(R.id.progress);
                holder.tvNickName = (TextView) convertView
                        .findViewById(R.id.tv_nick_name);
                holder.skypeRootView = (RelativeLayout) convertView.findViewById(R.id.received_skype);
                holder.skypeIcon = (ImageView) convertView
                        .findViewById(R.id.skype_icon);
                holder.skypePrompt = (TextView) convertView
                        .findViewById(R.id.skype_prompt);
            }
            // Looked up outside the type branches because all three layouts provide a time view.
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Font sizes are reapplied on every bind, not only at inflation, so a recycled row picks
        // up a text-size setting changed since it was created.
        TextSizeFormatUtil.setDetailSize(LoginConfiguration.getDefaultTextSize(_context),
                holder.time);
        if (type == 0) {
            TextSizeFormatUtil.setTitleSize(LoginConfiguration.getDefaultTextSize(_context),
                    holder.systemText);
        } else if (type == 1) {
            TextSizeFormatUtil.setTitleSize(LoginConfiguration.getDefaultTextSize(_context),
                    holder.text, holder.fileNameTv, holder.tvNickName,
                    holder.record.textView, holder.location.address);
            TextSizeFormatUtil.setContentSize(LoginConfiguration.getDefaultTextSize(_context),
                    holder.fileSizeTv);
            TextSizeFormatUtil.setDetailSize(LoginConfiguration.getDefaultTextSize(_context),
                    holder.duration, holder.fileProgressTv);

        } else if (type == 2) {
            TextSizeFormatUtil.setTitleSize(LoginConfiguration.getDefaultTextSize(_context),
                    holder.text, holder.fileNameTv, holder.tvNickName,
                    holder.record.textView, holder.location.address);
            TextSizeFormatUtil.setContentSize(LoginConfiguration.getDefaultTextSize(_context),
                    holder.fileSizeTv);
            TextSizeFormatUtil.setDetailSize(LoginConfiguration.getDefaultTextSize(_context),
                    holder.duration, holder.fileProgressTv);

        }


        final MessageEntity message = getItem(position);
        // The attachment is parsed once and cached on the entity, and only the first element is
        // kept. A JSON error leaves it null, so the row then shows only its text.
        if (message.attachment == null && !TextUtils.isEmpty(message.AttachmentsJson)) {
            try {
                ArrayList<Attachment> attachmentList = Attachment.deserialize(new JSONObject(message.AttachmentsJson));
                if (attachmentList != null && !attachmentList.isEmpty()) {
                    message.attachment = attachmentList.get(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        holder._currentMessage = message;
        // The time view is filled for every row but shown only when needed. For the first row it
        // always shows. For others it shows when this message is more than 300000 ms newer than
        // the previous one: a gap of 300001 ms shows it, while a gap of exactly 300000 ms keeps it
        // hidden.
        holder.time.setText(TimeFormatCenter.timeFormat(TimeFormatCenter.TimeFormatType.InstantTalkDetail, message.CreatedDate, true));
        holder.time.setVisibility(View.GONE);
        if (position > 0) {
            long timeDiff5Min = 300000L; //大于5分钟的消息上方显示间隔时间
            long timeDiff = message.CreatedDate.getTime()
                    - getItem(position - 1).CreatedDate.getTime();
            if (timeDiff > timeDiff5Min) {
                holder.time.setVisibility(View.VISIBLE);
            }
        } else {
            holder.time.setVisibility(View.VISIBLE);
        }

        // System messages end here, after their text and timestamp, so none of the null holder
        // fields of that layout are reached.
        if (message.Type.equals(MessageType.System)) {
            holder.systemText.setText(Emoji.getSpanned(message.Text));
            return convertView;
        }

        // Nicknames appear only on received rows, and only when the directory setting for this
        // talk turns them on; sent rows always hide the view.
        if ((getItemViewType(position) == 2) && DirectoryConfiguration.isShowGroupMemberNickName(_activity, _talkId)) {
            holder.tvNickName.setVisibility(View.VISIBLE);
        } else {
            holder.tvNickName.setVisibility(View.GONE);
        }

        // The send state is read from the database on every bind rather than from the entity.
        // SendFailed shows the retry icon, Sending shows the spinner, and any other value,
        // including null, hides both.
        MessageSendStatus status = MessageDB.getMessageSendStatus(
                _context, message.Id);

        if (MessageSendStatus.SendFailed.equals(status)) {
            holder.status.setVisibility(View.VISIBLE);
            holder.loading.setVisibility(View.GONE);
        } else if (MessageSendStatus.Sending.equals(status)) {
            holder.status.setVisibility(View.GONE);
            holder.loading.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
            holder.loading.setVisibility(View.GONE);
        }

        // Rows are reused for other messages, so the click and long-click listeners read the
        // message from this tag at click time instead of relying on what was bound earlier.
        holder.group.setTag(message);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(_activity, UserDetailDialog.class);
                intent.putExtra("UserId", message.CreatorUserId);
                _activity.startActivity(intent);
            }
        });
        // Reset before the asynchronous lookup so a recycled row never shows the previous sender's
        // portrait while the new one loads.
        holder.avatar.setImageResource(R.drawable.default_avatar);
        _dir.getUser(message.CreatorUserId, new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser user, boolean fromNetwork) {
                // The lookup can answer after the row has been rebound to another message. The
                // identity check against _currentMessage drops such late results, so a portrait or
                // name never lands on the wrong message.
                if(holder._currentMessage == message) {
                    String url = CollaborationHeart.getDirectoryImageHub().getImageUrl(user.portraitId, 7, Constants.portraitSizeS, Constants.portraitSizeS, "png");
                    BOImageLoader.getInstance().DisplayImage(url, holder.avatar);
                    holder.portraitId = user.portraitId;
                    holder.tvNickName.setText(user.name);
                }
            }

            @Override
            public void onFailure() {
                Logger.error("MessageAdapter", "Failed to get user from DirectoryRepository:" + message.CreatorUserId.toString());
            }
        });
        // Messages of unknown type get a fixed placeholder string instead of their text.
        if (message.Type == MessageType.UnKnown) {
            holder.text
                    .setText(_context
                            .getString(R.string.unsupport_message_or_attachment_type));
        } else {
            holder.text.setText(message.Text);

            // When the displayed text is Spannable, it is copied and stripped of all spans. A
            // MyURLSpan is then set over each original URLSpan's exact range, so taps on links go
            // through MyURLSpan instead of the default link handling.
            CharSequence cs = holder.text.getText();
            if (cs instanceof Spannable) {
                Spannable sb = (Spannable) cs;
                URLSpan[] urls = sb.getSpans(0, cs.length(), URLSpan.class);
                SpannableStringBuilder ss = new SpannableStringBuilder(sb);
                ss.clearSpans();
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), _context);
                    ss.setSpan(myURLSpan, sb.getSpanStart(url), sb.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.text.setText(ss);
            }
        }
        // Reset to the default picture on every bind, because a recycled file row would otherwise
        // keep the icon of its previous file.
        holder.fileIcon
                .setImageBitmap(ImageUtils
                        .readBitMap(
                                _context,
                                R.drawable.default_image));
        // Every attachment view is hidden first; initAttachmentView then shows only the one view
        // matching this attachment, so a recycled row never keeps the previous message's image,
        // record or file view.
        setAttachmentViewHidden(holder);
        final Attachment attachment = message.attachment;
        // An UNKNOWN attachment only replaces the text. Otherwise the row type is stored in
        // isEndType for completed, which uses it to choose sent or received animations. The
        // adapter is also set as listener, but views are built only when the attachment has a
        // non-empty id.
        if (attachment != null) {
            if (attachment.type == AttachmentType.UNKNOWN) {
                holder.text
                        .setText(_context
                                .getString(R.string.unsupport_message_or_attachment_type));
            } else {
                attachment.isEndType = type;
                attachment.listener = this;
                if (!Guid.isNullOrEmpty(attachment.id)) {
                    boolean isBroadCast = message.broadcast;
                    initAttachmentView(holder, holder.image, holder.gif, holder.record,
                            attachment, holder.duration, holder.location, isBroadCast, type);
                }
            }
        }
        // Tapping the failure icon opens the same action dialog as a long press on the bubble.
        holder.status.setTag(message);
        holder.status.setOnClickListener(responseToResendMessage);
        // Always returns true, so a long press is consumed and never also fires the click listener
        // below.
        holder.group.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final MessageEntity message = (MessageEntity) v.getTag();
                return resend(message);
            }
        });
        // Dispatches on the attachment type. IMAGE opens the viewer, RECORD plays, LOCATION opens
        // the map, AUDIO, FILE and VIDEO go to responseToFileView, and SKYPE hands its URL to
        // SkypeUtils. GIF and any other type fall to default and do nothing.
        holder.group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageEntity message = (MessageEntity) v.getTag();
                Attachment attachment = message.attachment;
                if (attachment != null) {
                    switch (attachment.type) {
                        case IMAGE:
                            didImageClicked(attachment);
                            break;
                        case RECORD:
                            clickRecord(message, holder.recordUnreadTag);
                            break;
                        case LOCATION:
                            if (!Guid.isNullOrEmpty(attachment.id)) {
                                Intent intent = new Intent(_context,
                                        LocationActivity.class);
                                intent.putExtra("Address", attachment.address);
                                intent.putExtra("Lat", attachment.latitude);
                                intent.putExtra("Lon", attachment.longitude);
                                _context.startActivity(intent);
                            }
                            break;
                        case AUDIO:
                        case FILE:
                            responseToFileView(message);
                            break;
                        case VIDEO:
                            responseToFileView(message);
                            break;
                        case SKYPE:
                            SkypeUtils.openOrDownLoad(attachment.skypeUrl);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        return convertView;

    }

    /**
     * Only acts when the attachment has an id. A FILE is copied under its own name into the
     * internal temp folder and opened with ACTION_VIEW; if the local copy is missing, a download
     * is queued instead. Any exception, including finding no app for the type, shows a toast.
     */
    private void didImageClicked(Attachment attachment) {
        if (!Guid.isNullOrEmpty(attachment.id)) {
            String filePath = AttachmentDirectory
                    .getTalkTimeAttachmentPath(_talkId,
                            attachment.id.toString());
            File attachmentFile = new File(filePath);
            if (attachment.type == AttachmentType.FILE) {
                try {
                    if (attachmentFile.exists()) {
                        File tempFolder = new File(CollaborationHeart
                                .getUserStorage().getInteranlTempPath());
                        if (!tempFolder.exists()) {
                            tempFolder.mkdirs();
                        }
                        File tempFile = new File(tempFolder, attachment.name);
                        StorageUtility.copyFile(new File(filePath), tempFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.fromFile(tempFile);
                        intent.setDataAndType(data, attachment.mimeType);
                        _context.startActivity(intent);
                    } else {
                        _downloadPool.addTask(attachment,
                                TalkTimeApplication.getAttachmentUrl(_talkId,
                                        attachment.id), filePath);
                    }
                } catch (Exception e) {
                    Toast.makeText(
                            _context,
                            R.string.no_app_for_this_file_type,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // Other types open the image viewer. The preview size is the attachment's size
                // fitted to the screen, and the viewer gets both the preview URL and the full URL,
                // plus the local path where the full file may be stored.
                int[] imageSize = ImageUtils
                        .getReSize(attachment.width,
                                attachment.height,
                                DensityUtils.getScreenWidth(_context),
                                DensityUtils
                                        .getScreenHeight(_context));
                String url = TalkTimeApplication.getAttachmentUrl(_talkId,
                        attachment.id);
                String previewUrl = TalkTimeApplication.getPreviewImageUrl(_talkId, attachment.id, imageSize[0], imageSize[1]);
                Intent intent = CollaborationIntentCenter.createImageDetailIntent(_context, previewUrl, url, filePath, (int) attachment.size);
                _context.startActivity(intent);
            }
        }
    }

    /**
     * Resets the attachment area of sent and received rows only, since system rows lack these
     * views. recordView is null on sent rows, hence the check. The duration text is cleared so a
     * recycled voice row shows no stale length.
     */
    private void setAttachmentViewHidden(ViewHolder holder) {
        holder.gif.setVisibility(View.GONE);
        holder.image.setVisibility(View.GONE);
        holder.record.setVisibility(View.GONE);
        holder.location.setVisibility(View.GONE);
        holder.fileRootView.setVisibility(View.GONE);
        holder.skypeRootView.setVisibility(View.GONE);
        if (holder.recordView != null) {
            holder.recordView.setVisibility(View.GONE);
        }
        holder.duration.setText("");

    }

    /**
     * Used by the long-click listener; returns true so the press counts as handled.
     */
    private boolean resend(final MessageEntity message) {
        displayResendMessageDialog(message);
        return true;
    }

    /**
     * Builds the menu from the stored send state. A sent message with no attachment, meaning an
     * empty string or "{}", offers Forward and Copy. A sent message with an attachment offers
     * Forward only when the file exists locally. An unsent or failed message offers Resend. Delete
     * is always last: a sent text gives [Forward, Copy, Delete], a failed one [Resend, Delete].
     */
    private void displayResendMessageDialog(final MessageEntity message) {
        final ArrayList<String> textList = new ArrayList<String>();
        if (MessageSendStatus.Sent == MessageDB.getMessageSendStatus(
                _context, message.Id)) {
            if (TextUtils.isEmpty(message.AttachmentsJson) || "{}".equals(message.AttachmentsJson)) {
                textList.add(_context.getResources().getString(R.string.forward));
                textList.add(_context.getResources().getString(R.string.copy_text));
            } else {//消息含有附件
                // A parse failure, or an empty attachment list, is caught and logged. The menu
                // then lacks Forward but still offers Delete.
                try {
                    JSONObject obj = new JSONObject(message.AttachmentsJson);
                    ArrayList<Attachment> attachments = Attachment.deserialize(obj);
                    Attachment attachmentEntity = attachments.get(0);
                    String path = AttachmentDirectory.getTalkTimeAttachmentPath(
                            _talkId, attachmentEntity.id.toString());
                    File allFileName = new File(path);
                    if (allFileName.exists()) {
                        textList.add(_context.getResources().getString(
                                R.string.forward));
                    }
                } catch (Exception e) {
                    Logger.error("MessageAdapter", "Failed to parse attachment json.");
                }
            }
        } else {
            textList.add(_context.getResources().getString(R.string.resend));
        }
        textList.add(_context.getResources().getString(R.string.delete));
        String[] texts = new String[textList.size()];
        texts = textList.toArray(texts);
        // The item at position p is handed to setAction as the 1-based index p+1. The labels are
        // read back from the clicked list's tag, not from the local array, and the dialog is
        // dismissed after any choice.
        dialog = DialogUtility.showNewDialog(_context, texts,
                new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        String[] listTexts = (String[]) parent.getTag();
                        switch (position) {
                            case 0:
                                setAction(1, listTexts, message);
                                break;
                            case 1:
                                setAction(2, listTexts, message);
                                break;
                            case 2:
                                setAction(3, listTexts, message);
                                break;
                            case 3:
                                setAction(4, listTexts, message);
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * index is 1-based, and the length check keeps it within the label array. The action is chosen
     * by comparing the label with the resource strings, so it follows the label's text and not its
     * position in the menu.
     */
    private void setAction(int index, String[] listTexts, MessageEntity message) {
        if (listTexts.length >= index) {
            String text = listTexts[index - 1];
            if (text.equals(_context.getResources().getString(R.string.delete))) {
                // Deletion removes the database row, then the downloaded attachment and its
                // "_preview" copy, which is the naming used for preview images in
                // initAttachmentView. A failure to delete a file is only printed.
                MessageDB.deleteMessage(_context, message.Id);
                if (!TextUtils.isEmpty(message.AttachmentsJson) && !"{}".equals(message.AttachmentsJson)) {
                    JSONObject attachmentsJson = JsonUtility.parseJsonObject(message.AttachmentsJson);
                    ArrayList<Attachment> attachments = Attachment.deserialize(attachmentsJson);
                    if (attachments != null && attachments.size() > 0) {
                        Attachment attachment = attachments.get(0);
                        String filePath = AttachmentDirectory.getTalkTimeAttachmentPath(_talkId, attachment.id.toString());
                        String previewFilePath = filePath + "_preview";
                        try {
                            StorageUtility.deleteFile(filePath);
                            StorageUtility.deleteFile(previewFilePath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reloads from the database, asking for one more message than is shown now (with
                // 20 rows it asks for 21), and hands the result to setData so the list is
                // re-sorted and redrawn.
                try {
                    ArrayList<MessageEntity> messages = MessageDB
                            .getMessages(_context, _talkId, getCount() + 1);
                    setData(messages, _talkId);
                } catch (Exception e) {
                    Logger.error("MessageAdapter", "Get message from db failed", e);
                }
            } else if (text.equals(_context.getResources().getString(
                    R.string.resend))) {
                resendMessage(message);
            } else if (text.equals(_context.getResources().getString(R.string.copy_text))) {
                String messageText = message.Text;
                if (!TextUtils.isEmpty(messageText)) {
                    // Before HONEYCOMB only the older text clipboard exists. From then on the text
                    // is stored as a ClipData with a fixed label.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(messageText);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copied Text", messageText);
                        clipboard.setPrimaryClip(clip);
                    }
                    Toast.makeText(_context, "文字已经复制到剪切板", Toast.LENGTH_LONG).show();
                }
            } else if (text.equals(_context.getResources().getString(R.string.forward))) {
                ((MessageListActivity) _activity).startForwardMessagePickFriend(message);
            }
        }
    }

    /**
     * Caches one row's child views. Fields missing from a layout stay null: system rows fill only
     * systemText, fileIcon, avatar and time, and sent rows lack recordView and recordUnreadTag.
     */
    class ViewHolder {
        BitmapMemoryImageView avatar;
        EmojiTextView text;
        TextView time;
        RelativeLayout recordView;
        BitmapMemoryImageView image;
        ImageView recordUnreadTag;
        PlayRecordView record;
        TextView duration;
        RelativeLayout fileRootView;
        RelativeLayout skypeRootView;
        ImageView fileIcon;
        TextView fileNameTv;
        TextView skypePrompt;
        ImageView skypeIcon;
        TextView fileSizeTv;
        TextView fileProgressTv;
        ProgressBar fileProgressBar;
        GifImageView gif;
        ImageView status;
        View loading;
        View group;
        LocationView location;

        TextView tvNickName;
        /**
         * for system message display
         */
        TextView systemText;

        Guid portraitId;

        /**
         * The message this holder was last bound to. Asynchronous callbacks compare it by identity
         * to detect that the row has since been reused.
         */
        MessageEntity _currentMessage;
    }

    /**
     * May be called off the UI thread. The update is posted only when the bar's tag still holds an
     * attachment with the same id; initAttachmentView retags the bar whenever a recycled row shows
     * another file. Progress 42 becomes the text "42%".
     */
    @Override
    public void onPublishProgress(final int progress, final Attachment attachment) {
        if (attachment.progressBar != null) {
            Attachment tag = (Attachment) attachment.progressBar.getTag();
            if (tag != null && attachment.id.equals(tag.id)) {
                _handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (attachment.progressBar.getVisibility() != View.VISIBLE) {
                            attachment.progressBar.setVisibility(View.VISIBLE);
                            attachment.progressText.setVisibility(View.VISIBLE);
                        }
                        attachment.progressBar.setProgress(progress);
                        attachment.progressText.setText(progress + "%");
                    }
                });
            }
        }
    }

    @Override
    public void completed(final Attachment attachment, final boolean isSucceeded) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isMine = false;
                if (isSucceeded) {
                    if (attachment.progressBar != null) {
                        Attachment tag = (Attachment) attachment.progressBar
                                .getTag();
                        if (tag != null && attachment.id.equals(tag.id)) {
                            attachment.progressBar
                                    .setVisibility(View.GONE);
                            attachment.progressText
                                    .setVisibility(View.GONE);
                        }
                    }
                    // Voice attachments reach here with the holder cached by initAttachmentView.
                    // The row is switched to its ready state, and a duration of 7.9 shows as 7"
                    // because the cast truncates. isMine stays false, so the sender flag is true
                    // only when isEndType is 1.
                    if (attachment.type == AttachmentType.RECORD
                            && attachment.viewHolder != null) {
                        ViewHolder viewHolder = (ViewHolder) attachment.viewHolder;
                        if (viewHolder.recordView != null) {
                            viewHolder.recordView.setVisibility(View.VISIBLE);
                        }
                        if (viewHolder.recordUnreadTag != null) {
                            viewHolder.recordUnreadTag.setVisibility(View.VISIBLE);
                        }
                        viewHolder.duration.setText(String
                                .valueOf((int) attachment.duration) + "\"");
                        viewHolder.record.imageView.setVisibility(View.VISIBLE);
                        viewHolder.record.progressBar.setVisibility(View.GONE);
                        int type = attachment.isEndType;
                        if (_player.getCurrentPlayRecord() != null
                                && attachment.id
                                .equals(_player.getCurrentPlayRecord()
                                        .getId())) {
                            viewHolder.record
                                    .startPlay(
                                            type == 1 ? true
                                                    : isMine,
                                            R.drawable.ic_send_record_animation,
                                            R.drawable.ic_receive_record_animation);
                        } else {
                            viewHolder.record
                                    .stopPlay(type == 1 ? true : isMine,
                                            R.drawable.sent_record_animation2,
                                            R.drawable.received_record_animation2);
                        }
                    }
                    // The full rebind that follows also redraws every visible row through getView.
                    // Transcript mode is set to normal, which scrolls to the bottom only when the
                    // list is already there, and the list then selects the last drawn position.
                    MessageAdapter.this.notifyDataSetChanged();
                    if (((MessageListActivity) _activity).getListView() != null) {
                        ((MessageListActivity) _activity).getListView().getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                        ((MessageListActivity) _activity).getListView().setSelection(_position);
                    }
                }


            }
        });
    }

    @Override
    public void completed(Attachment attachment, boolean isSucceeded, Date uploadDate) {

    }

    /**
     * isFullSize compares the local file's length with the declared size, because a partly
     * downloaded file also exists; exists alone is not enough for files and videos.
     */
    private void initAttachmentView(ViewHolder holder,
                                    ImageView imageView, GifImageView gifView, PlayRecordView recordView,
                                    Attachment attachment, TextView duration, LocationView locationView,
                                    boolean broadCast, int viewType) {
        String filePath = AttachmentDirectory.getTalkTimeAttachmentPath(_talkId, attachment.id.toString());
        File attachmentFile = new File(filePath);
        boolean exists = attachmentFile.exists();
        boolean isFullSize = attachmentFile.length() == attachment.size;
        switch (attachment.type) {
            // A GIF is shown only from a non-empty local file; otherwise the full file is queued
            // and the view stays empty until a later rebind.
            case GIF:
                gifView.setVisibility(View.VISIBLE);
                if (exists && attachmentFile.length() != 0) {
                    gifView.setImageURI(Uri.fromFile(attachmentFile));
                } else {
                    _downloadPool.addTask(attachment, TalkTimeApplication.getAttachmentUrl(_talkId, attachment.id),
                            filePath);
                }
                break;
            case IMAGE:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.default_image);
                // The bubble is fitted inside a portraitSizeL square while keeping the aspect
                // ratio, and unknown (zero) sizes become a full square. If the limit were 300, a
                // 1200x900 image gives height 300/1200*900 = 225 and width 300, and a 100x80 image
                // stays as it is.
                int width = attachment.width;
                int height = attachment.height;
                if (width == 0 || height == 0) {
                    width = Constants.portraitSizeL;
                    height = Constants.portraitSizeL;
                }
                if ((width > Constants.portraitSizeL)
                        || (height > Constants.portraitSizeL)) {
                    if (width > height) {
                        height = (int) (Constants.portraitSizeL * 1.0
                                / width * height);
                        width = Constants.portraitSizeL;
                    } else {
                        width = (int) (Constants.portraitSizeL * 1.0
                                / height * width);
                        height = Constants.portraitSizeL;
                    }
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                imageView.setLayoutParams(layoutParams);

                // The local preview is preferred over the full file when both exist. With neither,
                // only a preview at the bubble's size is downloaded, into the "_preview" path, so
                // the full image is fetched only by the viewer.
                String imagePreviewPath = filePath + "_preview";
                File imagePreviewFile = new File(imagePreviewPath);
                if (exists || imagePreviewFile.exists()) {
                    String loadFilePath = imagePreviewFile.exists() ? imagePreviewPath : filePath;
                    BOImageLoader.getInstance().DisplayLocalFile(loadFilePath, imageView, width, height);
                } else {
                    String imageUrl = TalkTimeApplication.getPreviewImageUrl(_talkId, attachment.id, width, height);
                    _downloadPool.addTask(attachment, imageUrl, imagePreviewPath);
                }
                break;
            case RECORD:
                // The holder is cached on the attachment so completed can update this row's record
                // views once the download ends.
                attachment.viewHolder = holder;
                recordView.setVisibility(View.VISIBLE);
                recordView.setTag(attachment.id);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(computeRecordViewLength((int) attachment.duration), RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                recordView.setLayoutParams(params);
                // An empty file counts as missing. When ready, received rows hide the unread
                // marker once the message has been played (broadcast), and the playing or idle
                // animation depends on whether the shared player's current record is this
                // attachment.
                if (exists && attachmentFile.length() != 0) {
                    // normal attachment
                    if (recordView.imageView != null) {
                        recordView.imageView.setVisibility(View.VISIBLE);
                    }
                    if (recordView.progressBar != null) {
                        recordView.progressBar.setVisibility(View.GONE);
                    }
                    if (holder.recordView != null) {
                        holder.recordView.setVisibility(View.VISIBLE);
                        if (broadCast) {
                            holder.recordUnreadTag.setVisibility(View.INVISIBLE);
                        } else {
                            holder.recordUnreadTag.setVisibility(View.VISIBLE);
                        }
                    }
                    duration.setText(String.valueOf((int) attachment.duration) + "\"");
                    if (_player.getCurrentPlayRecord() != null && attachment.id.equals(_player.getCurrentPlayRecord().getId())) {
                        holder.record.startPlay(attachment.isEndType == 1 ? true : false, R.drawable.ic_send_record_animation, R.drawable.ic_receive_record_animation);
                    } else {
                        holder.record.stopPlay(attachment.isEndType == 1 ? true : false, R.drawable.sent_record_animation2, R.drawable.received_record_animation2);
                    }
                } else {
                    // Without a usable file the play icon is swapped for a spinner, the duration
                    // is cleared, and the download is queued; completed restores the ready state.
                    duration.setText("");
                    if (recordView.imageView != null) {
                        recordView.imageView.setVisibility(View.GONE);
                    }
                    if (recordView.progressBar != null) {
                        recordView.progressBar.setVisibility(View.VISIBLE);
                    }
                    if (holder.recordView != null) {
                        holder.recordView.setVisibility(View.GONE);
                    }
                    _downloadPool.addTask(attachment, TalkTimeApplication.getAttachmentUrl(_talkId, attachment.id), filePath);
                }
                break;
            case LOCATION:
                locationView.setVisibility(View.VISIBLE);
                locationView.setAddress(attachment.address);
                break;
            // The row's progress bar is tagged with this attachment and linked to it, so
            // onPublishProgress and completed can check they still draw the right download on a
            // reused row.
            case AUDIO:
            case FILE:
                holder.fileRootView.setVisibility(View.VISIBLE);
                holder.fileProgressBar.setTag(attachment);
                attachment.progressBar = holder.fileProgressBar;
                attachment.progressText = holder.fileProgressTv;
                setFileStatus(attachment, exists && isFullSize, holder);
                break;
            case VIDEO:
                holder.fileRootView.setVisibility(View.VISIBLE);
                holder.fileProgressBar.setTag(attachment);
                attachment.progressBar = holder.fileProgressBar;
                attachment.progressText = holder.fileProgressTv;
                setFileStatus(attachment, exists && isFullSize, holder);
                break;
            case SKYPE:
                holder.skypeRootView.setVisibility(View.VISIBLE);
                // The icon depends on the row type passed in: 1 (sent) gets the green icon and
                // every other type the white one.
                if (viewType == 1) {
                    holder.skypeIcon.setBackgroundResource(R.drawable.skype_icon_green);
                } else {
                    holder.skypeIcon.setBackgroundResource(R.drawable.skype_icon_white);
                }
                holder.skypePrompt.setText(_context.getString(R.string.skype_attchment_type_prompt));
                break;
            case UNKNOWN:
                holder.text.setText(_context.getString(R.string.unsupport_message_or_attachment_type));
                break;
            default:
                holder.text.setText(_context.getString(R.string.unsupport_message_or_attachment_type));
                break;
        }
    }

    /**
     * exsit is true only for a complete local copy. Both branches hide the bar and clear the
     * progress text; they differ only in the stored status and the icon variant. The size line is
     * left blank when the attachment has a non-zero duration.
     */
    private void setFileStatus(Attachment attachment, boolean exsit,
                               ViewHolder holder) {
        if (exsit) {// has downloaded.
            attachment.status = DownloadStatus.DOWNLOADED;
            attachment.progressBar.setVisibility(View.GONE);
            holder.fileProgressTv.setText("");
            holder.fileIcon.setImageBitmap(getFileIcon(attachment.mimeType, true));
        } else {// not download
            attachment.status = DownloadStatus.NOTDOWNLOAD;
            attachment.progressBar.setVisibility(View.GONE);
            holder.fileProgressTv.setText("");
            holder.fileIcon.setImageBitmap(getFileIcon(attachment.mimeType, false));
        }
        holder.fileNameTv.setText(attachment.name);
        if (attachment.duration != 0) {
            holder.fileSizeTv.setText("");
        } else {
            holder.fileSizeTv.setText(computeFileSize(attachment.size));
        }
    }

    private Bitmap getFileIcon(String mimeType, boolean isDown) {
        return ImageUtils.readBitMap(_context, AttachmentExtension.getTypeIconResourceId(mimeType, isDown));
    }

    /**
     * The thresholds are strictly greater than 1024, with at most two fraction digits. So 1024
     * gives "1024 B", 1536 gives "1.5 KB" and 5242880 gives "5 MB". The number is formatted with
     * the default locale's symbols.
     */
    private String computeFileSize(long size) {
        DecimalFormat formater = new DecimalFormat();
        formater.setMaximumFractionDigits(2);
        String s = "";
        if (size > 1024) {
            float kbSize = size / 1024.0f;
            if (kbSize > 1024) {
                float mbSize = kbSize / 1024.0f;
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
     * Parses the JSON again rather than using the cached attachment, skipping empty, "{}" and "[]"
     * values. Only a RECORD attachment goes on to playRecord, and a parse error is just logged.
     */
    private void clickRecord(MessageEntity messageEntity, ImageView unreadTag) {
        Attachment attachmentEntity = null;
        if (!TextUtils.isEmpty(messageEntity.AttachmentsJson) && !messageEntity.AttachmentsJson.equals("{}")
                && !messageEntity.AttachmentsJson.equals("[]")) {
            try {
                ArrayList<Attachment> attachments = Attachment
                        .deserialize(new JSONObject(messageEntity.AttachmentsJson));
                attachmentEntity = attachments.get(0);
            } catch (JSONException e) {
                Logger.error("MessageAdapter", "Parse attachment failed", e);
            }
        }
        if (attachmentEntity != null && attachmentEntity.type.equals(AttachmentType.RECORD)) {
            playRecord(messageEntity, attachmentEntity, messageEntity.Id, unreadTag);
        }

    }

    /**
     * Does nothing until the file is downloaded and non-empty. The message is marked played in the
     * database and on the entity, so the rebind hides its unread marker. Transcript mode is set to
     * normal so starting playback does not force the list to the bottom.
     */
    private void playRecord(MessageEntity messageEntity, Attachment attachment, Guid messageId, ImageView unreadTag) {

        Guid id = attachment.id;
        String attachmentPath = AttachmentDirectory
                .getTalkTimeAttachmentPath(_talkId, attachment.id.toString());
        File file = new File(attachmentPath);

        if (file.exists() && file.length() > 0) {
            MessageDB.updateRecoderBroadCast(_context, messageId, true);
            messageEntity.broadcast = true;
            _player.playRecord(new RecordPlayer.Record(id, attachmentPath));
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            ((MessageListActivity) _activity).registerProximinySensor();
            notifyDataSetChanged();
        }
    }

    /**
     * Acts only while a record is playing: it releases the proximity sensor and the player, then
     * rebinds so the row returns to its idle animation.
     */
    public void stopPlayRecord() {
        if (_player != null && _player.isPlaying()) {
            ((MessageListActivity) _activity).unregisterProximinySensor();
            _player.release();
            notifyDataSetChanged();
        }
    }

    /**
     * One listener shared by all failure icons, which reads the message from the icon's tag set in
     * getView.
     */
    private View.OnClickListener responseToResendMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final MessageEntity message = (MessageEntity) v.getTag();
            displayResendMessageDialog(message);
        }

    };

    /**
     * The failed copy is deleted and the list reloaded first. The message is then sent again with
     * its original creator, text and attachment JSON, passing the local attachment file only if it
     * exists. sentCallback drives the later list updates.
     */
    private void resendMessage(MessageEntity message) {
        MessageDB.deleteMessage(_context, message.Id);
        ArrayList<MessageEntity> messages = MessageDB.getMessages(
                _context, _talkId, getCount() + 1);
        setData(messages, _talkId);
        File file = null;
        if (!TextUtils.isEmpty(message.AttachmentsJson) && !"{}".equals(message.AttachmentsJson)) {
            JSONObject attachmentsJson = JsonUtility.parseJsonObject(message.AttachmentsJson);
            ArrayList<Attachment> attachments = Attachment.deserialize(attachmentsJson);
            if (attachments != null && attachments.size() > 0) {
                Attachment attachment = attachments.get(0);
                String tempFilePath = AttachmentDirectory.getTalkTimeAttachmentPath(
                        _talkId, attachment.id.toString());
                file = new File(tempFilePath);
            }
        }
        SendMessage.generateMessageAndSend(_context, _talkId,
                message.CreatorUserId, message.Text, message.AttachmentsJson, file != null && file.exists() ? file : null, sentCallback);
    }

    /**
     * onPreview appends the outgoing message at once. Success and failure both reload from the
     * database, so the row's send state is read again from MessageDB on the next bind.
     */
    private OnSendingCompleted sentCallback = new OnSendingCompleted() {
        @Override
        public void onSendSuccessful(Guid id, Date dateTime, Object object) {
            MessageEntity message = (MessageEntity) object;
            try {
                ArrayList<MessageEntity> messages = MessageDB.getMessages(_activity, _talkId, getCount() + 1);
                setData(messages, _talkId);
            } catch (Exception e) {
                Logger.error("MessageAdapter", "Get message from db failed", e);
            }
        }

        @Override
        public void onSendFailed(Guid talkId, Object object) {
            MessageEntity message = (MessageEntity) object;
            try {
                ArrayList<MessageEntity> messages = MessageDB.getMessages(_context, _talkId, getCount() + 1);
                setData(messages, _talkId);
            } catch (Exception e) {
                Logger.error("MessageAdapter", "Get message from db failed", e);
            }
        }

        @Override
        public void onPreview(Object object) {
            MessageEntity message = (MessageEntity) object;
            addData(message);
        }
    };

    /**
     * The width grows linearly from 50dp at zero seconds to the screen width minus 50dp at 60
     * seconds. On a 1080px screen where 50dp is 150px, a 30-second record gives 150 +
     * (1080-300)/60*30 = 540px; longer records grow past that.
     */
    private int computeRecordViewLength(int duration) {
        int screenWidth = DensityUtils.getScreenWidth(_activity);
        int standardRecordWidth = DensityUtils.dp2px(50);
        int realWidth = (int) ((screenWidth - standardRecordWidth - DensityUtils.dp2px(50)) * 1.0 / 60 * duration + standardRecordWidth);
        return realWidth;
    }

    /**
     * Exposes the shared player so other classes work with the same instance whose current record
     * drives the row animations.
     */
    public RecordPlayer getRecordPlayer() {
        return _player;
    }

    /**
     * A local file whose length equals the declared size counts as complete. Complete images and
     * GIFs open in the image viewer, and other complete files go to OfficeUtil. An incomplete
     * non-image file is deleted and downloaded again from the start.
     */
    private void responseToFileView(MessageEntity entity) {
        Attachment attachment = entity.attachment;
        if (attachment != null) {
            String attachmentUrl = TalkTimeApplication.getAttachmentUrl(_talkId, attachment.id);
            String path = AttachmentDirectory.getTalkTimeAttachmentPath(
                    _talkId, attachment.id.toString());
            File file = new File(path);
            int[] imageSize = ImageUtils
                    .getReSize(attachment.width,
                            attachment.height,
                            DensityUtils.getScreenWidth(_context),
                            DensityUtils
                                    .getScreenHeight(_context));
            if (file.exists() && file.length() == attachment.size) {
                if (attachment.type.equals(AttachmentType.IMAGE) || attachment.type.equals(AttachmentType.GIF)) {
                    String previewUrl = TalkTimeApplication.getPreviewImageUrl(_talkId, attachment.id, imageSize[0], imageSize[1]);
                    Intent intent = CollaborationIntentCenter.createImageDetailIntent(_context, previewUrl, attachmentUrl, path, (int) attachment.size);
                    _context.startActivity(intent);
                } else {
                    OfficeUtil.openAppFile(_activity, path, attachment, false, _talkId, entity.Id, OfficeUtil.IdType.Talk);
                }
            } else {
                if (attachment.type.equals(AttachmentType.IMAGE) || attachment.type.equals(AttachmentType.GIF)) {
                    String previewUrl = TalkTimeApplication.getPreviewImageUrl(_talkId, attachment.id, imageSize[0], imageSize[1]);
                    Intent intent = CollaborationIntentCenter.createImageDetailIntent(_context, previewUrl, attachmentUrl, path, (int) attachment.size);
                    _context.startActivity(intent);
                } else {
                    if (file.exists()) {
                        file.delete();
                    }
                    _downloadPool.addTask(attachment, attachmentUrl, path);
                }
            }
        }
    }

    public interface SkypeSdkMessageTypeClickListener {
        void onSkypeSdkMessageClick(String extra);
    }
}
