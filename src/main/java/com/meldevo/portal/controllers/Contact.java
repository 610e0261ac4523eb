package com.meldevo.portal.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.utils.PhoneFormatter;

import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.history.HistoryEntryResolver;

/**
 * Data holder; the lists and presenceInfo may be null.
 */
public class Contact {

    // the unique identifier used to reach this contact
    public String uid;

    public long contactId;

    public String lookupKey;

    public String displayName;

    public boolean isStarred;
    public boolean isPinned;
    public boolean isUnknown;

    // store some misc info for the contact item.
    public Object tag;

    // cache of the initials computed from the display name
    private String initials;

    /**
     * This is the sip-buddy for this contact.
     */
    public Buddy buddy;

    // this is a list of categories that this contact belongs to.
    public List<String> categories;

    // this is a list of phone numbers that correspond to this contact.
    public List<String> phoneNumbers;

    // this is a list of sip/nexus URIs that correspond to this contact.
    public List<String> sipAddresses;

    // this is a list of email addresses that correspond to this contact.
    public List<String> emailAddresses;
    
    public List<String> nicknames;

    // this is a list of Extras information that correspond to this contact.
    public List<String> extras;

    public boolean isVerified;

    public boolean isBlocked;

    // true when the address book has no photo for this contact
    public boolean noAvatar;

    // true when the contact is not in the native address book, only built from a uri
    public boolean isLocal;

    public boolean isSimContact;

    // uids of all native contacts that share the uri this contact was looked up by
    public List<String> uidList;

    // the group chat participant (oblafen.chat.RcsGroupChatParticipant) of a member row
    public Object participant;
    // set by whoever sets participant for a group chat member row
    public boolean isParticipant;

    // the contact's own uri string (for one built from a uri: that uri)
    public String uri;
    public String address;
    // its first phone number
    public String phoneNumber;
    // a contact the user cannot edit (a SIM contact)
    public boolean readOnly;
    public boolean isPlaceholder;

    /**
     * Always marks the contact unknown; a null URI gives an empty uid. A private-number username,
     * matched ignoring case, uses ContactHelper.fallbackResId. A zero fallbackResId or no app
     * context leaves the name empty or null.
     */
    public static Contact fromUri(oblafen.Uri sipUri, int fallbackResId) {
        Contact sn = new Contact();
        sn.isUnknown = true;
        sn.isLocal = true;
        sn.uid = sipUri != null ? sipUri.getUri() : "";
        sn.uri = sn.uid;
        sn.address = sn.uid;
        sn.phoneNumber = sipUri != null ? sipUri.getNumber() : "";
        sn.displayName = PhoneFormatter.getUriDisplayName(sipUri);
        if (sn.displayName == null || sn.displayName.length() == 0) {
            Context context = ActivityTracker.getAppContext();
            if (context != null && fallbackResId != 0) {
                if (sipUri != null &&
                    sipUri.getUsername() != null &&
                    sipUri.getUsername().equalsIgnoreCase(HistoryEntryResolver.PRIVATE_NUMBER)) {

                    sn.displayName = context.getString(ContactHelper.fallbackResId);
                } else {
                    sn.displayName = context.getString(fallbackResId);
                }

            }
        }
        return sn;
    }

    public void clearBlankName() {
        // Only "" and a single space count as blank; "  " is kept.
        if ("".equals(displayName) || " ".equals(displayName))
            displayName = null;
    }

    @Override
    public String toString() {
        return "Contact [ uid = " + uid + " displayName = " + displayName + " contactId = "
            + contactId +
            " lookupKey = " + lookupKey +
             " isStarred = " + isStarred
            + " tag = " + tag + " isUnknown = " + isUnknown + " buddy = " + buddy +
             " ]";
    }

    /**
     * Cached after the first call, including "". Later changes to displayName or isUnknown do not
     * refresh it.
     */
    /**
     * Recomputes what is derived from the name fields, after they were set.
     */
    public void refreshDerived() {
        initials = computeInitials();
        if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
            phoneNumber = phoneNumbers.get(0);
        }
    }

    public String getInitials() {
        if(initials == null) {
            initials = computeInitials();
        }
        return initials;
    }

    /**
     * populate the initial letters from the first/last name of the contact.
     */
    private String computeInitials() {
        String initials = "";
        if(!TextUtils.isEmpty(displayName) && !isUnknown) {
            // Splits on spaces, or on hyphens when there is no space: "John Smith" gives "JS",
            // "Mary-Jane" gives "MJ". A leading space makes the first token empty, so there are no
            // initials.
            String[] tokens = displayName.split(" ");
            if(tokens.length <= 1) {
                tokens = displayName.split("-");
            }

            if(tokens.length > 0) {
                final String tok = tokens[0];
                if(TextUtils.isEmpty(tok)) {
                    return "";
                }
                final char c = tok.charAt(0);
                // The first initial accepts ASCII letters and 0x80-0xFF; anything else yields no
                // initials at all.
                final boolean isValidInitial =
                    (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') ||
                    (c >= 0x80 && c <= 0xFF);
                if(!isValidInitial) {
                    return "";
                }
                initials += tokens[0].charAt(0);
            }
            if(tokens.length > 1 && tokens[tokens.length - 1].length() > 0) {
                char firstLetter = tokens[tokens.length - 1].substring(0, 1).charAt(0);
                // The last initial also accepts digits but is dropped otherwise: "Ann 2nd" gives
                // "A2", "Ann (x)" gives "A".
                if(firstLetter >= 'A' && firstLetter <= 'Z' ||
                   firstLetter >= 'a' && firstLetter <= 'z' ||
                   firstLetter >= '0' && firstLetter <= '9') {
                    initials += firstLetter;
                }
            }
            initials = initials.toUpperCase();
        }
        return initials;
    }

    public String getUid() {
        return uid;
    }

    /**
     * The tag line of the contact's presence, or null without presence.
     */
    public String getTagLine() {
        return buddy != null ? buddy.tagLine : null;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUriString() {
        return uri;
    }

    /**
     * The address book photo of the contact (content uri string), or null when it has none.
     */
    public String getPhotoUri() {
        if (noAvatar || contactId <= 0) {
            return null;
        }
        return android.net.Uri.withAppendedPath(android.content.ContentUris.withAppendedId(
            android.provider.ContactsContract.Contacts.CONTENT_URI, contactId),
            android.provider.ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).toString();
    }
}
