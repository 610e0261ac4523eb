/*
 * Carries a body text, an int type and a callInfoId. writeToParcel writes them in the order body,
 * type, callInfoId, which differs from the declaration order, and any reader must follow the
 * written order.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;

public final class EnrichedCallTable$EnrichedCallInfo$EnrichedCallPostCallObject implements
        Parcelable {
    public int type;
    public String body;
    public long callInfoId;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(body);
        dest.writeInt(type);
        dest.writeLong(callInfoId);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder().append("EnrichedCallPostCallObject").append(" { ").append("body=").append(body).append(", type=")
                .append(type).append(", callInfoId=").append(callInfoId).append(" }");
        return sb.toString();
    }
}
