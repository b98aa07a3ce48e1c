/*
 * Resolves an account name to its corporation and directory user. lookup stores the callback and
 * starts the corporation service lookup, then the corporation details, then an installation if
 * needed, then the account user. That user's id is saved and the user is passed to onSuccess. Each
 * step is started from the previous step's success handler. Every request uses an
 * HttpEngineHandleStatusCallBack built on the context cast to Activity, so the constructor's
 * context must be an Activity.
 */
package mimeno.app.login;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.content.Context;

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
import collaboration.infrastructure.ui.DirectoryApplication;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

public class LookupHandler {

	/**
	 * Error codes passed to LookupCallback.onFailure.
	 */
	public static final int ERRORCODE_INVALID_EMAIL = 1;
	
	public static final int ERRORCODE_HTTP = 2;
	
    /**
     * Shared by every step of the lookup. A second lookup call replaces it for any lookup still
     * running.
     */
    protected LookupCallback mCallback;
    
    protected Context mContext;
    
    public LookupHandler(Context context) {
    	
    	mContext = context;
    }
	
    private void lookupCorporationServices(final int accountType, final String userName, final String openID){
        
        LookupCorporationServices lookupCorporationServices;
        
        // Account type 30 also sends openID and an app id string. Every other type sends only the
        // account type and name.
        if(accountType != 30)
            lookupCorporationServices = new LookupCorporationServices(accountType, userName);
        else
            lookupCorporationServices = new LookupCorporationServices(accountType, userName, openID, "YOUR_WECHAT_APP_ID");

        CollaborationHeart.getGlobalEngineInstance().invokeAsync(lookupCorporationServices, 3, true,
        		new HttpEngineHandleStatusCallBack((Activity)mContext, R.string.login_failed, true, new Integer[0]) {

        	@Override
			public void handleStatusSuccess(HttpInvokeItem item, boolean isFromCache) {

				LookupCorporationServices.Result result = ((LookupCorporationServices)item).getOutput();
				
				// Any result code other than 0 ends the lookup with ERRORCODE_INVALID_EMAIL.
				if (result.code == 0) {

					// The stored corporation id is read before the result is handed to the
					// application, so the comparison is against the corporation held before this
					// lookup.
					boolean isChangedCorporation = !DirectoryConfiguration.getCorporationId(mContext).equals(result.CorporationId);

					MainApplication.getInstance().handleLookupCorporationServiceResult(result);
					CollaborationHeart.initializeCorporation(mContext);
					UploadFile.initialize(result.DefaultImageService, result.DefaultAudioService, "");

	                LoginConfiguration.setAccountName(mContext, userName);
	                getCorporationInfo(accountType, result.CorporationId, userName, isChangedCorporation);

				} else {
				    mCallback.onFailure(ERRORCODE_INVALID_EMAIL);
				}
			}
			
			@Override
			public void handleStatusFailure(HttpInvokeItem item, boolean isFromCache) {
			    mCallback.onFailure(ERRORCODE_HTTP);
			}
		});
    }
    
    public void getCorporationInfo(final int accountType, final Guid corporationId, final String userName, final boolean isChangedCorporation){
    	
	    GetCorporation getCorporation = new GetCorporation(corporationId);
	    
	    DirectoryApplication.getDirectoryEngineInstance().invokeAsync(getCorporation, 3, true,
	    		new HttpEngineHandleStatusCallBack((Activity)mContext, R.string.login_failed, true, new Integer[0]) {
	    	
	    	@Override
			public void handleStatusSuccess(HttpInvokeItem item, boolean isFromCache) {
	    		
				DirectoryCorporation directoryCorporation = ((GetCorporation)item).getOutput();
				
				DirectoryConfiguration.setCorporationInfoName(mContext, directoryCorporation.name);
				DirectoryConfiguration.setCorporationInfoReadableId(mContext, directoryCorporation.readableId);
				
				// A new installation is made when no client installation id is stored or the
				// corporation changed. This way an installation id from another corporation is not
				// kept.
				if(Guid.isNullOrEmpty(DirectoryConfiguration.getClientInstallationId(mContext)) || isChangedCorporation){
					installApp(accountType, directoryCorporation.id, userName);
				}else{
					getAccountUser(accountType, userName);
				}
			}
			
	    	@Override
			public void handleStatusFailure(HttpInvokeItem item, boolean isFromCache) {
	    		
			    mCallback.onFailure(ERRORCODE_HTTP);
			}
		});
    } 
    
	private void installApp(final int accountType, final Guid corporationId, final String userName) {
		
		Install install = new Install(MainApplication.getInstance(), corporationId, CollaborationHeart.appId, CollaborationHeart.appClientId, R.raw.vendor_id);
		
		DirectoryApplication.getDirectoryEngineInstance().invokeAsync(install, 3, true,
				new HttpEngineHandleStatusCallBack((Activity)mContext, R.string.login_failed, true, new Integer[0]) {
					
			@Override
			public void handleStatusSuccess(HttpInvokeItem item, boolean isFromCache) {
				
				Install.Result result = ((Install) item).getOutput();
				
				DirectoryConfiguration.setClientInstallationId(mContext, result.clientInstallationId);
				DirectoryConfiguration.setPlanetDeviceId(mContext, result.deviceId);
				getAccountUser(accountType, userName);
			}
			
			@Override
			public void handleStatusFailure(HttpInvokeItem invokeItem, boolean isFromCache) {
			    
			    mCallback.onFailure(ERRORCODE_HTTP);
			}
		});
	}
	
	private void getAccountUser(int accountType, final String accountName) {
		
		GetAccountUser getAccountUser = new GetAccountUser(DirectoryConfiguration.getCorporationId(CollaborationHeart.getAppContext()), accountName, accountType);
        
        CollaborationHeart.getDirectoryEngineInstance().invokeAsync(getAccountUser, 3, true,
        		new HttpEngineHandleStatusCallBack((Activity)mContext, R.string.register_failed, false, new Integer[0]) {
        			
			@Override
			public void handleStatusSuccess(HttpInvokeItem invokeItem, boolean isFromCache) {
				
				DirectoryUser user = ((GetAccountUser) invokeItem).getOutput();
				
				// The user id is saved before onSuccess runs, so it is already stored when the
				// caller continues.
				DirectoryConfiguration.setUserId(mContext, user.id);
				mCallback.onSuccess(user);
			}
			
			@Override
			public void handleStatusFailure(HttpInvokeItem invokeItem, boolean isFromCache) {
			    
			    mCallback.onFailure(ERRORCODE_INVALID_EMAIL);
			}
		});
	}

    /**
     * Entry point of the lookup. The callback must be non-null, because the handlers call it
     * without a null check.
     */
    public void lookup(int accountType, String userName, String openID, LookupCallback callback){
    	
    	mCallback = callback;

        lookupCorporationServices(accountType, userName, openID);
    }

    public interface LookupCallback{
    	
    	void onSuccess(DirectoryUser directoryUser);

    	void onFailure(int errorCode);
    }
}
