/*
 * Shows one directory user's page for the id in the "UserId" extra. onCreate reads the id,
 * initialize binds the views and tap handlers, then getUser fetches the user from the directory
 * repository and showUser fills every field; getSubordinates hides the subordinate row. The user
 * field holds the last answer, and showUser and the module actions read it. On the signed-in
 * user's own page, name, title, mobile and signature open an editor, and coming back from it
 * fetches the user again. Subclasses can override the protected steps.
 */
package collaboration.infrastructure.ui;

import android.common.DensityUtils;
import android.common.Guid;
import android.common.SystemUtility;
import android.common.json.JsonUtility;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import mimeno.common.Constants;
import mimeno.common.ProvideModuleAction;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.view.TranslucentFrameLayout;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.util.ArrayList;

/**
 * A colleague's page (the signed-in user's own too), for the "UserId" extra: portrait and cover,
 * names, title, department, phone numbers and e-mail (tapping one calls or writes), the signature,
 * and the actions the modules offer on the user.
 */
public class UserDetailActivity extends BaseActivity {
    /**
     * Request code for the editor; onActivityResult reacts only to it.
     */
    private static final int EDIT_PERSONAL_INFO = 1;
    protected Guid _userId;
    /**
     * Null until the first successful lookup; showUser and showModuleActions read it.
     */
    protected DirectoryUser user;

