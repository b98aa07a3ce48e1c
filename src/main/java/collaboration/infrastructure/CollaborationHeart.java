/*
 * Holds the app's process-wide state in static fields: the context and ids set by preInitialize,
 * the app, corporation and user Storage objects, lazily built HttpEngine clients, one
 * ImageHubService per module, a DirectoryRepository, and cached frequent users and user
 * preferences. preInitialize has to run first, because most getters read the context through
 * getAppContext. initializeCorporation and initializeUser clear and rebuild the corporation or
 * user storage when DirectoryConfiguration holds an id for it. resetCollaborationHeart drops the
 * cached objects so that the next getter call rebuilds them. The engine, repository and image hub
 * getters share the single sync lock and check for null again inside it.
 */
package collaboration.infrastructure;

import android.common.Guid;
import android.common.Storage;
import android.common.configuration.Configuration;
import android.common.configuration.ConfigurationLifeCycle;
import android.common.configuration.ConfigurationScope;
import android.common.http.HttpEngine;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import mimeno.common.entity.PreferencesMap;

import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.FrequentUser;
import collaboration.infrastructure.services.ImageHubService;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import java.util.ArrayList;

public class CollaborationHeart {

    /**
     * Base URL of the global engine. preInitialize overwrites it, and an engine already built by
     * getGlobalEngineInstance keeps the URL it was made with until resetHttpEngines runs.
     */
    public static String globalUrl = "http://global.collab.example/";
    /**
     * Used by getRegisterGlobalEngine and by the URL builders below, which append paths that start
     * with "/".
     */
    public static String registerUrl  = "http://register.collab.example";;

    public static String wechatUrl = "https://api.weixin.qq.com/sns/";

    public static final long OneDayMills = 1000 * 60 * 5;
    public static Context appContext = null;

    public static Guid appId;
    public static Guid appClientId;

    /**
     * Parsed with Guid.parse in getAppConfigration as the lifecycle id and the scope id of the
     * app-wide configuration.
     */
    private static String appConfigrationLifeCycleId = "063cf80d-13a9-4e76-a58e-5a3401a6b15b";
    private static String appConfigrationScopeId = "771e5258-a7b8-40c7-8ff0-a1c486e1f43a";

    private static Storage appStorage;
    private static Configuration appConfigration;
    private static Storage corporationStorage;
    private static Storage userStorage;

    private static HttpEngine globalEngine;
    private static HttpEngine registerGlobalEngine;
    private static HttpEngine directoryEngine;
    private static HttpEngine calendarGridEngine;
    private static HttpEngine wechatEngine;
    private static HttpEngine mimeNoEngine;

    private static DirectoryRepository directoryRepository;

    private static ArrayList<FrequentUser> frequentUsers;

    private static PreferencesMap userPreferencesMap = null;

    /**
     * One lock shared by the engine, repository and image hub getters, so building any one of them
     * blocks the others.
     */
    private static Object sync = new Object();

    /**
     * Must run before any getter that reads getAppContext. Because it replaces globalUrl, call it
     * before the global engine is first built.
     */
    public static void preInitialize(Context context, String globalServiceUrl, Guid appIdGuid, Guid appClientIdGuid) {
        appContext = context;
        globalUrl = globalServiceUrl;
        appId = appIdGuid;
        appClientId = appClientIdGuid;
    }

    /**
     * Rebuilds the corporation storage first and then fills in any image hubs that are still
     * missing.
     */
    public static void initializeCorporation(Context context) {
        initializeCorporationInternal(context);
        initializeImageHubServiceInternal(context);
    }

    private static void initializeCorporationInternal(Context context){
        Guid corpId = DirectoryConfiguration.getCorporationId(context);
        if(!Guid.isNullOrEmpty(corpId)) {
            // Clearing Storage's current corporation storage first makes getCorporationStorage
            // create one for the id now in DirectoryConfiguration, instead of returning the
            // previous corporation's storage.
            resetCorporationObjects();
            corporationStorage = getCorporationStorage();
        }
    }

