package mimeno.wishingwell.ui.utils;

import android.common.Utils.NotificationCenter;

import java.util.Observable;
import java.util.Observer;

/**
 * The WishingWell screens' notifications by id, with any number of arguments, carried by the app's
 * NotificationCenter (so the ids must differ from its other ids, such as WWConstDef's tags): a
 * delegate added for an id hears, in order, each posting of that id. Posting happens on the
 * caller's thread.
 */
public class WWNotificationCenter {
	/** A log on its way was made: (WishLog, Boolean isRetry). */
	public static final int messageThumbGenerated = 1;
	/** An attachment's upload went on: (String filePath, Float progress). */
	public static final int FileUploadProgressChanged = 2;
	/** An attachment was uploaded: (String filePath, Guid attachmentId). */
	public static final int FileDidUpload = 3;
	/** An attachment's upload failed: (String filePath). */
	public static final int FileDidFailUpload = 4;
	/** The service took a log: (Guid id it had before, WishLog as the service keeps it). */
	public static final int messageReceivedByAck = 5;
	/** A log could not be sent: (Guid id, WishLog marked failed). */
	public static final int messageSendError = 6;
	/** A wish was made again from an old one: (Intent, the recreate screen's result). */
	public static final int recreateWish = 7;

	public interface NotificationCenterDelegate {
		void didReceivedNotification(int id, Object... args);
	}

	private static final WWNotificationCenter instance = new WWNotificationCenter();

	public static WWNotificationCenter getInstance() {
		return instance;
	}

	public void addObserver(NotificationCenterDelegate delegate, int id) {
		NotificationCenter.getInstance().addObserver(id, new DelegateObserver(delegate, id));
	}

	public void removeObserver(NotificationCenterDelegate delegate, int id) {
		NotificationCenter.getInstance().removeObserver(id, new DelegateObserver(delegate, id));
	}

	public void postNotificationName(int id, Object... args) {
		NotificationCenter.getInstance().postNottification(id, args);
	}

	/** Hands a posting of the id to the delegate; one delegate's observers are equal, so it is added once. */
	private static class DelegateObserver implements Observer {
		private final NotificationCenterDelegate delegate;
		private final int id;

		DelegateObserver(NotificationCenterDelegate delegate, int id) {
			this.delegate = delegate;
			this.id = id;
		}

		@Override
		public void update(Observable observable, Object data) {
			delegate.didReceivedNotification(id, (Object[]) data);
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof DelegateObserver && delegate.equals(((DelegateObserver) other).delegate);
		}

		@Override
		public int hashCode() {
			return delegate.hashCode();
		}
	}
}
