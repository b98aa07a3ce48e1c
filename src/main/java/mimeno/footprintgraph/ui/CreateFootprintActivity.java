/*
 * Runs the screen where a user composes and submits a footprint. It finds the device location
 * through BOLocationManager and shows it on a 2D map with a numbered marker. It also fetches the
 * server time and gathers up to three photos and a list of associated users. Location callbacks
 * fill addressLatLng, addressTitle and addressDeatils, while onActivityResult fills imagePaths and
 * observerUserIds. On submit, respondsToCreateFootprintButton builds the shared footprint and
 * uploads every photo; updateAndCheckAndSent then calls createFootprint once all uploads are
 * marked sent. The submit button stays disabled while a submission is in flight, and each failure
 * path shown re-enables it.
 */
package mimeno.footprintgraph.ui;

import android.app.Activity;
import android.common.DateTimeUtility;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.ImageUtility;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.footprintgraph.TargetUserId;
import mimeno.footprintgraph.entity.Footprint;
import mimeno.footprintgraph.invokeitems.CreateFootprint;
import mimeno.footprintgraph.invokeitems.GetServerTime;
import mimeno.footprintgraph.ui.adapter.ImageGridViewAdapter;
import mimeno.footprintgraph.ui.utils.BOLocationManager;

import collaboration.common.PhotoOperation;
import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.hubs.OnUploadStatusListener;
import collaboration.infrastructure.hubs.UploadFile;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.CollaborationIntentCenter;
import collaboration.infrastructure.ui.PickFriendsActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.util.AppProfileUtils;
import collaboration.infrastructure.ui.util.DialogUtility;
import collaboration.infrastructure.ui.util.ImageUtils;
import collaboration.infrastructure.ui.util.KeyboardManager;
import collaboration.infrastructure.ui.util.PhotoUtility;
import collaboration.infrastructure.ui.util.SettingUtil;
import collaboration.infrastructure.ui.view.ExGridView;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.handmark.pulltorefresh.library.internal.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CreateFootprintActivity extends BaseActivity implements
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
        AMap.OnMarkerDragListener, AMap.OnMapLoadedListener,
        AMap.InfoWindowAdapter, BOLocationManager.BOLMLocationListener,BOLocationManager.BOLMReGeocodeListener,
		BOLocationManager.BOLMPOISerarchListener {

	/**
	 * Request code for the friend picker; its "users" extra becomes the observer list in
	 * onActivityResult.
	 */
	private static final int OBSERVER_INTENT = 1001;

	/**
	 * Request code for the image pager; the list it returns replaces imagePaths.
	 */
	private static final int WATCH_RESULT = 101;
	/**
	 * Request code for SelectedAddressActivity; its "POI" extra overrides the located address and
	 * coordinates.
	 */
	private static final int RETURN_FROM_SELECTED_ADDRESS_ACTIVITY = 102;
	
	
	private Context mContext;
	private TextView timeTv;
	private TextView addressTv;
	private RelativeLayout addressRl;
	private EditText messageEt;
	private ImageView refreshLocation;
	private RelativeLayout add_association;
	private TextView tvAssociation;
	private String associationStr;
	private ExGridView imageGridView;
	private ImageGridViewAdapter imageGridViewAdapter;
	private TextView tvRightMenu;
	private MapView mapView;
	private AMap aMap;
	private BOLocationManager locationManager;
	
	/**
	 * Holds one entry per image of the current submission and is rebuilt on every submit;
	 * updateAndCheckAndSent marks entries as uploads complete.
	 */
	private List<SentFile> sentFiles;
	/**
	 * Created with the activity on the main thread, so posted runnables can touch views; it
	 * carries the location timeout and the UI updates from location callbacks.
	 */
	private Handler handler = new Handler();
	/**
	 * Last location fix; its province, city and district are prefixed to POI snippets.
	 */
	private AMapLocation nowLocation;
	private ImageView nextAddressIv;
	/**
	 * Joined with addressTitle at submit time to form footprint.addressName.
	 */
	private String addressDeatils;
	private String addressTitle;
	/**
	 * Shared with the grid adapter through setDate, so every change must be followed by
	 * notifyDataSetChanged; its size decides whether a grid tap opens the camera or the pager.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	
	/**
	 * Guids of successfully uploaded images, added in the order the uploads complete, not the
	 * order of imagePaths.
	 */
	private ArrayList<Guid> sentImageGuid = new ArrayList<Guid>();
	
	/**
	 * A single Footprint instance reused across submit attempts; each attempt overwrites its
	 * fields before sending.
	 */
	private	Footprint footprint = new Footprint();
	/**
	 * Camera target set when the camera is launched and read back when request 1000 returns; it is
	 * also saved in instance state in case the activity is recreated meanwhile.
	 */
	private static Uri imageUri;
	private ArrayList<Guid> observerUserIds=new ArrayList<Guid>(); //关联的用户列表
	/**
	 * Null until a fix or POI arrives; a null value with no photos blocks submission.
	 */
	private LatLng addressLatLng;
	/**
	 * Drawn onto the marker icon; read from the "FootprintNum" extra, defaulting to 1.
	 */
	private int footprintNum;
	private PhotoOperation photoOperation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.activity_create_footprint);
		// Must run before initView, because initView hands imagePaths to the adapter and restored
		// state replaces that list.
		initData(savedInstanceState);
		initAbTitleBar();
		initView();
		initBOLocationManager();
		photoOperation=new PhotoOperation(this);
		// The MapView needs onCreate with the saved state before init asks it for the map.
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		init();
		// Called last so the location listeners and the address views it toggles already exist.
		startLocation();

		// Runs after setup so the expiry dialog shows on top of a fully built screen.
		if(!AppProfileUtils.allowCreatingMoudle(this, FootprintGraphApplication.footprintGraphAppId)) {
			DialogUtility.showExpiredDialog(this);
		}
	}
	
	private void startLocation(){
		// The address picker stays disabled until onBOPoiSearched reports 100 for the new
		// location.
		addressRl.setClickable(false);
		nextAddressIv.setVisibility(View.GONE);
		refreshLocationAnim(true);
		locationManager.startLocation();
		// An eight-second guard stops locating and the spinner even if no location callback ever
		// arrives.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (locationManager != null) {
					locationManager.stopLocation();
				}
				refreshLocationAnim(false);
			}
		}, 8 * 1000);
	}
	
	private void initData(Bundle savedInstanceState){
		if (savedInstanceState != null) {
			// Keys match those written in onSaveInstanceState; any key that was not saved comes
			// back null here.
			imageUri = savedInstanceState.getParcelable("imageUri");
			imagePaths = savedInstanceState
					.getStringArrayList("imagePaths");

			observerUserIds = (ArrayList<Guid>) savedInstanceState
					.getSerializable("observerUserIds");
		}
		
		mContext = this.getApplicationContext();
		// Falls back to 1 when the launching intent carries no count.
		footprintNum = this.getIntent().getIntExtra("FootprintNum", 1);
	}
	
	private void initAbTitleBar(){
		final AbTitleBar abTitleBar = this.getTitleBar();
		abTitleBar.setLogo(getResources().getDrawable(
				R.drawable.btn_footprint_back_selector));
		abTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		abTitleBar.setTitleText(R.string.create_footprint);
		tvRightMenu = new TextView(this);
		tvRightMenu.setClickable(true);
		tvRightMenu.setFocusable(true);
		tvRightMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps so a single press cannot start two submissions.
				if (Utils.isFastDoubleClick())
					return;
				// Two separate mock-location checks, the device-wide setting and the location
				// manager's own flag; either one blocks submission with the same toast.
				if(SettingUtil.isAllMockPosition(CreateFootprintActivity.this)){
					Toast.makeText(CreateFootprintActivity.this, getString(R.string.not_allow_mock_position), Toast.LENGTH_SHORT).show();
				}
				else if(locationManager.isFromMockPosition()){
					Toast.makeText(CreateFootprintActivity.this, getString(R.string.not_allow_mock_position), Toast.LENGTH_SHORT).show();
				}
				else{
					// Disabled before the request starts; the empty-time, missing-location,
					// upload-failure and request-callback paths set it clickable again.
					tvRightMenu.setClickable(false);
					respondsToCreateFootprintButton();
				}
				
			}
		});
		tvRightMenu.setText(R.string.create_footprint);
		tvRightMenu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvRightMenu.setTextColor(Color.parseColor("#119F3B"));
		tvRightMenu.setPadding(0, 0, 20, 0);
		abTitleBar.addRightView(tvRightMenu);
	}
	
	private void initBOLocationManager(){
		locationManager = new BOLocationManager(this);
		locationManager.setBOLMLocationListener(this);
		locationManager.setBOLMPOISerarchListener(this);
		locationManager.setBOLMReGeocodeListener(this);
	}
	
	private void initView() {
		associationStr = this
				.getString(R.string.create_footprint_association_num);
		refreshLocation = (ImageView) findViewById(R.id.refresh_location);
		refreshLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignored while the spinner runs, since animationStartOrStop stays true for as
				// long as a location attempt is in progress.
				if (!animationStartOrStop) {
					if(SettingUtil.isAllMockPosition(CreateFootprintActivity.this)){
						Toast.makeText(CreateFootprintActivity.this, getString(R.string.not_allow_mock_position), Toast.LENGTH_SHORT).show();
					}
					else{
						respondsToRefreshButton();
					}
				}
			}
		});

		imageGridView = (ExGridView) findViewById(R.id.image_gv);
		imageGridViewAdapter = new ImageGridViewAdapter(mContext);
		imageGridViewAdapter.setDate(imagePaths);
		imageGridView.setAdapter(imageGridViewAdapter);
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// At three images every cell opens the pager; below three, the cell just past the
				// last image is the add slot. With two images, positions 0 and 1 open the pager
				// and position 2 launches the camera.
				if (imagePaths.size() >= 3) {
					startImagePagerActivity(imagePaths, position);
				} else if (position == imagePaths.size()) {
					KeyboardManager.hideKeyboard(mContext, getWindow()
							.peekDecorView());
					// The camera result returns through onActivityResult with request code 1000,
					// which uses this Uri.
					imageUri = PhotoUtility.takePhoto(CreateFootprintActivity.this);
					MobclickAgent.onEvent(CreateFootprintActivity.this, getString(R.string.Home_CheckIn_Create_AddPic));
				} else {
					startImagePagerActivity(imagePaths, position);
				}

			}
		});

		timeTv = (TextView) findViewById(R.id.tv_time);
		addressTv = (TextView) findViewById(R.id.tv_address);
		addressTv.setText(R.string.create_footprint_location_empty);
		nextAddressIv = (ImageView)findViewById(R.id.iv_next_address);
		nextAddressIv.setVisibility(View.GONE);
		addressRl = (RelativeLayout)findViewById(R.id.rl_address);
		addressRl.setClickable(false);
		messageEt = (EditText)findViewById(R.id.et_message);
		add_association = (RelativeLayout) findViewById(R.id.add_association);
		tvAssociation = (TextView) findViewById(R.id.tv_association);
		// Shows zero until the friend picker returns a selection.
		tvAssociation.setText(String.format(associationStr,0));
		addressRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick())
					return;
				// getPoiItems stays null until a POI search has run, so taps before then do
				// nothing.
				if(locationManager.getPoiItems()!=null){
					Intent intent = new Intent(CreateFootprintActivity.this, SelectedAddressActivity.class);
					intent.putParcelableArrayListExtra("PoiItems",(ArrayList<PoiItem>)(locationManager.getPoiItems()));
					intent.putExtra("LocatedTitle", !TextUtils.isEmpty(addressTitle)?addressTitle:"");
					startActivityForResult(intent, RETURN_FROM_SELECTED_ADDRESS_ACTIVITY);
				}
			}
		});
		add_association.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateFootprintActivity.this,
						PickFriendsActivity.class);
				intent.putExtra("isSingleSelected", false);
				// Passes the current selection so the picker can start from it.
				intent.putExtra("selectedUsers",
						observerUserIds);
				intent.putExtra("Merge", true);
				intent.putExtra("AddLogo",
						R.drawable.menu_itask_back_selector);
				intent.putExtra("PickType",
						4);
				startActivityForResult(intent, OBSERVER_INTENT);
				MobclickAgent.onEvent(CreateFootprintActivity.this, getString(R.string.Home_CheckIn_Create_At));
			}
		});
		
		// Time is fetched here and again on each resume; submission needs the resulting text.
		getServerTime();
		Toast.makeText(CreateFootprintActivity.this,R.string.create_footprint_location, Toast.LENGTH_SHORT).show();
	}

	private Animation refreshAnimation;
	private boolean animationStartOrStop = false;

	/**
	 * The flag doubles as the busy marker that the refresh button checks.
	 */
	private void refreshLocationAnim(boolean flag) {
		if (refreshLocation != null) {
			animationStartOrStop = flag;

			// Built once and reused: each full turn takes 500 ms and repeats until clearAnimation.
			if (refreshAnimation == null) {
				refreshAnimation = new RotateAnimation(0f, 360f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				refreshAnimation.setInterpolator(new LinearInterpolator());
				refreshAnimation.setRepeatCount(Animation.INFINITE);
				refreshAnimation.setDuration(500);
			}

			if (flag) {
				refreshLocation.startAnimation(refreshAnimation);
			} else {
				refreshLocation.clearAnimation();
			}
		}
	}

	private void startImagePagerActivity(ArrayList<String> imagePaths,
			int defaultPosition) {
		Intent intent = CollaborationIntentCenter.createImagePagerIntent(this,
				imagePaths, defaultPosition);
		startActivityForResult(intent, WATCH_RESULT);
	}
	
	/**
	 * Draws the given text centred on the location icon and returns it as a marker bitmap.
	 */
	protected Bitmap getLocationBitmap(String number) {
        // The copy gives a mutable ARGB_8888 bitmap, which Canvas needs in order to draw.
        Bitmap bitmap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.ic_footprint_location)
                .copy(Bitmap.Config.ARGB_8888, true);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        Canvas canvas = new Canvas(bitmap);

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(22);
        textPaint.setColor(Color.WHITE);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;
        
        // Centres the text box vertically, then raises it by 10% of the height. With height 100,
        // fontHeight 30 and bottom 7, this gives 100 - 35 - 7 - 10 = 48.
        float baseY = height - (height - fontHeight) / 2 - fm.bottom -  height * 0.1f;
        // Align.CENTER centres the text on x, so width / 2 is the horizontal midpoint.
        canvas.drawText(number, width / 2 , baseY, textPaint);
        
        return bitmap;
    }
	
	private void respondsToRefreshButton(){
		Toast.makeText(CreateFootprintActivity.this,R.string.create_footprint_location, Toast.LENGTH_SHORT).show();
		startLocation();
		getServerTime();
	}
	
	private void respondsToCreateFootprintButton(){
		// The text is empty until getServerTime succeeds, and submission is refused until then.
		String time=timeTv.getText().toString().trim();
		Logger.error("CreateFootprintActivity", "time="+time);
		if (TextUtils.isEmpty(time)) {
			Toast.makeText(CreateFootprintActivity.this,R.string.create_footprint_get_time_failed,Toast.LENGTH_LONG).show();
			tvRightMenu.setClickable(true);
		}
		else {
			String address = "";
			// Gives "title[details]" when both parts are set, details alone when only those are
			// set, and otherwise the title, which may be empty. For example, "Park" and "East
			// District" give "Park[East District]".
			if (!TextUtils.isEmpty(addressDeatils) && !TextUtils.isEmpty(addressTitle)) {

				address = String.format("%1$s[%2$s]", addressTitle, addressDeatils);
			}
			else if (!TextUtils.isEmpty(addressDeatils)) {

				address = addressDeatils;
			}
			else {
				address = addressTitle;
			}
			
			
			// Refused only when the location is incomplete and there are no photos as well; photos
			// alone are enough to submit.
			if ((addressLatLng == null || TextUtils.isEmpty(address))					
					&& (imagePaths == null || imagePaths.size() == 0)) {
				Toast.makeText(CreateFootprintActivity.this,R.string.create_footprint_location_failed,Toast.LENGTH_LONG).show();
				tvRightMenu.setClickable(true);
			}
			else {
				footprint.addressName = address;
				if (addressLatLng != null) {
					// Degrees are scaled by 10^8 and truncated to a long, and the created and
					// address coordinates get the same value. For example, 31.5 becomes
					// 3150000000.
					footprint.createdLatitude = footprint.addressLatitude = (long)(addressLatLng.latitude * Math.pow(10, 8));
					footprint.createdLongitude = footprint.addressLongitude = (long)(addressLatLng.longitude * Math.pow(10, 8));
				}
				footprint.description = messageEt.getText().toString();
				if (!TextUtils.isEmpty(footprint.description)) {

					MobclickAgent.onEvent(CreateFootprintActivity.this, getString(R.string.Home_CheckIn_Create_AddComments));
				}
				// Rebuilt from the current selection on each attempt, so removed users do not
				// linger from a retry.
				if (observerUserIds != null) {
					List<TargetUserId> targetUserIds = new ArrayList<TargetUserId>();
					for (int i = 0; i < observerUserIds.size(); i++) {
						TargetUserId targetUserId = new TargetUserId();
						targetUserId.targetUserId = observerUserIds.get(i);
						targetUserIds.add(targetUserId);
					}
					footprint.footprintats = targetUserIds;
				}
								
				LoadingView.show(CreateFootprintActivity.this,CreateFootprintActivity.this, R.string.create_footprint_creating);

				// With photos, the footprint is sent only after all uploads succeed; without
				// photos, it is sent at once.
				if (imagePaths != null && imagePaths.size() > 0) {
					// Cleared so a retry does not keep Guids from an earlier attempt.
					sentImageGuid.clear();
					sentFiles = generateSentFileList(imagePaths);

					// Every upload starts at once, and they may complete in any order.
					for(int i = 0; i<sentFiles.size(); i++){
						SentFile sentFile = sentFiles.get(i);
						uploadImages(sentFile);
					}
				} else {
					createFootprint(footprint);
				}

				MobclickAgent.onEvent(CreateFootprintActivity.this, getString(R.string.Home_CheckIn_Create_Commit));
			}
		}
	}
	
	/**
	 * Returns a fresh list, empty for null input, with every entry marked unsent.
	 */
	private ArrayList<SentFile> generateSentFileList(List<String> imagePaths_) {
		ArrayList<SentFile> fileList = null;
		if (imagePaths_ == null)
			fileList = new ArrayList<SentFile>();
		else {
			fileList = new ArrayList<SentFile>();
			for (String path : imagePaths_) {
				if (path.startsWith("file://"))
					path = path.substring("file://".length());
				fileList.add(new SentFile(path, false));
			}
		}
		return fileList;
	}
	
	private void getServerTime() {
		CollaborationHeart.getMimeNoEngine().invokeAsync(
				new GetServerTime(),
				3,
				true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem invokeItem,
							boolean isCache) {
						if (this == null) {
							return;
						}
						if(timeTv==null){
							return;
						}
						GetServerTime.Result result = ((GetServerTime) invokeItem)
								.getOutput();
						// Only code 0 updates the label; any other code, or a failure, leaves the
						// previous text in place.
						if (result.code == 0) {
							Date time = result.time;
							timeTv.setText(DateTimeUtility.getDateTimeString(time));
						}
					}

					@Override
					public void handleFailure(HttpInvokeItem invokeItem,
							boolean isCache) {
					}

				});
	}
	
	private void createFootprint(Footprint footprint){
		if (footprint == null) {
			tvRightMenu.setClickable(true);
			return;
		}
		// 创建footprint
		CreateFootprint createFootprintService = new CreateFootprint(
				footprint);
		// The callback base class routes the result to handleStatusSuccess or handleStatusFailure
		// below.
		FootprintGraphApplication.getFootprintGraphEngineInstance().invokeAsync(createFootprintService, 3, true, new HttpEngineHandleStatusCallBack(this,
				HttpEngineHandleStatusCallBack.RequestType.Operation,true) {

			@Override
			public void handleStatusFailure(
					HttpInvokeItem invokeItem,
					boolean isCache) {
				if (this == null) {
					return;
				}
				LoadingView.dismiss();
				tvRightMenu.setClickable(true);
			}

			@Override
			public void handleStatusSuccess(HttpInvokeItem invokeItem,
					boolean isCache) {
				if (this == null) {
					LoadingView.dismiss();
					return;
				}

				HttpInvokeItem.HttpInvokeItemStandardOutput result = (HttpInvokeItem.HttpInvokeItemStandardOutput) invokeItem
						.getResultObject();
				// On code 0, posts notification 8285 with no payload, closes the screen and shows
				// success; any other code shows failure and allows a retry.
				if (0L == result.code) {
					NotificationCenter.getInstance().postNottification(
							8285,
							null);
					finish();
					Toast.makeText(CreateFootprintActivity.this,
							R.string.toast_sign_successful, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(CreateFootprintActivity.this,
							R.string.toast_sign_failed, Toast.LENGTH_LONG).show();
				}

				LoadingView.dismiss();
				tvRightMenu.setClickable(true);
			}

		});
	}
	
	private void uploadImages(final SentFile sentFile) {
		
		// Uploads the full-size JPEG produced by getFileBytesNotCompress.
		new UploadFile(UploadFile.UploadFileType.IMAGE, UploadFile.UploadArea.FOOTPRINT_GRAPH,
				sentFile.getFileBytesNotCompress(), 0, new OnUploadStatusListener() {
			
			@Override
			public void uploadProgress(int progress) {
				
			}
			
			@Override
			public void uploadCompleted(boolean succedded, final Guid id) {
				if (this == null) {
					return;
				}
				
				// A success records the Guid and marks the file. A failure leaves the file
				// unmarked, so this attempt never reaches createFootprint.
				if (succedded) {
					sentImageGuid.add(id);
					updateAndCheckAndSent(sentFile.path);
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tvRightMenu.setClickable(true);
							LoadingView.dismiss();
							Toast.makeText(
									CreateFootprintActivity.this,
									getResources()
											.getString(R.string.network_disable),
									Toast.LENGTH_SHORT).show();
							LoadingView.dismiss();
						}
					});
				}
			}
		});
	}
	
	private void updateAndCheckAndSent(String sentFilePath) {
		// Entries are matched by path, so every entry with that path is marked.
		for (SentFile file : sentFiles) {
			if (file.path.equals(sentFilePath)) {

				file.isSent = true;
			}
		}

		boolean isAllSent = true;
		for (SentFile file : sentFiles) {
			if (!file.isSent) {
				isAllSent = false;
			}
		}
		// Sends the footprint once, when the last unmarked entry is marked; the size check keeps
		// an empty list from counting as all sent.
		if (isAllSent && sentFiles.size() > 0) {
			footprint.imageIds = sentImageGuid;
			createFootprint(footprint);
		}
	}
	

	/**
	 * Tracks one image path of a submission and whether its upload has completed.
	 */
	class SentFile {
		public SentFile(String path, boolean isSent) {
			this.path = path;
			this.isSent = isSent;
		}

		public Guid id = Guid.newGuid();
		public String path;
		public boolean isSent;

		/**
		 * Bounds that getFileBytes passes to ImageUtility for scaling.
		 */
		private final static int IMAGE_WIDTH = 720;
		private final static int IMAGE_HEIGHT = 1280;

		/**
		 * Scaled JPEG at quality 80; returns an empty array when the image cannot be loaded.
		 */
		public byte[] getFileBytes() {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap bitmap = ImageUtility.getImageWithFilePathAndSize(path, IMAGE_WIDTH, IMAGE_HEIGHT);
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				bitmap.recycle();
				System.gc();
			}
			return baos.toByteArray();
		}
		
		/**
		 * Decodes at full size and re-encodes as JPEG at quality 100; returns an empty array when
		 * decoding fails.
		 */
		public byte[] getFileBytesNotCompress() {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				bitmap.recycle();
				System.gc();
			}
			return baos.toByteArray();
		}
	}

	@Override
	public void onBOLocationChanged(AMapLocation location) {
		if(location!=null){
			nowLocation = location;
			addressLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			addressDeatils = location.getAddress();
			// The title is reset, so until a POI arrives the address is built from the details
			// alone.
			addressTitle = "";
			
			// Posted through the handler so the view and map updates run on the main thread.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(addressLatLng!=null){
						addressTv.setText(addressDeatils);
						refreshLocationAnim(false);
						if(aMap!=null){
							aMap.clear();
							addMarkersToMap(addressLatLng , addressDeatils);
							// addMarkersToMap has already moved the camera to zoom 14; this second
							// move leaves the view at zoom 18, tilt 30, bearing 0.
							aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(addressLatLng,18f, 30, 0)));
						}
					}
				}
			});
		}
	}

	@Override
	public void onBoLocationFailed() {
		refreshLocationAnim(false);
		addressTv.setText(R.string.create_footprint_location_empty);
	}

	@Override
	public void onBORegeocodeSearched(final PoiItem poiItem) {
		// mapView is nulled in onDestroy, so results that arrive after the screen is destroyed are
		// ignored.
		if(mContext==null||mapView==null)
			return;
		
		if(poiItem == null){
			addressTitle = "";
			addressDeatils = "";
			addressTv.setText(R.string.create_footprint_location_empty);
			refreshLocationAnim(false);
		}
		else{
			addressTitle = poiItem.getTitle();
			addressDeatils = (poiItem.getSnippet()== null ? "" : poiItem.getSnippet());
			if(nowLocation!=null){
				// When the province equals the city, the city is left out. For example, province
				// "A", city "A", district "B" and snippet "C" give "A B C".
				if(nowLocation.getProvince()!=null && nowLocation.getProvince().equals(nowLocation.getCity()))
					addressDeatils = nowLocation.getProvince()+" "+nowLocation.getDistrict()+" "+addressDeatils;
				else
					addressDeatils = nowLocation.getProvince()+" "+nowLocation.getCity()+" "+nowLocation.getDistrict()+" "+addressDeatils;
			}
			
			// Keeps the coordinates of the earlier fix when the POI has no point.
			if(poiItem.getLatLonPoint()!=null)
			{
				addressLatLng = new LatLng(poiItem.getLatLonPoint().getLatitude(),poiItem.getLatLonPoint().getLongitude());
			}
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(addressLatLng!=null){
						addressTv.setText(addressTitle);
						refreshLocationAnim(false);
						String markerTitle = addressTitle;
						if (!TextUtils.isEmpty(addressDeatils)) {
							markerTitle = String.format("%1$s(%2$s)", addressTitle, addressDeatils);
						}
						if(aMap!=null){
							aMap.clear();
							addMarkersToMap(addressLatLng, markerTitle);
							aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(addressLatLng,18f, 30, 0)));
						}
					}
				}
			});
		}
	}

	@Override
	public void onBOPoiSearched(int result) {
		if(mContext==null||mapView==null)
			return;
		// 100 enables the address picker and 101 disables it; any other value leaves it unchanged.
		switch(result){
		case 100:
			addressRl.setClickable(true);
			nextAddressIv.setVisibility(View.VISIBLE);
			break;
		case 101:
			addressRl.setClickable(false);
			nextAddressIv.setVisibility(View.GONE);
			break;
		}
	}

	private void init() {
		// Fetches and configures the map only once.
		if (aMap == null) {
			aMap = mapView.getMap();
			
			UiSettings settings=aMap.getUiSettings();
			
			settings.setZoomControlsEnabled(true);
			// Gestures are switched off and only the zoom buttons remain, so the map stays fixed
			// on the marker.
			settings.setScrollGesturesEnabled(false);
			settings.setZoomGesturesEnabled(false);
			settings.setAllGesturesEnabled(false);
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		}
	}

	private void setUpMap() {
		aMap.getUiSettings().setScrollGesturesEnabled(false);
		aMap.getUiSettings().setZoomGesturesEnabled(false);
		aMap.getUiSettings().setAllGesturesEnabled(false);
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
	}

	private void addMarkersToMap(LatLng point , final String address) {
		
		if (aMap == null)
			return;
		
		// A point at exactly 0,0 is treated as no location, and no marker is drawn for it.
		if(point == null || (point.latitude == 0 && point.longitude ==0))
			return;
		
		// Replaced on every call, so the info window shows this address with its width capped at
		// the screen width minus 20 dp.
		AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
			
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}
			
			@Override
			public View getInfoContents(Marker marker) {
				TextView mInformationView = new TextView(CreateFootprintActivity.this);
				mInformationView.setMaxWidth(DensityUtils.getScreenWidth(CreateFootprintActivity.this) - DensityUtils.dp2px(20));
				mInformationView.setText(address);
				
				return mInformationView;
			}
		};
		aMap.setInfoWindowAdapter(infoWindowAdapter);

		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(point);
		markerOption.snippet(address);
		markerOption.draggable(false);
		markerOption.icon(BitmapDescriptorFactory
				.fromBitmap(getLocationBitmap(String.valueOf(footprintNum))));
		// Clearing first keeps at most one marker on the map.
		aMap.clear();
		Marker ma = aMap.addMarker(markerOption);

		// Shows the info window at once, without waiting for a tap.
		ma.showInfoWindow();

		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(point,14f, 30, 0)));
	}
	
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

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
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * Inflates popup_location and fills it from the marker through render.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.popup_location, null);
		render(marker, infoContent);
		return infoContent;
	}
	
	private void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleUi.setText(titleText);

		} else {
			// A null title hides its view; a null snippet leaves the inflated text as it was.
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
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
		// Refreshes the time on each resume, so the shown value follows the server after the
		// screen returns.
		getServerTime();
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
		// Keys match those read back in initData.
		if (imageUri != null)
			outState.putParcelable("imageUri", imageUri);
		
		if (imagePaths != null)
			outState.putStringArrayList("imagePaths",
					imagePaths);
		if (observerUserIds != null)
			outState.putSerializable("observerUserIds",
					observerUserIds);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
			// Nulling mapView makes the location callbacks that check it return early.
			mapView = null;
		}
		if (aMap != null) {
			aMap = null;
		}
		if(locationManager!=null){
			// Stops locating so no further fixes are delivered after destruction.
			locationManager.stopLocation();
			locationManager = null;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// 1000: photo taken with the camera
			if (requestCode == 1000) {
				// The photo is processed through PhotoOperation; only a successful result is
				// scanned into the media store and added to the grid.
				String tempFilePath = PhotoUtility.onPhotoTaken(this, imageUri);
				photoOperation.performFootprint(tempFilePath,false,false, new PhotoOperation.PhotoOperationDelegate() {
				
					@Override
					public void didFinishPhotoOperation(PhotoOperation operation,
							String finalFilePath, int attachmentWidth, int attachmentHeight) {
							File takePhotoFile = new File(finalFilePath);
							ImageUtils.scanPhotos(takePhotoFile, CreateFootprintActivity.this);
							imagePaths.add(finalFilePath);
							imageGridViewAdapter.setDate(imagePaths);
							imageGridViewAdapter.notifyDataSetChanged();
					}
				
					@Override
					public void didFailedPhotoOperation(PhotoOperation operation) {
						Toast.makeText(CreateFootprintActivity.this,
								R.string.image_process_gettakenimage_failed, Toast.LENGTH_SHORT).show();
					}
				});
				

			} else if (requestCode == WATCH_RESULT) {
				if (data != null) {
					ArrayList<String> imageListFilePath = (ArrayList<String>) data
							.getSerializableExtra("imagePathList");

					if (imageListFilePath != null) {
						imagePaths.clear();
						for (String path : imageListFilePath) {
							imagePaths
									.add(path
											.startsWith("file://") ? path
											.substring("file://"
													.length()) : path);
						}
					}
					imageGridViewAdapter.setDate(imagePaths);
					imageGridViewAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == OBSERVER_INTENT) {
				if (data != null && data.getExtras() != null) {
					ArrayList<DirectoryUser> users = (ArrayList<DirectoryUser>) data
							.getExtras().get("users");
					// The returned users replace the whole observer selection.
					setObserverLabels(users);
				}
			} else if ((requestCode == RETURN_FROM_SELECTED_ADDRESS_ACTIVITY) && (resultCode == Activity.RESULT_OK)) {
				if (data != null) {
					// The chosen POI is formatted the same way as in onBORegeocodeSearched, with
					// the location prefix.
					PoiItem poiItem = data.getParcelableExtra("POI");
					addressTitle = poiItem.getTitle();
					addressDeatils = (poiItem.getSnippet()== null ? "" : poiItem.getSnippet());
					if(nowLocation!=null){
						if(nowLocation.getProvince()!=null && nowLocation.getProvince().equals(nowLocation.getCity()))
							addressDeatils = nowLocation.getProvince()+" "+nowLocation.getDistrict()+" "+addressDeatils;
						else
							addressDeatils = nowLocation.getProvince()+" "+nowLocation.getCity()+" "+nowLocation.getDistrict()+" "+addressDeatils;
					}
					
					if(poiItem.getLatLonPoint()!=null)
					{
						addressLatLng = new LatLng(poiItem.getLatLonPoint().getLatitude(),poiItem.getLatLonPoint().getLongitude());
					}
					addressTv.setText(addressTitle);
					String markerTitle = addressTitle;
					if (!TextUtils.isEmpty(addressDeatils)) {
						markerTitle = String.format("%1$s(%2$s)", addressTitle, addressDeatils);
					}
					// Draws the marker and moves the camera to zoom 14 on the chosen point.
					addMarkersToMap(addressLatLng, markerTitle);
				}
				
			}
		}
	}
	
	private void setObserverLabels(ArrayList<DirectoryUser> users) {
		if (users != null) {
			tvAssociation.setText(String.format(associationStr, users.size()));
			// A fresh list replaces the earlier selection before the returned users are added.
			observerUserIds=new ArrayList<Guid>();
			for (DirectoryUser user : users) {
				addObserver(user);
			}
		} else {
			tvAssociation.setText(String.format(associationStr, 0));
		}
	}
	
	private void addObserver(DirectoryUser user) {
		if (observerUserIds != null)
			observerUserIds.add(user.id);
	}
	
	
}
