/*
 * Backs the talk list with talk rows plus an optional trailing invitation row. Each talk row is
 * bound in getView: background, time, unread count and default avatar are reset, then a title is
 * chosen by talk type. For a one-to-one talk, showUser fetches the other user from the directory
 * asynchronously and writes the name and portrait only if the row still carries the same tag. That
 * tag check lets recycled rows skip stale answers. ParticipantAdapter reuses showUser with its own
 * tags.
 */
package mimeno.talktime.ui.adapter;

import android.app.Activity;
import android.common.Guid;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mimeno.talktime.ui.R;
import mimeno.talktime.ui.TalkTimeApplication;
import mimeno.talktime.ui.utils.TimeUtility;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.services.ImageHubService;
import collaboration.infrastructure.ui.images.BOImageLoader;

import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkParticipantEntity;
import com.garmedor.talktime.entity.TalkType;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * The talk list: one row per talk (title, time of its last message, unread count; pinned talks
 * shaded), then, once someone listens for it, a row that invites colleagues. A one-to-one talk is titled with the other user's
 * name, a group with its name or else "Group (n)".
 */
public class TalkListAdapter extends BaseAdapter {

    /**
     * Callback for the invitation row's button. Merely having one registered adds that row to the
     * list.
     */
    public interface OnAddColleagueClickListener {
        void onAddColleagueClick(View v);
    }

    private final Activity activity;
    private final LayoutInflater inflater;
    private final int avatarSize;
    private ArrayList<TalkEntity> talks;
    /**
     * Null until set; while null, getCount leaves out the invitation row, so getView never calls
     * it.
     */
    private OnAddColleagueClickListener onAddColleagueClickListener;

    public TalkListAdapter(Activity activity, ArrayList<TalkEntity> talks, int avatarSize) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.talks = talks;
        this.avatarSize = avatarSize;
        // Called once per adapter, before any row formats a time.
        TimeUtility.initialize(activity);
    }

    public void setData(ArrayList<TalkEntity> talks) {
        this.talks = talks;
        notifyDataSetChanged();
    }

    /**
     * Setting or clearing the listener adds or removes the last row, so the list is told to
     * redraw.
     */
    public void setOnAddColleagueClickListener(OnAddColleagueClickListener listener) {
        onAddColleagueClickListener = listener;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 5 talks with a listener gives 6 rows, and position 5 is the invitation row;
        // without a listener it gives 5.
        return talks.size() + (onAddColleagueClickListener != null ? 1 : 0);
    }

    /** The talk of the row; null for the invitation row. */
    @Override
    public TalkEntity getItem(int position) {
        return position < talks.size() ? talks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the list from handing a talk row's recycled view to the invitation
        // row, or the other way round.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < talks.size() ? 0 : 1;
    }

    /** The invitation row is no item: it is neither clicked nor long-pressed as one. */
    @Override
    public boolean isEnabled(int position) {
        return position < talks.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.talk_list_invite_item, parent, false);
            // The click handler is attached on each bind of the invitation row. It calls the
            // listener, which is non-null whenever this row exists.
            view.findViewById(R.id.add_colleague).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddColleagueClickListener.onAddColleagueClick(v);
                }
            });
            return view;
        }
        final View view = convertView != null ? convertView : inflater.inflate(R.layout.talk_list_item, parent, false);
        final TalkEntity talk = talks.get(position);
        // The talk id tags the row; showUser compares its answer against this tag, so a row
        // recycled for another talk ignores a late answer.
        view.setTag(talk.Id);
        final TextView title = (TextView) view.findViewById(R.id.title);
        final ImageView avatar = (ImageView) view.findViewById(R.id.talk_avatar);
        TextView time = (TextView) view.findViewById(R.id.talk_time);
        TextView unread = (TextView) view.findViewById(R.id.talk_unread);

        // Each bind resets the background, so a recycled row does not keep a previous talk's
        // pinned shading.
        view.setBackgroundResource(talk.isTop ? R.color.talk_top_background : android.R.color.transparent);
        // A talk with no message yet shows its creation time instead.
        time.setText(TimeUtility.generateDateTimeString(talk.lastMessageDate != null ? talk.lastMessageDate : talk.CreatedDate));
        unread.setVisibility(talk.unreadCount > 0 ? View.VISIBLE : View.GONE);
        // The count is written even when hidden; only its visibility depends on it being above
        // zero.
        unread.setText(String.valueOf(talk.unreadCount));
        // The default avatar is set first, so a recycled row shows no old portrait while the
        // directory lookup runs.
        avatar.setImageResource(talk.Type == TalkType.Group ? R.drawable.default_group_avatar : R.drawable.default_avatar);

        if (talk.Type == TalkType.OneToOne) {
            // Cleared for the same reason. The title stays empty until the directory answers.
            title.setText("");
            Guid self = TalkTimeApplication.getUserId(activity);
            // The first participant who is not the current user names the talk. If every
            // participant is the current user, the title stays empty.
            for (TalkParticipantEntity participant : talk.Participants) {
                if (!participant.UserId.equals(self)) {
                    showUser(view, talk.Id, participant.UserId, title, avatar, avatarSize);
                    break;
                }
            }
        } else if (!TextUtils.isEmpty(talk.Name)) {
            title.setText(talk.Name);
        } else {
            // The pattern is formatted with the participant count; for example, 3 participants
            // fills its first argument with 3.
            title.setText(MessageFormat.format(activity.getString(R.string.talk_title_patten), talk.Participants.size()));
        }
        return view;
    }

    /**
     * Shows the user's name and portrait in the row once the directory has the user, unless the
     * row (tagged with tag) shows something else by then.
     */
    static void showUser(final View view, final Object tag, Guid userId, final TextView name, final ImageView avatar,
                         final int avatarSize) {
        // The lookup may answer after the row has been recycled, which is why the tag is checked
        // before writing.
        CollaborationHeart.getDirectoryRepository().getUser(userId, new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser user, boolean fromNetwork) {
                // The tag object must equal the view's current tag; for talk rows that is the talk
                // id, for participant cells the participant.
                if (tag.equals(view.getTag())) {
                    name.setText(user.name);
                    ImageHubService hub = CollaborationHeart.getDirectoryImageHub();
                    // The portrait is only loaded when the image hub exists and the user has a
                    // portrait id; otherwise the default avatar stays.
                    if (hub != null && user.portraitId != null) {
                        BOImageLoader.getInstance().DisplayImage(hub.getImageUrl(user.portraitId, 7, avatarSize, avatarSize, "png"), avatar);
                    }
                }
            }

            // A failed lookup leaves the row with its default avatar and empty name.
            @Override
            public void onFailure() {
            }
        });
    }
}
