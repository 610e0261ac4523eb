package android.aidl.oblafen.buddylist;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;

/**
 * Parcelable carrier of a Buddy across the binder. It holds the Buddy's state field by field;
 * newIBuddy and newBuddy convert between the two, and updateBuddy copies a received state onto a
 * Buddy that is already held. Buddy.tag is local to its process and does not travel.
 */
public class IBuddy implements Parcelable {

    public static final Creator<IBuddy> CREATOR = new Creator<IBuddy>() {
        public IBuddy createFromParcel(Parcel in) {
            IBuddy buddy = new IBuddy();
            buddy.uid = in.readString();
            buddy.uri = in.readString();
            buddy.displayName = in.readString();
            buddy.unknownContactName = in.readString();
            buddy.avatarETag = in.readString();
            buddy.currentGame = in.readString();
            buddy.snsMask = in.createIntArray();
            buddy.tagLine = in.readString();
            buddy.subscriptionState = in.readInt();
            buddy.presenceDisplayName = in.readString();
            buddy.presenceStatus = in.readInt();
            buddy.activity = in.readInt();
            buddy.avatarURL = in.readString();
            buddy.idleSince = in.readLong();
            buddy.serviceCaps = in.readInt();
            buddy.livecastURL = in.readString();
            buddy.homepageURL = in.readString();
            buddy.timestamp = in.readLong();
            buddy.deltaWithLocalTime = in.readLong();
            buddy.kind = in.readByte();
            buddy.importedFrom = in.readInt();
            buddy.latitude = in.readDouble();
            buddy.longitude = in.readDouble();
            buddy.geoValid = in.readInt() != 0;
            buddy.hasVcardConflict = in.readInt() != 0;
            buddy.otherCaps = in.createStringArray();
            buddy.socialNetworks = in.readHashMap(IBuddy.class.getClassLoader());
            buddy.privacy = in.readInt();
            buddy.rlmiState = in.readInt();
            buddy.subscriptionReason = in.readString();
            buddy.nativeAccountType = in.readString();
            buddy.nativeLookupKey = in.readString();
            buddy.nativeCid = in.readInt();
            buddy.tzOffset = in.readInt();
            buddy.placeType = in.readString();
            buddy.tzName = in.readString();
            return buddy;
        }

        public IBuddy[] newArray(int size) {
            return new IBuddy[size];
        }
    };

    public String uid;
    public String uri;
    public String displayName;
    public String unknownContactName;
    public String avatarETag;
    public String currentGame;
    public int[] snsMask;
    public String tagLine;
    public int subscriptionState;
    public String presenceDisplayName;
    public int presenceStatus;
    public int activity;
    public String avatarURL;
    public long idleSince;
    public int serviceCaps;
    public String livecastURL;
    public String homepageURL;
    public long timestamp;
    public long deltaWithLocalTime;
    public byte kind;
    public int importedFrom;
    public double latitude;
    public double longitude;
    public boolean geoValid;
    public boolean hasVcardConflict;
    public String[] otherCaps;
    public HashMap socialNetworks;
    public int privacy;
    public int rlmiState;
    public String subscriptionReason;
    public String nativeAccountType;
    public String nativeLookupKey;
    public int nativeCid;
    public int tzOffset;
    public String placeType;
    public String tzName;

    public String getUri() {
        return uri;
    }

    /**
     * Returns null for a null buddy.
     */
    public static IBuddy newIBuddy(Buddy buddy) {
        if (buddy == null) {
            return null;
        }
        IBuddy iBuddy = new IBuddy();
        iBuddy.uid = buddy.getUID();
        iBuddy.displayName = buddy.getDisplayName();
        iBuddy.uri = buddy.uri;
        iBuddy.unknownContactName = buddy.unknownContactName;
        iBuddy.avatarETag = buddy.avatarETag;
        iBuddy.currentGame = buddy.currentGame;
        iBuddy.snsMask = buddy.snsMask;
        iBuddy.tagLine = buddy.tagLine;
        iBuddy.subscriptionState = buddy.subscriptionState;
        iBuddy.presenceDisplayName = buddy.presenceDisplayName;
        iBuddy.presenceStatus = buddy.presenceStatus;
        iBuddy.activity = buddy.activity;
        iBuddy.avatarURL = buddy.avatarURL;
        iBuddy.idleSince = buddy.idleSince;
        iBuddy.serviceCaps = buddy.serviceCaps;
        iBuddy.livecastURL = buddy.livecastURL;
        iBuddy.homepageURL = buddy.homepageURL;
        iBuddy.timestamp = buddy.timestamp;
        iBuddy.deltaWithLocalTime = buddy.deltaWithLocalTime;
        iBuddy.kind = buddy.kind;
        iBuddy.importedFrom = buddy.importedFrom;
        iBuddy.latitude = buddy.latitude;
        iBuddy.longitude = buddy.longitude;
        iBuddy.geoValid = buddy.geoValid;
        iBuddy.hasVcardConflict = buddy.hasVcardConflict;
        iBuddy.otherCaps = buddy.otherCaps;
        iBuddy.socialNetworks = buddy.socialNetworks;
        iBuddy.privacy = buddy.privacy;
        iBuddy.rlmiState = buddy.rlmiState;
        iBuddy.subscriptionReason = buddy.subscriptionReason;
        iBuddy.nativeAccountType = buddy.nativeAccountType;
        iBuddy.nativeLookupKey = buddy.nativeLookupKey;
        iBuddy.nativeCid = buddy.nativeCid;
        iBuddy.tzOffset = buddy.tzOffset;
        iBuddy.placeType = buddy.placeType;
        iBuddy.tzName = buddy.tzName;
        return iBuddy;
    }

