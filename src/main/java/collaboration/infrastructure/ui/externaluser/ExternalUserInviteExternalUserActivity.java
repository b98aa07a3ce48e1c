/*
 * Invites an external contact, whose address arrives in the "Email" intent extra, by SMS, by email
 * or by WeChat. onCreate connects the three invite views to onClick, creates the share callback,
 * starts writing the email image on a background thread and requests the corporation name. SMS and
 * WeChat share the same text, formatted with the account name. Email uses its own text and
 * attaches the image only if the background write has already published EMAIL_IMAGE_PATH. The Done
 * button also closes the search screen through its static activity reference.
 */
package collaboration.infrastructure.ui.externaluser;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.models.DirectoryCorporation;
import collaboration.infrastructure.invokeitems.GetCorporation;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.DirectoryApplication;
import collaboration.infrastructure.ui.R;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.share.ShareActionCallback;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

public class ExternalUserInviteExternalUserActivity extends BaseActivity implements View.OnClickListener {

	private Activity mActivity;
	/**
	 * The application context, used for the account-name lookups in both text builders.
	 */
	private Context mContext;
	/**
	 * Filled in asynchronously by getCorporationName; it stays null if the request fails.
	 */
	private String rootName;
	/**
	 * Cleared when initImagePath starts, set by its background thread once the image is written,
	 * and left null if writing the image fails.
	 */
	public static String EMAIL_IMAGE_PATH;// 图片本地地址
	/**
	 * Written once into the share cache directory; later launches reuse the existing file without
	 * rewriting it.
	 */
	private static final String FILE_EMAIL_NAME = "pic_share_ioffice_email.jpg";
	/**
	 * Index values for appendText(int); only EMAIL_TEXT has a case, so any other value,
	 * WECHAT_TEXT included, yields "".
	 */
	private static final int EMAIL_TEXT = 1;
	private static final int WECHAT_TEXT = 2;
	
	private String searchEmail;
	private PlatformActionListener paListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mActivity = this;
		this.mContext = this.getApplicationContext();
		this.setAbContentView(R.layout.layout_external_user_invite_external_user_activity);
		
		initActionBar();
		
		findViewById(R.id.external_user_invite_message).setOnClickListener(this);
		findViewById(R.id.external_user_invite_email).setOnClickListener(this);
		findViewById(R.id.external_user_invite_wechat).setOnClickListener(this);
		
		initViewData();
		
		// A single listener is shared by the SMS and WeChat platforms.
		paListener = new ShareActionCallback(this, R.drawable.notification_start, getString(R.string.app_name));	

		// Runs in the background; tapping email before the write finishes sends the mail without
		// an attachment.
		initImagePath();
		
