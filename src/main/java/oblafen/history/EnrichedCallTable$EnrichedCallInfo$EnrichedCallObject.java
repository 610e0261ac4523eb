/*
 * Holds one enriched call record (number, subject, location, priority, status, timestamp, session
 * id and image path) and carries it across processes as a Parcel. writeToParcel and the Parcel
 * constructor must handle the ten fields in the same order and with the same types. CREATOR
 * reaches that constructor through EnrichedCallObjectCreator.
 */
package oblafen.history;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject implements Parcelable {
    public final static Parcelable.Creator<EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject> CREATOR
            = new EnrichedCallObjectCreator();

    public long id;
    public String number;
    public String subject;
    public String location;
    public String locationString;
    public int priority = 0;
    public int status;
    public long timestamp;
    public String sessionId;
    public String image;

    public EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject() {
    }

    /**
     * Reads fields in writeToParcel's order: a long id, four strings, two ints, a long timestamp,
     * then two strings. A new field has to be added at the same position in both methods.
     */
    public EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject(Parcel in){
        id = in.readLong();
        number = in.readString();
        subject = in.readString();
        location = in.readString();
        locationString = in.readString();
        priority = in.readInt();
        status = in.readInt();
        timestamp = in.readLong();
        sessionId = in.readString();
        image = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public boolean isEmpty() {
        // Emptiness depends only on subject, location, image and priority. An object that has a
        // number, status and timestamp but none of these still counts as empty.
        return TextUtils.isEmpty(subject) && TextUtils.isEmpty(location) && TextUtils.isEmpty(image) && priority == 0;
    }

    public String toString() {
        return "EnrichedCallObject[id = " + id + ", number = " + number + ", subject = " + subject + ", location = " + location
                + ", locationString = " + locationString + ", priority = " + priority + ", status = " + status + ", timestamp = " + timestamp
                + ", sessionId = " + sessionId + ", image = " + image + ", isEmpty = " + isEmpty() + "]";
    }

    public void writeToParcel(Parcel dest, int flags){
        dest.writeLong(id);
        dest.writeString(number);
        dest.writeString(subject);
        dest.writeString(location);
        dest.writeString(locationString);
        dest.writeInt(priority);
        dest.writeInt(status);
        dest.writeLong(timestamp);
        dest.writeString(sessionId);
        dest.writeString(image);
    }
}
