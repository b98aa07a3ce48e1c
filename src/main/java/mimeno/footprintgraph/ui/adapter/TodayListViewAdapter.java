/*
 * Shows a timeline of footprints: time, place, an optional description and either one image or an
 * image grid, with connector lines between rows. When the list is null or empty the adapter
 * reports one row and draws a placeholder whose height is fitted to the screen. Image stubs are
 * inflated lazily on first use and found again by id on later binds. Image URLs are built from a
 * root URL that the constructor sets on a static field, so it is shared by every instance.
 */
package mimeno.footprintgraph.ui.adapter;

import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.UrlUtility;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mimeno.footprintgraph.entity.Footprint;
import mimeno.footprintgraph.ui.R;
import mimeno.footprintgraph.ui.view.FootprintImageStubView;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.time.TimeFormatCenter;
import collaboration.infrastructure.ui.CollaborationIntentCenter;
import collaboration.infrastructure.ui.andbase.AbActivity;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.util.ImageUtils;
import collaboration.infrastructure.ui.view.BitmapMemoryImageView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.util.ArrayList;
import java.util.List;

public class TodayListViewAdapter extends BaseAdapter {
	private static String rootUrl;               //根路径
	private List<Footprint> footprints;
	private Context mContext;
	private static final String format = "HH:mm";
	/**
	 * Suffix appended to each image id to request a 200dp square JPEG, with the size converted to
	 * pixels once when the class loads.
	 */
	private static String type = "_3_" + DensityUtils.dp2px(200) + "_" + DensityUtils.dp2px(200) + ".jpg";
	private int emptyHeight;
	
	public TodayListViewAdapter(Context context) {
		mContext = context;
		rootUrl = UrlUtility.combine(DirectoryConfiguration.getDefaultImageService(context), "fg");
	}

	public void setDate(List<Footprint> footprints) {
		this.footprints = footprints;
	}

	@Override
	public int getCount() {
		// Returns 1 for a null or empty list so that the placeholder row is drawn. getItem must
		// not be called in that state.
		return footprints == null || footprints.size() == 0 ? 1 : footprints.size();
	}

	@Override
	public Object getItem(int position) {
		return footprints.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		if (footprints == null || footprints.size() == 0) {
			view = View.inflate(mContext, R.layout.foot_empty_list_item, null);
			// The placeholder fills what is left below the title bar after reserving 350dp. Worked
			// example: on a 1920px display with a 144px title bar at density 3, the height is 1920
			// - 144 - 1050 = 726px. This requires the context to be an AbActivity.
			int emptyHeight = ((AbActivity) mContext).diaplayHeight - ((AbActivity) mContext).getTitleBar().getHeight() - DensityUtils.dp2px(350f);
			// A zero or negative remainder, as on short screens, falls back to a fixed 150dp.
			if (emptyHeight == 0 || emptyHeight < 0) {
				emptyHeight = DensityUtils.dp2px(150f);
			}
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT);
             
            lp.height = emptyHeight;
             
            view.setLayoutParams(lp);
		} else {
			// The placeholder row has no tag, so only a tagged row is reused. Any other row is
			// inflated fresh, which keeps the placeholder layout from being bound as an item.
			if (convertView != null && convertView.getTag() != null) {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(mContext, R.layout.listview_today_item, null);
				viewHolder = new ViewHolder();

				viewHolder.time = (TextView) view.findViewById(R.id.time);
				viewHolder.address = (TextView) view.findViewById(R.id.address);
				viewHolder.description = (TextView) view.findViewById(R.id.description);
				viewHolder.imageStub = (ViewStub) view.findViewById(R.id.imageStub);
				viewHolder.imagesStub = (ViewStub) view.findViewById(R.id.imagesStub);
				viewHolder.llTop = (LinearLayout) view.findViewById(R.id.ll_line_top);
				viewHolder.llBottom = (LinearLayout) view.findViewById(R.id.ll_line_bottom);

				view.setTag(viewHolder);
			}
			// The top connector is hidden on the first row and the bottom connector on the last,
			// so the line starts and ends with the list.
			if (position == 0) {
				viewHolder.llTop.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.llTop.setVisibility(View.VISIBLE);
			}
			if (getCount() - 1 == position) {
				viewHolder.llBottom.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.llBottom.setVisibility(View.VISIBLE);
			}
			final Footprint info = footprints.get(position);
			if (info.createdTime != null) {
				String timeStr = TimeFormatCenter.timeFormat(
						TimeFormatCenter.TimeFormatType.FootPrint,
						DateTimeUtility.convertUtcToLocal(info.createdTime));
				viewHolder.time.setText(timeStr);
			} else {
				viewHolder.time.setText("");
			}
			
			// Exactly one image uses the single-image stub, and two or more use the grid stub.
			// Both stubs are hidden when there are none.
			ArrayList<Guid> imgIds = (ArrayList<Guid>) info.imageIds;
			if (imgIds != null && imgIds.size() == 1) {
				viewHolder.imageStub.setVisibility(View.VISIBLE);
				viewHolder.imagesStub.setVisibility(View.GONE);
				initImageContent(view, viewHolder.imageStub, imgIds.get(0));
			} else if (imgIds != null && imgIds.size() > 1) {
				viewHolder.imageStub.setVisibility(View.GONE);
				viewHolder.imagesStub.setVisibility(View.VISIBLE);
				initImagesContent(view, viewHolder.imagesStub, imgIds);
			} else {
				viewHolder.imageStub.setVisibility(View.GONE);
				viewHolder.imagesStub.setVisibility(View.GONE);
			}

			if (TextUtils.isEmpty(info.description)) {
				viewHolder.description.setVisibility(View.GONE);
			} else {
				viewHolder.description.setVisibility(View.VISIBLE);
				viewHolder.description.setText(info.description);
			}
			// Unlike the other fields, the address is always set.
			viewHolder.address.setText(info.getPlaceName(info.addressName));
		}

