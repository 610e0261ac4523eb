/*
 * Holds one contact's presence, capabilities, location and social-network state as mutable fields,
 * with identity fixed by the uid alone, which drives equals and hashCode. State arrives by direct
 * field writes or is merged from another Buddy through the copy constructor, updateFrom, or the
 * narrower updateHardStateOnly and updateSNASOnly. Capabilities come as HAS_ bits in serviceCaps
 * or as feature-tag strings in otherCaps.
 */
package oblafen.buddylist;

import android.text.TextUtils;

import java.util.HashMap;

public class Buddy {
    public static final int ACTIVITY_IN_CALL = 4;
    public static final int ACTIVITY_IN_LOBBY = 1;
    public static final int ACTIVITY_PLAYING = 2;
    public static String DOMAIN_ANONYMOUS = "@anonymous.invalid";
    public static String DOMAIN_FACEBOOK = "@facebook.com";
    public static String DOMAIN_GOOGLE = "@gmail.com";
    public static String DOMAIN_NATIVE = "@native.com";
    public static String DOMAIN_TWITTER = "@twitter.com";
    /**
     * The string HAS_ constants are feature tags, not bits; hasService matches them
     * case-insensitively against otherCaps rather than against serviceCaps.
     */
    public static final String HAS_CALL_COMPOSER = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callcomposer\"";
    public static final String HAS_CALL_UNANSWERED = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.callunanswered\"";
    /**
     * Integer HAS_ flags are single bits combined in serviceCaps; HAS_RCSE and HAS_VOLTE both use
     * 2048, so testing that bit cannot tell the two apart.
     */
    public static final int HAS_COOL_VOICE = 4194304;
    public static final int HAS_FILE_TRANSFER = 32;
    public static final int HAS_FILE_TRANSFER_STANDFW_HTTP = 8388608;
    public static final int HAS_GEO_PULL_ST = 2097152;
    public static final int HAS_GEO_PUSH = 65536;
    public static final int HAS_IMAGE_SHARE = 8;
    public static final int HAS_IM_SESSION = 64;
    public static final int HAS_PRESENCE = 128;
    public static final int HAS_PS_DISCOVERY = 256;
    public static final int HAS_RCSE = 2048;
    public static final int HAS_RCS_INFERRED = 16777216;
    public static final int HAS_RCS_INTMSG = 512;
    public static final String HAS_SHARED_MAP = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.sharedmap\"";
    public static final String HAS_SHARED_SKETCH = "+g.3gpp.icsi-ref=\"urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.sharedsketch\"";
    public static final String HAS_SLIDE_SHOW = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ext.slideshow-1\"";
    public static final int HAS_SUMMIT_EXTENSIONS = 1024;
    public static final int HAS_VF_VIDEO = 8192;
    public static final int HAS_VF_VOICE = 4096;
    public static final int HAS_VIDEO_SHARE = 16;
    public static final int HAS_VIDEO_SHARE_OUTSIDE_CALL = 4;
    public static final int HAS_VOLTE = 2048;
    public static final int HAS_VOLTE_VIDEO = 16384;
    public static final int HAS_VOLTE_VOICE = 32768;
    public static final int INVALID_TIMEZONE_OFFSET = -999;
    public static final byte KIND_IMS = 0;
    public static final byte KIND_NATIVE = 2;
    public static final byte KIND_SNAS = 1;
    public static final int NUM_SNS_VALUES = 3;
    public static final int PRESENCE_NO_STATUS = -1;
    public static final int PRESENCE_STATUS_AWAY = 4;
    public static final int PRESENCE_STATUS_BUSY = 1;
    public static final int PRESENCE_STATUS_HYPER = 3;
    public static final int PRESENCE_STATUS_IN_MEETING = 6;
    public static final int PRESENCE_STATUS_OFFLINE = 0;
    public static final int PRESENCE_STATUS_ONLINE = 2;
    public static final int PRESENCE_STATUS_UNAVAILABLE = 5;
    public static final int PRIVACY_BLOCKED = 3;
    public static final int PRIVACY_LOCATION = 2;
    public static final int PRIVACY_NONE = 1;
    public static final int PRIVACY_RCS_POLL = 5;
    public static final int PRIVACY_RCS_POLL_SPI = 6;
    public static final int PRIVACY_REVOKED = 4;
    public static final int PRIVACY_STATUS = 0;
    public static final int PRIVACY_UNKNOWN = -1;
    public static final int RLMI_STATE_ACTIVE = 2;
    public static final int RLMI_STATE_PENDING = 1;
    public static final int RLMI_STATE_TERMINATED = 3;
    public static final int RLMI_STATE_UNKNOWN = 0;
    public static final int SNS_FACEBOOK = 0;
    public static final int SNS_GOOGLE_TALK = 1;
    public static final int SNS_NATIVE_SMS = -10;
    public static final int SNS_NONE = -1;
    public static final int SNS_NO_ACCOUNT = 0;
    public static final int SNS_OFFLINE = 1;
    public static final int SNS_ONLINE = 2;
    public static final int SNS_TWITTER = 2;
    public static final String SOCIAL_NETWORK_FACEBOOK = "facebook";
    public static final String SOCIAL_NETWORK_TWITTER = "twitter";
    public static final String SOCIAL_NETWORK_YAHOO = "yahoo";
    public static final int SUBSCRIPTION_STATE_ACTIVE = 2;
    public static final int SUBSCRIPTION_STATE_PENDING = 1;
    public static final int SUBSCRIPTION_STATE_TERMINATED = 3;
    public static final int SUBSCRIPTION_STATE_UNKNOWN = 0;
    public String avatarETag;
    public String currentGame;
    private String displayName;
    /**
     * Created with NUM_SNS_VALUES (3) slots; updateFrom and updateSNASOnly copy exactly three
     * entries from the other Buddy, so its array needs at least that many.
     */
    public int[] snsMask = new int[NUM_SNS_VALUES];
    public Object tag;
    public String tagLine;
    /**
     * Sole identity: equals and hashCode use only this value, so it must be non-null, and two
     * Buddies with the same uid compare equal whatever their other fields hold.
     */
    private final String uid;
    public String unknownContactName;
    public String uri;
    public int subscriptionState = 0;
    public String presenceDisplayName = "";
    public int presenceStatus = 0;
    public int activity = 0;
    public String avatarURL = "";
    public long idleSince = -1;
    /**
     * Bit mask of the integer HAS_ flags; for example 2080 is 2048 | 32, so toString reports both
     * HAS_RCSE and HAS_FILE_TRANSFER as true.
     */
    public int serviceCaps = 0;
    public String livecastURL = null;
    public String homepageURL = null;
    public long timestamp = 0;
    public long deltaWithLocalTime = 0;
    public byte kind = 0;
    public int importedFrom = -1;
    public double latitude = 0.0d;
    public double longitude = 0.0d;
    public boolean geoValid = false;

