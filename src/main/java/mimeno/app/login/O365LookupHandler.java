/*
 * Resolves an Office 365 token to a corporation and a directory user, and reports that user
 * through O365LookupCallback. lookupO365 stores the callback and asks the global engine for the
 * corporation services. A result code of -1 creates a corporation and, when that returns 0,
 * repeats the lookup. Any other lookup code is applied to the app configuration, the corporation
 * details are fetched, and then either an app install or the account-user fetch follows; the
 * install itself ends in the account-user fetch. Status callbacks cast mContext to Activity, so it
 * must be an Activity.
 */
package mimeno.app.login;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.widget.Toast;

import mimeno.app.MainApplication;
import mimeno.app.R;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.models.DirectoryCorporation;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.hubs.UploadFile;
import collaboration.infrastructure.invokeitems.GetAccountUser;
import collaboration.infrastructure.invokeitems.GetCorporation;
import collaboration.infrastructure.invokeitems.Install;
import collaboration.infrastructure.invokeitems.LookupCorporationServices;
import collaboration.infrastructure.invokeitems.O365CreateCorporation;
import collaboration.infrastructure.ui.DirectoryApplication;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

/**
 * mCallback is a single shared field. getCorporationInfo is public and also reports through it, so
 * the callback must be set, as lookupO365 does, before that method is called.
 */
public class O365LookupHandler {

    /**
     * ERRORCODE_INVALID_EMAIL is reported when the install or account-user request fails;
     * ERRORCODE_HTTP covers every other failure, including a missing engine.
     */
    public static final int ERRORCODE_INVALID_EMAIL = 1;
    public static final int ERRORCODE_HTTP = 2;

    protected Context mContext;

    protected O365LookupCallback mCallback;

    public O365LookupHandler(Context context) {
        mContext = context;
    }

