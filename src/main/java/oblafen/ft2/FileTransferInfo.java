/*
 * Holds the mutable state of one file transfer and converts it to the forms other code stores or
 * sends. writeToParcel and FileTransferInfoCreator, reached through CREATOR, write and read the
 * same fields in the same order. toHistoryEntry and fromHistoryEntry map fields onto HistoryEntry
 * columns and back, and toThumbnailsEntry stores the thumbnail separately, keyed by ftId. The
 * state field takes the STATE_ constants, and isFinished treats successful, failed and forbidden
 * as final; thumbLength is kept in step with thumb because the parcel reader uses it to decide
 * whether a thumbnail is present.
 */
package oblafen.ft2;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import java.io.Serializable;

import oblafen.Uri;
import oblafen.history.HistoryEntry;
import oblafen.history.ThumbnailsEntry;

public class FileTransferInfo implements Parcelable, Serializable {

	private static final long serialVersionUID = -8186726607015800729L;
	public static final int PREVIEW_THUM_SIZE = 96;
	/**
	 * Values for state; they travel unchanged through the parcel and through
	 * HistoryEntry.extraFlags.
	 */
	public static final int STATE_QUEUED = 1;
	public static final int STATE_PENDING = 2;
	public static final int STATE_ACTIVE = 3;
	public static final int STATE_SUCCESSFUL = 4;
	public static final int STATE_FAILED = 5;
	public static final int STATE_FORBIDDEN = 6;
	public static final int STATE_ACCEPTING = 7;
	public static final int STATE_DEFERRED = 8;
	public static final int STATE_SUCCESSFUL_NOT_RECEIVE = 9;
	
	/**
	 * Identifies the transfer: it becomes HistoryEntry.messageId and ThumbnailsEntry.sessionKey,
	 * and fromHistoryEntry restores it from messageId.
	 */
	public String ftId;
	
	public String deferredUrl;
	public String msgId;
	
	public String remoteUri;
	public String remoteDisplayName;
	public String filepath;
	public String filename;
	public String mimeType;
	public long fileSize;
	public long transferredSize;
	public boolean isOutgoing;
	public boolean isImageShare;
	public int errorCode;
	public byte[] thumb;
	public long speedKbps;
	public long etaSeconds;
	public String contributionId;
	public boolean isResume;
	public boolean isGroupChat;
	
	public String toUri;
	public boolean isFromIMAP;
	/**
	 * When above zero, a new history entry uses it as its timestamp; otherwise the current time is
	 * taken.
	 */
	public long timeStamp;
	
	// IMDN flags
	public int imdn;
	
	// Disposition flags
	public int dispositionFlags;
	
	// File Transfer state
	public int state;
	
	// Thumbnail length
	int thumbLength = 0;
			
	/**
	 * Neither this nor deliveredUris is written to the parcel or to history, so copies made
	 * through those paths carry null here.
	 */
	public String[] seenUris;
	
	public String[] deliveredUris;
	
	/**
	 * Leaves every field at its default, so state is 0, which matches no STATE_ constant;
	 * FileTransferInfoCreator and fromHistoryEntry fill the fields afterwards.
	 */
	public FileTransferInfo() {
	}

	public boolean isImageShare() {
		return isImageShare;
	}

	public String getFilename() {
		return filename;
	}

	public String getMimeType() {
		return mimeType;
	}

	public long getFileSize() {
		return fileSize;
	}

	/**
	 * Builds a new Uri on each call from remoteUri and remoteDisplayName, and returns null without
	 * a remote URI even if a display name is set.
	 */
	public Uri getRemoteUri() {
		if (remoteUri == null)
			return null;
		return new Uri(remoteUri, remoteDisplayName);
	}

	/**
	 * Only states 4, 5 and 6 count as finished; queued, pending, active, accepting, deferred and
	 * STATE_SUCCESSFUL_NOT_RECEIVE do not.
	 */
	public boolean isFinished() {
		return state == STATE_SUCCESSFUL || state == STATE_FAILED || state == STATE_FORBIDDEN;
	}

	/**
	 * Uses long division, so the result is truncated to a whole percent: 1 of 3 bytes gives 100/3
	 * = 33, returned as 33.0. A zero fileSize returns 0 rather than dividing by zero.
	 */
	public double getProgressPercent() {
		if (fileSize == 0)
			return 0;
		return (100L * transferredSize) / fileSize;
	}

