/*
 * Rebuilds IOblafenException objects from a parcel for binder transport, reading the id and then
 * the message, the same order that writeToParcel writes them.
 */
package android.aidl.oblafen;

import android.os.Parcelable;

final class IOblafenExceptionCreator implements Parcelable.Creator<IOblafenException> {

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	public IOblafenException createFromParcel(android.os.Parcel parcel) {
		IOblafenException result = new IOblafenException();
		result.exceptionId = parcel.readInt();
		result.message = parcel.readString();
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	public IOblafenException[] newArray(int size) {
		return new IOblafenException[size];
	}

}
