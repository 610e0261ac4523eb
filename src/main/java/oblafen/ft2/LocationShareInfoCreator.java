package oblafen.ft2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel reader for LocationShareInfo; LocationShareInfo.readFromParcel follows writeToParcel
 * field for field.
 */
final class LocationShareInfoCreator implements Parcelable.Creator<LocationShareInfo> {
	@Override
	public LocationShareInfo createFromParcel(Parcel in) {
		LocationShareInfo info = new LocationShareInfo();
		info.readFromParcel(in);
		return info;
	}

	@Override
	public LocationShareInfo[] newArray(int size) {
		return new LocationShareInfo[size];
	}
}