    protected View subordinateRow;
    protected TextView subordinate;
    protected View mobileNumberRow;
    protected View phoneNumberRow;
    protected View emailRow;
    protected View rlHalvingLine;
    protected TextView companyNameTv;
    protected TextView name;
    protected TextView englishName;
    protected TextView mobile;
    protected TextView phone;
    protected TextView email;
    protected TextView title;
    protected TextView department;
    protected TextView signature;
    protected ImageView avatar;
    protected ImageView cover;
    protected ViewGroup moduleViewGroup;
    protected TranslucentFrameLayout tranFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_user_detail);
        _userId = (Guid) getIntent().getSerializableExtra("UserId");
        // The views are bound before getUser, because its callback writes into them.
        initialize();
        getUser(_userId);
        getSubordinates(_userId);
    }

    protected void initialize() {
        AbTitleBar titleBar = getTitleBar();
        titleBar.setTitleText(R.string.user_detail_title);
        titleBar.setLogo(R.drawable.btn_iface_selector);
        titleBar.setLogoLine(R.drawable.actionbar_line);
        titleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_iface_bg));
        titleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        subordinateRow = findViewById(R.id.subordinate_row);
        subordinate = (TextView) findViewById(R.id.subordinate);
        mobileNumberRow = findViewById(R.id.mobile_row);
        phoneNumberRow = findViewById(R.id.phone_row);
        emailRow = findViewById(R.id.email_row);
        rlHalvingLine = findViewById(R.id.halving_line);
        companyNameTv = (TextView) findViewById(R.id.company_name);
        name = (TextView) findViewById(R.id.user_name);
        englishName = (TextView) findViewById(R.id.english_name);
        mobile = (TextView) findViewById(R.id.mobile);
        phone = (TextView) findViewById(R.id.phone);
        email = (TextView) findViewById(R.id.email);
        title = (TextView) findViewById(R.id.user_title);
        department = (TextView) findViewById(R.id.department);
        signature = (TextView) findViewById(R.id.signature);
        avatar = (ImageView) findViewById(R.id.avatar);
        cover = (ImageView) findViewById(R.id.cover);
        moduleViewGroup = (ViewGroup) findViewById(R.id.module_actions);
        tranFrame = (TranslucentFrameLayout) findViewById(R.id.tran_frame);

        mobileNumberRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials whatever text the row shows at that moment, so it follows the last
                // showUser.
                startActivity(SystemUtility.createDialIntent(mobile.getText().toString()));
            }
        });
        phoneNumberRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SystemUtility.createDialIntent(phone.getText().toString()));
            }
        });
        emailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When no app can handle the e-mail intent, ActivityNotFoundException is
                    // caught and shown as a toast.
                    startActivity(SystemUtility.createSendEmailIntent(email.getText().toString(), ""));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(UserDetailActivity.this, R.string.feedback_no_email_application, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Editing is offered only on one's own page; the listener set here on the mobile row
        // replaces its dial listener from above.
        if (_userId.equals(DirectoryConfiguration.getUserId(this))) {
            editOnClick(name, name, 0);
            editOnClick(title, title, 1);
            editOnClick(mobileNumberRow, mobile, 2);
            editOnClick(signature, signature, 3);
        }
    }

    /** On the user's own page the row edits its field (UpdateNickNameActivity's type) with the value shown. */
    private void editOnClick(View row, final TextView value, final int type) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is named by its class name in this app's package, so this code has no
                // compile-time reference to it.
                Intent intent = new Intent().setClassName(UserDetailActivity.this, "mimeno.talktime.ui.UpdateNickNameActivity");
                intent.putExtra("persionalInfo", true);
                intent.putExtra("type", type);
                intent.putExtra("value", value.getText().toString());
                startActivityForResult(intent, EDIT_PERSONAL_INFO);
            }
        });
    }

    /** Back from editing (it sets no result): the user again from the directory service. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_PERSONAL_INFO) {
            // Drops the repository's stored copy before fetching, so that the edited values are
            // loaded.
            CollaborationHeart.getDirectoryRepository().forgetUser(_userId);
            getUser(_userId);
        }
    }

    protected void getUser(Guid userId) {
        CollaborationHeart.getDirectoryRepository().getUser(userId, new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser directoryUser, boolean isCache) {
                // Each answer replaces user and redraws the whole page, so a later answer
                // overwrites an earlier one.
                user = directoryUser;
                showUser();
            }

            @Override
            public void onFailure() {
                // On failure the page keeps its previous content and only a toast shows.
                showToast(getString(R.string.loadingdata_http_error));
            }
        });
    }

    private void showUser() {
        companyNameTv.setText(DirectoryConfiguration.getCorporationInfoName(this));
        name.setText(user.name);
        englishName.setText(user.englishName);
        title.setText(user.title);
        department.setText(user.department);
        // The divider shows only when department and title are both present; a title with no
        // department hides it.
        rlHalvingLine.setVisibility(!TextUtils.isEmpty(user.department) && !TextUtils.isEmpty(user.title) ? View.VISIBLE : View.GONE);
        showRow(mobileNumberRow, mobile, user.mobile);
        showRow(phoneNumberRow, phone, user.officeTel);
        showRow(emailRow, email, user.email);
        // An empty signature is hidden here, but the own-page check below shows it anyway.
        signature.setVisibility(TextUtils.isEmpty(user.emotionSignature) ? View.GONE : View.VISIBLE);
        signature.setText(user.emotionSignature);
        if (_userId.equals(DirectoryConfiguration.getUserId(this))) {
            // One's own empty mobile and signature stay, to be set.
            mobileNumberRow.setVisibility(View.VISIBLE);
            signature.setVisibility(View.VISIBLE);
        }
        // Without the image hub no portrait loads; displayCoverView makes the same check for the
        // cover.
        if (CollaborationHeart.getDirectoryImageHub() != null) {
            // The portrait is requested as a square png of side Constants.portraitSizeM.
            BOImageLoader.getInstance().DisplayImage(CollaborationHeart.getDirectoryImageHub().getImageUrl(user.portraitId, 7,
                    Constants.portraitSizeM, Constants.portraitSizeM, "png"), avatar);
        }
        // The cover id comes from emotionImagesJson; an empty string, a null parse result or a
        // missing CoverId key leaves the cover as it was.
        JSONObject emotionImages = TextUtils.isEmpty(user.emotionImagesJson) ? null : JsonUtility.parseJsonObject(user.emotionImagesJson);
        if (emotionImages != null && emotionImages.has("CoverId")) {
            displayCoverView(JsonUtility.optGuid(emotionImages, "CoverId"));
        }
        showModuleActions();
        tranFrame.setAlignedChildView(findViewById(R.id.aligned_view));
    }

    private static void showRow(View row, TextView text, String value) {
        row.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        text.setText(value);
    }

    /** An icon for each action the modules offer on this user; it opens the module's screen for the user. */
    private void showModuleActions() {
        // Cleared first because showUser can run again, after an edit or a second answer, and the
        // icons would otherwise be added twice.
        moduleViewGroup.removeAllViews();
        if (DirectoryApplication.hostApplication == null) {
            return;
        }
        // The host supplies the actions for this user id; null entries and actions without an
        // intent are skipped.
        for (ProvideModuleAction action : DirectoryApplication.hostApplication.importModuleActionView(_userId)) {
            if (action == null || action.intent == null) {
                continue;
            }
            ArrayList<DirectoryUser> users = new ArrayList<DirectoryUser>();
            users.add(user);
            // The action's own intent gets the user's id, a one-element list holding the user, the
            // e-mail and the name, and is then started unchanged on tap.
            final Intent intent = action.intent;
            intent.putExtra("userId", user.id);
            intent.putExtra("users", users);
            intent.putExtra("email", user.email);
            intent.putExtra("name", user.name);
            ImageView icon = new ImageView(this);
            icon.setImageResource(action.resourceId);
            int padding = DensityUtils.dp2px(10);
            icon.setPadding(padding, padding, padding, padding);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(intent);
                }
            });
            moduleViewGroup.addView(icon);
        }
    }

    /** The directory service keeps no reporting lines, so the page has no subordinates to list. */
    protected void getSubordinates(Guid userId) {
        // Always hides the subordinate row; a subclass can override this to fill it.
        subordinateRow.setVisibility(View.GONE);
    }

    /** Shows the user's cover picture (an image of the directory hub) behind the head of the page. */
    protected void displayCoverView(Guid coverId) {
        if (CollaborationHeart.getDirectoryImageHub() != null) {
            // Requests the cover as a jpg as wide as the screen and 200 dp high.
            BOImageLoader.getInstance().DisplayImage(CollaborationHeart.getDirectoryImageHub().getImageUrl(coverId, 3,
                    DensityUtils.getScreenWidth(this), DensityUtils.dp2px(200), "jpg"), cover);
        }
    }
}
