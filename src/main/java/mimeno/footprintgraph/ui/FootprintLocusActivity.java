/*
 * Shows one user's footprints inside a time window on an AMap 2D map, as numbered markers joined
 * by a polyline. When a fresh response has no footprints, it locates the device instead and shows
 * a single address marker. onCreate reads the window and user from the intent, builds the title
 * bar, map and location manager, then sends an asynchronous request whose callback turns the
 * stored coordinates into LatLng points for addMarkersToMap. The MapView gets the activity
 * lifecycle calls forwarded to it, and reverse-geocoded positions come back through
 * onBORegeocodeSearched and are posted to the handler.
 */
package mimeno.footprintgraph.ui;

import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.footprintgraph.entity.Footprint;
import mimeno.footprintgraph.invokeitems.GetUserVisibleFootprints;
import mimeno.footprintgraph.ui.utils.BOLocationManager;
import mimeno.footprintgraph.ui.utils.TimeUtils;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.util.AppProfileUtils;
import collaboration.infrastructure.ui.util.DialogUtility;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 足迹轨迹类
 * 
 */
public class FootprintLocusActivity extends BaseActivity implements AMap.OnCameraChangeListener,
		AMap.OnMapClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, BOLocationManager.BOLMReGeocodeListener {

	private MapView mapView;
	private AMap aMap;
	private BOLocationManager locationManager;
	private List<Footprint> footprints;
	/**
	 * Default query window, kept unless initData finds beginTime or endTime extras in the intent.
	 */
	private Date beginCreateTime = TimeUtils.getTimesMorning();
	private Date endCreateTime = TimeUtils.getTimesNight();
	/**
	 * Stays Guid.empty when the intent has no userId, and then requestFootprintData sends nothing,
	 * so the map stays blank.
	 */
	private Guid selectUserId = Guid.empty;
	/**
	 * Created with the activity; used both to stop locating after a delay and to post map updates
	 * from the geocode callback.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_footprint_locus);
		// Order matters: initData must set the window and user before the request, initView must
		// create the MapView before initMap reads it, and the location manager must exist before
		// the callback can call startLocation.
		initData();
		initAbTitleBar();
		initView(savedInstanceState);
		initMap();
		initBOLocationManager();
		requestFootprintData(selectUserId);
		// The module check runs after the request has already been sent, so an expired dialog may
		// appear over loading or drawn data.
		if (!AppProfileUtils.allowCreatingMoudle(this,
				FootprintGraphApplication.footprintGraphAppId)) {
			DialogUtility.showExpiredDialog(FootprintLocusActivity.this);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		// Each extra is optional and independent; the casts require the sender to have put a Date
		// or Guid under these keys.
		if (intent.hasExtra("beginTime")) {
			beginCreateTime = (Date) intent.getSerializableExtra("beginTime");
		}
		if (intent.hasExtra("endTime")) {
			endCreateTime = (Date) intent.getSerializableExtra("endTime");
		}
		if (intent.hasExtra("userId")) {
			selectUserId = (Guid) intent.getSerializableExtra("userId");
		}
	}

	/**
	 * 初始化Title
	 */
	private void initAbTitleBar() {
		AbTitleBar abTitleBar = getTitleBar();
		abTitleBar.setLogo(getResources().getDrawable(R.drawable.btn_footprint_back_selector));
		abTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		abTitleBar.setTitleText(R.string.footprint_locus);
	}

	/**
	 * 初始化控件
	 * 
	 * @param savedInstanceState
	 */
	private void initView(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.locus_map);
		// The MapView must receive onCreate with the saved state before getMap is called in
		// initMap.
		mapView.onCreate(savedInstanceState);
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The null guard keeps a second call from registering the listeners again.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.setOnMapClickListener(this);
			aMap.setOnCameraChangeListener(this);
			aMap.setOnMarkerDragListener(this);
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setOnInfoWindowClickListener(this);
			// The activity is the info-window adapter until addMarkerToMap replaces it with its
			// own.
			aMap.setInfoWindowAdapter(this);

			final UiSettings uiSettings = aMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(true);
			uiSettings.setScrollGesturesEnabled(true);
			uiSettings.setZoomGesturesEnabled(true);
			uiSettings.setAllGesturesEnabled(true);
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		}
	}

	/**
	 * 初始化定位管理对象
	 */
	private void initBOLocationManager() {
		locationManager = new BOLocationManager(this);
		locationManager.setBOLMReGeocodeListener(this);
	}

	/**
	 * 当前位置数据
	 */
	private void startLocation() {
		locationManager.startLocation();
		// Locating is bounded: 8000 ms later the handler stops it, unless onDestroy has already
		// stopped it and nulled the manager.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (locationManager != null) {
					locationManager.stopLocation();
				}
			}
		}, 8000);
	}
	
	/**
	 * 获取足迹数据
	 * 
	 * @param userId
	 */
	private void requestFootprintData(Guid userId) {
		// A null or empty id sends no request, so no callback runs and the loading view is left as
		// it is.
		if (!Guid.isNullOrEmpty(userId)) {
			int invokeType = 4;
			GetUserVisibleFootprints requestItem = new GetUserVisibleFootprints(
					DirectoryConfiguration.getUserId(mContext), userId, beginCreateTime,
					endCreateTime, 0, 9999, true);

			FootprintGraphApplication.getFootprintGraphEngineInstance().invokeAsync(requestItem,
					invokeType, true, httpEngineCallBack);
		}
	}
	
	private HttpEngineCallback httpEngineCallBack = new HttpEngineCallback() {
		@Override
		public void handleSuccess(HttpInvokeItem item, boolean isCache) {
			// The callback can arrive after onDestroy; the mapView null check drops it then.
			if (mContext != null && mapView != null) {
				GetUserVisibleFootprints.Result result = ((GetUserVisibleFootprints) item)
						.getOutput();

				// A non-zero code draws nothing, but the loading view is still dismissed below.
				if (result.code == 0) {
					footprints = result.footprints;
					// 数据初始化
					if (footprints != null && !footprints.isEmpty()) {
						ArrayList<LatLng> myLatLngList = new ArrayList<LatLng>();
						int noEffectiveAddess = 0;
						// Walking backwards reverses the server order, so marker "1" is the last
						// footprint in the returned list.
						for (int i = footprints.size() - 1; i >= 0; i--) {
							Footprint footprint = footprints.get(i);
							// A point at 0,0 counts as having no address, but it is still added;
							// addMarkersToMap skips such points when drawing.
							if (footprint.addressLatitude == 0 && footprint.addressLongitude == 0) {
								noEffectiveAddess++;
							}
							// Coordinates are stored scaled by 10^8, so a stored latitude of
							// 3990000000 becomes 39.9 degrees.
							LatLng latlng = new LatLng(footprint.addressLatitude * 1.0
									/ (Math.pow(10, 8)), footprint.addressLongitude * 1.0
									/ (Math.pow(10, 8)));
							myLatLngList.add(latlng);
						}
						// The toast appears only when every footprint lacks an address; if even
						// one is valid, the markers are drawn.
						if (noEffectiveAddess == footprints.size()) {
							Toast.makeText(FootprintLocusActivity.this,
									R.string.no_effective_address, Toast.LENGTH_SHORT).show();
						} else {
							addMarkersToMap(myLatLngList);
						}
					} else {
						// Only a non-cached empty result starts device location; an empty cached
						// result leaves the map unchanged.
						if (!isCache) {
							startLocation();
						}
					}
				}

				LoadingView.dismiss();
			}
		}

		@Override
		public void handleFailure(HttpInvokeItem item, boolean isCache) {
			if (mContext != null && mapView != null) {
				// A cached failure while the module is allowed keeps the loading view up and
				// waits; any other failure hides it and reports that the network is unavailable.
				if (isCache
						&& AppProfileUtils.allowCreatingMoudle(FootprintLocusActivity.this,
								FootprintGraphApplication.footprintGraphAppId)) {
					LoadingView.show(FootprintLocusActivity.this, FootprintLocusActivity.this);
				} else {
					LoadingView.dismiss();
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.network_disable),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling mapView makes late HTTP and geocode callbacks stop at their null checks.
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		if (aMap != null) {
			aMap = null;
		}
		if (locationManager != null) {
			// Stops locating if the 8-second timer has not fired yet; the timer's own null check
			// then skips its stop call.
			locationManager.stopLocation();
			locationManager = null;
		}
	}

	@Override
	public void onBORegeocodeSearched(final PoiItem poiItem) {
		// The values are read here and captured as finals, so the posted runnable only touches the
		// map on the handler's thread.
		if (mapView != null && mContext != null && poiItem != null) {
			final LatLonPoint latLonPoint = poiItem.getLatLonPoint();
			final String addressTitle = poiItem.getTitle();
			final String addressSnippet = poiItem.getSnippet();
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (latLonPoint != null) {
						LatLng myLatLng = new LatLng(latLonPoint.getLatitude(),
								latLonPoint.getLongitude());
						String addressStr = addressTitle;
						if (!TextUtils.isEmpty(addressSnippet)) {
							// For example, title "A" and snippet "B" give the label "A(B)"; with
							// an empty snippet the label is just the title.
							addressStr = String.format("%1$s(%2$s)", addressTitle, addressSnippet);
						}
						if (aMap != null) {
							// Clearing removes any earlier markers first; the camera is then
							// placed at zoom 18, tilt 30 and bearing 0 on the new point.
							aMap.clear();
							addMarkerToMap(myLatLng, addressStr);
							aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
									myLatLng, 18f, 30f, 0f)));
						}
					}
				}
			});
		}
	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarkerToMap(LatLng latLng, final String address) {
		// A point at exactly 0,0 is treated as having no location and is not drawn.
		if (aMap != null && latLng != null && (latLng.latitude != 0 || latLng.longitude != 0)) {
			// Setting this adapter replaces the activity's adapter for the whole map, so from here
			// on every info window shows this plain text view.
			AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker marker) {
					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {
					TextView textView = new TextView(mContext);
					// The text is capped at the screen width minus 20 dp, so long addresses wrap
					// instead of overflowing.
					textView.setMaxWidth(DensityUtils.getScreenWidth(mContext)
							- DensityUtils.dp2px(20));
					textView.setText(address);
					return textView;
				}
			};
			aMap.setInfoWindowAdapter(infoWindowAdapter);
			final MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(latLng);
			markerOption.snippet(address);
			markerOption.draggable(true);
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_footprint_location));
			Marker m = aMap.addMarker(markerOption);
			// The info window is opened at once instead of waiting for a tap on the marker.
			m.showInfoWindow();
		}
	}

	/**
	 * 在地图上添加marker(无InfoView)
	 * 
	 * @param latLng
	 */
	private void addMarkerToMapNoInfoView(LatLng latLng, String number) {

		if (aMap != null && latLng != null && (latLng.latitude != 0 || latLng.longitude != 0)) {
			final MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(latLng);
			markerOption.draggable(false);
			// A new numbered bitmap is drawn for every marker.
			markerOption.icon(BitmapDescriptorFactory.fromBitmap(getLocationBitmap(number)));
			aMap.addMarker(markerOption);
		}
	}

	/**
	 * 在地图上添加markers
	 */
	private void addMarkersToMap(ArrayList<LatLng> latLngList) {
		if (aMap != null && latLngList != null && latLngList.size() > 0) {
			aMap.clear();
			// A single valid point gets marker "1" and a centered close-up instead of a polyline
			// and bounds.
			if (1 == latLngList.size()) {
				LatLng latLng = latLngList.get(0);
				if (latLng != null && (latLng.latitude != 0 || latLng.longitude != 0)) {
					addMarkerToMapNoInfoView(latLng, "1");
					aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng,
							18f, 30f, 0f)));
				}
			} else {
				// 计算距离和分段点
				LatLng firstPoint = null;
				LatLng secondPoint = null;
				float totalDistance = 0;
				if (latLngList != null) {

					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					ArrayList<LatLng> validLatLons = new ArrayList<LatLng>();
					int size = latLngList.size();
					// Markers are numbered by list position i + 1, so skipped 0,0 points leave
					// gaps: for [A, (0,0), B] the markers read 1 and 3. The distance is summed
					// only between consecutive valid points.
					for (int i = 0; i < size; i++) {
						secondPoint = latLngList.get(i);
						if (secondPoint != null
								&& (secondPoint.latitude != 0 || secondPoint.longitude != 0)) {
							if (firstPoint != null
									&& (firstPoint.latitude != 0 || firstPoint.longitude != 0)) {
								totalDistance += AMapUtils.calculateLineDistance(firstPoint,
										secondPoint);
							}
							firstPoint = secondPoint;
							addMarkerToMapNoInfoView(secondPoint, String.valueOf(i + 1));
							builder.include(secondPoint);
							validLatLons.add(secondPoint);
						}
					}
					// The bounds contain every valid point, and the camera fits them with 10 dp of
					// padding.
					if (validLatLons.size() >= 1) {
						aMap.addPolyline((new PolylineOptions()).addAll(validLatLons).width(7)
								.color(Color.parseColor("#E3A558")));
						LatLngBounds bounds = builder.build();
						aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
								DensityUtils.dp2px(10)));
					}
				}
			}
		}
	}

	protected Bitmap getLocationBitmap(String number) {
		// decodeResource can return an immutable bitmap, and Canvas needs a mutable one, so the
		// bitmap is copied as ARGB_8888 with mutable set.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_footprint_location).copy(Bitmap.Config.ARGB_8888, true);
		int x = bitmap.getWidth();
		int y = bitmap.getHeight();
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, x, y);

		Canvas canvas = new Canvas(bitmap);

		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(22);
		textPaint.setColor(Color.WHITE);
		textPaint.setFakeBoldText(true);

		// 文字调整
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Worked example: with a height y of 60, textHeight 30 and fm.bottom 6, left is 15 and
		// baseLine is 60 - 15 - 6 - 6 = 33, which lifts the number toward the upper part of the
		// pin. Align.CENTER centers it at x / 2.
		float textHeight = fm.bottom - fm.top;// 文字的高度
		float left = (y - textHeight) / 2;
		float baseLine = y - left - fm.bottom - y * 0.1f;
		canvas.drawText(number, (x / 2), baseLine, textPaint);
		return bitmap;
	}

	/**
	 * The location marker is draggable, but dragging it changes nothing else in this class.
	 */
	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false lets the map run its default click behavior.
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Inflated without a parent, and the map shows the returned view as the info window's
		// contents.
		View infoContent = getLayoutInflater().inflate(R.layout.popup_location, null);
		render(marker, infoContent);
		return infoContent;
	}

	private void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		// A null title hides its view; a null snippet leaves the snippet view with whatever the
		// layout set.
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleUi.setText(titleText);

		} else {
			titleUi.setVisibility(View.GONE);
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetUi.setText(snippetText);
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
	}

	@Override
	public void onMapClick(LatLng latLng) {
	}
}
