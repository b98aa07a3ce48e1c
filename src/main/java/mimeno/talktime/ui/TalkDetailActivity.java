/*
 * Shows the settings screen for one talk: its participant grid, group name, pin-to-top and
 * member-nickname switches, clear-history, and leave or delete. onCreate binds every view and
 * listener and draws the grid from the local databases, and onResume redraws it each time the
 * screen returns. Participant changes go through the pick-friends screen and onActivityResult to
 * the server via AddParticipants, RemoveParticipants or GetTalk. Each success callback then
 * rewrites TalkDB and TalkParticipantDB and redraws the grid. onDestroy nulls the view and adapter
 * fields, and the callbacks check these fields and return early once the screen is gone.
 */
package mimeno.talktime.ui;

import android.app.AlertDialog;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.StorageUtility;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.common.ModuleApplication;
import mimeno.talktime.ui.action.SendMessage;
import mimeno.talktime.ui.adapter.ParticipantAdapter;
import mimeno.talktime.ui.callbacks.OnGettingTalk;
import mimeno.talktime.ui.widget.ExGridView;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.CollaborationIntentCenter;
import collaboration.infrastructure.ui.PickFriendsActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.andbase.PickFriendsType;
import collaboration.infrastructure.ui.download.AttachmentDirectory;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.garmedor.talktime.database.MessageDB;
import com.garmedor.talktime.database.TalkDB;
import com.garmedor.talktime.database.TalkParticipantDB;
import com.garmedor.talktime.database.UserTalkDB;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkParticipantEntity;
import com.garmedor.talktime.entity.TalkParticipantRole;
import com.garmedor.talktime.entity.TalkType;
import com.garmedor.talktime.invokeitems.talk.AddParticipants;
import com.garmedor.talktime.invokeitems.talk.GetTalk;
import com.garmedor.talktime.invokeitems.talk.RemoveParticipants;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads and writes the local talk, participant and message stores directly. It also reaches the
 * server through the TalkTime HTTP engine, so much of its state is reloaded from the database
 * rather than kept in fields.
 */
public class TalkDetailActivity extends BaseActivity {

    /**
     * Request code for the picker when adding people to an existing group; onActivityResult uses
     * it to route the result to changeTalkParticipants.
     */
    private static final int ADD_PARTICIPANT = 10000;
    /**
     * Request code for the picker opened from a one-to-one talk; its result creates a new group
     * talk that also holds the current participants.
     */
    private static final int NEW_GROUP_TALK = 10001;

    /**
     * Identifier of the talk shown, taken from the launching intent's "talkId" extra; every
     * database and server call here is keyed on it.
     */
    private Guid talkId;
    /**
     * Latest copy of the talk loaded from TalkDB. renderGridView, onResume and the add-participant
     * callback overwrite it, so its participant list may be replaced while the screen is open.
     */
    private TalkEntity talkEntity;

