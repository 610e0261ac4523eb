package com.meldevo;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.OblafenController;

import oblafen.Uri;

/**
 * Holds one phone number or email for a contact. It may have a linked Contact, which then takes
 * over the name, uid and id.
 */
public class ContactEntry {
	public Uri uri;
	public String phoneNumber;
	public String phoneNumberFormatted;
	public String phoneType;
	public String email;
	public String contactUid;
	public String contactName;
	public long contactId;
	public Contact contact;
	public String avatarBase64;
    /**
     * Starts false, and nothing in this class sets it.
     */
    public boolean valid = false;
	public boolean verified;
	
	
	
	/** A group chat row in the picker (its uri is the group chat session) */
	public boolean isGroup;
	/** Ticked in the picker */
	public boolean selected;
	/** The text shown under the name instead of the number, when set */
	public String displayLabel;

	/**
	 * The entry standing for the user's own number (the picker's "myself" row).
	 */
	public static ContactEntry createMyselfEntry(){
		ContactEntry entry = new ContactEntry();
		String localUri = OblafenController.getInstance().getLocalUserUri();
		if (localUri != null) {
			entry.uri = new Uri(localUri);
			entry.phoneNumber = entry.uri.getUsername();
		}
		entry.valid = true;
		return entry;
	}

	public static ContactEntry create(){
		return new ContactEntry();
	}
	
	/**
	 * When a Contact is attached, its value wins and the entry's own field is ignored. The same
	 * rule holds for getContactUid and getContactId.
	 */
	public String getContactName() {
		if (contact == null){
			return contactName;
		}
		return contact.displayName;
	}

	public String getContactUid() {
		if (contact == null){
			return contactUid;
		}
		return contact.uid;
	}
	
	public long getContactId() {
		if (contact == null){
			return contactId;
		}
		return contact.contactId;
	}
	
	public Contact getContact() {
		return contact;
	}
	
	
	
	@Override
	public String toString() {
		return "[ " +
				" uri=" + uri +
				", phoneNumber=" + phoneNumber +
				" ,phoneNumberFormatted=" + phoneNumberFormatted +
				", phoneType=" + phoneType +
				" ,email=" + email + 
				", contactUID=" + contactUid +
				", contactName=" + contactName +
				", avatarBase64=" + avatarBase64 +
				", contact=" + contact +
                " ]";
	}
}
