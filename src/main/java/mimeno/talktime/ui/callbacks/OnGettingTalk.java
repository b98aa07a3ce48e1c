/*
 * Callback interface reporting a failure or success of getting a talk, with its Guid on success.
 */
package mimeno.talktime.ui.callbacks;

import android.common.Guid;

public interface OnGettingTalk {
	void onGettingTalkFailed();
	void onTalkGot(Guid talkId);
}