    /**
     * Rebuilt on every renderGridView call; it also holds the delete-mode flag that the grid click
     * handlers read and toggle.
     */
    private ParticipantAdapter adapter;
    private ExGridView _participants;
    private Button removeMyself;
    private View talkGroupName;
    private TextView talkGroupNameText;
    private ImageView toTopSwitch;
    private ImageView showGroupMemberNickName;
    /**
     * Set once the message history has been cleared, so the back logo can return RESULT_OK and the
     * caller knows to reload.
     */
    private boolean isCleanData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAbContentView(R.layout.activity_talk_detail);
        AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.setTitleText(R.string.talk_detail_title);
        mAbTitleBar.setLogo(R.drawable.back_btn_ichat_selector);
        mAbTitleBar.setLogoLine(R.drawable.actionbar_line);
        mAbTitleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_ichat_backg));
        // The title bar's back logo finishes the screen and reports RESULT_OK only if messages
        // were cleared during this visit.
        mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCleanData) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        // Every database lookup below depends on this extra.
        talkId = (Guid) getIntent().getSerializableExtra("talkId");
        _participants = (ExGridView) this.findViewById(R.id.participants);
        talkGroupName = this.findViewById(R.id.talk_group_name);
        talkGroupNameText = (TextView) this.findViewById(R.id.talk_group_name_text);
        View clearMessage = this.findViewById(R.id.clear_messages);
        removeMyself = (Button) this.findViewById(R.id.remove_myself);
        LinearLayout removeDeleteMode = (LinearLayout) this.findViewById(R.id.remove_delete_mode);

        // Makes the area around the grid able to receive clicks, so its empty click listener
        // absorbs taps there.
        removeDeleteMode.setClickable(true);
        removeDeleteMode.setFocusable(true);
        removeDeleteMode.setEnabled(true);


        //给这个控件注册一个监听，如果当前在查看群（讨论组）成员，处于可删除的模式时，
        //出了使用到的member（好友），其他区域点击的话，则取消可删除模式
        _participants.setOnTouchInvalidPositionListener(new ExGridView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int position) {
                // Touches can arrive before the first renderGridView has created an adapter, so
                // this returns without acting.
                if (adapter == null) {
                    return false;
                }

                if (adapter.isDeleteMode()) {
                    adapter.setDeleteMode(false);
                }

                return false;
            }
        });


        // 消费点击事件，不做处理
        removeDeleteMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // A missing talk leaves the group-name row in its layout default; onResume and
        // renderGridView repeat this same load.
        talkEntity = TalkDB.getTalk(this, talkId);
        if (talkEntity != null) {
            // The editable name row only appears for group talks.
            talkGroupName.setVisibility(talkEntity.Type.equals(TalkType.Group) ? View.VISIBLE : View.GONE);
            setNavigationBarTitle(talkEntity);
        }

        talkGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TalkDetailActivity.this, UpdateNickNameActivity.class);
                intent.putExtra("talkId", talkId);
                TalkDetailActivity.this.startActivity(intent);
            }
        });


        // 聊天置顶开关
        toTopSwitch = (ImageView) findViewById(R.id.toTopSwitch);
        toTopSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pinned state is read from TalkDB on each tap rather than cached, so the
                // switch always flips the stored value and redraws to match it.
                boolean isToTop = TalkDB.getIsTop(TalkDetailActivity.this, talkId);
                if (!isToTop) {
                    TalkDB.top(TalkDetailActivity.this, talkId);
                    toTopSwitch.setImageResource(R.drawable.switch_open_bg_new);
                } else {
                    TalkDB.cancelTop(TalkDetailActivity.this, talkId);
                    toTopSwitch.setImageResource(R.drawable.switch_close_bg_new);
                }
            }
        });


        // 显示群（讨论组）成员昵称开关
        showGroupMemberNickName = (ImageView) findViewById(R.id.showGroupMemberNickName);
        // The nickname setting is stored per talk in DirectoryConfiguration; this only sets the
        // starting icon.
        boolean isShow = DirectoryConfiguration.isShowGroupMemberNickName(this, talkId);
        if (isShow) {
            showGroupMemberNickName.setImageResource(R.drawable.switch_open_bg_new);
        } else {
            showGroupMemberNickName.setImageResource(R.drawable.switch_close_bg_new);
        }

        showGroupMemberNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored flag again on each tap, writes its opposite back, then shows
                // the icon for the new value.
                boolean isShow = DirectoryConfiguration.isShowGroupMemberNickName(TalkDetailActivity.this, talkId);
                if (!isShow) {
                    DirectoryConfiguration.setShowGroupMemberNickName(TalkDetailActivity.this, talkId, true);
                    showGroupMemberNickName.setImageResource(R.drawable.switch_open_bg_new);
                } else {
                    DirectoryConfiguration.setShowGroupMemberNickName(TalkDetailActivity.this, talkId, false);
                    showGroupMemberNickName.setImageResource(R.drawable.switch_close_bg_new);
                }

            }
        });

        clearMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing history is confirmed first; only the positive button changes any data.
                final AlertDialog alertDialog = new AlertDialog.Builder(TalkDetailActivity.this).create();
                alertDialog.setTitle(R.string.dialog_title);
                alertDialog.setMessage(getResources().getString(R.string.delete_messages_log_in_talk));

                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the stored messages, then recomputes the total unread count
                        // across all talks and posts it through NotificationCenter so listeners
                        // can refresh the badge. Finally it clears the TalkTime notifications.
                        MessageDB.deleteTalkMessage(TalkDetailActivity.this, talkId);
                        // 更新未读消息数
                        NotificationCenter.getInstance().postNottification(5191,
                                TalkDB.getAllUnreadMessageNumber(CollaborationHeart.getAppContext()));
                        ModuleApplication.clearTalkTimeNotification(CollaborationHeart.getAppContext());
                        // The talk's downloaded attachments are in their own directory; a failed
                        // delete is printed but does not stop the rest of the clear.
                        String path = AttachmentDirectory.getTalkTimeAttachmentDir(talkId);
                        try {
                            StorageUtility.deleteFileOrDirectory(path);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Marks the clear so the back logo reports RESULT_OK.
                        isCleanData = true;

                        Toast.makeText(TalkDetailActivity.this, R.string.clear_message_completed, Toast.LENGTH_SHORT).show();
                    }
                });


                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        // Passing null makes renderGridView load the participants from TalkParticipantDB itself.
        renderGridView(null);


        // 成员点击事件
        this._participants.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are treated differently in delete mode, in a one-to-one talk and in a
                // group. The last cells of a talk are action cells rather than members.
                boolean isGroup = false;
                // Action cells may come back as null or with an empty UserId; the checks below
                // treat those as non-members.
                TalkParticipantEntity participantEntity = adapter.getItem(position);
                // In delete mode, tapping a non-member cell leaves delete mode. Tapping a member
                // removes them from the talk, except the current user, who gets a message instead.
                if (adapter.isDeleteMode()) {
                    if (participantEntity == null || Guid.isNullOrEmpty(participantEntity.UserId)) {
                        adapter.setDeleteMode(false);
                    } else {
                        try {
                            // The current user cannot remove themselves from the grid; leaving
                            // goes through the remove-myself button instead.
                            if (participantEntity.UserId.equals(DirectoryConfiguration.getUserId(TalkDetailActivity.this))) {
                                Toast.makeText(TalkDetailActivity.this, R.string.cannot_remove_myself, Toast.LENGTH_SHORT).show();
                            } else {
                                removeFriend(participantEntity.UserId);
                            }
                        } catch (Exception ee) {
                            Logger.error("TalkDetailActivity", "Failed to get talk from db", ee);
                        }
                    }
                } else {
                    // Re-checks the talk type on each click from the cached talkEntity, so a null
                    // talkEntity here would throw.
                    if (talkEntity.Type == TalkType.Group) {
                        isGroup = true;
                    }

                    if (!isGroup) {// 非群组：最后一项为新建群聊
                        // In a one-to-one talk the final cell opens the picker, and its result
                        // creates a new group talk.
                        if (position == parent.getCount() - 1) {
                            TalkDetailActivity.this.startActivityForResult(createPickUserIntent(talkEntity.Participants), NEW_GROUP_TALK);
                        } else if (participantEntity != null && !Guid.isNullOrEmpty(participantEntity.UserId)) {
                            TalkDetailActivity.this.startActivity(CollaborationIntentCenter.createUserDetailIntent(TalkDetailActivity.this, participantEntity.UserId));
                        }
                    } else { // 讨论组成员
                        // 如果是群主并且已点击减号图标则设置视图为删除状态
                        boolean isCreator = isCreator(talkEntity.Participants);
                        // For a group creator the last cell switches the grid into delete mode and
                        // the second-to-last opens the add picker. For other members the last cell
                        // opens the add picker. For example, a creator with 5 cells gets delete
                        // mode at position 4 and the add picker at position 3.
                        if (isCreator && position == adapter.getCount() - 1 && isGroup) {
                            adapter.setDeleteMode(true);
                        } else if (isCreator && position == adapter.getCount() - 2 && isGroup ||
                                !isCreator && position == adapter.getCount() - 1 || (isCreator && !isGroup)) { // 点击添加按钮
                            // The picker result comes back in onActivityResult under
                            // ADD_PARTICIPANT.
                            TalkDetailActivity.this.startActivityForResult(createPickUserIntent(talkEntity.Participants), ADD_PARTICIPANT);
                        } else {
                            if (participantEntity != null && !Guid.isNullOrEmpty(participantEntity.UserId)) {
                                TalkDetailActivity.this.startActivity(CollaborationIntentCenter.createUserDetailIntent(TalkDetailActivity.this, participantEntity.UserId));
                            }
                        }
                    }
                }
            }
        });

        // 退出聊天事件
        removeMyself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The talk is reloaded here rather than read from the field, so the type reflects
                // the latest stored state.
                TalkEntity talkEntity = TalkDB.getTalk(TalkDetailActivity.this, talkId);
                // A group is left through the server. Any other talk is only deleted from local
                // storage.
                if (talkEntity.Type.equals(TalkType.Group)) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(TalkDetailActivity.this).create();
                    alertDialog.setTitle(R.string.dialog_title);
                    alertDialog.setMessage(getResources().getString(R.string.confirm_to_quit_this_group));

                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_delete_and_exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Removing the current user makes removeFriend's success callback
                                // delete the talk locally and finish the screen.
                                removeFriend(DirectoryConfiguration.getUserId(TalkDetailActivity.this));
                            } catch (Exception ee) {
                                Logger.error("TalkDetailActivity", "Failed to get talk from db", ee);
                            }
                        }
                    });


                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(TalkDetailActivity.this).create();
                    alertDialog.setTitle(R.string.dialog_title);
                    alertDialog.setMessage(getResources().getString(R.string.confirm_to_delete_this_talk));


                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Deletes the talk and its messages, updates the unread total and
                                // notifications, and removes attachments. This is the same
                                // clean-up as clear-history, and the talk row itself is also
                                // deleted.
                                TalkDB.delete(getApplicationContext(), talkId);
                                MessageDB.deleteTalkMessage(getApplicationContext(), talkId);
                                // 更新未读消息数
                                NotificationCenter.getInstance().postNottification(5191,
                                        TalkDB.getAllUnreadMessageNumber(getApplicationContext()));
                                ModuleApplication.clearTalkTimeNotification(getApplicationContext());
                                String path = AttachmentDirectory.getTalkTimeAttachmentDir(talkId);
                                try {
                                    StorageUtility.deleteFileOrDirectory(path);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The screen closes only if every step above ran without throwing;
                                // otherwise the error is logged and the dialog stays open.
                                alertDialog.dismiss();
                                finish();
                            } catch (Exception ee) {
                                Logger.error("TalkDetailActivity", "Failed to get talk from db", ee);
                            }
                        }
                    });


                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }

            }
        });


        // The media row opens the talk's multimedia list through the shared listener field.
        findViewById(R.id.talk_group_media).setOnClickListener(responseToMultimediaItem);
    }

    @Override
    protected void onDestroy() {
        // Async callbacks test these fields for null and return early, so clearing them here stops
        // late server replies from touching views.
        toTopSwitch = null;
        talkGroupName = null;
        talkGroupNameText = null;
        _participants = null;
        removeMyself = null;
        adapter = null;
        // Replaces the content with an empty layout before the base class finishes tearing down.
        setContentView(R.layout.view_null);
        super.onDestroy();
    }

    /**
     * Builds the pick-friends intent. The current talk's other participants are preselected, and
     * the current user is excluded from the choices.
     */
    private Intent createPickUserIntent(ArrayList<TalkParticipantEntity> participants) {
        // Compared against each participant so the current user is never preselected.
        Guid self = TalkTimeApplication.getUserId(this);
        ArrayList<Guid> selectedUsers = new ArrayList<>();
        for (TalkParticipantEntity talkParticipantEntity : participants) {
            if (!self.equals(talkParticipantEntity.UserId)) {
                selectedUsers.add(talkParticipantEntity.UserId);
            }
        }

        Intent intent = new Intent(this, PickFriendsActivity.class);
        intent.putExtra("IconRes", R.drawable.icon_menu_ichat);
        intent.putExtra("BackgroundRes", R.drawable.actionbar_ichat_bg);
        intent.putExtra("MainColorRes", R.color.ichat);
        intent.putExtra("title", this.getResources().getString(R.string.add_contacts));
        // The withoutUsers list holds only the current user, which keeps them out of the picker.
        ArrayList<Guid> users = new ArrayList<>();
        users.add(self);
        intent.putExtra("withoutUsers", users);
        // The existing members are passed as already selected. Because justAddEnable is set true,
        // the picker presumably lets users add new people rather than deselect existing ones.
        intent.putExtra("selectedUsers", selectedUsers);
        intent.putExtra("justAddEnable", true);
        intent.putExtra("Merge", false);
        intent.putExtra("PickType", PickFriendsType.toInt(PickFriendsType.iChat));

        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored unless the picker returned RESULT_OK and the screen has not been
        // destroyed (_participants non-null). The base class only sees results that pass this
        // check.
        if (resultCode == RESULT_OK && _participants != null) {
            if (requestCode == ADD_PARTICIPANT) {
                //从选择联系人返回之后，更新服务器数据
                ArrayList<DirectoryUser> users = (ArrayList<DirectoryUser>) data.getSerializableExtra("users");
                // The picked users are sent to changeTalkParticipants, which filters out people
                // already in the talk.
                changeTalkParticipants(users, talkId);
            } else if (requestCode == NEW_GROUP_TALK) {
                // Shows a loading view until createTalk's callback dismisses it on success or
                // failure.
                LoadingView.show(this, this, R.string.dealing);

                // The new talk's list is built from the picked users as attendees, then the
                // current talk's other participants, then the current user as creator.
                ArrayList<TalkParticipantEntity> participantEntities = new ArrayList<TalkParticipantEntity>();
                ArrayList<DirectoryUser> users = (ArrayList<DirectoryUser>) data.getSerializableExtra("users");
                for (DirectoryUser user : users) {
                    TalkParticipantEntity participantEntity = new TalkParticipantEntity();
                    participantEntity.UserId = user.id;
                    participantEntity.Role = TalkParticipantRole.Attendee;
                    participantEntities.add(participantEntity);
                }
                //把所有当前聊天参加加入
                for (TalkParticipantEntity talkParticipantEntity : talkEntity.Participants) {
                    // These are the existing participant objects themselves, so setting their role
                    // to Attendee also changes the entries held in talkEntity.
                    if (!talkParticipantEntity.UserId.equals(TalkTimeApplication.getUserId(this))) {
                        talkParticipantEntity.Role = TalkParticipantRole.Attendee;
                        participantEntities.add(talkParticipantEntity);
                    }
                }
                //加入自己为creator
                TalkParticipantEntity participantEntity = new TalkParticipantEntity();
                participantEntity.UserId = TalkTimeApplication.getUserId(this);
                participantEntity.Role = TalkParticipantRole.Creator;
                // The current user is added last and is the only participant given the Creator
                // role.
                participantEntities.add(participantEntity);

                // The callbacks switch to the UI thread before touching views, since they may run
                // off the main thread.
                SendMessage.createTalk(this, null, participantEntities, new OnGettingTalk() {
                    @Override
                    public void onTalkGot(final Guid talkId) {
                        // Opens the new talk's message list under the id returned by the server
                        // and records that id through
                        // LoginConfiguration.setActivityStayAtChatListId.
                        TalkDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(TalkDetailActivity.this, MessageListActivity.class);
                                intent.putExtra("talkId", talkId);
                                TalkDetailActivity.this.startActivity(intent);
                                LoadingView.dismiss();
                                LoginConfiguration.setActivityStayAtChatListId(TalkDetailActivity.this, talkId);
                            }
                        });

                    }

                    @Override
                    public void onGettingTalkFailed() {
                        TalkDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TalkDetailActivity.this, R.string.failed_create_group_talk, Toast.LENGTH_SHORT).show();
                                LoadingView.dismiss();
                            }
                        });

                    }
                });
            }

            // Only reached for accepted results, since the call is inside the RESULT_OK branch.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onResume() {
        // Reloads the talk each time the screen returns, for example after the name editor, and
        // redraws the grid. A missing talk throws and is only logged.
        try {
            talkEntity = TalkDB.getTalk(this, talkId);
            talkGroupName.setVisibility(talkEntity.Type.equals(TalkType.Group) ? View.VISIBLE : View.GONE);
            setNavigationBarTitle(talkEntity);
            renderGridView(null);
        } catch (Exception ee) {
            Logger.error("TalkDetailActivity", "Failed to get talk from db", ee);
        }
        // Runs outside the try, so the pin switch is refreshed even when the talk reload fails.
        toTopSwitch.setImageResource(TalkDB.getIsTop(this, talkId) ? R.drawable.switch_open_bg_new : R.drawable.switch_close_bg_new);
        super.onResume();
    }

    /**
     * Sends only the picked users not already in the talk. On success it stores the merged list
     * locally and redraws the grid.
     */
    private void changeTalkParticipants(ArrayList<DirectoryUser> users, final Guid talkId) {
        // The leave button is disabled while the request is in flight and re-enabled in both
        // callbacks.
        removeMyself.setEnabled(false);
        final ArrayList<TalkParticipantEntity> talkParticipantEntities = new ArrayList<TalkParticipantEntity>();
        // Existing participants come from the database copy of the talk, not from the talkEntity
        // field.
        final ArrayList<TalkParticipantEntity> participantEntities = TalkDB.getTalk(this, talkId).Participants;
        for (DirectoryUser user : users) {
            TalkParticipantEntity talkParticipantEntity = new TalkParticipantEntity();
            talkParticipantEntity.TalkId = talkId;
            talkParticipantEntity.UserId = user.id;
            talkParticipantEntity.Role = TalkParticipantRole.Attendee;

            //判断是否已存在该联系人。如果不存在，加入到新的
            boolean inList = false;
            // A linear scan per picked user. For example, picking A and B when A is already
            // present sends only B.
            for (TalkParticipantEntity participantEntity : participantEntities) {
                if (participantEntity.UserId.equals(user.id)) {
                    inList = true;
                }
            }
            // If every picked user is already present, the request still goes out with an empty
            // list.
            if (inList == false) {
                talkParticipantEntities.add(talkParticipantEntity);
            }

        }

        // Dismissed in handleSuccess, or in handleFailure only for a non-cache failure.
        LoadingView.show(this, this, R.string.dealing);

        AddParticipants item = new AddParticipants(talkId, talkParticipantEntities);
        // Runs the AddParticipants request on the TalkTime HTTP engine, which reports back through
        // handleSuccess or handleFailure.
        TalkTimeApplication.getTalkTimeEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                LoadingView.dismiss();
                // A destroyed screen has nulled these fields, so the reply is dropped after the
                // loading view is dismissed.
                if (removeMyself == null || _participants == null) {
                    return;
                }

                removeMyself.setEnabled(true);
                AddParticipants.Result result = ((AddParticipants) item).getOutput();
                // Server code 0 means the additions were accepted; any other code only shows a
                // failure message and leaves local data unchanged.
                if (result.code == 0) {
                    // The new entries come first, followed by the existing participants; this
                    // merged list replaces the talk's participant list.
                    talkParticipantEntities.addAll(participantEntities);
                    talkEntity.Participants = talkParticipantEntities;
                    setNavigationBarTitle(talkEntity);
                    TalkDB.updateOrInsertTalk(TalkDetailActivity.this, talkEntity);
                    // Participant rows are deleted and reinserted, so the table ends up matching
                    // exactly the merged list.
                    TalkParticipantDB.delete(TalkDetailActivity.this, talkEntity.Id);
                    TalkParticipantDB.insertOrUpdateTalkParticipants(TalkDetailActivity.this, talkEntity.Participants);
                    Toast.makeText(TalkDetailActivity.this, R.string.add_participant_succeed, Toast.LENGTH_SHORT).show();
                    renderGridView(talkEntity.Participants);
                    // Adding members always leaves delete mode on the fresh adapter.
                    adapter.setDeleteMode(false);
                    removeMyself.setEnabled(true);
                } else {
                    Toast.makeText(TalkDetailActivity.this, R.string.failed_to_update_participants, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                // Cache failures are ignored here; only a real network failure re-enables the
                // button and shows a message.
                if (!isCache) {
                    if (removeMyself != null) {
                        removeMyself.setEnabled(true);
                    }
                    LoadingView.dismiss();
                    Toast.makeText(TalkDetailActivity.this, R.string.network_disable, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 移除好友操作
     *
     * @param userId - 用户编号
     */
    private void removeFriend(final Guid userId) throws ParseException {
        // Removes one participant, chosen by user id, through the server. A removed member is
        // dropped from the local talk and the grid is redrawn still in delete mode. If the current
        // user left, the talk is deleted locally and the screen closes.
        ArrayList<TalkParticipantEntity> participants = new ArrayList<>();
        // This local copy shadows the field, and the success callback edits and saves this copy.
        final TalkEntity talkEntity = TalkDB.getTalk(this, talkId);

        // Only the first participant whose id matches is sent. If none matches, the request
        // carries an empty list.
        for (TalkParticipantEntity participantEntity : talkEntity.Participants) {
            if (participantEntity.UserId.equals(userId)) {
                participants.add(participantEntity);
                break;
            }
        }
        // Dismissed as the first step of both callbacks.
        LoadingView.show(this, this, R.string.dealing);
        RemoveParticipants item = new RemoveParticipants(talkId, participants);

        TalkTimeApplication.getTalkTimeEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                LoadingView.dismiss();
                // Skips all local updates if the screen was destroyed while the request ran.
                if (removeMyself == null || adapter == null) {
                    return;
                }

                RemoveParticipants.Result result = ((RemoveParticipants) item).getOutput();
                if (result.code == 0) {
                    // Whether the removed user is the current user decides between updating the
                    // list and deleting the whole talk.
                    if (!userId.equals(DirectoryConfiguration.getUserId(TalkDetailActivity.this))) {
                        // Removes only the first matching entry from the in-memory list before it
                        // is saved.
                        for (Iterator<TalkParticipantEntity> iterator = talkEntity.Participants.iterator(); iterator.hasNext(); ) {
                            TalkParticipantEntity itemTalkParticipantEntity = iterator.next();
                            if (itemTalkParticipantEntity.UserId.equals(userId)) {
                                iterator.remove();
                                break;
                            }
                        }

                        setNavigationBarTitle(talkEntity);
                        TalkDB.updateOrInsertTalk(TalkDetailActivity.this, talkEntity);
                        TalkParticipantDB.delete(TalkDetailActivity.this, talkEntity.Id);
                        TalkParticipantDB.insertOrUpdateTalkParticipants(TalkDetailActivity.this, talkEntity.Participants);
                        Toast.makeText(TalkDetailActivity.this, R.string.removed_participant_succeed, Toast.LENGTH_LONG).show();
                        renderGridView(talkEntity.Participants);
                        // Delete mode stays on after a removal, so more members can be removed
                        // without tapping the minus cell again.
                        adapter.setDeleteMode(true);
                        removeMyself.setEnabled(true);
                    } else {
                        LoadingView.dismiss();
                        // After leaving a group, the talk and its participant rows are deleted
                        // locally. Messages and attachments are left in place.
                        TalkDB.delete(TalkDetailActivity.this, talkId);
                        TalkParticipantDB.delete(TalkDetailActivity.this, talkId);
                        TalkDetailActivity.this.finish();
                    }
                } else if(result.code == -50) {
                    // Server code -50 shows the not_your_friend message, -60 shows
                    // can_not_update_participant, and any other non-zero code shows a generic
                    // failure.
                    Toast.makeText(TalkDetailActivity.this, R.string.not_your_friend, Toast.LENGTH_LONG).show();
                } else if(result.code == -60){
                    Toast.makeText(TalkDetailActivity.this, R.string.can_not_update_participant, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(TalkDetailActivity.this, R.string.remove_participant_failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                LoadingView.dismiss();
                Toast.makeText(TalkDetailActivity.this, R.string.network_disable, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 获取整个讨论组里面的所有的成员然后更新本地数据库及界面
     *
     * @param isAdd - 判断该动作是否为添加
     */
    private void getTalk(final boolean isAdd) {
        // Fetches the whole talk from the server and replaces the local talk, participant and
        // user-talk records with it. isAdd only chooses which success message is shown.
        GetTalk getTalk = new GetTalk(talkId);
        LoadingView.show(this, this, R.string.dealing);

        removeMyself.setEnabled(false);

        TalkTimeApplication.getTalkTimeEngine().invokeAsync(getTalk, 3, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                LoadingView.dismiss();

                // A null removeMyself or adapter means onDestroy has run, so the fetched data is
                // not stored or shown.
                if (removeMyself == null || adapter == null) {
                    return;
                }

                TalkEntity gotTalkEntity = ((GetTalk) item).getOutput();
                setNavigationBarTitle(gotTalkEntity);
                TalkDB.updateOrInsertTalk(TalkDetailActivity.this, gotTalkEntity);
                // Participant rows are cleared before reinserting, so members missing from the
                // server's copy disappear locally.
                TalkParticipantDB.delete(TalkDetailActivity.this, gotTalkEntity.Id);
                TalkParticipantDB.insertOrUpdateTalkParticipants(TalkDetailActivity.this, gotTalkEntity.Participants);
                UserTalkDB.updateOrInsertTalk(TalkDetailActivity.this, gotTalkEntity.UserTalk);

                // The same server reply is reported as an add or a removal depending on the
                // caller's flag.
                int stringRes = isAdd ? R.string.add_participant_succeed : R.string.removed_participant_succeed;
                Toast.makeText(TalkDetailActivity.this, stringRes, Toast.LENGTH_LONG).show();

                // Delete mode is turned off on the old adapter; renderGridView then creates a new
                // adapter.
                adapter.setDeleteMode(false);
                renderGridView(gotTalkEntity.Participants);
                removeMyself.setEnabled(true);
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                // Same cache rule as changeTalkParticipants: cache failures are ignored.
                if (!isCache) {
                    if (removeMyself != null) {
                        removeMyself.setEnabled(true);
                    }
                    LoadingView.dismiss();
                    Toast.makeText(TalkDetailActivity.this, R.string.network_disable, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 更新讨论组名称
     *
     * @param talkEntity - 讨论组对象
     */
    private void setNavigationBarTitle(TalkEntity talkEntity) {
        // Fills the group-name row, not the title bar. An empty or null name shows the
        // default_talk_name string.
        if (!TextUtils.isEmpty(talkEntity.Name)) {
            talkGroupNameText.setText(talkEntity.Name);
        } else {
            talkGroupNameText.setText(R.string.default_talk_name);
        }
    }

    /**
     * Sizes the grid to fit every cell, 4 per row. Because the grid is sized to hold all its rows,
     * it never needs to scroll.
     */
    private void resetGridView(ArrayList<TalkParticipantEntity> data) {
        if (data == null || adapter == null)
            return;

        // The height uses the cell count the adapter reports after taking the data, not the size
        // of the list passed in.
        int count = adapter.setData(data);
        //设置高度
        int height = ((count + 3) / 4) * DensityUtils.dp2px(70) + (count / 4) * DensityUtils.dp2px(5);
        // For example, 6 cells give (6+3)/4 = 2 rows of 70dp plus 6/4 = 1 gap of 5dp, for 145dp in
        // all. The width is the screen width minus 16dp.
        int width = DensityUtils.getScreenWidth(this) - DensityUtils.dp2px(16);
        // LinearLayout parameters are used because the grid's parent is assumed to be a
        // LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        _participants.setLayoutParams(lp);
    }

    /**
     * Draws the participant grid and refreshes the talk, its name row and its type from the
     * database. A null argument means the participants are loaded from TalkParticipantDB.
     */
    private void renderGridView(ArrayList<TalkParticipantEntity> talkParticipants) {
        // Callers that just saved a new list pass it in directly. onCreate and onResume pass null
        // and read the stored rows.
        if (talkParticipants == null) {
            talkParticipants = TalkParticipantDB.getTalkParticipants(this, talkId);
        }

        // Overwrites the talkEntity field, so later click handlers see the stored copy.
        talkEntity = TalkDB.getTalk(this, talkId);
        if (talkEntity != null) {
            talkGroupName.setVisibility(talkEntity.Type.equals(TalkType.Group) ? View.VISIBLE : View.GONE);
            setNavigationBarTitle(talkEntity);
            // Sizing goes through the existing adapter and uses the stored participant rows. It
            // only has an effect when an earlier render has already set an adapter.
            resetGridView(TalkParticipantDB.getTalkParticipants(this, talkId));
        }

        // A missing talk counts as not a group.
        boolean isGroup = talkEntity != null && talkEntity.Type.equals(TalkType.Group);

        // A new adapter is built each time. It gets a 50dp size and flags for whether the current
        // user created the talk and whether the talk is a group, and it starts outside delete
        // mode.
        adapter = new ParticipantAdapter(this, talkParticipants, DensityUtils.dp2px(50), isCreator(talkParticipants), isGroup);
        _participants.setAdapter(adapter);
    }

    /**
     * True only if some participant has the Creator role and the current user's id; a null list
     * gives false.
     */
    private boolean isCreator(ArrayList<TalkParticipantEntity> talkParticipants) {
        if (talkParticipants != null) {
            for (TalkParticipantEntity participantEntity : talkParticipants) {
                // The user id is looked up again for each participant checked.
                if (participantEntity.Role.equals(TalkParticipantRole.Creator) &&
                        participantEntity.UserId.equals(DirectoryConfiguration.getUserId(this))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only delegates to the base class; this screen adds no menu handling of its own.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Created with the activity instance, so it exists before onCreate attaches it to the media
     * row.
     */
    private View.OnClickListener responseToMultimediaItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TalkDetailActivity.this, TalkMultimediaListActivity.class);
            intent.putExtra("talkId", talkId);
            TalkDetailActivity.this.startActivity(intent);
        }
    };
}
