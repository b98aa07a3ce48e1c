/*
 * Loads the talk's messages from the local database once in onCreate and shows one text line per
 * message in a plain list. A tap stores the message and starts PickTalkActivity. When the picker
 * returns with RESULT_OK, the stored message is serialized to JSON and added to the returned
 * Intent, and this activity finishes with that Intent as its result. messages and forwardMessage
 * are the state shared between the tap handler and the result callback.
 */
package mimeno.talktime.ui;

import android.common.Guid;
import android.common.json.JsonWriter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.ui.BaseActivity;

import com.garmedor.talktime.database.MessageDB;
import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.serializations.MessageFormat;
import com.garmedor.talktime.serializations.MessageSerializer;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * All messages of the talk "talkId", oldest first. Tapping one forwards it: the talk is picked
 * (PickTalkActivity), and the answer holds the message as "forwardMessage" (JSON) with the picked
 * "talkId" or "users".
 */
public class MessageHistoryListActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult to recognise the picker's answer.
     */
    private static final int PICK_TALK = 1;
    private ArrayList<MessageEntity> messages;
    private MessageEntity forwardMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_message_history);
        getTitleBar().setTitleText(R.string.message_history_title);
        getTitleBar().setLogo(R.drawable.back_btn_ichat_selector);
        getTitleBar().setTitleBarBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_ichat_bg));
        getTitleBar().getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Guid talkId = (Guid) getIntent().getSerializableExtra("talkId");
        // The limit is half of Integer.MAX_VALUE, a very large bound, so the query is not cut
        // short in practice.
        messages = MessageDB.getMessages(this, talkId, Integer.MAX_VALUE / 2);
        ArrayList<String> texts = new ArrayList<String>();
        // texts stays index-aligned with messages, so a list position picks the same message in
        // onItemClick.
        for (MessageEntity message : messages) {
            texts.add(describe(message));
        }
        ListView list = (ListView) findViewById(R.id.message_history_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in a field because the picker's answer arrives in a separate callback.
                forwardMessage = messages.get(position);
                startActivityForResult(new Intent(MessageHistoryListActivity.this, PickTalkActivity.class), PICK_TALK);
            }
        });
    }

    /** The message's text, or for an attachment its name in brackets. */
    private static String describe(MessageEntity message) {
        // Text wins whenever it is non-empty; attachments are only looked at for messages without
        // text.
        if (!TextUtils.isEmpty(message.Text)) {
            return message.Text;
        }
        try {
            // AttachmentsJson that is null or not valid JSON throws, and any exception falls
            // through to the empty string.
            ArrayList<Attachment> attachments = Attachment.deserialize(new JSONObject(message.AttachmentsJson));
            if (attachments != null && !attachments.isEmpty()) {
                Attachment attachment = attachments.get(0);
                // Only the first attachment is named; with an empty name its type shows instead,
                // wrapped in brackets.
                return "[" + (TextUtils.isEmpty(attachment.name) ? attachment.type : attachment.name) + "]";
            }
        } catch (Exception e) {
            // Not an attachment either: shown empty.
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or no stored message, leaves this screen open and sends nothing.
        if (requestCode == PICK_TALK && resultCode == RESULT_OK && forwardMessage != null) {
            JsonWriter writer = new JsonWriter();
            MessageSerializer.SerializeMessage(writer, forwardMessage, new MessageFormat());
            // Added to the picker's own Intent, so its talkId or users extras travel back together
            // with the message.
            data.putExtra("forwardMessage", writer.close());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
