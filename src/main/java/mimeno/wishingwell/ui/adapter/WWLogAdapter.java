/*
 * Backs the list of a wish's logs. setData puts in the first page and addData puts an older page
 * in front. addFiledData and appendMessage put failed or sending logs at the end, and
 * replaceMessage swaps a local log for the service's copy by id. getItemViewType picks one of six
 * row types from the log's attachment. getView builds the row layout once per type and keeps a
 * ViewHolder with either a plain TextView, for text and file rows, or a BaseCell for the other
 * types.
 */
package mimeno.wishingwell.ui.adapter;

import android.app.Activity;
import android.common.DateTimeUtility;
import android.common.Guid;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import mimeno.wishingwell.model.Wish;
import mimeno.wishingwell.model.WishLog;
import mimeno.wishingwell.ui.R;
import mimeno.wishingwell.ui.cells.BaseCell;
import mimeno.wishingwell.ui.cells.ChatGifCell;
import mimeno.wishingwell.ui.cells.ChatImageCell;
import mimeno.wishingwell.ui.cells.ChatLocationCell;
import mimeno.wishingwell.ui.cells.ChatRecordCell;
import mimeno.wishingwell.ui.utils.AndroidUtilities;
import mimeno.wishingwell.ui.utils.AttachmentManager;
import mimeno.wishingwell.ui.utils.MessagesController;

import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.time.TimeFormatCenter;
import collaboration.infrastructure.ui.util.OfficeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a wish's log, oldest first: who wrote it, when, and its text, file, or the cell of
 * its image, GIF, location or voice. A log still on its way shows a spinner; a failed one a mark
 * that sends it again.
 */
public class WWLogAdapter extends BaseAdapter {
    /**
     * Row type constants must stay within 0 to getViewTypeCount() - 1, because ListView uses them
     * as indexes of its recycling pools.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_FILE = 1;
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_GIF = 3;
    private static final int TYPE_LOCATION = 4;
    private static final int TYPE_RECORD = 5;

    private final Activity activity;
    private final List<WishLog> wishLogs = new ArrayList<WishLog>();
    private Wish wish;
    /**
     * Used for resending, opening files and binding cells, so it must be set before rows are
     * bound.
     */
    private Guid wishId;

    public WWLogAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setWish(Wish wish) {
        this.wish = wish;
    }

    public void setWishId(Guid wishId) {
        this.wishId = wishId;
    }

    /** The first page: replaces the rows. */
    public void setData(List<WishLog> logs) {
        wishLogs.clear();
        wishLogs.addAll(logs);
        notifyDataSetChanged();
    }

    /** An older page: goes before the rows. */
    public void addData(List<WishLog> logs) {
        // Inserting at index 0 keeps the page's own order ahead of the current first row: rows [C,
        // D] plus page [A, B] become [A, B, C, D].
        wishLogs.addAll(0, logs);
        notifyDataSetChanged();
    }

    /** The logs that failed to be sent: go after the rows. */
    public void addFiledData(List<WishLog> logs) {
        // Appended after the service's logs; MessagesController.getWishLogsFromDb returns them
        // oldest first.
        wishLogs.addAll(logs);
        notifyDataSetChanged();
    }

    public void appendMessage(WishLog wishLog) {
        // Does not notify the view, so the caller has to call notifyDataSetChanged for the row to
        // appear.
        wishLogs.add(wishLog);
    }

