/*
 * Feeds a drop-down that filters history by user. setData copies the given ids, and the adapter
 * reports one extra row ahead of them. Row 0 shows a fixed string and stands for Guid.empty in
 * getItem. Each other row starts blank and gets the user's name once the directory repository
 * answers. Each row's TextView carries its user id as a tag, so an answer that arrives after the
 * row was reused for another user is ignored.
 */
package mimeno.footprintgraph.ui.adapter;

import android.common.Guid;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mimeno.footprintgraph.ui.R;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;

import java.util.ArrayList;

/** The users the history can be filtered by: row 0 is "all users", then one row per user id. */
public class HistoryUserFilterAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<Guid> mData = new ArrayList<Guid>();

	public HistoryUserFilterAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<Guid> userIds) {
		mData.clear();
		if (userIds != null) {
			mData.addAll(userIds);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One more than the ids, for the leading row; with no ids set the count is 1.
		return mData.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Positions after row 0 shift down by one: position 2 maps to mData index 1.
		return position == 0 ? Guid.empty : mData.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.layout_history_dropdown_item, null);
		}
		final TextView textView = (TextView) view.findViewById(R.id.dropdown_item_tv);
		if (position == 0) {
			textView.setText(R.string.history_user_filter_default);
			// A null tag makes any pending name lookup for this reused view skip its update.
			textView.setTag(null);
		} else {
			final Guid userId = mData.get(position - 1);
			// Blanked before the lookup, so a reused row does not keep the previous user's name
			// while waiting.
			textView.setText("");
			textView.setTag(userId);
			CollaborationHeart.getDirectoryRepository().getUser(userId, new DirectoryRepository.OnUserData() {
				@Override
				public void onSuccess(DirectoryUser user, boolean isFromNet) {
					// The row may show another user by now.
					if (userId.equals(textView.getTag())) {
						textView.setText(user.name);
					}
				}

				@Override
				public void onFailure() {
				}
			});
		}
		return view;
	}
}
