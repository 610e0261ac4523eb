/*
 * Connects a native file-transfer and location-share engine to the app's chat history and to
 * registered FileTransferListener objects. Outgoing files go to native send calls, optionally with
 * a 96x96 JPEG thumbnail, and the returned transfer id is used to fetch a FileTransferInfo and
 * write a history entry. Incoming transfers, state changes, progress, failures and location pushes
 * or pulls reformat the remote URI, add or update history entries, and then notify listeners from
 * a snapshot array. The history, chat and group-chat service fields stay null until onInit, and
 * the message store manager until onSignIn. terminate clears listeners and detaches from native.
 */
package com.meldevo.oblafen.ft2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.beam.UiCommons;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.chat.RcsGroupChatServiceImpl;
import com.meldevo.oblafen.chat.RcsMessagingServiceImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.im.InstantMessagingServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.MessageStoreManager;
import com.meldevo.utils.GalleryHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.config.StackConfig;
import oblafen.config.UserPreferencesHandler;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;
import oblafen.history.ThumbnailsEntry;

public class FileTransferSerializedServiceImpl extends InternalService implements FileTransferService {

	private static final String ACTION = "com.oblafen.service.overlay.action.image.share.info";
	private static final String EXTRA_PROCESSS = "progress";
	private static final boolean IS_BROADCAST_FILE_TRANSFER_PROGRESS = false;
	private static String STICKER_FLAG = "sticker";
	/**
	 * Capacity of fakeFileTransferInfoList; once 5 entries are held, each new one evicts the
	 * oldest.
	 */
	private static final int MAX_FAKE_FILETRANSFER_INFO_SIZE = 5;

	/**
	 * Cached from native in onSignIn and returned by isFtHttpAvailable() without asking native
	 * again.
	 */
	private boolean isFtHttpAvailable;

	private long peer;

	private FileTransferUploadManager fileTransferUploadManager;
	private HistoryServiceImpl historyService;
	private RcsGroupChatServiceImpl rcsGroupChatServiceImpl;
	private InstantMessagingServiceImpl imService;

	private RcsMessagingServiceImpl rcsMessagingService;
	/**
	 * Guarded by the synchronized add/remove/getListeners methods; dispatch loops iterate over the
	 * getListeners() copy, never this list.
	 */
	private final List<FileTransferListener> listeners = new ArrayList<>(3);
	/**
	 * Bounded FIFO of FileTransferInfo objects that getFileTransferInfo falls back to when native
	 * has no transfer for an id.
	 */
	private final Vector<FileTransferInfo> fakeFileTransferInfoList = new Vector<FileTransferInfo>(MAX_FAKE_FILETRANSFER_INFO_SIZE);

	private final boolean IS_DOWNLOAD_AGAIN;
	final Context context;
	private MessageStoreManager messageStoreManager;

	/**
	 * Thread id of the last IMAP file or location entry added; a new-message notification is
	 * raised only when the thread differs from this one.
	 */
	private String lastOnNewFileThreadId;

	static {
		// Runs once when the class is loaded, before any instance calls nativeAttach.
		nativeInit();
	}

	/**
	 * Registers this instance with native through nativeAttach. The upload manager exists only
	 * when fileUploadNotification is set; that flag also decides, elsewhere in this class, whether
	 * history entries for sends are written at once or when the timestamp arrives.
	 */
	public FileTransferSerializedServiceImpl(OblafenClientImpl oblafenClient) {
		super(oblafenClient);
		IS_DOWNLOAD_AGAIN = true;
		nativeAttach(this, oblafenClient);
		context = oblafenClient.getContext();

		if (oblafenClient.getStackConfig().fileUploadNotification) {
			fileTransferUploadManager = new FileTransferUploadManager(context, this);
		}
	}

	@Override
	public void onInit(OblafenClientImpl oblafenClient) {
		// Looks up the other services by the names "history", "im", "groupchat" and "chat". The
		// casts throw ClassCastException if a name maps to another type.
		historyService = (HistoryServiceImpl) oblafenClient.getService("history");
		imService = (InstantMessagingServiceImpl) oblafenClient.getService("im");
		rcsGroupChatServiceImpl = (RcsGroupChatServiceImpl) oblafenClient.getService("groupchat");
		rcsMessagingService = (RcsMessagingServiceImpl) oblafenClient.getService("chat");
	}

	@Override
	public void onSignIn() {
		// When the service locator reports no connection, every in-progress transfer stored in
		// history is marked failed and the affected row count is logged.
		if (!ServiceLocator.isConnected()) {
			Log.logToSinks("FileTransferSerializedServiceImpl:onSignIn  markAllOnGoingFileTransferFail: affectedRows: ", historyService.markAllOnGoingFileTransferFail());
		}

		// Caches the flag for isFtHttpAvailable(); the next log line queries native a second time
		// only for logging.
		isFtHttpAvailable = nativeIsFtHttpAvailable();
		Log.logToSinks("FileTransferSerializedServiceImpl:onSignIn isFtHttpAvailable=" + nativeIsFtHttpAvailable());
		Log.logToSinks("FileTransferSerializedServiceImpl: onSignIn: isFtHttpAvailable=", isFtHttpAvailable);
		HistoryHandler.cleanUpGroupConversations(oblafenClient.getContentResolver(), oblafenClient.getLocalUserUri());
		// Until this runs messageStoreManager is null, so the IMAP paths below skip their
		// history-change and new-message notifications.
		messageStoreManager = ServiceLocator.getInstance().getMessageStoreManager(oblafenClient.getContext());
	}

	@Override
	public void onSignOut() {
	}

	@Override
	public void onProvisioned() {

	}

	@Override
	public void terminate() {
		// Listeners are cleared before native is detached. historyService becomes null, so any
		// later history call on this instance throws NullPointerException.
		listeners.clear();
		setServiceState(0);
		historyService = null;
		nativeDetach(this);
	}

	@Override
	public String getName() {
		return "ft2";
	}

	/**
	 * The native add returns the transfer id. With fileUploadNotification on, only a toast is
	 * shown here, and only for a non-null id; the history entry is created later in
	 * onFileTransferTimestampUpdated. Otherwise the entry is written immediately with the current
	 * time.
	 */
	@Override
	public String addFile(String uri, String filepath, boolean sendAsImageShare) {
		String ftId = addFileInternal(uri, filepath, sendAsImageShare);
		if (oblafenClient.getStackConfig().fileUploadNotification) {
			if (ftId != null) {
				Toast.makeText(context, R.string.ft_notification_upload_started, Toast.LENGTH_SHORT).show();
			}
		} else {
			addHistoryEntryFromFtId(ftId, true, System.currentTimeMillis());
		}
		return ftId;
	}