    /** Puts the log in place of the row of the log with the old id. */
    public void replaceMessage(Guid oldId, WishLog wishLog) {
        // Stops at the first row with that id. If no row has oldId, the list is unchanged; like
        // appendMessage, it does not notify the view.
        for (int i = 0; i < wishLogs.size(); i++) {
            if (wishLogs.get(i).getId().equals(oldId)) {
                wishLogs.set(i, wishLog);
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return wishLogs.size();
    }

    @Override
    public WishLog getItem(int position) {
        return wishLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Six types, one per TYPE_ constant, so a recycled view always already has the holder.text
        // or holder.cell its type needs.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // A log with no attachment gives a text row; an attachment of any type other than image,
        // GIF, location or record gives a file row.
        Attachment attachment = WishLog.deserializeAttachment(getItem(position));
        if (attachment == null) {
            return TYPE_TEXT;
        }
        switch (attachment.type) {
            case IMAGE:
                return TYPE_IMAGE;
            case GIF:
                return TYPE_GIF;
            case LOCATION:
                return TYPE_LOCATION;
            case RECORD:
                return TYPE_RECORD;
            default:
                return TYPE_FILE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WishLog wishLog = getItem(position);
        int type = getItemViewType(position);
        ViewHolder holder;
        // The content child is chosen only here. A recycled convertView comes from the same view
        // type, so its holder already has the right child.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.layout_ww_log_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.ww_log_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.ww_log_item_time);
            holder.sending = convertView.findViewById(R.id.ww_log_item_sending);
            holder.failed = convertView.findViewById(R.id.ww_log_item_failed);
            LinearLayout content = (LinearLayout) convertView.findViewById(R.id.ww_log_item_content);
            if (type == TYPE_TEXT || type == TYPE_FILE) {
                holder.text = new TextView(activity);
                content.addView(holder.text);
            } else {
                holder.cell = createCell(type);
                content.addView(holder.cell);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Stored before the asynchronous lookup, so the callback can tell whether this holder
        // still shows the same creator.
        holder.userId = wishLog.getCreatorUserId();
        // Cleared so that a recycled row does not show the previous creator's name until the
        // lookup answers.
        holder.name.setText("");
        final ViewHolder nameHolder = holder;
        final Guid creatorUserId = wishLog.getCreatorUserId();
        AndroidUtilities.getDirectoryUser(creatorUserId, new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser user, boolean isCache) {
                // The lookup can answer after the row has been reused for another log; the id
                // check drops a name that belongs to a different creator.
                if (user != null && creatorUserId.equals(nameHolder.userId)) {
                    nameHolder.name.setText(user.name);
                }
            }

            @Override
            public void onFailure() {
            }
        });
        // CreatedTime is held in UTC and shown in local time.
        holder.time.setText(TimeFormatCenter.timeFormat(TimeFormatCenter.TimeFormatType.InstantTalkDetail,
                DateTimeUtility.convertUtcToLocal(wishLog.getCreatedTime())));
        holder.sending.setVisibility(wishLog.getSendStatus() == WishLog.SEND_STATUS_SENDING ? View.VISIBLE : View.GONE);
        holder.failed.setVisibility(wishLog.getSendStatus() == WishLog.SEND_STATUS_SEND_FAILED ? View.VISIBLE : View.GONE);
        // Set on every bind, so the click resends the log shown now and not the one the row held
        // before.
        holder.failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagesController.getInstance().resendMessage(activity, wishId, wishLog);
            }
        });

        if (type == TYPE_TEXT) {
            holder.text.setText(wishLog.getText());
            holder.text.setOnClickListener(null);
        } else if (type == TYPE_FILE) {
            // Deserialized again here because getItemViewType does not keep the attachment.
            final Attachment attachment = WishLog.deserializeAttachment(wishLog);
            holder.text.setText(attachment.name);
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFile(wishLog, attachment);
                }
            });
        } else if (type == TYPE_IMAGE) {
            ((ChatImageCell) holder.cell).setWish(wish);
            // Image cells take the position as well and receive the wish first; the other three
            // cell types use the two-argument bind.
            holder.cell.setMessageObject(position, wishId, wishLog);
        } else {
            holder.cell.setMessageObject(wishId, wishLog);
        }
        return convertView;
    }

    /**
     * Only called for the image, GIF, location and record types; any other value gives a record
     * cell.
     */
    private BaseCell createCell(int type) {
        switch (type) {
            case TYPE_IMAGE:
                return new ChatImageCell(activity);
            case TYPE_GIF:
                return new ChatGifCell(activity);
            case TYPE_LOCATION:
                return new ChatLocationCell(activity);
            default:
                return new ChatRecordCell(activity);
        }
    }

    /** Opens the file once it is on the device, fetching it first if it is not. */
    private void openFile(final WishLog wishLog, final Attachment attachment) {
        // With useCache true and forceDownload false, a file already at the attachment's path
        // opens without a download. Otherwise the file is fetched first and opened when the
        // download ends on the main thread.
        AttachmentManager.getInstance().loadFile(activity, wishId, attachment, true, false, new AttachmentManager.FileLoaderDelegate() {
            @Override
            public void fileUploadProgressChanged(String filePath, float progress) {
            }

            @Override
            public void fileDidUploaded(String filePath, Guid attachmentId) {
            }

            @Override
            public void fileDidFailedUpload(String filePath) {
            }

            @Override
            public void fileDidLoaded(Guid attachmentId, String filePath, File finalFile, int requestId) {
                // Opened with the wish id and this log's id under the Wish id type.
                OfficeUtil.openAppFile(activity, filePath, attachment, false, wishId, wishLog.getId(), OfficeUtil.IdType.Wish);
            }

            @Override
            public void fileDidFailedLoad(Guid attachmentId, String filePath, int canceled) {
            }

            @Override
            public void fileLoadProgressChanged(String filePath, float progress) {
            }
        });
    }

    /**
     * Holds a row's views so getView avoids findViewById on reuse, together with the creator id
     * last bound to the row.
     */
    static class ViewHolder {
        TextView name, time, text;
        View sending, failed;
        BaseCell cell;
        Guid userId;
    }
}
