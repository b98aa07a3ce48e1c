package mimeno.wishingwell.ui.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The WishingWell screens' notifications by id, with any number of arguments: a delegate added
 * for an id hears, in order, each posting of that id. Posting happens on the caller's thread.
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

	private final Map<Integer, List<NotificationCenterDelegate>> observers = new HashMap<Integer, List<NotificationCenterDelegate>>();

	public static WWNotificationCenter getInstance() {
		return instance;
	}

	public synchronized void addObserver(NotificationCenterDelegate delegate, int id) {
		List<NotificationCenterDelegate> list = observers.get(id);
		if (list == null) {
			list = new ArrayList<NotificationCenterDelegate>();
			observers.put(id, list);
		}
		if (!list.contains(delegate)) {
			list.add(delegate);
		}
	}

	public synchronized void removeObserver(NotificationCenterDelegate delegate, int id) {
		List<NotificationCenterDelegate> list = observers.get(id);
		if (list != null) {
			list.remove(delegate);
		}
	}

	public void postNotificationName(int id, Object... args) {
		List<NotificationCenterDelegate> targets;
		synchronized (this) {
			List<NotificationCenterDelegate> list = observers.get(id);
			if (list == null) {
				return;
			}
			targets = new ArrayList<NotificationCenterDelegate>(list);
		}
		for (NotificationCenterDelegate delegate : targets) {
			delegate.didReceivedNotification(id, args);
		}
	}
}
