/*
 * Runs the Office 365 sign-in for a user and reports the outcome through LoginO365Callback.
 * loginO365 stores the callback and starts Initialize.signInO365. On success it saves the user id,
 * initializes the user and the HTTP engines, and then starts two independent requests: the
 * directory user, which leads on to the app profile and onSuccess, and the user preferences, which
 * are stored without any report. Sign-in result codes -5 and -6 start an app install, which then
 * repeats the sign-in with the same credentials. Every step reports through the one mCallback
 * field, so loginO365 must run before any step can report.
 */
package mimeno.app.login;

import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;

import mimeno.app.MainApplication;
import mimeno.app.R;
import mimeno.common.entity.PreferencesMap;
import mimeno.common.invokeitems.AppProfile;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.Initialize;
import collaboration.infrastructure.callbacks.OnSignInCompleted;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.invokeitems.GetAccountUser;
import collaboration.infrastructure.invokeitems.GetUserPreferencesInvokeItem;
import collaboration.infrastructure.invokeitems.Install;
import collaboration.infrastructure.invokeitems.Login;
import collaboration.infrastructure.ui.DirectoryApplication;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import org.json.JSONObject;

/**
 * Holds one callback at a time; a second loginO365 call replaces it, so results from an earlier
 * login that is still running go to the newer callback.
 */
public class O365LoginHandler {

    /**
     * Error codes are passed as the first argument of onFailure; the second argument is the HTTP
     * status of the failing item, or -1 when the failing step has no item.
     */
    public static final int ERROR_INVALID_USERNAME = 11;
    public static final int ERROR_INVALID_PASSWORD = 12;
    public static final int ERROR_GET_USER = 13;
    public static final int ERROR_GET_APPPROFILE = 14;
    public static final int ERROR_INVALID_HTTP = 15;
    public static final int ERROR_LEAVE_OFFICE = 16;
    public static final int ERROR_EMAIL_EXPIRED = 17;

    private LoginO365Callback mCallback;
    private Context mContext;

    public O365LoginHandler(Context context) {
        mContext = context;
    }

    /**
     * Entry point for a login the user types in: isAutoLogin is always false here, and passWord is
     * forwarded as the authCode argument of signInWithO365.
     */
    public void loginO365(final String userName, final String passWord, LoginO365Callback callback) {
        mCallback = callback;
        signInWithO365(userName, passWord, false);
    }

    /**
     * The anonymous callback captures userName, authCode and isAutoLogin so that an install
     * triggered by codes -5 or -6 can repeat this exact sign-in.
     */
    private void signInWithO365(final String userName, final String authCode, final boolean isAutoLogin) {
        Initialize.signInO365(mContext, userName, authCode, isAutoLogin, new OnSignInCompleted() {
            @Override
            public void onSignSuccess(Guid userId, String accessToken) {
                DirectoryConfiguration.setUserId(mContext, userId);
                CollaborationHeart.initializeUser(mContext, userId);
                MainApplication.initializeHttpEngines();
                // getCurrentUserDetail and getUserPreferences start together and don't wait for
                // each other; only the getCurrentUserDetail chain ever calls mCallback.
                getCurrentUserDetail(userId);
                getUserPreferences(accessToken, userId);
            }

            @Override
            public void onSignNetWorkFailed(int statusCode) {
                mCallback.onFailure(ERROR_INVALID_HTTP, statusCode);
            }

            @Override
            public void onSignFailed(HttpInvokeItem item, boolean isCache) {
                // The failed item is cast to Login, and its result code is narrowed to int before
                // the switch. For example, code -2 reports ERROR_INVALID_PASSWORD with the item's
                // HTTP status, while -1 and -3 both report ERROR_INVALID_USERNAME.
                Login.Result loginResult = ((Login) item).getOutput();
                int code = (int) loginResult.code;
                switch (code) {
                    case -1:
                        mCallback.onFailure(ERROR_INVALID_USERNAME, item.getStatusCode());
                        break;
                    case -2:
                        mCallback.onFailure(ERROR_INVALID_PASSWORD, item.getStatusCode());
                        break;
                    case -3:
                        mCallback.onFailure(ERROR_INVALID_USERNAME, item.getStatusCode());
                        break;
                    case -4:
                        mCallback.onFailure(ERROR_LEAVE_OFFICE, item.getStatusCode());
                        break;
                    // Codes -5 and -6 report nothing at this point; installApp repeats the sign-in
                    // once the install succeeds, and if that sign-in fails again with -5 or -6,
                    // another install starts.
                    case -5:
                    case -6:
                        installApp(userName, authCode, isAutoLogin);
                        break;
                    case -403:
                        mCallback.onFailure(ERROR_EMAIL_EXPIRED, item.getStatusCode());
                        break;
                    // Any code not listed above, including positive values, is reported as
                    // ERROR_INVALID_HTTP.
                    default:
                        mCallback.onFailure(ERROR_INVALID_HTTP, item.getStatusCode());
                        break;
                }
            }
        });
    }

    /**
     * Looks the signed-in user up in the directory repository. A found user moves on to
     * getAppProfile. A null user reports ERROR_GET_USER, and a failed request reports
     * ERROR_INVALID_HTTP; both report a status of -1.
     */
    private void getCurrentUserDetail(Guid userId) {
        CollaborationHeart.getDirectoryRepository().getUser(userId,
                new DirectoryRepository.OnUserData() {
                    @Override
                    public void onSuccess(DirectoryUser user, boolean success) {
                        if (user != null) {
                            getAppProfile();
                        } else {
                            mCallback.onFailure(ERROR_GET_USER, -1);
                        }
                    }

                    @Override
                    public void onFailure() {
                        mCallback.onFailure(ERROR_INVALID_HTTP, -1);
                    }
                });
    }

