/*
 * Shows a colleague's card. onCreate reads the title and the colleague's Guid from the intent,
 * then asks the directory repository for that user. When the answer arrives, it fills in the name,
 * job title and portrait. The Guid is kept in a field so that the detail button, pressed later,
 * opens the same colleague.
 */
package mimeno.taskforce.ui;

import android.app.Activity;
import android.common.Guid;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mimeno.common.Constants;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.CollaborationIntentCenter;
import collaboration.infrastructure.ui.images.BOImageLoader;

/**
 * The card of a colleague who wrote in a task's log ("UserId"), over the log, titled with the
 * task's subject ("Title"); it leads to the colleague's detail page.
 */
public class UserBadgeDialog extends Activity {
    private Guid userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_badge);
        setTitle(getIntent().getStringExtra("Title"));
        // Read once here and reused by the detail button's listener below, which runs after
        // onCreate has returned.
        userId = (Guid) getIntent().getSerializableExtra("UserId");
        final ImageView avatar = (ImageView) findViewById(R.id.badge_avatar);
        final TextView name = (TextView) findViewById(R.id.badge_name);
        final TextView title = (TextView) findViewById(R.id.badge_title);
        // The answer may come from the cache or from the service (fromCache). Both cases fill the
        // same three views.
        CollaborationHeart.getDirectoryRepository().getUser(userId, new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser user, boolean fromCache) {
                name.setText(user.name);
                title.setText(user.title);
                // Without a portrait id no image is requested, so the avatar keeps whatever the
                // layout gave it.
                if (!Guid.isNullOrEmpty(user.portraitId)) {
                    BOImageLoader.getInstance().DisplayImage(CollaborationHeart.getDirectoryImageHub().getImageUrl(
                            user.portraitId, 7, Constants.portraitSizeM, Constants.portraitSizeM, "png"), avatar);
                }
            }

            @Override
            public void onFailure() {
            }
        });
        findViewById(R.id.badge_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() runs after the detail page is started, so the card is not left beneath
                // it when the user goes back.
                startActivity(CollaborationIntentCenter.createUserDetailIntent(UserBadgeDialog.this, userId));
                finish();
            }
        });
    }
}
