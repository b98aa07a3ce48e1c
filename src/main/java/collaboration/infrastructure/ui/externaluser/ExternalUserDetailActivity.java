/*
 * Shows an external contact's profile on the shared user-detail screen and lets the signed-in user
 * delete that contact. The badge, company and subordinate views are hidden, and the title bar's
 * right side is replaced by a single delete button. getUser requests the contact's detail
 * asynchronously; its success callback fills the inherited views and rebuilds the module icon
 * strip. Delete runs only after a confirm dialog: deleteExternalUser sends the request and, on
 * result code 0, removes the cached detail response and the local repository entry, sets the
 * result and finishes.
 */
package collaboration.infrastructure.ui.externaluser;

import android.app.AlertDialog;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.http.HttpCacheDb;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.common.Constants;
import mimeno.common.ProvideModuleAction;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.ExternalUser.DirectoryExternalUser;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.invokeitems.ExternalUser.DeleteExternalUserItem;
import collaboration.infrastructure.invokeitems.ExternalUser.GetExternalUserDetailItem;
import collaboration.infrastructure.ui.DirectoryApplication;
import collaboration.infrastructure.ui.R;
import collaboration.infrastructure.ui.UserDetailActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.handmark.pulltorefresh.library.internal.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalUserDetailActivity extends UserDetailActivity {
	
	public static int EXTERNAL_USER_DETAIL = 100;
	/**
	 * Result code passed to setResult after a successful delete, so the screen that opened this
	 * one can react to the removal.
	 */
	public static int EXTERNAL_USER_DELETE_SUCCESS = 100;
	/**
	 * Stays hidden; it only holds the parsed corporation name, which is then copied into
	 * companyNameTv.
	 */
	private TextView companyTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		findViewById(R.id.rl_user_badges).setVisibility(View.GONE);
		companyTv = (TextView)findViewById(R.id.external_user_detail_company_tv);
		companyTv.setVisibility(View.GONE);
	}
	
	@Override
	protected void initialize() {

		// The base setup runs first; the subordinate views and the title bar's right views are
		// then overridden here.
		super.initialize();
		
		subordinateRow.setVisibility(View.GONE);
		subordinate.setVisibility(View.GONE);
		ImageView userSubordinate = (ImageView)this.findViewById(R.id.user_subordinate);
		userSubordinate.setVisibility(View.GONE);
		
		AbTitleBar titleBar = getTitleBar();
		Button clearButton = new Button(this);
		clearButton.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		clearButton.setText(R.string.dialog_delete);
		clearButton.setTextColor(getResources().getColor(R.color.iface));
		// Removes any right views the base screen added, so the delete button is the only one
		// shown.
		titleBar.clearRightView();
		titleBar.addRightView(clearButton);
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion happens only from the positive button; both buttons dismiss the dialog,
				// and Cancel does nothing else.
				final AlertDialog alertDialog = new AlertDialog.Builder(ExternalUserDetailActivity.this).create();
				alertDialog.setTitle(R.string.dialog_title);
				alertDialog.setMessage(ExternalUserDetailActivity.this.getResources().getString(R.string.external_user_delete));
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, ExternalUserDetailActivity.this.getResources().getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						alertDialog.dismiss();
						deleteExternalUser();
					}
				});
				alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, ExternalUserDetailActivity.this.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
				alertDialog.show();
			}
		});
	}

	@Override
	protected void getUser(final Guid userId) {

		// The request is built for the user held in _userId, on behalf of the signed-in user from
		// DirectoryConfiguration.
		GetExternalUserDetailItem detailItem = new GetExternalUserDetailItem(
				DirectoryConfiguration.getUserId(this), _userId);
		DirectoryApplication.getDirectoryEngineInstance().invokeAsync(
				detailItem,
				4,
				true,
				new HttpEngineHandleStatusCallBack(this,
						HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
					@Override
					public void handleStatusSuccess(HttpInvokeItem invokeItem,
							boolean isFromCache) {

						LoadingView.dismiss();

						// If the output has no external user, exUser is null and all view filling
						// is skipped, but the tranFrame alignment below still runs.
						user = ((GetExternalUserDetailItem) invokeItem).getOutput().externalUser;
						
						DirectoryExternalUser exUser = (DirectoryExternalUser)user;
						if(exUser != null)
						{
							// externalCorporation is JSON text whose "Name" field is shown;
							// optString gives "" when the field is absent, and malformed JSON is
							// only logged, leaving the text unchanged.
							if(companyTv != null && exUser.externalCorporation != null){
								
								try {
									JSONObject object = new JSONObject(exUser.externalCorporation);
									companyTv.setText(object.optString("Name"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if(companyNameTv != null){
								// Copies companyTv's current text, so when the corporation string
								// is null or fails to parse, companyNameTv gets whatever companyTv
								// already held.
								companyNameTv.setText(companyTv.getText());
							}
							if(name != null){
								name.setText(exUser.name);
							}
							if(englishName != null){
								englishName.setText(exUser.englishName);
							}
							
							// A null or empty value hides the whole row instead of showing a blank
							// one; the mobile, office phone and email rows all follow this rule.
							if(mobileNumberRow != null && mobile != null){
								if (TextUtils.isEmpty(exUser.mobile)) {
									mobileNumberRow.setVisibility(View.GONE);
								} else {
									mobileNumberRow.setVisibility(View.VISIBLE);
									mobile.setText(exUser.mobile);
								}
							}

							if(phoneNumberRow != null && phone != null){
								if (TextUtils.isEmpty(exUser.officeTel)) {
									phoneNumberRow.setVisibility(View.GONE);
								} else {
									phoneNumberRow.setVisibility(View.VISIBLE);
									phone.setText(exUser.officeTel);
								}
							}

							if(emailRow != null && email != null){
								if (TextUtils.isEmpty(exUser.email)) {
									emailRow.setVisibility(View.GONE);
								} else {
									emailRow.setVisibility(View.VISIBLE);
									email.setText(exUser.email);
								}
							}
							
							if(title != null){
								title.setText(exUser.title);
							}
							
							// The divider appears only when both department and title have text;
							// for example, department "Sales" with an empty title hides it.
							if(!TextUtils.isEmpty(department.getText())&& !TextUtils.isEmpty(title.getText())){
								
								rlHalvingLine.setVisibility(View.VISIBLE);
							}
							else{
								
								rlHalvingLine.setVisibility(View.GONE);
							}
							
							if(signature != null){

								// A null or empty signature hides the view.
								boolean isVisibility = TextUtils.isEmpty(exUser.emotionSignature) ? false : true;
								signature.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
								signature.setText(exUser.emotionSignature);
							}
							
							if (avatar != null) {
								
								// Builds the portrait URL at the medium portrait size for both
								// width and height, in png format.
								String imageUrl = CollaborationHeart.getDirectoryImageHub().getImageUrl(exUser.portraitId, 7, Constants.portraitSizeM, Constants.portraitSizeM, "png");
								
								BOImageLoader.getInstance().DisplayImage(imageUrl, avatar);
							}
							
							String emotionImagesJson = exUser.emotionImagesJson;
							if(!TextUtils.isEmpty(emotionImagesJson)){
								
								// The cover is shown only when the emotion-images JSON parses and
								// contains a CoverId key; otherwise the cover is left as it was.
								JSONObject json = JsonUtility.parseJsonObject(emotionImagesJson);
								if (json != null && json.has("CoverId")) {
									Guid coverId = JsonUtility.optGuid(json, "CoverId");
									displayCoverView(coverId);
								}
							}
							
							if(moduleViewGroup != null)
							{
								// 获取模块插入位置View列表
								moduleViewGroup.removeAllViews();
								// Any exception from the host application's module list is only
								// logged, and icons added before the failure stay in place.
								try {

										// 插入第三方视图到好友详情页面，避免宿主程序未知错误发生。
										if(DirectoryApplication.hostApplication != null)
										{
											for (ProvideModuleAction provideModuleAction : DirectoryApplication.hostApplication.importModuleActionView(_userId)) {
												
											// Only a module action whose moduleId equals this
											// fixed Guid gets an icon; every other action is
											// ignored.
											if (Guid.parse("29A6A8A4-3884-43F1-B855-106309000B43").equals(provideModuleAction.moduleId)) {
												
														ImageView imageView = new ImageView(ExternalUserDetailActivity.this);
														imageView.setImageResource(provideModuleAction.resourceId);
														imageView.setPadding(DensityUtils.dp2px(10), DensityUtils.dp2px(10), DensityUtils.dp2px(10), DensityUtils.dp2px(10));
														
														// The action's own intent is filled with the contact
														// as a one-element list, its id, and the email and
														// name currently displayed (the email trimmed), so
														// the module opens with this contact.
														provideModuleAction.intent.putExtra("FromExternalAction", true);
														ArrayList<DirectoryUser> users = new ArrayList<DirectoryUser>();
														users.add(exUser);
														provideModuleAction.intent.putExtra("userId", exUser.id);
														provideModuleAction.intent.putExtra("users", users);
														provideModuleAction.intent.putExtra("email",email.getText().toString().trim());
														provideModuleAction.intent.putExtra("name",name.getText().toString());
														final Intent moduleIntent = provideModuleAction.intent;
														
														imageView.setOnClickListener(new View.OnClickListener() {
															
															@Override
															public void onClick(View v) {
																
																// A second tap in quick succession is ignored, so
																// the module screen is not launched twice.
																if (!Utils.isFastDoubleClick()) {
																	
																	startActivity(moduleIntent);
																}
															}
														});
														moduleViewGroup.addView(imageView);
												}
											}
										}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						if(tranFrame!=null)
						{
							tranFrame.setAlignedChildView(ExternalUserDetailActivity.this.findViewById(R.id.aligned_view));
						}
					}

					@Override
					public void handleStatusFailure(HttpInvokeItem invokeItem,
							boolean isFromCache) {
						// A failure from the cache keeps the loading view up while the network
						// request continues; a network failure dismisses it.
						if (isFromCache) {
							LoadingView.show(ExternalUserDetailActivity.this, ExternalUserDetailActivity.this);
						} else if (!isFromCache) {
							LoadingView.dismiss();
						}
					}

				});
	}
	
	/**
	 * Left empty so that no subordinate lookup runs for an external user.
	 */
	@Override
	protected void getSubordinates(final Guid userId) {
		
	}
	/**
	 * Sends the delete request for _userId as an operation-type request through the same engine
	 * used by getUser.
	 */
	protected void deleteExternalUser(){
		DeleteExternalUserItem detailItem = new DeleteExternalUserItem(DirectoryConfiguration.getUserId(this),_userId);
		DirectoryApplication.getDirectoryEngineInstance().invokeAsync(detailItem,4,true,new HttpEngineHandleStatusCallBack(this,HttpEngineHandleStatusCallBack.RequestType.Operation,true) {
			
			@Override
			public void handleStatusSuccess(HttpInvokeItem invokeItem,
					boolean isFromCache) {
				LoadingView.dismiss();
				DeleteExternalUserItem.Result output = ((DeleteExternalUserItem)invokeItem).getOutput();
				// Only code 0 counts as success; any other code shows a failure toast and keeps
				// the screen open.
				if(output.code == (long)0){
					// A fresh detail item is built only to compute the same cache key, so the
					// deleted contact is not served again from the HTTP cache.
					GetExternalUserDetailItem getExternalUserDetailItem = new GetExternalUserDetailItem(DirectoryConfiguration.getUserId(ExternalUserDetailActivity.this),_userId);
					HttpCacheDb.remove(getExternalUserDetailItem.getCacheKey(DirectoryApplication.getDirectoryEngineInstance().getRootUrl()));
					if(CollaborationHeart.getDirectoryRepository()!=null){
						CollaborationHeart.getDirectoryRepository().deleteExternalUser(_userId);
					}
					// Returns the intent this screen was started with, so the caller can see which
					// contact was removed.
					ExternalUserDetailActivity.this.setResult(EXTERNAL_USER_DELETE_SUCCESS, ExternalUserDetailActivity.this.getIntent());
					finish();
				}
				else {
					Toast.makeText(ExternalUserDetailActivity.this, R.string.external_user_delete_failed, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void handleStatusFailure(HttpInvokeItem invokeItem, boolean isFromCache) {
				// A cached failure shows the loading view, and a network failure dismisses it,
				// matching getUser.
				if(isFromCache){
					LoadingView.show(ExternalUserDetailActivity.this, ExternalUserDetailActivity.this);
				}else if(!isFromCache) {
					LoadingView.dismiss();
				}
			}
		});
	}
}