    /**
     * Returns null for a null carrier.
     */
    public static Buddy newBuddy(IBuddy iBuddy) {
        if (iBuddy == null) {
            return null;
        }
        Buddy buddy = new Buddy(iBuddy.uid);
        updateBuddy(iBuddy, buddy);
        return buddy;
    }

    /**
     * Copies the carried state onto buddy, whose uid stays as it is.
     */
    public static void updateBuddy(IBuddy iBuddy, Buddy buddy) {
        if (iBuddy == null || buddy == null) {
            return;
        }
        buddy.setDisplayName(iBuddy.displayName);
        buddy.uri = iBuddy.uri;
        buddy.unknownContactName = iBuddy.unknownContactName;
        buddy.avatarETag = iBuddy.avatarETag;
        buddy.currentGame = iBuddy.currentGame;
        buddy.snsMask = iBuddy.snsMask;
        buddy.tagLine = iBuddy.tagLine;
        buddy.subscriptionState = iBuddy.subscriptionState;
        buddy.presenceDisplayName = iBuddy.presenceDisplayName;
        buddy.presenceStatus = iBuddy.presenceStatus;
        buddy.activity = iBuddy.activity;
        buddy.avatarURL = iBuddy.avatarURL;
        buddy.idleSince = iBuddy.idleSince;
        buddy.serviceCaps = iBuddy.serviceCaps;
        buddy.livecastURL = iBuddy.livecastURL;
        buddy.homepageURL = iBuddy.homepageURL;
        buddy.timestamp = iBuddy.timestamp;
        buddy.deltaWithLocalTime = iBuddy.deltaWithLocalTime;
        buddy.kind = iBuddy.kind;
        buddy.importedFrom = iBuddy.importedFrom;
        buddy.latitude = iBuddy.latitude;
        buddy.longitude = iBuddy.longitude;
        buddy.geoValid = iBuddy.geoValid;
        buddy.hasVcardConflict = iBuddy.hasVcardConflict;
        buddy.otherCaps = iBuddy.otherCaps;
        buddy.socialNetworks = iBuddy.socialNetworks;
        buddy.privacy = iBuddy.privacy;
        buddy.rlmiState = iBuddy.rlmiState;
        buddy.subscriptionReason = iBuddy.subscriptionReason;
        buddy.nativeAccountType = iBuddy.nativeAccountType;
        buddy.nativeLookupKey = iBuddy.nativeLookupKey;
        buddy.nativeCid = iBuddy.nativeCid;
        buddy.tzOffset = iBuddy.tzOffset;
        buddy.placeType = iBuddy.placeType;
        buddy.tzName = iBuddy.tzName;
    }

    /**
     * The buddies of list as carriers; null for a null list.
     */
    public static List<IBuddy> getList(BuddyList list) {
        if (list == null) {
            return null;
        }
        Buddy[] buddies = list.getBuddies();
        ArrayList<IBuddy> iBuddies = new ArrayList<IBuddy>(buddies == null ? 0 : buddies.length);
        if (buddies != null) {
            for (Buddy buddy : buddies) {
                iBuddies.add(newIBuddy(buddy));
            }
        }
        return iBuddies;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uid);
        out.writeString(uri);
        out.writeString(displayName);
        out.writeString(unknownContactName);
        out.writeString(avatarETag);
        out.writeString(currentGame);
        out.writeIntArray(snsMask);
        out.writeString(tagLine);
        out.writeInt(subscriptionState);
        out.writeString(presenceDisplayName);
        out.writeInt(presenceStatus);
        out.writeInt(activity);
        out.writeString(avatarURL);
        out.writeLong(idleSince);
        out.writeInt(serviceCaps);
        out.writeString(livecastURL);
        out.writeString(homepageURL);
        out.writeLong(timestamp);
        out.writeLong(deltaWithLocalTime);
        out.writeByte(kind);
        out.writeInt(importedFrom);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeInt(geoValid ? 1 : 0);
        out.writeInt(hasVcardConflict ? 1 : 0);
        out.writeStringArray(otherCaps);
        out.writeMap(socialNetworks);
        out.writeInt(privacy);
        out.writeInt(rlmiState);
        out.writeString(subscriptionReason);
        out.writeString(nativeAccountType);
        out.writeString(nativeLookupKey);
        out.writeInt(nativeCid);
        out.writeInt(tzOffset);
        out.writeString(placeType);
        out.writeString(tzName);
    }
}
