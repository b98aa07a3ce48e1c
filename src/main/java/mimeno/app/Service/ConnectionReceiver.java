/*
 * Reacts to connectivity-change broadcasts by reading the active network and driving the core
 * service through intents. A connected network restarts the service when the stored login status
 * is a success. A network that exists but is not yet connected is only logged. When no active
 * network exists, the service is closed, and for a logged-in user the pending task logs and
 * sending messages are handed to their stores for status updates.
 */
package mimeno.app.Service;

import android.common.log.Logger;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import mimeno.taskforce.ui.action.SendBox;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.LoginConfiguration;

import com.garmedor.talktime.database.MessageDB;

public class ConnectionReceiver extends BroadcastReceiver {
	private static final String TAG = ConnectionReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();

		// Only the CONNECTED detailed state counts as back online; intermediate states fall to the
		// next branch.
		if (networkInfo != null
				&& networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
			Logger.warning(TAG,
					"The network has been connected once again.");
			// Without a successful login there is no session to resume, so the service is not
			// started.
			if (LoginConfiguration.getLoginStatus(context) == LoginConfiguration.LoginStatus.LOGIN_SUCCESS) {
				context.startService(CoreService.startIntent());
			}
		} else if (networkInfo != null) {
			NetworkInfo.DetailedState state = networkInfo.getDetailedState();
			Logger.info(TAG, state.name());
		} else {
			Logger.warning(TAG,
					"The network has been lost connection");
			// The close intent is sent whether or not the user is logged in.
			context.startService(CoreService.closeIntent());
			if (LoginConfiguration.getLoginStatus(context) == LoginConfiguration.LoginStatus.LOGIN_SUCCESS) {
				// Uses the application context rather than the broadcast's context.
				SendBox.markAllTaskLogUnsend(CollaborationHeart.getAppContext());
				MessageDB.updateAllSendingMessagesStatus(CollaborationHeart.getAppContext());
			}
		}
	}
}
