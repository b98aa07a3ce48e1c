/*
 * Runs the login sequence that follows credential entry, plus a separate check for newer app
 * versions. signIn passes the credentials to Initialize.signIn. On success it stores the user id
 * and access token, then fetches the user, then the user preferences, then the app profile. Each
 * step starts from the previous step's callback, and the LoginCallback hears onSuccess only after
 * the app profile step. Sign-in result codes -5 and -6 register an installation and then retry
 * sign-in with the same arguments. checkAppNewVersionInvalid compares the installed version with
 * cached and fetched allowed and latest versions and shows an upgrade or update dialog.
 */
package mimeno.app.login;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.SystemUtility;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import mimeno.app.MainApplication;
import mimeno.app.R;
import mimeno.common.entity.PreferencesMap;
import mimeno.common.invokeitems.AppProfile;
import mimeno.taskforce.ui.action.SendBox;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.Initialize;
import collaboration.infrastructure.callbacks.OnSignInCompleted;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.invokeitems.AppCorporationSettings;
import collaboration.infrastructure.invokeitems.GetAccountUser;
import collaboration.infrastructure.invokeitems.GetUserPreferencesInvokeItem;
import collaboration.infrastructure.invokeitems.Install;
import collaboration.infrastructure.invokeitems.Login;
import collaboration.infrastructure.ui.DirectoryApplication;
import collaboration.infrastructure.ui.util.DialogUtility;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.garmedor.talktime.database.MessageDB;

import java.text.MessageFormat;
import java.util.Date;

import org.json.JSONObject;

public class LoginHandler {

    /**
     * Error codes passed as the first argument of LoginCallback.onFailure. The second argument
     * carries the HTTP status code, or -1 when the user lookup step has none.
     */
    public static final int ERROR_INVALID_USERNAME = 11;

    public static final int ERROR_INVALID_PASSWORD = 12;

    public static final int ERROR_GET_USER = 13;

    public static final int ERROR_GET_APPPROFILE = 14;

    public static final int ERROR_INVALID_HTTP = 15;

    public static final int ERROR_LEAVE_OFFICE = 16;

    public static final int ERROR_EMAIL_EXPIRED = 17;

    /**
     * Set by login and reLogin and read by every callback in the sequence. A second call replaces
     * it, so any sequence still running reports to the newest callback.
     */
    private LoginCallback mCallback;
    
    private Context mContext;
    
    public LoginHandler(Context context) {
    	
    	mContext = context;
    }
    
    /**
     * Same sequence as reLogin with showLoading fixed to false. showLoading is only carried
     * through to handleGetAppProfileResult at the end of the sequence.
     */
    public void login(final int accountType, final String userName, final String passWord, final LoginCallback callback) {
    	
    	mCallback = callback;
    	
    	signIn(accountType, userName, passWord, false);
    }

    public void reLogin(final int accountType, final String userName, final String passWord, boolean showLoading, final LoginCallback callback){

        mCallback = callback;

        signIn(accountType, userName, passWord, showLoading);
    }

    /**
     * Shared by login, reLogin and the retry after installApp, so every path ends in the same
     * success and failure handlers.
     */
    private void signIn(final int accountType, final String userName, final String passWord, final boolean showLoading) {

        Initialize.signIn(accountType, mContext, userName, passWord, new OnSignInCompleted() {

            @Override
            public void onSignSuccess(Guid userId, String accessToken) {

                // The user id, the user initialization, the rebuilt HTTP engines and the access
                // token are all in place before any later request of this sequence is sent.
                DirectoryConfiguration.setUserId(mContext, userId);
                CollaborationHeart.initializeUser(mContext, userId);
                MainApplication.initializeHttpEngines();
                DirectoryConfiguration.setAccessToken(mContext, accessToken);

                // Pending task logs and messages in sending state are reset right after sign-in,
                // before the user lookup begins.
                SendBox.markAllTaskLogUnsend(mContext);
                MessageDB.updateAllSendingMessagesStatus(mContext);
                getCurrentUserDetail(userId, showLoading);

            }

            @Override
            public void onSignNetWorkFailed(int statuCode) {

                mCallback.onFailure(ERROR_INVALID_HTTP, statuCode);

            }

            @Override
            public void onSignFailed(HttpInvokeItem item, boolean isForLatest) {

                // The failed item is cast to Login, and its result code is narrowed to int so it
                // can be switched on.
                Login.Result result = ((Login) item)
                        .getOutput();
                int code = (int) (result.code);

                // Maps server codes to error codes: -1 and -3 become ERROR_INVALID_USERNAME, -2
                // becomes ERROR_INVALID_PASSWORD, -4 becomes ERROR_LEAVE_OFFICE and -403 becomes
                // ERROR_EMAIL_EXPIRED. Any other code becomes ERROR_INVALID_HTTP, each with the
                // item's status code.
                switch (code) {
                    case 0 - 1:
                        mCallback.onFailure(ERROR_INVALID_USERNAME, item.getStatusCode());
                        break;
                    case 0 - 2:
                        mCallback.onFailure(ERROR_INVALID_PASSWORD, item.getStatusCode());
                        break;
                    case 0 - 3:
                        mCallback.onFailure(ERROR_INVALID_USERNAME, item.getStatusCode());
                        break;
                    case 0 - 4:
                        mCallback.onFailure(ERROR_LEAVE_OFFICE, item.getStatusCode());
                        break;
                    // Codes -5 and -6 report no failure. They register an installation and, once
                    // it succeeds, call signIn again with the same credentials and showLoading.
                    case 0 - 5:
                    case 0 - 6:
                        installApp(accountType, userName, passWord, showLoading);
                        break;
                    case -403:
                        mCallback.onFailure(ERROR_EMAIL_EXPIRED, item.getStatusCode());
                        break;
                    default:
                        mCallback.onFailure(ERROR_INVALID_HTTP, item.getStatusCode());
                        break;
                }

            }
        });

    }

