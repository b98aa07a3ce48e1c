/*
 * Runs the first login screen, where a user types an email or phone number or picks a WeChat or
 * O365 sign-in, and sends each choice to the matching server check or activity. Typed input goes
 * through respondsToLookUpButton, either to detectAccount (for emails off the shared-domain list)
 * or straight to accountCheck. The sign-up status returned by accountCheck then picks a
 * registration screen, an approval dialog, or loginCompany, which hands the user to the host
 * LoginActivity or, for WeChat, calls login. Two broadcast receivers, registered in onCreateView
 * and unregistered in onDestroy, deliver WeChat auth results and requests to refill or resubmit
 * the account name. accountType and the wechat* fields are shared state: the WeChat receiver fills
 * them before accountCheck, and later steps read them back.
 */
package mimeno.app;

import android.app.Activity;
import android.common.FormatValidation;
import android.common.SystemUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import mimeno.app.login.ChangeCorporation;
import mimeno.app.login.CheckAccountStatus;
import mimeno.app.login.CreateSignUpAccount;
import mimeno.app.login.LoginHandler;
import mimeno.app.login.LookupHandler;
import mimeno.app.login.SignUpAccountStatus;
import mimeno.app.login.WechatLoginResult;
import mimeno.app.widget.BOLeanerLayout;
import mimeno.app.widget.BORelativeLayout;
import mimeno.app.wxapi.WXEntryActivity;
import mimeno.common.invokeitems.DetectAccount;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.BOFragment;
import collaboration.infrastructure.ui.BOFragmentManager;
import collaboration.infrastructure.ui.util.DialogUtility;
import collaboration.infrastructure.ui.util.ImageUtils;
import collaboration.infrastructure.ui.util.KeyboardManager;
import collaboration.infrastructure.ui.util.ShareDomainWhite;
import collaboration.infrastructure.ui.view.BitmapMemoryImageView;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.handmark.pulltorefresh.library.internal.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

/**
 * Fragment hosted by LoginActivity; loginCompany casts the host to that type. Every network
 * callback here both updates the UI and must dismiss the LoadingView started before the request.
 */
public class LookupFragment extends BOFragment {

    /**
     * Request codes. RESULT_REGISTER goes through the fragment's own startActivityForResult, so
     * its result comes back to this fragment's onActivityResult, which only calls super.
     */
    private static final int RESULT_REGISTER = 100;
    /**
     * Passed to the host activity's startActivityForResult, so the O365 web login result is
     * delivered to the host activity's onActivityResult rather than to this fragment.
     */
    private static final int RESULT_O365WEB_LOGIN = 101;
    /**
     * Used to create and register the IWXAPI. It is also sent as AppId next to the open id in
     * accountCheck (type 30), createWechatAccount and login.
     */
    private static final String WECHAT_APPID = "YOUR_WECHAT_APP_ID";
    private Activity _hostActivity;
    /**
     * Values of the "behavior_status" extra handled by BehaviorAccordRegisterResultReceiver.
     * notUpdateAccountNameButLogin has no case there, so it falls through to default and does
     * nothing.
     */
    public static final int updateAccouontName = 0;
    public static final int updateAccountNameAndLogin = 1;
    public static final int notUpdateAccountNameButLogin = 2;
    public static final int updateAccountNameAndGoO365Login = 4;
    /**
     * Intent actions of the two receivers registered in onCreateView. Senders must use exactly
     * these strings.
     */
    public static String BEHAVIOR_RECIVER_TAG = "behavior_accord_register_result_receiver";
    public static String WETCHAT_LOGIN_TAG = "wechat_login_result";
    private BehaviorAccordRegisterResultReceiver behaviorAccordRegisterResultReceiver;
    private LoginHandler loginHandler;
    private EditText _accountName;
    private ImageView _backgroundView;
    private ImageView _image;
    private View _goNextButton;
    private WechatLoginResultReceiver wechatLoginResultReceiver;
    private BOLeanerLayout normalLogin;
    private Button closeOther;
    private RelativeLayout openOther;
    private BORelativeLayout otherLogin;
    private RelativeLayout rootLayout;
    /**
     * Account type of the current lookup: -1 until one starts. The code stores 1 for email input,
     * 10 for phone input and 30 for the WeChat path. The behavior receiver reads it to decide how
     * to resubmit.
     */
    private int accountType = -1;
    /**
     * Overwritten with SignUpAccountId by every accountCheck that returns code 0 (whatever the
     * account type) and by a successful createWechatAccount. It is later passed to
     * EditInformationActivity as "accountId".
     */
    private String wechatAccoutId;
    private String wechatToken;
    private String wechatOpenId;
    private String wechatUnionId;
    private String wechatName;
    private String wechatHead;
    /**
     * Chooses the WeChat ending in loginCompany: true opens EditInformationActivity, false calls
     * login. The WeChat result receiver resets it to false; the behavior receiver's resubmit sets
     * it to true.
     */
    private boolean wechatNeedEdit = false;
    /**
     * Created and registered in onCreateView. wechatLogin calls it, so that method needs
     * onCreateView to have run first.
     */
    private IWXAPI api;

    public LookupFragment(){
        super();
        // mPageName is inherited from BOFragment and set before any lifecycle call.
        mPageName = "LookupFragment";
    }