		return view;
	}
	
	public class ViewHolder {
		TextView time;
		TextView address;
		TextView description;
		ViewStub imageStub;
		ViewStub imagesStub;
		LinearLayout llTop;
		LinearLayout llBottom;
	}
	
    /**
     * A ViewStub is replaced by its layout once it is inflated, so the image view is looked up
     * first. The stub is only inflated when the image view is not yet in this row.
     */
    public void initImageContent(View view, ViewStub imageStub, final Guid imageId) {
    	BitmapMemoryImageView imageView = (BitmapMemoryImageView) view.findViewById(R.id.footprint_image_view);
    	if (imageView == null) {
	    	view = imageStub.inflate();
	        imageView = (BitmapMemoryImageView) view.findViewById(R.id.footprint_image_view);
    	}
    	// Shows the default image until the loader replaces it, so a recycled row does not show
    	// the previous footprint's image.
    	imageView.setImageBitmap(ImageUtils.readBitMap(mContext, R.drawable.default_image));
    	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	// The URL is rootUrl combined with the image id followed by the size suffix.
    	BOImageLoader.getInstance().DisplayImage(UrlUtility.combine(rootUrl, imageId + type), imageView);
    	final ArrayList<Guid> guids = new ArrayList<Guid>();
    	guids.add(imageId);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pager always gets a one-image list, so the index is 0.
				int currentPosition = guids.indexOf(imageId);
				Intent intent = CollaborationIntentCenter.createImagePagerIntent(mContext, guids, CollaborationHeart.getFootprintGraphImageHub(), currentPosition);
				mContext.startActivity(intent);
			}
		});
	}
    
	/**
	 * Finds the grid if this row's stub has already been inflated, and inflates it only on the
	 * first bind. The grid is then filled with all the ids.
	 */
	public void initImagesContent(View view, ViewStub imagesStub, ArrayList<Guid> imgIds) {
    	FootprintImageStubView imagesView = (FootprintImageStubView) view.findViewById(R.id.footprint_images);
    	if (imagesView == null) {
    		imagesView = (FootprintImageStubView) imagesStub.inflate();
    	}
    	imagesView.setData(imgIds);
	}
    
	public int getEmptyHeight() {
		return emptyHeight;
	}

	public void setEmptyHeight(int emptyHeight) {
		this.emptyHeight = emptyHeight;
	}
}
