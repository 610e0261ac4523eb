package android.aidl.oblafen;

import android.os.Parcelable;

final class IOblafenResultCreator implements Parcelable.Creator<IOblafenResult> {

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	public IOblafenResult createFromParcel(android.os.Parcel parcel) {
		IOblafenResult result = new IOblafenResult();
		result.result = parcel.readString();
		// The class loader lets readParcelable find IOblafenException's CREATOR. The read order
		// matches writeToParcel.
		result.exception = parcel.readParcelable(IOblafenException.class.getClassLoader());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	public IOblafenResult[] newArray(int size) {
		return new IOblafenResult[size];
	}

}