		getCorporationName();
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar()
	{
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(this.getResources().getString(R.string.external_user_invite_external_user));
		mAbTitleBar.setLogo(R.drawable.btn_iface_selector);
		mAbTitleBar.setLogoLine(R.drawable.actionbar_line);
		mAbTitleBar.setTitleBarBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionbar_iface_bg));
		
		mAbTitleBar.clearRightView();
		Button btn_completed = new Button(mActivity);
		btn_completed.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		btn_completed.setText(R.string.external_user_invite_completed);
		btn_completed.setTextColor(getResources().getColor(R.color.iface));
		btn_completed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the search screen, if its static reference is set, and then this one, so
				// Done leaves the whole invite flow.
				if (ExternalUserSearchExternalUserActivity.mActivity != null) {
					ExternalUserSearchExternalUserActivity.mActivity.finish();
				}
				finish();
			}
		});
		mAbTitleBar.addRightView(btn_completed);

		
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExternalUserInviteExternalUserActivity.this.onBackPressed();
			}
		});
	}
	
	private void initViewData()
	{
		// If the extra is missing, searchEmail is null; the text view then shows nothing, and the
		// email recipient array holds null.
		this.searchEmail = this.getIntent().getStringExtra("Email");
		TextView emailTv = (TextView)this.findViewById(R.id.email_text);
		emailTv.setText(this.searchEmail);
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.external_user_invite_message) {

			ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
			sp.title = getString(R.string.app_name);
			
			String text = appendText();

			sp.text = text;
			Platform platform = ShareSDK.getPlatform(this, ShortMessage.NAME);
			platform.setPlatformActionListener(paListener); // 设置分享事件回调
			// 执行分享
			platform.share(sp);

			//统计邀请外部用户短信点击量
			MobclickAgent.onEvent(mActivity,getString(R.string.External_User_Invite_BySMS));
		}
		else if (id == R.id.external_user_invite_email) {

			sendEmail(getString(R.string.share_conncation_title),searchEmail,appendText(EMAIL_TEXT), EMAIL_IMAGE_PATH);

			//统计邀请外部用户邮件点击量
			MobclickAgent.onEvent(mActivity,getString(R.string.External_User_Invite_ByEmail));
		}
		else if (id == R.id.external_user_invite_wechat) {

			Wechat.ShareParams wsp = new Wechat.ShareParams();
			wsp.title = getString(R.string.app_name);
			wsp.text = appendText();
			// Attaches the share link from the string resource to the WeChat share.
			wsp.url = getString(R.string.share_conncation);
			wsp.shareType = 1;
			Platform wpf = ShareSDK.getPlatform(this, Wechat.NAME);
			wpf.setPlatformActionListener(paListener); // 设置分享事件回调
			// 执行分享
			wpf.share(wsp);
			//统计邀请外部用户微信点击量
			MobclickAgent.onEvent(mActivity,getString(R.string.External_User_Invite_ByWeChat));
		}
	} 
	
	/**
	 * 邮箱邀请
	 */
	private void sendEmail(String emailTitle,String emailAddr,String emailText ,String image) {  
		    Intent email = new Intent(android.content.Intent.ACTION_SEND);  
		    // EXTRA_EMAIL takes an array, here with the one searched address, and the chooser is
		    // titled with the subject.
		    email.setType("application/image"); 
		    email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddr}); 
		    email.putExtra(android.content.Intent.EXTRA_SUBJECT, emailTitle);  
		    email.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
		    if (image != null) {
		    	Uri uri = Uri.parse("file://" + image);
		    	email.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		    }

		    startActivity(Intent.createChooser(email,emailTitle));  
	}

	/**
	 * 根据index返回不同邀请文本
	 * 
	 * @param index
	 * @return 邀请文本
	 */
	public String appendText(int index) {
		// Any index other than EMAIL_TEXT returns this empty string.
		String appendText = "";
		switch (index) {
		case EMAIL_TEXT:
			appendText = getString(R.string.external_user_invite_Email,LoginConfiguration.getAccountName(mContext));
			break;
		default:
			break;
		}
		return appendText;
	}
	public String appendText() { // 短信+微信文本
		// Formats the shared SMS and WeChat template with the logged-in account name.
		return String.format(getString(R.string.external_user_share),LoginConfiguration.getAccountName(mContext));
	}
	
	/***
	 * 将emailimage转换为文件用于邮件发送
	 */
	private void initImagePath() {
		// Cleared before the thread starts, so clicks made before the write finishes see null
		// rather than an earlier path.
		EMAIL_IMAGE_PATH = null;
		new Thread() {
			@Override
			public void run() {
				File file = null;
				try {
					String dir = com.mob.tools.utils.R.getCachePath(ExternalUserInviteExternalUserActivity.this, null);

					// The path is made by plain string concatenation of the cache directory and
					// the file name.
					String path = dir + FILE_EMAIL_NAME;

					file = new File(path);

					// An existing file is not rewritten; only its path is published.
					if (!file.exists()) {

						file.createNewFile();
						Bitmap pic = BitmapFactory.decodeResource(getResources(),
								R.drawable.share_email_image);
						FileOutputStream fos = null;

						fos = new FileOutputStream(file);

						// Writes the drawable as a JPEG at quality 100.
						pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);

						fos.flush();
						fos.close();
					}
					EMAIL_IMAGE_PATH = path;
				} catch (Throwable t) {
					t.printStackTrace();
					if (file != null) {
						file.delete();
					}

					EMAIL_IMAGE_PATH = null;
				}
			}
		}.start();
	}
	
	private void getCorporationName() {

		// The corporation is looked up by the id stored in DirectoryConfiguration for the app
		// context.
		GetCorporation getRootInvokeItem = new GetCorporation(DirectoryConfiguration.getCorporationId(CollaborationHeart.getAppContext()));
		DirectoryApplication.getDirectoryEngineInstance().invokeAsync(
				getRootInvokeItem,
				4,
				true,
				new HttpEngineCallback() {

					@Override
					public void handleSuccess(HttpInvokeItem invokeItem,
							boolean isFromCache) {

						DirectoryCorporation rootUser = ((GetCorporation) invokeItem)
								.getOutput();
						// A failed request leaves rootName unchanged, because handleFailure does
						// nothing.
						rootName = rootUser.name;
					}

					@Override
					public void handleFailure(HttpInvokeItem invokeItem,
							boolean isFromCache) {
					}
				});
	}
}
