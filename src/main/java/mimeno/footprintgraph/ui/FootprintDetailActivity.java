/*
 * Shows one footprint given by the "FootprintId" extra. It fetches the footprint asynchronously
 * and fills a list header with its author, time, place, description and images. The list itself
 * holds the users it was shown to. The header stays invisible until a successful load fills it.
 */
package mimeno.footprintgraph.ui;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import mimeno.common.Constants;
import mimeno.footprintgraph.entity.Footprint;
import mimeno.footprintgraph.invokeitems.GetFootprint;
import mimeno.footprintgraph.ui.adapter.AtMeListAdapter;
import mimeno.footprintgraph.ui.view.FootprintImageStubView;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.time.TimeFormatCenter;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.images.BOImageLoader;

import java.util.ArrayList;

/**
 * One footprint ("FootprintId"): who made it and when, its place and address, description and
 * images, and the colleagues it was shown to.
 */
public class FootprintDetailActivity extends BaseActivity {
	/**
	 * Holds every detail except the target list, which the adapter supplies.
	 */
	private View header;
	private AtMeListAdapter atMeListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_footprint_detail);
		AbTitleBar abTitleBar = getTitleBar();
		abTitleBar.setLogo(getResources().getDrawable(R.drawable.btn_footprint_back_selector));
		abTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		abTitleBar.setTitleText(R.string.footprint_detail);

		ListView listView = (ListView) findViewById(R.id.footprint_detail_list);
		header = View.inflate(this, R.layout.layout_footprint_detail_header, null);
		// Hidden so that an empty header is not shown before the data arrives.
		header.setVisibility(View.INVISIBLE);
		// Passing false makes the header non-selectable in the list.
		listView.addHeaderView(header, null, false);
		atMeListAdapter = new AtMeListAdapter(this);
		listView.setAdapter(atMeListAdapter);

		// Set by onNotify when the screen is opened from a notification.
		Guid footprintId = (Guid) getIntent().getSerializableExtra("FootprintId");
		FootprintGraphApplication.getFootprintGraphEngineInstance().invokeAsync(new GetFootprint(footprintId), 3, false,
				new HttpEngineCallback() {
					@Override
					public void handleSuccess(HttpInvokeItem invokeItem, boolean isCache) {
						GetFootprint.Result result = ((GetFootprint) invokeItem).getOutput();
						// Code 0 counts as success. The finishing check avoids filling views of a
						// screen that is closing.
						if (!isFinishing() && result.code == 0 && result.footprint != null) {
							showFootprint(result.footprint);
						}
					}

					// On failure nothing is shown, so the header stays invisible.
					@Override
					public void handleFailure(HttpInvokeItem invokeItem, boolean isCache) {
					}
				});
	}

	private void showFootprint(Footprint footprint) {
		final TextView name = (TextView) header.findViewById(R.id.footprint_detail_name);
		final ImageView avatar = (ImageView) header.findViewById(R.id.footprint_detail_avatar);
		// The author lookup runs separately, so the name and avatar may appear after the rest of
		// the header is already visible.
		CollaborationHeart.getDirectoryRepository().getUser(footprint.userId, new DirectoryRepository.OnUserData() {
			@Override
			public void onSuccess(DirectoryUser user, boolean isFromNet) {
				name.setText(user.name);
				// Without a portrait id the avatar keeps its layout default.
				if (!Guid.isNullOrEmpty(user.portraitId)) {
					BOImageLoader.getInstance().DisplayImage(CollaborationHeart.getDirectoryImageHub().getImageUrl(
							user.portraitId, 7, Constants.portraitSizeS, Constants.portraitSizeS, "png"), avatar);
				}
			}

			@Override
			public void onFailure() {
			}
		});
		// The stored time is UTC, so it is converted to local time before formatting.
		if (footprint.createdTime != null) {
			((TextView) header.findViewById(R.id.footprint_detail_time)).setText(TimeFormatCenter.timeFormat(
					TimeFormatCenter.TimeFormatType.FootPrint, DateTimeUtility.convertUtcToLocal(footprint.createdTime)));
		}
		TextView place = (TextView) header.findViewById(R.id.footprint_detail_place);
		// An empty address name shows the "no address" string as the place. Otherwise only the
		// title part before '[' is shown.
		place.setText(TextUtils.isEmpty(footprint.addressName) ? getString(R.string.no_get_address)
				: footprint.getPlaceName(footprint.addressName));
		((TextView) header.findViewById(R.id.footprint_detail_address)).setText(footprint.getAddressName(footprint.addressName));
		((TextView) header.findViewById(R.id.footprint_detail_description)).setText(footprint.description);
		FootprintImageStubView images = (FootprintImageStubView) header.findViewById(R.id.footprint_detail_images);
		// A copy is passed, and a null list becomes an empty one.
		images.setData(footprint.imageIds == null ? new ArrayList<Guid>() : new ArrayList<Guid>(footprint.imageIds));
		// The heading for the target list is hidden when there are no targets.
		header.findViewById(R.id.footprint_detail_at_title).setVisibility(
				footprint.footprintats == null || footprint.footprintats.isEmpty() ? View.GONE : View.VISIBLE);
		header.setVisibility(View.VISIBLE);
		// The list rows come from the footprint's targets.
		atMeListAdapter.setData(footprint.footprintats);
	}
}
