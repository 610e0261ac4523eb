/*
 * Parcelable holding a default IBroadworksLine and an array of lines. writeToParcel writes the
 * default line and then the array, and createFromParcel reads them back in that order. On reading,
 * it copies the generic Parcelable array into a typed IBroadworksLine array.
 */
package android.aidl.oblafen.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class ISharedCallAppearance implements Parcelable {

	public static final Creator<ISharedCallAppearance> CREATOR = new Creator<ISharedCallAppearance>() {
		public ISharedCallAppearance createFromParcel(Parcel in) {
			ISharedCallAppearance app = new ISharedCallAppearance();
			// The class loader of IBroadworksLine lets the parcel resolve that class from the name
			// stored with each object.
			app.defaultLine = (IBroadworksLine) in.readParcelable(IBroadworksLine.class.getClassLoader());
			Parcelable parcelables[] = in.readParcelableArray(IBroadworksLine.class.getClassLoader());
			// A null array written by writeToParcel comes back null here, which leaves lines null.
			if (parcelables != null) {
				app.lines = new IBroadworksLine[parcelables.length];
				int i = parcelables.length;
				int j = 0;
				while (true) {
					if (j >= i) {
						return app;
					}
					Parcelable parcelable = parcelables[j];
					// Each element is cast, so an entry of another Parcelable type would throw
					// ClassCastException at this point.
					app.lines[j] = ((IBroadworksLine) parcelable);
					j++;
				}
			}
			return app;
		}

		public ISharedCallAppearance[] newArray(int size) {
			return new ISharedCallAppearance[size];
		}
	};
	public IBroadworksLine defaultLine;
	public IBroadworksLine lines[];

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(defaultLine, 0);
		out.writeParcelableArray(lines, 1);
	}
}