    public boolean hasVcardConflict = false;
    public String[] otherCaps = null;
    public HashMap socialNetworks = null;
    public int privacy = 0;
    public int rlmiState = 0;

    public String subscriptionReason = null;
    public String nativeAccountType = null;
    public String nativeLookupKey = null;
    public int nativeCid = -1;
    public int tzOffset = 999;
    public String placeType = null;
    public String tzName = null;

    /**
     * Only uid and unknownContactName are set here; every other field keeps its declared default,
     * such as rlmiState 0 (RLMI_STATE_UNKNOWN) and nativeCid -1.
     */
    public Buddy(String uid) {
        this.uid = uid;
        this.unknownContactName = "unknown";
    }

    /**
     * Copies the identity fields and then presence state via updateFrom; fields neither step
     * touches, such as kind, privacy and the native contact fields, keep their defaults, so a copy
     * of a native Buddy reports isNative false.
     */
    public Buddy(Buddy buddy) {
        this.uid = buddy.uid;
        this.uri = buddy.uri;
        this.displayName = buddy.displayName;
        this.unknownContactName = buddy.unknownContactName;
        updateFrom(buddy);
    }

    /**
     * Leaves identity, privacy, subscription and native fields alone; otherCaps and socialNetworks
     * are assigned by reference, so both Buddies then share those objects.
     */
    public void updateFrom(Buddy buddy) {
        this.presenceDisplayName = buddy.presenceDisplayName;
        this.presenceStatus = buddy.presenceStatus;
        this.tagLine = buddy.tagLine;
        this.activity = buddy.activity;
        this.currentGame = buddy.currentGame;
        this.avatarURL = buddy.avatarURL;
        this.avatarETag = buddy.avatarETag;
        this.idleSince = buddy.idleSince;
        this.serviceCaps = buddy.serviceCaps;
        this.latitude = buddy.latitude;
        this.longitude = buddy.longitude;
        this.geoValid = buddy.geoValid;
        this.livecastURL = buddy.livecastURL;
        this.homepageURL = buddy.homepageURL;
        this.timestamp = buddy.timestamp;
        this.tzOffset = buddy.tzOffset;
        this.placeType = buddy.placeType;
        this.socialNetworks = buddy.socialNetworks;
        this.rlmiState = buddy.rlmiState;
        this.otherCaps = buddy.otherCaps;
        // snsMask is copied entry by entry so this Buddy keeps its own array and later changes to
        // the source's mask do not show through.
        for (int i = 0; i < NUM_SNS_VALUES; i++) {
            this.snsMask[i] = buddy.snsMask[i];
        }
    }

