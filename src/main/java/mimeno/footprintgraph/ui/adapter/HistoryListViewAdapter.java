/*
 * Lists footprints with the author's name and avatar, the place, the address, a picture marker and
 * the creation time. setData replaces the list and addData appends to it, and both redraw. getView
 * binds the local fields at once and fetches the author from the directory repository
 * asynchronously. The footprint object is stored in the name view's tag, so a callback that
 * arrives after the row has been recycled for another footprint is ignored. getData returns the
 * live backing list, so any edits made through it skip the redraw.
 */
package mimeno.footprintgraph.ui.adapter;

import android.common.DateTimeUtility;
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
import mimeno.footprintgraph.entity.Footprint;
import mimeno.footprintgraph.ui.R;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.time.TimeFormatCenter;
import collaboration.infrastructure.ui.images.BOImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HistoryListViewAdapter extends BaseAdapter {
	private ArrayList<Footprint> mData = new ArrayList<Footprint>();
	private LayoutInflater mInflater;
	private Context mContext;
	private static final String format = "yyyy-MM-dd";
	private ViewHolder viewHolder;

	public HistoryListViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<Footprint> footprints) {
		mData.clear();
		if (footprints != null && !footprints.isEmpty()) {
			mData.addAll(footprints);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends without clearing, so earlier rows keep their positions. Null or empty input only
	 * triggers a redraw.
	 */
	public void addData(List<Footprint> footprints) {
		if (footprints != null && !footprints.isEmpty()) {
			mData.addAll(footprints);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list rather than a copy. Callers that change it must call
	 * notifyDataSetChanged themselves.
	 */
	public ArrayList<Footprint> getData() {
		return mData;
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
		return position;
	}

	public class ViewHolder {
		public ViewHolder(View view) {
			avatarView = (ImageView) view
					.findViewById(R.id.history_item_avatar);
			nameView = (TextView) view.findViewById(R.id.history_item_name);
			ImgView = (ImageView) view.findViewById(R.id.history_item_icon);
			addressView = (TextView) view
					.findViewById(R.id.history_item_address);
			contentView = (TextView) view
					.findViewById(R.id.history_item_content);
			timeView = (TextView) view.findViewById(R.id.history_item_time);
		}

		ImageView avatarView;
		TextView nameView;
		ImageView ImgView;
		TextView addressView;
		TextView contentView;
		TextView timeView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {
			view = mInflater.inflate(R.layout.layout_history_list_item, null);

			viewHolder = new ViewHolder(view);

			view.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) view.getTag();

		final Footprint info = mData.get(position);
		final ViewHolder holder = viewHolder;
		// Tags the row with this footprint so the callback can tell whether the row still shows
		// it. The name is cleared so a recycled row does not briefly show the previous author.
		holder.nameView.setTag(info);
		holder.nameView.setText("");
		CollaborationHeart.getDirectoryRepository().getUser(info.userId,
				new DirectoryRepository.OnUserData() {

					@Override
					public void onSuccess(DirectoryUser user, boolean isFromNet) {
						// Reference comparison. A row rebound to a different footprint holds a
						// different object, so the stale user is not written into it.
						if (holder.nameView.getTag() != info) {
							return;
						}
						holder.nameView.setText(user.name);
						String userUrl = CollaborationHeart
								.getDirectoryImageHub().getImageUrl(
										user.portraitId, 7,
										Constants.portraitSizeS, Constants.portraitSizeS, "png");
						// With no usable portrait URL, meaning empty or containing the empty Guid,
						// the default avatar is set instead.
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
		// The icon only marks that the footprint has pictures and is shown when imageIds has at
		// least one entry.
		if (info.imageIds == null || info.imageIds.isEmpty()) {
			viewHolder.ImgView.setVisibility(View.GONE);
		} else {
			viewHolder.ImgView.setVisibility(View.VISIBLE);
		}
		viewHolder.addressView.setText(info.getPlaceName(info.addressName));
		viewHolder.contentView.setText(info.getAddressName(info.addressName));
		// Runs after the two setText calls above, so an empty addressName replaces the place text
		// with the "no address" string.
		if (TextUtils.isEmpty(info.addressName)) {
			viewHolder.addressView.setText(R.string.no_get_address);
		}

		// Converts the stored UTC time to local time before formatting it in the footprint style.
		// A missing time clears the view so a recycled row does not keep an old value.
		if (info.createdTime != null) {
			String timeStr = TimeFormatCenter.timeFormat(
					TimeFormatCenter.TimeFormatType.FootPrint,
					DateTimeUtility.convertUtcToLocal(info.createdTime));
			viewHolder.timeView.setText(timeStr);
		} else {
			viewHolder.timeView.setText("");
		}
		return view;
	}
}
