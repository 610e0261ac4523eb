/*
 * Rebuilds a FileTransferInfo from a Parcel for FileTransferInfo.CREATOR. readFromParcel reads
 * fields in exactly the order writeToParcel writes them, so a single mismatch shifts every later
 * read onto the wrong field.
 */
package oblafen.ft2;

import android.os.Parcel;
import android.os.Parcelable;

final class FileTransferInfoCreator implements Parcelable.Creator<FileTransferInfo> {
	@Override
	public FileTransferInfo createFromParcel(Parcel in) {
		return readFromParcel(in);
	}

	@Override
	public FileTransferInfo[] newArray(int size) {
		return newFileTransferInfoArray(size);
	}

	/**
	 * Fields not in the parcel, such as seenUris and deliveredUris, stay null.
	 */
	public FileTransferInfo readFromParcel(Parcel in) {
		FileTransferInfo fileTransferInfo = new FileTransferInfo();
		fileTransferInfo.deferredUrl = in.readString();
		fileTransferInfo.msgId = in.readString();
		fileTransferInfo.state = in.readInt();
		fileTransferInfo.imdn = in.readInt();
		fileTransferInfo.dispositionFlags = in.readInt();
		fileTransferInfo.ftId = in.readString();
		fileTransferInfo.remoteUri = in.readString();
		fileTransferInfo.remoteDisplayName = in.readString();
		fileTransferInfo.filepath = in.readString();
		fileTransferInfo.filename = in.readString();
		fileTransferInfo.mimeType = in.readString();
		fileTransferInfo.fileSize = in.readLong();
		fileTransferInfo.transferredSize = in.readLong();
		// Booleans were written as 1 or 0; any other value reads as false.
		fileTransferInfo.isOutgoing = 1 == in.readInt();
		fileTransferInfo.isImageShare = 1 == in.readInt();
		fileTransferInfo.errorCode = in.readInt();
		fileTransferInfo.speedKbps = in.readLong();
		fileTransferInfo.etaSeconds = in.readLong();
		fileTransferInfo.contributionId = in.readString();
		fileTransferInfo.isResume = 1 == in.readInt();
		fileTransferInfo.isGroupChat = 1 == in.readInt();
		// The thumbnail array is always written with its own length marker and is read in full;
		// a thumbLength of 0 leaves thumb null.
		fileTransferInfo.thumbLength = in.readInt();
		byte[] thumb = in.createByteArray();
		if(fileTransferInfo.thumbLength > 0){
			fileTransferInfo.thumb = thumb;
		}
		fileTransferInfo.toUri = in.readString();
		fileTransferInfo.isFromIMAP = 1 == in.readInt();
		fileTransferInfo.timeStamp = in.readLong();
		return fileTransferInfo;
	}

	/**
	 * Returns an array of nulls of the requested size, as Parcelable.Creator.newArray expects.
	 */
	public FileTransferInfo[] newFileTransferInfoArray(int size) {
		return new FileTransferInfo[size];
	}
}