    /**
     * Registers this installation under the stored corporation id. It then saves the returned
     * client installation id and device id, and getAppProfile later reads the installation id back
     * from configuration.
     */
    private void installApp(final String userName, final String authCode, final boolean isAutoLogin) {
        Install installItem = new Install(MainApplication.getInstance(), DirectoryConfiguration.getCorporationId(mContext),
                CollaborationHeart.appId, CollaborationHeart.appClientId, R.raw.vendor_id);
        DirectoryApplication.getDirectoryEngineInstance().invokeAsync(installItem, 3, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
                Install.Result result = ((Install) item).getOutput();

                DirectoryConfiguration.setClientInstallationId(mContext,
                        result.clientInstallationId);
                DirectoryConfiguration.setPlanetDeviceId(mContext,
                        result.deviceId);

                // getAccountUser runs alongside the repeated sign-in; it only reinitializes the
                // user and never calls mCallback.
                getAccountUser(userName);
                signInWithO365(userName, authCode, isAutoLogin);
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
                // A failure served from cache is not reported, so only a non-cached failure ends
                // the login with ERROR_INVALID_HTTP.
                if (!isFromCache) {
                    mCallback.onFailure(ERROR_INVALID_HTTP, item.getStatusCode());
                }
            }
        });
    }

    /**
     * Last step of a successful login. The profile result goes to MainApplication before onSuccess
     * is called, so it has been handled by the time the caller learns of success. A failure
     * reports ERROR_GET_APPPROFILE.
     */
    private void getAppProfile() {
        AppProfile appProfile = new AppProfile(DirectoryConfiguration.getClientInstallationId(mContext), DirectoryConfiguration.getCorporationId(mContext));
        CollaborationHeart.getMimeNoEngine().invokeAsync(appProfile, 3, true, new HttpEngineCallback() {
            public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
                MainApplication.getInstance().handleGetAppProfileResult(item, true);
                mCallback.onSuccess();
            }

            public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
                mCallback.onFailure(ERROR_GET_APPPROFILE, item.getStatusCode());
            }
        });
    }

    /**
     * Fetches the directory user for an account name under the stored corporation id and
     * initializes that user. The failure handler does nothing, and neither outcome reaches
     * mCallback.
     */
    public void getAccountUser(String accountName) {
        GetAccountUser getAccountUser = new GetAccountUser(
                DirectoryConfiguration.getCorporationId(CollaborationHeart.getAppContext()), accountName, 365);
        CollaborationHeart.getDirectoryEngineInstance().invokeAsync(getAccountUser, 0, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
                DirectoryUser user = ((GetAccountUser) item).getOutput();
                CollaborationHeart.initializeUser(mContext, user.id);
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
            }
        });

    }

    /**
     * The token is set on the shared directory engine instance, not on the request item.
     */
    public void getUserPreferences(String token, Guid userId) {
        GetUserPreferencesInvokeItem getUserPreferencesInvokeItem = new GetUserPreferencesInvokeItem(userId);
        CollaborationHeart.getDirectoryEngineInstance().setAccessToken(token);
        CollaborationHeart.getDirectoryEngineInstance().invokeAsync(getUserPreferencesInvokeItem, 3, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
                // A null output stores nothing. Missing flags default to false and missing strings
                // to an empty string. The JSON key userDeviceId is stored under
                // USER_PREFERENCE_CURRENT_DEVICE_ID, while every other value keeps its JSON key
                // name.
                JSONObject preferencesJsonObject = ((GetUserPreferencesInvokeItem) item).getOutput();
                if(preferencesJsonObject != null) {
                    PreferencesMap preferencesMap = new PreferencesMap();
                    preferencesMap.putBoolean("userGuideNewsList", preferencesJsonObject.optBoolean("userGuideNewsList", false))
                            .putBoolean("userGuideNewsPlayground", preferencesJsonObject.optBoolean("userGuideNewsPlayground", false))
                            .putBoolean("userGuideFootprintGraph", preferencesJsonObject.optBoolean("userGuideFootprintGraph", false))
                            .putBoolean("userGuideSpaceList", preferencesJsonObject.optBoolean("userGuideSpaceList", false))
                            .putBoolean("userGuideTalkList", preferencesJsonObject.optBoolean("userGuideTalkList", false))
                            .putBoolean("userGuideDatacubeList", preferencesJsonObject.optBoolean("userGuideDatacubeList", false))
                            .putBoolean("userGuideUserDepartment", preferencesJsonObject.optBoolean("userGuideUserDepartment", false))
                            .putBoolean("userGuideUserList", preferencesJsonObject.optBoolean("userGuideUserList", false))
                            .putBoolean("userGuideTaskList", preferencesJsonObject.optBoolean("userGuideTaskList", false))
                            .putBoolean("userHasUpdatedUserInfo", preferencesJsonObject.optBoolean("userHasUpdatedUserInfo", false))
                            .putBoolean("HasLoginedEver_3.0.5", preferencesJsonObject.optBoolean("HasLoginedEver_3.0.5", false))
                            .putString("USER_PREFERENCE_CURRENT_DEVICE_ID", preferencesJsonObject.optString("userDeviceId", ""))
                            .putString("mossUserXiaofeiId", preferencesJsonObject.optString("mossUserXiaofeiId", ""));
                    CollaborationHeart.setUserPreferencesMap(mContext,preferencesMap);
                }
            }
            // A failure calls nothing, so setUserPreferencesMap is skipped and nothing is
            // reported.
            @Override
            public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
            }
        });
    }


    /**
     * The caller implements this interface; onFailure receives one of the ERROR_ constants and
     * either an HTTP status or -1.
     */
    public interface LoginO365Callback {
        void onSuccess();

        void onFailure(int errorCode, int statusCode);
    }
}
