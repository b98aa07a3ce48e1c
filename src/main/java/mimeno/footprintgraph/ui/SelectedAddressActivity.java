/*
 * Lists the nearby places passed in the "PoiItems" extra, with the "LocatedTitle" place marked by
 * the adapter. A tap returns that place as the "POI" extra with RESULT_OK and closes the screen.
 * Leaving with back returns no place.
 */
package mimeno.footprintgraph.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import mimeno.footprintgraph.ui.adapter.SelectedAddressAdapter;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * Lets the user pick the place of a check-in from the nearby places ("PoiItems"), marking the one
 * located ("LocatedTitle"); the pick goes back as "POI".
 */
public class SelectedAddressActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_selected_address);
		AbTitleBar abTitleBar = getTitleBar();
		abTitleBar.setLogo(getResources().getDrawable(R.drawable.btn_footprint_back_selector));
		abTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		abTitleBar.setTitleText(R.string.selected_address);

		// A missing extra gives an empty list rather than null.
		ArrayList<PoiItem> poiItems = getIntent().getParcelableArrayListExtra("PoiItems");
		final SelectedAddressAdapter adapter = new SelectedAddressAdapter(this);
		adapter.setLocatedTitle(getIntent().getStringExtra("LocatedTitle"));
		adapter.setData(poiItems != null ? poiItems : new ArrayList<PoiItem>());
		ListView listView = (ListView) findViewById(R.id.selected_address_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The tapped row's item is sent back as is.
				data.putExtra("POI", (PoiItem) adapter.getItem(position));
				// The result must be set before finish, so the caller receives it.
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}
}