    /**
     * Creates each module's ImageHubService against the same image service URL; the hubs differ
     * only by the short key passed second. Hubs that already exist are kept, so a changed URL
     * takes effect only after resetImageHubObjects. With an empty URL nothing is built and the hub
     * getters return null.
     */
    public static void initializeImageHubServiceInternal(Context context){
        String imageHubUrl = DirectoryConfiguration.getDefaultImageService(context);
        if(!TextUtils.isEmpty(imageHubUrl)) {
            if (directoryImageHub == null) {
                directoryImageHub = new ImageHubService(imageHubUrl, "dir", null);
            }
            if (newsBoardImageHub == null) {
                newsBoardImageHub = new ImageHubService(imageHubUrl, "nb", null);
            }
            if (momentGardenImageHub == null) {
                momentGardenImageHub = new ImageHubService(imageHubUrl, "mg", null);
            }
            if (liveVoteImageHub == null) {
                liveVoteImageHub = new ImageHubService(imageHubUrl, "lv", null);
            }
            if(taskForceImageHub == null){
                taskForceImageHub = new ImageHubService(imageHubUrl, "tf", null);
            }
            if(mossCollectorImageHub == null){
                mossCollectorImageHub = new ImageHubService(imageHubUrl, "mossc", null);
            }
            if(footprintGraphImageHub == null){
                footprintGraphImageHub = new ImageHubService(imageHubUrl, "fg", null);
            }
            if(wishwellImageHub == null){
                wishwellImageHub = new ImageHubService(imageHubUrl, "ww", null);
            }
        }
    }

    public static void initializeUser(Context context, Guid userId){
        initializeUserInternal(context);
    }

    private static void initializeUserInternal(Context context) {
        Guid uId = DirectoryConfiguration.getUserId(context);
        if(!Guid.isNullOrEmpty(uId)) {
            // The reset must come before getUserStorage, which otherwise returns the storage still
            // registered for the previous user.
            resetUserObjects();
            userStorage = getUserStorage();
            // The repository is created only when absent, so it keeps the storage it was first
            // given until resetCollaborationHeart clears it.
            if (directoryRepository == null) {
                directoryRepository = new DirectoryRepository(context, userStorage, getDirectoryEngineInstance());
            }
        }
    }

    /**
     * Clears the cached storages, repository, preferences, frequent users, image hubs and engines.
     * appContext, the ids, the URLs and appConfigration stay set, so each getter rebuilds from
     * them on its next use.
     */
    public static void resetCollaborationHeart(Context context){
        appStorage = null;
        Storage.setAppStorage(null);
        directoryRepository = null;
        userPreferencesMap = null;
        frequentUsers = null;
        resetCorporationObjects();
        resetUserObjects();
        resetImageHubObjects();
        resetHttpEngines();
    }

    /**
     * Also clears Storage's own current pointer; clearing only the field would let
     * getCorporationStorage pick the old storage back up.
     */
    public static void resetCorporationObjects(){
        corporationStorage = null;
        Storage.setCurrentCorporationStorage(null);
    }

    public static void resetUserObjects(){
        userStorage = null;
        Storage.setCurrentUserStorage(null);
    }

    public static void resetImageHubObjects(){
        directoryImageHub = null;
        newsBoardImageHub = null;
        momentGardenImageHub = null;
        footprintGraphImageHub = null;
        liveVoteImageHub = null;
        taskForceImageHub = null;
        mossCollectorImageHub = null;
        wishwellImageHub = null;
    }

    public static void resetHttpEngines(){
        directoryEngine = null;
        calendarGridEngine = null;
        mimeNoEngine = null;
        globalEngine = null;
        registerGlobalEngine = null;
        wechatEngine = null;
    }

