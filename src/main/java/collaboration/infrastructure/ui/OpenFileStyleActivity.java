/*
 * Shows a local office document's icon, name and size, and offers to open it in the matching
 * office app, in any app that handles its MIME type, or through an online preview. onCreate reads
 * the intent extras before building views, because the id type decides which of two ViewStubs is
 * inflated: one holds an "other apps" button and an online-preview button, the other a single
 * "other apps" button. Both local open paths first copy the file into the app's external temp
 * folder and hand that copy's path to the receiving app. The title logo and the back key both
 * close the screen with the same slide-down exit.
 */
package collaboration.infrastructure.ui;

import android.common.Guid;
import android.common.StorageUtility;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.util.OfficeUtil;
import collaboration.infrastructure.ui.util.OfficeUtil.IdType;
import collaboration.infrastructure.ui.util.OfficeUtil.OfficeFileType;

import java.io.File;
import java.io.IOException;

public class OpenFileStyleActivity extends BaseActivity implements OnClickListener {

	/**
	 * Intent extra keys for the caller to supply the file path, a display name that replaces the
	 * file's own name, the online-preview flag, the online and log ids, and the id type as an int.
	 */
	public static final String FILE_PATH_KEY = "file_path_key";
	public static final String MOSS_FILE_NAME = "moss_file_name";
	public static final String ONLINE_PREVIEW_WHEATHER = "online_preview_wheather";
	public static final String ID = "id";
	public static final String ONLINE_ID_TYPE = "online_id_type";
	public static final String LOG_ID = "log_id";

	private ImageView icon;
	private TextView fileName;
	private TextView fileSize;
	private Button recommendStyle;
	private Button otherStyle;
	private Button oneOtherStyle;
	private Button onlinePreview;
	private AbTitleBar abTitleBar;

	private String filePath;
	private String mossFileName;

