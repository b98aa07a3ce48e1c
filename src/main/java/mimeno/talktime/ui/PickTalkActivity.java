/*
 * Lets the user pick where a message goes: tapping a stored talk returns that talk's id, while the
 * new-talk button opens the colleague picker. The picker's result is then passed back unchanged.
 * The talk rows come from TalkListAdapter, and their content is read once in onCreate. Each path
 * ends this screen with RESULT_OK. Backing out through the logo returns no data.
 */
package mimeno.talktime.ui;

import android.common.Guid;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import mimeno.talktime.ui.adapter.TalkListAdapter;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.PickFriendsActivity;
import collaboration.infrastructure.ui.andbase.PickFriendsType;

import com.garmedor.talktime.database.TalkDB;
import com.garmedor.talktime.entity.TalkEntity;

import java.util.ArrayList;

/**
 * Picks the talk to forward a message to: a stored talk (answers "talkId"), or colleagues for a
 * new talk (answers the picker's "users").
 */
public class PickTalkActivity extends BaseActivity {
    /**
     * Request code for the colleague picker; onActivityResult checks it, so any other result is
     * ignored.
     */
    private static final int PICK_USERS = 1;
    private TalkListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_pick_talk);
        getTitleBar().setTitleText(R.string.pick_talk_title);
        getTitleBar().setLogo(R.drawable.back_btn_ichat_selector);
        getTitleBar().setTitleBarBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_ichat_bg));
        getTitleBar().getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Talks are read once here and are not reloaded while the screen is open. No invitation
        // listener is ever set on this adapter, so its count is exactly the talk count and getItem
        // never returns null for a tapped row.
        adapter = new TalkListAdapter(this, TalkDB.getTalks(this), getResources().getDimensionPixelSize(R.dimen.talk_avatar_size));
        ListView list = (ListView) findViewById(R.id.pick_talk_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TalkEntity talk = adapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("talkId", talk.Id);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.pick_talk_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PickTalkActivity.this, PickFriendsActivity.class);
                // The picker is opened for the iChat pick type and styled with this module's
                // colour, icon and bar background.
                intent.putExtra("PickType", PickFriendsType.toInt(PickFriendsType.iChat));
                intent.putExtra("MainColorRes", R.color.ichat);
                intent.putExtra("IconRes", R.drawable.icon_menu_ichat);
                intent.putExtra("BackgroundRes", R.drawable.actionbar_ichat_bg);
                ArrayList<Guid> users = new ArrayList<Guid>();
                // The current user's id is the only entry passed as "withoutUsers".
                users.add(TalkTimeApplication.getUserId(PickTalkActivity.this));
                intent.putExtra("withoutUsers", users);
                intent.putExtra("title", getString(R.string.pick_friends_title));
                startActivityForResult(intent, PICK_USERS);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick closes this screen. A cancelled picker leaves the talk list open
        // so the user can choose again.
        if (requestCode == PICK_USERS && resultCode == RESULT_OK) {
            // The picker's own Intent is handed back as is, so the caller reads the chosen users
            // from the picker's extras, not from a "talkId".
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
