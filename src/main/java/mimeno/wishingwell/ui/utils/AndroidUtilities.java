package mimeno.wishingwell.ui.utils;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.ui.UserDetailDialog;
import collaboration.infrastructure.ui.externaluser.ExternalUserDetailDialog;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

/**
 * Small helpers of the WishingWell screens: a user's directory entry and a user's page.
 */
public class AndroidUtilities {

	public static void getDirectoryUser(Guid userId, DirectoryRepository.OnUserData onUserData) {
		CollaborationHeart.getDirectoryRepository().getUser(userId, onUserData);
	}

	/**
	 * Opens the user's page as a dialog: a colleague's (an id of the signed-in user's corporation)
	 * or an external contact's.
	 */
	public static void startExternalUserDetailDialog(Activity activity, Guid userId) {
		Intent intent;
		if (DirectoryConfiguration.getUserId(activity).equalsBy8(userId)) {
			intent = new Intent(activity, UserDetailDialog.class);
		} else {
			intent = new Intent(activity, ExternalUserDetailDialog.class);
		}
		intent.putExtra("UserId", userId);
		activity.startActivity(intent);
	}
}
