package mimeno.wishingwell.ui.utils;

import android.common.Guid;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import mimeno.wishingwell.ui.WishingWellApplication;

import collaboration.infrastructure.attachment.callback.AttachmentStatusListener;
import collaboration.infrastructure.attachment.download.DownloadPool;
import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.attachment.upload.UploadAttachment;
import collaboration.infrastructure.ui.download.AttachmentDirectory;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gets a wish's attachment files onto the device and sends them to the service. A file is kept at
 * the wish's attachment path of its id (an image's preview beside it, "_preview"); with useCache a
 * file already there is taken as it is. The delegate hears the end on the main thread.
 */
public class AttachmentManager {

	public interface FileLoaderDelegate {
		void fileUploadProgressChanged(String filePath, float progress);

		void fileDidUploaded(String filePath, Guid attachmentId);

		void fileDidFailedUpload(String filePath);

		void fileDidLoaded(Guid attachmentId, String filePath, File finalFile, int requestId);

		void fileDidFailedLoad(Guid attachmentId, String filePath, int canceled);

		void fileLoadProgressChanged(String filePath, float progress);
	}

	private static final AttachmentManager instance = new AttachmentManager();

	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int lastRequestId;

	public static AttachmentManager getInstance() {
		return instance;
	}

	/** The attachment's file. forceDownload fetches it again even when it is on the device. */
	public void loadFile(Context context, Guid wishId, Attachment attachment, boolean useCache, boolean forceDownload,
			FileLoaderDelegate delegate) {
		String path = AttachmentDirectory.getWishingWishAttachmentPath(wishId, attachment.id.toString());
		load(attachment.id, WishingWellApplication.getAttachmentUrl(wishId, attachment.id), path, useCache && !forceDownload, delegate);
	}

	/** A preview of the image attachment, scaled by the service to fit width x height. */
	public void loadImagePreview(Context context, Guid wishId, Attachment attachment, int width, int height,
			boolean useCache, boolean forceDownload, FileLoaderDelegate delegate) {
		String path = AttachmentDirectory.getWishingWishAttachmentPath(wishId, attachment.id.toString()) + "_preview";
		load(attachment.id, WishingWellApplication.getPreviewImageUrl(wishId, attachment.id, width, height), path,
				useCache && !forceDownload, delegate);
	}

	/**
	 * Sends the file to the wish's attachments; the delegate hears the progress and, on success,
	 * the id the service gave the attachment (the attachment takes it too).
	 */
	public void uploadFile(Context context, Guid wishId, Attachment attachment, final String filePath,
			final FileLoaderDelegate delegate) {
		new UploadAttachment(WishingWellApplication.getUploadAttachmentUrl(wishId, attachment.mimeType), new File(filePath),
				attachment, context, new AttachmentStatusListener() {
					@Override
					public void onPublishProgress(int progress, Attachment attachment) {
						delegate.fileUploadProgressChanged(filePath, progress / 100f);
					}

					@Override
					public void completed(Attachment attachment, boolean isSucceeded) {
						if (isSucceeded) {
							delegate.fileDidUploaded(filePath, attachment.id);
						} else {
							delegate.fileDidFailedUpload(filePath);
						}
					}

					@Override
					public void completed(Attachment attachment, boolean isSucceeded, Date uploadDate) {
					}
				});
	}

	private void load(final Guid attachmentId, final String url, final String path, boolean useCache,
			final FileLoaderDelegate delegate) {
		final int requestId;
		synchronized (this) {
			requestId = ++lastRequestId;
		}
		final File file = new File(path);
		if (useCache && file.exists()) {
			delegate.fileDidLoaded(attachmentId, path, file, requestId);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final boolean succeeded = DownloadPool.download(url, file, null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (succeeded) {
							delegate.fileDidLoaded(attachmentId, path, file, requestId);
						} else {
							delegate.fileDidFailedLoad(attachmentId, path, 0);
						}
					}
				});
			}
		});
	}
}
