/*
 * Builds a list of the media sent in one talk and opens a tapped item. onCreate scans the talk's
 * stored messages and keeps the first attachment of each message when it is a picture, GIF or
 * video. Each kept attachment's name goes into a parallel list of row labels. A tap looks up the
 * attachment by row position and routes it: videos go to an ACTION_VIEW intent on the attachment
 * URL, and images and GIFs go to the image viewer with a screen-sized preview URL.
 */
package mimeno.talktime.ui;

import android.common.DensityUtils;
import android.common.Guid;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.attachment.models.AttachmentType;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.CollaborationIntentCenter;
import collaboration.infrastructure.ui.download.AttachmentDirectory;
import collaboration.infrastructure.ui.util.ImageUtils;

import com.garmedor.talktime.database.MessageDB;
import com.garmedor.talktime.entity.MessageEntity;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The pictures and videos sent in the talk "talkId", oldest first. A picture opens in the image
 * viewer, a video in the device's player.
 */
public class TalkMultimediaListActivity extends BaseActivity {
    /**
     * Filled side by side with the row labels in onCreate, so a row's position is also its index
     * here.
     */
    private final ArrayList<Attachment> attachments = new ArrayList<Attachment>();
    /**
     * Read from the "talkId" extra and reused by open to build every attachment URL and local
     * path.
     */
    private Guid talkId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_talk_multimedia);
        getTitleBar().setTitleText(R.string.talk_multimedia_title);
        getTitleBar().setLogo(R.drawable.back_btn_ichat_selector);
        getTitleBar().setTitleBarBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_ichat_bg));
        getTitleBar().getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        talkId = (Guid) getIntent().getSerializableExtra("talkId");
        ArrayList<String> names = new ArrayList<String>();
        // Messages with no attachment JSON are skipped before any parsing is tried.
        for (MessageEntity message : MessageDB.getMessages(this, talkId, Integer.MAX_VALUE / 2)) {
            if (TextUtils.isEmpty(message.AttachmentsJson)) {
                continue;
            }
            try {
                ArrayList<Attachment> list = Attachment.deserialize(new JSONObject(message.AttachmentsJson));
                // Only the first attachment of a message counts. A message whose first attachment
                // is not media adds no row, even if a later attachment is a picture.
                if (list != null && !list.isEmpty() && isMedia(list.get(0).type)) {
                    attachments.add(list.get(0));
                    // Adding the name in the same step as the attachment keeps both lists the same
                    // length, so position lookups line up.
                    names.add(list.get(0).name);
                }
            } catch (Exception e) {
                // A message without readable attachments shows nothing here.
            }
        }
        ListView list = (ListView) findViewById(R.id.talk_multimedia_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(attachments.get(position));
            }
        });
    }

    /**
     * A GIF counts as media and, like an image, takes the image-viewer branch of open.
     */
    private static boolean isMedia(AttachmentType type) {
        return type == AttachmentType.IMAGE || type == AttachmentType.GIF || type == AttachmentType.VIDEO;
    }

    private void open(Attachment attachment) {
        String url = TalkTimeApplication.getAttachmentUrl(talkId, attachment.id);
        // A video is handed to whatever app handles its URL and MIME type. No preview or local
        // path is built for it.
        if (attachment.type == AttachmentType.VIDEO) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), attachment.mimeType);
            startActivity(intent);
        } else {
            // getReSize receives the attachment's own width and height plus the screen's. Its
            // first two values become the preview width and height in the URL.
            int[] size = ImageUtils.getReSize(attachment.width, attachment.height,
                    DensityUtils.getScreenWidth(this), DensityUtils.getScreenHeight(this));
            String previewUrl = TalkTimeApplication.getPreviewImageUrl(talkId, attachment.id, size[0], size[1]);
            // The local path lives under the talk's attachment directory, named by the attachment
            // id. It is passed on with the preview URL, the full URL and the size narrowed to an
            // int.
            String path = AttachmentDirectory.getTalkTimeAttachmentPath(talkId, attachment.id.toString());
            startActivity(CollaborationIntentCenter.createImageDetailIntent(this, previewUrl, url, path, (int) attachment.size));
        }
    }
}