	public FileTransferInfo(boolean isImageShare, int state, String id, String remoteUri, String remoteDisplayName, String filepath, String filename,
			long fileSize, long transferredSize, boolean isOutgoing, int errorCode, byte[] thumb, String mimeType) {
		Log.logToSinks("FileTransferInfo: FileTransferInfo: transferred: ", Long.valueOf(transferredSize), " size: ", Long.valueOf(fileSize),
				" thumb size : ", thumb == null ? "null" : Integer.valueOf(thumb.length));

		this.state = state;
		this.ftId = id;
		this.remoteUri = remoteUri;
		this.remoteDisplayName = remoteDisplayName;
		this.filepath = filepath;
		this.filename = filename;
		this.mimeType = mimeType;
		this.fileSize = fileSize;
		this.transferredSize = transferredSize;
		this.isOutgoing = isOutgoing;
		this.errorCode = errorCode;
		this.isImageShare = isImageShare;
		this.thumb = thumb;
		// thumbLength mirrors thumb so that the parcel reader, which keeps the thumbnail only when
		// thumbLength is above zero, sees the same thing; an empty array also gives 0.
		if(thumb!=null)
			this.thumbLength = thumb.length;
		else
			this.thumbLength = 0;
	}

	/**
	 * Only the remote URI, path and id are set, and the state starts as active; thumb is null and
	 * thumbLength stays 0.
	 */
	public FileTransferInfo(String remoteUri, String filepath, String ftId) {
		this.remoteUri = remoteUri;
		this.filepath = filepath;
		this.ftId = ftId;
		this.state = STATE_ACTIVE;
	}

	// The accessors under the names the transfer screens use.
	public String getFilePath() {
		return getFilepath();
	}

