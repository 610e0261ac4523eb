package oblafen.whiteboard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pen of one side of a whiteboard session. Crosses the binder: write and read orders agree.
 */
public class WhiteboardBrush implements Parcelable {
	public int color;
	public int size;

	public WhiteboardBrush() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(color);
		dest.writeInt(size);
	}

	public static final Parcelable.Creator<WhiteboardBrush> CREATOR = new Parcelable.Creator<WhiteboardBrush>() {
		@Override
		public WhiteboardBrush createFromParcel(Parcel in) {
			WhiteboardBrush brush = new WhiteboardBrush();
			brush.color = in.readInt();
			brush.size = in.readInt();
			return brush;
		}

		@Override
		public WhiteboardBrush[] newArray(int size) {
			return new WhiteboardBrush[size];
		}
	};
}