    /**
     * Double-checked creation: the outer test skips the lock once the engine exists, and the inner
     * test stops two threads that both saw null from building two engines. It is built with an
     * empty token and a null auth argument.
     */
    public static HttpEngine getWechatEngineInstance() {
        if(wechatEngine == null){
            synchronized(sync) {
                if (wechatEngine == null) {
                    wechatEngine = new HttpEngine(wechatUrl, "", null);
                }
            }
        }
        return wechatEngine;
    }

    public static HttpEngine getGlobalEngineInstance(){
        if(globalEngine == null){
            synchronized(sync) {
                if (globalEngine == null) {
                    globalEngine = new HttpEngine(globalUrl, "", null);
                }
            }
        }
        return globalEngine;
    }

    public static HttpEngine getDirectoryEngineInstance(){
        // Rebuilt when absent, or when the token saved in DirectoryConfiguration no longer equals
        // the one the engine was built with. A token refresh therefore yields a new engine on the
        // next call. The test is repeated inside the lock for the same reason as in
        // getWechatEngineInstance.
        if ((directoryEngine == null) || !DirectoryConfiguration.getAccessToken(getAppContext()).equals(directoryEngine.getAccessToken())) {
            synchronized (sync) {
                if ((directoryEngine == null) || !DirectoryConfiguration.getAccessToken(getAppContext()).equals(directoryEngine.getAccessToken())){
                    String directoryUrl = DirectoryConfiguration.getDefaultDirectoryService(getAppContext());
                    // With no directory URL configured, this returns null and leaves any earlier
                    // engine in the field.
                    if(TextUtils.isEmpty(directoryUrl)) {
                        return null;
                    }
                    // The current token is read again here, so the new engine holds the same token
                    // that the equality test compares against.
                    directoryEngine = new HttpEngine(directoryUrl, DirectoryConfiguration.getAccessToken(getAppContext()), Initialize.auth);
                }
            }
        }
        return directoryEngine;
    }

    /**
     * Uses the same token-driven rebuild as getDirectoryEngineInstance, but against the calendar
     * grid URL.
     */
    public static HttpEngine getCalendarGridEngineInstance(){
        if ((calendarGridEngine == null) || !DirectoryConfiguration.getAccessToken(getAppContext()).equals(calendarGridEngine.getAccessToken())) {
            synchronized (sync) {
                if ((calendarGridEngine == null) || !DirectoryConfiguration.getAccessToken(getAppContext()).equals(calendarGridEngine.getAccessToken())){
                    String directoryUrl = DirectoryConfiguration.getDefaultCalendarGridService(getAppContext());
                    if(TextUtils.isEmpty(directoryUrl)) {
                        return null;
                    }
                    calendarGridEngine = new HttpEngine(directoryUrl, DirectoryConfiguration.getAccessToken(getAppContext()), Initialize.auth);
                }
            }
        }
        return calendarGridEngine;
    }

    /**
     * Unlike the token-bound engines, this one is built once with a null token and null auth, and
     * only resetHttpEngines replaces it.
     */
    public static HttpEngine getRegisterGlobalEngine(){
        if(registerGlobalEngine == null){
            synchronized(sync){
                if (registerGlobalEngine == null) {
                    registerGlobalEngine = new HttpEngine(registerUrl, null, null);
                }
            }
        }
        return registerGlobalEngine;
    }

    /**
     * Uses the same token-driven rebuild as getDirectoryEngineInstance, against the MimeNo service
     * URL, and returns null when that URL is empty.
     */
    public static HttpEngine getMimeNoEngine(){
        if ((mimeNoEngine == null) || !DirectoryConfiguration.getAccessToken(getAppContext()).equals(mimeNoEngine.getAccessToken())){
            synchronized(sync){
                if ((mimeNoEngine == null) || !DirectoryConfiguration.getAccessToken(getAppContext()).equals(mimeNoEngine.getAccessToken())){
                    String mimeNoEngineUrl = DirectoryConfiguration.getDefaultMimeNoService(getAppContext());
                    if(TextUtils.isEmpty(mimeNoEngineUrl)) {
                        return null;
                    }
                    mimeNoEngine = new HttpEngine(mimeNoEngineUrl, DirectoryConfiguration.getAccessToken(getAppContext()), Initialize.auth);
                }
            }
        }
        return mimeNoEngine;
    }

