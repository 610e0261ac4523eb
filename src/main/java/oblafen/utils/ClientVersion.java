package oblafen.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Outcome of the version check: status is "ok", "upgrade-optional", "upgrade-required" or
 * "disabled"; newVersion and url name the update, reason is the server's text.
 */
public class ClientVersion implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	public String status;
	public String reason;
	public String newVersion;
	public String url;

	public ClientVersion() {
	}

	/**
	 * The client may run: the version is current or its upgrade is optional.
	 */
	public boolean isValid() {
		return "ok".equalsIgnoreCase(status) || "upgrade-optional".equalsIgnoreCase(status);
	}

	/**
	 * An upgrade is on offer and there is a place to get it.
	 */
	public boolean canUpdate() {
		return url != null
				&& ("upgrade-optional".equalsIgnoreCase(status) || "upgrade-required".equalsIgnoreCase(status));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(status);
		dest.writeString(reason);
		dest.writeString(newVersion);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<ClientVersion> CREATOR = new Parcelable.Creator<ClientVersion>() {
		@Override
		public ClientVersion createFromParcel(Parcel in) {
			ClientVersion version = new ClientVersion();
			version.status = in.readString();
			version.reason = in.readString();
			version.newVersion = in.readString();
			version.url = in.readString();
			return version;
		}

		@Override
		public ClientVersion[] newArray(int size) {
			return new ClientVersion[size];
		}
	};
}
