package mimeno.talktime.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mimeno.talktime.ui.R;

import com.garmedor.talktime.entity.TalkParticipantEntity;

import java.util.ArrayList;

/**
 * The members of a talk as a grid (avatar and name), then the action cells: "add" (a new group
 * for a one-to-one talk, more members for a group) and, for the group's creator, "remove", which
 * turns on delete mode (each member shows a delete mark). Action cells have no item.
 */
public class ParticipantAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int avatarSize;
    private final boolean isCreator;
    private final boolean isGroup;
    private ArrayList<TalkParticipantEntity> participants;
    private boolean deleteMode;

    public ParticipantAdapter(Activity activity, ArrayList<TalkParticipantEntity> participants, int avatarSize,
                              boolean isCreator, boolean isGroup) {
        this.inflater = LayoutInflater.from(activity);
        this.participants = participants;
        this.avatarSize = avatarSize;
        this.isCreator = isCreator;
        this.isGroup = isGroup;
    }

    /** Shows these members; returns the number of cells. */
    public int setData(ArrayList<TalkParticipantEntity> participants) {
        this.participants = participants;
        notifyDataSetChanged();
        return getCount();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return participants.size() + (isGroup && isCreator ? 2 : 1);
    }

    /** The member of the cell; null for an action cell. */
    @Override
    public TalkParticipantEntity getItem(int position) {
        return position < participants.size() ? participants.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView : inflater.inflate(R.layout.participant_item, parent, false);
        final ImageView avatar = (ImageView) view.findViewById(R.id.participant_avatar);
        final TextView name = (TextView) view.findViewById(R.id.participant_name);
        View deleteMark = view.findViewById(R.id.participant_delete);
        final TalkParticipantEntity participant = getItem(position);
        view.setTag(participant);
        if (participant == null) {
            boolean remove = position == participants.size() + 1;
            avatar.setImageResource(remove ? R.drawable.participant_remove : R.drawable.participant_add);
            name.setText("");
            deleteMark.setVisibility(View.GONE);
            view.setVisibility(deleteMode ? View.INVISIBLE : View.VISIBLE);
            return view;
        }
        view.setVisibility(View.VISIBLE);
        deleteMark.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        avatar.setImageResource(R.drawable.default_avatar);
        name.setText("");
        TalkListAdapter.showUser(view, participant, participant.UserId, name, avatar, avatarSize);
        return view;
    }
}