    private void lookupO365CorporationServices(final String token) {
        // The global flag chooses 365 or 366 as the first argument and is also passed on its own.
        // It is read again at each use, so a change between calls takes effect on the next
        // request.
        LookupCorporationServices lookupCorporationServices1 = new LookupCorporationServices((LoginConfiguration.isO365Global(mContext)? 365: 366), token, LoginConfiguration.isO365Global(mContext));

        CollaborationHeart.getGlobalEngineInstance().invokeAsync(lookupCorporationServices1, 3, true, new HttpEngineCallback() {
            public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
                boolean isChangedCorporation = false;
                final LookupCorporationServices.Result result = ((LookupCorporationServices) item).getOutput();
                // Only a code of -1 leads to creating a corporation. Any other code, including
                // other negative ones, is treated as a found corporation.
                if (-1 == result.code) {
                    O365CreateCorporation createCorporation =  new O365CreateCorporation((LoginConfiguration.isO365Global(mContext)? 365: 366), "", token);
                    // The create request sets an explicit timeout and runs on the register engine
                    // instead of the global one.
                    createCorporation.setTimeout(120000);
                    HttpEngine engine = CollaborationHeart.getRegisterGlobalEngine();
                    engine.invokeAsync(createCorporation, 3, true, new HttpEngineHandleStatusCallBack((Activity)mContext, R.string.login_failed, true) {
                        @Override
                        public void handleStatusSuccess(HttpInvokeItem item, boolean isFromCache) {
                            O365CreateCorporation.Result result = ((O365CreateCorporation)item).getOutput();
                            // Codes -1 to -4 and -99 dismiss the loading view and show a toast
                            // without calling mCallback. Other codes besides 0 dismiss the loading
                            // view and report ERRORCODE_HTTP.
                            switch (result.code) {
                                case -1:
                                    LoadingView.dismiss();
                                    Toast.makeText(mContext, R.string.o365_code_1, Toast.LENGTH_LONG).show();
                                    break;
                                case -2:
                                    LoadingView.dismiss();
                                    Toast.makeText(mContext, R.string.o365_code_2, Toast.LENGTH_LONG).show();
                                    break;
                                case -3:
                                    LoadingView.dismiss();
                                    Toast.makeText(mContext, R.string.o365_code_3, Toast.LENGTH_LONG).show();
                                    break;
                                case -4:
                                    LoadingView.dismiss();
                                    Toast.makeText(mContext, R.string.o365_code_4, Toast.LENGTH_LONG).show();
                                    break;
                                case -99:
                                    LoadingView.dismiss();
                                    Toast.makeText(mContext, R.string.o365_code_99, Toast.LENGTH_LONG).show();
                                    break;
                                case 0:
                                    // A successful create repeats the lookup with the same token,
                                    // which then takes whichever branch the new result code
                                    // selects.
                                    lookupO365CorporationServices(token);
                                    break;
                                default:
                                    LoadingView.dismiss();
                                    mCallback.onFailure(ERRORCODE_HTTP);
                                    break;
                            }
                        }
                        @Override
                        public void handleStatusFailure(HttpInvokeItem item, boolean isFromCache) {
                            mCallback.onFailure(ERRORCODE_HTTP);
                        }
                    });
                } else {
                    // The stored id is read before the result is handed to MainApplication. A
                    // difference marks the corporation as changed, and that later forces a fresh
                    // install in getCorporationInfo.
                    if (!DirectoryConfiguration.getCorporationId(mContext).equals(result.CorporationId)) {
                        isChangedCorporation = true;
                    }
                    MainApplication.getInstance().handleLookupCorporationServiceResult(result);
                    CollaborationHeart.initializeCorporation(mContext);
                    // Uploads are configured with the image and audio services from the lookup
                    // result; the third argument is passed empty.
                    UploadFile.initialize(result.DefaultImageService, result.DefaultAudioService, "");
                    LoginConfiguration.setAccountName(mContext, result.AccountName);
                    getCorporationInfo(result.CorporationId, result.AccountName, isChangedCorporation);
                }
            }

            public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
                mCallback.onFailure(ERRORCODE_HTTP);
            }
        });
    }

    /**
     * Saves the corporation name and readable id. It installs when no client installation id is
     * stored or the corporation changed, and otherwise goes straight to the account-user fetch.
     * For example, a first login with an empty installation id installs even when the corporation
     * id has not changed.
     */
    public void getCorporationInfo(final Guid id, final String userName, final boolean isChangedCorporation) {
        GetCorporation getCorporationItem = new GetCorporation(id);
        HttpEngine engine = DirectoryApplication.getDirectoryEngineInstance();
        // A null directory engine reports ERRORCODE_HTTP at once and sends no request; installApp
        // and getAccountUser follow the same rule.
        if (engine != null) {
            engine.invokeAsync(getCorporationItem, 3, true, new HttpEngineHandleStatusCallBack((Activity)mContext, R.string.login_failed, true) {
                @Override
                public void handleStatusSuccess(HttpInvokeItem item, boolean isFromCache) {
                    DirectoryCorporation corporation = ((GetCorporation) item).getOutput();
                    DirectoryConfiguration.setCorporationInfoName(mContext, corporation.name);
                    DirectoryConfiguration.setCorporationInfoReadableId(mContext, corporation.readableId);
                    if (Guid.isNullOrEmpty(DirectoryConfiguration.getClientInstallationId(mContext)) || isChangedCorporation) {
                        installApp(corporation.id, userName);
                    } else {
                        getAccountUser(userName);
                    }
                }

                @Override
                public void handleStatusFailure(HttpInvokeItem item, boolean isFromCache) {
                    mCallback.onFailure(ERRORCODE_HTTP);
                }
            });
        } else {
            mCallback.onFailure(ERRORCODE_HTTP);
        }
    }

    /**
     * Installs under the corporation id just fetched, not the stored one. It then stores the
     * client installation id and device id, and the installation id is what getCorporationInfo
     * checks on later lookups.
     */
    private void installApp(final Guid id, final String userName) {
        Install installItem = new Install(MainApplication.getInstance(), id, CollaborationHeart.appId, CollaborationHeart.appClientId, R.raw.vendor_id);
        HttpEngine engine = DirectoryApplication.getDirectoryEngineInstance();
        if (engine != null) {
            engine.invokeAsync(installItem, 3, true, new HttpEngineHandleStatusCallBack((Activity)mContext, R.string.login_failed, false) {
                @Override
                public void handleStatusSuccess(HttpInvokeItem item, boolean isFromCache) {
                    Install.Result result = ((Install) item).getOutput();
                    DirectoryConfiguration.setClientInstallationId(mContext, result.clientInstallationId);
                    DirectoryConfiguration.setPlanetDeviceId(mContext, result.deviceId);
                    getAccountUser(userName);
                }

                @Override
                public void handleStatusFailure(HttpInvokeItem item, boolean isFromCache) {
                    mCallback.onFailure(ERRORCODE_INVALID_EMAIL);
                }
            });
        } else {
            mCallback.onFailure(ERRORCODE_HTTP);
        }
    }

    /**
     * Last step: the id of the user found for the account name is stored before onSuccess hands
     * that user to the caller. A failure is reported as ERRORCODE_INVALID_EMAIL.
     */
    private void getAccountUser(String accountName) {
        GetAccountUser getAccountUser = new GetAccountUser(DirectoryConfiguration.getCorporationId(CollaborationHeart.getAppContext()), accountName);
        HttpEngine engine = CollaborationHeart.getDirectoryEngineInstance();
        if (engine != null) {
            engine.invokeAsync(getAccountUser, 3, true, new HttpEngineHandleStatusCallBack((Activity)mContext,R.string.login_failed, false) {
                @Override
                public void handleStatusSuccess(HttpInvokeItem item, boolean isFromCache) {
                    DirectoryUser user = ((GetAccountUser) item).getOutput();
                    DirectoryConfiguration.setUserId(mContext, user.id);
                    mCallback.onSuccess(user);
                }

                @Override
                public void handleStatusFailure(HttpInvokeItem item, boolean isFromCache) {
                    mCallback.onFailure(ERRORCODE_INVALID_EMAIL);
                }
            });
        } else {
            mCallback.onFailure(ERRORCODE_HTTP);
        }
    }

    /**
     * The callback is set before the first request because every later step reports through
     * mCallback.
     */
    public void lookupO365(String token, O365LookupCallback callback) {
        mCallback = callback;
        lookupO365CorporationServices(token);
    }

    /**
     * onFailure receives ERRORCODE_INVALID_EMAIL or ERRORCODE_HTTP. Create-corporation codes -1 to
     * -4 and -99 end with a toast and call neither method.
     */
    public  interface O365LookupCallback{
        void onSuccess(DirectoryUser user);
        void onFailure(int errorCode);
    }
}
