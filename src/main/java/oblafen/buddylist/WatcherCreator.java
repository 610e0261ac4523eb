package oblafen.buddylist;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a Watcher in the order Watcher.writeToParcel writes it: uri, displayName, state.
 */
final class WatcherCreator implements Parcelable.Creator<Watcher> {
    @Override
    public Watcher createFromParcel(Parcel parcel) {
        return readWatcher(parcel);
    }

    @Override
    public Watcher[] newArray(int size) {
        return new Watcher[size];
    }

    public Watcher readWatcher(Parcel parcel) {
        Watcher watcher = new Watcher();
        watcher.uri = parcel.readString();
        watcher.displayName = parcel.readString();
        watcher.state = parcel.readInt();
        return watcher;
    }
}
