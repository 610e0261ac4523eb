/*
 * Converts between history entries and rows of the Android call log. The public constructor
 * derives call type, read state, number, contact name and duration from a HistoryEntry,
 * insertIntoCallLog writes those fields into CallLog.Calls, and toHistoryEntry builds a call entry
 * back from them. The protected constructor leaves every field for the caller to set. callInfoId
 * is only ever set from outside, and toHistoryEntry uses it as the message id.
 */
package oblafen.history;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.provider.CallLog;
import android.text.TextUtils;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.sync.ContactRcsCaps;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.InvalidNumberException;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneUtils;
import com.technologyservices.cme.R;

import oblafen.Uri;
import oblafen.config.StackConfig;

public class HistoryEntryResolver {
    public static final String TAG = "m";

    /**
     * Sentinel numbers that toHistoryEntry compares case-insensitively with phoneNumber and turns
     * into the localized unknown or private labels.
     */
    public static String UNKNOWN_NUMBER = "-1";
    public static String PRIVATE_NUMBER = "-2";

    public static String NAME_EXTRA_KEY = "cname";

    protected HistoryEntryResolver() {}

    /**
     * Holds call-log type codes 1 incoming, 2 outgoing and 3 missed, or the 6001 to 6007 codes
     * chosen in native-integration mode.
     */
    public int callType;

    public String contactName;
    public long callInfoId;
    public String phoneNumber;

    public int duration;
    public long date;

    public boolean isRead;
    public boolean isSeen;

    /**
     * Inserts one call-log row from the current fields, with the number first reformatted to local
     * form. Returns the new row id parsed from the returned uri, or -1 when the insert gives no
     * uri.
     */
    public long insertIntoCallLog(Context context) {
        String localNumber = UiCommons.formatToLocalPhoneNumber(this.phoneNumber);
        Log.log(new Object[]{"NativeCallLogRecord: toHistoryEntry: localNumber=", localNumber});
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(this.callType));
        values.put("number", localNumber);
        values.put("duration", Integer.valueOf(this.duration));
        values.put("date", Long.valueOf(this.date));
        values.put("new", Integer.valueOf(1));
        // Only missed calls, type 3, are written with is_read 0; other types do not set that
        // column.
        if (this.callType == 3) {
            values.put("is_read", Integer.valueOf(0));
        }
        // A known name goes into numbertype and numberlabel and into a name column whose key
        // depends on the device: models whose name contains HTC get the cname key, all others get
        // name.
        if (!TextUtils.isEmpty(this.contactName)) {
            values.put("numbertype", this.contactName);
            values.put("numberlabel", this.contactName);
            if (Build.MODEL.contains("HTC")) {
                Log.log(new Object[]{"NativeCallLogRecord: toHistoryEntry: Device Manufacturer is HTC" + Build.MODEL});
                values.put(NAME_EXTRA_KEY, this.contactName);
            } else {
                values.put("name", this.contactName);
            }
        }
        android.net.Uri calllogUri = resolver.insert(CallLog.Calls.CONTENT_URI, values);
        if (calllogUri != null) {
            return ContentUris.parseId(calllogUri);
        }
        return -1;
    }

    @Override
    public String toString() {
        return "NativeCallLogRecord : type : " + this.callType + "phone : " + this.phoneNumber + "duration : " + this.duration + "date : " + this.date + "name : " + this.contactName;
    }

    public HistoryEntryResolver(OblafenClientImpl oblafenClientImpl, HistoryEntry entry) {
        Uri uriInfo = new Uri(entry.remoteUri, entry.remoteDisplayName);
        StackConfig stackConfig = oblafenClientImpl.getStackConfig();

        this.date = entry.timestamp;

        // Native mode is on when the stack config enables nativePhoneMode or the SMS-plus
        // integration check passes; a missing stack config only rules out the first test.
        boolean contactRcs = (stackConfig != null && stackConfig.nativePhoneMode) || ContactRcsCaps.isSmsPlusNativeIntegrationEnabled(oblafenClientImpl.getContext());

        if (contactRcs) {
            // Bit value 4 in extraFlags marks a missed call, but it only counts for incoming
            // entries. Example: TYPE_3, incoming, bit set gives 6007, while the same entry marked
            // outgoing gives 6006.
            boolean missedFlag = (entry.extraFlags & 4) != 0;

            // In this mode an entry of any other type leaves callType at its default of 0.
            if (entry.type == HistoryEntry.TYPE_2) {
                if (missedFlag && !entry.outgoing) {
                    this.callType = 6003;
                } else if (entry.outgoing) {
                    this.callType = 6001;
                } else {
                    this.callType = 6002;
                }
            } else if (entry.type == HistoryEntry.TYPE_3) {
                if (missedFlag && !entry.outgoing) {
                    this.callType = 6007;
                } else if (entry.outgoing) {
                    this.callType = 6006;
                } else {
                    this.callType = 6005;
                }
            }
        } else if ((entry.extraFlags & 4) != 0 && !entry.outgoing) {
            this.callType = 3;
        } else if (entry.outgoing) {
            this.callType = 2;
        } else {
            this.callType = 1;
        }

        // The single visible flag sets both isRead and isSeen.
        this.isRead = entry.visible;
        this.isSeen = entry.visible;

        // The number comes from the user part of the remote uri, not from the display name.
        this.phoneNumber = PhoneUtils.extractNumber(uriInfo.getUser());
        this.duration = 0;

        // Name lookup and duration parsing share one try. If findContact throws, duration is never
        // parsed and stays 0; a null or non-numeric content2 also leaves it at 0 but keeps any
        // name already found.
        try {
            Contact contact = ContactHelper.findContact(oblafenClientImpl.getContentResolver(), uriInfo);
            if (contact != null) {
                this.contactName = contact.displayName;
            }

            this.duration = Integer.valueOf(entry.content2);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public HistoryEntry toHistoryEntry() {
        HistoryEntry entry = new HistoryEntry();

        // messageId is callInfoId as text; after the public constructor that is 0 unless
        // callInfoId has been set.
        entry.messageId = Long.toString(this.callInfoId);
        // Entries start as outgoing TYPE_2 calls. Type 3 turns them into incoming missed calls
        // with bit 4 set, type 1 into plain incoming calls, and every other code, including the
        // 6000-range ones, stays outgoing.
        entry.type = HistoryEntry.TYPE_2;
        entry.outgoing = true;
        entry.timestamp = this.date;

        if (this.callType == 3) {
            entry.extraFlags |= 4;  // Set call as missed
            entry.outgoing = false;
        } else if (this.callType == 1) {
            entry.outgoing = false;
        }

        entry.visible = this.isRead;

        try {
            entry.content2 = String.valueOf(this.duration);
        } catch (Exception exception) {
            entry.content2 = "0";
        }

        entry.errorCode = 1;

        try {
            Log.log("NativeCallLogRecord: toHistoryEntry: number = ", phoneNumber);
            // Example: phoneNumber "-2" gives a uri built from the private-number string resource
            // instead of from the digits.
            if (this.phoneNumber.equalsIgnoreCase(UNKNOWN_NUMBER)) {
                entry.remoteUri = ContactHelper.formatUri(BeamApp.getInstance().getString(R.string.contact_unknown));
            } else if (this.phoneNumber.equalsIgnoreCase(PRIVATE_NUMBER)) {
                entry.remoteUri = ContactHelper.formatUri(BeamApp.getInstance().getString(R.string.contact_private_number));
            } else {
                entry.remoteUri = ContactHelper.formatUri(this.phoneNumber);
            }
            return entry;
        } catch (InvalidNumberException e) {
            return null;
        }
    }
}
