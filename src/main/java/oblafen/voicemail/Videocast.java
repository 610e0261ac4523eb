package oblafen.voicemail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video cast: its stream, its public link and title, and the text or data that announced it.
 * Crosses the binder: write and read orders agree.
 */
public class Videocast implements Parcelable {
	public String id;
	public String uri;
	public String title;
	public String text;
	public String link;
	public String streamUrl;
	public String data;
	public String extra;
	public boolean live;
	public boolean isPublic;

	public Videocast() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(text);
		dest.writeString(link);
		dest.writeString(streamUrl);
		dest.writeString(data);
		dest.writeString(extra);
		dest.writeInt(live ? 1 : 0);
		dest.writeInt(isPublic ? 1 : 0);
	}

	public static final Parcelable.Creator<Videocast> CREATOR = new Parcelable.Creator<Videocast>() {
		@Override
		public Videocast createFromParcel(Parcel in) {
			Videocast vc = new Videocast();
			vc.id = in.readString();
			vc.uri = in.readString();
			vc.title = in.readString();
			vc.text = in.readString();
			vc.link = in.readString();
			vc.streamUrl = in.readString();
			vc.data = in.readString();
			vc.extra = in.readString();
			vc.live = in.readInt() == 1;
			vc.isPublic = in.readInt() == 1;
			return vc;
		}

		@Override
		public Videocast[] newArray(int size) {
			return new Videocast[size];
		}
	};
}
