/*
 * A chat participant, made of a URI and an integer state, that can cross process boundaries as an
 * Android Parcelable. writeToParcel writes the URI parcelable first and then the state int.
 * createFromParcel must read them back in that same order into an instance made by the empty
 * constructor, or the fields will be misread.
 */
package oblafen.im;

import android.os.Parcel;
import android.os.Parcelable;

import oblafen.Uri;

public class IMParticipant implements Parcelable {
	
    public Uri uri;
    public int state;

    public IMParticipant(String username, String domain, int state) {
        this.uri = new Uri(username, domain);
        this.state = state;
    }
    
    public IMParticipant(){
    }

    /**
     * Equality compares only the URI and ignores state, so the same URI in two states counts as
     * equal; any non-IMParticipant argument gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IMParticipant) {
            return uri.equals(((IMParticipant) obj).uri);
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, 0);
        dest.writeInt(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<IMParticipant> CREATOR = new Parcelable.Creator<IMParticipant>() {

        @Override
		public IMParticipant createFromParcel(Parcel source) {
            IMParticipant participant = new IMParticipant();
            // Passing Uri's class loader lets the nested parcelable be resolved when it is read.
            participant.uri = source.readParcelable(Uri.class.getClassLoader());
            participant.state = source.readInt();
            return participant;
        }

        @Override
		public IMParticipant[] newArray(int size) {
            return new IMParticipant[size];
        }
    };
}