	/**
	 * Sends every file to every uri. Null arrays return at once. Example: 2 uris, 3 files, a
	 * threadId and neither config flag set gives numTransfers 6. sendFileToGroup then runs per
	 * file without per-file entries, and one TYPE_12 entry lists all 6 ids. With 1 uri and 1 file,
	 * numTransfers is 1: the per-file entry is written and no combined entry follows.
	 */
	@Override
	public void addMultiple(String[] uris, String[] files, String threadId) {
		Log.log("FileTransferSerializedServiceImpl: addMultiple: uris = ", uris == null ? null : uris.length, " files = ", files == null ? null : files.length, " groupChatSessionId =", threadId);

		if (uris == null || files == null) {
			return;
		}

		try {
			if (threadId != null) {
				// With Client.FtHttp set to "1", each file goes once to the group through
				// addFileToGroupChat, the uris are not used, and no combined entry is written.
				if ("1".equals(oblafenClient.getConfig("Client.FtHttp"))) {
					for (String arg : files) {
						addFileToGroupChat(threadId, arg);
					}

					return;
				}
				else if ("1".equals(oblafenClient.getConfig("RCS.FileTransfer.MsrpGc"))) {
					for (String arg : files) {
						addFileToGroupChat(threadId, arg);
					}

					return;
				}
			}
			else {
				// With no threadId each file is sent one-to-one to every uri.
				if ("1".equals(oblafenClient.getConfig("RCS.FileTransfer.MsrpGc"))) {
					for (String arg : files) {
						for (String uri : uris) {
							addFileInternal(uri, arg, false);
						}
					}

					return;
				}
			}

			// The product of uris and files decides between the single-transfer and multi-transfer
			// group paths below.
			final int numTransfers = uris.length * files.length;
			final boolean isGroupMessage = (threadId != null);

			final ArrayList<String> ftIds = new ArrayList<String>(numTransfers);
			for (String filepath : files) {
				if (isGroupMessage) {
					if (numTransfers > 1) {
						// Multi-transfer: entries are not stored per file, because one combined
						// TYPE_12 entry is added after the loop.
						sendFileToGroup(uris, filepath, threadId, false, ftIds, false);
					}
					else if (numTransfers == 1) {
						// Single transfer: sendFileToGroup stores the entry itself, tagged with
						// the thread id.
						sendFileToGroup(uris, filepath, threadId, false, ftIds, true);
					}
				}
				else {
					for (String uri : uris) {
						String ftId = addFileInternal(uri, filepath, false);
						ftIds.add(ftId);
					}
				}
			}

			// add one entry with list of ft-ids
			if (isGroupMessage) {
				if (numTransfers > 1) {
					// Joins the collected ids with commas, e.g. "a,b,c", to form the content of
					// the combined entry.
					StringBuilder ftIdsStr = new StringBuilder();
					for (String ftId : ftIds) {
						if (ftIdsStr.length() > 0) {
							ftIdsStr.append(',');
						}
						ftIdsStr.append(ftId);
					}

					// The history row is keyed by the only recipient when there is one, otherwise
					// by the local user's uri.
					String uri = (uris.length == 1) ? uris[0] : oblafenClient.getLocalUserUri();
					HistoryEntry entry = new HistoryEntry();
					entry.type = HistoryEntry.TYPE_12;
					entry.timestamp = System.currentTimeMillis();
					// The message id is the timestamp in milliseconds as a string, so two calls in
					// the same millisecond get the same id.
					entry.messageId = String.valueOf(entry.timestamp);
					entry.outgoing = true;
					entry.visible = true;
					entry.content = ftIdsStr.toString();
					entry.extraFlags = 4;
					entry.content2 = threadId;
					entry.remoteUri = "";
					historyService.addToHistory(uri, entry);
					Log.logToSinks("FileTransferSerializedServiceImpl: addMultiple: multi entry content=", entry.content);
				}
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	/**
	 * Chooses the thumbnail source by MIME type: image files are decoded and cropped, video files
	 * give a frame thumbnail. Other files get the generic file icon only when
	 * RCS.FtAlwaysSendThumbnail is "1", otherwise null.
	 */
	private byte[] loadBitmapWithType(String filepath, int w, int h) {
		if (isImageFile(filepath)) {
			return loadBitmap(filepath, w, h);
		} else if (isVideoFile(filepath)) {
			return loadVideoThumbnails(filepath, w, h);
		}
		if ("1".equals(oblafenClient.getConfig("RCS.FtAlwaysSendThumbnail"))) {
			return loadBitmap(R.drawable.icon_file_transfer_file, w, h);
		}
		return null;
	}

	/**
	 * Takes a frame bitmap, fits it into w x h with ThumbnailUtils, recycles both bitmaps and
	 * returns JPEG bytes at quality 80. Returns null if the file is missing or no frame bitmap is
	 * produced.
	 */
	public static byte[] loadVideoThumbnails(String filepath, int w, int h) {
		File f = new File(filepath);
		if (f != null && f.exists()) {
			Bitmap bitmap = ActivityTracker.createVideoThumbnail(f.getAbsolutePath());
			if (bitmap == null) {
				return null;
			}

			Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, w, h);
			bitmap.recycle();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			thumbnail.recycle();

			return baos.toByteArray();
		}
		return null;
	}

	/**
	 * Decodes a drawable resource and returns it as JPEG at quality 80. Returns null on any
	 * Throwable, including the NullPointerException raised when decoding gives no bitmap.
	 */
	public byte[] loadBitmap(int drawableId, int w, int h) {
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(oblafenClient.getContext().getResources(), drawableId);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bitmap.recycle();
			return bos.toByteArray();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads only the bounds first, then decodes with a sample size, rotates by EXIF and crops to a
	 * w x w square. Example: 4000x3000 with w=h=96 gives factors 41 and 31, min 31. BitmapFactory
	 * rounds this down to 16, so about 250x187 is decoded before the crop. An image smaller than w
	 * gives factor 0, which the decoder treats as 1.
	 */
	public static byte[] loadBitmap(String filepath, int w, int h) {
		try {
			File f = new File(filepath);
			if (f != null && f.exists()) {
				int rotateDegrees = getImageRotation(filepath);

				// get image size
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filepath, opts);
				int bmpW = opts.outWidth;
				int bmpH = opts.outHeight;
				Log.log("FileTransferInfo: bitmap: ", bmpW, "x", bmpH);

				// calculate sub-sampling factor
				int wSubSampling = bmpW / w;
				int hSubSampling = bmpH / h;
				Log.log("FileTransferInfo: sub-sampling: ", wSubSampling, ":", hSubSampling);
				int subSamplingFactor = Math.min(wSubSampling, hSubSampling);

				// do the file loading
				BitmapFactory.Options optionsForThumbnail = new BitmapFactory.Options();
				optionsForThumbnail.inSampleSize = subSamplingFactor;
				Bitmap bitmap = BitmapFactory.decodeFile(filepath, optionsForThumbnail);
				if (bitmap == null) {
					return null;
				}

				// rotate and scale-crop the bitmap
				bitmap = rotate(bitmap, rotateDegrees, false);
				// Only w sets the output edge; h only affects the sub-sampling factor above.
				bitmap = scaleAndCrop(bitmap, w);

				// return the bitmap data
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				bitmap.recycle();

				return baos.toByteArray();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Only JPEG MIME types are examined. EXIF rotations of 90, 180 and 270 map to degrees; any
	 * other orientation, a read error or a non-JPEG file gives 0.
	 */
	private static int getImageRotation(String filepath) {
		final String contentType = ActivityTracker.getMimeType(filepath);
		if ("image/jpeg".equalsIgnoreCase(contentType) || "image/jpg".equalsIgnoreCase(contentType)) {
			try {
				ExifInterface ei = new ExifInterface(filepath);
				if (ei != null) {
					final int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						return 90;
					}
					else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						return 180;
					}
					else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						return 270;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Applies an optional vertical flip before the rotation, and createBitmap filters while
	 * transforming. The only caller passes flipVertical false. The input bitmap is not recycled
	 * here.
	 */
	private static Bitmap rotate(Bitmap b, float degrees, boolean flipVertical) {
		if (b == null) {
			return null;
		}

		final int w = b.getWidth();
		final int h = b.getHeight();
		Matrix matrix = new Matrix();
		if (flipVertical) {
			matrix.preScale(1f, -1f);
		}
		matrix.postRotate(degrees);
		matrix.postTranslate(h, 0);
		return Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
	}

	/**
	 * Takes the centred square of the bitmap and draws it, filtered, into a containerEdge square
	 * with RGB_565 (no alpha). Example: 250x187 gives off=31, source rect (31,0,218,187), drawn
	 * into 96x96.
	 */
	private static Bitmap scaleAndCrop(Bitmap original, int containerEdge) {
		final int w = original.getWidth();
		final int h = original.getHeight();

		Rect srcRect = null;
		if (w > h) {
			int off = (w - h) / 2;
			srcRect = new Rect(off, 0, off + h, h);
		} else {
			int off = (h - w) / 2;
			srcRect = new Rect(0, off, w, off + w);
		}
		Rect destRect = new Rect(0, 0, containerEdge, containerEdge);

		Bitmap output = Bitmap.createBitmap(containerEdge, containerEdge, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		canvas.drawBitmap(original, srcRect, destRect, paint);

		return output;
	}

	/**
	 * The decision rests only on the RCS_SEND_FT_THUMBNAIL config being "true" in any letter case;
	 * filepath plays no part.
	 */
	private boolean shouldSendFtThumb(String filepath) {
		final String PREF_RCS_SEND_FT_THUMBNAIL = "RCS_SEND_FT_THUMBNAIL";
		final String config = oblafenClient.getConfig(PREF_RCS_SEND_FT_THUMBNAIL);
		Log.logToSinks("FileTransferSerializedServiceImpl: RCS_SEND_FT_THUMBNAIL=", config);
		return "true".equalsIgnoreCase(config);
	}

	/**
	 * Decided only by the MIME prefix from ActivityTracker; a null type counts as not an image.
	 */
	private static boolean isImageFile(String filepath) {
		final String fileType = ActivityTracker.getMimeType(filepath);
		return fileType != null && fileType.startsWith("image/");
	}
	private static boolean isVideoFile(String filepath) {
		final String fileType = ActivityTracker.getMimeType(filepath);
		return fileType != null && fileType.startsWith("video/");
	}

	/**
	 * Gives a 96x96 thumbnail when the config allows it, otherwise null, which native receives as
	 * "no thumbnail".
	 */
	private byte[] getThumbnail(String filepath) {
		byte[] thumb = null;
		if (shouldSendFtThumb(filepath)) {
			thumb = loadBitmapWithType(filepath, 96, 96);
		}
		return thumb;
	}

	/**
	 * Native takes the image-share flag as an int, 1 or 0; the returned transfer id may be null.
	 */
	private String addFileInternal(String uri, String filepath, boolean sendAsImageShare) {
		byte[] thumb = getThumbnail(filepath);
		Log.logToSinks("FileTransferSerializedServiceImpl: addFileInternal: filepath=", filepath, ", isImageShare=", sendAsImageShare,
				" thumbSize=", (thumb == null ? "null" : thumb.length), ", uri=", uri);
		return nativeAddFile(filepath, uri, sendAsImageShare ? 1 : 0, thumb);
	}

	/**
	 * Builds a history entry from the native transfer. When native has no such transfer, nothing
	 * is written. In state 5 the imdn flags are replaced by FLAG_2. Otherwise a flag is ORed in:
	 * in upload-notification mode it comes from the outgoing argument, else FLAG_2048 when the
	 * connection state is 256 and FLAG_4096 otherwise. The timestamp argument replaces the entry's
	 * own.
	 */
	public void addHistoryEntryFromFtId(String ftId, boolean outgoing, long timestamp) {
		Log.logToSinks("FileTransferSerializedServiceImpl: addHistoryEntryFromFtId: ftId=", ftId);

		FileTransferInfo fileTransferInfo = nativeGetTransfer(ftId);
		if (fileTransferInfo != null) {
			final HistoryEntry entry = fileTransferInfo.toHistoryEntry(null);
			entry.outgoing = true;
			entry.content2 = fileTransferInfo.contributionId;

			Log.logToSinks("Filet me see if I can reproduceI should be ableleTransferSerializedServiceImpl: addHistoryEntryFromFtId: imdn=", entry.imdnFlags);
			if (oblafenClient.getStackConfig().fileUploadNotification) {
				if (fileTransferInfo.state == 5) {
					entry.imdnFlags = HistoryEntry.FLAG_2;
				}
				else {
					entry.imdnFlags |= outgoing ? HistoryEntry.FLAG_DELIVERED : HistoryEntry.FLAG_4096;
				}
			}
			else {
				if (fileTransferInfo.state == 5) {
					entry.imdnFlags = HistoryEntry.FLAG_2;
				}
				else {
					entry.imdnFlags |= (oblafenClient.getConnectionState() == 256) ? HistoryEntry.FLAG_2048
							: HistoryEntry.FLAG_4096;
				}
			}

			entry.timestamp = timestamp;

			// Image shares are stored only when RCS_IMAGE_SHARE_SAVE_TO_HISTORY is "1"; all other
			// transfers are stored.
			final boolean addEntryToHistory = isSaveEntryToHistoryEnabled(fileTransferInfo.isImageShare);
			Log.logToSinks("FileTransferSerializedServiceImpl: addHistoryEntryFromFtId: addEntryToHistory=", addEntryToHistory,
					", fileTransferInfo=", fileTransferInfo);

			if (addEntryToHistory) {
				Log.logToSinks("FileTransferSerializedServiceImpl: addHistoryEntryFromFtId: entry.msgType=", entry.type, ", entry.extra=",
						entry.extraFlags, ", entry.msgId=", entry.messageId);

				long addedRowId = historyService.addToHistory(fileTransferInfo.remoteUri, entry);
				Log.logToSinks("FileTransferSerializedServiceImpl: addHistoryEntryFromFtId: rowId=", addedRowId);
			}
		}
	}

	/**
	 * Sends one file to each uri through native, tagged with the group contribution id, and
	 * appends each returned id to ftIds in uri order. The thumbnail goes through loadBitmap
	 * directly, so non-image files yield null. Always returns true.
	 */
	private boolean sendFileToGroup(String[] uris, String filepath, String contributionId, boolean sendAsImageShare, ArrayList<String> ftIds,
			boolean setEntryContribiId) {
		byte[] thumb = null;
		if (shouldSendFtThumb(filepath)) {
			thumb = loadBitmap(filepath, 96, 96);
		}

		Log.logToSinks("FileTransferSerializedServiceImpl: sendFileToGroup: filepath=", filepath, ", isImageShare=", sendAsImageShare,
				" thumbSize=", (thumb == null ? "null" : thumb.length), " uris = ", uris.length);

		for (String uri : uris) {
			Log.logToSinks("FileTransferSerializedServiceImpl: sendFileToGroup: filepath=", filepath, " uri = ", uri, " contributId =",
					contributionId, " sendAsImageShare =", (sendAsImageShare ? 1 : 0), " thumb =", thumb);

			String ftId = nativeSendFileGroup(filepath, uri, contributionId, (sendAsImageShare ? 1 : 0), thumb);
			Log.logToSinks("FileTransferSerializedServiceImpl: sendFileToGroup: ftId=", ftId);
			final FileTransferInfo fileTransferInfo = nativeGetTransfer(ftId);
			final HistoryEntry entry = fileTransferInfo.toHistoryEntry(null);
			String originalMsgId = entry.messageId;
			boolean isBrokenMsgId = false;
			// A missing message id is replaced by the ftId in the local entry, which is stored
			// only when setEntryContribiId is set and the upload manager is off.
			if (entry.messageId == null || entry.messageId.length() == 0) {
				entry.messageId = ftId;
				isBrokenMsgId = true;
			}

			// Only the single-transfer call from addMultiple stores per-file entries;
			// multi-transfer sends rely on the combined entry.
			if (setEntryContribiId) {
				entry.content2 = contributionId;
				// With the upload manager enabled, the entry is added when the timestamp arrives.
				if (!oblafenClient.getStackConfig().fileUploadNotification) {
					historyService.addToHistory(fileTransferInfo.remoteUri, entry);
				}
			}

			Log.logToSinks("FileTransferSerializedServiceImpl: sendFileToGroup: ftId=", ftId, ", info.ftId=", fileTransferInfo.ftId,
					", originalMsgId=", originalMsgId, ", entry.msgId=", entry.messageId, ", isBrokenMsgId=", isBrokenMsgId);

			ftIds.add(ftId);
		}
		return true;
	}

	@Override
	public void cancel(String ftId) {
		Log.logToSinks("FileTransferSerializedServiceImpl: cancel ftId=", ftId);
		nativeCancelTransfer(ftId);
	}

	/**
	 * In upload-notification mode a failed transfer (state 5) may not have a history row yet, so
	 * one is created before the update. Each listener call is guarded, so one throwing listener
	 * does not stop the rest.
	 */
	private void fireFileTransferStateChangedEvent(FileTransferInfo fileTransferInfo) {
		Log.logToSinks("FileTransferSerializedServiceImpl: firefileTransferStateChangedEvent: ftId=", fileTransferInfo.ftId, ", file path=",
				fileTransferInfo.filepath, ", isOutgoing=", fileTransferInfo.isOutgoing);

		if (oblafenClient.getStackConfig().fileUploadNotification && fileTransferInfo.state == 5) {
			if (historyService.getHistoryEntry(HistoryEntry.TYPE_8, fileTransferInfo.ftId) == null) {
				addHistoryEntryFromFtId(fileTransferInfo.ftId, false, System.currentTimeMillis());
			}
		}

		updateFileTransferInfoHistory(fileTransferInfo, false);

		for (FileTransferListener listener : getListeners()) {
			try {
				listener.onFileTransferStateChanged(fileTransferInfo.ftId);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Updates the stored entry without the completion handling, then tells each listener, catching
	 * each listener's errors separately.
	 */
	private void fireFileTransferFailedEvent(FileTransferInfo fileTransferInfo) {
		Log.logToSinks("FileTransferSerializedServiceImpl: fireFileTransferFailedEvent: ftId=", fileTransferInfo.ftId, ", file path=",
				fileTransferInfo.filepath);

		updateFileTransferInfoHistory(fileTransferInfo, false);

		for (FileTransferListener listener : getListeners()) {
			try {
				listener.onFileTransferFailed(fileTransferInfo.ftId);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Passes true to the history update, which removes the thumbnail entry and advances the resume
	 * counter. Listeners are told next, and the gallery scan runs after them.
	 */
	private void fireOnFileTransferCompleteEvent(FileTransferInfo fileTransferInfo, boolean success, int errorCode) {
		Log.logToSinks("FileTransferSerializedServiceImpl: fireOnFileTransferComplete: ftId=", fileTransferInfo.ftId, ", isSuccess=", success,
				", errorCode=", errorCode, ", info.state=", fileTransferInfo.state);

		updateFileTransferInfoHistory(fileTransferInfo, true);

		for (FileTransferListener listener : getListeners()) {
			try {
				listener.onFileTransferComplete(fileTransferInfo.ftId, success, errorCode);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}

		addImageToGallary(fileTransferInfo, success);
		broadCastIntent(-1);
	}

	/**
	 * Only successful incoming image files are scanned. The MIME type comes from the resolved real
	 * path, but the path given to the gallery is the original one. Errors are logged and dropped.
	 */
	private void addImageToGallary(FileTransferInfo fileTransferInfo, boolean success) {
		try {
			if (success && fileTransferInfo != null && !fileTransferInfo.isOutgoing && fileTransferInfo.filepath != null) {
				String realPath = ActivityTracker.resolveRealPath(fileTransferInfo.filepath);
				String mimeType = ActivityTracker.getMimeTypeFromPath(realPath);
				if (!TextUtils.isEmpty(realPath) && mimeType != null && mimeType.startsWith("image/")) {
					GalleryHelper.scan(context, fileTransferInfo.filepath, mimeType);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The broadcast receives the progress truncated to an int, e.g. 42.9 becomes 42.
	 */
	private void fireFileTransferProgressEvent(String ftId, double progress) {
		for (FileTransferListener listener : getListeners()) {
			try {
				listener.onFileTransferProgress(ftId, progress);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		broadCastIntent((int) progress);
	}

	/**
	 * Drops index 0, the oldest entry, when full. Example: the sixth add removes the first and
	 * leaves five.
	 */
	public void addFakeFileTransferInfo(FileTransferInfo fileTransferInfo) {
		if (fakeFileTransferInfoList.size() >= MAX_FAKE_FILETRANSFER_INFO_SIZE) {
			fakeFileTransferInfoList.remove(0);
		}
		fakeFileTransferInfoList.add(fileTransferInfo);
	}

	/**
	 * Linear search returning the first entry whose ftId equals the argument.
	 */
	private FileTransferInfo getFakeFtInfo(String ftId) {
		for (FileTransferInfo info : fakeFileTransferInfoList) {
			if (ftId.equals(info.ftId)) {
				return info;
			}
		}
		return null;
	}

	@Override
	public FileTransferInfo getFileTransferInfo(String ftId) {
		FileTransferInfo info = nativeGetTransfer(ftId);
		if (info == null) {
			info = getFakeFtInfo(ftId);
		}
		Log.logToSinks("FileTransferSerializedServiceImpl: getFileTransferInfo ftId=", ftId, ", ftInfo=", info, ", ftInfo.isResume=",
				(info == null ? "null" : info.isResume));
		if (info != null) {
			info.remoteUri = oblafenClient.reformatUriIfNeeded(info.remoteUri);
		}
		return info;
	}

	/**
	 * Notifies listeners of a successful completion with error code 0; history, gallery and
	 * broadcast are left alone.
	 */
	public void triggerFileTransferCompletedEvent(FileTransferInfo fileTransferInfo) {
		for (FileTransferListener listener : getListeners()) {
			try {
				listener.onFileTransferComplete(fileTransferInfo.ftId, true, 0);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void removeListener(FileTransferListener listener) {
		listeners.remove(listener);
	}

	@Override
	public synchronized void addListener(FileTransferListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Returns a copy so listeners can add or remove themselves while a dispatch loop runs without
	 * a ConcurrentModificationException.
	 */
	public synchronized FileTransferListener[] getListeners() {
		return listeners.toArray(new FileTransferListener[listeners.size()]);
	}

	@Override
	public void acceptIncoming(String ftId, String path) {
		Log.logToSinks("FileTransferSerializedServiceImpl: acceptIncoming: ", ftId, " path: ", path);
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_8, ftId);
		acceptInternal(ftId, path, entry);
	}

	/**
	 * When there is too little space for fileSize, the transfer is rejected and a toast shown.
	 * Otherwise an entry with extraFlags 8 uses the deferred download, with content4 as the URL
	 * and content5 as the id; anything else uses a plain accept. In every case the transfer is
	 * then reloaded from native and a state change fired.
	 */
	private void acceptInternal(final String ftId, String path, final HistoryEntry entry) {

		// Only the part after the last dot is lower-cased, e.g. "/x/IMG.JPG" becomes "/x/IMG.jpg".
		final String saveAsPath = renameExtensionToLowerCase(path);

		boolean acceptResult = false;
		Log.logToSinks("FileTransferSerializedServiceImpl: acceptIncoming: entry=", entry, ", saveAsPath=", saveAsPath);

		final boolean IS_DEFERRED_DOWNLOAD = (entry != null && entry.extraFlags == 8);
		Log.logToSinks("FileTransferSerializedServiceImpl: acceptIncoming: isDeferredDownload=", IS_DEFERRED_DOWNLOAD);

		// Without a stored entry the info comes from native or the fake list; with one it is
		// rebuilt from the entry.
		FileTransferInfo fileTransferInfo = (entry == null) ? getFileTransferInfo(ftId) : FileTransferInfo.fromHistoryEntry(entry);
		boolean isDiskSpaceAvailable = ActivityTracker.isEnoughSpace(fileTransferInfo.fileSize);
		if (!isDiskSpaceAvailable) {
			rejectIncoming(ftId);
			showNotEnoughSpaceToast();
		} else {
			if (IS_DEFERRED_DOWNLOAD) {
				final String deferredUrl = entry.content4;
				final String imdnId = entry.content5;
				Log.logToSinks("FileTransferSerializedServiceImpl: acceptIncoming: ftId=", ftId, ", deferredUrl=", deferredUrl, ", imdnID=", imdnId);
				acceptResult = nativeDownloadDeferred(ftId, entry.remoteUri, saveAsPath, deferredUrl, imdnId);
			} else {
				Log.logToSinks("FileTransferSerializedServiceImpl: acceptIncoming: ftId=", ftId);
				acceptResult = nativeAcceptTransfer(ftId, saveAsPath);
			}
		}

		Log.logToSinks("FileTransferSerializedServiceImpl: acceptIncoming: result=", acceptResult);
		debugGetQueuedFTids();

		fileTransferInfo = getFileTransferInfo(ftId);
		if (fileTransferInfo != null) {
			onFileTransferStateChange(fileTransferInfo);
		}
	}

	/**
	 * The toast is posted to the main looper, so it can be raised from any calling thread.
	 */
	private void showNotEnoughSpaceToast() {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new RunnableTask() {
			@Override
			public void doRun() {
				Toast.makeText(context, R.string.file_transfer_error_out_of_space, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns the path unchanged when it is null or has no dot.
	 */
	private String renameExtensionToLowerCase(String path) {
		int p = -1;
		if (path != null && ((p = path.lastIndexOf('.')) > -1 && p < path.length())) {
			return path.substring(0, p) + path.substring(p).toLowerCase();
		}
		return path;
	}

	@Override
	public void rejectIncoming(String ftId) {
		final FileTransferInfo fileTransferInfo = getFileTransferInfo(ftId);
		if (fileTransferInfo != null && fileTransferInfo.state == 2 && !fileTransferInfo.isOutgoing) {
			nativeRejectTransfer(ftId);

			// Reload from native
			FileTransferInfo newInfo = getFileTransferInfo(ftId);
			fireFileTransferStateChangedEvent(newInfo);
			debugGetQueuedFTids();

			markFileTransferAsRead(newInfo);
		} else {
			HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_8, ftId);
			if (entry != null) {
				entry.extraFlags = 5;
				entry.errorCode = -1;
				entry.content6 = null;
				entry.visible = true;
				historyService.updateHistoryEntry(entry);
			}
		}
	}

	/**
	 * Acts only when disposition flag 2 is set; a content2 value routes the report through the
	 * group chat service, otherwise through one-to-one messaging.
	 */
	private void markFileTransferAsDelivered(HistoryEntry entry) {
		if (entry.hasDispositionFlag(2)) {
			if (entry.hasContent2()) { // group message
				rcsGroupChatServiceImpl.markMessageAsDelivered(entry.content2, entry.remoteUri, entry.messageId);
			} else {
				rcsMessagingService.markMessageAsDelivered(entry.remoteUri, entry.messageId);
			}
		}
	}

	/**
	 * Marks the entry read only when its visible field is false; errors are logged and dropped.
	 */
	private void markFileTransferAsRead(FileTransferInfo newInfo) {
		try {
			if (newInfo != null) {
				HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_8, newInfo.ftId);
				if (entry != null && !entry.visible) {
					historyService.markAsRead(entry, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs only how many call ids native reports.
	 */
	private void debugGetQueuedFTids() {
		final String[] callIds = nativeGetCallIds();
		Log.logToSinks("FileTransferSerializedServiceImpl: getQuenedFids: ", callIds.length);
	}

	/**
	 * Merges native transfer state into the existing TYPE_8 row; without a row it only logs. The
	 * stored direction replaces the reported one. FLAG_DELIVERED is added on completion or state 9
	 * when the old row had FLAG_4096 or FLAG_2048; otherwise the old flags are kept. A completion
	 * also deletes the thumbnail row. State 5 sets content6 to "resumableN" or clears it.
	 */
	private void updateFileTransferInfoHistory(final FileTransferInfo infoToUpdate, final boolean updateEntryWithContentType) {
		Log.logToSinks("FileTransferSerializedServiceImpl: updateFileTransferInfoHistory: ftid=", infoToUpdate.ftId, ", state=", infoToUpdate.state,
				", errorCode=", infoToUpdate.errorCode, ", info.contributionId=", infoToUpdate.contributionId, ", info.imdn=", infoToUpdate.imdn,
				", info.isOutgoing=", infoToUpdate.isOutgoing, ", isCompleteEvent=", updateEntryWithContentType);

		HistoryEntry oldPartialEntry = historyService.getHistoryEntry(HistoryEntry.TYPE_8, infoToUpdate.ftId);
		if (oldPartialEntry == null) {
			Log.logToSinks("FileTransferSerializedServiceImpl: updateFileTransferInfoHistory: can not find entry: id=", infoToUpdate.ftId,
					" name: ", infoToUpdate.filename, " size: ", infoToUpdate.fileSize, " info.isOutgoing=", infoToUpdate.isOutgoing);
		} else {
			// the direction stored in the history wins over the one reported by native
			infoToUpdate.isOutgoing = oldPartialEntry.outgoing;

			HistoryEntry updatedEntry = infoToUpdate.toHistoryEntry(oldPartialEntry);

			// Either of the two old flags together with completion or state 9 adds FLAG_DELIVERED
			// to the flags the conversion produced.
			if ((updateEntryWithContentType || infoToUpdate.state == 9)
					&& (oldPartialEntry.hasImdnFlag(HistoryEntry.FLAG_4096) || oldPartialEntry.hasImdnFlag(HistoryEntry.FLAG_2048))) {
				updatedEntry.imdnFlags |= HistoryEntry.FLAG_DELIVERED;
			}
			else {
				updatedEntry.imdnFlags |= oldPartialEntry.imdnFlags;
			}

			boolean isComplete = updateEntryWithContentType;
			if (isComplete) {
				ThumbnailsEntry thumbnailsEntry = infoToUpdate.toThumbnailsEntry(null);
				historyService.deleteThumbnailEntry(thumbnailsEntry);
			}

			Log.logToSinks("FileTransferSerializedServiceImpl: updateFileTransferInfoHistory: infoState=", infoToUpdate.state, ", entryExtra=",
					updatedEntry.extraFlags, ", entry rowId=", updatedEntry.rowId, ", info.isOutgoing=", infoToUpdate.isOutgoing,
					", updatedEntry.isOutgoing=", updatedEntry.outgoing);

			Log.logToSinks("FileTransferSerializedServiceImpl: updateFileTransferInfoHistory: found entry  oldPartialEntry: oldPartialEntry.content2=",
					oldPartialEntry.content2, ", updatedEntry.content2=", updatedEntry.content2, ", old content6=", oldPartialEntry.content6,
					", entry rowId=", updatedEntry.rowId);

			if (infoToUpdate.state == 5) {
				boolean canResume = canResume(infoToUpdate);
				Log.logToSinks("FileTransferSerializedServiceImpl: updateFileTransferInfoHistory: canResume=", canResume, ",  updatedEntry.content2=",
						updatedEntry.content2, ", updatedEntry.isOutgoing=", updatedEntry.outgoing);
				// Completion raises the count up to 3: offset 1 becomes "resumable2", while offset
				// 3 clears the marker. A non-completion event rewrites the current count
				// unchanged.
				if (canResume) {
					int retryCount = updatedEntry.getResumableOffset();
					if (isComplete) {
						if (retryCount < 3) {
							retryCount++;
							updatedEntry.content6 = "resumable" + retryCount;
						} else {
							updatedEntry.content6 = null;
						}
					} else {
						updatedEntry.content6 = "resumable" + retryCount;
					}
					Log.logToSinks("FileTransferSerializedServiceImpl: updateFileTransferInfoHistory: retryCount=", retryCount,
							",  updatedEntry.content6=", updatedEntry.content6);
				} else {
					// A failure that cannot resume loses its marker and its imdn flags become just
					// FLAG_2.
					updatedEntry.content6 = null;
					updatedEntry.imdnFlags = HistoryEntry.FLAG_2;
				}
			}

			if (isStickerFT(updatedEntry)) {
				if (updatedEntry.outgoing) {
					updatedEntry.visible = true;
				}
			}

			Log.logToSinks("FileTransferSerializedServiceImpl: updateFileTransferInfoHistory: found , is updated=",
					historyService.updateHistoryEntry(updatedEntry), ", updatedEntry.content2=", updatedEntry.content2, ", updated.content6=",
					updatedEntry.content6, ", updated.isOutgoing=", updatedEntry.outgoing);

		}
	}

	/**
	 * Incoming transfers with error code 1 or 5 return false without asking native; all other
	 * cases defer to nativeCanResume.
	 */
	private boolean canResume(FileTransferInfo ftInfo) {
		if (!ftInfo.isOutgoing && (ftInfo.errorCode == 1
				|| ftInfo.errorCode == 5)) { // not resumable
			return false;
		}
		return nativeCanResume(ftInfo.ftId);
	}

	@Override
	public boolean checkDiskSpace(String ftId, String inMemoryFilePath) {
		final boolean space = nativeDiskSpaceCheck(ftId, inMemoryFilePath);

		Log.logToSinks("FileTransferSerializedServiceImpl: checkDiskSpace: path=", inMemoryFilePath, ", isSpaceAvailable=", space);

		if (!space) {
			FileTransferInfo fileTransferInfo = getFileTransferInfo(ftId);
			if (fileTransferInfo != null) {
				onFileTransferFailed(fileTransferInfo, 100);
			}
		}
		return space;
	}

	@Override
	public String[] getOngoingFileTransferList() {
		return nativeGetCallIds();
	}

	/**
	 * IMAP transfers whose sender or recipient is blocked are dropped. Auto-accept may run first
	 * and reload the info. Direction is derived, and an existing row keyed by the transfer id is
	 * only updated. Otherwise a new entry is built: IMAP entries go straight into the content
	 * resolver, and other entries go through historyService together with a thumbnail row.
	 * Listeners hear only of non-IMAP transfers.
	 */
	final void handleOnIncomingFileTransfer(FileTransferInfo ftInfo) {

		ftInfo.remoteUri = oblafenClient.reformatUriIfNeeded(ftInfo.remoteUri);

		String myselfUri = oblafenClient.getLocalUserUri();
		Log.logToSinks("FileTransferSerializedServiceImpl: handleOnIncomingFileTransfer: ftInfo=", ftInfo, ", remoteDisplayName=", ftInfo.remoteDisplayName,
				", myselfUri=", myselfUri);
		Log.logToSinks("FileTransferSerializedServiceImpl: handleOnIncomingFileTransfer: thumb size: ",
				(ftInfo.thumb == null ? " null" : ftInfo.thumb.length), ", ftInfo.contributionId=", ftInfo.contributionId, ", ftInfo.timeStamp=",
				ftInfo.timeStamp, ", ftInfo.imdn=", ftInfo.imdn, ", ftInfo.dispositionFlags=", ftInfo.dispositionFlags);

		// either for from or to are blocked
		if (ftInfo.isFromIMAP && (rcsMessagingService.isBlockedUri(ftInfo.remoteUri) || rcsMessagingService.isBlockedUri(ftInfo.toUri))) {
			Log.logToSinks("FileTransferSerializedServiceImpl: handleOnIncomingFileTransfer: found a blocked number. IMAP: Do not sync.");
			return;
		}

		final boolean autoAcceptResult = autoAcceptIfNecessary(ftInfo);
		Log.logToSinks("FileTransferSerializedServiceImpl: handleOnIncomingFileTransfer: autoAccepted=", autoAcceptResult);
		if (autoAcceptResult) {
			// Accepting changes native state, so the info is reloaded; any isOutgoing set during
			// the auto-accept check is reset just below.
			ftInfo = getFileTransferInfo(ftInfo.ftId);
		}

		HistoryEntry oldEntry = historyService.getParitalFileTransferHistoryFromMessageId(ftInfo.ftId);
		ftInfo.isOutgoing = false;
		if (ftInfo.isFromIMAP && ftInfo.remoteUri != null) {
			final Uri firstUri = new Uri(ftInfo.remoteUri);
			final boolean isOutgoing = firstUri.isSameUri(myselfUri);
			if (isOutgoing) {
				ftInfo.isOutgoing = true;
			}
		}

		if (oldEntry == null) {
			HistoryEntry entry = ftInfo.toHistoryEntry(null);
			// An entry from a blocked sender is still stored, but marked pending.
			entry.pending = rcsMessagingService.isBlockedUri(entry.remoteUri);

			String contributionId = getContributinIdForFileTransfer(ftInfo);
			entry.content2 = contributionId;

			final boolean addEntryToHistory = isSaveEntryToHistoryEnabled(ftInfo.isImageShare);
			Log.log("FileTransferSerializedServiceImpl: handleOnIncomingFileTransfer: entry.content2=", entry.content2, ", addEntryToHistory=",
					addEntryToHistory);

			if (addEntryToHistory) {
				if (ftInfo.isFromIMAP) {
					// Outgoing IMAP entries are visible; incoming ones are visible only when
					// disposition flag 8 is not set.
					entry.visible = entry.outgoing || !entry.hasDispositionFlag(8);
					// sync with any delivery statuses
					if (entry.hasContent2() && entry.outgoing) {
						entry.content7 = UiCommons.updateGroupDeliveryStatus(entry.content7, ftInfo.deliveredUris, ftInfo.seenUris,
								new Uri(myselfUri).getNormalized());
						Log.logToSinks("FileTransferSerializedServiceImpl: handleOnIncomingFileTransfer: content7=", entry.content7);
						RcsGroupChatInfo groupChatInfo = rcsGroupChatServiceImpl.getGroupChatInfo(entry.content2);
						if (groupChatInfo != null) {
							entry.imdnFlags |= UiCommons.getGroupDeliveryState(groupChatInfo.getParticipants().size(), entry.content7);
						}
					}

					// Group entries and incoming one-to-one entries are filed under the sender;
					// outgoing one-to-one entries go under the recipient's toUri.
					String chosenRemoteUri = null;
					if (entry.hasContent2()) { // group message
						chosenRemoteUri = ftInfo.remoteUri;
					} else {
						if (ftInfo.isOutgoing) {
							chosenRemoteUri = ftInfo.toUri;
						} else {
							chosenRemoteUri = ftInfo.remoteUri;
						}
					}
					Log.log("FileTransferSerializedServiceImpl: handleOnIncomingFileTransfer: chosenRemoteUri=", chosenRemoteUri);
					long rowId = HistoryHandler.addChatEntry(oblafenClient.getContentResolver(), myselfUri, chosenRemoteUri, entry);
					if (rowId > -1) {
						markFileTransferAsDelivered(entry);

						if (messageStoreManager != null) {
							messageStoreManager.notifyHistoryChanged(entry);

							// Example: two IMAP files arriving back to back for the same thread
							// give one notifyNewMessage call; a file for another thread in between
							// makes the second notify again.
							final boolean isNewMessageForThisThread = lastOnNewFileThreadId != null && lastOnNewFileThreadId.equals(chosenRemoteUri);
							if (!isNewMessageForThisThread) {
								final boolean isCurrentThread = chosenRemoteUri != null && chosenRemoteUri.equals(messageStoreManager.getCurrentThreadId());
								messageStoreManager.notifyNewMessage(isCurrentThread);
							}
						}

						lastOnNewFileThreadId = chosenRemoteUri;
					}
				} else {
					boolean isSendReadNotification = UserPreferencesHandler.getBooleanSetting(oblafenClient.getContext(),
							"IMDN_ENABLED", true);
					if (!isSendReadNotification) {
						Log.logToSinks("HistoryServiceImpl", ": onInstantMessageReceived isSendReadNotification=",
								isSendReadNotification);

						// With read notifications turned off, disposition bit 8 is cleared and
						// 0x20 set before storing.
						entry.dispositionFlags &= ~8;
						entry.dispositionFlags |= 0x20;
					}
					historyService.addToHistory(entry.remoteUri, entry);
					ThumbnailsEntry thumbnailsEntry = ftInfo.toThumbnailsEntry(null);
					historyService.addThumbnailsEntry(thumbnailsEntry);
				}
			}

			if (!ftInfo.isFromIMAP) {
				// Unlike the fire* methods, these calls are not guarded one by one, so a throwing
				// listener stops the rest.
				for (FileTransferListener listener : getListeners()) {
					listener.onIncomingFileTransfer(ftInfo.ftId);
				}
			}
		} else {
			updateFileTransferInfoHistory(ftInfo, false);
		}
	}

	/**
	 * With FT_WAIT_BEFORE_AUTO_ACCEPT set to "1", handling is handed to TaskScheduler instead of
	 * running on the calling thread. Errors in that scheduled run are outside this try.
	 */
	private void onIncomingFileTransfer(final FileTransferInfo ftInfo) {
		try {
			Log.log("FileTransferSerializedServiceImpl: onIncomingFileTransfer: ftInfo=", ftInfo);

			String waitBeforeHandle = oblafenClient.getConfig("FT_WAIT_BEFORE_AUTO_ACCEPT");
			if ("1".equals(waitBeforeHandle)) {
				Log.logToSinks("FileTransferSerializedServiceImpl: onIncomingFileTransfer: wait before handle");
				TaskScheduler.schedule(new RunnableTask() {
					@Override
					public void doRun() {
						handleOnIncomingFileTransfer(ftInfo);
					}
				}, 0, 500);
			} else {
				handleOnIncomingFileTransfer(ftInfo);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Non-image-share transfers are always stored; image shares only when
	 * RCS_IMAGE_SHARE_SAVE_TO_HISTORY is "1", so a missing config means not stored.
	 */
	private boolean isSaveEntryToHistoryEnabled(boolean isImageFileShare) {
		boolean addEntryToHistory = true;
		if (isImageFileShare) {
			final String prefRcsImageShareSaveToHistory = "RCS_IMAGE_SHARE_SAVE_TO_HISTORY";
			addEntryToHistory = "1".equals(oblafenClient.getConfig(prefRcsImageShareSaveToHistory));
		}
		return addEntryToHistory;
	}


	/**
	 * Returns the contribution id only when it matches a known group chat, and first recreates the
	 * group chat row if it is missing. Otherwise, or on any exception, returns null and the
	 * transfer is treated as one-to-one.
	 */
	private String getContributinIdForFileTransfer(final FileTransferInfo ftInfo) {
		try {
			boolean isGroupMessage = false;
			if (ftInfo.contributionId != null) {
				final String contribIdList[] = rcsGroupChatServiceImpl.getAllGroupChats();
				for (String grContribId : contribIdList) {
					if (ftInfo.contributionId.equals(grContribId)) {
						isGroupMessage = true;
						break;
					}
				}
			}

			Log.log("FileTransferSerializedServiceImpl: onIncomingFileTransfer: found = ", isGroupMessage, " contribId = ", ftInfo.contributionId);
			if (isGroupMessage) {
				GroupChatEntry checkEntry = HistoryHandler.getGroupChatEntry(oblafenClient.getContentResolver(), ftInfo.contributionId);
				if (checkEntry == null) {
					rcsGroupChatServiceImpl.reCreateGroupChatEntryIfNecessary(ftInfo.contributionId, false, System.currentTimeMillis());
				}
				return ftInfo.contributionId;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * With resume enabled the transfer is accepted with a null save path, and the flag is returned
	 * so the caller knows an accept was made.
	 */
	private boolean onIncomingFileTransferPull(FileTransferInfo ftInfo) {
		Log.logToSinks("FileTransferSerializedServiceImpl: onIncomingFileTransferPull: ftid: ", ftInfo.ftId, " remoteUri: ", ftInfo.remoteUri,
				", remoteDisplayName=", ftInfo.remoteDisplayName);
		Log.logToSinks("FileTransferSerializedServiceImpl: onIncomingFileTransferPull: ftid: ", ftInfo.ftId, " name: ", ftInfo.filename, " size: ",
				ftInfo.fileSize, " is outgoing: ", ftInfo.isOutgoing, " isImageShare: ", ftInfo.isImageShare, " thumb size: ",
				(ftInfo.thumb == null ? " null" : ftInfo.thumb.length));

		final boolean isFileTransferResumeEnabled = oblafenClient.getStackConfig().fileTransferResumeEnabled;
		Log.logToSinks("FileTransferSerializedServiceImpl: onIncomingFileTransferPull: isFileTransferResumeEnabled: ", isFileTransferResumeEnabled);

		if (isFileTransferResumeEnabled) {
			nativeAcceptTransfer(ftInfo.ftId, null);
		}

		return isFileTransferResumeEnabled;
	}

	/**
	 * Substring match. Example: pref "image" with "image/png" gives true, and pref "video" with
	 * "image/png" gives false. Pref "video" with "application/pdf" gives true, since any type
	 * without image, audio or video passes every non-null preference.
	 */
	private boolean doesMimeTypeMatchFile(String permittedMimeType, String actualMimeType) {
		if (permittedMimeType == null) {
			return false;
		}

		if (actualMimeType.contains(permittedMimeType)) { // File type is permitted
			return true;
		}

		if (actualMimeType.contains("image") || actualMimeType.contains("audio") || actualMimeType.contains("video")) {
			return false; // this file should not be accepted
		}

		return true;
	}

	/**
	 * Only one preference set is consulted, in the order WiFi, roaming, mobile data. With none of
	 * these connected, the result is false.
	 */
	private boolean getAutoAcceptFromSettings(FileTransferInfo ftInfo) {
		final String mimetype = ftInfo.getMimeType();
		Log.logToSinks("FileTransferSerializedServiceImpl: getAutoAcceptFromSettings: mimeType=", mimetype);

		if (NetworkAccessHelper.isConnectedToWiFi(context)) {
			// check for wifi preferences
			final Set<String> preferences = PreferencesController.getFtAutoAcceptWifiPreference(context);
			Log.logToSinks("FileTransferSerializedServiceImpl: getAutoAcceptFromSettings: ConnectedToWiFi: preferences=", Arrays.toString(preferences
					.toArray()));
			for (String pref : preferences) {
				if (doesMimeTypeMatchFile(pref, mimetype)) {
					return true;
				}
			}
		}
		else if (NetworkAccessHelper.readRoaming(context)) {
			final Set<String> preferences = PreferencesController.getFtAutoAcceptRoamingPreference(context);
			Log.logToSinks("FileTransferSerializedServiceImpl: getAutoAcceptFromSettings: Roaming: preferences=", Arrays.toString(preferences
					.toArray()));
			for (String pref : preferences) {
				if (doesMimeTypeMatchFile(pref, mimetype)) {
					return true;
				}
			}
		}
		else if (ActivityTracker.isDataConnectedNotWifi(context)) {
			final Set<String> preferences = PreferencesController.getFtAutoAcceptMobileDataPreference(context);
			Log.logToSinks("FileTransferSerializedServiceImpl: getAutoAcceptFromSettings: MobileData: preferences=", Arrays.toString(preferences
					.toArray()));
			for (String pref : preferences) {
				if (doesMimeTypeMatchFile(pref, mimetype)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Auto-accepts when every condition holds: device preference on, type allowed by the
	 * network-specific settings, ACS not restricting, roaming permitted and the type check
	 * passing. It also needs a size under the limit. The file is saved under a unique name in the
	 * incoming folder. Returns true only when acceptInternal was called; any exception gives
	 * false.
	 */
	private boolean autoAcceptIfNecessary(final FileTransferInfo ftInfo) {
		try {
			if (ftInfo == null || ftInfo.isImageShare || isRefuseAutoAcceptBecauseOfIMAP(ftInfo)) {
				Log.logToSinks("FileTransferSerializedServiceImpl: autoAcceptIfNecessary: ignore auto accept: ftInfo=", ftInfo);
				if (ftInfo != null) {
					Log.logToSinks("FileTransferSerializedServiceImpl: autoAcceptIfNecessary: ignore auto accept: ftInfo.isImageShare=",
							ftInfo.isImageShare, " ftInfo.isFromIMAP=", ftInfo.isFromIMAP);
				}
				return false;
			}

			// if user set FT auto accept on device ...
			final boolean IS_FT_DEVICE_AUTO_ACCEPT = PreferencesController.getUserPrefFtAutoAccept(context);
			// and data is roaming ...
			final boolean IS_READ_ROAMING = NetworkAccessHelper.readRoaming(context);
			// and Wifi not connected
			final boolean IS_CONNECTED_TO_WIFI = NetworkAccessHelper.isConnectedToWiFi(context);
			// and user set no FT auto accept on roaming...
			final boolean IS_FT_DEVICE_AUTO_ACCEPT_ON_ROAMING = PreferencesController.getUserPrefFtAutoAcceptOnRoaming(context);
			// ... then reject the file

			final boolean IS_ACCEPT_WHILE_ROAMING = (IS_READ_ROAMING && !IS_CONNECTED_TO_WIFI) ? IS_FT_DEVICE_AUTO_ACCEPT_ON_ROAMING : true;

			// Check auto accept setting from ACS. If not set, accept the file. Otherwise, follow the setting
			final String isAcsFtAutoAcceptEnabled = oblafenClient.getConfig("RCS.FT_AUTO_ACCEPT");
			// A missing RCS.FT_AUTO_ACCEPT does not restrict; any value other than "1" does.
			final boolean isAutoAcceptRestricted = (isAcsFtAutoAcceptEnabled != null && !"1".equals(isAcsFtAutoAcceptEnabled));

			final boolean IS_FILETYPE_BLOCKED = UiCommons.isFileTypeAllowed(ftInfo.getFilename());
			final boolean autoAcceptFromSettings = getAutoAcceptFromSettings(ftInfo);

			Log.logToSinks("FileTransferSerializedServiceImpl: autoAccept: isAcsFtAutoAcceptEnabled=", !isAutoAcceptRestricted,
					", acsPrefAutoAcceptFt=", isAcsFtAutoAcceptEnabled, ", userPrefAutoAcceptFt=", IS_FT_DEVICE_AUTO_ACCEPT,
					" ,autoAcceptFromSettings=", autoAcceptFromSettings, ", isFileTypeBlocked=", IS_FILETYPE_BLOCKED, ", userAcceptWhileRoaming=",
					IS_FT_DEVICE_AUTO_ACCEPT_ON_ROAMING, ", acceptWhileRoaming=", IS_ACCEPT_WHILE_ROAMING, ", isRoaming=", IS_READ_ROAMING,
					", isConnectedToWiFi=", IS_CONNECTED_TO_WIFI);

			// auto accept any sticker file transfer
			if (isStickerFT(ftInfo) || (IS_FT_DEVICE_AUTO_ACCEPT && autoAcceptFromSettings && !isAutoAcceptRestricted && IS_ACCEPT_WHILE_ROAMING && !IS_FILETYPE_BLOCKED)) {
				long ftAcceptMaxSize = getFtAutoAcceptMaxSize();
				Log.logToSinks("FileTransferSerializedServiceImpl: autoAcceptFileIfNecessary: ftAcceptMaxSize=", ftAcceptMaxSize, ", fileSize=",
						ftInfo.fileSize);
				// A limit of 0 means no limit; otherwise the size must be strictly below it.
				if (ftAcceptMaxSize == 0 || ftInfo.fileSize < ftAcceptMaxSize) {
					// Keeping only the last path component stops names such as "../x" from leaving
					// the folder; empty, "." and ".." fall back to a localized name.
					String filename = (ftInfo.filename == null) ? null : new File(ftInfo.filename).getName();
					if (TextUtils.isEmpty(filename) || ".".equals(filename) || "..".equals(filename)) {
						filename = context.getString(R.string.incoming_filetransfer_unknown);
					}
					final String incomingFilesFolder = isStickerFT(ftInfo) ? getIncomingStickerFilesFolder(context) : getIncomingFilesFolder(context);
					new File(incomingFilesFolder).mkdirs();
					filename = getAvailableFilename(incomingFilesFolder, filename);
					String fullFilename = incomingFilesFolder + filename;
					HistoryEntry entry = ftInfo.toHistoryEntry(null);
					// The entry is rebuilt from the info, so the deferred-download path applies
					// when its extraFlags is 8.
					acceptInternal(ftInfo.ftId, fullFilename, entry);
					return true;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean isStickerFT(FileTransferInfo ftInfo) {
		return false;
	}
	private static boolean isStickerFT(HistoryEntry entry) {
		return false;
	}

	/**
	 * Sets ftInfo.isOutgoing as a side effect. Refuses only IMAP transfers while
	 * USER_PREF_FIRST_IMAP_SYNC is true (the default); of those, incoming ones are always refused,
	 * outgoing ones only when image or video.
	 */
	private boolean isRefuseAutoAcceptBecauseOfIMAP(final FileTransferInfo ftInfo) {

		ftInfo.isOutgoing = false;
		if (ftInfo.isFromIMAP && ftInfo.remoteUri != null) {
			final Uri ftRemoteUri = new Uri(ftInfo.remoteUri);
			final boolean isOutgoing = ftRemoteUri.isSameUri(oblafenClient.getLocalUserUri());
			if (isOutgoing) {
				ftInfo.isOutgoing = true;
			}
		}

		final HistoryEntry entry = ftInfo.toHistoryEntry(null);
		final boolean isRefused = ftInfo.isFromIMAP
				&& PreferencesController.getBooleanPreference(this.context, "USER_PREF_FIRST_IMAP_SYNC", true, true)
				&& (!ftInfo.isOutgoing || (ftInfo.isOutgoing && (UiCommons.isImageEntry(entry) || UiCommons.isVideoEntry(entry))));

		Log.logToSinks("FileTransferSerializedServiceImpl: isRefuseAutoAcceptBecauseOfIMAP: isRefused=", isRefused);
		return isRefused;
	}

	/**
	 * The ACS value is in kilobytes, with a default of 10240, i.e. 10485760 bytes. A zero from
	 * either source means that source sets no limit; otherwise the smaller limit wins. Example:
	 * ACS 10485760 and user 5000000 give 5000000.
	 */
	private long getFtAutoAcceptMaxSize() {
		final long acsFtAcceptMaxSize = 1024L * oblafenClient.getIntConfig("RCS.FT_WARN_SIZE", 10240);
		final long userPrefFtAcceptMaxSize = PreferencesController.getUserPrefFtAutoAcceptMaxSize(context);
		Log.logToSinks("FileTransferSerializedServiceImpl: getFtAutoAcceptMaxSize: acsFtAcceptMaxSize=", acsFtAcceptMaxSize,
				", userPrefFtAcceptMaxSize=", userPrefFtAcceptMaxSize);
		if (acsFtAcceptMaxSize == 0) {
			return userPrefFtAcceptMaxSize;
		}
		else if (userPrefFtAcceptMaxSize == 0) {
			return acsFtAcceptMaxSize;
		}
		return Math.min(userPrefFtAcceptMaxSize, acsFtAcceptMaxSize);
	}

	/**
	 * Ends with a slash, so callers can append a filename directly.
	 */
	private static String getIncomingFilesFolder(Context context) {
		return "/sdcard/" + context.getString(R.string.ft_folder) + "/";
	}

	/**
	 * The app's private files directory, with a trailing slash for direct concatenation.
	 */
	private static String getIncomingStickerFilesFolder(Context context) {
		return context.getFilesDir() + "/";
	}

	/**
	 * Each candidate is derived from the original name, and numbering starts at 2. Example: with
	 * "photo.jpg" taken, "photo_2.jpg", then "photo_3.jpg" are tried. "notes" becomes "notes_2",
	 * and ".hidden" becomes "_2.hidden" because its dot is at index 0.
	 */
	private static String getAvailableFilename(String incomingFilesFolder, String filename) {
		int i = 1;
		String retFileName = filename;

		while ((new File(incomingFilesFolder + retFileName)).exists()) {
			i++;

			// chop the filename into name and extension
			String noExtensionFileName = filename;
			String extensionWithDot = null;
			int p = filename.lastIndexOf('.');
			if (p >= 0) {
				noExtensionFileName = filename.substring(0, p);
				extensionWithDot = filename.substring(p);
			}

			// build the next filename-candidate
			retFileName = noExtensionFileName + "_" + i;
			if (extensionWithDot != null) {
				retFileName += extensionWithDot;
			}
		}

		return retFileName;
	}

	@Override
	public void acceptLocationPull(String sessionId, String displayName, double latitude, double longitude) {
		Log.logToSinks("FileTransferSerializedServiceImpl: acceptLocationPull: sessionId=", sessionId);
		final boolean isAccepted = nativeAcceptLocationPull(sessionId, displayName, latitude, longitude);
		Log.logToSinks("FileTransferSerializedServiceImpl: acceptLocationPull: isAccepted=", isAccepted);

		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_13, sessionId);
		if (isAccepted) {
			// the entry should be deleted from database
			if (entry != null) {
				int affected = historyService.deleteEntry(entry);
				Log.logToSinks("FileTransferSerializedServiceImpl: acceptLocationPull: deleted=", affected);
				HistoryEntry newEntry = new HistoryEntry();
				newEntry.outgoing = true;

				// add location to entry and db
				LocationShareInfo locationInfo = new LocationShareInfo(sessionId, entry.remoteUri, displayName, latitude, longitude, 100);
				historyService.addLocationToHistory(locationInfo, newEntry);
			}

		}
		else {
			// no location will be sent,
			// just sends normal location, and delete the entry
			if (entry != null) {
				Log.logToSinks("FileTransferSerializedServiceImpl: acceptLocationPull: send a simple location share");
				sendLocationShare(entry.remoteUri, displayName, latitude, longitude);
				historyService.deleteEntry(entry);
			}
		}
	}

	@Override
	public void rejectLocationPull(String sessionId) {
		Log.logToSinks("FileTransferSerializedServiceImpl: rejectLocationPull: sessionId=", sessionId);
		nativeRejectLocationRequest(sessionId);
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_13, sessionId);
		if (entry != null) {
			entry.imdnFlags |= 0x40000;
			historyService.updateHistoryEntry(entry);
		}

	}

	@Override
	public void sendShareLocationToGroup(String sessionId, String placeType, double latitude, double longitude) {
		Log.logToSinks("FileTransferSerializedServiceImpl: sendShareLocationToGroup: sessionId=", sessionId, ", placeType=", placeType,
				", lat=", latitude, ", lng=", longitude);

		String msgId = nativeShareLocationToGroup(sessionId, placeType, latitude, longitude, 100);
		LocationShareInfo locationInfo = new LocationShareInfo(msgId, null, placeType, latitude, longitude, 100);
		HistoryEntry entry = new HistoryEntry();
		entry.outgoing = true;
		entry.content2 = sessionId;
		entry.imdnFlags |= (oblafenClient.getConnectionState() == 256) ? HistoryEntry.FLAG_2048
				: HistoryEntry.FLAG_4096;
		historyService.addLocationToHistory(locationInfo, entry);

		Log.logToSinks("FileTransferSerializedServiceImpl: sendShareLocationToGroup: msgId=", msgId);
	}

	@Override
	public void resumeFileTransfer(String ftId) {
		Log.logToSinks("FileTransferSerializedServiceImpl: resumeFileTransfer: ftId=", ftId);
		FileTransferInfo info = nativeResumeFileTransfer(ftId);
		Log.logToSinks("FileTransferSerializedServiceImpl: resumeFileTransfer: result: info=", info);
		if (info == null) {
			HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_8, ftId);
			if (entry != null) {
				entry.content6 = null;
				entry.errorCode = -1;
				historyService.updateHistoryEntry(entry);
			}
		} else {
			onFileTransferProgress(info);
		}
	}

	/**
	 * The thumbnail row is stored before the state event, so listeners reacting to it can already
	 * read it.
	 */
	private void onFileTransferThumbLoaded(FileTransferInfo fileTransferInfo) {
		Log.logToSinks("FileTransferSerializedServiceImpl: onFileTransferThumbLoaded: state=", fileTransferInfo.state);
		fileTransferInfo.remoteUri = oblafenClient.reformatUriIfNeeded(fileTransferInfo.remoteUri);
		ThumbnailsEntry thumbnailsEntry = fileTransferInfo.toThumbnailsEntry(null);
		historyService.addThumbnailsEntry(thumbnailsEntry);
		fireFileTransferStateChangedEvent(fileTransferInfo);
	}

	/**
	 * State 4 on a non-IMAP transfer also fires a successful completion with error code -1.
	 */
	private void onFileTransferStateChange(FileTransferInfo fileTransferInfo) {
		fileTransferInfo.remoteUri = oblafenClient.reformatUriIfNeeded(fileTransferInfo.remoteUri);
		Log.logToSinks("FileTransferSerializedServiceImpl: onFileTransferStateChange: state=", fileTransferInfo.state, ", isOutgoing=",
				fileTransferInfo.isOutgoing, ", isResume=", fileTransferInfo.isResume, ", ftInfo.contributionId=", fileTransferInfo.contributionId,
				", ftInfo=", fileTransferInfo);

		fireFileTransferStateChangedEvent(fileTransferInfo);

		if (fileTransferInfo.state == 4 && !fileTransferInfo.isFromIMAP) {
			fireOnFileTransferCompleteEvent(fileTransferInfo, true, -1);
		}
		debugGetQueuedFTids();
	}

	private void onFileTransferProgress(FileTransferInfo fileTransferInfo) {
		fireFileTransferProgressEvent(fileTransferInfo.ftId, fileTransferInfo.getProgressPercent());
	}

	private void onUnknownFileTransferFailed(String ftId, int errorCode) {

	}

	/**
	 * Error code 10 only records a missed entry; no listener event follows. Code 100 is stored on
	 * the info. Every other code fires a state change and a failed completion, and state 8 also
	 * fires the failed event.
	 */
	private void onFileTransferFailed(FileTransferInfo fileTransferInfo, int errorCode) {
		Log.logToSinks("FileTransferSerializedServiceImpl: onFileTransferFailed: ftid: ", fileTransferInfo.ftId, " errorCode: ", errorCode);

		fileTransferInfo.remoteUri = oblafenClient.reformatUriIfNeeded(fileTransferInfo.remoteUri);

		if (errorCode == 10) {
			onFileTransferMissed(fileTransferInfo);
			return;
		}
		else if (errorCode == 100) {
			fileTransferInfo.errorCode = errorCode;
		}

		fireFileTransferStateChangedEvent(fileTransferInfo);
		fireOnFileTransferCompleteEvent(fileTransferInfo, false, errorCode);
		if (fileTransferInfo.state == 8) {
			Log.logToSinks("FileTransferSerializedServiceImpl: onFileTransferFailed: ftid: ", fileTransferInfo.ftId, " FAILED AND DIFFERED ");
			fireFileTransferFailedEvent(fileTransferInfo);
		}
	}

	/**
	 * The entry is stored visible, and marked pending when the sender is blocked.
	 */
	private void onFileTransferMissed(FileTransferInfo fileTransferInfo) {
		fileTransferInfo.remoteUri = oblafenClient.reformatUriIfNeeded(fileTransferInfo.remoteUri);
		Log.logToSinks("FileTransferSerializedServiceImpl: onFileTransferMissed: errorCode=", fileTransferInfo.errorCode);
		HistoryEntry entry = fileTransferInfo.toHistoryEntry(null);
		entry.visible = true;
		entry.pending = rcsMessagingService.isBlockedUri(fileTransferInfo.remoteUri);
		historyService.addToHistory(fileTransferInfo.remoteUri, entry);
	}

	/**
	 * Push requests are accepted with no check of the sender.
	 */
	private void onLocationPushRequest(String remoteUri, String sessionId) {
		Log.logToSinks("FileTransferSerializedServiceImpl: onLocationPushRequest: remote=", remoteUri, ", session=", sessionId);
		nativeAcceptLocationPush(sessionId);
	}

	/**
	 * Stored as an incoming entry already flagged delivered.
	 */
	private void onLocationPushComplete(LocationShareInfo info) {
		Log.logToSinks("FileTransferSerializedServiceImpl: onLocationPushComplete: remote=", info.remoteUri);
		HistoryEntry entry = new HistoryEntry();
		entry.outgoing = false;
		entry.imdnFlags |= HistoryEntry.FLAG_DELIVERED;
		historyService.addLocationToHistory(info, entry);
	}

	/**
	 * A message id already in history is ignored. A blocked sender's push is only logged. A failed
	 * block check counts as not blocked.
	 */
	private void onLocationPushReceived(LocationShareInfo info, int dispositionFlags) {
		try {
			if (HistoryHandler.messageExists(oblafenClient.getContentResolver(), info.msgId)) {
				return;
			}

			info.remoteUri = oblafenClient.reformatUriIfNeeded(info.remoteUri);
			Log.logToSinks("FileTransferSerializedServiceImpl: onLocationPushReceived: remote=", info.remoteUri, ", dispositionFlags=", dispositionFlags);
			boolean isBlocked = false;
			try {
				isBlocked = rcsMessagingService.isBlockedUri(info.remoteUri);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			if (isBlocked) {
				Log.logToSinks("FileTransferSerializedServiceImpl: onLocationPushReceived: isBlocked=" + isBlocked);
			}
			else {
				HistoryEntry historyEntry = new HistoryEntry();
				historyEntry.outgoing = false;

				historyEntry.dispositionFlags = dispositionFlags;

				boolean isSendReadNotification = UserPreferencesHandler.getBooleanSetting(oblafenClient.getContext(),
						"IMDN_ENABLED", true);
				if (!isSendReadNotification) {
					Log.logToSinks("FileTransferSerializedServiceImpl", ": onLocationPushReceived isSendReadNotification=", isSendReadNotification);

					historyEntry.dispositionFlags &= ~8;
					historyEntry.dispositionFlags |= 0x20;
				}

				historyService.addLocationToHistory(info, historyEntry);
			}

		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The request is always stored. For a blocked requester it is rejected at once and stored
	 * visible with flag 0x40000; otherwise it is stored invisible.
	 */
	private void onLocationPullRequest(String remoteUri, String sessionId, int dispositionFlags) {
		try {
			remoteUri = oblafenClient.reformatUriIfNeeded(remoteUri);

			boolean isBlocked = false;
			try {
				isBlocked = rcsMessagingService.isBlockedUri(remoteUri);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			Log.logToSinks("FileTransferSerializedServiceImpl: onLocationPullRequest: remoteUri=", remoteUri, ", session=", sessionId,
					", isBlocked=", isBlocked);
			HistoryEntry entry = new HistoryEntry();
			entry.type = HistoryEntry.TYPE_13;
			entry.outgoing = false;
			entry.messageId = sessionId;
			entry.dispositionFlags = dispositionFlags;
			entry.remoteUri = remoteUri;

			entry.timestamp = System.currentTimeMillis();

			if (isBlocked) {
				rejectLocationPull(sessionId);
				entry.imdnFlags |= 0x40000;
				entry.visible = true;
			}
			else {
				entry.visible = false;
			}

			Log.logToSinks("FileTransferSerializedServiceImpl: onLocationPullRequest: entry.remoteUri=", entry.remoteUri, ", entry.msgType=", entry.type,
					", entry.content2 = ", entry.content2, ", entry.read = ", entry.visible);

			historyService.addToHistory(remoteUri, entry);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Marks the TYPE_11 entry with this session id delivered, if it exists.
	 */
	private void onLocationShareSuccessful(String remoteUri, String sessionId) {
		try {
			remoteUri = oblafenClient.reformatUriIfNeeded(remoteUri);
			Log.logToSinks("FileTransferSerializedServiceImpl: onLocationShareSuccessful: remoteUri=", remoteUri, ", sessionId=", sessionId);

			final HistoryEntry historyEntry = historyService.getHistoryEntry(HistoryEntry.TYPE_11, sessionId);
			if (historyEntry != null) {
				historyEntry.imdnFlags |= HistoryEntry.FLAG_DELIVERED;
				historyService.updateHistoryEntry(historyEntry);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * With connection state 256 the entry's flags are replaced by FLAG_2; otherwise FLAG_4096 is
	 * added.
	 */
	private void onLocationShareFailed(String remoteUri, String sessionId) {
		try {
			Log.logToSinks("FileTransferSerializedServiceImpl: onLocationShareFailed: remoteUri=", remoteUri, ", sessionId=", sessionId);

			final HistoryEntry historyEntry = historyService.getHistoryEntry(HistoryEntry.TYPE_11, sessionId);
			if (historyEntry != null) {
				if (oblafenClient.getConnectionState() == 256) {
					historyEntry.imdnFlags = HistoryEntry.FLAG_2;
				}
				else {
					historyEntry.imdnFlags |= HistoryEntry.FLAG_4096;
				}
				historyService.updateHistoryEntry(historyEntry);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The original TYPE_13 request gets flag 0x80000, and the received location is stored as a new
	 * incoming entry.
	 */
	private void onLocationPulled(LocationShareInfo info) {
		info.remoteUri = oblafenClient.reformatUriIfNeeded(info.remoteUri);
		Log.logToSinks("FileTransferSerializedServiceImpl: onLocationPulled: remoteUri=", info.remoteUri);
		String sessionId = info.msgId;

		// add to history
		HistoryEntry entry = historyService.getHistoryEntry(HistoryEntry.TYPE_13, sessionId);
		if (entry != null) {
			entry.imdnFlags |= 0x80000;
			historyService.updateHistoryEntry(entry);
		}

		HistoryEntry newEntry = new HistoryEntry();
		newEntry.outgoing = false;
		historyService.addLocationToHistory(info, newEntry);
	}

	/**
	 * Duplicates are detected by remoteResource, which is also kept in content5. The entry is
	 * outgoing only when the sender string equals the local uri exactly.
	 */
	private void onGroupLocationPushed(String contributionId, String remoteResource, LocationShareInfo locationShareInfo, int dispositionFlags,
			long timestamp) {
		if (HistoryHandler.messageExists(oblafenClient.getContentResolver(), remoteResource)) {
			return;
		}

		Log.logToSinks("FileTransferSerializedServiceImpl: onGroupLocationPushed: grChContribId=", contributionId, " imdnMessageId=", remoteResource,
				" remoteUri=", locationShareInfo.remoteUri, ", timestamp=", timestamp);
		HistoryEntry entry = new HistoryEntry();
		entry.outgoing = locationShareInfo.remoteUri.equals(oblafenClient.getLocalUserUri());
		entry.pending = rcsMessagingService.isBlockedUri(locationShareInfo.remoteUri);
		entry.content2 = contributionId;
		entry.content5 = remoteResource;
		entry.dispositionFlags = dispositionFlags;
		entry.timestamp = timestamp;

		boolean isSendReadNotification = UserPreferencesHandler.getBooleanSetting(oblafenClient.getContext(),
				"IMDN_ENABLED", true);
		if (!isSendReadNotification) {
			Log.logToSinks("FileTransferSerializedServiceImpl", ": onGroupLocationPushed isSendReadNotification=", isSendReadNotification);

			entry.dispositionFlags &= ~8;
			entry.dispositionFlags |= 0x20;
		}

		historyService.addLocationToHistory(locationShareInfo, entry);
	}

	/**
	 * The message is skipped when remoteResource is already stored. A sender matching the local
	 * user makes it outgoing, and a one-to-one outgoing message is filed under the to uri. Group
	 * entries merge the delivered and seen uris into content7. Notification follows the same
	 * once-per-thread rule as IMAP files and shares lastOnNewFileThreadId with them.
	 */
	private void onIMAPLocationPushed(String remoteResource, String from, String to, String contributionId, LocationShareInfo locationShareInfo,
			int dispositionFlags, int imdnFlags, long timestamp, String[] deliveredUris, String[] seenUris) {

		if (HistoryHandler.messageExists(oblafenClient.getContentResolver(), remoteResource)) {
			return;
		}

		Log.logToSinks("FileTransferSerializedServiceImpl: onIMAPLocationPushed: imdnMessageId=", remoteResource, ", dispositionFlags=",
				dispositionFlags, ", imdn=", imdnFlags, ", from=", from, ", to=", to, ", contributionId=", contributionId, ", timestamp=",
				timestamp, ", deliveredUris=", deliveredUris, ", displayedUris=", seenUris);
		final String addressableRemoteUri = oblafenClient.reformatUri(from);
		final String addressableToUri = oblafenClient.reformatUri(to);

		final String myselfUri = oblafenClient.getLocalUserUri();
		String remoteUri = addressableRemoteUri;
		boolean isOutgoing = false;

		Uri firstUri = new Uri(addressableRemoteUri);

		final boolean isOutgoingWithToUri = firstUri.isSameUri(myselfUri);
		if (isOutgoingWithToUri) {
			isOutgoing = true;
			if (TextUtils.isEmpty(contributionId)) {
				remoteUri = addressableToUri;
			}
		}

		HistoryEntry entry = new HistoryEntry();
		entry.remoteUri = remoteUri;
		entry.content2 = contributionId;
		entry.outgoing = isOutgoing;
		entry.pending = rcsMessagingService.isBlockedUri(locationShareInfo.remoteUri);
		entry.content5 = remoteResource;
		entry.imdnFlags |= imdnFlags;
		entry.dispositionFlags = dispositionFlags;

		entry.visible = isOutgoing || !entry.hasDispositionFlag(8);
		entry.timestamp = timestamp;

		// sync with any delivery statuses
		if (entry.hasContent2()) {
			entry.content7 = UiCommons.updateGroupDeliveryStatus(entry.content7, deliveredUris, seenUris, new Uri(myselfUri).getNormalized());
			Log.logToSinks("FileTransferSerializedServiceImpl: onIMAPLocationPushed: content7=", entry.content7);
			RcsGroupChatInfo groupChatInfo = rcsGroupChatServiceImpl.getGroupChatInfo(entry.content2);
			if (groupChatInfo != null) {
				entry.imdnFlags |= UiCommons.getGroupDeliveryState(groupChatInfo.getParticipants().size(), entry.content7);
			}
		}
		entry.type = HistoryEntry.TYPE_11;

		if (locationShareInfo != null) {
			// Falls back to the info's uri, then to the local uri when still empty, so the entry
			// always has a remote uri.
			if (entry.remoteUri == null) {
				entry.remoteUri = locationShareInfo.remoteUri;
			}
			if (entry.remoteUri == null || entry.remoteUri.length() == 0) {

				entry.remoteUri = oblafenClient.getLocalUserUri();
			}

			entry.content = locationShareInfo.toString();
			entry.messageId = locationShareInfo.msgId;
		}

		entry.remoteDisplayName = null;

		// A missing timestamp (0) becomes the current time.
		if (entry.timestamp == 0) {
			entry.timestamp = System.currentTimeMillis();
		}

		boolean isSendReadNotification = UserPreferencesHandler.getBooleanSetting(oblafenClient.getContext(),
				"IMDN_ENABLED", true);
		if (!isSendReadNotification) {
			Log.logToSinks("FileTransferSerializedServiceImpl", ": onIMAPLocationPushed isSendReadNotification=", isSendReadNotification);

			entry.dispositionFlags &= ~8;
			entry.dispositionFlags |= 0x20;
		}

		long addedRowId = HistoryHandler.addChatEntry(oblafenClient.getContentResolver(), myselfUri, remoteUri, entry);

		Log.logToSinks("FileTransferSerializedServiceImpl: onIMAPLocationPushed: remoteUri=", remoteUri, ", isOutgoing=", isOutgoing,
				", addedRowId=", addedRowId);
		if (addedRowId > -1) {
			markFileTransferAsDelivered(entry);

			if (messageStoreManager != null) {
				messageStoreManager.notifyHistoryChanged(entry);

				final boolean isNewMessageForThisThread = lastOnNewFileThreadId != null && lastOnNewFileThreadId.equals(remoteUri);
				if (!isNewMessageForThisThread) {
					final boolean isCurrentThread = remoteUri != null && remoteUri.equals(messageStoreManager.getCurrentThreadId());
					messageStoreManager.notifyNewMessage(isCurrentThread);
				}
			}

			lastOnNewFileThreadId = remoteUri;
		}
	}

	/**
	 * The remoteUri argument serves as the duplicate-check id and is stored in content5; direction
	 * comes from the info's remoteUri.
	 */
	private void onChatLocationPushed(String remoteUri, LocationShareInfo locationShareInfo, int dispositionFlags, long timestamp) {
		if (HistoryHandler.messageExists(oblafenClient.getContentResolver(), remoteUri)) {
			return;
		}

		Log.logToSinks("FileTransferSerializedServiceImpl: onChatLocationPushed: remoteUri=", locationShareInfo.remoteUri, ", imdnMessageId=",
				remoteUri, ", dispositionFlags=", dispositionFlags, ", timestamp=", timestamp);
		HistoryEntry entry = new HistoryEntry();
		entry.outgoing = locationShareInfo.remoteUri.equals(oblafenClient.getLocalUserUri());
		entry.pending = rcsMessagingService.isBlockedUri(locationShareInfo.remoteUri);
		entry.content5 = remoteUri;
		entry.dispositionFlags = dispositionFlags;
		entry.timestamp = timestamp;

		boolean isSendReadNotification = UserPreferencesHandler.getBooleanSetting(oblafenClient.getContext(),
				"IMDN_ENABLED", true);
		if (!isSendReadNotification) {
			Log.logToSinks("FileTransferSerializedServiceImpl", ": onChatLocationPushed isSendReadNotification=", isSendReadNotification);

			entry.dispositionFlags &= ~8;
			entry.dispositionFlags |= 0x20;
		}

		historyService.addLocationToHistory(locationShareInfo, entry);
	}

	/**
	 * A null info is only logged.
	 */
	private void onFileTransferDeferredState(FileTransferInfo ftInfo) {
		Log.logToSinks("FileTransferSerializedServiceImpl: onFileTransferDeferredState");
		if (ftInfo != null) {
			Log.logToSinks("FileTransferSerializedServiceImpl: onFileTransferDeferredState: state = ", ftInfo.state);
			ftInfo.remoteUri = oblafenClient.reformatUriIfNeeded(ftInfo.remoteUri);
			onFileTransferStateChange(ftInfo);
		}
	}

	@Override
	public String sendLocationShare(String remoteUri, String displayName, double latitude, double longitude) {
		Log.logToSinks("FileTransferSerializedServiceImpl: sendLocationShare: uri=", remoteUri);
		String msgId = nativePushLocation(remoteUri, displayName, latitude, longitude);
		HistoryEntry entry = new HistoryEntry();
		entry.outgoing = true;
		entry.imdnFlags |= (oblafenClient.getConnectionState() == 256) ? HistoryEntry.FLAG_2048
				: HistoryEntry.FLAG_4096;

		LocationShareInfo locationInfo = new LocationShareInfo(msgId, remoteUri, displayName, latitude, longitude, 100);

		historyService.addLocationToHistory(locationInfo, entry);

		return msgId;
	}

	@Override
	public String sendLocationShareToChat(String uri, String displayName, double latitude, double longitude) {
		Log.logToSinks("FileTransferSerializedServiceImpl: sendLocationShareToChat: jstrName=", displayName, ", uri=", uri);
		String sessionId = nativeShareLocationToChat(uri, displayName, latitude, longitude, 100);
		final HistoryEntry entry = new HistoryEntry();
		entry.outgoing = true;
		entry.imdnFlags |= (oblafenClient.getConnectionState() == 256) ? HistoryEntry.FLAG_2048
				: HistoryEntry.FLAG_4096;
		LocationShareInfo locationInfo = new LocationShareInfo(sessionId, uri, displayName, latitude, longitude, 100);
		historyService.addLocationToHistory(locationInfo, entry);

		Log.logToSinks("FileTransferSerializedServiceImpl: sendLocationShareToChat: sessionId =", sessionId);
		return sessionId;
	}

	@Override
	public String sendLocationPull(String remoteUri) {
		Log.logToSinks("FileTransferSerializedServiceImpl: sendLocationPull: remoteUri=", remoteUri);
		String msgId = nativePullLocation(remoteUri);

		HistoryEntry entry = new HistoryEntry();
		entry.type = HistoryEntry.TYPE_13;
		entry.messageId = msgId;
		entry.remoteUri = remoteUri;
		entry.timestamp = System.currentTimeMillis();
		entry.imdnFlags |= 0x100000;
		historyService.addToHistory(remoteUri, entry);
		return msgId;
	}

	@Override
	public boolean isFtHttpAvailable() {
		Log.logToSinks("FileTransferSerializedServiceImpl: isFtHttpAvailable=", isFtHttpAvailable);
		return isFtHttpAvailable;
	}

	/**
	 * Transfers without a contribution id are ignored here.
	 */
	private void onIncomingGroupFile(FileTransferInfo ftInfo) {
		try {
			Log.logToSinks("FileTransferSerializedServiceImpl: onIncomingGroupFile: ftInfo=", ftInfo, ", contribId=", ftInfo.contributionId);
			if (ftInfo.contributionId != null) {
				onIncomingFileTransfer(ftInfo);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public String addFileToGroupChat(String grChatContributionId, final String filepath) {
		Log.logToSinks("FileTransferSerializedServiceImpl: addFileToGroupChat: groupChatContribId=", grChatContributionId, ", filepath=", filepath);
		String ftId = nativeSendGroupFile(grChatContributionId, filepath, getThumbnail(filepath));

		if (oblafenClient.getStackConfig().fileUploadNotification) {
			if (ftId != null) {
				Toast.makeText(context, R.string.ft_notification_upload_started, Toast.LENGTH_SHORT).show();
			}
		} else {
			addHistoryEntryFromFtId(ftId, true, System.currentTimeMillis());
		}

		Log.logToSinks("FileTransferSerializedServiceImpl: addFileToGroupChat: ftId=", ftId);

		return ftId;
	}

	@Override
	public void onConnectionStateChanged(int state) {
		super.onConnectionStateChanged(state);
		Log.log("FileTransferSerializedServiceImpl: onConnectionStateChanged: connectionState=", state);
	}

	/**
	 * Ignored when the stack config disables chat. In upload-notification mode this is where the
	 * deferred history entry for a send is created. Otherwise the existing row only gets the new
	 * timestamp, and a missing row ends the call.
	 */
	private void onFileTransferTimestampUpdated(FileTransferInfo ftInfo, long timestamp) {
		try {
			Log.logToSinks("FileTransferSerializedServiceImpl: onFileTransferTimestampUpdated: ftInfo.ms=", ftInfo.msgId + ", timestamp=", timestamp);

			StackConfig config = oblafenClient.getStackConfig();
			if (config != null && !config.chatEnabled) {
				Log.logToSinks("FileTransferSerializedServiceImpl: onFileTransferTimestampUpdated: chat disabled");
				return;
			}

			if (oblafenClient.getStackConfig().fileUploadNotification) {
				addHistoryEntryFromFtId(ftInfo.ftId, true, timestamp);
			} else {
				HistoryEntry oldEntry = historyService.getHistoryEntry(HistoryEntry.TYPE_8, ftInfo.ftId);
				if (oldEntry == null) {
					Log.logToSinks("FileTransferSerializedServiceImpl: onFileTransferTimestampUpdated: old entry not found");
					return;
				}

				HistoryEntry entry = ftInfo.toHistoryEntry(oldEntry);
				if (entry == null) {
					Log.logToSinks("FileTransferSerializedServiceImpl: onFileTransferTimestampUpdated: new entry null");
					return;
				}

				entry.timestamp = timestamp;

				boolean isUpdated = historyService.updateHistoryEntry(entry);
				Log.logToSinks("FileTransferSerializedServiceImpl: onFileTransferTimestampUpdated: isUpdated=", isUpdated);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void broadCastIntent(int progress) {
	}

	// //////////////////// native methods /////////////////
	private static native boolean nativeInit();

	/**
	 * Native keeps a reference to this service.
	 */
	private static native void nativeAttach(Object filetransferService, Object oblafenService);

	/**
	 * Static and synchronized, so it locks on the class object.
	 */
	private static synchronized native void nativeDetach(Object filetransferService);

	// add a file and start send/receive
	private native String nativeAddFile(String filepath, String remoteUri, int isImageShare, byte[] thumb);

	// interrupt a file transfer whatever the state is (sending, receiving, ...)
	private native boolean nativeCancelTransfer(String ftId);

	// accept a file transfer if a file is send to you
	private native boolean nativeAcceptTransfer(String ftId, String saveAsPath);

	// reject a file transfer if a file is send to you
	private native boolean nativeRejectTransfer(String ftId);

	/**
	 * acceptInternal passes the entry's content4 as fileUrl and content5 as fileKey.
	 */
	private native boolean nativeDownloadDeferred(String ftId, String remoteUri, String saveAsPath, String fileUrl, String fileKey);

	private native FileTransferInfo nativeGetTransfer(String ftId);

	private native FileTransferInfo nativeGetResumableTransfer(String ftId);

	private native String nativeStateToString(int state);

	// send location
	private native String nativePushLocation(String remote, String jstrName, double latitude, double longitude);

	// request a send location
	private native String nativePullLocation(String remote);

	private native boolean nativeAcceptLocationPull(String sessionId, String jstrName, double latitude, double longitude);

	private native boolean nativeAcceptLocationPush(String sessionId);

	private native void nativeRejectLocationRequest(String sessionId);

	private native String nativeShareLocationToChat(String remote, String jstrName, double latitude, double longitude, double accuracy);

	private native String nativeShareLocationToGroup(String grChatId, String jstrName, double latitude, double longitude, double accuracy);

	/**
	 * Sends to one chat uri tagged with a group contribution id; it is called once per uri.
	 */
	private native String nativeSendFileGroup(String filepath, String chatUri, final String groupContributionId, int isImageShare, byte[] thumb);

	/**
	 * Sends to the group identified by its contribution id in one call.
	 */
	private native String nativeSendGroupFile(String groupChatContribId, String filepath, byte[] thumb);

	private native boolean nativeDiskSpaceCheck(String ftId, String inMemoryFilePath);

	/**
	 * The ids of the transfers native is currently handling.
	 */
	private native String[] nativeGetCallIds();

	private native FileTransferInfo nativeResumeFileTransfer(String ftId);

	private native boolean nativeCanResume(String ftId);

	private native boolean nativeIsFtHttpAvailable();

}
