package android.aidl.oblafen;

import android.os.Parcelable;

import oblafen.OblafenException;

/**
 * Carries a OblafenException's id and message across binder calls; only these two fields survive the
 * trip.
 */
public class IOblafenException implements Parcelable {

	public static final Creator<IOblafenException> CREATOR = new IOblafenExceptionCreator();

	public int exceptionId;

	public String message;

	public IOblafenException() {
	}

	public IOblafenException(OblafenException oblafenException) {
		super();
		exceptionId = oblafenException.getExceptionId();
		message = oblafenException.getMessage();
	}

	public void throwOblafenException() throws OblafenException {
		throw new OblafenException(exceptionId, message);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		// Order must match IOblafenExceptionCreator.createFromParcel: id first, then message.
		parcel.writeInt(exceptionId);
		parcel.writeString(message);
	}
}
