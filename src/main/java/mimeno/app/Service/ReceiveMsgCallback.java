/*
 * Callback contract for refresh and sign-in events, one method per event, with ids passed where a
 * single item needs refreshing. onRefreshCalendar and onRefreshDataCube have no matching message
 * id in CoreServiceInterface.
 */
package mimeno.app.Service;

import android.common.Guid;

public interface ReceiveMsgCallback{
	
	public void onRefreshMomentGarden();

	public void onRefreshTaskForceDetail(Guid taskForceId);

	public void onRefreshDirectory();

	public void onRefreshLiveVote(Guid voteId);
	
	public void onRefreshTalkTimeDetail();
	
	public void onRefreshMomentGardenNewMoment(Guid newMomentId);

	public void onRefreshWishingWellDetail(Guid wishId);

	/**
	 * Takes both the owning app id and the archive id.
	 */
	public void onRefreshNewsBoard(Guid appId, Guid newsBoardArchiveId);

	public void onCheckSignInStart();

	public void onCheckSignInFailed();

	public void onRefreshDirectoryNewExternalUserRequest();

	public void onRefreshDirectoryAcceptedExternalUserRequest();

	public void onSignInFromOther(String fromIp);

	public void onWebsocketConnected();

	public void onRefreshCalendar();

	public void onRefreshDataCube();

	/**
	 * Takes the post id plus an order number.
	 */
	public void onRefreshBreezeDetail(Guid NewsPostMsgId, long orderNo);

	public void onRefreshFootprint(Guid footprintId);
}