    public static DirectoryRepository getDirectoryRepository() {
        if(directoryRepository == null){
            synchronized(sync){
                if (directoryRepository == null) {
                    // Built with whatever getDirectoryEngineInstance returns at that moment, which
                    // is null when no directory URL is configured.
                    directoryRepository = new DirectoryRepository(getAppContext(), getUserStorage(), getDirectoryEngineInstance());
                }
            }
        }
        return directoryRepository;
    }

    public static Storage getAppStorage(){
        // Storage's shared app storage takes priority over the field. Only when none is registered
        // is a new one named "ioffice" created and registered, so later calls return that same
        // object.
        appStorage = Storage.getAppStorage();
        if(appStorage == null){
            appStorage = Storage.createAppStorage("ioffice");
            Storage.setAppStorage(appStorage);
        }
        return appStorage;
    }

    public static Storage getCorporationStorage(){
        // Creates storage for the corporation id in DirectoryConfiguration only when none is
        // current. An existing storage is returned as it is even if the id has changed, which is
        // why initializeCorporationInternal resets first.
        corporationStorage = Storage.getCurrentCorporationStorage();
        if(corporationStorage == null){
            corporationStorage = Storage.createCorporationStorage(DirectoryConfiguration.getCorporationId(getAppContext()));
            Storage.setCurrentCorporationStorage(corporationStorage);
        }
        return corporationStorage;
    }

    public static Storage getUserStorage(){
        // Same pattern for the user id: any registered current user storage wins over creating a
        // new one.
        userStorage = Storage.getCurrentUserStorage();
        if(userStorage == null){
            userStorage = Storage.createUserStorage(DirectoryConfiguration.getUserId(getAppContext()));
            Storage.setCurrentUserStorage(userStorage);
        }
        return userStorage;
    }

    public static Configuration getAppConfigration() {
        // Configuration.initialize runs only on the first call, before the configuration is
        // created; later calls return the cached instance.
        if(appConfigration == null) {
            Configuration.initialize(getAppContext());
            appConfigration = Configuration.createConfiguration(getAppContext(), ConfigurationLifeCycle.APP, Guid.parse(appConfigrationLifeCycleId), ConfigurationScope.GLOBAL, Guid.parse(appConfigrationScopeId));
        }
        return appConfigration;
    }

    private static ImageHubService directoryImageHub; // 缓存的ImageService
    /**
     * Any hub getter that finds its field null rebuilds all missing hubs under the lock and then
     * returns its own hub. That hub stays null if no image service URL is configured.
     */
    public static ImageHubService getDirectoryImageHub() {
        if(directoryImageHub == null) {
            synchronized(sync) {
                initializeImageHubServiceInternal(CollaborationHeart.appContext);
            }
        }
        return directoryImageHub;
    }
    private static ImageHubService newsBoardImageHub;
    public static ImageHubService getNewsBoardImageHub() {
        if(newsBoardImageHub == null) {
            synchronized(sync) {
                initializeImageHubServiceInternal(CollaborationHeart.appContext);
            }
        }
        return newsBoardImageHub;
    }
    private static ImageHubService momentGardenImageHub;
    public static ImageHubService getMomentGardenImageHub() {
        if(momentGardenImageHub == null) {
            synchronized(sync) {
                initializeImageHubServiceInternal(CollaborationHeart.appContext);
            }
        }
        return momentGardenImageHub;
    }

    private static ImageHubService liveVoteImageHub;
    public static ImageHubService getLiveVoteImageHub() {
        if(liveVoteImageHub == null) {
            synchronized(sync) {
                initializeImageHubServiceInternal(CollaborationHeart.appContext);
            }
        }
        return liveVoteImageHub;
    }

