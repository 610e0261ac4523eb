package oblafen.voicemail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video or audio message of the voicemail server's inbox or outbox. Crosses the binder: write
 * and read orders agree.
 */
public class Voicemail implements Parcelable {
	public int id;
	public String contact;
	public String uri;
	public long created;
	public long time;
	public String description;
	public int duration;
	public boolean hasAudio;
	public boolean hasVideo;
	public boolean hasThumb;
	public String httpUrl;
	public String downloadUrl;
	public String streamUrl;
	public String thumbUrl;
	public boolean outgoing;
	public boolean wasRead;
	public boolean read;

	public Voicemail() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(contact);
		dest.writeString(uri);
		dest.writeLong(created);
		dest.writeLong(time);
		dest.writeString(description);
		dest.writeInt(duration);
		dest.writeInt(hasAudio ? 1 : 0);
		dest.writeInt(hasVideo ? 1 : 0);
		dest.writeInt(hasThumb ? 1 : 0);
		dest.writeString(httpUrl);
		dest.writeString(downloadUrl);
		dest.writeString(streamUrl);
		dest.writeString(thumbUrl);
		dest.writeInt(outgoing ? 1 : 0);
		dest.writeInt(wasRead ? 1 : 0);
		dest.writeInt(read ? 1 : 0);
	}

	public static final Parcelable.Creator<Voicemail> CREATOR = new Parcelable.Creator<Voicemail>() {
		@Override
		public Voicemail createFromParcel(Parcel in) {
			Voicemail vm = new Voicemail();
			vm.id = in.readInt();
			vm.contact = in.readString();
			vm.uri = in.readString();
			vm.created = in.readLong();
			vm.time = in.readLong();
			vm.description = in.readString();
			vm.duration = in.readInt();
			vm.hasAudio = in.readInt() == 1;
			vm.hasVideo = in.readInt() == 1;
			vm.hasThumb = in.readInt() == 1;
			vm.httpUrl = in.readString();
			vm.downloadUrl = in.readString();
			vm.streamUrl = in.readString();
			vm.thumbUrl = in.readString();
			vm.outgoing = in.readInt() == 1;
			vm.wasRead = in.readInt() == 1;
			vm.read = in.readInt() == 1;
			return vm;
		}

		@Override
		public Voicemail[] newArray(int size) {
			return new Voicemail[size];
		}
	};
}