    /**
     * Whether or not the user came from the network, a non-null user moves on to the preferences
     * step. A null user reports ERROR_GET_USER and a repository failure reports
     * ERROR_INVALID_HTTP, both with status -1.
     */
    private void getCurrentUserDetail(final Guid userId , final boolean showLoading){

        CollaborationHeart.getDirectoryRepository().getUser(userId, new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser user, boolean isFromNetwork) {
                if (user != null)
                    getUserPreferences(userId, showLoading);
                else
                    mCallback.onFailure(ERROR_GET_USER, -1);
            }
            @Override
            public void onFailure() {
                mCallback.onFailure(ERROR_INVALID_HTTP, -1);
            }
        });
    }

	/**
	 * Registers an installation under the stored corporation id. On success it saves the returned
	 * client installation id and device id before retrying signIn.
	 */
	private void installApp(final int accountType, final String userName, final String password, final boolean showLoading) {
		
		Install install = new Install(MainApplication.getInstance(), DirectoryConfiguration.getCorporationId(mContext), CollaborationHeart.appId, CollaborationHeart.appClientId, R.raw.vendor_id);
		
		DirectoryApplication.getDirectoryEngineInstance().invokeAsync(install, 3,
				true, new HttpEngineCallback() {
					
					@Override
					public void handleSuccess(HttpInvokeItem invokeItem, boolean isFromCache) {
						
						Install.Result result = ((Install) invokeItem).getOutput();
						
						DirectoryConfiguration.setClientInstallationId(mContext, result.clientInstallationId);
						DirectoryConfiguration.setPlanetDeviceId(mContext, result.deviceId);
						signIn(accountType, userName, password, showLoading);
					}
					
					@Override
					public void handleFailure(HttpInvokeItem invokeItem, boolean isFromCache) {
						// A failure flagged isFromCache reports nothing, so the sequence just
						// stops. Only a failure with isFromCache false reaches the callback.
						if(!isFromCache)
						    mCallback.onFailure(ERROR_INVALID_HTTP, invokeItem.getStatusCode());
					}
				});
	}
	
	/**
	 * Last step of the sequence. The result goes to the application together with showLoading
	 * before onSuccess, so login is reported complete only after the profile is handled. A failure
	 * reports ERROR_GET_APPPROFILE with the status code.
	 */
	private void getAppProfile(final boolean showLoading) {

        AppProfile appProfile = new AppProfile(DirectoryConfiguration.getClientInstallationId(mContext)
        		, DirectoryConfiguration.getCorporationId(mContext));
        
        CollaborationHeart.getMimeNoEngine().invokeAsync(appProfile, 3, true, new HttpEngineCallback() {
			
			@Override
			public void handleSuccess(HttpInvokeItem invokeItem, boolean isFromCache) {
				
				MainApplication.getInstance().handleGetAppProfileResult(invokeItem, showLoading);
				mCallback.onSuccess();
			}
			
			@Override
			public void handleFailure(HttpInvokeItem invokeItem, boolean isFromCache) {
				
				mCallback.onFailure(ERROR_GET_APPPROFILE, invokeItem.getStatusCode());
			}
		});
    }
	
	/**
	 * Preferences missing from the response default to false or "". A null response stores nothing
	 * but still moves on to the app profile. A failed request also moves on to the app profile.
	 */
	public void getUserPreferences(final Guid userId, final boolean showLoading) {
		GetUserPreferencesInvokeItem getUserPreferencesInvokeItem = new GetUserPreferencesInvokeItem(userId);
		CollaborationHeart.getDirectoryEngineInstance().invokeAsync(getUserPreferencesInvokeItem, 3, true,  new HttpEngineCallback() {
			
			@Override
			public void handleSuccess(HttpInvokeItem invokeItem, boolean isFromCache) {
			    JSONObject object = ((GetUserPreferencesInvokeItem) invokeItem).getOutput();

			    if(object != null){
					PreferencesMap map = new PreferencesMap();
			    	// One key is renamed on the way in: userDeviceId is stored as
			    	// USER_PREFERENCE_CURRENT_DEVICE_ID. The other keys keep their server names.
			    	map.putBoolean("userGuideNewsList", object.optBoolean("userGuideNewsList", false))
					    .putBoolean("userGuideNewsPlayground", object.optBoolean("userGuideNewsPlayground", false))
					    .putBoolean("userGuideFootprintGraph", object.optBoolean("userGuideFootprintGraph", false))
					    .putBoolean("userGuideSpaceList", object.optBoolean("userGuideSpaceList", false))
					    .putBoolean("userGuideTalkList", object.optBoolean("userGuideTalkList", false))
					    .putBoolean("userGuideDatacubeList", object.optBoolean("userGuideDatacubeList", false))
					    .putBoolean("userGuideUserDepartment", object.optBoolean("userGuideUserDepartment", false))
					    .putBoolean("userGuideUserList", object.optBoolean("userGuideUserList", false))
					    .putBoolean("userGuideTaskList", object.optBoolean("userGuideTaskList", false))
					    .putBoolean("userHasUpdatedUserInfo", object.optBoolean("userHasUpdatedUserInfo", false))
					    .putBoolean("HasLoginedEver_3.0.5", object.optBoolean("HasLoginedEver_3.0.5", false))
					    .putString("USER_PREFERENCE_CURRENT_DEVICE_ID", object.optString("userDeviceId", ""))
					    .putString("mossUserXiaofeiId", object.optString("mossUserXiaofeiId", ""));
					
					CollaborationHeart.setUserPreferencesMap(mContext, map);
			    }
			    getAppProfile(showLoading);
			}
			
			@Override
			public void handleFailure(HttpInvokeItem invokeItem, boolean isFromCache) {
				getAppProfile(showLoading);
			}
		});
	}
	
	/**
	 * Not part of the login sequence. Builds the request from the corporation id stored for the
	 * app context and sends it with the caller's callback. When no directory engine exists,
	 * nothing is sent and the callback is never called.
	 */
	public void getAccountUser(String accountName, int accountType, HttpEngineCallback callback){
		GetAccountUser getAccountUser = new GetAccountUser(DirectoryConfiguration.getCorporationId(CollaborationHeart.getAppContext()), accountName, accountType);
		
		HttpEngine engine = DirectoryApplication.getDirectoryEngineInstance();
		if(engine != null){
			engine.invokeAsync(getAccountUser, 4, true, callback);
		}
	}
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. This is evaluated in int arithmetic and stays below
	 * Integer.MAX_VALUE before widening to long.
	 */
	public static final long OneDayMills = 24 * 60 * 60 * 1000;
	
	/**
	 * Works in two stages. First, a cached allowed version above the installed one shows the
	 * upgrade dialog and returns. Otherwise, at most once per day, the settings are fetched,
	 * cached and compared again.
	 */
	public void checkAppNewVersionInvalid() {
		
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // Version names become longs through loadClientVersion so they can be compared with <
            // against the stored and fetched values.
            final long version = DirectoryConfiguration.loadClientVersion(pinfo.versionName);
            long cacheAllowedVersionValue = LoginConfiguration.getAppCorporationSettingsAllowedVersion(mContext);
            // A cached allowed version of 0 disables this early check, and control falls through
            // to the daily fetch.
            if(cacheAllowedVersionValue != 0 && (version < cacheAllowedVersionValue)){
        		String message = mContext.getResources().getString(R.string.new_version_message);
           		// The format argument is the version number cached by the fetch below, whereas the
           		// fetch path formats the server's version string. Non-empty feature text replaces
           		// the message, with CRLF turned into LF.
           		String versionMessage = MessageFormat.format(message, LoginConfiguration.getAppCorporationSettingsServerVersion(mContext));
        		String contentText = LoginConfiguration.getAppCorporationSettingsServerText(mContext);
        		
				if (!TextUtils.isEmpty(contentText)) {
					contentText = contentText.replace("\r\n", "\n");
					versionMessage = contentText;
				}
				
        		DialogUtility.showUpgradeUpdateAlertDialog(mContext, versionMessage, new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				mContext.startActivity(SystemUtility.createOpenWebIntent(LoginConfiguration.getAppCorporationSettingsServerURL(mContext)));
        			}
        		});

                // Returning here skips the daily fetch. While the installed version stays below
                // the cached allowed version, no new settings are requested.
                return;
            }
            
            Logger.info("Check App New Version Invalid", "This Application open in " + DateTimeUtility.getDateTimeString(new Date(System.currentTimeMillis())) + " (" + System.currentTimeMillis() + ")");
            
            // Runs when no check time is stored or more than OneDayMills have passed. For example,
            // 86,400,001 ms after the last check it runs, but at exactly 86,400,000 ms it does
            // not.
            if(LoginConfiguration.getLastCheckTime(mContext) == 0 || System.currentTimeMillis() - LoginConfiguration.getLastCheckTime(mContext) > OneDayMills){
	            // The check time is stored before the request is sent. A request that fails or is
	            // ignored therefore still waits a full day before the next attempt.
	            LoginConfiguration.setLastCheckTime(mContext, System.currentTimeMillis());
	            
				final AppCorporationSettings appCorporationSettings = new AppCorporationSettings(CollaborationHeart.appId, CollaborationHeart.appClientId, DirectoryConfiguration.getCorporationId(mContext));
				
		    	CollaborationHeart.getGlobalEngineInstance().invokeAsync(appCorporationSettings, 3, true, new HttpEngineCallback() {
					
					@Override
					public void handleSuccess(final HttpInvokeItem invokeItem, boolean isFromCache) {
						
						AppCorporationSettings.AppCorporationSettingsResult settingsResult = ((AppCorporationSettings) invokeItem).getOutput();

						long latestVersionValue = DirectoryConfiguration.loadClientVersion(settingsResult.latestVersion);
						long allowedVersionValue = DirectoryConfiguration.loadClientVersion(settingsResult.allowedVersion);
						
						LoginConfiguration.setAppCorporationSettingsServerText(mContext, settingsResult.androidNewFeature);
						LoginConfiguration.setAppCorporationSettingsServerURL(mContext, settingsResult.upgradeUrl);
						LoginConfiguration.setAppCorporationSettingsServerVersion(mContext, latestVersionValue);
						// All four settings are cached before comparing. The early check of a
						// later call then uses this allowed version, text, URL and latest version.
						LoginConfiguration.setAppCorporationSettingsAllowedVersion(mContext, allowedVersionValue);
						
		                // Below the allowed version shows the upgrade dialog with a View listener.
		                // Below only the latest version shows the update dialog with a
		                // DialogInterface listener. At or above both, no dialog is shown.
		                if(version < allowedVersionValue){

		            		String message = mContext.getResources().getString(R.string.new_version_message);
		               		String versionMessage = MessageFormat.format(message, settingsResult.latestVersion);
		                	String contentText = settingsResult.androidNewFeature;
		            		if(!TextUtils.isEmpty(contentText)){
		            			contentText = contentText.replace("\r\n", "\n");
		            		    versionMessage = contentText;
		            		}
		            		DialogUtility.showUpgradeUpdateAlertDialog(mContext, versionMessage, new View.OnClickListener() {
		            			@Override
		            			public void onClick(View v) {
		            					mContext.startActivity(SystemUtility.createOpenWebIntent(((AppCorporationSettings) invokeItem).getOutput().upgradeUrl));
		            			}
		            		});
		                } else if(version < latestVersionValue){
	                		String message = mContext.getResources().getString(R.string.new_version_message);
	                		String versionMessage = MessageFormat.format(message, settingsResult.latestVersion);
	                		String contentText = settingsResult.androidNewFeature;
		            		if(!TextUtils.isEmpty(contentText)){
		            			contentText = contentText.replace("\r\n", "\n");
		            		    versionMessage = contentText;
		            		}
                			DialogUtility.showUpdateAlertDialog(mContext, versionMessage, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
	                		    	mContext.startActivity(SystemUtility.createOpenWebIntent(((AppCorporationSettings) invokeItem).getOutput().upgradeUrl));
                				}
                			});
		                }
					}
					
					@Override
					public void handleFailure(HttpInvokeItem invokeItem, boolean isFromCache) {
					}
				});
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Initialize", "Failed to get package infos", e);
        }
	}

    /**
     * onSuccess fires only after the app profile step. onFailure gets one of the ERROR_ codes plus
     * a status code or -1.
     */
    public interface LoginCallback{
    	void onSuccess();
    	
    	void onFailure(int errorCode, int statusCode);
    }
}