    private static ImageHubService taskForceImageHub;
    public static ImageHubService getTaskForceImageHub(){
        if(taskForceImageHub == null) {
            synchronized(sync) {
                initializeImageHubServiceInternal(CollaborationHeart.appContext);
            }
        }
        return taskForceImageHub;
    }

    private static ImageHubService mossCollectorImageHub;
    public static ImageHubService getMossCollectorImageHub(){
        if(mossCollectorImageHub == null) {
            synchronized(sync) {
                initializeImageHubServiceInternal(CollaborationHeart.appContext);
            }
        }
        return mossCollectorImageHub;
    }

    private static ImageHubService footprintGraphImageHub;
    public static ImageHubService getFootprintGraphImageHub() {
        if(footprintGraphImageHub == null) {
            synchronized(sync) {
                initializeImageHubServiceInternal(CollaborationHeart.appContext);
            }
        }
        return footprintGraphImageHub;
    }

    private static ImageHubService wishwellImageHub;
    public static ImageHubService getWishWellImageHub() {
        if(wishwellImageHub == null) {
            synchronized(sync) {
                initializeImageHubServiceInternal(CollaborationHeart.appContext);
            }
        }
        return wishwellImageHub;
    }

    public static Context getAppContext(){
        return appContext;
    }

    public static String addJoinCorporation(String stEmail){
        return  registerUrl + "/UI/CreateOrJoinCorporation?accountType=1&accountName="+Uri.encode(stEmail);
    }

    /**
     * signUpAccountId is appended without encoding, unlike the email in addJoinCorporation, and
     * the fixed v parameter is always added.
     */
    public static String addJoinCorporationNewApi(String signUpAccountId){
        return  registerUrl + "/SignUpUI/Corporation/Home?signUpAccountId=" + signUpAccountId + "&v=3.6";
    }

    /**
     * said and c are appended as given, in that order, as the saId and c query parameters.
     */
    public static String scanActivationResult(String said,String c){
        return  registerUrl + "/Email/Verification/Success?saId=" + said + "&c=" + c;
    }

    public static String licenseIntroLink(){
        return "http://global.collab.example/UI/o365permissions";
    }

    public static ArrayList<FrequentUser> getFrequentUsers(Context context){
        // Refetches when nothing is cached, when the cached list is empty, or when more than
        // OneDayMills milliseconds have passed since the stored fetch time. For example, a stored
        // time T and a current time of T + OneDayMills + 1 trigger a fetch, while T + OneDayMills
        // returns the cache.
        if(frequentUsers == null || frequentUsers.size() <= 0 || System.currentTimeMillis() - DirectoryConfiguration.getLastFrequentUserTime(context) > OneDayMills) {
            frequentUsers = CollaborationHeart.getDirectoryRepository().getFrequentUser();
            // The time is stored even when the repository returns an empty list, but an empty list
            // still triggers a fetch on every call because of the size test.
            DirectoryConfiguration.setLastFrequentUserTime(context, System.currentTimeMillis());
        }
        return frequentUsers;
    }

    public static PreferencesMap getUserPreferencesMap(Context context){
        // Parsed once from the JSON saved by LoginConfiguration. If nothing is saved, the map
        // stays null and the stored value is read again on the next call.
        if(userPreferencesMap == null) {
            String userPreference = LoginConfiguration.getUserPreference(context);
            if (!TextUtils.isEmpty(userPreference)) {
                userPreferencesMap = PreferencesMap.parseJsonString(userPreference);
            }
        }
        return userPreferencesMap;
    }

    public static void setUserPreferencesMap(Context context, PreferencesMap preferencesMap){
        // A null map is ignored. Otherwise the memory copy is replaced first, and the JSON form is
        // saved only when serialization yields a non-empty string.
        if(preferencesMap != null){
            userPreferencesMap = preferencesMap;
            String userPreference = PreferencesMap.toJsonString(preferencesMap);
            if (!TextUtils.isEmpty(userPreference)) {
                LoginConfiguration.setUserPreference(context, userPreference);
            }
        }
    }
}
