/*
 * Carries one line's index, URI and appearance state across a Binder parcel. createFromParcel
 * reads the three fields in the same order that writeToParcel writes them (int, string, int), so
 * the two must change together.
 */
package android.aidl.oblafen.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class IBroadworksLine implements Parcelable {

	/**
	 * Appearance-state codes stored in appearanceState. APPEARANCE_NOT_SET (0) is also what a new
	 * line holds before the field is assigned, since int fields default to zero.
	 */
	public static final int APPEARANCE_ACTIVE = 5;
	public static final int APPEARANCE_ALERTING = 3;

	public static final int APPEARANCE_BRIDGE_ACTIVE = 8;
	public static final int APPEARANCE_BRIDGE_HELD = 9;

	public static final int APPEARANCE_HELD = 6;
	public static final int APPEARANCE_HELD_PRIVATE = 7;

	public static final int APPEARANCE_IDLE = 1;
	public static final int APPEARANCE_NOT_SET = 0;
	public static final int APPEARANCE_PROGRESSING = 4;
	public static final int APPEARANCE_SEIZED = 2;

	public static final Creator<IBroadworksLine> CREATOR = new Creator<IBroadworksLine>() {
		public IBroadworksLine createFromParcel(Parcel in) {
			IBroadworksLine line = new IBroadworksLine();
			line.lineIndex = in.readInt();
			line.uri = in.readString();
			line.appearanceState = in.readInt();
			return line;
		}

		public IBroadworksLine[] newArray(int size) {
			return new IBroadworksLine[size];
		}
	};
	public int appearanceState;
	public int lineIndex;
	public String uri;

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.lineIndex);
		out.writeString(this.uri);
		out.writeInt(this.appearanceState);
	}
}
