/*
 * Shows a list of user ids as rows with a name, a title and an avatar, and fills each row
 * asynchronously from the directory repository. setData replaces the ids and redraws. getView
 * reuses row views through a holder kept in the view tag, clears the texts, then asks the
 * repository for the user. A recycled row can be rebound before its lookup returns, so the name
 * view's tag records which id the row currently shows.
 */
package mimeno.footprintgraph.ui.adapter;

import android.common.Guid;
import android.common.log.Logger;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mimeno.common.Constants;
import mimeno.footprintgraph.TargetUserId;
import mimeno.footprintgraph.ui.R;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.images.BOImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AtMeListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Holds only the unwrapped ids. The caller's list is not kept, so later changes to it are not
	 * seen until setData runs again.
	 */
	private ArrayList<Guid> mData = new ArrayList<Guid>();
	private ViewHolder viewHolder;

	public AtMeListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the contents. Null or empty input leaves the list empty and still redraws it.
	 */
	public void setData(List<TargetUserId> userIds) {
		mData.clear();
		if (userIds != null && !userIds.isEmpty()) {
			for (TargetUserId targetUserId : userIds) {
				mData.add(targetUserId.targetUserId);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {
			view = mInflater.inflate(R.layout.layout_at_me_list_item, null);

			viewHolder = new ViewHolder(view);

			view.setTag(viewHolder);
		}
		// Both new and recycled rows read the holder from the tag. The final local copy is what
		// the callback captures, because the shared field is reassigned on every call.
		viewHolder = (ViewHolder) view.getTag();
		final ViewHolder holder = viewHolder;

		final Guid guid = mData.get(position);
		holder.nameView.setTag(guid);
		// Cleared so that a recycled row does not show the previous user's text while the lookup
		// is pending.
		holder.nameView.setText("");
		holder.contentView.setText("");
		CollaborationHeart.getDirectoryRepository().getUser(guid,
				new DirectoryRepository.OnUserData() {

					@Override
					public void onSuccess(DirectoryUser user, boolean isFromNet) {
						// Identity check against the exact Guid object taken from mData. Once the
						// row has been rebound to another id, a late result no longer matches and
						// is dropped.
						if (holder.nameView.getTag() != guid) {
							return;
						}
						holder.nameView.setText(user.name);
						holder.contentView.setText(user.title);

						String userUrl = CollaborationHeart
								.getDirectoryImageHub().getImageUrl(
										user.portraitId, 7,
										Constants.portraitSizeS, Constants.portraitSizeS, "png");

						// An empty URL, or one containing the empty Guid, means there is no
						// portrait, so the bundled default avatar is shown.
						if (!TextUtils.isEmpty(userUrl)
								&& !userUrl.contains(Guid.empty.toString())) {
							BOImageLoader.getInstance().DisplayImage(userUrl,
									holder.avatarView);
						} else {
							holder.avatarView
									.setImageResource(R.drawable.default_avatar);
						}
					}

					@Override
					public void onFailure() {
						Logger.error("UserAtedListViewAdapter",
								"Failed to get user from DirectoryRepository");
					}
				});

		return view;
	}

	private class ViewHolder {
		public ViewHolder(View view) {
			avatarView = (ImageView) view.findViewById(R.id.at_me_item_avatar);
			nameView = (TextView) view.findViewById(R.id.at_me_item_name);
			contentView = (TextView) view.findViewById(R.id.at_me_item_content);
		}

		ImageView avatarView;
		TextView nameView;
		TextView contentView;
	}

}
