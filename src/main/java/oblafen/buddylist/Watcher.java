/*
 * Holds one watcher's URI, display name and state and writes them to a Parcel in that order, so
 * reading a Watcher back must follow the same order.
 */
package oblafen.buddylist;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Watcher implements Parcelable, Serializable {
    public static final Parcelable.Creator<Watcher> CREATOR = new WatcherCreator();
    public String displayName;
    public int state;
    public String uri;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.uri);
        parcel.writeString(this.displayName);
        parcel.writeInt(this.state);
    }
}
