/*
 * Shows the signed-in user's talks from TalkDB in a list, loading them off the UI thread with
 * GetTalksAsyncTask and reloading after every local change and whenever notification 521 arrives
 * (observed from onAttach until onDetach). Tapping a row opens MessageListActivity. A long press
 * offers pin/unpin or delete. The title-bar button opens PickFriendsActivity, and its result goes
 * through onActivityResult into createTalk, which opens a talk with one person or creates a group
 * talk. The adapter's add-colleague action fills the share image paths and the corporation name in
 * the background, then opens a bottom sheet whose listener invites by SMS, email or WeChat. The
 * host activity captured in onAttach is used by nearly every method.
 */
package mimeno.talktime.ui;

import android.app.Activity;
import android.app.Dialog;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.StorageUtility;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.common.ModuleApplication;
import mimeno.common.ModuleMainFragmentTitleParams;
import mimeno.talktime.ui.action.SendMessage;
import mimeno.talktime.ui.adapter.TalkListAdapter;
import mimeno.talktime.ui.callbacks.OnGettingTalk;
import mimeno.talktime.ui.callbacks.OnNewTalkCompleted;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.models.DirectoryCorporation;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.invokeitems.GetCorporation;
import collaboration.infrastructure.ui.BOFragment;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.DirectoryApplication;
import collaboration.infrastructure.ui.GuidePageActivity;
import collaboration.infrastructure.ui.PickFriendsActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.andbase.PickFriendsType;
import collaboration.infrastructure.ui.bottomsheet.BottomSheet;
import collaboration.infrastructure.ui.bottomsheet.BottomSheetListener;
import collaboration.infrastructure.ui.download.AttachmentDirectory;
import collaboration.infrastructure.ui.share.ShareActionCallback;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.garmedor.talktime.database.MessageDB;
import com.garmedor.talktime.database.TalkDB;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkParticipantEntity;
import com.garmedor.talktime.entity.TalkParticipantRole;
import com.handmark.pulltorefresh.library.internal.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class TalkFragment extends BOFragment {
    /**
     * Created in onCreateView and set to null in onDestroy; async callbacks test it for null to
     * skip work once the view is gone.
     */
    private TalkListAdapter adapter;
    /**
     * Set in onAttach; it must be a BaseActivity, because initActionBarView casts it without
     * checking.
     */
    private Activity _hostActivity;
    private Dialog dialog;
    private ListView list;
    /**
     * Request code for PickFriendsActivity; onActivityResult uses it to tell a finished pick from
     * a return from MessageListActivity, which uses request code 0.
     */
    private final int NEW_TALK_CODE = 114;
    private BottomSheetListener bottomSheetListener;
    /**
     * Replaced on every add-colleague click, before the bottom sheet is shown, so each share uses
     * a fresh ShareActionCallback.
     */
    private PlatformActionListener paListener;
    private TextView textView;

    private static final String FILE_EMAIL_NAME = "pic_share_ioffice_email.jpg";
    private static final String FILE_SINA_NAME = "pic_share_ioffice_sina.jpg";
    /**
     * Static and written by the background thread in initImagePath; it stays null until that
     * thread succeeds and is set back to null when it fails.
     */
    public static String SINA_IMAGE_PATH;
    public static String EMAIL_IMAGE_PATH;
    // Corporation name used in the email and wechat invitations
    private String rootName;
    private static final int EMAIL_TEXT = 1;
    private static final int WECHAT_TEXT = 2;
    private static final int LINKEDIN_TEXT = 3;

    public TalkFragment() {
        // Built in the constructor, but rootName and EMAIL_IMAGE_PATH are read only when an item
        // is picked, so it uses whatever values getCorporationName and initImagePath have stored
        // by then.
        bottomSheetListener = new BottomSheetListener() {
            @Override
            public void onSheetShown() {

            }

            @Override
            public void onSheetItemSelected(MenuItem item) {
                int id = item.getItemId();
                // The SMS invite carries only a title and text; no image or corporation name goes
                // into it.
                if (id == R.id.share_message) {
                    ShortMessage.ShareParams shortMessage = new ShortMessage.ShareParams();
                    shortMessage.title = getString(R.string.app_name);
                    shortMessage.text = getString(R.string.invite_sms_text);

                    Platform shortChat = ShareSDK.getPlatform(_hostActivity, ShortMessage.NAME);
                    shortChat.setPlatformActionListener(paListener);
                    shortChat.share(shortMessage);
                } else if (id == R.id.share_email) {
                    Email.ShareParams email = new Email.ShareParams();
                    email.title = getString(R.string.share_conncation_title);
                    // rootName fills the placeholder in the email text; it stays null until the
                    // corporation lookup succeeds.
                    email.text = getString(R.string.invite_email_text, rootName);
                    email.imagePath = EMAIL_IMAGE_PATH;
                    Platform emailChat = ShareSDK.getPlatform(_hostActivity, Email.NAME);
                    emailChat.setPlatformActionListener(paListener);
                    emailChat.share(email);
                } else if (id == R.id.share_wechat) {
                    // The WeChat invite sends a link (share_conncation) together with text that
                    // includes the corporation name.
                    Wechat.ShareParams wsp = new Wechat.ShareParams();
                    wsp.title = getString(R.string.app_name);
                    wsp.text = getString(R.string.invite_wechat_text, rootName);
                    wsp.url = getString(R.string.share_conncation);
                    wsp.shareType = 1;

                    Platform wpf = ShareSDK.getPlatform(_hostActivity, Wechat.NAME);
                    wpf.setPlatformActionListener(paListener);
                    wpf.share(wsp);
                }
            }

            @Override
            public void onSheetDismissed() {

            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialises ShareSDK with the application context each time the view is built, before
        // any share can happen.
        ShareSDK.initSDK(CollaborationHeart.getAppContext());
        View rootView = inflater.inflate(R.layout.fragment_talk, container, false);
        initActionBarView();
        textView = (TextView) rootView.findViewById(R.id.blank_talk_text);
        // The adapter starts empty; renderList fills it in the background once the list is wired
        // up.
        adapter = new TalkListAdapter(_hostActivity, new ArrayList<TalkEntity>(), DensityUtils.dp2px(50.0F));
        list = (ListView) rootView.findViewById(R.id.talk_list);
        list.setCacheColorHint(0);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view,
                                    int position, long rowId) {
                Intent intent = new Intent(_hostActivity, MessageListActivity.class);
                Bundle bundle = new Bundle();
                // talkName is read from the tapped row's title view, so the message screen shows
                // the same name as the row.
                if (adapter != null && adapter.getItem(position) != null) {
                    bundle.putSerializable("talkId", adapter.getItem(position).Id);
                    bundle.putString("talkName", ((TextView) view.findViewById(R.id.title)).getText().toString());
                    intent.putExtras(bundle);
                    // Uses request code 0, so when MessageListActivity returns, onActivityResult
                    // reloads the list because 0 is not NEW_TALK_CODE.
                    startActivityForResult(intent, 0);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parentView, View view, int position,
                                           long rowId) {
                Resources resource = _hostActivity.getResources();
                // The talk id and its pinned state are captured when the menu opens, so the label
                // shown and the action taken agree even if the list reloads meanwhile.
                final Guid selectedTalkId = (adapter.getItem(position)).Id;
                final boolean isTop = getIsTopTalk(selectedTalkId);

                final Dialog dlg = new Dialog(_hostActivity);
                LayoutInflater li = (LayoutInflater) _hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = li.inflate(R.layout.list_dialog, null, false);
                ListView menus = (ListView) dialogView.findViewById(R.id.list_menu);
                // Entry order matters: index 0 is pin or unpin and index 1 is delete, matching the
                // switch below.
                menus.setAdapter(new ArrayAdapter<String>(_hostActivity,
                        android.R.layout.simple_list_item_1, new String[]{
                        resource.getString(isTop ? R.string.cancel_top_talk : R.string.top_talk),
                        resource.getString(R.string.delete_talk)}));
                menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int menuIndex, long id) {
                        switch (menuIndex) {
                            case 0:
                                topTalk(selectedTalkId, isTop);
                                break;
                            case 1:
                                deleteTalk(selectedTalkId);
                                break;
                            default:
                                Logger.error("TalkListFragment", "Unknown menu item. " + menuIndex);
                                break;
                        }
                        dlg.dismiss();
                    }
                });
                dlg.setTitle(R.string.action_dialog_title);
                dlg.setContentView(dialogView);
                dlg.show();
                // Returning true consumes the long press, so the short-click handler does not also
                // open the talk.
                return true;
            }
        });

        setHasOptionsMenu(false);
        // First load of the list; further loads come from topTalk, deleteTalk, onActivityResult
        // and the 521 observer.
        renderList(_hostActivity);
        adapter.setOnAddColleagueClickListener(new TalkListAdapter.OnAddColleagueClickListener() {
            @Override
            public void onAddColleagueClick(View v) {
                // Both background fetches start before the sheet is shown, so they have time to
                // finish while the user chooses a channel.
                paListener = new ShareActionCallback(_hostActivity, R.drawable.notification_start, _hostActivity.getString(R.string.app_name));
                initImagePath();
                getCorporationName();
                new BottomSheet.Builder(_hostActivity, R.menu.invitation_sheet).grid().setListener(bottomSheetListener).show();
            }
        });
        return rootView;
    }

    @Override
    public void initActionBarView() {
        // Applies the module's title, background and logo first, then rebuilds the right side of
        // the shared title bar with the new-talk button.
        setActionBarFromApplication(((BaseActivity) _hostActivity).getTitleBar());
        ImageView imageView = new ImageView(_hostActivity);
        imageView.setBackgroundResource(R.drawable.btn_ichat_selector);
        ((BaseActivity) _hostActivity).getTitleBar().setVisibility(View.VISIBLE);
        ((BaseActivity) _hostActivity).getTitleBar().clearTitleView();
        ((BaseActivity) _hostActivity).getTitleBar().clearRightView();
        ((BaseActivity) _hostActivity).getTitleBar().addRightView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps, so PickFriendsActivity is not opened twice.
                if (!Utils.isFastDoubleClick()) {
                    presentPickUserActivity();
                    MobclickAgent.onEvent(_hostActivity, TalkFragment.this.getString(R.string.Home_iChat_Add_Talk));
                }
            }
        });
    }

    private void setActionBarFromApplication(AbTitleBar abTitleBar) {
        try {
            // Any missing drawable resource throws Resources.NotFoundException, which is caught
            // and logged, leaving the title bar partly styled.
            ModuleMainFragmentTitleParams moduleApplication = TalkTimeApplication.getApplicationInstance(_hostActivity);
            if (moduleApplication != null) {
                String title = moduleApplication.title;
                abTitleBar.setTitleText(title);
                abTitleBar.setBackgroundDrawable(getResources().getDrawable(moduleApplication.actionBarBackgroundResourceId));

                int iconResource = moduleApplication.actionBarIconResourceId;
                int iconActionBarResource = moduleApplication.actionBarResourceId;
                // The logo is set only when actionBarIconResourceId is non-zero, and it uses
                // actionBarResourceId. For example, an icon id of 0 leaves the logo unchanged
                // whatever actionBarResourceId holds.
                if (iconResource != 0) {
                    abTitleBar.setLogo(iconActionBarResource);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initImagePath() {
        // Runs off the UI thread, so the static image paths are set asynchronously, once the files
        // are written. Each file is written only when missing or empty and then reused. On any
        // failure both paths are set to null.
        new Thread() {
            public void run() {
                // Locks on the class, so two quick add-colleague taps cannot write the same cache
                // files at the same time.
                synchronized (TalkFragment.class) {
                    try {
                        // Both JPEGs are stored in the ShareSDK tools cache directory, with the
                        // fixed file names appended directly to the returned path.
                        String path = com.mob.tools.utils.R.getCachePath(_hostActivity, null);
                        String emailPath = path + FILE_EMAIL_NAME;
                        String sinaPath = path + FILE_SINA_NAME;

                        File file1 = new File(emailPath);
                        File file2 = new File(sinaPath);
                        // Example: an existing email file of 0 bytes is rewritten, while one that
                        // already holds data is kept as it is.
                        if (!file1.exists() || file1.length() == 0) {
                            file1.createNewFile();
                            Bitmap pic = BitmapFactory.decodeResource(_hostActivity.getResources(), R.drawable.share_email_image);
                            FileOutputStream fos = new FileOutputStream(file1);
                            pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                        }
                        if (!file2.exists() || file2.length() == 0) {
                            file2.createNewFile();
                            Bitmap pic = BitmapFactory.decodeResource(_hostActivity.getResources(), R.drawable.share_sina_image);
                            FileOutputStream fos = new FileOutputStream(file2);
                            pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                        }
                        // The paths are published only after both files exist, so a reader never
                        // sees a path to a file that has not been written yet.
                        EMAIL_IMAGE_PATH = emailPath;
                        SINA_IMAGE_PATH = sinaPath;
                    } catch (Throwable t) {
                        t.printStackTrace();
                        EMAIL_IMAGE_PATH = null;
                        SINA_IMAGE_PATH = null;
                    }
                }
            }
        }.start();
    }

    private void getCorporationName() {
        // Get rootName from corpId.
        GetCorporation getCorporation = new GetCorporation(DirectoryConfiguration.getCorporationId(
                CollaborationHeart.getAppContext()));
        // Runs the corporation lookup through the directory HTTP engine; the success callback may
        // also run for a cached answer (isCache).
        DirectoryApplication.getDirectoryEngineInstance().invokeAsync(getCorporation, 4, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                DirectoryCorporation directoryCorporation = ((GetCorporation) item).getOutput();
                // On failure nothing changes, so rootName keeps its last value, which is null if
                // no lookup has succeeded yet.
                rootName = directoryCorporation.name;
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Flips the pinned state read when the menu opened, then reloads the list so the new order
     * shows.
     */
    private void topTalk(Guid talkId, boolean isTop) {
        if (isTop) {
            TalkDB.cancelTop(_hostActivity, talkId);
        } else {
            TalkDB.top(_hostActivity, talkId);
        }
        renderList(_hostActivity);
    }

    private boolean getIsTopTalk(Guid talkId) {
        return TalkDB.getIsTop(_hostActivity, talkId);
    }

    /**
     * Deletes the talk row first and then its messages, so the unread total posted next no longer
     * counts this talk.
     */
    private void deleteTalk(Guid talkId) {
        TalkDB.delete(_hostActivity, talkId);
        MessageDB.deleteTalkMessage(_hostActivity, talkId);

        // Posts under the same id 5191 that onPostExecute uses, so listeners get the new unread
        // total straight away.
        NotificationCenter.getInstance().postNottification(5191,
                TalkDB.getAllUnreadMessageNumber(_hostActivity));

        ModuleApplication.clearTalkTimeNotification(CollaborationHeart.getAppContext());

        // The attachment directory is removed last; an IOException is only logged and the list
        // still reloads.
        String path = AttachmentDirectory.getTalkTimeAttachmentDir(talkId);
        try {
            StorageUtility.deleteFileOrDirectory(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        renderList(_hostActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void renderList(Context activity) {
        // The query always runs with the application context and never with the argument, so the
        // background task does not hold the activity.
        new GetTalksAsyncTask().execute(CollaborationHeart.getAppContext());
    }

    /**
     * Reads all talks in doInBackground and hands them to the adapter on the UI thread; each call
     * starts a new task, so loads can overlap and the one that finishes last sets the list.
     */
    private class GetTalksAsyncTask extends AsyncTask<Context, Void, ArrayList<TalkEntity>> {
        @Override
        protected ArrayList<TalkEntity> doInBackground(Context... params) {
            Context context = params[0];
            return TalkDB.getTalks(context);
        }

        @Override
        protected void onPostExecute(ArrayList<TalkEntity> talkEntities) {
            // If onDestroy has already cleared the adapter, the result is dropped and no view is
            // touched.
            if (adapter != null) {
                adapter.setData(talkEntities);
                NotificationCenter.getInstance().
                        postNottification(5191,
                                TalkDB.getAllUnreadMessageNumber(_hostActivity));
                // The blank-list text is shown only when no talks came back.
                if (talkEntities.size() > 0) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                }
                // Show the talk list guide page until the user has seen it
                if (CollaborationHeart.getUserPreferencesMap(_hostActivity) != null &&
                        !CollaborationHeart.getUserPreferencesMap(_hostActivity).getBoolean("userGuideTalkList"))
                {
                    Intent newIntent = new Intent(_hostActivity, GuidePageActivity.class);
                    newIntent.putExtra("ioffice_type", 3);
                    // FLAG_ACTIVITY_NEW_TASK is added to the guide intent before it is started
                    // from the host activity.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    _hostActivity.startActivity(newIntent);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _hostActivity = activity;
        // Registered here and removed in onDetach, so a refresh posted under 521 reloads the list
        // only while the fragment is attached.
        NotificationCenter.getInstance().addObserver(521, observerRefreshTalkList);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        NotificationCenter.getInstance().removeObserver(521, observerRefreshTalkList);

        try {
            // Clears the support Fragment's private mChildFragmentManager by reflection after
            // detaching; if that field is missing or cannot be reached, the app crashes with a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        // Releases view references; async callbacks that finish later see the null adapter and do
        // nothing.
        list = null;
        dialog = null;
        textView = null;

        //adapter destroy
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Can be called from any thread that posts notification 521; it only starts a new load task.
     */
    private Observer observerRefreshTalkList = new Observer() {
        @Override
        public void update(Observable observable, Object notify) {
            renderList(_hostActivity);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: a return from MessageListActivity (request 0) always reloads. A pick with
        // request 114 and result code 0 does nothing. A pick with any other result code reloads
        // and then creates the talk.
        if (resultCode != 0 || requestCode != NEW_TALK_CODE) {
            if (adapter != null) {
                renderList(_hostActivity);
                if (requestCode == NEW_TALK_CODE) {
                    // data is passed on unchecked; createTalk expects it to hold a "users" list.
                    createTalk(data, null);
                }
            }
        }
    }

    private void presentPickUserActivity() {
        Intent newTaskIntent = new Intent(_hostActivity, PickFriendsActivity.class);
        // Extras set the pick mode, the colours and the icon, and withoutUsers keeps the current
        // user out of the choices.
        newTaskIntent.putExtra("PickType", PickFriendsType.toInt(PickFriendsType.iChat));
        newTaskIntent.putExtra("MainColorRes", R.color.ichat);
        newTaskIntent.putExtra("IconRes", R.drawable.icon_menu_ichat);
        newTaskIntent.putExtra("BackgroundRes", R.drawable.actionbar_ichat_bg);
        ArrayList<Guid> users = new ArrayList<Guid>();
        users.add(TalkTimeApplication.getUserId(_hostActivity));
        newTaskIntent.putExtra("withoutUsers", users);
        newTaskIntent.putExtra("title", _hostActivity.getResources().getString(R.string.pick_friends_title));
        startActivityForResult(newTaskIntent, NEW_TALK_CODE);
    }

    private void createTalk(Intent data, final OnNewTalkCompleted onNewTalkCompleted) {
        LoadingView.show(_hostActivity, _hostActivity, R.string.start_chat);
        // Needs a non-null "users" extra; a missing list would fail at the size check below.
        final ArrayList<DirectoryUser> selectedUsers = (ArrayList<DirectoryUser>) data.getSerializableExtra("users");
        // With exactly one user, SendMessage.queryTalk finds or makes the talk with that person,
        // and the talk takes the person's name.
        if (selectedUsers.size() == 1) {
            SendMessage.queryTalk(_hostActivity, null, selectedUsers.get(0).id, new OnGettingTalk() {
                @Override
                public void onTalkGot(Guid newTalkId) {
                    LoadingView.dismiss();

                    // The loading view is closed before this check, so it disappears even when the
                    // fragment has gone and nothing else happens.
                    if (adapter == null || !isAdded()) {
                        return;
                    }
                    if (onNewTalkCompleted != null) {
                        onNewTalkCompleted.newTalkCompleted(newTalkId, true);
                    }
                    Intent intent = new Intent(_hostActivity, MessageListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("talkId", newTalkId);
                    bundle.putString("talkName", selectedUsers.get(0).name);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }

                @Override
                public void onGettingTalkFailed() {
                    LoadingView.dismiss();
                    Toast.makeText(_hostActivity, _hostActivity.getResources().getString(R.string.create_talk_failed), Toast.LENGTH_SHORT).show();
                }
            });


        } else {
            // Group path: the creator entry goes first, followed by one attendee entry per picked
            // user, so 3 picked users give 4 participants.
            ArrayList<TalkParticipantEntity> participantEntities = new ArrayList<>();
            TalkParticipantEntity talkParticipant = new TalkParticipantEntity();
            talkParticipant.Role = TalkParticipantRole.Creator;
            talkParticipant.UserId = TalkTimeApplication.getUserId(_hostActivity);
            participantEntities.add(talkParticipant);

            for (DirectoryUser user : selectedUsers) {
                TalkParticipantEntity talkParticipantEntity = new TalkParticipantEntity();
                talkParticipantEntity.Role = TalkParticipantRole.Attendee;
                talkParticipantEntity.UserId = user.id;
                participantEntities.add(talkParticipantEntity);
            }
            SendMessage.createTalk(_hostActivity, null, participantEntities, new OnGettingTalk() {
                @Override
                public void onTalkGot(final Guid talkId) {
                    final Guid newTalkId = talkId;
                    // These callbacks post their UI work to the main thread with runOnUiThread
                    // before touching any views.
                    _hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingView.dismiss();

                            if (adapter == null || !isAdded()) {
                                return;
                            }
                            // Stores the new talk id in LoginConfiguration as the chat the
                            // activity stays at.
                            LoginConfiguration.setActivityStayAtChatListId(_hostActivity, newTalkId);
                            if (onNewTalkCompleted != null) {
                                onNewTalkCompleted.newTalkCompleted(newTalkId, true);
                            }
                            Intent intent = new Intent(_hostActivity, MessageListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("talkId", newTalkId);
                            String patten = _hostActivity.getResources().getString(R.string.talk_title_patten);
                            // The title counts the picked users plus the creator, so with 3 picked
                            // users the pattern is given 4.
                            String title = MessageFormat.format(patten, selectedUsers.size() + 1);
                            bundle.putString("talkName", title);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 0);
                        }
                    });
                }

                @Override
                public void onGettingTalkFailed() {
                    // On failure the loading view is closed and a short toast is shown; no talk is
                    // opened.
                    _hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingView.dismiss();
                            Toast.makeText(_hostActivity, _hostActivity.getResources().getString(R.string.create_talk_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }
}
