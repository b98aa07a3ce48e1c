/*
 * Builds the settings screen and routes each of its rows to a sub-screen, a web page, a share flow
 * or sign-out, logging an analytics event for most taps. The host activity is stored in onAttach
 * and every other method reads it, so nothing here works before attach. Several values are filled
 * asynchronously and read later: rootName comes from the corporation lookup, the two static image
 * paths come from a background thread, and isOnclick comes from the version check. Share choices
 * come from bottom sheets or the invite dialog, and onActivityResult handles what the corporation
 * and text-size screens return.
 */
package mimeno.app;

import android.app.Activity;
import android.app.Dialog;
import android.common.DeviceUtility;
import android.common.StorageUtility;
import android.common.SystemUtility;
import android.common.UrlUtility;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.common.log.PlainLogger;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryCorporation;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.invokeitems.GetCorporation;
import collaboration.infrastructure.ui.BOFragment;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.CollaborationIntentCenter;
import collaboration.infrastructure.ui.DirectoryApplication;
import collaboration.infrastructure.ui.InsideWebActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.bottomsheet.BottomSheet;
import collaboration.infrastructure.ui.bottomsheet.BottomSheetListener;
import collaboration.infrastructure.ui.share.ReportBugActionCallback;
import collaboration.infrastructure.ui.share.ShareActionCallback;
import collaboration.infrastructure.ui.share.ShareContentActivity;
import collaboration.infrastructure.ui.util.DialogUtility;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.handmark.pulltorefresh.library.internal.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;

/**
 * Acts as the click listener for every settings row and as the item listener for the invite
 * dialog's list.
 */