	/**
	 * Read only in getIntentData, where it decides whether the ids and id type are read at all.
	 */
	private boolean onlinePreviewWheather = false;
	private Guid onlineId;
	private Guid logId;
	/**
	 * Stays None unless online preview was requested and both ids are non-empty; None selects the
	 * layout without the online-preview button.
	 */
	private OfficeUtil.IdType idType = OfficeUtil.IdType.None;
	/**
	 * Only one of these two stub views is inflated per screen, so the other field stays null.
	 */
	private View haveOnlinePreviewStub;
	private View noOnlinePreviewStub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.open_file_style);
		this.initActionBar();
		// getIntentData must run before initView because idType picks the stub, and showData runs
		// last because it fills the views that initView looks up.
		this.getIntentData();
		this.initView();
		this.setListener();
		this.showData();
	}

	private void initActionBar() {
		this.abTitleBar = this.getTitleBar();
		this.abTitleBar.setLogo(R.drawable.office_close_selector);
		this.abTitleBar.setTitleText(R.string.file);
		this.abTitleBar.getTitleTextButton().setTextColor(Color.BLACK);
		this.abTitleBar.setTitleBarGravity(Gravity.CENTER,
				Gravity.CENTER);
		this.abTitleBar.getTitleTextLayout().setPadding(0, 0, 0, 0);
		this.abTitleBar.setTextTileCenter();
		this.abTitleBar.setLogoLine(R.drawable.actionbar_line);
		this.abTitleBar.setBackgroundColor(this.getResources().getColor(
				R.color.white));
		this.abTitleBar.getLogoView().setOnClickListener(this);
		this.abTitleBar.clearRightView();
	}

	private void getIntentData() {
		Intent intent = this.getIntent();
		this.filePath = intent.getStringExtra(FILE_PATH_KEY);
		this.mossFileName = intent.getStringExtra(MOSS_FILE_NAME);
		this.onlinePreviewWheather = intent.getBooleanExtra(
				ONLINE_PREVIEW_WHEATHER, false);
		if (this.onlinePreviewWheather) {
			this.onlineId = (Guid) intent.getSerializableExtra(ID);
			this.logId = (Guid) intent
					.getSerializableExtra(OpenFileStyleActivity.LOG_ID);
			// The id type arrives as an int and defaults to 0 when the extra is absent.
			this.idType = OfficeUtil.IdType.valueOf(intent.getIntExtra(
					ONLINE_ID_TYPE, 0));
			// Online preview needs both ids
			if (Guid.isNullOrEmpty(this.onlineId)
					|| Guid.isNullOrEmpty(this.logId)) {
				this.idType = IdType.None;
			}
		}
	}

	private void initView() {
		this.icon = (ImageView) this.findViewById(R.id.icon);
		this.fileName = (TextView) this.findViewById(R.id.file_name);
		this.fileSize = (TextView) this.findViewById(R.id.file_size);
		this.recommendStyle = (Button) this
				.findViewById(R.id.open_with_recommend);

		// The chosen stub decides which "other apps" button exists, so onClick accepts either id.
		if (this.idType != IdType.None) {
			this.initHaveOnLinePreviewStub();
		} else {
			this.initNoOnlinePreviewStub();
		}
	}

	private void initHaveOnLinePreviewStub() {
		this.haveOnlinePreviewStub = ((ViewStub) this
				.findViewById(R.id.have_online_preview_stub)).inflate();
		// These buttons can only be found after the stub is inflated, since they live in its
		// layout.
		this.otherStyle = (Button) this.findViewById(R.id.other_apps);
		this.onlinePreview = (Button) this.findViewById(R.id.online_preview);

		this.otherStyle.setOnClickListener(this);
		this.onlinePreview.setOnClickListener(this);
	}

	private void initNoOnlinePreviewStub() {
		this.noOnlinePreviewStub = ((ViewStub) this
				.findViewById(R.id.no_online_preview_stub)).inflate();
		this.oneOtherStyle = (Button) this.findViewById(R.id.one_other_apps);
		this.oneOtherStyle.setOnClickListener(this);
	}

	private void setListener() {
		// Only the recommend button is wired here; the stub buttons get their listeners when their
		// stub is inflated.
		this.recommendStyle.setOnClickListener(this);
	}

	private void showData() {
		// Nothing is filled in without a path; the type is derived from the display name when one
		// was passed, otherwise from the path.
		if (this.filePath != null) {
			OfficeFileType fileTypeCustom = null;
			if (this.mossFileName != null) {
				fileTypeCustom = OfficeUtil
						.getFileOfficeFileType(this.mossFileName);
			} else {
				fileTypeCustom = OfficeUtil
						.getFileOfficeFileType(this.filePath);
			}

			File file = new File(this.filePath);
			if (file.exists()) {
				// Size is in whole kilobytes by integer division: 1536 bytes shows "1Kb" and
				// anything under 1024 bytes shows "0Kb". If the file is absent, name and size keep
				// their layout defaults.
				this.fileSize.setText(file.length() / 1024 + "Kb");
				if (this.mossFileName != null) {
					this.fileName.setText(this.mossFileName);
				} else {
					this.fileName.setText(file.getName());
				}
			}

			// Each office family sets the icon, the recommend button's label and its button style;
			// any other type leaves all three as laid out.
			switch (fileTypeCustom) {
			case doc:
			case docx:
				this.icon.setBackgroundResource(R.drawable.office_word_icon);
				this.recommendStyle
						.setText(this.getString(R.string.open_by_microsoft_word));
				this.recommendStyle
						.setBackgroundResource(R.drawable.office_word_button_selector);
				break;
			case xls:
			case xlsx:
				this.icon.setBackgroundResource(R.drawable.office_excel_icon);
				this.recommendStyle
						.setText(this.getString(R.string.open_by_microsoft_excel));
				this.recommendStyle
						.setBackgroundResource(R.drawable.office_excel_button_selector);
				break;
			case ppt:
			case pptx:
				this.icon.setBackgroundResource(R.drawable.office_ppt_icon);
				this.recommendStyle
						.setText(this.getString(R.string.open_by_microsoft_ppt));
				this.recommendStyle
						.setBackgroundResource(R.drawable.office_ppt_button_selector);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The transition is set right after finish so this screen's exit uses the bottom-sheet hide
	 * animation.
	 */
	private void onCallback() {
		this.finish();
		this.overridePendingTransition(R.anim.bottom_no_animation_show,
				R.anim.bottom_sheet_hide);
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by view id, and the title logo acts as a close button.
		if (v.getId() == R.id.open_with_recommend) {
			this.responseToOpenWithOfficeButton();
		}

		else if (v.getId() == R.id.other_apps
				|| v.getId() == R.id.one_other_apps) {
			this.responseToopenWithOtherAppsButton();
		}

		else if (v.getId() == R.id.online_preview) {
			this.responseToOnlinePreviewButton();
		}

		else if (v.getId() == R.id.logoView) {
			this.onCallback();
		}
	}

	private void responseToOpenWithOfficeButton() {
		// Mounted external storage is required because both local open paths copy the file into
		// the external temp folder.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			OfficeFileType fileTypeCustom = null;
			if (this.mossFileName != null) {
				fileTypeCustom = OfficeUtil
						.getFileOfficeFileType(this.mossFileName);
			} else {
				fileTypeCustom = OfficeUtil
						.getFileOfficeFileType(this.filePath);
			}

			if (fileTypeCustom != null) {
				String officePackageName = null;
				String fileType = null;
				// Fallback page opened when the type matches none of the cases below.
				String downLoadPath = "http://www.microsoft.com/china/o365consumer/products/officeandroid.html";
				// Each type maps to the app package, the MIME type given to it and that app's
				// download page; doc and docx share package and page but differ in MIME type.
				switch (fileTypeCustom) {
				case doc:
					officePackageName = "com.microsoft.office.word";
					fileType = "application/msword";
					downLoadPath = "http://android.myapp.com/myapp/detail.htm?apkName=com.microsoft.office.word";
					break;
				case docx:
					officePackageName = "com.microsoft.office.word";
					fileType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
					downLoadPath = "http://android.myapp.com/myapp/detail.htm?apkName=com.microsoft.office.word";
					break;
				case xls:
					officePackageName = "com.microsoft.office.excel";
					fileType = "application/vnd.ms-excel";
					downLoadPath = "http://android.myapp.com/myapp/detail.htm?apkName=com.microsoft.office.excel";
					break;
				case xlsx:
					officePackageName = "com.microsoft.office.excel";
					fileType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
					downLoadPath = "http://android.myapp.com/myapp/detail.htm?apkName=com.microsoft.office.excel";
					break;
				case ppt:
					officePackageName = "com.microsoft.office.powerpoint";
					fileType = "application/vnd.ms-powerpoint";
					downLoadPath = "http://android.myapp.com/myapp/detail.htm?apkName=com.microsoft.office.powerpoint";
					break;
				case pptx:
					officePackageName = "com.microsoft.office.powerpoint";
					fileType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
					downLoadPath = "http://android.myapp.com/myapp/detail.htm?apkName=com.microsoft.office.powerpoint";
					break;
				default:
					break;
				}

				// When OfficeUtil.judgeIsExsit accepts the package, the file is copied and the
				// intent from openFileWithOffice is started; a failed copy shows the no-app toast.
				if (OfficeUtil.judgeIsExsit(this, officePackageName)) {
					try {
						File tempFile = this.copyFile();

						Intent intent = OfficeUtil.openFileWithOffice(
								officePackageName, tempFile.getAbsolutePath(),
								fileType);
						this.startActivity(intent);
					} catch (IOException e) {
						Toast.makeText(this, R.string.no_app_for_this_file,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Office app not installed: open its download page
					Intent intent = new Intent();
					// Otherwise the download page is opened with a plain VIEW intent.
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(downLoadPath);
					intent.setData(content_url);
					this.startActivity(intent);
				}
			}
		} else {
			Toast.makeText(this, R.string.no_external_storage,
					Toast.LENGTH_SHORT).show();
		}
	}

	// Copies the file into the external temp folder unless it is already there
	private File copyFile() throws IOException {
		File tempFile = null;
		File tempFolder = new File(CollaborationHeart.getAppStorage()
				.getExternalTempPath());
		// A file whose path already contains the temp folder's absolute path is used in place
		// without copying; for example, with the temp folder at /sd/app/temp, the path
		// /sd/app/temp/a.docx is reused as is.
		if (this.filePath.contains(tempFolder.getAbsolutePath())) {
			tempFile = new File(this.filePath);
		} else {
			File openFile = new File(this.filePath);
			// Creates the whole folder chain when it is missing, before the copy target is built
			// inside it.
			if (!tempFolder.exists()) {
				tempFolder.mkdirs();
			}

			// The copy takes the display name when one was passed, so the receiving app sees that
			// name rather than the stored file's name.
			if (this.mossFileName != null) {
				tempFile = new File(tempFolder, this.mossFileName);
			} else {
				tempFile = new File(tempFolder, openFile.getName());
			}

			StorageUtility.copyFile(openFile, tempFile);
		}
		return tempFile;
	}

	private void responseToopenWithOtherAppsButton() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			OfficeFileType fileTypeCustom = null;
			if (this.mossFileName != null) {
				fileTypeCustom = OfficeUtil
						.getFileOfficeFileType(this.mossFileName);
			} else {
				fileTypeCustom = OfficeUtil
						.getFileOfficeFileType(this.filePath);
			}

			if (fileTypeCustom != null) {
				String fileType = null;
				switch (fileTypeCustom) {
				case doc:
					fileType = "application/msword";
					break;
				case docx:
					fileType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
					break;
				case xls:
					fileType = "application/vnd.ms-excel";
					break;
				case xlsx:
					fileType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
					break;
				case ppt:
					fileType = "application/vnd.ms-powerpoint";
					break;
				case pptx:
					fileType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
					break;
				default:
					break;
				}

				try {
					File tempFile = this.copyFile();

					// A generic VIEW intent with the file Uri and MIME type lets any installed
					// handler open the copy, and the path is also passed in the customOpenFile
					// extra.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri data = Uri.fromFile(tempFile);

					intent.setDataAndType(data, fileType);
					intent.putExtra("customOpenFile", data.getPath());

					this.startActivity(intent);
				} catch (IOException e) {
					Toast.makeText(this, R.string.no_app_for_this_file,
							Toast.LENGTH_SHORT).show();
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, R.string.no_app_for_this_file,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(this, R.string.no_external_storage,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void responseToOnlinePreviewButton() {
		// The preview title is the name shown on screen; when that text view is empty, the generic
		// preview string is used instead.
		String fileName = this.fileName.getText().toString();
		if (TextUtils.isEmpty(fileName)) {
			fileName = this.getString(R.string.preview);
		}
		OfficeUtil.fileOnlinePreview(this, this.onlineId, this.logId,
				this.idType, fileName);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean response = false;
		// The back key goes through onCallback for the same exit animation and reports the event
		// as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onCallback();
			response = true;
		} else {
			response = super.onKeyDown(keyCode, event);
		}
		return response;
	}
}
