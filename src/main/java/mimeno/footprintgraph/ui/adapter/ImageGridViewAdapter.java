/*
 * Backs a small grid of picked image paths, drawing each path as an 80dp square center-cropped
 * thumbnail. While fewer than three paths are set, one extra trailing slot shows an add button,
 * either the feedback icon or the camera icon. setDate must supply a non-null list before the grid
 * asks for its count. Nothing is bound while the ExGridView parent reports that it is measuring.
 */
package mimeno.footprintgraph.ui.adapter;

import android.common.DensityUtils;
import android.common.ImageUtility;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import mimeno.footprintgraph.ui.R;

import collaboration.infrastructure.ui.view.ExGridView;

import java.util.List;

public class ImageGridViewAdapter extends BaseAdapter {

	private Context mContext;

	private int mWidth;
	private int mHeight;

	/**
	 * Selects the add-button icon. It is read on each getView, so calling setUseToFeedback takes
	 * effect on the next redraw.
	 */
	private boolean useToFeedback = false;
	private List<String> imagePaths;

	public ImageGridViewAdapter(Context context) {
		mContext = context;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (useToFeedback) {
			BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.btn_feedback_add, options);
		} else {
			BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.btn_camera, options);
		}
		// Slot size in pixels, used for the layout params and as the decode size of every
		// thumbnail.
		mWidth = DensityUtils.dp2px(80);
		mHeight = DensityUtils.dp2px(80);
	}

	public void setUseToFeedback(boolean useToFeedback) {
		this.useToFeedback = useToFeedback;
	}

	/**
	 * Keeps the caller's list by reference and does not redraw. Worked example: 0 paths give 1
	 * slot (add only), 2 paths give 3 slots (two thumbnails and add), and 5 paths give 3 slots
	 * with thumbnails only.
	 */
	public void setDate(List<String> imagePaths) {
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		// At most three slots; below that an extra slot holds the add button
		return imagePaths.size() >= 3 ? 3 : imagePaths.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// During a measure pass the given view is returned untouched, which avoids decoding
		// bitmaps just to take measurements.
		if (!((ExGridView) parent).isOnMeasure()) {
			AbsListView.LayoutParams imageParams = new AbsListView.LayoutParams(mWidth, mHeight);

			// With three or more paths there is no add slot, so every position up to 2 is a
			// thumbnail.
			if (imagePaths.size() >= 3) {
				if (convertView == null) {
					convertView = new ImageView(mContext);
					((ImageView) convertView).setLayoutParams(imageParams);
					((ImageView) convertView)
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				Bitmap thumb = ImageUtility.getImageWithFilePathAndSize(
						imagePaths.get(position), mWidth, mHeight);
				if (thumb != null) {
					((ImageView) convertView).setImageBitmap(thumb);
				}
				return convertView;
			}
			// With fewer than three paths, the position equal to the list size is the trailing add
			// slot. For example, with 2 paths, position 2 is the button.
			if (position == imagePaths.size()) {
				if (convertView == null) {
					convertView = new ImageView(mContext);
					((ImageView) convertView).setLayoutParams(imageParams);
					((ImageView) convertView)
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				if (useToFeedback) {
					((ImageView) convertView)
							.setImageResource(R.drawable.btn_feedback_add);
				} else {
					((ImageView) convertView)
							.setImageResource(R.drawable.btn_camera);
				}
			} else {
				// Every slot is a plain ImageView with the same params, so any recycled view can
				// serve either a thumbnail or the add button.
				if (convertView == null) {
					convertView = new ImageView(mContext);
					((ImageView) convertView).setLayoutParams(imageParams);
					((ImageView) convertView)
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				Bitmap thumb = ImageUtility.getImageWithFilePathAndSize(
						imagePaths.get(position), mWidth, mHeight);
				if (thumb != null) {
					((ImageView) convertView).setImageBitmap(thumb);
				}
			}
		}

		return convertView;
	}

}
