/*
 * Rebuilds EnrichedCallObject instances from a Parcel for the raw Parcelable.Creator interface.
 * createFromParcel and newArray hand off to typed helpers, which call the object's Parcel
 * constructor or allocate an array of the requested size.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

final class EnrichedCallObjectCreator implements Parcelable.Creator {
    public Object createFromParcel(Parcel in) {
        return fromParcel(in);
    }

    public Object[] newArray(int size) {
        return createArray(size);
    }

    public EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject fromParcel(Parcel in) {
        return new EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject(in);
    }

    public EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject[] createArray(int size)
    {
        return new EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject[size];
    }
}
