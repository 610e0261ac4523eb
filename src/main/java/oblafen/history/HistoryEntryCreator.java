/*
 * Rebuilds HistoryEntry objects from a Parcel for Android's Parcelable.Creator contract, reading
 * strings, ints and longs in one fixed order. Booleans are carried as ints, and only the value 1
 * means true.
 */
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
     * Reads are positional, so the writer must emit the same fields in this exact order, with
     * rowId after the four flag ints and the pending int before the two trailing strings, or every
     * later value lands in the wrong field.
     */
    public HistoryEntry readHistoryEntry(Parcel parcel) {
        HistoryEntry histEntry = new HistoryEntry();
        histEntry.remoteUri = parcel.readString();
        histEntry.remoteDisplayName = parcel.readString();
        histEntry.type = parcel.readInt();

        // pending starts true and is cleared unless the final int is 1, so pending keeps the same
        // 1-means-true rule.
        boolean pending = true;
        // Any value other than 1, such as 0, 2 or -1, reads as false here and for visible below.
        histEntry.outgoing = parcel.readInt() == 1;
        histEntry.content = parcel.readString();
        histEntry.content2 = parcel.readString();
        histEntry.content3 = parcel.readString();
        histEntry.content4 = parcel.readString();
        histEntry.content5 = parcel.readString();
        histEntry.content6 = parcel.readString();
        histEntry.content7 = parcel.readString();
        histEntry.messageId = parcel.readString();
        histEntry.timestamp = parcel.readLong();
        histEntry.visible = parcel.readInt() == 1;
        histEntry.extraFlags = parcel.readInt();
        histEntry.imdnFlags = parcel.readInt();
        histEntry.dispositionFlags = parcel.readInt();
        histEntry.errorCode = parcel.readInt();
        histEntry.rowId = parcel.readLong();
        if (parcel.readInt() != 1) {
            pending = false;
        }
        histEntry.pending = pending;
        histEntry.networkTimestamp = parcel.readString();
        histEntry.timestampText = parcel.readString();
        return histEntry;
    }

    /**
     * Returns an array of nulls of the requested size for the framework to fill.
     */
    public HistoryEntry[] createHistoryEntryArray(int size) {
        return new HistoryEntry[size];
    }
}
