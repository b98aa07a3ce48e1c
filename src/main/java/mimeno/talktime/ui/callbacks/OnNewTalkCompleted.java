/*
 * Single callback reporting a finished new talk with its Guid and a success flag.
 */
package mimeno.talktime.ui.callbacks;

import android.common.Guid;

public interface OnNewTalkCompleted {
	void newTalkCompleted(Guid id, boolean isSuccess);
}
