/*
 * Lets the user edit either a group talk's name or one field of their own directory profile,
 * chosen by which intent extra starts the screen. With "talkId" it prefills the field from the
 * local talk record, and on confirm sends an UpdateTalk request; on success it writes the new name
 * back to that record. With "persionalInfo" the "type" extra picks the profile field; confirm
 * fetches the full user detail, changes that one field and sends the whole user back. Only the
 * profile mode caps input length.
 */
package mimeno.talktime.ui;

import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.log.Logger;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.invokeitems.GetUserDetail;
import collaboration.infrastructure.invokeitems.UpdateUserDetail;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.garmedor.talktime.database.TalkDB;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkType;
import com.garmedor.talktime.invokeitems.talk.UpdateTalk;

public class UpdateNickNameActivity  extends BaseActivity{
	private Button confirm;
	private EditText nickname;
	/**
	 * Profile field selector from the "type" extra (0 name, 1 title, 2 mobile, 3 emotion
	 * signature; 0 when absent); it also picks the length cap in the watcher.
	 */
	private int type;
	private Guid talkId;
	/**
	 * Stays null if the database read fails; the success handler checks for that.
	 */
	private TalkEntity talkEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setAbContentView(R.layout.change_nickname);
		AbTitleBar mAbTitleBar=this.getTitleBar();
		mAbTitleBar.setTitleText(this.getResources().getString(R.string.update_talk_title));
		mAbTitleBar.setLogo(R.drawable.back_btn_ichat_selector);
		mAbTitleBar.setLogoLine(R.drawable.actionbar_line);
		mAbTitleBar.setTitleBarBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionbar_ichat_bg));
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UpdateNickNameActivity.this.finish();
			}
		});
		
		confirm = (Button) findViewById(R.id.confirm);
		nickname = (EditText) findViewById(R.id.nickname);
		
		Intent intent = getIntent();
		// If neither extra is present, no click listener is attached and confirm does nothing.
		if(intent.hasExtra("talkId")){
			talkId = (Guid)intent.getSerializableExtra("talkId");
			// A failed read leaves the field empty, but the rename listener is still attached, so
			// a new name can still be sent.
			try {
			talkEntity = TalkDB.getTalk(this, talkId);
			nickname.setText(talkEntity.Name);
			nickname.setSelection(nickname.getText().length());
			} catch (Exception e) {
				Logger.error("UpdateNickNameActivity", "Failed to get talk from db", e);
			}
			
			confirm.setOnClickListener(updateGroupTalkName);
		}else if(intent.hasExtra("persionalInfo")){
			type = intent.getIntExtra("type", 0);
			String value = intent.getStringExtra("value");
			nickname.setText(value);
			// Only profile edits are length-capped; group talk names are not limited here.
			nickname.addTextChangedListener(signatureWatcher);
			nickname.setSelection(nickname.getText().length());
			confirm.setOnClickListener(updateSignture);
		}
		
	}

	@Override
	protected void onDestroy() {
		nickname = null;
		confirm = null;
		// Views are released and the content swapped for an empty layout before the base class
		// tears down.
		setContentView(R.layout.view_null);
		super.onDestroy();
	}
	
	// Cuts the input back to the allowed length (shorter for names) and warns the user
	private TextWatcher signatureWatcher = new TextWatcher() {
		// The field may hold at most one character fewer than these caps: 12 for a name, 20 for
		// the other fields.
		int max_length_name = 13;
		int max_length_other = 21;
		private String temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			int max_length = 0;
			if(type == 0){
				max_length = max_length_name;
			}else{
				max_length = max_length_other;
			}
			// temp holds the text only while it is under the cap; empty temp with non-empty text
			// means the cap was reached.
			if(TextUtils.isEmpty(s)){
				temp = "";
			}else if(s.length() < max_length){
				temp = s.toString();
			}else{
				temp = "";
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			int max_length = 0;
			if(type == 0){
				max_length = max_length_name;
			}else{
				max_length = max_length_other;
			}
			// Example: with type 0, typing a 13th character gives length 13, which is not below
			// 13, so temp is empty and the text is cut to its first 12 characters. The setText
			// call re-enters the watcher, but 12 is below the cap, so it stops there. A long paste
			// is cut the same way.
			if(TextUtils.isEmpty(temp) && s.length() > 0){
				nickname.setText(s.subSequence(0, max_length - 1));
				nickname.setSelection(max_length-1);
				Toast.makeText(UpdateNickNameActivity.this, R.string.input_too_long, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private View.OnClickListener updateGroupTalkName = new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			
			LoadingView.show(UpdateNickNameActivity.this,UpdateNickNameActivity.this);
			final String name = nickname.getText().toString();
			UpdateTalk item = new UpdateTalk(talkId, name, TalkType.Group);
			TalkTimeApplication.getTalkTimeEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {

				@Override
				public void handleSuccess(HttpInvokeItem item, boolean isCache) {
					LoadingView.dismiss();
					// Only code 0 counts as success; any other code shows the failure toast and
					// keeps the screen open.
					HttpInvokeItem.HttpInvokeItemStandardOutput result = (HttpInvokeItem.HttpInvokeItemStandardOutput) item.getResultObject();
					if (result.code == 0) {
						Toast.makeText(UpdateNickNameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						// When the talk could not be loaded, the server rename still stands but
						// the local record is not updated.
						if (UpdateNickNameActivity.this.talkEntity != null) {
							UpdateNickNameActivity.this.talkEntity.Name = name;
							TalkDB.updateOrInsertTalk(UpdateNickNameActivity.this, talkEntity);
						}
						
						UpdateNickNameActivity.this.finish();
					}else{
						Toast.makeText(UpdateNickNameActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void handleFailure(HttpInvokeItem item, boolean isCache) {
					// A failure reported for a cached response is ignored; only a network failure
					// dismisses the loading view and warns the user.
					if (!isCache) {
						LoadingView.dismiss();
						Toast.makeText(UpdateNickNameActivity.this, R.string.network_disable, Toast.LENGTH_SHORT).show();
					}
				}
			
			});
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return super.onOptionsItemSelected(item);
	}
	
	private View.OnClickListener updateSignture = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getAndUpdateUser();
			}
		};
	
	private void getAndUpdateUser() {
		// A blank value is refused except for type 3, so only the emotion signature can be
		// cleared.
		if (TextUtils.isEmpty(nickname.getText().toString()) && type != 3) {
			Toast.makeText(this, this.getResources().getString(R.string.input_can_not_blank), Toast.LENGTH_LONG).show();
		} else {
			LoadingView.show(UpdateNickNameActivity.this, UpdateNickNameActivity.this);
			final String value = nickname.getText().toString();
			// The full current user is fetched first so the update request carries all other
			// fields unchanged.
			GetUserDetail item = new GetUserDetail(DirectoryConfiguration.getUserId(UpdateNickNameActivity.this));
			TalkTimeApplication.getDirectoryEngine().invokeAsync(item, 3, true, new HttpEngineCallback() {

				@Override
				public void handleSuccess(HttpInvokeItem item, boolean isCache) {
					DirectoryUser user = ((GetUserDetail) item).getOutput();
					if (user != null) {
						// The field text is read at click time, not when the user detail arrives.
						switch (type) {
						case 0:
							user.name = value;
							break;
						case 1:
							user.title = value;
							break;
						case 2:
							user.mobile = value;
							break;
						case 3:
							user.emotionSignature = value;
							break;
						// An unrecognised type sends the user back with no field changed.
						default:
							break;
						}

						// Chained second request; the loading view stays up until this one reports
						// success or failure.
						TalkTimeApplication.getDirectoryEngine().invokeAsync(new UpdateUserDetail(user), 3, true, new HttpEngineCallback() {

							@Override
							public void handleSuccess(HttpInvokeItem item, boolean isCache) {
								LoadingView.dismiss();
								Toast.makeText(UpdateNickNameActivity.this, getResources().getString(R.string.update_personal_info_succeed), Toast.LENGTH_LONG).show();
								UpdateNickNameActivity.this.finish();
							}

							@Override
							public void handleFailure(HttpInvokeItem item, boolean isCache) {
								LoadingView.dismiss();
								Toast.makeText(UpdateNickNameActivity.this, getResources().getString(R.string.update_personal_info_failed), Toast.LENGTH_LONG).show();
							}
						});
					} else {
						// A missing user in the response is treated like a failed request.
						LoadingView.dismiss();
						Toast.makeText(UpdateNickNameActivity.this, getResources().getString(R.string.update_personal_info_failed), Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void handleFailure(HttpInvokeItem item, boolean isCache) {
					LoadingView.dismiss();
					Toast.makeText(UpdateNickNameActivity.this, getResources().getString(R.string.update_personal_info_failed), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
