package android.aidl.oblafen;

import android.os.Parcelable;

import oblafen.OblafenException;

/**
 * Holds either a result string or a carried exception. getResult turns the exception back into a
 * thrown OblafenException.
 */
public class IOblafenResult implements Parcelable {

	public static final Creator<IOblafenResult> CREATOR = new IOblafenResultCreator();

	public String result;

	public IOblafenException exception;

	public IOblafenResult() {
	}

	public IOblafenResult(String result) {
		super();
		this.result = result;
	}

	public IOblafenResult(IOblafenException exception) {
		super();
		this.exception = exception;
	}

	/**
	 * Returns the result, or throws the carried exception if there is one.
	 */
	public String getResult() throws OblafenException {
		if (exception != null) {
			exception.throwOblafenException();
		}
		return result;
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
		parcel.writeString(result);
		// Written as a nullable parcelable, so a null exception comes back as null.
		parcel.writeParcelable(exception, flags);
	}
}