    /**
     * Wires every view, creates the WeChat API, may start a lookup or an O365 login straight away,
     * and registers both receivers. _hostActivity must already be set by onAttach, since almost
     * every step uses it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lookup, null);
        if (rootView == null) {
            return null;
        }
        rootLayout = (RelativeLayout)rootView.findViewById(R.id.root_layout);
        normalLogin = (BOLeanerLayout) rootView.findViewById(R.id.normal_login);
        otherLogin = (BORelativeLayout)rootView.findViewById(R.id.other_login);
        // The other-login panel starts hidden. setClickCallBack(true) is the state this class
        // gives the panel that is not in use; otherLoginAnimation flips it at the end of each
        // slide.
        otherLogin.setVisibility(View.GONE);
        otherLogin.setClickCallBack(true);
        openOther = (RelativeLayout)rootView.findViewById(R.id.open_other);
        openOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 0 slides the other-login panel in over the normal one; flag 1, used by the
                // close button and after each sign-in choice, slides it back out.
                otherLoginAnimation(0);
            }
        });
        closeOther = (Button)rootView.findViewById(R.id.close_other);
        closeOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherLoginAnimation(1);
            }
        });
        _backgroundView = (BitmapMemoryImageView) rootView.findViewById(R.id.background);
        _backgroundView.setImageResource(R.drawable.look_up_bac);
        _image = (ImageView) rootView.findViewById(R.id.logo_in_cloud);
        Animation bottomToTop = AnimationUtils.loadAnimation(
                _hostActivity, R.anim.logo_up_and_show);
        // loadAnimation's result is checked for null before starting it on the logo.
        if (bottomToTop != null) {
            _image.startAnimation(bottomToTop);
        }
        // The API instance must be registered under the app id before sendReq in wechatLogin is
        // used.
        api = WXAPIFactory.createWXAPI(_hostActivity,
                WECHAT_APPID, true);
        api.registerApp(WECHAT_APPID);
        _accountName = (EditText) rootView.findViewById(R.id.input_account_name);
        _accountName.requestFocus();
        // Only a saved name that passes the email or mobile check is put in the field; any other
        // saved value leaves the field as inflated.
        if(FormatValidation.isEmail(LoginConfiguration.getAccountName(_hostActivity)) || FormatValidation.isMobile(LoginConfiguration.getAccountName(_hostActivity)))
            _accountName.setText(LoginConfiguration.getAccountName(_hostActivity));
        _goNextButton = rootView.findViewById(R.id.go_next);
        // 204 of 255 gives the button background about 80% opacity; the input field gets the same
        // value further down.
        _goNextButton.getBackground().setAlpha(204);
        _goNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The double-click guard protects only the lookup. The analytics event below sits
                // outside it and fires on every tap.
                if (!Utils.isFastDoubleClick()) {
                    KeyboardManager.hideKeyboard(_hostActivity, view);
                    respondsToLookUpButton();
                }
                MobclickAgent.onEvent(_hostActivity, _hostActivity.getResources().getString(R.string.Login_Home_Level_1_Login));
            }
        });
        rootView.findViewById(R.id.phone_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isFastDoubleClick()) {
                    KeyboardManager.hideKeyboard(_hostActivity, view);
                    Intent intent = new Intent(_hostActivity, RegisterPhoneActivity.class);
                    String accountStr = _accountName.getText().toString().trim();
                    // Passes the number on only when getPhoneNumber recognises the text.
                    // TextUtils.isEmpty treats a null result the same as an empty one, so an email
                    // in the field opens the screen without a "phone" extra.
                    accountStr = FormatValidation.getPhoneNumber(accountStr, false);
                    if (!TextUtils.isEmpty(accountStr)) {
                        intent.putExtra("phone", accountStr);
                    }
                    startActivity(intent);
                }
            }
        });
        rootView.findViewById(R.id.scan_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.isFastDoubleClick()) {
                    KeyboardManager.hideKeyboard(_hostActivity, view);
                    Intent intent = new Intent(_hostActivity, AddCompanyCaptureActivity.class);
                    startActivity(intent);
                }
            }
        });
        rootView.findViewById(R.id.wechat_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    // Starts the auth request first and then closes the panel. The result arrives
                    // later through WechatLoginResultReceiver.
                    wechatLogin();
                    otherLoginAnimation(1);
                }
            }
        });
        rootView.findViewById(R.id.o365_global).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    // Stores type 365 before opening the global web login. The China button below
                    // stores 366. With no JS, startO365WebLoginActivity sends only the
                    // IsO365Global flag.
                    LoginConfiguration.setAccountType(_hostActivity, 365);
                    startO365WebLoginActivity(true, null, null);
                    otherLoginAnimation(1);
                }
            }
        });
        rootView.findViewById(R.id.o365_china).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    LoginConfiguration.setAccountType(_hostActivity, 366);
                    startO365WebLoginActivity(false, null, null);
                    otherLoginAnimation(1);
                }
            }
        });
        _accountName.getBackground().setAlpha(204);
        // One-shot flag. It is cleared before the lookup runs, so a later recreation of the view
        // does not repeat the lookup unless the flag is set again.
        if (LoginConfiguration.getStartLoginActivityFlag(_hostActivity)) {
            LoginConfiguration.setStartLoginActivityFlag(_hostActivity, false);
            respondsToLookUpButton();
        }
        // Reopens the O365 web login directly when the configuration says the account is an O365
        // one, using the saved global/China choice.
        if (LoginConfiguration.isO365Login(_hostActivity)) {
            startO365WebLoginActivity(LoginConfiguration.isO365Global(_hostActivity), null, null);
        }
        // Used only by login(), the final WeChat sign-in step.
        loginHandler = new LoginHandler(_hostActivity);

        //注册自定义匹配广播接收器
        IntentFilter filter = new IntentFilter(BEHAVIOR_RECIVER_TAG);
        // The receiver instances are created once and reused, so a second onCreateView registers
        // the same objects again rather than new ones.
        if(behaviorAccordRegisterResultReceiver == null){
            behaviorAccordRegisterResultReceiver = new BehaviorAccordRegisterResultReceiver();
        }
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver; only
        // this app's own broadcasts are delivered.
        _hostActivity.registerReceiver(behaviorAccordRegisterResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter filter2 = new IntentFilter(WETCHAT_LOGIN_TAG);
        if(wechatLoginResultReceiver == null){
            wechatLoginResultReceiver = new WechatLoginResultReceiver();
        }
        _hostActivity.registerReceiver(wechatLoginResultReceiver, filter2, Context.RECEIVER_NOT_EXPORTED);


        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Hide the "other login" entry while the soft keyboard is shown
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                // Example: a 1920 px root view and a 1100 px layout give a difference of 820,
                // which is above 100, so the entry is hidden. Equal heights give 0, so it is shown
                // again.
                if (heightDiff > 100) {
                    openOther.setVisibility(View.GONE);
                } else {
                    openOther.setVisibility(View.VISIBLE);
                }
            }
        });
        return rootView;
    }


    /**
     * Sets the static WXEntryActivity flag on every resume, not once, so it holds whenever this
     * screen comes back to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        WXEntryActivity.LOOKUP_OR_CAPTURE = true;

    }

    /**
     * Slides the two panels vertically by their own height over 500 ms. Flag 0 moves the normal
     * panel from 0 to -1 (up and out) and the other panel from 1 to 0 (up into place); any other
     * flag runs the reverse. During the slide both panels get setClickCallBack(true); at the end
     * only the visible one gets false.
     */
    private void otherLoginAnimation(final int flag) {
        // Hides the keyboard first, so the layout listener does not toggle openOther while the
        // panels move.
        KeyboardManager.hideKeyboard(_hostActivity);
        Animation anim0 = null;
        Animation anim1 = null;
        normalLogin.setClickCallBack(true);
        otherLogin.setClickCallBack(true);
        if(flag == 0){

            // The incoming panel must be visible before its animation starts, or the slide-in
            // would not be drawn.
            otherLogin.setVisibility(View.VISIBLE);
            anim0 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    -1f);

            anim1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
                    0.0f);
            // fillAfter keeps each panel at its end offset until the end handler sets the final
            // visibility.
            anim0.setDuration(500);
            anim0.setFillAfter(true);
            anim1.setDuration(500);
            anim1.setFillAfter(true);

        } else {

            // The normal panel is made visible before it slides back down from -1 to 0.
            normalLogin.setVisibility(View.VISIBLE);
            anim1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    1f);

            anim0 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
                    0.0f);

            anim1.setDuration(500);
            anim0.setDuration(500);
            anim1.setFillAfter(true);
            anim0.setFillAfter(true);

        }
        // Both branches start the same pair: anim0 always runs on normalLogin and anim1 on
        // otherLogin. Only the animation values differ by flag.
        if(flag == 0){
            normalLogin.startAnimation(anim0);
            otherLogin.startAnimation(anim1);
        } else {
            normalLogin.startAnimation(anim0);
            otherLogin.startAnimation(anim1);
        }
        final Animation animation1 = anim1;
        // Only anim1 gets a listener. Its end sets the final visibility and click state for both
        // panels, since the two animations have the same duration.
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // After sliding in, the normal panel is GONE and the other panel takes clicks
                // (false). After sliding out, the reverse holds.
                if (flag == 0) {
                    normalLogin.setVisibility(View.GONE);
                    otherLogin.setVisibility(View.VISIBLE);
                    normalLogin.setClickCallBack(true);
                    otherLogin.setClickCallBack(false);
                } else {
                    normalLogin.setVisibility(View.VISIBLE);
                    otherLogin.setVisibility(View.GONE);
                    normalLogin.setClickCallBack(false);
                    otherLogin.setClickCallBack(true);
                }
            }
        });

    }

    /**
     * Stops with a toast when the WeChat app is missing or its API is unsupported. Otherwise it
     * shows the loading view and sends an auth request. The loading view stays up until
     * WechatLoginResultReceiver handles the result broadcast.
     */
    private void wechatLogin() {
        if (!(api.isWXAppInstalled() && api.isWXAppSupportAPI())) {
            Toast.makeText(_hostActivity, R.string.please_install_wechat, Toast.LENGTH_LONG).show();
            return;
        }
        LoadingView.show(_hostActivity, _hostActivity, R.string.alert_message_look_up);
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo is the WeChat scope that includes the user's profile; the state string
        // is sent along with the request.
        req.scope = "snsapi_userinfo";
        req.state = "ioffice";
        api.sendReq(req);
    }

    /**
     * Opens the O365 web login. JsStr and UserName are added only when jsStr is non-empty, which
     * happens only on the detectAccount path; the buttons pass null for both.
     */
    private void startO365WebLoginActivity(boolean isO365Global, String jsStr, String userName) {
        Intent intent = new Intent(_hostActivity, O365WebLoginActivity.class);
        intent.putExtra("IsO365Global", isO365Global);
        if (!TextUtils.isEmpty(jsStr)) {
            intent.putExtra("JsStr", jsStr);
            intent.putExtra("UserName", userName);
        }
        _hostActivity.startActivityForResult(intent, RESULT_O365WEB_LOGIN);
        // The transition override must follow the start call to apply to this launch.
        _hostActivity.overridePendingTransition(R.anim.push_bottm_in, R.anim.push_no_anim);
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every other method uses this reference, so onAttach must run before onCreateView, as the
        // fragment lifecycle guarantees.
        _hostActivity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the host activity, which is where onCreateView registered both
        // receivers.
        _hostActivity.unregisterReceiver(behaviorAccordRegisterResultReceiver);
        _hostActivity.unregisterReceiver(wechatLoginResultReceiver);
    }

    private void respondsToLookUpButton() {
        String userNmae = _accountName.getText().toString().trim();
        if (TextUtils.isEmpty(userNmae)) {
            Toast.makeText(_hostActivity, R.string.account_name_required, Toast.LENGTH_SHORT).show();
        } else {
            LoadingView.show(_hostActivity, _hostActivity, R.string.alert_message_look_up);
            if (FormatValidation.isEmail(userNmae)) {
                if (ShareDomainWhite.isInShareDomainWhite(userNmae)) {
                    accountCheck(userNmae, 1);
                    // The field is set after the request has started; the request already got the
                    // type as a parameter. The field is kept for the behavior receiver's resubmit.
                    accountType = 1;
                } else {
                    detectAccount(userNmae);
                }
            } else {
                // Normalises the input to a phone number; null means the text is neither an email
                // nor a recognised number.
                userNmae = FormatValidation.getPhoneNumber(userNmae, false);
                if (userNmae != null) {
                    accountCheck(userNmae, 10);
                    accountType = 10;
                } else {
                    LoadingView.dismiss();
                    Toast.makeText(_hostActivity, R.string.account_name_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Asks the server what kind of email account this is. GlobalO365 and ChinaO365 store type 365
     * or 366 and open the web login with the returned JS. The two "...OrCorporationDomainMail"
     * answers let the user choose. Any other answer falls back to an email check of type 1.
     */
    public void detectAccount(final String userName) {
        DetectAccount detectAccount = new DetectAccount(userName);
        CollaborationHeart.getGlobalEngineInstance().invokeAsync(detectAccount, 3,
                true, new HttpEngineHandleStatusCallBack(_hostActivity, R.string.login_failed, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isGetCachedValue) {
                        DetectAccount.Result result = ((DetectAccount) item).getOutput();
                        if (result.code == 0) {
                            if ("GlobalO365".equals(result.AccountDetectionResult)) {
                                LoadingView.dismiss();
                                LoginConfiguration.setAccountType(_hostActivity, 365);
                                startO365WebLoginActivity(true, result.JS, userName);
                            } else if ("ChinaO365".equals(result.AccountDetectionResult)) {
                                LoadingView.dismiss();
                                LoginConfiguration.setAccountType(_hostActivity, 366);
                                startO365WebLoginActivity(false, result.JS, userName);
                            } else if ("GlobalO365OrCorporationDomainMail".equals(result.AccountDetectionResult)) {
                                LoadingView.dismiss();
                                showDetectAccountChoose(true, userName, result.JS);

                            } else if ("ChinaO365OrCorporationDomainMail".equals(result.AccountDetectionResult)) {
                                LoadingView.dismiss();
                                showDetectAccountChoose(false, userName, result.JS);

                            } else {
                                // The loading view stays up here because accountCheck's callbacks
                                // dismiss it.
                                accountCheck(userName, 1);
                                accountType = 1;
                            }
                        } else {
                            Toast.makeText(_hostActivity, R.string.login_failed, Toast.LENGTH_SHORT).show();
                            LoadingView.dismiss();
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isGetCachedValue) {
                        // A failed request only closes the loading view.
                        LoadingView.dismiss();
                    }
                });
    }

    /**
     * Shows two options: index 0 is the O365 choice (global or China wording) and index 1 is the
     * other account kind. Tapping a row only records it; the positive button acts. List taps
     * arrive as which 0 or 1, while BUTTON_POSITIVE is a negative constant, so a single switch can
     * tell them apart.
     */
    public void showDetectAccountChoose(final boolean isGlobal, final String userName, final String js) {
        final int o365 = 0;
        final int ioffice = 1;
        String[] chooses = {_hostActivity.getResources().getString(R.string.dialog_detect_account_china),
                _hostActivity.getResources().getString(R.string.dialog_detect_account_ioffice)};
        if (isGlobal) {
            chooses = new String[]{_hostActivity.getResources().getString(R.string.dialog_detect_account_global),
                    _hostActivity.getResources().getString(R.string.dialog_detect_account_ioffice)};
        }
        DialogUtility.showSingleChoiceDialog(_hostActivity, 0, R.string.dialog_detect_account_title, chooses,
                new DialogInterface.OnClickListener() {

                    // Both fields live in the listener, so the selection lasts as long as the
                    // dialog. itemNum starts at 0, so pressing the positive button without tapping
                    // a row picks the O365 option.
                    private boolean isO365Global;
                    private int itemNum;

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                if (itemNum == o365) {
                                    if (isGlobal) {
                                        isO365Global = true;
                                        LoginConfiguration.setAccountType(_hostActivity, 365);
                                    } else {
                                        isO365Global = false;
                                        LoginConfiguration.setAccountType(_hostActivity, 366);
                                    }
                                    // js and userName from detectAccount are passed on, so the web
                                    // login gets JsStr and UserName.
                                    startO365WebLoginActivity(isO365Global, js, userName);
                                } else if (itemNum == ioffice) {
                                    // detectAccount dismissed the loading view before showing this
                                    // dialog, so it is shown again for the new request.
                                    LoadingView.show(_hostActivity, _hostActivity, R.string.alert_message_look_up);
                                    accountCheck(userName, 1);
                                    accountType = 1;
                                }
                                break;
                            case o365:
                                itemNum = o365;
                                break;
                            case ioffice:
                                itemNum = ioffice;
                                break;
                        }
                    }
                });
    }

    /**
     * Asks the register engine for the sign-up status of an account. Type 30 also sends the WeChat
     * open id and app id. Status decides the next step: not existing and verifying go to their
     * handlers, verified opens the join web page, waiting-for-approval shows a dialog, and
     * associated goes to loginCompany. Codes -10, -20 and -403 show format or expiry messages; any
     * other non-zero code shows a login failure.
     */
    public void accountCheck(final String accountName, final int accountType) {

        CheckAccountStatus checkAccountStatus;

        if (accountType != 30) {
            checkAccountStatus = new CheckAccountStatus(accountType, accountName, false);
        } else {
            checkAccountStatus = new CheckAccountStatus(accountType, accountName, false, wechatOpenId, WECHAT_APPID);
        }
        CollaborationHeart.getRegisterGlobalEngine().invokeAsync(checkAccountStatus, 3, true,
                new HttpEngineHandleStatusCallBack(_hostActivity, R.string.login_failed, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isGetCachedValue) {
                        CheckAccountStatus.CheckAccountStatusResult result = ((CheckAccountStatus) item).getOutput();
                        if (result.code == 0) {
                            SignUpAccountStatus signUpAccountStatus = result.SignUpAccountStatus;
                            // Stored for every account type, not only WeChat, so it always holds
                            // the id from the latest successful check.
                            wechatAccoutId = result.SignUpAccountId;
                            if (signUpAccountStatus == SignUpAccountStatus.SignUpAccountStatusNotExist) {
                                signUpAccountStatusNotExistDeal(accountType);
                                LoadingView.dismiss();
                            } else if (signUpAccountStatus == SignUpAccountStatus.SignUpAccountStatusVerifying) {
                                signUpAccountStatusVerifyingDeal(accountType, accountName, result.IsSharedDomain, result.SignUpAccountId);
                                LoadingView.dismiss();
                            } else if (signUpAccountStatus == SignUpAccountStatus.SignUpAccountStatusVerified) {
                                LoadingView.dismiss();
                                Intent intent = new Intent(_hostActivity, RegisterWebActivity.class);
                                intent.putExtra("Url", CollaborationHeart.addJoinCorporationNewApi(result.SignUpAccountId));
                                startActivity(intent);
                            } else if (signUpAccountStatus == SignUpAccountStatus.SignUpAccountStatusWaitingForApproval) {
                                signUpAccountStatusWaitingForApprovalDeal(accountName, result.SignUpAccountId, accountType, result.IsSharedDomain, result.CoporationName);
                                LoadingView.dismiss();
                            } else if (signUpAccountStatus == SignUpAccountStatus.SignUpAccountStatusAssociatedCorporation) {
                                // The loading view is left up here; loginCompany's callbacks
                                // dismiss it.
                                loginCompany(accountType, accountName);
                            }
                        } else if (result.code == -10) {
                            Toast.makeText(_hostActivity, R.string.register_email_format_wrong, Toast.LENGTH_SHORT).show();
                            LoadingView.dismiss();
                        } else if (result.code == -20) {
                            Toast.makeText(_hostActivity, R.string.register_phone_format_wrong, Toast.LENGTH_SHORT).show();
                            LoadingView.dismiss();
                        } else if (result.code == -403) {
                            Toast.makeText(_hostActivity, R.string.register_email_expired, Toast.LENGTH_SHORT).show();
                            LoadingView.dismiss();
                        } else {
                            Toast.makeText(_hostActivity, R.string.login_failed, Toast.LENGTH_SHORT).show();
                            LoadingView.dismiss();
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isGetCachedValue) {
                        LoadingView.dismiss();
                    }
                });
    }

    /**
     * For email (1) and phone (10) it asks before opening the matching registration screen. The
     * screen is prefilled from the input field, not from the checked name, so after a WeChat or
     * resubmitted check the field's current text is used. For WeChat (30) it creates the account
     * straight away.
     */
    private void signUpAccountStatusNotExistDeal(int accountType) {
        if (accountType == 1) {
            DialogUtility.showAlertDialog(_hostActivity, R.string.not_legal_account, R.string.not_legal_account_now,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(_hostActivity, RegisterActivity.class);
                            intent.putExtra("email", _accountName.getText().toString().trim());
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
        } else if (accountType == 10) {
            DialogUtility.showAlertDialog(_hostActivity, R.string.not_legal_phone_account, R.string.not_legal_account_now,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(_hostActivity, RegisterPhoneActivity.class);
                            intent.putExtra("phone", _accountName.getText().toString().trim());
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
        } else if (accountType == 30) {
            createWechatAccount();
        }
    }

    /**
     * Email accounts on a shared domain go to the join web page by id; other email accounts reopen
     * RegisterActivity with isJudge. Phone accounts ask first, then register for RESULT_REGISTER.
     * WeChat creates the account.
     */
    private void signUpAccountStatusVerifyingDeal(int accountType, String accountName, boolean isSharedDomain, String accountId) {
        if (accountType == 1) {
            if (isSharedDomain) {
                Intent intent = new Intent(_hostActivity, RegisterWebActivity.class);
                intent.putExtra("Url", CollaborationHeart.addJoinCorporationNewApi(accountId));
                startActivity(intent);
            } else {
                Intent intent = new Intent(_hostActivity, RegisterActivity.class);
                intent.putExtra("email", accountName);
                intent.putExtra("isJudge", true);
                startActivity(intent);
            }
        } else if (accountType == 10) {
            DialogUtility.showAlertDialog(_hostActivity, R.string.not_legal_phone_account, R.string.not_legal_account_now,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(_hostActivity, RegisterPhoneActivity.class);
                            intent.putExtra("phone", _accountName.getText().toString().trim());
                            // The fragment's own startActivityForResult is used, so the result
                            // comes back to this fragment's onActivityResult.
                            startActivityForResult(intent, RESULT_REGISTER);
                            dialog.dismiss();
                        }
                    });
        } else if (accountType == 30) {
            createWechatAccount();


        }
    }

    /**
     * Shows the approval-wait message, with the corporation name inserted when the server sent
     * one. Email accounts outside a shared domain get a single keep-waiting button; all other
     * cases also offer revoking, which calls changeCorporation. The positive button only closes
     * the dialog.
     */
    private void signUpAccountStatusWaitingForApprovalDeal(final String accountName,final String accountId, final int accountType,
                                                           boolean isSharedDomain,String corporationName) {
        String promptMessage = _hostActivity.getResources().getString(R.string.not_legal_account_waiting_approval);
        if (!TextUtils.isEmpty(corporationName)) {
            promptMessage = _hostActivity.getResources().getString(R.string.not_legal_account_waiting_approval_have_corporation_name,corporationName);
        }
        if (accountType == 1) {
            if (isSharedDomain) {
                DialogUtility.showPositiveNegativeAlertDialogWithListener(_hostActivity, promptMessage, R.string.keep_wait, R.string.revoke_apply,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {

                                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    changeCorporation(accountName, accountId, accountType);
                                }
                                dialog.dismiss();
                            }
                        });

            } else {
                DialogUtility.showSingleButtonDialog(_hostActivity, promptMessage,_hostActivity.getResources().getString(R.string.keep_wait));
            }
        } else {
            DialogUtility.showPositiveNegativeAlertDialogWithListener(_hostActivity, promptMessage, R.string.keep_wait, R.string.revoke_apply,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {

                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                changeCorporation(accountName, accountId, accountType);
                            }
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Withdraws the pending application for accountId through the register engine and reports the
     * outcome in a toast. The loading view is dismissed on success, on a failure code and on
     * request failure.
     */
    private void changeCorporation(String userName, final String accountId, int accountType) {
        LoadingView.show(_hostActivity, _hostActivity, R.string.change_coporationing);
        ChangeCorporation changeCorporation = new ChangeCorporation(accountId);
        CollaborationHeart.getRegisterGlobalEngine().invokeAsync(changeCorporation, 3, true, new HttpEngineHandleStatusCallBack(_hostActivity, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
            @Override
            public void handleStatusSuccess(HttpInvokeItem item, boolean isGetCachedValue) {
                ChangeCorporation.ChangeCorporationResult result = ((ChangeCorporation)item).getOutput();
                if (result.code == 0) {
                    Toast.makeText(_hostActivity, R.string.change_corporation_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(_hostActivity, R.string.change_corporation_failed, Toast.LENGTH_SHORT).show();
                }
                LoadingView.dismiss();
            }

            @Override
            public void handleStatusFailure(HttpInvokeItem item, boolean isGetCachedValue) {
                LoadingView.dismiss();
            }
        });
    }

    /**
     * Builds the sign-up body: AccountType 30, AccountName set to the union id, and UserName and
     * UserPortraitUrl only when present. Password is the serialized string of a nested object
     * holding OpenId and AppId, not a nested JSON object. The wechat fields must already be filled
     * by WechatLoginResultReceiver.
     */
    private void createWechatAccount() {
        JsonWriter jsonWriter = new JsonWriter();
        jsonWriter.beginObject();
        jsonWriter.name("AccountType").value(30L);
        jsonWriter.name("AccountName").value(wechatUnionId);

        if (!TextUtils.isEmpty(wechatName)) {
            jsonWriter.name("UserName").value(wechatName);
        }
        if (!TextUtils.isEmpty(wechatHead)) {
            jsonWriter.name("UserPortraitUrl").value(wechatHead);
        }

        JsonWriter jsonWriter1 = new JsonWriter();
        jsonWriter1.beginObject();
        jsonWriter1.name("OpenId").value(wechatOpenId);
        jsonWriter1.name("AppId").value(WECHAT_APPID);
        jsonWriter1.endObject();
        // The inner writer is closed and its text is used as a string value, so the server
        // receives the credentials as an escaped JSON string.
        jsonWriter.name("Password").value(jsonWriter1.close());
        jsonWriter.endObject();

        CreateSignUpAccount createSignUpAccount = new CreateSignUpAccount(jsonWriter);
        CollaborationHeart.getRegisterGlobalEngine().invokeAsync(createSignUpAccount, 3, true, new HttpEngineHandleStatusCallBack(_hostActivity, R.string.register_failed, true) {
            @Override
            public void handleStatusSuccess(HttpInvokeItem item, boolean isGetCachedValue) {
                CreateSignUpAccount.CreateSignUpAccountResult result = ((CreateSignUpAccount) item).getOutput();
                if (result.code == 0) {
                    Intent intent = new Intent(_hostActivity, RegisterWebActivity.class);
                    intent.putExtra("isWechat", true);
                    // On success the new id both builds the join URL and replaces wechatAccoutId
                    // for later steps.
                    intent.putExtra("Url", CollaborationHeart.addJoinCorporationNewApi(result.SignUpAccountId));
                    wechatAccoutId = result.SignUpAccountId;
                    startActivity(intent);
                } else {
                    Toast.makeText(_hostActivity, R.string.register_failed, Toast.LENGTH_SHORT).show();
                }
                LoadingView.dismiss();
            }

            @Override
            public void handleStatusFailure(HttpInvokeItem item, boolean isGetCachedValue) {
                LoadingView.dismiss();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves the account to a directory user through LookupHandler; the open id is sent only for
     * WeChat (type 30). On success a missing id or a disabled user is reported. Otherwise the type
     * is saved, and WeChat goes on to edit or login while other types move to the next fragment in
     * LoginActivity.
     */
    public void loginCompany(final int accountType, final String accountName) {
        LookupHandler _lookupHandler = new LookupHandler(_hostActivity);
        String lookUpOpenId = null;
        if(accountType == 30) {
            lookUpOpenId = wechatOpenId;
        }

        _lookupHandler.lookup(accountType, accountName, lookUpOpenId,
            new LookupHandler.LookupCallback() {
                @Override
                public void onFailure(int errorCode) {
                    LoadingView.dismiss();
                    // Error 2 only re-enables the button. Error 1 shows the type-specific "not
                    // legal" message and clears the saved account name. Other codes only dismiss
                    // the loading view.
                    if (2 == errorCode) {
                        _goNextButton.setEnabled(true);
                    } else if (1 == errorCode) {
                        if (accountType == 1)
                            Toast.makeText(_hostActivity, R.string.not_legal_account, Toast.LENGTH_SHORT).show();
                        else if (accountType == 10)
                            Toast.makeText(_hostActivity, R.string.not_legal_phone_account, Toast.LENGTH_SHORT).show();
                        else if (accountType == 30) {
                            Toast.makeText(_hostActivity, R.string.not_legal_wechat_account, Toast.LENGTH_SHORT).show();
                        }
                        // Clearing the saved name means onCreateView will not prefill it next
                        // time.
                        LoginConfiguration.setAccountName(_hostActivity, "");
                        _goNextButton.setEnabled(true);
                    }
                }

                @Override
                public void onSuccess(final DirectoryUser user) {
                    // The success path is posted to the UI thread explicitly because it shows
                    // dialogs and starts activities.
                    _hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (user.id.isEmpty()) {
                                Toast.makeText(_hostActivity, R.string.not_legal_account, Toast.LENGTH_SHORT).show();
                                LoadingView.dismiss();
                            } else if (user.disabled) {
                                DialogUtility.showAlertDialog(_hostActivity, R.string.sign_in_failed7, R.string.contact_customer_service,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // The dial intent can fail when no app handles it,
                                                    // so the exception is turned into a toast instead of
                                                    // a crash.
                                                    startActivity(SystemUtility.createDialIntent(_hostActivity.getResources().getString(R.string.expire_moblie)));
                                                } catch (Exception e) {
                                                    Toast.makeText(_hostActivity, R.string.no_app_for_open_url, Toast.LENGTH_SHORT).show();
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                LoadingView.dismiss();
                            } else {
                                _goNextButton.setEnabled(true);
                                // Saved before login(), which reads the type back from
                                // LoginConfiguration rather than taking it as a parameter.
                                LoginConfiguration.setAccountType(_hostActivity, accountType);
                                if (30 == accountType) {
                                    if (wechatNeedEdit) {
                                        LoadingView.dismiss();
                                        Intent intent = new Intent(_hostActivity, EditInformationActivity.class);
                                        intent.putExtra("wechatName", wechatName);
                                        intent.putExtra("wechatHead", wechatHead);
                                        intent.putExtra("accountId", wechatAccoutId);
                                        intent.putExtra("wechatOpenId", wechatOpenId);
                                        startActivity(intent);
                                    } else {
                                        login();

                                    }
                                } else {
                                    if (_hostActivity != null) {
                                        // The cast needs the host to be LoginActivity; any other
                                        // host throws ClassCastException here.
                                        LoginActivity activity = (LoginActivity) _hostActivity;
                                        DirectoryConfiguration.setUserId(_hostActivity, user.id);
                                        activity.goNextFragment(accountType, user);
                                    }
                                    LoadingView.dismiss();
                                }
                            }
                        }
                    });
                }
            });
    }

    /**
     * Final WeChat sign-in. Account type and name come from LoginConfiguration, and the password
     * is a JSON string of OpenId and AppId. On success auto sign-in is turned off, MainActivity
     * opens with login-completed extras, the host finishes, and the static login fragment list is
     * cleared.
     */
    private void login() {
        LoginConfiguration.setNeedFetchGroupTalkFromServer(_hostActivity, true);
        JsonWriter jsonWriter = new JsonWriter();
        jsonWriter.beginObject();
        jsonWriter.name("OpenId").value(wechatOpenId);
        jsonWriter.name("AppId").value(WECHAT_APPID);
        jsonWriter.endObject();
        loginHandler.login(LoginConfiguration.getAccountType(_hostActivity),
            LoginConfiguration.getAccountName(_hostActivity), jsonWriter.close(),
            new LoginHandler.LoginCallback() {
                @Override
                public void onSuccess() {
                    LoadingView.dismiss();
                    LoginConfiguration.setAutoSignIn(_hostActivity, false);
                    Intent intent = new Intent(_hostActivity, MainActivity.class);
                    intent.putExtra("isLoginCompleted", true);
                    intent.putExtra("isLoginUser", true);
                    _hostActivity.startActivity(intent);
                    _hostActivity.finish();
                    BOFragmentManager.loginFragments.clear();

                }

                @Override
                public void onFailure(int errorCode, int statusCode) {
                    LoadingView.dismiss();
                    // HTTP 500, 404 and 403 are checked before errorCode, so each of them shows
                    // only the generic failure.
                    if (statusCode == 500 || statusCode == 404 || statusCode == 403) {
                        Toast.makeText(_hostActivity, R.string.login_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Error 11 shows a message chosen by the saved account type; 12, 16 and 17
                    // have their own messages; 13 to 15 show the network message (13 and 14 long,
                    // 15 short). Other codes show nothing.
                    switch (errorCode) {
                    case 11:
                        if (LoginConfiguration.getAccountType(_hostActivity) == 1) {
                            Toast.makeText(_hostActivity, R.string.not_legal_account, Toast.LENGTH_SHORT).show();
                        } else if (LoginConfiguration.getAccountType(_hostActivity) == 10) {
                            Toast.makeText(_hostActivity, R.string.not_legal_phone_account, Toast.LENGTH_SHORT).show();
                        } else if(LoginConfiguration.getAccountType(_hostActivity) == 30) {
                            Toast.makeText(_hostActivity, R.string.not_legal_wechat_account, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 12:
                        Toast.makeText(_hostActivity, R.string.sign_in_failed2, Toast.LENGTH_SHORT).show();
                        break;
                    case 13:
                        Toast.makeText(_hostActivity, R.string.error_msg_invalid_network, Toast.LENGTH_LONG).show();
                        break;
                    case 14:
                        Toast.makeText(_hostActivity, R.string.error_msg_invalid_network, Toast.LENGTH_LONG).show();
                        break;
                    case 15:
                        Toast.makeText(_hostActivity, R.string.error_msg_invalid_network, Toast.LENGTH_SHORT).show();
                        break;
                    case 16:
                        Toast.makeText(_hostActivity, R.string.sign_in_failed6, Toast.LENGTH_SHORT).show();
                        break;
                    case 17:
                        Toast.makeText(_hostActivity, R.string.sign_int_failed403, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                    }
                }
            });
    }


    private void respondsToRegisterButton() {
        MobclickAgent.onEvent(_hostActivity, _hostActivity.getResources().getString(R.string.Register_Email));
        Intent intent = new Intent(_hostActivity, RegisterActivity.class);
        String accountStr = _accountName.getText().toString().trim();
        if (FormatValidation.isEmail(accountStr)) {
            intent.putExtra("email", accountStr);
        }
        startActivity(intent);
    }

    private void setBackground(ImageView view) {
        Bitmap bitmap = ImageUtils.readBitMap(_hostActivity, R.drawable.look_up_bac);
        view.setImageBitmap(bitmap);
    }

    private void startCardReaderScanActivity() {
        Intent intent = new Intent(_hostActivity, CardReaderScanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }


    /**
     * 自定义账号检测广播接收器
     */
    class BehaviorAccordRegisterResultReceiver extends BroadcastReceiver {

        /**
         * A missing "behavior_status" extra defaults to 0, so it is handled like
         * updateAccouontName and only refills the field from the saved name.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            int behavior = intent.getIntExtra("behavior_status", 0);

            switch (behavior) {
                case updateAccouontName:
                    _accountName.setText(LoginConfiguration.getAccountName(_hostActivity));
                    break;
                case updateAccountNameAndLogin:
                    // After a WeChat lookup the check is re-run with the stored union id instead
                    // of the field text. wechatNeedEdit is set right after the request starts;
                    // loginCompany reads it only when the answer arrives, and then opens
                    // EditInformationActivity.
                    if (accountType == 30) {
                        LoadingView.show(_hostActivity, _hostActivity, R.string.alert_message_look_up);
                        accountCheck(wechatUnionId, accountType);
                        wechatNeedEdit = true;
                    } else {
                        _accountName.setText(LoginConfiguration.getAccountName(_hostActivity));
                        respondsToLookUpButton();
                    }
                    break;
                // Refills the field and calls detectAccount directly, skipping the share-domain
                // branch of respondsToLookUpButton.
                case updateAccountNameAndGoO365Login:
                    String accountNameStr = LoginConfiguration.getAccountName(_hostActivity);
                    _accountName.setText(accountNameStr);
                    LoadingView.show(_hostActivity, _hostActivity, R.string.alert_message_look_up);
                    detectAccount(accountNameStr);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 微信登录广播
     */
    class WechatLoginResultReceiver extends BroadcastReceiver {

        /**
         * Takes the WechatLoginResult that answers the request sent by wechatLogin. The instanceof
         * test rejects both null and other serializable types.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            Serializable s = intent.getSerializableExtra("WechatLoginResult");
            if(s != null && s instanceof WechatLoginResult){
               WechatLoginResult wechatResult = (WechatLoginResult)s;
               switch (wechatResult.code) {
                   case SUCCESS:
                       // All wechat fields and accountType are stored before accountCheck, because
                       // its callbacks, createWechatAccount and loginCompany read them. The
                       // loading view from wechatLogin stays up until those callbacks dismiss it.
                       wechatOpenId = wechatResult.openId;
                       wechatUnionId = wechatResult.unionId;
                       accountType = 30;
                       wechatToken = wechatResult.accessToken;
                       wechatName = wechatResult.nickName;
                       wechatHead = wechatResult.headImageUrl;
                       accountCheck(wechatUnionId, 30);
                       // A fresh auth result always goes straight to login after lookup, not to
                       // the edit screen.
                       wechatNeedEdit = false;
                       break;
                   case CANCEL:
                       LoadingView.dismiss();
                       break;
                   // Errors whose text contains "WechatClientNotExistException" get the install
                   // prompt; any other error gets the generic WeChat failure message.
                   case ERROR:
                       LoadingView.dismiss();
                       String errStr =  wechatResult.errorStr;
                       if(errStr.toString().contains("WechatClientNotExistException")) {
                           Toast.makeText(_hostActivity, R.string.please_install_wechat, Toast.LENGTH_LONG).show();
                       } else {
                           Toast.makeText(_hostActivity, R.string.wechat_login_failed, Toast.LENGTH_LONG).show();
                       }

                       break;
                   // A possible network problem only closes the loading view, with no message.
                   case MAYBE_NETWORD_DISABLE:
                       LoadingView.dismiss();

                       break;
                   default:
                       break;
               }
            }
        }
    }

}