    /**
     * Takes only tagLine, the avatar URL and ETag, and the homepage URL, leaving presence status
     * and capabilities unchanged.
     */
    public void updateHardStateOnly(Buddy buddy) {
        this.tagLine = buddy.tagLine;
        this.avatarURL = buddy.avatarURL;
        this.avatarETag = buddy.avatarETag;
        this.homepageURL = buddy.homepageURL;
    }

    public void updateSNASOnly(Buddy buddy) {
        this.presenceDisplayName = buddy.presenceDisplayName;
        for (int i = 0; i < NUM_SNS_VALUES; i++) {
            this.snsMask[i] = buddy.snsMask[i];
        }
    }

    public String getUID() {
        return this.uid;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * geoValid lets readers tell a real fix from the 0.0 defaults; within this class it is set
     * true only here and otherwise changes only when updateFrom copies it.
     */
    public void setGPSLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.geoValid = true;
    }

    /**
     * True only when both URIs are non-null and equal by exact, case-sensitive comparison; two
     * null URIs give false.
     */
    public boolean hasUri(String uri) {
        return (this.uri == null || uri == null || !this.uri.equals(uri)) ? false : true;
    }

    /**
     * Compares uid alone, matching hashCode, so Buddies stay usable as keys in hash-based
     * collections while their presence fields change.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Buddy) {
            return this.uid.equals(((Buddy) obj).getUID());
        }
        return false;
    }

    public int hashCode() {
        return this.uid.hashCode();
    }

    public boolean hasValidUri() {
        return isValidUri(this.uri);
    }

    public static boolean isValidUri(String uri) {
        if (uri == null || uri.endsWith(DOMAIN_FACEBOOK) || uri.endsWith(DOMAIN_GOOGLE) || uri.endsWith(DOMAIN_TWITTER) || uri.endsWith(DOMAIN_NATIVE) || uri.endsWith(DOMAIN_ANONYMOUS)) {
            return false;
        }
        return true;
    }

    public boolean isAnonymous() {
        return this.uri != null && this.uri.endsWith(DOMAIN_ANONYMOUS);
    }

    /**
     * Needs both a contact id of 0 or more and a lookup key; the defaults (-1 and null) give
     * false.
     */
    public boolean isNative() {
        return this.nativeCid > -1 && this.nativeLookupKey != null;
    }

    /**
     * With the default rlmiState of 0 (RLMI_STATE_UNKNOWN), this and isPresenceActive both return
     * false.
     */
    public boolean isInvitationPending() {
        return RLMI_STATE_PENDING == this.rlmiState;
    }

    public boolean isPresenceActive() {
        return RLMI_STATE_ACTIVE == this.rlmiState;
    }

    /**
     * Matches ignoring case, so a capability listed in lower case still counts; each otherCaps
     * element must be non-null, since the comparison is called on the element.
     */
    public boolean hasService(String service) {
        if (this.otherCaps != null) {
            for (String cap : this.otherCaps) {
                if (cap.equalsIgnoreCase(service)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public String toString() {
        return "[Buddy: uri = " + this.uri + ", HAS_RCSE = " + ((this.serviceCaps & HAS_RCSE) != 0) + ", HAS_FILE_TRANSFER = " + ((this.serviceCaps & HAS_FILE_TRANSFER) != 0) + ", otherCaps = [" + (this.otherCaps == null ? null : TextUtils.join(", ", this.otherCaps)) + "]]";
    }

    /**
     * Returns true for 2, 0, 5 and 6, the values of PRESENCE_STATUS_ONLINE, OFFLINE, UNAVAILABLE
     * and IN_MEETING; BUSY (1), HYPER (3), AWAY (4) and PRESENCE_NO_STATUS (-1) give false.
     */
    public static boolean hasPresence(int i) {
        return i == 2 || i == 0 || i == 5 || i == 6;
    }
}