public class SettingFragment extends BOFragment implements OnClickListener,
		OnItemClickListener {

	/**
	 * Request code that onActivityResult matches to refresh the text-size label; it must stay
	 * different from CORPORATION_ACTIVITY.
	 */
	private static final int REQUEST_TEXT_SIZE = 102;
	/**
	 * Both file names are appended directly to the share library's cache directory path in
	 * initImagePath.
	 */
	private static final String FILE_EMAIL_NAME = "pic_share_ioffice_email.jpg";
	private static final String FILE_SINA_NAME = "pic_share_ioffice_sina.jpg";
	private static final int CORPORATION_ACTIVITY = 101;
	/**
	 * Static, so every instance shares it; it stays null until the background write in
	 * initImagePath finishes, and a failed write sets it back to null.
	 */
	public static String EMAIL_IMAGE_PATH;
	public static String SINA_IMAGE_PATH;
	/**
	 * Type codes for appendText; any other value makes it return an empty string. EMAIL_TEXT and
	 * SEMAIL_TEXT select different texts.
	 */
	private static final int EMAIL_TEXT = 1;
	private static final int WECHAT_TEXT = 2;
	private static final int LINKEDIN_TEXT = 3;
	private static final int SEMAIL_TEXT = 4;
	private static final int SOCIAL_TEXT = 5;
	private static final int MESSAGE_TEXT = 6;
	private Activity _hostActivity;
	private View view;
	private Dialog dialog;
	private String rootName;
	/**
	 * Set to true only when the installed version is older than the server's, and never set back
	 * to false here; the check_version row shows the update dialog only while it is true.
	 */
	private boolean isOnclick;
	private View imageCheckVision;
	private View imageVisionArrow;
	private TextView versionText;
	private TextView versionText2;
	private TextView textsize;
	private TextView corporationName;
	private TextView userName;

	/**
	 * Rebuilt each time the share row is tapped and nulled in onDestroy; it is the callback for
	 * the shares started from the share sheet and from the invite list.
	 */
	private PlatformActionListener paListener;

	public SettingFragment() {

		// Sets the page name field inherited from the base fragment.
		mPageName = "SettingFragment";

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The share library must be initialised before any ShareSDK.getPlatform call in the share
		// handlers.
		ShareSDK.initSDK(CollaborationHeart.getAppContext());
		// Starts a background write, so the image paths may still be null if a share is chosen
		// right away.
		initImagePath();
		paListener = new ShareActionCallback(_hostActivity,
				R.drawable.notification_start,_hostActivity.getResources().getString(R.string.app_name));
		// Casts the host to BaseActivity, so the host must be one, and onAttach must already have
		// run.
		initActionBarView();
		// Fills rootName asynchronously; appendText reads it later for the email and WeChat invite
		// texts.
		getCorporationName();
		view = inflater.inflate(R.layout.fragment_setting, null);
		// The change-password row and its divider are hidden for O365 logins and for account type
		// 30, and shown for all other logins.
		if (LoginConfiguration.isO365Login(_hostActivity)) {
			view.findViewById(R.id.change_password).setVisibility(View.GONE);
			view.findViewById(R.id.change_password_line).setVisibility(View.GONE);
		}else{
			if (LoginConfiguration.getAccountType(_hostActivity) == 30) {
				view.findViewById(R.id.change_password).setVisibility(View.GONE);
				view.findViewById(R.id.change_password_line).setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.change_password).setVisibility(View.VISIBLE);
				view.findViewById(R.id.change_password_line).setVisibility(View.VISIBLE);
			}
			
		}
		view.findViewById(R.id.personal_info).setOnClickListener(this);
		view.findViewById(R.id.corporation_info).setOnClickListener(this);
		view.findViewById(R.id.textSize_info).setOnClickListener(this);
		view.findViewById(R.id.check_version).setOnClickListener(this);
		view.findViewById(R.id.change_password).setOnClickListener(this);
		view.findViewById(R.id.setting_feedback).setOnClickListener(this);
		view.findViewById(R.id.setting_share).setOnClickListener(this);
		view.findViewById(R.id.setting_questionBack).setOnClickListener(this);
		view.findViewById(R.id.setting_aboutus).setOnClickListener(this);
		view.findViewById(R.id.setting_help).setOnClickListener(this);
		view.findViewById(R.id.push_notification).setOnClickListener(this);
		view.findViewById(R.id.setting_invitation).setOnClickListener(this);
		view.findViewById(R.id.feature_renewal_layout).setOnClickListener(this);
		this.imageCheckVision = view.findViewById(R.id.image_check_vision);
		this.imageVisionArrow = view.findViewById(R.id.image_vision_arrow);
		this.versionText2 = (TextView) view.findViewById(R.id.version_text2);
		// Sign-out runs only when the host is MainActivity. The button is then made unclickable so
		// further taps cannot start sign-out again.
		view.findViewById(R.id.sign_out).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!Utils.isFastDoubleClick()) {
					if (_hostActivity instanceof MainActivity) {
						MobclickAgent.onEvent(_hostActivity,
								_hostActivity.getResources().getString(
										R.string.Home_Setting_Logout));
						MainActivity activity = (MainActivity) _hostActivity;
						activity.signOut();
						v.setClickable(false);
					}
					
				}
			}
		});
		this.versionText = (TextView) view.findViewById(R.id.version_text);
		this.versionText.setText(LoginConfiguration.getVersionName(_hostActivity) +" "+DeviceUtility.getVersionName(_hostActivity.getApplication()));
		this.versionText.setLongClickable(true);
		// Long-pressing the version label copies the current log file to templog.txt in external
		// storage and offers to send the copy. It returns true only when the copy succeeds, so
		// after a failure the long press is not consumed.
		this.versionText.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String logFile = PlainLogger.instance(null).getFileAbsolutePath();
				String tempLogFile = CollaborationHeart.getAppStorage().getExternalPath("templog.txt");
				boolean ret = false;
				try {
					StorageUtility.copyFile(new File(logFile), new File(tempLogFile));
					showReportBugsMenu(R.menu.report_bug_sheet, tempLogFile);
					ret = true;
				}
				catch (Exception ex) {
					Logger.error("SettingFragment", "Failed to send log.", ex);
				}
				return ret;
			}
		});
		this.versionText2.setText(LoginConfiguration.getVersionName(_hostActivity) +" "+DeviceUtility.getVersionName(_hostActivity.getApplication()));
		this.versionText2.setLongClickable(true);
		// Same log-sending handler as the first label; the version check hides versionText and
		// shows this one when an update exists, so either label can start the report.
		this.versionText2.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String logFile = PlainLogger.instance(null).getFileAbsolutePath();
				String tempLogFile = CollaborationHeart.getAppStorage().getExternalPath("templog.txt");
				boolean ret = false;
				try {
					StorageUtility.copyFile(new File(logFile), new File(tempLogFile));
					showReportBugsMenu(R.menu.report_bug_sheet, tempLogFile);
					ret = true;
				}
				catch (Exception ex) {
					Logger.error("SettingFragment", "Failed to send log.", ex);
				}
				return ret;
			}
		});
		
		// A silent check: when an update exists it only switches the labels and markers and shows
		// no dialog.
		checkAppLocationNewVersionInvalid(false);
		this.corporationName = (TextView) view
				.findViewById(R.id.corporation_name);
		this.userName = (TextView) view.findViewById(R.id.user_name);
		// The user's name is fetched asynchronously and written into the label when it arrives.
		setUserName();
		this.corporationName.setText(DirectoryConfiguration
				.getCorporationInfoName(_hostActivity));
		this.textsize = (TextView) view.findViewById(R.id.textSize_size);
		showDefaultTextSize();
		return view;
	}

	/**
	 * Maps the stored size index to a label: 0 is normal, 1 is large, 2 is super large, and any
	 * other value (for example 5) falls back to normal.
	 */
	private void showDefaultTextSize() {
		int getSize = LoginConfiguration.getDefaultTextSize(_hostActivity);
		switch (getSize) {
		case 0:
			textsize.setText(R.string.textSize_normal);
			break;
		case 1:
			textsize.setText(R.string.textSize_large);
			break;
		case 2:
			textsize.setText(R.string.textSize_super_large);
			break;
		default:
			textsize.setText(R.string.textSize_normal);
			break;
		}
	}

	@Override
	public void initActionBarView() {
		// The host must be a BaseActivity, or this cast throws ClassCastException.
		final BaseActivity activity = (BaseActivity) _hostActivity;
		AbTitleBar mAbTitle = activity.getTitleBar();
		mAbTitle.setVisibility(View.VISIBLE);
		mAbTitle.clearTitleView();
		mAbTitle.clearRightView();
		mAbTitle.setTitleText(R.string.sliding_setting);
		mAbTitle.setBackgroundColor(getResources().getColor(R.color.white));
		mAbTitle.setLogo(R.drawable.setting_actionbar_select_bg);
	}

	@Override
	public void refreshFragmentData() {
		// Reruns the silent check so the update marker appears if a newer server version was
		// stored since the view was created.
		checkAppLocationNewVersionInvalid(false);
	}

	/**
	 * Turns the installed versionName into a number with loadClientVersion and compares it with
	 * the server version stored in LoginConfiguration. Example: local 10 and server 12 gives an
	 * update, so isOnclick becomes true and either the dialog or the markers appear. When the
	 * local version is not lower, nothing changes, and views switched by an earlier call stay as
	 * they are.
	 */
	private void checkAppLocationNewVersionInvalid(boolean isShowDialog) {
		try {
			PackageInfo pInfo = _hostActivity.getPackageManager().getPackageInfo(
					_hostActivity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			long version = DirectoryConfiguration.loadClientVersion(pInfo.versionName);
			if (version < LoginConfiguration
					.getAppCorporationSettingsServerVersion(_hostActivity)) {
				this.isOnclick = true;
				if (isShowDialog) {
					String message = _hostActivity.getResources().getString(
							R.string.new_version_message);
					String versionMessage = MessageFormat.format(message,
							LoginConfiguration
									.getAppCorporationSettingsServerVersion(_hostActivity));
					String contentText = LoginConfiguration.getAppCorporationSettingsServerText(_hostActivity);
					// Server-provided text replaces the formatted default message whenever it is
					// not empty.
					if (!TextUtils.isEmpty(contentText)) {
						// Turns each CRLF pair into a single newline before the text goes into the
						// dialog.
						contentText=contentText.replace("\r\n", "\n");
						versionMessage = contentText;
					}
					DialogUtility
							.showAlertDialog(
									_hostActivity,
									_hostActivity
											.getResources()
											.getString(
													R.string.new_version_message_title),
									versionMessage, new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// The positive button opens the server-supplied update
											// URL through an intent built by SystemUtility.
											_hostActivity.startActivity(SystemUtility
													.createOpenWebIntent(LoginConfiguration.getAppCorporationSettingsServerURL(_hostActivity)));
										}
									});
				} else {
					// Silent branch: shows the update marker and arrow and swaps versionText for
					// versionText2.
					this.imageCheckVision.setVisibility(View.VISIBLE);
					this.imageVisionArrow.setVisibility(View.VISIBLE);
					this.versionText.setVisibility(View.GONE);
					this.versionText2.setVisibility(View.VISIBLE);
				}
			}
		} catch (NameNotFoundException e) {
			// Looking up the app's own package; on this exception the method only prints the trace
			// and changes nothing.
			e.printStackTrace();
		}
	}

	private void setUserName() {
		CollaborationHeart
				.getDirectoryRepository()
				.getUser(
						DirectoryConfiguration
								.getUserId(_hostActivity),
						new DirectoryRepository.OnUserData() {
							@Override
							public void onSuccess(DirectoryUser user,
									boolean fromNetwork) {
								// On failure the callback below does nothing, so the label keeps
								// its layout text.
								userName.setText(user.name);
							}

							@Override
							public void onFailure() {

							}
						});
	}

	@Override
	public void onResume() {
		// The renewal badge is hidden when the feature is off. Otherwise it is shown if no time
		// was stored (0) or more than 86,400,000 ms (24 hours) have passed since the stored time.
		// Example: a time stored 25 hours ago shows the badge, and one stored 2 hours ago hides
		// it. The renewal click calls setFeatureRenewal before opening the page, and this runs
		// again on every resume.
		view.findViewById(R.id.show_feature_renewal).setVisibility(
				!LoginConfiguration.isShowFeatureRenewal(_hostActivity) ? View.GONE
						: (System.currentTimeMillis()
								- LoginConfiguration
										.getFeatureRenewal(_hostActivity) > 1000 * 60 * 60
								* 24 || LoginConfiguration
								.getFeatureRenewal(_hostActivity) == 0) ? View.VISIBLE
								: View.GONE);

		super.onResume();
	}

	@Override
	public void onClick(View view) {
		// The fast double-click guard drops a rapid repeat tap on any row, so a double tap cannot
		// open the same screen twice.
		if (!Utils.isFastDoubleClick()) {
			Intent intent;
			switch (view.getId()) {
			case R.id.check_version:
				MobclickAgent.onEvent(_hostActivity, _hostActivity.getResources()
						.getString(R.string.Home_Setting_Version));
				// Without a known update the tap only logs the analytics event.
				if (this.isOnclick) {
					checkAppLocationNewVersionInvalid(true);
				}
				break;

			case R.id.textSize_info:
				Intent tIntent = new Intent(_hostActivity, TextSizeActivity.class);
				// The result comes back in onActivityResult, which refreshes the size label.
				startActivityForResult(tIntent, REQUEST_TEXT_SIZE);
				break;
			case R.id.personal_info:
				intent = CollaborationIntentCenter.createUserDetailIntent(
						_hostActivity,
						DirectoryConfiguration.getUserId(CollaborationHeart
								.getAppContext()));
				startActivity(intent);
				MobclickAgent.onEvent(_hostActivity, _hostActivity.getResources()
						.getString(R.string.Home_Setting_User));
				break;
			case R.id.corporation_info:
				// If the corporation screen returns RESULT_OK, onActivityResult signs the user
				// out.
				startActivityForResult(new Intent(_hostActivity,
						MyCorporationActivity.class), CORPORATION_ACTIVITY);
				MobclickAgent.onEvent(_hostActivity, _hostActivity.getResources()
						.getString(R.string.Home_Setting_Corporation));
				break;
			case R.id.change_password:
				startActivity(new Intent(_hostActivity, ChangePasswordActivity.class));
				MobclickAgent.onEvent(_hostActivity, _hostActivity.getResources()
						.getString(R.string.Home_Setting_Change_Password));
				break;
			case R.id.setting_feedback:
				MobclickAgent.onEvent(_hostActivity, _hostActivity.getResources()
						.getString(R.string.Home_Setting_Feedback));
				// Building or starting the email intent can throw, for example when no email app
				// is installed; the catch shows a toast and does not crash.
				try {
					Intent eIntent = SystemUtility.createSendEmailIntent(
							"feedback@company.example",
							_hostActivity.getResources().getString(R.string.feedback));
					startActivity(eIntent);
				} catch (Exception e) {
					Toast.makeText(
							_hostActivity,
							_hostActivity
									.getResources()
									.getString(
											R.string.feedback_no_email_application),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.push_notification:
				MobclickAgent.onEvent(_hostActivity, _hostActivity.getResources()
						.getString(R.string.Home_Setting_NewMessage_Notification));
				Intent pushIntent = new Intent(_hostActivity,
						NotificationSettingActivity.class);
				startActivity(pushIntent);
				break;
			case R.id.setting_invitation:
				MobclickAgent.onEvent(_hostActivity, _hostActivity.getResources()
						.getString(R.string.Home_Setting_Invite));
				String[] texts = _hostActivity.getResources().getStringArray(
						R.array.invataction);
				// The dialog is kept in a field because onItemClick dismisses it after a choice.
				// This fragment is passed in as its item listener.
				dialog = DialogUtility.showInviteAlertDialog(_hostActivity, texts,
						this);
				dialog.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling logs a literal event id, not one read from resources like the
						// other events.
						MobclickAgent.onEvent(_hostActivity,
								"Home_Setting_Invite_Cancel");
						
					}
				});
				break;
			case R.id.setting_questionBack:
				Intent qIntent = new Intent(_hostActivity, FeedBackActivity.class);
				startActivity(qIntent);
				break;
			case R.id.setting_help:
				MobclickAgent.onEvent(_hostActivity, _hostActivity.getResources()
						.getString(R.string.Home_Setting_Help));
				Intent hIntent = new Intent(_hostActivity, InsideWebActivity.class);
				String urlHelp = "http://www.company.example/helpcenter/app/";
				// InsideWebActivity reads these extras by key name, so the keys must match
				// exactly.
				hIntent.putExtra("Url", urlHelp);
				hIntent.putExtra("MainColorResId", R.color.isetting);
				hIntent.putExtra(
						"Title",
						_hostActivity.getResources().getString(
								R.string.help));
				hIntent.putExtra("WithDefaultTitle", true);
				startActivity(hIntent);
				break;
			case R.id.feature_renewal_layout:
				MobclickAgent.onEvent(_hostActivity, _hostActivity.getResources()
						.getString(R.string.Home_Setting_Renewal));
				// Called before the page opens, so the next onResume finds a recent time and hides
				// the renewal badge.
				LoginConfiguration.setFeatureRenewal(_hostActivity);
				Intent featureRenewal = new Intent(_hostActivity, InsideWebActivity.class);
				// {0} is filled with the app client id and {1} with the corporation id, and the
				// result is joined to the service base URL. Example: client A and corporation B
				// give Clients/A/Corporations/B/FeatureRenewal under that base.
				String patternFeatureRenewal = "Clients/{0}/Corporations/{1}/FeatureRenewal";
				String mimeNoEngineUrl = DirectoryConfiguration
						.getDefaultMimeNoService(CollaborationHeart.getAppContext());
				String urlFeatureRenewal = UrlUtility.combine(mimeNoEngineUrl, UrlUtility.format(patternFeatureRenewal, CollaborationHeart.appClientId, DirectoryConfiguration.getCorporationId(_hostActivity)));
				
				featureRenewal.putExtra("Url", urlFeatureRenewal);
				featureRenewal.putExtra("MainColorResId", R.color.isetting);
				featureRenewal.putExtra(
						"Title",
						_hostActivity.getResources().getString(
								R.string.feature_renewal));
				startActivity(featureRenewal);
				break;
			case R.id.setting_aboutus:
				MobclickAgent.onEvent(_hostActivity, _hostActivity.getResources()
						.getString(R.string.Home_Setting_About_Us));
				Intent aIntent = new Intent(_hostActivity, AboutUsActivity.class);
				startActivity(aIntent);
				break;
			case R.id.setting_share:
				// Rebuilds the callback and reruns the image write and the corporation lookup
				// before showing the share grid. Both of those run in the background, so a quick
				// choice can still see the older values.
				paListener = new ShareActionCallback(_hostActivity,
						R.drawable.notification_start,_hostActivity.getResources().getString(R.string.app_name));
				initImagePath();
				getCorporationName();
				new  BottomSheet.Builder(_hostActivity, R.menu.grid_sheet).grid().setListener(shareListener).show();
				break;
			}
		}
	}
	/**
	 * Maps share-sheet items to channels. Text messages, email and WeChat go through the share
	 * library with paListener. Weibo and LinkedIn open ShareContentActivity, with the image path
	 * for Weibo and type true for LinkedIn. An item id not handled here does nothing.
	 */
	private BottomSheetListener shareListener = new BottomSheetListener() {

		@Override
		public void onSheetShown() {
	    }
	
	    @Override
	    public void onSheetItemSelected(MenuItem item) {
	        int id = item.getItemId();
	        if (id == R.id.share_message) {
	        	ShortMessage.ShareParams shortMessage = new ShortMessage.ShareParams();
				shortMessage.title = _hostActivity.getResources().getString(R.string.app_name);
				// MESSAGE_TEXT, SEMAIL_TEXT and SOCIAL_TEXT do not use rootName, so this sheet
				// does not depend on the corporation lookup.
				shortMessage.text = appendText(MESSAGE_TEXT);
				Platform shortChat = ShareSDK.getPlatform(_hostActivity, ShortMessage.NAME);
				shortChat.setPlatformActionListener(paListener);
				shortChat.share(shortMessage);
	        }else if (id == R.id.share_email) {
	        	Email.ShareParams email = new Email.ShareParams();
				email.title = _hostActivity.getResources().getString(R.string.share_conncation_title);
				email.text = appendText(SEMAIL_TEXT);
				// Null if the background image write has not finished or has failed.
				email.imagePath = EMAIL_IMAGE_PATH;
				Platform emailChat = ShareSDK.getPlatform(_hostActivity, Email.NAME);
				emailChat.setPlatformActionListener(paListener);
				emailChat.share(email);
	        }else if (id == R.id.share_weibo) {
	        	Intent intent = new Intent(_hostActivity, ShareContentActivity.class);
				intent.putExtra("shareText", appendText(SOCIAL_TEXT));
				intent.putExtra("imagePath", SINA_IMAGE_PATH);
				_hostActivity.startActivity(intent);
	        }else if (id == R.id.share_wechat) {
	        	Wechat.ShareParams wsp = new Wechat.ShareParams();
				wsp.title = _hostActivity.getResources().getString(R.string.app_name);
				wsp.text=appendText(SOCIAL_TEXT);
				wsp.url = _hostActivity.getResources().getString(
						R.string.share_conncation);
				wsp.shareType = 1;
				Platform wpf = ShareSDK.getPlatform(_hostActivity, Wechat.NAME);
				wpf.setPlatformActionListener(paListener);
				wpf.share(wsp);
	        }else if (id == R.id.share_moments) {
	        	WechatMoments.ShareParams wmsp = new WechatMoments.ShareParams();
				wmsp.title = _hostActivity.getResources().getString(R.string.app_name);
				wmsp.text = appendText(SOCIAL_TEXT);
				wmsp.shareType = 1;
				Platform wmpf = ShareSDK.getPlatform(_hostActivity,
						WechatMoments.NAME);
				wmpf.setPlatformActionListener(paListener);
				wmpf.share(wmsp);
	        }else if (id == R.id.share_linkedin) {
	        	Intent lintent = new Intent(_hostActivity, ShareContentActivity.class);
				lintent.putExtra("shareText", appendText(SOCIAL_TEXT));
				lintent.putExtra("type", true);
				_hostActivity.startActivity(lintent);
	        }
	    }
	    
	    @Override
	    public void onSheetDismissed() {
	    }
	};
	/**
	 * Set by showReportBugsMenu and read by bottomSheetListener, so it holds the path from the
	 * most recent long press.
	 */
	private String logFilePath;

	/**
	 * Handles the invite dialog list. Positions 0 to 5 are text message, email, WeChat, Moments,
	 * Weibo and LinkedIn. The email and WeChat texts come from appendText codes that include
	 * rootName, and the rest are fixed resource strings or use the LinkedIn code. Any other
	 * position shares nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			ShortMessage.ShareParams shortMessage = new ShortMessage.ShareParams();
			shortMessage.title = _hostActivity.getResources().getString(R.string.app_name);
			shortMessage.text = _hostActivity.getResources().getString(
					R.string.share_msm);
			Platform shortChat = ShareSDK.getPlatform(_hostActivity, ShortMessage.NAME);
			shortChat.setPlatformActionListener(paListener);
			shortChat.share(shortMessage);

			break;
		case 1:
			Email.ShareParams email = new Email.ShareParams();
			email.title = _hostActivity.getResources().getString(R.string.share_conncation_title);
			email.text = appendText(EMAIL_TEXT);
			email.imagePath = EMAIL_IMAGE_PATH;
			Platform emailChat = ShareSDK.getPlatform(_hostActivity, Email.NAME);
			emailChat.setPlatformActionListener(paListener);
			emailChat.share(email);
			break;
		case 2:
			Wechat.ShareParams wsp = new Wechat.ShareParams();
			wsp.title = _hostActivity.getResources().getString(R.string.app_name);
			wsp.text=appendText(WECHAT_TEXT);
			wsp.url = _hostActivity.getResources().getString(
					R.string.share_conncation);
			wsp.shareType = 1;
			Platform wpf = ShareSDK.getPlatform(_hostActivity, Wechat.NAME);
			wpf.setPlatformActionListener(paListener);
			wpf.share(wsp);
			break;
		case 3:
			WechatMoments.ShareParams wmsp = new WechatMoments.ShareParams();
			wmsp.title = _hostActivity.getResources().getString(R.string.app_name);
			wmsp.text = _hostActivity.getResources().getString(
					R.string.share_wechat_moment);
			wmsp.shareType = 1;
			Platform wmpf = ShareSDK.getPlatform(_hostActivity,
					WechatMoments.NAME);
			wmpf.setPlatformActionListener(paListener);
			wmpf.share(wmsp);
			break;

		case 4:
			Intent intent = new Intent(_hostActivity, ShareContentActivity.class);
			intent.putExtra("shareText", _hostActivity.getResources().getString(R.string.share_sina));
			intent.putExtra("imagePath", SINA_IMAGE_PATH);
			_hostActivity.startActivity(intent);
			break;
		case 5:
                Intent lintent = new Intent(_hostActivity, ShareContentActivity.class);
				lintent.putExtra("shareText", appendText(LINKEDIN_TEXT));
				lintent.putExtra("type", true);
				_hostActivity.startActivity(lintent);
			break;
		}
		// Runs for every position, using the dialog stored by the invitation branch of onClick.
		dialog.dismiss();
	}

	/**
	 * 拼接分享内容
	 */
	public String appendText(int type) {
		// Starts empty so an unknown type code returns an empty string.
		String text = "";
		if (type == EMAIL_TEXT) {
			// rootName goes into the text unchanged; if the corporation lookup has not yet
			// succeeded, string concatenation writes the word null in its place.
			text = _hostActivity.getResources().getString(R.string.share_email)
					+ rootName + "。"+getString(R.string.share_email1);
		} else if (type == WECHAT_TEXT) {
			text = _hostActivity.getResources().getString(
					R.string.share_wechat_text)
					+ rootName +"。"+ getString(R.string.share_msm7);
		} else if (type == LINKEDIN_TEXT) {
			text = _hostActivity.getResources().getString(
					R.string.share_msm_lineked);
		} else if (type == SEMAIL_TEXT) {
			// The resource holds HTML; fromHtml followed by toString strips the markup to plain
			// text for the email body.
			text = Html.fromHtml(
					_hostActivity.getResources().getString(
							R.string.share_email_content)).toString();
		} else if (type == SOCIAL_TEXT) {
			text = _hostActivity.getResources().getString(R.string.share_social_text);
		} else if (type == MESSAGE_TEXT) {
			text = _hostActivity.getResources().getString(R.string.share_sms_text);
		}

		return text;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every other method reads this host reference, so it must be set before onCreateView
		// runs.
		this._hostActivity = activity;
	}

	@Override
	public void onDestroy() {
		
		// Clears the held views, the invite dialog and the share callback.
		this.view=null;
		this.dialog=null;
		this.paListener=null;
		this.imageCheckVision=null;
		this.imageVisionArrow=null;
		this.versionText=null;
		this.versionText2=null;
		super.onDestroy();
	}

	/**
	 * Writes the two share images once into the ShareSDK cache directory as quality-100 JPEGs.
	 * Files that already exist and are not empty are reused as they are. The static paths are set
	 * after the files are written.
	 */
	private void initImagePath() {
		// Runs off the main thread because decoding and compressing the bitmaps is file and CPU
		// work.
		new Thread() {
			@Override
			public void run() {
				try {
					// Locks on the class so threads started by repeated share taps or new
					// instances do not write the same files at the same time.
					synchronized (SettingFragment.class) {
					String cachePath = com.mob.tools.utils.R.getCachePath(_hostActivity, null);
					String emailPath = cachePath + FILE_EMAIL_NAME;
					String sinaPath = cachePath + FILE_SINA_NAME;
					File file = new File(emailPath);
					File file2 = new File(sinaPath);
					// A missing or zero-length file, such as one left by an interrupted write, is
					// rewritten; a non-empty file is kept.
					if (!file.exists() || file.length() == 0) {
						file.createNewFile();
						Bitmap pic = BitmapFactory.decodeResource(_hostActivity.getResources(), R.drawable.share_email_image);
						FileOutputStream fos = new FileOutputStream(file);
						pic.compress(CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
						
					}if (!file2.exists() || file2.length() == 0) {
						file2.createNewFile();
						Bitmap pic = BitmapFactory.decodeResource(_hostActivity.getResources(), R.drawable.share_sina_image);
						FileOutputStream fos = new FileOutputStream(file2);
						pic.compress(CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
					}
					// Both paths are published together only after both files are ready.
					EMAIL_IMAGE_PATH = emailPath;
					SINA_IMAGE_PATH = sinaPath;
					}
				} catch (Throwable t) {
					t.printStackTrace();
					// Any failure, including decoding or I/O, sets both paths to null.
					EMAIL_IMAGE_PATH = null;
					SINA_IMAGE_PATH = null;
				}
			}
		}.start();
	}

	/**
	 * Asks the directory engine for the stored corporation and saves its name in rootName. If the
	 * engine is null, the output is null, or the call fails, rootName keeps its previous value.
	 */
	private void getCorporationName() {
		GetCorporation getCorporation = new GetCorporation(
				DirectoryConfiguration.getCorporationId(_hostActivity));
		HttpEngine engine = DirectoryApplication.getDirectoryEngineInstance();
		if(engine!= null){
			engine.invokeAsync(getCorporation, 4, true, new HttpEngineCallback() {
				
				@Override
				public void handleSuccess(HttpInvokeItem item, boolean isCache) {
					DirectoryCorporation directoryCorporation = ((GetCorporation) item)
							.getOutput();
					if (directoryCorporation != null) {
						rootName = directoryCorporation.name;
					}
				}
				
				@Override
				public void handleFailure(HttpInvokeItem item, boolean isCache) {
				}
			});
		}
	}

	/**
	 * Created once in showReportBugsMenu and reused for later log shares.
	 */
	private PlatformActionListener platformActionListener;

	private void showReportBugsMenu(int menu, String logFilePath) {
		// An empty or null path shows nothing. Otherwise the path is stored for the sheet listener
		// before the sheet opens.
		if(!TextUtils.isEmpty(logFilePath)){
			if (platformActionListener == null) {
				platformActionListener = new ReportBugActionCallback(
						_hostActivity, R.drawable.notification_start,_hostActivity.getResources().getString(R.string.app_name));
			}
			this.logFilePath = logFilePath;
			new BottomSheet.Builder(_hostActivity, menu).grid().setListener(bottomSheetListener).show();
		}
	}
/**
 * Sends the copied log. The email option builds a send intent with the file attached and shows a
 * toast if that throws. The WeChat option shares the file with the app icon bitmap as its image
 * data. Other items do nothing.
 */
private BottomSheetListener bottomSheetListener = new BottomSheetListener() {

		@Override
		public void onSheetShown() {
	    }
	
	    @Override
	    public void onSheetItemSelected(MenuItem item) {
	        int id = item.getItemId();
			if (id == R.id.share_email) {
				try {
					Intent intent = SystemUtility.createSendEmailIntent("crash@company.example",
							"MimeNo crash log", logFilePath);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(_hostActivity, R.string.feedback_no_email_application, Toast.LENGTH_SHORT).show();
				}
			} else if (id == R.id.share_wechat) {
				Wechat.ShareParams wsp = new Wechat.ShareParams();
				wsp.title = "MimeNo crash log";
				wsp.shareType = 8;
				wsp.filePath = logFilePath;
				wsp.imageData = BitmapFactory.decodeResource(_hostActivity.getResources(), R.drawable.notification_start);
				Platform wpf = ShareSDK.getPlatform(_hostActivity, Wechat.NAME);
				wpf.setPlatformActionListener(platformActionListener);
				wpf.share(wsp);
			}
	    }
	    
	    @Override
	    public void onSheetDismissed() {
	    }
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, and unknown request codes, are ignored.
		if (resultCode == Activity.RESULT_OK ) {
			if (requestCode == CORPORATION_ACTIVITY) {
				MobclickAgent.onEvent(_hostActivity, _hostActivity.getResources()
						.getString(R.string.Home_Setting_Logout));
				// Assumes the host is MainActivity; any other host makes this cast throw.
				MainActivity activity = (MainActivity) _hostActivity;
				activity.signOut();
			}else if(requestCode == REQUEST_TEXT_SIZE){
				showDefaultTextSize();
			}
		}

	}
}
