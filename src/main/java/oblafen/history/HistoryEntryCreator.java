package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

final class HistoryEntryCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readHistoryEntry(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createHistoryEntryArray(size);
    }

    /**
     * Read order must mirror the writer exactly. Booleans travel as ints, where only 1 means true
     * and any other value means false.
     */
    public HistoryEntry readHistoryEntry(Parcel parcel) {
        HistoryEntry histEntry = new HistoryEntry();
        histEntry.remoteUri = parcel.readString();
        histEntry.remoteName = parcel.readString();
        histEntry.type = parcel.readInt();

        // z starts true and is cleared unless the final int is 1, so isHidden keeps the same
        // 1-means-true rule.
        boolean z = true;
        histEntry.isOutgoing = parcel.readInt() == 1;
        histEntry.data1 = parcel.readString();
        histEntry.data2 = parcel.readString();
        histEntry.data3 = parcel.readString();
        histEntry.data4 = parcel.readString();
        histEntry.data5 = parcel.readString();
        histEntry.data6 = parcel.readString();
        histEntry.data7 = parcel.readString();
        histEntry.data8 = parcel.readString();
        histEntry.date = parcel.readLong();
        histEntry.isRead = parcel.readInt() == 1;
        histEntry.flags = parcel.readInt();
        histEntry.status = parcel.readInt();
        histEntry.subStatus = parcel.readInt();
        histEntry.source = parcel.readInt();
        histEntry.threadId = parcel.readLong();
        if (parcel.readInt() != 1) {
            z = false;
        }
        histEntry.isHidden = z;
        return histEntry;
    }

    /**
     * Only allocates the array, so every slot starts null.
     */
    public HistoryEntry[] createHistoryEntryArray(int size) {
        return new HistoryEntry[size];
    }
}