	public String getFilepath() {
		return filepath;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the wire format: FileTransferInfoCreator.readFromParcel reads the same
	 * sequence, so any field added, removed or moved must change both. Booleans go as 1 or 0.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deferredUrl);
		dest.writeString(msgId);
		dest.writeInt(state);
		dest.writeInt(imdn);
		dest.writeInt(dispositionFlags);
		dest.writeString(ftId);
		dest.writeString(remoteUri);
		dest.writeString(remoteDisplayName);
		dest.writeString(filepath);
		dest.writeString(filename);
		dest.writeString(mimeType);
		dest.writeLong(fileSize);
		dest.writeLong(transferredSize);
		dest.writeInt(isOutgoing ? 1 : 0);
		dest.writeInt(isImageShare ? 1 : 0);
		dest.writeInt(errorCode);
		dest.writeLong(speedKbps);
		dest.writeLong(etaSeconds);
		dest.writeString(contributionId);
		dest.writeInt(isResume ? 1 : 0);
		dest.writeInt(isGroupChat ? 1 : 0);
		dest.writeInt(thumbLength);
		// writeByteArray writes its own length ahead of the bytes, with a marker for null, so the
		// reader's createByteArray consumes it whatever thumbLength says.
		dest.writeByteArray(thumb);
		dest.writeString(toUri);
		dest.writeInt(isFromIMAP ? 1 : 0);
		dest.writeLong(timeStamp);		
		
	}

	public static final Parcelable.Creator<FileTransferInfo> CREATOR = new FileTransferInfoCreator();

	/**
	 * Builds a debug summary for logs, not a format any method here parses back.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("{");
		b.append("FileTransferInfo: ");
		b.append("ftId");
		b.append("=");
		b.append(ftId);
		b.append(", ");
		b.append("remoteUri");
		b.append("=");
		b.append(remoteUri);
		b.append(", ");
		b.append("toUri");
		b.append("=");
		b.append(toUri);
		b.append(", ");
		b.append("isFromIMAP");
		b.append("=");
		b.append(isFromIMAP);
		b.append(", ");
		b.append("fileName");
		b.append("=");
		b.append(filename);
		b.append(", ");
		b.append("fileSize");
		b.append("=");
		b.append(fileSize);
		b.append(", ");
		b.append("filePath");
		b.append("=");
		b.append(filepath);
		b.append(", ");
		b.append("isOutgoing");
		b.append("=");
		b.append(isOutgoing);
		b.append(", ");
		b.append("isImageShare");
		b.append("=");
		b.append(isImageShare);
		b.append(", ");
		b.append("isGroupChat");
		b.append("=");
		b.append(isGroupChat);
		b.append(", ");
		b.append("state");
		b.append("=");
		b.append(state);
		b.append(", ");
		b.append("contributionId");
		b.append("=");
		b.append(contributionId);
		b.append(", ");
		b.append("timeStamp");
		b.append("=");
		b.append(timeStamp);
		b.append("}");
		return b.toString();
	}

	/**
	 * With no previous entry, a fresh row (rowId -1) is made whose visibility follows isOutgoing
	 * and whose flags and timestamp come from this transfer. With a previous entry, its rowId,
	 * visibility, flags and timestamp are kept, so an update keeps the row's identity and original
	 * time.
	 */
	public HistoryEntry toHistoryEntry(HistoryEntry previous) {
		HistoryEntry res = new HistoryEntry();

		if (previous == null) {
			res.visible = isOutgoing;
			res.rowId = -1;
			res.content2 = null;
			res.imdnFlags |= imdn;
			res.dispositionFlags = dispositionFlags;
			if(this.timeStamp > 0){
				res.timestamp = timeStamp;
			}
			else{
				res.timestamp = System.currentTimeMillis();				
			}
		} else {
			res.rowId = previous.rowId;
			res.visible = previous.visible;
			res.content2 = previous.content2;
			res.content6 = previous.content6;
			res.imdnFlags |= previous.imdnFlags;
			res.dispositionFlags =  previous.dispositionFlags;
			res.timestamp = previous.timestamp;
		}

		// Sets the column mapping that fromHistoryEntry reads back: content holds filepath,
		// extraFlags the state, content3 the size as decimal text, content4 deferredUrl, content5
		// msgId, and content6 "1" or "0" for image share.
		res.type = HistoryEntry.TYPE_8;
		res.outgoing = isOutgoing;
		res.remoteUri = remoteUri;
		res.remoteDisplayName = remoteDisplayName;
		res.content = filepath;
		res.extraFlags = state;
		res.messageId = ftId;
		res.errorCode = errorCode;
		res.content3 = String.valueOf(fileSize);
		res.content4 = deferredUrl;
		res.content5 = msgId;
		res.content6 = isImageShare ? "1" : "0";
		res.pending = false;
		// Only an incoming transfer in STATE_FORBIDDEN is marked pending; every other case leaves
		// pending false.
		if(!isOutgoing && state == STATE_FORBIDDEN)
			res.pending = true;
		if(res.pending){
			Log.logToSinks("FileTransferInfo: ","toHistoryEntry: errorCode: for junk message: ",errorCode);
		}
		
		Log.logToSinks("FileTransferInfo: ","toHistoryEntry: isOutgoing=",isOutgoing);

		return res;
	}

	/**
	 * Returns null for a null entry. Filename, mimeType, thumb and transfer progress are not
	 * restored, so those fields stay at their defaults.
	 */
	public static FileTransferInfo fromHistoryEntry(HistoryEntry entry) {
		FileTransferInfo i = new FileTransferInfo();
		if (entry == null)
			return null;

		i.isOutgoing = entry.outgoing;
		i.remoteUri = entry.remoteUri;
		i.remoteDisplayName = entry.remoteDisplayName;
		i.filepath = entry.content;
		i.state = entry.extraFlags;
		i.imdn |= entry.imdnFlags;
		i.dispositionFlags = entry.dispositionFlags;

		i.ftId = entry.messageId;
		i.errorCode = entry.errorCode;
		// Throws NumberFormatException if content3 is null or not a decimal number, as for an
		// entry not written by toHistoryEntry.
		i.fileSize = Long.parseLong(entry.content3);
		i.deferredUrl = entry.content4;
		i.msgId = entry.content5;
		i.isImageShare = "1".equals(entry.content6);
		i.timeStamp = entry.timestamp;
		return i;
	}

	/**
	 * Reuses the previous entry's id, or -1 for a new one; the thumb array is assigned, not
	 * copied, so both objects share it.
	 */
	public ThumbnailsEntry toThumbnailsEntry(ThumbnailsEntry previous) {
		ThumbnailsEntry res = new ThumbnailsEntry();

		if (previous == null)
			res.id = -1;
		else
			res.id = previous.id;
		res.sessionKey = ftId;
		res.thumbnailType = 0;
		res.thumbnailData = thumb;

		return res;
	}

}
