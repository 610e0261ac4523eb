/*
 * Static helpers that connect the Android contacts provider with the Oblafen RCS client. They read
 * native contacts, phone and data rows, groups and SIM rows through ContentResolver queries, turn
 * them into Contact, ContactEntry and VCard objects, and convert phone numbers into the SIP uris
 * the client uses for capabilities, presence and blocking. A native contact is identified
 * everywhere by a uid string: getUidFromIds builds it from the lookup key and contact id, and
 * lookupUriFromUid parses it back. The only shared state is unknownNameResId, used for nameless
 * contacts, and phoneToUriCache, which toSipUri fills and reset clears. Methods that need the
 * client check OblafenController's connection state first and return empty, false or null when it
 * is down. New contacts are written through createContactFromVCard, which uses a single
 * insertNativeContact batch.
 */
package com.meldevo.portal.controllers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.util.Pair;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.acs.RcsContactManager;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CarrierTypeChecker;
import com.meldevo.beam.cache.ContactCacheEntry;
import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.views.MyProfile;
import com.meldevo.ContactEntry;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListManager;
import oblafen.buddylist.Watcher;
import oblafen.chat.RcsMessagingService;
import oblafen.history.HistoryEntry;
import oblafen.presence.BuddyPresenceService;
import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

/**
 * Every member is static and there is no instance state, so all callers share the same
 * phoneToUriCache and the same unknownNameResId.
 */
public class ContactHelper {
    /**
     * String resource used as the display name of contacts whose provider name is null. While it
     * is 0, or ActivityTracker has no app context, the literal "Unknown" is used. Nothing in this
     * class assigns it.
     */
    public static int unknownNameResId;
    public static int fallbackResId;

    /**
     * Columns read from Contacts.CONTENT_URI by the list loaders and by getContactByAndroidUri.
     * The loops look columns up by name, so order does not matter, but contactFromCursorFull and
     * the loaders use getColumnIndexOrThrow on _ID, LOOKUP_KEY, DISPLAY_NAME, STARRED and
     * PHOTO_ID, so removing any of these makes those loads throw. A null PHOTO_ID is what sets
     * noAvatar.
     */
    private static final String[] contactProjection = new String[] {
		Contacts._ID,
		Contacts.LOOKUP_KEY,
		Contacts.DISPLAY_NAME,
		Contacts.HAS_PHONE_NUMBER,
		Contacts.IN_VISIBLE_GROUP,
		Contacts.STARRED,
		Contacts.PHOTO_ID,	};

    /**
     * Maps a raw phone number string to the SIP uri the Oblafen client produced for it. Only
     * non-empty results other than a bare "sip:" are stored, so a failed format is retried on the
     * next call.
     */
    private static HashMap<String, String> phoneToUriCache=new HashMap<String, String>();

    /**
     * Phone.CONTENT_URI columns read by fillNumberContactCache. DATA4 becomes the cache key when
     * present. IS_PRIMARY and IS_SUPER_PRIMARY set the entry flags, and STARRED is read with
     * getColumnIndexOrThrow, so it has to stay in the list.
     */
    private static final String[] dataProjection = new String[] {
		Phone._ID,
		Phone.DATA4,
		Phone.IS_PRIMARY,
		Phone.IS_SUPER_PRIMARY,
		Phone.NUMBER,
		Phone.DISPLAY_NAME,
		Phone.TYPE,
		Phone.LABEL,
		Phone.PHOTO_ID,
		Phone.STARRED,
		Phone.LOOKUP_KEY,
		Phone.CONTACT_ID,	};

	/**
	 * Counts the watchers whose state is 1 and whose buddy permission is also 1. Returns 0 when
	 * the client is neither connecting nor connected or when there is no watcher list. If any
	 * client call throws, the stack trace is printed and the count gathered so far is returned.
	 */
	public static int getPresenceInvitationCount() {
		int result = 0;
		try {
			if (OblafenController.isConnectingOrConnected()) {
				BuddyListManager blm = OblafenController.getInstance().getBuddyList();
				Watcher[] watchers = blm.getWatcherList();

				if (watchers != null) {
					for (Watcher watcher : watchers) {
						if (watcher.state == 1) {
							int permission = blm.getBuddyPermissions(watcher.uri);

							Log.verbose("ContactHelper: getPresenceInvitationCount: uri=", watcher.uri, ", privacy=", permission);

							if (permission == 1)
								result++;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.verbose("ContactHelper: getPresenceInvitationCount: result=", result);

		return result;
	}

    /**
     * Loads the contact's uris with getBuddyUris and asks the messaging service whether each one
     * is blocked. While the client is not connecting or connected, no query is made and false is
     * returned. A null entry in the list is skipped.
     */
    public static boolean isContactBlocked(Context context, Contact contact) {
        boolean result=false;
        if (OblafenController.isConnectingOrConnected()) {
            ArrayList<Uri> buddyUris = getBuddyUris(context.getContentResolver(), contact);
            RcsMessagingService originatingRms = OblafenController.getInstance().getRcsMessaging();
            Uri buddyUri;
            // The !result test in the loop condition ends the scan at the first blocked uri, so
            // the later uris are not queried.
            for(int i=0;!result&&i<buddyUris.size();i++)
            {
                buddyUri=buddyUris.get(i);
                if (buddyUri != null &&
                    originatingRms.isBlockedUri(buddyUri.getUriString()) == true) {
                    Log.debug("ContactHelper isContactBlocked found uri blocked="+buddyUri);
                    result=true;
                }
            }
        }
        return result;
    }

    /**
     * Blocks only the uris that report HAS_RCSE and sets their buddy permission to
     * 3. Returns true only if at least one uri was blocked and none failed; a failure also shows
     * an error dialog. The success toast is shown only in that same case.
     */
    public static boolean blockContact(Context ctx, Contact contact) {
        ArrayList<Uri> buddyUris = getBuddyUris(ctx.getContentResolver(), contact);
        RcsMessagingService originatingRms = OblafenController.getInstance().getRcsMessaging();

        boolean result = false;
        boolean failed_to_OblafenController = false;
        for (Uri buddyUri : buddyUris) {
            buddyUri.hasServiceCap(Buddy.HAS_RCSE);
            Log.debug("ContactHelper blockContact uri.hasService(Buddy.HAS_RCSE)="+buddyUri.hasServiceCap(Buddy.HAS_RCSE));
            // Uris without HAS_RCSE are passed over without a message. A contact whose numbers all
            // lack the capability therefore gets false and no toast.
            if (buddyUri.hasServiceCap(Buddy.HAS_RCSE)) {
                try {
                    // Both client calls share one try block. If setBuddyPermissions throws, the
                    // addBlockedUri before it has already run. After a failure the loop goes on
                    // with the next uri.
                    originatingRms.addBlockedUri(buddyUri.getUriString());
                    OblafenController.getInstance().getBuddyList()
                    .setBuddyPermissions(buddyUri.getUriString(), 3);
                    Log.debug("ContactHelper blockContact uri has been blocked="+buddyUri);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.debug("ContactHelper blockContact uri couldn't been blocked="+buddyUri);
                    ActivityTracker.showDialog(ctx.getString(R.string.dialog_error),
                    		ctx.getString(R.string.beamdialog_unblock_failed));
                    failed_to_OblafenController = true;
                }
            }
        }
        if (result && !failed_to_OblafenController) {
            ActivityTracker.showToast(ctx,
                    ctx.getString(R.string.contact_card_contact_blocked),
                    false, false);
        }
        return result && !failed_to_OblafenController;
    }

    /**
     * Unlike blockContact, every uri is unblocked whatever its capabilities are, and its buddy
     * permission is set back to 1. An empty uri list gives false and no toast. Each failing uri
     * shows its own error dialog, so two failures show two dialogs. The result is true only when
     * at least one uri succeeded and none failed.
     */
    public static boolean unblockContact(Context ctx, Contact contact) {
        ArrayList<Uri> buddyUris = getBuddyUris(ctx.getContentResolver(), contact);
        RcsMessagingService originatingRms = OblafenController.getInstance().getRcsMessaging();

        boolean result = false;
        boolean failed_to_OblafenController = false;
        for (Uri buddyUri : buddyUris) {
            try {
                originatingRms.removeBlockedUri(buddyUri.getUriString());
                OblafenController.getInstance().getBuddyList()
                        .setBuddyPermissions(buddyUri.getUriString(), 1);
                Log.debug("ContactHelper unblockContact uri has been unblocked="+buddyUri);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.debug("ContactHelper unblockContact uri couldn't been unblocked="+buddyUri);
                ActivityTracker.showDialog(ctx.getString(R.string.dialog_error),
                		ctx.getString(R.string.beamdialog_unblock_failed));
                failed_to_OblafenController = true;
            }
        }
        if (result && !failed_to_OblafenController) {
            ActivityTracker.showToast(ctx,
                    ctx.getString(R.string.contact_card_contact_unblocked),
                    false, false);
        }
        return result && !failed_to_OblafenController;
    }

    /**
     * Reads the permission value stored for the uri in the buddy list, and Buddy.hasPresence
     * decides from it. There is no connection check here, unlike most of the client calls in this
     * class.
     */
    public static boolean hasPresenceForUri(String uri) {
        BuddyListManager buddyManager = OblafenController.getInstance().getBuddyList();
        int permissions = buddyManager.getBuddyPermissions(uri);
        boolean blocked = Buddy.hasPresence(permissions);

        return blocked;
    }

	/**
	 * Returns the id of the "myself" contact so the list loaders can filter it out. 0 means
	 * unknown and turns filtering off. The lookup only runs when Build.MANUFACTURER matches the
	 * checked string. One model returns the fixed id 1. Otherwise the id is read from another
	 * package's shared preferences through createPackageContext. Any Throwable, for example a
	 * missing package or unreadable preferences, is logged and gives 0.
	 */
	public static long getMyselfContactId() {
		if (Build.MANUFACTURER.equalsIgnoreCase("Sony Ericsson")) {
			try {
				if (Build.MODEL.equals("LT26i"))
					return 1;

				Context pCtx = ActivityTracker
						.getAppContext()
						.createPackageContext(
								"com.sonyericsson.android.socialphonebook",
								0);
				SharedPreferences prefs = pCtx.getSharedPreferences(
						"SocialPhonebookPref2",
						Context.MODE_WORLD_READABLE);
				long myselfContactId = prefs.getLong("myself_id", 0);

				Log.verbose("ContactHelper: getContactList: myselfContactId=", myselfContactId);

				return myselfContactId;
			} catch (Throwable e) {
				Log.verbose("ContactHelper: getMyselfContactId: could not load prefs: ", e);
			}
		}

		return 0;
	}

	/**
	 * Joins the client's local user uris into one display string, each formatted by PhoneFormatter
	 * with contact_unknown as the fallback text. Returns "" when the client reports no uris.
	 */
	public static String getMyPhoneNumbers (Context pContext)
    {
    	String[] 		pLocalPhoneNumbers =	OblafenController.getOblafenClient().getLocalUserUris();
    	StringBuilder 	pNumbers = new StringBuilder();

    	if (pLocalPhoneNumbers != null)
    	{
    		// In multi-identity configuration every uri is shown, separated by ", ", so two uris
    		// give "A, B". Otherwise only the first uri is shown.
    		if (CarrierTypeChecker.isMultiIdentity(BeamApp.getOblafenConfig()))
			{
	    		Log.debug("SettingMoreActivity : getMyPhoneNumbers : isMultiIdentity = true");
	    		for (String pLocalPhoneNumber : pLocalPhoneNumbers)
	    		{
	    			String displayedNumber = PhoneFormatter.formatDisplayNumber(pLocalPhoneNumber,
                            pContext.getString(R.string.contact_unknown));
	    			if (pNumbers.length() > 0)
	    				pNumbers.append(", ");
	    			pNumbers.append(displayedNumber);
	    		}
			}
    		else
    		{
	    		Log.debug("SettingMoreActivity : getMyPhoneNumbers : isMultiIdentity = false");
    			pNumbers.append(PhoneFormatter.formatDisplayNumber(
                        pLocalPhoneNumbers[0], pContext.getString(R.string.contact_unknown)));
    		}
    	}
    	return pNumbers.toString();
    }

   /**
    * Returns the inverse of the show-all-contacts preference. True means queries add
    * IN_VISIBLE_GROUP=1. Callers store the result in variables named isShowAllContact, which are
    * true when that filter applies.
    */
   private static boolean isVisibleGroupHidden(Context ctx) {

        boolean show=PreferencesController.isShowAllContacts(ctx);
    	return !show;
    }

    private static List<Pair<Contact, String>> getSimContacts(ContentResolver cr){
    	TraceLog.begin("ContactHelper", "getSimContacts");
    	List<Pair<Contact, String>> simContactlist = new ArrayList<Pair<Contact, String>>();
        Cursor cursor = null;
        try{
        	cursor = cr.query(android.net.Uri.parse("content://icc/adn"), null, null, null, null);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }

	    if(cursor != null){
	    		try
	    		{
		            Log.debug("ContactHelper", " getSimContacts: cursor.getCount=",cursor.getCount());
		           while (cursor.moveToNext())
		            {
		            	String simName = cursor.getString(cursor.getColumnIndex("name"));
		            	String simNumber = cursor.getString(cursor.getColumnIndex("number"));
		            	String simId = cursor.getString(cursor.getColumnIndex("_id"));

		            	// remove "|" from name
		            	simName = simName.replace("|","");
		            	long id = -1;
		            	try{
		            		// Long.parseLong throws NumberFormatException for a null or
		            		// non-numeric _id. The id then stays -1.
		            		id = Long.parseLong(simId);
		            	}
		            	catch(NumberFormatException e){}

		    			Contact contact = new Contact();
		    			contact.contactId = id;
		    			contact.lookupKey = null;
		    			contact.uid = null;
		    			contact.displayName = simName;
		    			contact.isStarred = false;
		    			contact.noAvatar = true;
		    			contact.isSimContact = true;
		    			contact.readOnly = true;
		    			contact.refreshDerived();

			            simContactlist.add(new Pair<Contact, String>(contact, simNumber));
			            Log.debug("ContactHelper", " getSimContacts: simName=", simName, " simPhone=", simNumber);
		            }
	    		}
	    		catch(Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    		finally
	    		{
	    			cursor.close();
	    		}
        }
        TraceLog.end("ContactHelper", "getSimContacts");
	    return simContactlist;
    }

    /**
     * Same as the three-argument form with SIM rows allowed. They are merged in only for list type
     * 0 and when the manage_sim_contacts resource is true.
     */
    public static ArrayList<Contact> getContactList(Context context, int listType) {

    	return getContactList(context, listType, true);
    }
    /**
     * Loads native contacts for a list type, optionally merges SIM rows, and never returns null.
     * The selection depends on listType and on the visible-group setting. The myself contact is
     * dropped when its id is known. Nameless contacts are either dropped or given the unknown
     * name. SIM rows that duplicate a native contact are left out, and the others are appended
     * after the sorted native contacts.
     */
    public static ArrayList<Contact> getContactList(Context context, int listType, boolean isListWithSimContacts) {
        ArrayList<Contact> contactList = null;
        long startLoad = System.currentTimeMillis();
        ContentResolver cr;

        cr = context.getContentResolver();

    	long myselfContactId = getMyselfContactId();
        // This value is isVisibleGroupHidden: true means the show-all preference is off and the
        // selection is limited to IN_VISIBLE_GROUP=1.
        boolean isShowAllContact = isVisibleGroupHidden(context);
        Log.debug("ContactHelper: getContactList: isVisibleGroupEnabled=", isShowAllContact);

        String where = null;
        String orderBy = null;
        // With the visible-group filter on, list type 1 selects starred contacts by name, list
        // type 5 selects all visible contacts by LAST_TIME_CONTACTED descending, and any other
        // type selects all visible contacts by name. With the filter off, list type 1 selects
        // starred contacts and every other type has no selection. Both are sorted by localized
        // name.
        if (isShowAllContact) {
            if (listType == 1) {
                String favoriteCondition = (isShowAllContact? Contacts.IN_VISIBLE_GROUP+"=1 AND ":"") + Contacts.STARRED+"=1";
                where = favoriteCondition;
                orderBy = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
            } else if (listType == 5) {
                where = Contacts.IN_VISIBLE_GROUP+"=1";
                orderBy = Contacts.LAST_TIME_CONTACTED + " DESC";
            } else {
                where = Contacts.IN_VISIBLE_GROUP+"=1";
                orderBy = Contacts.DISPLAY_NAME+" COLLATE LOCALIZED ASC";
            }
        } else if (listType == 1) {
            where = Contacts.STARRED+"=1";
            orderBy = Contacts.DISPLAY_NAME+" COLLATE LOCALIZED ASC";
        } else {
            where = null;
            orderBy = Contacts.DISPLAY_NAME+" COLLATE LOCALIZED ASC";
        }

        Cursor cursor = cr.query(Contacts.CONTENT_URI, contactProjection, where, null, orderBy);
        Log.verbose("ContactHelper: getContactList: where = ", where, " cursor=", cursor == null ? "null" : cursor.getCount());

        // fallback on all contacts if there are not contact in visible group
        if (cursor != null && cursor.getCount() == 0 && isShowAllContact) {
            // Removes the visible-group clause in its " AND " form first and its bare form second.
            // In the other order, "in_visible_group=1 AND starred=1" would leave " AND starred=1".
            // In this order it becomes "starred=1", and "in_visible_group=1" becomes "".
            String allContactWhere = where.replace((Contacts.IN_VISIBLE_GROUP+"=1 AND "), "").replace(Contacts.IN_VISIBLE_GROUP+"=1", "");
            cursor = cr.query(Contacts.CONTENT_URI, contactProjection, allContactWhere, null, orderBy);
            Log.verbose("ContactHelper: getContactList: no "+Contacts.IN_VISIBLE_GROUP+": where="+allContactWhere+" cursor=", cursor == null ? "null" : cursor.getCount());
        }

        Log.verbose("ContactHelper: getContactList: PERF=", System.currentTimeMillis()-startLoad);

		boolean isContactManageSimContactSettingEnabled=context.getResources().getBoolean(R.bool.manage_sim_contacts);
        List<Pair<Contact, String>> simContactlist=null;
        boolean areSimContactsExist=false;
        HashMap<String, List<Contact> > contactHashMap=null;
		// SIM rows are read only for list type 0, with the resource flag true and
		// isListWithSimContacts set. contactHashMap is created only when SIM rows exist, which is
		// why every later use is guarded by areSimContactsExist.
		if(isContactManageSimContactSettingEnabled && listType == 0&&isListWithSimContacts==true)
		{
			simContactlist= getSimContacts(cr);
			areSimContactsExist=simContactlist!=null&&simContactlist.size()>0;
			if(areSimContactsExist)
			{
				contactHashMap=new HashMap<String, List<Contact>>();
			}
		}
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                contactList = new ArrayList<Contact>(count);

				// loadInvisible is true when the show-all preference is on. Only then are rows
				// with a null display name skipped instead of being renamed.
				boolean loadInvisible = !isShowAllContact;
				Log.debug("ContactHelper: getContactList: isShowAllContact=", loadInvisible);
                if (cursor.moveToFirst()) {
                    int idColIndex = cursor.getColumnIndexOrThrow(Contacts._ID);
                    int lookKeyColIndex = cursor.getColumnIndexOrThrow(Contacts.LOOKUP_KEY);
                    int dnColIndex =  cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
                    int isStarredColIndex = cursor.getColumnIndexOrThrow(Contacts.STARRED);
                    int noAvatarColIndex = cursor.getColumnIndexOrThrow(Contacts.PHOTO_ID);
                    Context ctx = ActivityTracker.getAppContext();
                    String unknownName = "Unknown";
                    if (ctx != null && unknownNameResId != 0) {
                        unknownName = ctx.getString(unknownNameResId);
                    }

					// The two loops differ only in that the second skips the row whose id equals
					// myselfContactId and does not set isUnknown. With id 0 the first loop runs
					// and nothing is filtered.
					if (myselfContactId == 0) {
	                    do {
	                        Contact contact = new Contact();
	                        contact.contactId = cursor.getLong(idColIndex);
	                        contact.lookupKey = cursor.getString(lookKeyColIndex);
	                        contact.uid = getUidFromIds(contact.contactId, contact.lookupKey);
	                        contact.displayName = cursor.getString(dnColIndex);
	                        contact.isStarred = cursor.getInt(isStarredColIndex) == 1;
	                        contact.noAvatar = cursor.isNull(noAvatarColIndex);
	                        contact.refreshDerived();

							Log.verbose("ContactHelper: getContactList: displayName='", contact.displayName, "'",
								  " contactId=", contact.contactId,
								  " lookupKey=", contact.lookupKey,
								  " uid=", contact.uid,
								  " isStarred=", contact.isStarred,
								  " noAvatar=", contact.noAvatar);

							// In a do-while, continue jumps to the moveToNext() test, so a skipped
							// row still moves the cursor forward.
							if (loadInvisible && contact.displayName == null)
								continue;

	                        if (contact.displayName == null) {
	                            contact.displayName = unknownName;
	                            contact.isUnknown = true;
	                        }
	                        contactList.add(contact);
							// Native contacts are indexed by display name after the unknown-name
							// substitution, so a nameless native contact can only match a SIM row
							// that carries that same label.
							if(areSimContactsExist)
							{
								if(contactHashMap.containsKey(contact.displayName)==false)
								{
									contactHashMap.put(contact.displayName, new ArrayList<Contact>());
								}
								contactHashMap.get(contact.displayName).add(contact);
							}
						} while (cursor.moveToNext());
					} else {
	                    do {
	                        Contact contact = new Contact();
	                        contact.contactId = cursor.getLong(idColIndex);
	                        contact.lookupKey = cursor.getString(lookKeyColIndex);
	                        contact.uid = getUidFromIds(contact.contactId, contact.lookupKey);
	                        contact.displayName = cursor.getString(dnColIndex);
	                        contact.isStarred = cursor.getInt(isStarredColIndex) == 1;
	                        contact.noAvatar = cursor.isNull(noAvatarColIndex);
	                        contact.refreshDerived();

							Log.verbose("ContactHelper: getContactList2: displayName='", contact.displayName, "'");
	                        
							if (myselfContactId != 0 && contact.contactId == myselfContactId) {
								Log.verbose("ContactHelper: getContactList: filtering out myself contact on id: ", myselfContactId);
		                        continue;
							}

							if (loadInvisible && contact.displayName == null)
								continue;

	                        if (contact.displayName == null) {
	                            contact.displayName = unknownName;
	                        }
	                        contactList.add(contact);
							if(areSimContactsExist)
							{
								if(contactHashMap.containsKey(contact.displayName)==false)
								{
									contactHashMap.put(contact.displayName, new ArrayList<Contact>());
								}
								contactHashMap.get(contact.displayName).add(contact);
							}
	                    } while (cursor.moveToNext());
	                }
                }
            } finally {
                cursor.close();
            }
        }

        // contactList stays null only when the provider returned no cursor. Callers get an empty
        // list instead.
        if (contactList == null) {
            contactList = new ArrayList<Contact>(0);
        }

		// A SIM row is left out only when a native contact has the same display name and exactly
		// one phone number, equal as a string to the SIM number. Example: SIM "Ann"/"5550100" is
		// dropped when native "Ann" has the single number "5550100". It is kept if that contact
		// also has a second number, or stores the number as "555 0100".
		if(areSimContactsExist)
		{
			for(Pair<Contact,String>simContact:simContactlist)
			{
				boolean contactIsDupplicated=false;
				List<Contact> possibleDuplicateList=contactHashMap.get(simContact.first.displayName);
				if(possibleDuplicateList!=null)
				{
					String phoneNumber=null;
					//check for duplicates
					for(Contact currentPossibleContact:possibleDuplicateList)
					{
						List<String> currentPossibleContactPhoneNumberList=getPhoneNumbers(cr, currentPossibleContact.contactId);
						// One getPhoneNumbers query runs per same-named candidate, so the cost
						// grows with the number of name collisions.
						if(currentPossibleContactPhoneNumberList!=null&&currentPossibleContactPhoneNumberList.size()==1)
						{
							phoneNumber=currentPossibleContactPhoneNumberList.get(0);
							Log.debug("ContactHelper"," getContactList: dupplicate: displayName=",currentPossibleContact.displayName," phoneNumber=",phoneNumber);
							if(phoneNumber!=null&&phoneNumber.equals(simContact.second))
							{
								contactIsDupplicated=true;
								break;
							}
						}
					}
				}
				if(contactIsDupplicated==false)
				{
					contactList.add(simContact.first);
				}
			}
		}
        Log.verbose("ContactHelper: getContactList: duration=", System.currentTimeMillis() - startLoad);
        Log.debug("ContactHelper: getContactList: contactList=", contactList == null ? "null" : contactList.size());

        return contactList;
    }


    /**
     * Returns every Phone.NUMBER of the contact in provider order. The result is null only when
     * the provider returns no cursor. A contact without numbers gives an empty list. The id is
     * concatenated into the selection rather than passed as an argument.
     */
    public static ArrayList<String> getPhoneNumbers(ContentResolver cr, long contactId) {
        ArrayList<String> phones = null;

        final String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
        final String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = "+contactId;
        Cursor contactDetails = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                selection,
                null, null);

        if (contactDetails != null)
        {
            try {
                phones = new ArrayList<String>();
                // moveToFirst is not checked. With no rows, the first getString fails inside the
                // try, the trace is printed and the list stays empty.
                contactDetails.moveToFirst();
                do{
                    phones.add(contactDetails.getString(0));
                }while(contactDetails.moveToNext());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (contactDetails != null) {
                    contactDetails.close();
                    contactDetails = null;
                }
            }
        }
        return phones;
    }

	/**
	 * Finds phone rows whose number contains the constraint once spaces, dashes and '+' are
	 * removed in SQL. Each row becomes a ContactDetails with number, localized type label and
	 * display name, sorted by localized name. Returns null when the provider gives no cursor.
	 */
	public static ArrayList<ContactDetails> getAllLookupPhoneNumbers(ContentResolver cr, String constraint) {
		Log.verbose("ContactHelper: getAllLookupPhoneNumbers: constraint=", constraint);

		final String[] projection = new String[]
		{
			Phone.NUMBER,
			Phone.TYPE,
			Phone.DISPLAY_NAME
		};

		String selection = Phone.MIMETYPE+"=? AND ";
		// Only the stored number is normalized, not the constraint. Stored "+1 555-0100" is
		// compared as "15550100", so "5550" matches but "555-0" does not.
		String maskedSelection = " REPLACE(REPLACE(REPLACE("+Phone.NUMBER+", ' ', ''), '-', ''), '+', '')"+" LIKE ?";
		String orderBy = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		// The constraint is wrapped in '%' but not escaped, so '%' or '_' typed by the user act as
		// LIKE wildcards.
		final String[] selectionArgs = {Phone.CONTENT_ITEM_TYPE, "%"+constraint+"%"};
		selection = selection.concat(maskedSelection);

		Cursor cursor = cr.query(Data.CONTENT_URI, projection, selection, selectionArgs, orderBy);
		if (cursor != null)
		{
			Log.verbose("ContactHelper: getAllLookupPhoneNumbers: cursor size :", cursor.getCount());
			ArrayList<ContactDetails> contacts = new ArrayList<ContactDetails>(cursor.getCount());

			try {
				if (cursor.moveToFirst()) {
					do{
						ContactDetails contact = new ContactDetails();
						contact.number   = cursor.getString(cursor.getColumnIndex(projection[0]));
						contact.type = getPhoneTypeLabel(cursor.getInt(cursor.getColumnIndex(projection[1])));
						contact.name = cursor.getString(cursor.getColumnIndex(projection[2]));
						Log.verbose("ContactHelper: getAllLookupPhoneNumbers: phone =", contact.number, ", type =", contact.type, ", name=", contact.name);

						contacts.add(contact);
					}while(cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
			return contacts;
		}
		return null;
	}

	/**
	 * Inserts a Groups row with the given title and GROUP_VISIBLE set to 1 or 0. Returns whatever
	 * ContentResolver.insert returns for it, and no account columns are set.
	 */
	public static android.net.Uri createContactGroup(ContentResolver cr, String title, boolean isVisible) {
		Log.verbose("ContentHelper:"," createContactGroup: title = ",title);

		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, title);
		values.put(Groups.GROUP_VISIBLE, isVisible ? 1 : 0);
		return cr.insert(Groups.CONTENT_URI, values);
	}

	/**
	 * Loads the members of a group from GroupMembership data rows, sorted by localized display
	 * name. Each row is converted by contactFromCursor, so these contacts have no presence
	 * attached and refreshDerived is not called.
	 */
	public static ArrayList<Contact> getGroupContacts(ContentResolver cr, int groupId) {
		final String[] projection = {
				ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID,
				ContactsContract.CommonDataKinds.GroupMembership.LOOKUP_KEY,
				ContactsContract.CommonDataKinds.GroupMembership.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.GroupMembership.IN_VISIBLE_GROUP,
				ContactsContract.CommonDataKinds.GroupMembership.STARRED,
				ContactsContract.CommonDataKinds.GroupMembership.PHOTO_ID
				};
		final String[] selectionArgs = {ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId)};
		final String selection = ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE+"=? AND "+ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID+"=?";

		ArrayList<Contact> contactList = new ArrayList<Contact>();

		Cursor query = cr.query(Data.CONTENT_URI, projection, selection, selectionArgs, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		if (query != null) {
			if (query.moveToFirst()) {
				do {
					contactList.add(contactFromCursor(query));
				} while(query.moveToNext());
			}
		}
		query.close();
		return contactList;
	}

	/**
	 * Builds a Contact from a data row with contact id, lookup key, derived uid, name, starred
	 * flag and noAvatar (PHOTO_ID null). A null name becomes the unknown-name resource, or
	 * "Unknown" when that resource or the app context is missing.
	 */
	private static Contact contactFromCursor(Cursor query) {

    	Contact contact = new Contact();
		
		contact.contactId = query.getLong(query.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID));
		contact.lookupKey = query.getString(query.getColumnIndexOrThrow(Contacts.LOOKUP_KEY));
		contact.uid = getUidFromIds(contact.contactId, contact.lookupKey);
		contact.displayName = query.getString(query.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
		contact.isStarred = query.getInt(query.getColumnIndexOrThrow(Contacts.STARRED)) == 1;
		contact.noAvatar = query.isNull(query.getColumnIndexOrThrow(Contacts.PHOTO_ID));
		if (contact.displayName == null) {
			Context ctx = ActivityTracker.getAppContext();
			if (ctx != null && unknownNameResId != 0) {
				contact.displayName = ctx.getString(unknownNameResId);
			} else {
				contact.displayName = "Unknown";
			}
		}
		return contact;
	}

	/**
	 * Returns the first group whose title equals the argument and whose DELETED is 0, or null. The
	 * returned title is the one rewritten by groupFromCursor, so it may differ from the argument.
	 */
	public static ContactGroup findGroupByTitle(ContentResolver cr, String title) {
		String[] PROJECTION = new String[] {
			Groups._ID,
			Groups.TITLE
		};
		String[] selectionArgs = new String[]{
            title,
            String.valueOf(0)};
        
		// DELETED is compared against the string "0" as a selection argument.
		String select = Groups.TITLE + "=? AND " + Groups.DELETED + "=?";
		
		ContactGroup group = null;
		
        Cursor query = null;
        try {
            query = cr.query(Groups.CONTENT_SUMMARY_URI, PROJECTION, select, selectionArgs, null);
            
            if(query !=null) {
                if(query.moveToFirst()){
                    group = groupFromCursor(query);
                }
            }
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return group;
    }
    
	/**
	 * Resolves the title with findGroupByTitle and then loads the members. An unknown title gives
	 * an empty list rather than null.
	 */
	public static ArrayList<Contact> getContactsInGroup(ContentResolver cr, String group) {
		final ContactGroup contactGroup = ContactHelper.findGroupByTitle(cr, group);
		Log.verbose("ContactHelper: getContactsInGroup: group found =",contactGroup != null );
		if (contactGroup == null) {
			return new ArrayList<Contact>(0);
		}
		return ContactHelper.getGroupContacts(cr, contactGroup.id);
    }

	/**
	 * Builds a ContactGroup from the _ID and TITLE columns, then rewrites the title for display.
	 */
	private static ContactGroup groupFromCursor(Cursor query) {
		ContactGroup pGroup = new ContactGroup();
		pGroup.id = query.getInt(query.getColumnIndex(Groups._ID));
		pGroup.title = query.getString(query.getColumnIndex(Groups.TITLE));
		// Upper-casing happens before the replace, so the "SYSTEM GROUP: " prefix is matched
		// whatever its stored case. "System Group: Friends" becomes the replacement label followed
		// by "FRIENDS". toUpperCase uses the default locale.
		pGroup.title = pGroup.title.toUpperCase().replace("SYSTEM GROUP: ","Google: ");
		Log.debug("ContactHelper",": createContactGroupFromCursor: mContactGroup.title = ", pGroup.title);
		return pGroup;
	}
    /**
     * Reverses getUidFromIds and returns a Contacts lookup uri, or null. A missing '@' or '_', a
     * non-numeric id, or a null uid ends in null, and the exceptions are printed. The two methods
     * must change together.
     */
    private static android.net.Uri lookupUriFromUid(String uid) {
        android.net.Uri uri = null;
        try {
            int a = uid.lastIndexOf('@');
            int u = uid.lastIndexOf('_');
            Log.verbose("ContactHelper: uid=", uid, ", atIndex=", a, ", sepIndex=", u);
            if (a > -1 && u > -1) {
                // uid format: sip:<lookupKey>_<contactId>@native.com
                String lookupKey = uid.substring("sip:".length(), u);
                long id = Long.parseLong(uid.substring(u+1, a));
                uri = ContactsContract.Contacts.getLookupUri(id, lookupKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Resolves the uri to a native uid, by number first and then by SIP address, and loads that
     * contact. If either step finds nothing, Contact.fromUri builds the result from the uri
     * itself. Callers such as acceptPresence and convertAllImsContactsToNative test isLocal on the
     * result to tell whether the address book had a match.
     */
    public static Contact getContactForUri(ContentResolver cr, Uri uri) {
        String uid = findUidForUri(cr, uri);
        if (uid == null) {
            return Contact.fromUri(uri, unknownNameResId);
        }
        Contact contact = getContactByUid(cr, uid);
        if (contact == null) {
            return Contact.fromUri(uri, unknownNameResId);
        }
        return contact;
    }

    /**
     * Returns one contact per uid that matches the uri, each sharing the same uidList. SIP
     * addresses are searched only when no number matched. With no match at all, the single element
     * comes from Contact.fromUri.
     */
    public static List<Contact> getContactsByUri(ContentResolver cr, Uri uri) {
        List<String> uidList = getUidsForUri(cr, uri);
        List<Contact> result;

        if (PhoneFormatter.isEmpty(uidList)) {
            Contact contact = Contact.fromUri(uri, unknownNameResId);
            result = new ArrayList<Contact>(1);
            result.add(contact);
        } else {
            result = new ArrayList<Contact>(uidList.size());

            for (String uid : uidList) {
                Contact contact = getContactByUid(cr, uid);
                contact.uidList = uidList;
                result.add(contact);
            }
        }
        return result;
    }

    /**
     * Queries the given contacts uri with contactProjection and builds the contact from its first
     * row. Returns null for a null uri, a missing cursor or an empty result. The load time is
     * logged.
     */
    public static Contact getContactByAndroidUri(ContentResolver cr, android.net.Uri uri) {
        long startLoad = System.currentTimeMillis();
        Contact contact = null;
        if(uri != null) {
            Cursor c = cr.query(uri,
                    contactProjection, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        contact = contactFromCursorFull(c, cr);
                    }
                } finally {
                    c.close();
                    c = null;
                }
            }
        }
        if (contact != null) {
        	// Presence is attached after the cursor has been closed, and only when a contact was
        	// found.
        	attachPresence(contact);
        }
        Log.verbose("ContactHelper: getContact: duration=", System.currentTimeMillis() - startLoad);
        return contact;
    }

    /**
     * Builds a Contact from a Contacts row. It fills the same fields and uses the same
     * unknown-name fallback as contactFromCursor, but it takes the ids from the Contacts columns.
     */
    private static Contact contactFromCursorFull(Cursor query, ContentResolver cr) {
    	Contact contact = new Contact();
    	
		contact.contactId = query.getLong(query.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
		contact.lookupKey = query.getString(query.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
		contact.uid = getUidFromIds(contact.contactId, contact.lookupKey);
		contact.displayName = query.getString(query.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));

        if (query.getColumnIndex(Phone.DATA4) != -1) {
            query.getString(query.getColumnIndex(Phone.DATA4));
        }

		contact.isStarred = query.getInt(query.getColumnIndexOrThrow(Contacts.STARRED)) == 1;
		contact.noAvatar = query.isNull(query.getColumnIndexOrThrow(Contacts.PHOTO_ID));
		
		if (contact.displayName == null) {
			Context ctx = ActivityTracker.getAppContext();
			if (ctx != null && unknownNameResId != 0) {
				contact.displayName = ctx.getString(unknownNameResId); 
			} else {
				contact.displayName = "Unknown";
			}
		}
		Log.debug("ContactHelper: createContactFromCursor: contact=", contact.displayName);
		return contact;
	}

	/**
	 * Returns the unknown-name resource string, or "Unknown" when unknownNameResId is 0 or there
	 * is no app context.
	 */
	private static String getUnknownName() {
		String unknownName = "Unknown";
		Context ctx = ActivityTracker.getAppContext();
		if (ctx != null && unknownNameResId != 0) {
			unknownName = ctx.getString(unknownNameResId);
		}
		return unknownName;
	}

	/**
	 * Returns null when the uid cannot be parsed, because lookupUriFromUid then gives null and
	 * getContactByAndroidUri returns null for a null uri.
	 */
	public static Contact getContactByUid(ContentResolver cr, String uid) {
        return getContactByAndroidUri(cr, lookupUriFromUid(uid));
    }
	/**
	 * Appends the numeric id to Contacts.CONTENT_URI and loads it with presence attached. An id
	 * with no row gives null.
	 */
	public static Contact getContactById(ContentResolver cr, long id) {
        return getContactByAndroidUri(cr, android.provider.ContactsContract.Contacts.CONTENT_URI.buildUpon().appendEncodedPath(String.valueOf(id)).build());
	}
 
    /**
     * Wraps the entry's remote uri and display name in an Oblafen Uri and resolves it like any
     * other uri.
     */
    public static Contact getContactForHistory(ContentResolver resolver, HistoryEntry entry) {
        return getContactForUri(resolver, new Uri(entry.remoteUri, entry.remoteDisplayName));
    }

    /**
     * Replaces contact.buddy with the presence info stored for the contact's uid, which may be
     * null, and copies the contact's display name onto it. When the client is down, the contact is
     * null or it has no uid, nothing changes and any existing buddy is kept.
     */
    public static void attachPresence(Contact contact) {
        if (OblafenController.isConnectingOrConnected() && contact != null && contact.uid != null) {
            BuddyPresenceService bps = OblafenController.getInstance().getContactManagement();
            contact.buddy = bps.getPresenceInfoByUID(contact.uid);
            if (contact.buddy != null) {
                contact.buddy.setDisplayName(contact.displayName);
            }
		}
    }

	/**
	 * Returns the presence buddy when attachPresence finds one. Otherwise it returns a new Buddy
	 * built from the contact, and null only for a null contact.
	 */
	public static Buddy getBuddyForContact(Contact contact) {
		attachPresence(contact);
		if (contact != null && contact.buddy != null) {
			return contact.buddy;
		}
		return createBuddyForContact(contact, getUnknownName());
	}

	/**
	 * Builds a Buddy whose id and uri are both the contact's uid, with the contact's display name,
	 * kind 2 and presenceStatus -1. A null contact gives null.
	 */
	public static Buddy createBuddyForContact(Contact contact, String unknownName) {
		if (contact == null) {
			return null;
		}
		Buddy buddy = new Buddy(contact.uid);
		buddy.setUri(contact.uid);
		buddy.setDisplayName(contact.displayName);
		buddy.kind = 2;
		buddy.presenceStatus = -1;
		return buddy;
	}

	/**
	 * When both uid and list are given, contact.buddy is overwritten with the list's buddy, or
	 * with null if the list has none. Otherwise the current buddy is kept. A missing buddy is
	 * replaced by a created one. contact must not be null, since its field is read.
	 */
	public static Buddy resolveBuddy(Contact contact, String uid, BuddyList bl) {
		if (uid != null && bl != null) {
			contact.buddy = bl.getBuddy(uid);
		}
		if (contact.buddy == null) {
			return createBuddyForContact(contact, getUnknownName());
		}
		return contact.buddy;
	}


    /**
     * Delegates to buildVCardForContact with the contact's id only. Name and uid on the Contact
     * play no part.
     */
    public static VCard getVCardForContact(ContentResolver cr, Contact contact) {
        return buildVCardForContact(cr, contact.contactId);
    }

    /**
     * Reads every Data row of the contact in one query and converts the rows of known mimetypes
     * into VCard fields. Any exception is printed, and the VCard built so far is returned, so the
     * result is empty rather than null when nothing could be read.
     */
    public static VCard buildVCardForContact(ContentResolver cr, long contactId) {
        long startLoadDetail = System.currentTimeMillis();

        VCard vCard = new VCard();

        try {
            String selection = Data.CONTACT_ID+"=?";
            String[] projection = null;
            String[] selectionArgs = {String.valueOf(contactId)};
            String sortOrder = null;
            Cursor c = cr.query(Data.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        fillVCardFromCursor(vCard, c);
                    }
                } finally {
                    c.close();
                    c = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.verbose("ContactHelper: getVCard: duration=", System.currentTimeMillis() - startLoadDetail);
        return vCard;
    }

	/**
	 * Precondition: the cursor is already on its first row, because the do-while reads before
	 * moving. Each known mimetype adds fields in row order: name as FN, phone as TEL, email as
	 * EMAIL, SIP as IMPP, postal as ADR, organization as ROLE and/or ORG, event as BDAY, and note
	 * as note. Rows of other mimetypes add nothing.
	 */
	private static void fillVCardFromCursor(VCard vCard, Cursor c) {
		do {
			String mimeType = c.getString(c.getColumnIndexOrThrow(Data.MIMETYPE));

			if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {

				VCardField vField = new VCardField();
				vField.name = "FN";
				vField.value = c.getString(c.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME));
				vCard.addField(vField);

			} else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {

				String number = c.getString(c.getColumnIndexOrThrow(Phone.NUMBER));
				int type = c.getInt(c.getColumnIndexOrThrow(Phone.TYPE));

				VCardField vField = new VCardField();
				vField.name = "TEL";
				vField.value = number;
				// Android types become vCard flags: home 2, work 1, mobile 4, other 64, and every
				// other type 0.
				vField.type = toPhoneVCardType(type);
				vCard.addField(vField);

			} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {

				String email = c.getString(c.getColumnIndexOrThrow(Email.DATA));
				int type = c.getInt(c.getColumnIndexOrThrow(Email.TYPE));
				VCardField vField = new VCardField();
				vField.name = "EMAIL";
				vField.value = email;
				vField.type = toEmailVCardType(type);
				vCard.addField(vField);

			} else if (SipAddress.CONTENT_ITEM_TYPE.equals(mimeType)) {

				VCardField vField = new VCardField();
				vField.name = "IMPP";
				vField.value = c.getString(c.getColumnIndexOrThrow(SipAddress.SIP_ADDRESS));
				vCard.addField(vField);

			} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {

				int type = c.getInt(c.getColumnIndexOrThrow(StructuredPostal.TYPE));
				String address = c.getString(c.getColumnIndexOrThrow(StructuredPostal.FORMATTED_ADDRESS));
				// Line breaks in the formatted address become ';', so "1 Main St\nSpringfield" is
				// stored as "1 Main St;Springfield". insertNativeContact writes the value back
				// unchanged.
				address = address.replace("\n", ";");

				VCardField vField = new VCardField();
				vField.type = toAddressVCardType(type);
				vField.name = "ADR";
				vField.value = address;
				vCard.addField(vField);

			} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {

				String company = c.getString(c.getColumnIndexOrThrow(Organization.COMPANY));
				String role = c.getString(c.getColumnIndexOrThrow(Organization.TITLE));
				// ROLE is added before ORG, and either one is left out when its column is null.
				if (role != null) {
					VCardField vField = new VCardField();
					vField.name = "ROLE";
					vField.value = role;
					vCard.addField(vField);
				}
				if (company != null) {
					VCardField vField = new VCardField();
					vField.name = "ORG";
					vField.value = company;
					vCard.addField(vField);
				}

			} else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {

				String bday = c.getString(c.getColumnIndexOrThrow(Event.START_DATE));
				int eventType = c.getInt(c.getColumnIndexOrThrow(Event.TYPE));
				if (bday != null) {
					VCardField vField = new VCardField();
					vField.name = "BDAY";
					// BDAY takes the raw Event.TYPE, not a converted flag, and is added for every
					// event type that has a start date.
					vField.type = eventType;
					vField.value = bday;
					vCard.addField(vField);
				}

			} else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {

				String note = c.getString(c.getColumnIndexOrThrow(Note.NOTE));
				VCardField vField = new VCardField();
				// The field name is lower-case "note". Neither insertNativeContact nor
				// buildInsertIntent reads a "note" field, so notes are not written back.
				vField.name = "note";
				vField.value = note;
				vCard.addField(vField);
			}
		} while (c.moveToNext());
	}

    /**
     * Keeps only native contacts whose uid is in the client's list of uids with HAS_RCSE.
     * Nameless contacts and the myself contact are skipped, and the result is sorted by display
     * name.
     */
    public static ArrayList<Contact> getRcsContacts(Context ctx) {
        long startLoad = System.currentTimeMillis();
        ContentResolver cr = ctx.getContentResolver();

        // use fast buddy list fetch instead
        String[] capableUIDList = OblafenController.getUidsWithCaps(Buddy.HAS_RCSE);
        // When no uid has the capability, an empty list is returned before any contacts query.
        // Unlike getContactList, this loader applies no visible-group filter and merges no SIM
        // rows.
        if (capableUIDList == null || capableUIDList.length == 0)
			return new ArrayList<Contact>(0);

        Log.verbose("ContactHelper: getContactsWithRcseCap: capableUIDList size=", capableUIDList.length,
				", PERF=", System.currentTimeMillis()-startLoad);

    	long myselfContactId = getMyselfContactId();
        Cursor cursor = cr.query(Contacts.CONTENT_URI, contactProjection, null, null, Contacts.DISPLAY_NAME+" COLLATE LOCALIZED ASC");
		Log.verbose("ContactHelper: getContactsWithRcseCap: myselfContactId=", myselfContactId, " PERF=", System.currentTimeMillis()-startLoad);

        ArrayList<Contact> contactList = null;
        
        if (cursor != null) {
        	try {
        		int count = cursor.getCount();
	            contactList = new ArrayList<Contact>(count);
	        	
	            if (cursor.moveToFirst()) {
	                int idColIndex = cursor.getColumnIndexOrThrow(Contacts._ID);
	                int lookKeyColIndex = cursor.getColumnIndexOrThrow(Contacts.LOOKUP_KEY);
	                int dnColIndex =  cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
	                int isStarredColIndex = cursor.getColumnIndexOrThrow(Contacts.STARRED);
	                int noAvatarColIndex = cursor.getColumnIndexOrThrow(Contacts.PHOTO_ID);
	                Context ctx2 = ActivityTracker.getAppContext();
	                String unknownName = "Unknown";
	                if (ctx2 != null && unknownNameResId != 0) {
	                	unknownName = ctx2.getString(unknownNameResId);
	                }
					// As in getContactList, the second loop differs only in dropping the row whose
					// id is myselfContactId. Each row's uid is built before the Contact object, so
					// rows that are not in capableUIDList cost no allocation.
					if (myselfContactId == 0) {
		                do {
		                    long contactId = cursor.getLong(idColIndex);
		                    String lookKey = cursor.getString(lookKeyColIndex);
                            String cuid = getUidFromIds(contactId, lookKey);

		                    // isUidInList scans the whole array for each row, so the work is the
		                    // number of contacts times the number of capable uids.
		                    if (isUidInList(capableUIDList, cuid) == false) {
		                    	continue; 
		                    }
		                    Contact contact = new Contact();
		                    contact.contactId = contactId;
		                    contact.lookupKey = lookKey;
		                    contact.uid = cuid;
		                    contact.displayName = cursor.getString(dnColIndex);
		                    contact.isStarred = cursor.getInt(isStarredColIndex) == 1;
		                    contact.noAvatar = cursor.isNull(noAvatarColIndex);
		                    contact.refreshDerived();

							if (contact.displayName == null) {
								continue;
							}

		                    if (contact.displayName == null) {
		                        contact.displayName = unknownName;
		                    }
		                    contactList.add(contact);
		                } while (cursor.moveToNext());
					} else {
		                do {
		                    long contactId = cursor.getLong(idColIndex);
		                    String lookKey = cursor.getString(lookKeyColIndex);
                            String cuid = getUidFromIds(contactId, lookKey);

		                    if (isUidInList(capableUIDList, cuid) == false) {
		                    	continue; 
		                    }
		                    Contact contact = new Contact();
		                    contact.contactId = contactId;
		                    contact.lookupKey = lookKey;
		                    contact.uid = cuid;
		                    contact.displayName = cursor.getString(dnColIndex);
		                    contact.isStarred = cursor.getInt(isStarredColIndex) == 1;
		                    contact.noAvatar = cursor.isNull(noAvatarColIndex);
		                    contact.refreshDerived();

							if (myselfContactId != 0 && contact.contactId == myselfContactId) {
			                    Log.verbose("ContactHelper: getContactList: filtering out myself contact on id: ", myselfContactId);
		                        continue;
							}

							if (contact.displayName == null) {
								continue;
							}

		                    if (contact.displayName == null) {
		                        contact.displayName = unknownName;
		                    }
	                        contactList.add(contact);
		                } while (cursor.moveToNext());
					}
	            }
        	} finally {
	            cursor.close();
        	}
        }
        Log.verbose("ContactHelper: getContactList: duration=", System.currentTimeMillis() - startLoad);        
        if (contactList == null) {
            contactList = new ArrayList<Contact>(0);
        }
        return contactList;
    }


    /**
     * Works like getRcsContacts, but membership comes from RcsContactManager's contact id list,
     * matched by id rather than uid, and the visible-group filter is honoured. It does not fall
     * back to all contacts when the visible group is empty. Returns an empty list when the manager
     * has no ids or the query gives no cursor.
     */
    public static ArrayList<Contact> getRcsContactsInBulkMode(Context ctx) {
        long startLoad = System.currentTimeMillis();
        ContentResolver cr = ctx.getContentResolver();

        ArrayList<Long> rcsContactIdList =
                RcsContactManager.getInstance().getAllRcsContactIds(ctx);
        
        if (rcsContactIdList == null || rcsContactIdList.size() == 0)
			return new ArrayList<Contact>(0);

        Log.verbose("ContactHelper: getContactsWithRcseCap: rcsContactIdList size=", rcsContactIdList.size(),
				", PERF=", System.currentTimeMillis()-startLoad);

    	long myselfContactId = getMyselfContactId();
        boolean isShowAllContact = isVisibleGroupHidden(ctx);

        // isShowAllContact holds isVisibleGroupHidden, so the selection is IN_VISIBLE_GROUP=1 when
        // the show-all preference is off and null when it is on.
        String where = (isShowAllContact ? Contacts.IN_VISIBLE_GROUP+"=1":null);

        Cursor cursor = cr.query(Contacts.CONTENT_URI, contactProjection, where, null, Contacts.DISPLAY_NAME+" COLLATE LOCALIZED ASC");
		Log.verbose("ContactHelper: getContactsWithRcseCap: myselfContactId=", myselfContactId, " PERF=", System.currentTimeMillis()-startLoad);
		
        ArrayList<Contact> contactList = null;
        
        if (cursor != null) {
        	try {
        		int count = cursor.getCount();
	            contactList = new ArrayList<Contact>(count);
	        	
	            if (cursor.moveToFirst()) {
	                int idColIndex = cursor.getColumnIndexOrThrow(Contacts._ID);
	                int lookKeyColIndex = cursor.getColumnIndexOrThrow(Contacts.LOOKUP_KEY);
	                int dnColIndex =  cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
	                int isStarredColIndex = cursor.getColumnIndexOrThrow(Contacts.STARRED);
	                int noAvatarColIndex = cursor.getColumnIndexOrThrow(Contacts.PHOTO_ID);
	                Context ctx2 = ActivityTracker.getAppContext();
	                String unknownName = "Unknown";
	                if (ctx2 != null && unknownNameResId != 0) {
	                	unknownName = ctx2.getString(unknownNameResId);
	                }
					if (myselfContactId == 0) {
		                do {
		                    long contactId = cursor.getLong(idColIndex);
		                    String lookKey = cursor.getString(lookKeyColIndex);
                            String cuid = getUidFromIds(contactId, lookKey);

		                    if (isContactIdInList(rcsContactIdList, contactId) == false) {
		                    	continue; 
		                    }
		                    Contact contact = new Contact();
		                    contact.contactId = contactId;
		                    contact.lookupKey = lookKey;
		                    contact.uid = cuid;
		                    contact.displayName = cursor.getString(dnColIndex);
		                    contact.isStarred = cursor.getInt(isStarredColIndex) == 1;
		                    contact.noAvatar = cursor.isNull(noAvatarColIndex);
		                    contact.refreshDerived();

		                    // With the visible-group filter off, nameless contacts are skipped.
		                    // With it on, they get the unknown label.
		                    if (contact.displayName == null && !isShowAllContact) {
		                        continue;
		                    }

		                    if (contact.displayName == null) {
		                        contact.displayName = unknownName;
		                    }
		                    contactList.add(contact);
		                } while (cursor.moveToNext());
					} else {
		                do {
		                    long contactId = cursor.getLong(idColIndex);
		                    String lookKey = cursor.getString(lookKeyColIndex);
                            String cuid = getUidFromIds(contactId, lookKey);

		                    if (isContactIdInList(rcsContactIdList, contactId) == false) {
		                    	continue; 
		                    }
		                    Contact contact = new Contact();
		                    contact.contactId = contactId;
		                    contact.lookupKey = lookKey;
		                    contact.uid = cuid;
		                    contact.displayName = cursor.getString(dnColIndex);
		                    contact.isStarred = cursor.getInt(isStarredColIndex) == 1;
		                    contact.noAvatar = cursor.isNull(noAvatarColIndex);
		                    contact.refreshDerived();

							if (myselfContactId != 0 && contact.contactId == myselfContactId) {
			                    Log.verbose("ContactHelper: getContactList: filtering out myself contact on id: ", myselfContactId);
		                        continue;
							}

		                    if (contact.displayName == null && !isShowAllContact) {
		                        continue;
		                    }

		                    if (contact.displayName == null) {
		                        contact.displayName = unknownName;
		                    }
	                        contactList.add(contact);
		                } while (cursor.moveToNext());
					}
	            }
        	} finally {
	            cursor.close();
        	}
        }
        Log.verbose("ContactHelper: getContactList: duration=", System.currentTimeMillis() - startLoad);        
        if (contactList == null) {
            contactList = new ArrayList<Contact>(0);
        }
        return contactList;
    }

    /**
     * Linear search with String.equals. arg must not be null because it is the receiver; null
     * entries in uids simply do not match.
     */
    private static boolean isUidInList(String[] uids, String arg) {
        boolean retval = false;
        for (String uid : uids) {
            if (arg.equals(uid) == true) {
                retval = true;
                break;
            }
        }
        return retval;
    }

    /**
     * Ids of 0 or below never match. The long is boxed, so ArrayList.contains compares Long values
     * with equals, scanning the whole list each time.
     */
    private static boolean isContactIdInList(ArrayList<Long> cidList, Long cid) {
        boolean retval=false;
        if(cid<=0){
            return false;
        }
        retval=cidList.contains(cid);
        return retval;
    }

    /**
     * Returns the first three characters of a number longer than three characters, otherwise "".
     * Example: "310260123" gives "310", while "310" gives "".
     */
    public static String getMccPrefixFromNumber(String number) {
        return resolveMccPrefix(number, null);
    }

    /**
     * A non-empty number is used directly. An empty one is replaced by the MCC the buddy list
     * stores for the uri, when the buddy list exists.
     */
    private static String resolveMccPrefix(String number, Uri uri) {
    	String mcc = "";
        String result = "";
        if(TextUtils.isEmpty(number)) {
            if (OblafenController.getInstance().getBuddyList() != null) {
                mcc = OblafenController.getInstance().getBuddyList().getMccForUri(uri);
            }
        } else {
            mcc = number;
        }
        // Values of exactly three characters or fewer give "". Only a longer value is cut to its
        // first three characters.
        if (!TextUtils.isEmpty(mcc) && mcc.length() > 3) {
            result = mcc.substring(0, 3);
        }
        return result;
    }

	/**
	 * Converts a phone number into the uri string the client uses. A cached conversion is reused.
	 * A new one is cached only when the client returns something other than null, "" or "sip:".
	 * Without a client, or when the conversion fails, the result is the "phone:" form built below.
	 * The cache keeps the client's uri without the "+1" rewrite.
	 */
	public static String toSipUri(String phoneNumber) {
		String output = null;

		try {
			String uri = null;
			OblafenClient mClient = OblafenController.getOblafenClient();

			if (mClient != null) {
				// The cache is keyed by the raw input string, so "555 0100" and "5550100" are
				// converted and stored separately.
				uri = phoneToUriCache.get(phoneNumber);
				if (uri == null) {
                    uri = mClient.formatUriFromPhoneNumber(phoneNumber);
                    if (uri == null || uri.length() == 0 || uri.equals("sip:")) {
                        throw new InvalidNumberException();
                    }
                    phoneToUriCache.put(phoneNumber, uri);
				}
			}
            // On prefixed products, a uri without '+' gets "+1" after its first "sip:", for cached
            // and new conversions alike: "sip:5550100" becomes "sip:+15550100".
            if(CarrierTypeChecker.isPrefixedProduct(BeamApp.getOblafenConfig()) && !uri.contains("+")){
            	uri=uri.replaceFirst("sip:", "sip:+1");
                Log.debug("ContactHelper: formatSIPUriFromPhoneNumber: uri =", uri);
            }
			output = uri;

		} catch (Throwable e) {
			Log.debug("ContactHelper: formatSIPUriFromPhoneNumber: invalid number: ", phoneNumber);
		}

		// Fallback form: separators are stripped, so "+1 (555) 010-0" becomes "phone:+15550100".
		// When stripping leaves nothing, or the input holds no digit and no '+', the raw text is
		// used, so "abc" gives "phone:abc".
		if (output == null) {
			String digits = PhoneNumberUtils.stripSeparators(phoneNumber);
			if (digits == null || digits.length() == 0 || hasNoDigits(phoneNumber)) {
				digits = phoneNumber;
			}
			output = "phone:"+digits;
			Log.verbose("ContactHelper: formatSIPUriFromPhoneNumber: uri='", output, "'");
		}

		return output;
	}

	/**
	 * True for null, or when the text holds neither a digit nor '+'. "+" alone counts as having
	 * digits. Character.isDigit also accepts non-ASCII digits.
	 */
	private static boolean hasNoDigits(String number) {
		if (number != null) {
			for (char ch : number.toCharArray()) {
				if (ch == '+') {
					return false;
				}
				if (Character.isDigit(ch)) {
					return false;
				}
			}
		}
		return true;
	}

    /**
     * Asks the client for the local form of the number. The input comes back unchanged when there
     * is no client, when the client returns null, "" or "sip:", or when the call throws.
     */
    public static String toLocalPhoneNumber(String phoneNumber) {
        String result=phoneNumber;
        OblafenClient mClient = OblafenController.getOblafenClient();

        if(mClient != null) {
        	try {
        		result = mClient.formatToLocalPhoneNumber(phoneNumber);
        		if(result ==null||result.length()==0||result.equals("sip:"))
        		{
        			result=phoneNumber;
        		}
        	}
        	catch(Exception e)
        	{
        		result=phoneNumber;
				e.printStackTrace();
        	}
        }
		Log.debug("ContactHelper", " formatToLocalPhoneNumber: result=", result);
        return result;
    }

    /**
     * Writes STARRED on the contact's Contacts row. contact.isStarred is updated only when at
     * least one row changed. Contacts with isLocal set are not written and give 0.
     */
    public static int setStarred(ContentResolver cr, Contact contact, boolean isStarred) {
		int res = 0;
		if (!contact.isLocal) {
			ContentValues values = new ContentValues();
			values.put("starred", isStarred ? 1 : 0);

            String[] selectionArgs = {
                    String.valueOf(contact.contactId)};

			res = cr.update(Contacts.CONTENT_URI, values, "_id=?", selectionArgs);
			if (res > 0) {
				contact.isStarred = isStarred;
			}
		}
		return res;
	}

    // return true if a contact id is marked as favorite
	public static boolean isStarred(ContentResolver cr, Contact contact) {
		// isLocal contacts give false without a query. The query returns all columns only to test
		// whether a starred row with that id exists. Any exception during the test also gives
		// false.
		if (!contact.isLocal) {
			String[] selectionArgs = new String[] {
	                String.valueOf(contact.contactId),
	                "1"};
			Cursor query = cr.query(Contacts.CONTENT_URI, null, "_id=? and starred=?", selectionArgs, Phone.DISPLAY_NAME+" COLLATE LOCALIZED ASC");
			try {
				if (query.moveToFirst()) {
		            return true;
				}
			} catch (Exception e) {
			} finally {
				if (query != null) {
					query.close();
				}
			}
		}
		return false;
	}

	/**
	 * Maps a Phone.TYPE to a localized label through the app context. TYPE_CUSTOM gives "", so the
	 * row's custom LABEL is not used, and any unlisted type gives phone_type_unknown.
	 * TYPE_COMPANY_MAIN maps to phone_type_company and TYPE_MAIN to phone_type_company_main.
	 */
	private static String getPhoneTypeLabel(int mType)
    {    	
        int resId = -1; 
        if (mType == Phone.TYPE_ASSISTANT){
            resId = R.string.phone_type_assistant;
        } else if (mType == Phone.TYPE_CALLBACK){
            resId = R.string.phone_type_callback;
        } else if (mType == Phone.TYPE_CAR){
            resId = R.string.phone_type_car;
        } else if (mType == Phone.TYPE_COMPANY_MAIN){
            resId = R.string.phone_type_company;
        } else if (mType == Phone.TYPE_FAX_HOME){
            resId = R.string.phone_type_fax_home;
        } else if (mType == Phone.TYPE_FAX_WORK){
            resId = R.string.phone_type_fax_work;
        } else if (mType == Phone.TYPE_HOME){
            resId = R.string.phone_type_home;
        } else if (mType == Phone.TYPE_ISDN){
            resId = R.string.phone_type_ISDN;
        } else if (mType == Phone.TYPE_MAIN){
            resId = R.string.phone_type_company_main;
        } else if (mType == Phone.TYPE_MMS){
            resId = R.string.phone_type_MMS;
        } else if (mType == Phone.TYPE_MOBILE){
            resId = R.string.phone_type_mobile;
        } else if (mType == Phone.TYPE_OTHER){
            resId = R.string.phone_type_other;
        } else if (mType == Phone.TYPE_OTHER_FAX){
            resId = R.string.phone_type_other_fax;
        } else if (mType == Phone.TYPE_PAGER){
            resId = R.string.phone_type_pager;
        } else if (mType == Phone.TYPE_RADIO){
            resId = R.string.phone_type_radio;
        } else if (mType == Phone.TYPE_TELEX){
            resId = R.string.phone_type_telex;
        } else if (mType == Phone.TYPE_TTY_TDD){
            resId = R.string.phone_type_TTY;
        } else if (mType == Phone.TYPE_WORK){
            resId = R.string.phone_type_work;
        } else if (mType == Phone.TYPE_WORK_MOBILE){
            resId = R.string.phone_type_work_mobile;
        } else if (mType == Phone.TYPE_WORK_PAGER){
            resId = R.string.phone_type_work_pager;	
        } else if (mType == Phone.TYPE_CUSTOM){
            resId = -1;	
        } else {
            resId = R.string.phone_type_unknown;
        }        
        
        if (resId != -1) {
            return ActivityTracker.getAppContext().getResources().getString(resId);
        }
        return "";
    }

    /**
     * Returns phone rows and email rows as separate entries. Use getContactPhoneEntriesOnly for
     * numbers only.
     */
    public static List<ContactEntry> getContactPhoneEntries(ContentResolver mResolver)
    {
        return queryContactEntries(mResolver, true);
    }

    /**
     * Reads phone rows, and email rows when with_emails is set, in provider order. Each row
     * becomes one ContactEntry, so a contact with two numbers and one email gives three entries.
     * Phone rows fill phoneNumber and phoneType, and email rows fill email. contactName is the
     * row's display name. A row that fails to convert is printed and skipped. Returns null when
     * the provider gives no cursor.
     */
    private static List<ContactEntry> queryContactEntries(ContentResolver mResolver, boolean with_emails)
    {
        long startLoad = System.currentTimeMillis();

        List<String> projection = new ArrayList<String>(Arrays.asList(new String[]  {
        Phone.NUMBER,
        Phone.TYPE,
        Phone.CONTACT_ID,
        Phone.LOOKUP_KEY,
        Phone.DISPLAY_NAME,
        Phone.MIMETYPE
        }));
        String selection = Phone.MIMETYPE+"=?";

        List<String> selectionArgsList = new ArrayList<String>(Arrays.asList(new String[] {Phone.CONTENT_ITEM_TYPE}));
        // Phone.DATA and the second mimetype argument are added together. Without emails,
        // emailColDataIndex is -1, but it is only read on email rows, which that selection
        // excludes.
        if (with_emails) {
            projection.add(Phone.DATA);
            selection = selection + " OR " + Phone.MIMETYPE+"=?";
            selectionArgsList.add(Email.CONTENT_ITEM_TYPE);
        }

        final String[] selectionArgs = new String[selectionArgsList.size()];

        String sortOrder = null;

        Cursor mContactListCursor = mResolver.query(Data.CONTENT_URI, projection.toArray(new String[projection.size()]), selection, selectionArgsList.toArray(selectionArgs), sortOrder);

        if (mContactListCursor != null)
        {
            int count = mContactListCursor.getCount();
            Log.verbose("ContactHelper: getContactsAllPhoneNumbers: cursor size :", count);
            List<ContactEntry> entries = new ArrayList<ContactEntry>(count);

			try {
				if (mContactListCursor.moveToFirst())
				{
					int colNumberIndex=mContactListCursor.getColumnIndex(Phone.NUMBER);
					int colTypeIndex=mContactListCursor.getColumnIndex(Phone.TYPE);
					int colCIdIndex=mContactListCursor.getColumnIndex(Phone.CONTACT_ID);
					int colLKeyIndex=mContactListCursor.getColumnIndex(Phone.LOOKUP_KEY);
					int colDNIndex=mContactListCursor.getColumnIndex(Phone.DISPLAY_NAME);

					int emailColDataIndex=mContactListCursor.getColumnIndex(Phone.DATA);
					int colMimeTypeIndex=mContactListCursor.getColumnIndex(Phone.MIMETYPE);
					do
					{
						count++;

						try{

							String colNumberData   = mContactListCursor.getString(colNumberIndex);
							String typeLabel = getPhoneTypeLabel(mContactListCursor.getInt(colTypeIndex));
							String colMimeTypeData = mContactListCursor.getString(colMimeTypeIndex);
							int contactId  = mContactListCursor.getInt(colCIdIndex);
							String contactKey = mContactListCursor.getString(colLKeyIndex);
							String displayName = mContactListCursor.getString(colDNIndex);

							ContactEntry ce = new ContactEntry();
							ce.contactName = displayName;

							// The type label is computed for every row but stored only on phone
							// rows, so email entries keep phoneType unset.
							if (colMimeTypeData.equals(Phone.CONTENT_ITEM_TYPE)) {
								ce.phoneNumber = colNumberData;
								ce.phoneType = typeLabel;
							}

							if (colMimeTypeData.equals(Email.CONTENT_ITEM_TYPE)) {
								ce.email = mContactListCursor.getString(emailColDataIndex);
							}

							ce.contactUid = getUidFromIds(contactId, contactKey);
							ce.contactId = contactId;

							entries.add(ce);
						}catch(Exception e) {e.printStackTrace();}
					}while(mContactListCursor.moveToNext());
				}
			} finally {
				mContactListCursor.close();
			}
            Log.verbose("ContactHelper: getContactsAllPhoneNumbers: size :", count, ", duration=", System.currentTimeMillis() - startLoad);
			return entries;

        }

        return null;
    }

	/**
	 * Builds an initials avatar for the group chat sender through UiCommons. Any exception gives
	 * null.
	 */
	public static Bitmap getGroupChatAvatarBitmap(Contact senderContact,
                                                  boolean isRoundAvatar, Context context) {
		try {
			Bitmap avatar = null;

			Log.debug("ContactHelper: getGroupChatAvatarBitmap: ",
					" isRoundAvatar=", isRoundAvatar, ", senderContact=", senderContact);

			avatar = UiCommons
                    .getGroupChatAvatarWithInit(senderContact, context);

			if (isRoundAvatar) {
				if (avatar != null) {
					// Round avatars go through ActivityTracker.scaleAndRound with dpToPx(180)
					// passed twice and dpToPx(18) as the next argument. A null avatar is returned
					// as it is.
					int radius = UiCommons.dpToPx(context, 180);
					avatar = ActivityTracker.scaleAndRound(avatar, radius,
							radius, UiCommons.dpToPx(context, 18), 0);
				}
			}

			Log.debug("ContactHelper: getGroupChatAvatarBitmap: ," + "avatar=",
					avatar);
			return avatar;
		}

		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uses the application context from ActivityTracker.
	 */
	public static Bitmap getContactAvatarBitmap(Contact senderContact,
                                                boolean isRoundAvatar, boolean hasAsyncTask) {
        return getContactAvatarBitmap(senderContact, isRoundAvatar, hasAsyncTask, ActivityTracker.getAppContext());
	}

	/**
	 * Tries the sources in order and keeps the first non-null bitmap: the buddy avatar, the
	 * contact avatar, the raw contact avatar by contact id, then a generated initials avatar.
	 * Round avatars are scaled as in getGroupChatAvatarBitmap. A null contact or any exception
	 * gives null.
	 */
	public static Bitmap getContactAvatarBitmap(Contact senderContact,
            boolean isRoundAvatar, boolean hasAsyncTask, Context context) {
		try {
			Bitmap avatar = null;

			if (senderContact == null) {
				return null;
			}
			Log.debug("ContactHelper: getContactAvatarBitmap: contact=",senderContact.displayName,", isRoundAvatar=", isRoundAvatar);

			avatar = ActivityTracker.loadBuddyAvatar(senderContact.buddy,
				1, context);
			if (avatar == null) {
				avatar = ActivityTracker.getContactAvatar(senderContact,
							4, context);
			}
			if (avatar == null) {
				avatar = ActivityTracker.getRawContactAvatar(senderContact.contactId,
							2, context);
			}
			if (avatar == null) {
                avatar = UiCommons.buildContactAvatarWithInit(senderContact, hasAsyncTask, context);
			}

			if (isRoundAvatar) {
				if (avatar != null) {
					int radius = UiCommons.dpToPx(context, 180);
					avatar = ActivityTracker.scaleAndRound(avatar, radius,
							radius, UiCommons.dpToPx(context, 18), 0);
				}
			}
			
			Log.debug("ContactHelper: getContactAvatarBitmap: avatar=" , avatar);

			return avatar;
		}

		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

    /**
     * Phone rows only, with labels from the app context.
     */
    public static List<ContactEntry> getContactPhoneEntriesOnly(ContentResolver mResolver)
    {
        return queryContactEntries(mResolver, false);
    }

    /**
     * Returns the same phone rows as getContactPhoneEntriesOnly, but type labels come from ctx and
     * email is never set. Returns null when the provider gives no cursor. A row that fails to
     * convert is printed and skipped.
     */
    public static List<ContactEntry> getAllPhoneEntries(Context ctx)
    {
        long startLoad = System.currentTimeMillis();

        ContentResolver mResolver = ctx.getContentResolver();


        final String[] projection = new String[]
        {
        Phone.NUMBER,
        Phone.TYPE,
        Phone.CONTACT_ID,
        Phone.LOOKUP_KEY,
        Phone.DISPLAY_NAME
        };

        String selection = Phone.MIMETYPE+"=?";
        String sortOrder = null;

        final String[] selectionArgs = {Phone.CONTENT_ITEM_TYPE};

        Cursor mContactListCursor = mResolver.query(Data.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

        if (mContactListCursor != null)
        {
        	int count = mContactListCursor.getCount();
            Log.verbose("ContactHelper: getContactsAllPhoneNumbers: cursor size :", count);
            List<ContactEntry> entries = new ArrayList<ContactEntry>(count);

			try {
				if (mContactListCursor.moveToFirst()) {

					int colNumberIndex=mContactListCursor.getColumnIndex(Phone.NUMBER);
					int colTypeIndex=mContactListCursor.getColumnIndex(Phone.TYPE);
					int colCIdIndex=mContactListCursor.getColumnIndex(Phone.CONTACT_ID);
					int colLKeyIndex=mContactListCursor.getColumnIndex(Phone.LOOKUP_KEY);
					int colDNIndex=mContactListCursor.getColumnIndex(Phone.DISPLAY_NAME);
					do
					{
						count++;

						try
						{
							String colNumberData   = mContactListCursor.getString(colNumberIndex);
							String typeLabel=getPhoneTypeLabel(ctx, mContactListCursor.getInt(colTypeIndex));
							int contactId  = mContactListCursor.getInt(colCIdIndex);
							String contactKey = mContactListCursor.getString(colLKeyIndex);
							String displayName = mContactListCursor.getString(colDNIndex);

							ContactEntry ce = new ContactEntry();
							ce.contactName = displayName;
							ce.phoneNumber = colNumberData;
							ce.phoneType = typeLabel;
							ce.contactUid = getUidFromIds(contactId, contactKey);
							ce.contactId = contactId;


							entries.add(ce);
						}catch(Exception e)
						{e.printStackTrace();}
					}while(mContactListCursor.moveToNext());

				}
			} finally {
				mContactListCursor.close();
			}

	        Log.verbose("ContactHelper: getContactsAllPhoneNumbers: size :", count, ", duration=", System.currentTimeMillis() - startLoad);
	        return entries;
        }

            return null;
    }

    private static String getPhoneTypeLabel(Context context, int mType)
    {
        int resId = -1;
        if (mType == Phone.TYPE_ASSISTANT){
            resId = R.string.phone_type_assistant;
        } else if (mType == Phone.TYPE_CALLBACK){
            resId = R.string.phone_type_callback;
        } else if (mType == Phone.TYPE_CAR){
            resId = R.string.phone_type_car;
        } else if (mType == Phone.TYPE_COMPANY_MAIN){
            resId = R.string.phone_type_company;
        } else if (mType == Phone.TYPE_FAX_HOME){
            resId = R.string.phone_type_fax_home;
        } else if (mType == Phone.TYPE_FAX_WORK){
            resId = R.string.phone_type_fax_work;
        } else if (mType == Phone.TYPE_HOME){
            resId = R.string.phone_type_home;
        } else if (mType == Phone.TYPE_ISDN){
            resId = R.string.phone_type_ISDN;
        } else if (mType == Phone.TYPE_MAIN){
            resId = R.string.phone_type_company_main;
        } else if (mType == Phone.TYPE_MMS){
            resId = R.string.phone_type_MMS;
        } else if (mType == Phone.TYPE_MOBILE){
            resId = R.string.phone_type_mobile;
        } else if (mType == Phone.TYPE_OTHER){
            resId = R.string.phone_type_other;
        } else if (mType == Phone.TYPE_OTHER_FAX){
            resId = R.string.phone_type_other_fax;
        } else if (mType == Phone.TYPE_PAGER){
            resId = R.string.phone_type_pager;
        } else if (mType == Phone.TYPE_RADIO){
            resId = R.string.phone_type_radio;
        } else if (mType == Phone.TYPE_TELEX){
            resId = R.string.phone_type_telex;
        } else if (mType == Phone.TYPE_TTY_TDD){
            resId = R.string.phone_type_TTY;
        } else if (mType == Phone.TYPE_WORK){
            resId = R.string.phone_type_work;
        } else if (mType == Phone.TYPE_WORK_MOBILE){
            resId = R.string.phone_type_work_mobile;
        } else if (mType == Phone.TYPE_WORK_PAGER){
            resId = R.string.phone_type_work_pager;
        } else if (mType == Phone.TYPE_CUSTOM){
            resId = -1;
        } else {
            resId = R.string.phone_type_unknown;
        }

        if (resId != -1) {
            return context.getResources().getString(resId);
        }
        return "";
    }

	/**
	 * Asks PhoneLookup's filter uri whether any contact matches the number, so matching follows
	 * the provider's phone comparison rather than string equality. An input that strips to nothing
	 * returns false without a query.
	 */
	public static boolean hasContactWithNumber(ContentResolver mResolver, String mNumber) {
		String mNumberToSearch = PhoneNumberUtils.stripSeparators(mNumber);

		// One leading '+' is removed after separators are stripped: "+1 555-0100" is looked up as
		// "15550100".
		if (mNumberToSearch.startsWith("+")) {
			mNumberToSearch = mNumberToSearch.substring(1);
		}

		if (TextUtils.isEmpty(mNumberToSearch)) {
			return false;
		}

		boolean result = false;
		Cursor cursor = mResolver.query(android.net.Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				android.net.Uri.encode(mNumberToSearch)), new String[] {
				ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup._ID }, null, null, null);

		if (cursor != null) {
			try {
				final int count = cursor.getCount();
				result = (count > 0);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		return result;
	}

	/**
	 * A null or empty search string returns all phone entries. Otherwise the method returns phone
	 * rows whose contact name or number contains the string, unsorted. A nameless row uses its
	 * number as contactName. Returns null when the provider gives no cursor.
	 */
	public static List<ContactEntry> searchContactPhoneEntries(ContentResolver mResolver, String searchString) {
		if (searchString == null || searchString.isEmpty()) {
			return getContactPhoneEntriesOnly(mResolver);
		}

		long startLoad = System.currentTimeMillis();

		final String[] projection = new String[]
		{
		Phone.NUMBER,
		Phone.TYPE,
		Phone.CONTACT_ID,
		Phone.LOOKUP_KEY,
		Phone.DISPLAY_NAME
		};

		String selection = Phone.MIMETYPE+"=? AND "+
				"( " +
				ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? OR " +
				ContactsContract.Data.DATA1+ " LIKE ? "
				+""
				+")";

		final String[] selectionArgs;
		if(TextUtils.isEmpty(""))
		{
			// The three arguments fill the mimetype placeholder and then the two LIKE
			// placeholders, in that order. The search text is not escaped, so '%' and '_' in it
			// act as wildcards.
			selectionArgs = new String[] {Phone.CONTENT_ITEM_TYPE, "%"+searchString+"%", "%"+searchString+"%"};
		}
		else
		{
			Log.verbose("ContactHelper: getContactsAllPhoneNumbers: searchString.startsWith = ", searchString.startsWith("+7"));
			String temp = null;
			if (searchString.startsWith("+7")) {
				temp = searchString.replaceFirst("\\+7", "8");
			} else {
				temp = searchString.replaceFirst("8", "+7");
			}
			selectionArgs = new String[] {Phone.CONTENT_ITEM_TYPE, "%"+searchString+"%", "%"+searchString+"%", "%"+temp+"%", "%"+temp+"%"};

		}

		String sortOrder = null;

		Cursor mContactListCursor = mResolver.query(Data.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

		if (mContactListCursor != null) {
			int count = mContactListCursor.getCount();
			Log.verbose("ContactHelper: getContactsAllPhoneNumbers: cursor size :", count);
			List<ContactEntry> entries = new ArrayList<ContactEntry>(count);

			try {
				if (mContactListCursor.moveToFirst()) {
					int colNumberIndex=mContactListCursor.getColumnIndex(Phone.NUMBER);
					int colTypeIndex=mContactListCursor.getColumnIndex(Phone.TYPE);
					int colCIdIndex=mContactListCursor.getColumnIndex(Phone.CONTACT_ID);
					int colLKeyIndex=mContactListCursor.getColumnIndex(Phone.LOOKUP_KEY);
					int colDNIndex=mContactListCursor.getColumnIndex(Phone.DISPLAY_NAME);
					do {
						count++;
						try {
							String colNumberData = mContactListCursor.getString(colNumberIndex);
							String typeLabel=getPhoneTypeLabel(mContactListCursor.getInt(colTypeIndex));
							int contactId = mContactListCursor.getInt(colCIdIndex);
							String contactKey = mContactListCursor.getString(colLKeyIndex);
							String displayName = mContactListCursor.getString(colDNIndex);
							ContactEntry ce = new ContactEntry();
							ce.contactName = TextUtils.isEmpty(displayName) ? colNumberData : displayName;
							ce.phoneNumber = colNumberData;
							ce.phoneType = typeLabel;
							ce.contactUid = getUidFromIds(contactId, contactKey);
							ce.contactId = contactId;
							entries.add(ce);
						} catch(Exception e) {
							e.printStackTrace();
						}
					} while(mContactListCursor.moveToNext());
				}
			} finally {
				mContactListCursor.close();
			}


			Log.verbose("ContactHelper: getContactsAllPhoneNumbers: size :", count, ", duration=", System.currentTimeMillis() - startLoad);
			return entries;
		}

		return null;
	}

    /**
     * Converts every phone row's number with toSipUri and keeps those whose cached uri has
     * filterCap. Each kept Uri carries the contact's uid and the cached caps. Returns an empty
     * list when the client is not connecting or connected, or the query gives no cursor.
     */
    @Deprecated
    public static List<Uri> getFilterCapableUris(ContentResolver cr, int filterCap) {
        List<Uri> rcsContactList = null;
        long startLoad = System.currentTimeMillis();

        if (OblafenController.isConnectingOrConnected()) {

            final String[] projection = new String[] {
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            };
            final String selection = ContactsContract.CommonDataKinds.Phone.MIMETYPE
                    + "=?";
            final String[] selectionArgs = {
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};

            // Sorting by lookup key and contact id puts a contact's rows next to each other.
            // prevUid and numbers therefore only have to remember the current contact to skip a
            // uri that repeats within it. The same uri under two contacts is kept twice.
            String sortOrder = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
                    +", "+ContactsContract.CommonDataKinds.Phone.CONTACT_ID;

            Cursor cursor = cr.query(Data.CONTENT_URI, projection, selection,
                    selectionArgs, sortOrder);

            rcsContactList = new ArrayList<Uri>(50);

            BuddyListManager manager = OblafenController.getInstance().getBuddyList();

            if (cursor != null) {
                Log.verbose("ContactHelper: getContactsWithFilterCap: cursor size :", cursor.getCount());
                int count = cursor.getCount();
                List<String> numbers = new ArrayList<String>(5);

                String prevUid = null;

                try {
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                String number = cursor.getString(0);
                                String uriStr = toSipUri(number);
                                Uri uri = manager.getCachedUri(uriStr);
                                boolean hasService = uri != null && uri.hasServiceCap(filterCap);

                                if (hasService) {
                                    int contactId = cursor.getInt(cursor
                                            .getColumnIndex(Phone.CONTACT_ID));
                                    String contactKey = cursor.getString(cursor
                                            .getColumnIndex(Phone.LOOKUP_KEY));
                                    String uid = getUidFromIds(contactId, contactKey);

                                    // if duplicate contact detected but number is new
                                    // add to list instead of filter out
                                    boolean addToList = true;
                                    // continue in the do-while still reaches moveToNext. Rows
                                    // without the capability leave prevUid and numbers unchanged.
                                    if (uid.equals(prevUid)) {
                                        if (numbers.contains(uriStr)) {
                                            addToList = false;
                                            continue;
                                        }
                                    } else {
                                        prevUid = uid;
                                        numbers.clear();
                                    }

                                    if (addToList) {
                                        Uri realUri = new Uri(uriStr, number);
                                        realUri.buddyUID = uid;
                                        realUri.serviceCaps = uri.serviceCaps;
                                        rcsContactList.add(realUri);
                                        numbers.add(uriStr);
                                    }
                                }
                            } catch (InvalidNumberException e) {
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
                Log.verbose("ContactHelper: getContactsWithFilterCap: count=", count, ", found=",
                        rcsContactList.size(), ", duration=",
                        System.currentTimeMillis() - startLoad);

            }
            else {
                rcsContactList = new ArrayList<Uri>(0);
            }
        }
        else {
            rcsContactList = new ArrayList<Uri>(0);
        }
        
        return rcsContactList;
    }

    /**
     * Converts the number with toSipUri and returns the caps of the cached uri. Returns 0 when
     * nothing is cached or any step throws.
     */
    public static int getServiceCapsForNumber(ContentResolver cr, String phoneNumber) {
        int serviceCaps=0;
        try{
            String uriStr = toSipUri(phoneNumber);
            Uri uri = OblafenController.getInstance().getBuddyList().getCachedUri(uriStr);
            if(uri!=null){
            	serviceCaps = uri.serviceCaps;
            }
        }catch(Throwable e){e.printStackTrace();}
        return serviceCaps;
    }

    public static String getUidFromIds(long cid, String k) {
        final String domain = "@native.com";
        final String prefix = "sip:";
        // The capacity is only a hint: 5 covers the '_' and four id digits, and a longer id just
        // makes the builder grow.
        final int len = k.length()+5+domain.length()+prefix.length();
        final StringBuilder sb = new StringBuilder(len);
        sb.append(prefix);
        sb.append(k);
        sb.append('_');
        sb.append(cid);
        sb.append(domain);
        return sb.toString();
    }

    public static void markContactForFileTransfer(ContentResolver resolver, Contact contact) {
        if (contact != null) {
            boolean local = contact.isLocal;
        }
    }

    /**
     * Resolves every contact for the uri with getContactsByUri and passes each one to
     * markContactForFileTransfer. Exceptions are printed and not rethrown.
     */
    @Deprecated
    public static void markContactForFileTransferUri(ContentResolver resolver, Uri uri) {
        try {
            List<Contact> contacts = getContactsByUri(resolver, uri);
            if (!PhoneFormatter.isEmpty(contacts)) {
                // mark all multiple rcs contacts using this number
                for (Contact contact : contacts) {
                    Log.debug("OblafenReceiverHandler: onNewHistoryEntry: outoing file transfer: mark contact :", contact.contactId);
                    markContactForFileTransfer(resolver, contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the buddy list to discover capabilities for each of the contact's uris. Nothing happens
     * while the client is not connecting or connected.
     */
    public static void discoverCaps(ContentResolver cr, Contact contact) {
        if (OblafenController.isConnectingOrConnected()) {
            List<Uri> uris = getBuddyUris(cr, contact);
            if (uris != null) {
                // isLocal contacts pass a null uid, so discovery for them is not tied to any
                // address book contact.
                String uid = contact.isLocal ? null : contact.uid;
                BuddyListManager bl = OblafenController.getInstance().getBuddyList();
                for (Uri uri : uris) {
                    bl.discoverServiceCapsWithUid(uri, uid);
                }
            }
        }
    }

    /**
     * Asks for a new messaging capability discovery only if the last known discovery is older than
     * 15 seconds. The capabilities and their timestamp are taken from the cached uri when one exists.
     */
    public static void refreshServiceCaps(Uri uri) {
	    if (OblafenController.isConnected()) {
	        BuddyListManager bl = OblafenController.getInstance().getBuddyList();
	        Uri cachedUri = bl.getCachedUri(uri.getUriString());
	        if (cachedUri != null) {
	        	// The cached values are copied into the caller's uri first. The timestamp compared
	        	// below is then the newest known one, and the caller sees cached caps even when no
	        	// discovery starts.
	        	uri.serviceCapsTimestamp = cachedUri.serviceCapsTimestamp;
	        	uri.serviceCaps = cachedUri.serviceCaps;
	        }
            long currentTime = System.currentTimeMillis();
            final long minDelay = 15*1000;
            // With a timestamp 20000 ms old, 20000 > 15000 and discovery starts. At 10000 ms it is
            // skipped.
            boolean discoveryPeriodPassed = currentTime-uri.serviceCapsTimestamp>minDelay;
                        
            if (discoveryPeriodPassed) {
                bl.discoverServiceCapsWithMethod(uri, "messaging");
            }
	    }
    }

	/**
	 * Reads _ID and LOOKUP_KEY from the first row of the given contacts uri and builds the uid.
	 * Any failure, or no row, gives null.
	 */
	public static String getUidForAndroidUri(ContentResolver cr, android.net.Uri uri) {
	    String uid = null;

	    Cursor c = null;
	    try {
            String[] projection = {Contacts._ID, Contacts.LOOKUP_KEY};
	        c = cr.query(uri,
	                projection, null, null, null);
	        if (c != null) {
	        	try {
	        		if (c.moveToFirst()) {
	        			try {
	        				// The id is read with getInt rather than getLong before it is passed
	        				// to getUidFromIds.
	        				int contactId = c.getInt(0);
	        				String lookupKey = c.getString(1);
                            uid = getUidFromIds(contactId, lookupKey);
	        			} catch (Exception e) {
	        				e.printStackTrace();
	        			}
	        		}
	        	} finally {
	        		c.close();
	        	}
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return uid;
	}

    /**
     * With Oblafen options enabled, any available uri is returned without checking capabilities;
     * otherwise the first uri with cap is returned. Returns null when the client is not created or
     * nothing matches.
     */
    public static Uri findUriWithCap(ContentResolver cr, Contact contact, Uri buddyUri, int cap) {
	    if (!OblafenController.isClientCreated())
	        return null;

        boolean hasOptions = OblafenController.getInstance().isOblafenOptionsEnabled();
	    if (hasOptions && buddyUri != null) {
	        return buddyUri;
	    } else if (buddyUri != null && buddyUri.hasServiceCap(cap)) {
	        return buddyUri;
	    } else {
	        // getBuddyUris puts SIP addresses first, so in this scan a SIP address wins over phone
	        // numbers with the same capability. With options enabled, the first uri is returned
	        // whatever caps it has.
	        List<Uri> uris = getBuddyUris(cr, contact);
	        for (Uri uri : uris) {
	            if(hasOptions)
	            {
	                return uri;
	            }
	            if (uri.hasServiceCap(cap)) {
	                return uri;
	            }
	        }
	    }

	    return null;
	}

    /**
     * Concatenates each contact's uris in selection order. The same uri reached through two
     * contacts appears twice.
     */
    public static ArrayList<Uri> getUrisForContacts(ContentResolver cr, ArrayList<Contact> selectedContacts) {
	    ArrayList<Uri> uris = new ArrayList<Uri>();
	    for (Contact contact : selectedContacts) {
	        uris.addAll(getBuddyUris(cr, contact));
	    }
	    return uris;
	}

	/**
	 * Collects the uris the client can use for a contact. For a SIM contact this is the single SIM
	 * row whose _id equals contactId. For a native contact it is every phone number, converted
	 * with toSipUri, plus every valid SIP address, with SIP addresses first. Each uri has its
	 * cached caps loaded when a buddy list exists. A null contact gives an empty list.
	 */
	public static ArrayList<Uri> getBuddyUris(ContentResolver cr,
			Contact contact) {
		if (contact == null) {
			return new ArrayList<Uri>();
		}

		ArrayList<Uri> uris = new ArrayList<Uri>(3);
        
		if (contact.isSimContact) {
			// The SIM provider is filtered by tag equal to the display name, so several rows may
			// match. The id comparison below picks the row the contact was built from in
			// getSimContacts.
			Cursor cursor = cr.query(
					android.net.Uri.parse("content://icc/adn"), null,
					"tag=?", new String[] { String.valueOf(contact.displayName) },
					null);
			if (cursor != null) {
				Log.debug("ContactHelper", " getBuddyUris: cursor.getCount=",
						cursor.getCount(), " contactId=", contact.contactId);
				BuddyListManager bl = OblafenController.getInstance()
						.getBuddyList();
				try {
					while (cursor.moveToNext()) {
						String simContactId = cursor.getString(cursor
								.getColumnIndex("_id"));
						long id = -1;
						try {
							id = Long.parseLong(simContactId);
						} catch (NumberFormatException e) {

						}
						// Only the first row with the matching id is used, and the break ends the
						// scan there.
						if (id == contact.contactId) {
							String nativeNumber = cursor.getString(cursor
									.getColumnIndex("number"));
							String sipUri = toSipUri(nativeNumber);

							Uri buddyUri = new Uri(sipUri, nativeNumber);
                        
							if (bl != null) {
								bl.loadServiceCaps(buddyUri);
							}
							uris.add(buddyUri);
							break;
						}
					}
				} catch (InvalidNumberException e) {
				} finally {

					cursor.close();
				}
			}
		} else {

			// Phone and SIP rows come back together and are told apart by MIMETYPE in the loop.
			// Data.DATA1 holds the number for phone rows and the address for SIP rows.
			final String[] projection = new String[] { Data._ID, Data.MIMETYPE,
					Phone.NUMBER, Phone.TYPE, };
			final String[] selectionArgs = {
					Phone.CONTENT_ITEM_TYPE, SipAddress.CONTENT_ITEM_TYPE,
					String.valueOf(contact.contactId) };
			final String selection = "(" + Data.MIMETYPE + "=? OR "
					+ Data.MIMETYPE + "=?) AND "
					+ ContactsContract.Data.CONTACT_ID + "=?";

			Cursor cursor = cr.query(Data.CONTENT_URI, projection, selection,
					selectionArgs, null);

			if (cursor != null) {

				BuddyListManager bl = OblafenController.getInstance()
						.getBuddyList();

				try {
					if (cursor.moveToFirst()) {
						do {
							try {
								String mimeType = cursor.getString(cursor
										.getColumnIndex(Data.MIMETYPE));

								if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {

									String nativeNumber = cursor
											.getString(cursor
													.getColumnIndex(Data.DATA1));
									String sipUri = toSipUri(nativeNumber);
									Uri buddyUri = new Uri(sipUri,
											nativeNumber);

									// extra holds the phone row's Data._ID, and type holds the
									// vCard flag from toPhoneVCardType (home 2, work 1, mobile 4,
									// other 64, else 0).
									buddyUri.extra = cursor.getInt(cursor
											.getColumnIndex(Data._ID));
									buddyUri.buddyUID = contact.uid;
									buddyUri.contactId = contact.contactId;
									buddyUri.type = toPhoneVCardType(cursor
											.getInt(cursor
													.getColumnIndex(Phone.TYPE)));

									if (bl != null) {
										try {
											bl.loadServiceCaps(buddyUri);
										} catch (RuntimeException e) {
											e.printStackTrace();
										}
									}
									// A number the contact stores twice is added once, as far as
									// the Oblafen Uri's equality treats the two as equal.
									if (!uris.contains(buddyUri)) {
										uris.add(buddyUri);
									}
									Log.verbose("ContactHelper: getbuddyUri: add phone number uri: ",
											buddyUri, ", caps=", buddyUri.serviceCaps);
								} else if (SipAddress.CONTENT_ITEM_TYPE
										.equals(mimeType)) {

									// The sip prefix is added before validation. Addresses that
									// Uri.isValidSip rejects are skipped.
									String sipUri = Uri
											.addSipPrefix(cursor.getString(cursor
													.getColumnIndex(Phone.DATA1)));

									if (Uri.isValidSip(sipUri)) {
										Uri buddyUri = new Uri(sipUri);
										buddyUri.buddyUID = contact.uid;
										buddyUri.contactId = contact.contactId;
										if (bl != null) {
											try {
                                            bl.loadServiceCaps(buddyUri);
                                        } catch (RuntimeException e) {
                                            e.printStackTrace();
											}
										}

										if (!uris.contains(buddyUri)) {
                                        // Inserting at index 0 puts SIP addresses before phone
                                        // numbers. With several SIP rows, the row read last ends
                                        // up first.
                                        uris.add(0, buddyUri);
										}
										Log.verbose("ContactHelper: getbuddyUri: add sip uri: ",
												buddyUri, ", caps=", buddyUri.serviceCaps);
									}
								}
							} catch (InvalidNumberException e) {
							}

						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			}
		}
		return uris;
	}

    /**
     * For each buddy in the client's list, except the local user's own uri, the method creates a
     * native contact when no address book contact matches the buddy's uri. It then asks the
     * presence service to bind the buddy to the new contact's uid. Buddies that already match a
     * contact are skipped. An OblafenException for one buddy is printed and the loop goes on.
     */
    public static void convertAllImsContactsToNative(ContentResolver cr, String domain) {

        BuddyList oblafenImsBuddyList=OblafenController.getInstance().getBuddyList().getBuddyList();
        Buddy[] znBuddyList=oblafenImsBuddyList.getBuddies();
        BuddyPresenceService bps = OblafenController.getInstance().getContactManagement();
        Log.verbose("ContactHelper: convertAllImsContactsToNative: buddyList.size()=", oblafenImsBuddyList.size(),
                ", ims buddies count=", znBuddyList.length);
        String myUri = OblafenController.getInstance().getLocalUserUri();

        for(Buddy imsBuddy:znBuddyList)
        {
            try {
                if (myUri != null && myUri.equals(imsBuddy.getUri()) == true) {
                    Log.verbose("ContactHelper: convertAllImsContactsToNative: ignored myself");
                    continue;
                }
                String uri=imsBuddy.getUri();
                String buddyNumber = PhoneFormatter.getBuddyDisplayName(imsBuddy, null, domain);
                Uri zUri=new Uri(uri,buddyNumber);
                Contact contact = getContactForUri(cr, zUri); 
                
                String name = null;
                boolean prettify = false;
                // isLocal on the resolved contact means the address book had no match. The buddy's
                // own display name is preferred, then the resolved contact's name.
                if(contact.isLocal)
                {
                    name = imsBuddy.getDisplayName();
                    prettify = zUri.isSip();
                    if(name==null||name.length()==0)
                    {
                        name = contact.displayName;
                    }
                } else {
                    Log.verbose("ContactHelper: convertAllImsContactsToNative: countact found for ", imsBuddy.getUri());
                    continue;
                }

                if (prettify) {
                    // facebook and googletalk sip name prettifier
                    try {
                        // Strips the checked prefixes "fb-" or "gt" and suffixes "-fb" or "gt"
                        // from SIP names, so "fb-user" becomes "user". Only one prefix and one
                        // suffix are removed.
                        if (name.startsWith("fb-")) {
                            name = name.substring(3);
                        } else if (name.startsWith("gt")) {
                            name = name.substring(2);
                        }
                        if (name.endsWith("-fb")) {
                            name = name.substring(0, name.length()-3);
                        } else if (name.endsWith("gt")) {
                            name = name.substring(0, name.length()-2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String nameToUse = name;
                Log.verbose("ContactHelper: convertAllImsContactsToNative: create contact for ",imsBuddy.getUri(),", contact name: ",contact.displayName,", buddyName=",imsBuddy.getDisplayName(),", nameToUse=",nameToUse);

                VCard contactVCard = new VCard();
                contactVCard.setField("FN", nameToUse);
                
                // Plain phone uris get a TEL field. SIP uris, where prettify is true, are stored
                // as IMPP with the full uri string.
                if(zUri.isPhoneNumber()&&!prettify) {
                    contactVCard.setField("TEL", zUri.getPhoneNumber());                
                } else {
                    contactVCard.setField("IMPP",zUri.getUriString());
                }
                
                Contact createdContact = ContactHelper.createContactFromVCard(cr, contactVCard);

                // Binds the presence buddy to the uid of the contact just created, so later
                // lookups by uid find it.
                bps.convertImsBuddyToNative(createdContact.uid, imsBuddy.getUri());
            } catch (OblafenException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * True when every character is a digit, space, '-', '(', ')', '.', '+', '#' or '*'. The empty
	 * string also gives true, because the loop does not run.
	 */
	private static boolean isPhoneNumber(String searchString) {
		boolean isPhoneNumber = true;
		int length = searchString.length();
		for (int i = 0; i < length; ++i) {
			char b = searchString.charAt(i);
			if ((b >= '0' && b <= '9') || b == ' ' || b == '-' || b == '(' || b == ')' || b == '.' || b == '+' || b == '#' || b == '*') {
				// do nothing
			} else {
				isPhoneNumber = false;
				break;
			}
		}

		return isPhoneNumber;
	}

    /**
     * List type -1 matches neither 1 nor 5, so only the visible-group filter, when on, narrows the
     * search.
     */
    public static ArrayList<Contact> searchContacts(Context pContext, String searchString)
    {
		return loadContactByTextFilter(pContext, searchString, -1);
    }
    
    /**
     * Searches Data rows and returns one Contact per uid, without presence. A number-like filter
     * matches phone numbers or structured names with spaces removed. Any other text matches
     * structured names containing it. List type 1 adds starred only, list type 5 sorts by recency,
     * and the visible-group filter is added when on. Results may be re-sorted by
     * SubstringOrderComparator.
     */
    public static ArrayList<Contact> loadContactByTextFilter(Context pContext, String filterString, int listType)
    {
		long start = System.currentTimeMillis();
		Log.verbose("ContactHelper: loadContactByTextFilter: start.  SearchString = ", filterString);
		ArrayList<Contact> contacts = new ArrayList<Contact>();
        ContentResolver pCR = pContext.getContentResolver();

		String sortOrder = "data1 COLLATE LOCALIZED ASC";
		String customSelection = null;
		String[] selectionArgs;

		// An empty filter takes this number branch and, through '%%', matches every phone and
		// structured name row.
		if(isPhoneNumber(filterString)) {
			Log.verbose("ContactHelper: loadContactByTextFilter: isPhoneNumber = true");

			// Example: "+1 555" gives searchString "+1555". The arguments become "%+1555%" for
			// numbers and "%1 555%" for names, where only '+' is removed.
			String searchString = filterString.replace(" ", "");

			String stripedFilterString = PhoneNumberUtils.stripSeparators(searchString);

			Log.verbose("ContactHelper: loadContactByTextFilter: stripped = ", stripedFilterString, ", searchString = ", searchString);
			
			customSelection = "((REPLACE(data1,' ','') LIKE ? AND " + ContactsContract.Data.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE + "') OR (REPLACE(data1,' ','') LIKE ? AND "+ ContactsContract.Data.MIMETYPE + " = '" + StructuredName.CONTENT_ITEM_TYPE + "'))";

			// Mimetypes and list-type conditions are appended as literals from constants. User
			// text only enters through the '?' arguments.
			if (isVisibleGroupHidden(pContext)) {
				if( listType == 1 )
				{
					customSelection += " AND ("+Contacts.IN_VISIBLE_GROUP+" = '1') AND "+Contacts.STARRED+"=1";
				}
				else if(listType == 5)
				{
					customSelection += " AND ("+Contacts.IN_VISIBLE_GROUP+" = '1')";
					sortOrder=Contacts.LAST_TIME_CONTACTED+" DESC";
				}
                else{
					customSelection += " AND ("+Contacts.IN_VISIBLE_GROUP+" = '1')";
                }
			} else {
				if( listType == 1 ) {
					customSelection += " AND ("+Contacts.STARRED+"=1)";
				}
			}
			Log.verbose("ContactHelper: loadContactByTextFilter: selection = ", customSelection);

			if(TextUtils.isEmpty(""))
			{
				// The first argument is matched against phone rows and the second against
				// structured name rows, in the order of the two LIKE placeholders.
				selectionArgs = new String[]{"%"+stripedFilterString+"%", "%"+filterString.replace("+", "")+"%"};
			}
			else
			{
				Log.verbose("ContactHelper: loadContactByTextFilter: searchString.startsWith = ", filterString.startsWith("+7"));
				String temps = null;
				if (filterString.startsWith("+7")) {
					temps = filterString.replaceFirst("\\+7", "8");
				} else {
					temps = filterString.replaceFirst("8", "+7");
				}
				String altStripped=PhoneNumberUtils.stripSeparators(temps);
				selectionArgs = new String[]{"%"+stripedFilterString+"%", "%"+filterString.replace("+", "")+"%", "%"+(altStripped)+"%", "%"+temps.replace("+", "")+"%"};

				Log.verbose("ContactHelper: loadContactByTextFilter: searchString = ", filterString, ", stripped = ", stripedFilterString, ", temps = ", temps, " altStripped = ", altStripped);
				
			}
		} else {
			Log.verbose("ContactHelper: loadContactByTextFilter: isPhoneNumber = FALSE");

			customSelection = Data.DATA1+" LIKE ? AND "+ ContactsContract.Data.MIMETYPE + " = '" + StructuredName.CONTENT_ITEM_TYPE + "'";

			if (isVisibleGroupHidden(pContext)) {
				if( listType == 1 )
				{
					customSelection = customSelection+" AND "+Contacts.IN_VISIBLE_GROUP+"=1 AND "+Contacts.STARRED+"=1";
				}
				else if( listType == 5 )
				{
					customSelection = customSelection+" AND "+Contacts.IN_VISIBLE_GROUP+"=1";
					sortOrder=Contacts.LAST_TIME_CONTACTED+" DESC";
				}
                else{
					customSelection = customSelection+" AND "+Contacts.IN_VISIBLE_GROUP+"=1";
                }
			} else {
				if( listType == 1 )
				{
					customSelection = customSelection+" AND "+Contacts.STARRED+"=1";
				}
			}
			selectionArgs = new String[] {"%"+filterString+"%"};
		}

		final String [] projection = {
			Data.LOOKUP_KEY,
			Data.CONTACT_ID,
			Data.DISPLAY_NAME,
			Data.STARRED
		};
		
		Cursor cursor = pCR.query(ContactsContract.Data.CONTENT_URI,
			projection,
			customSelection, selectionArgs,
			sortOrder);

		if (cursor != null) {
			// A contact can match on several rows, such as a name and a number. The set keeps only
			// the first row per uid, so position follows that row's place in sortOrder.
			final HashSet<String> contactUids = new HashSet<String>(cursor.getCount());
			try {
			    Log.verbose("ContactHelper: loadContactByTextFilter: cursor count: ", cursor.getCount());
			    if (cursor.moveToFirst()) {
			        do {
			            String lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(Data.LOOKUP_KEY));
                        long contactId = cursor.getLong(cursor.getColumnIndexOrThrow(Data.CONTACT_ID));
                        String uid = getUidFromIds(contactId, lookupKey);

                        boolean isStarred = cursor.getInt(cursor.getColumnIndexOrThrow(Data.STARRED)) == 1;

						if (!contactUids.contains(uid)) {
							contactUids.add(uid);
							Contact contact = new Contact();
							contact.contactId = contactId;
							contact.lookupKey = lookupKey;
							contact.uid = uid;
			                
			                contact.displayName = cursor.getString(cursor.getColumnIndexOrThrow(Data.DISPLAY_NAME));
			                contact.isStarred = isStarred;
			                contacts.add(contact);
						}
			        } while (cursor.moveToNext());
			    }
			} finally {
			    cursor.close();
			}
		}

        // The sort_conatctlist_search_string resource decides whether SubstringOrderComparator
        // re-sorts the list for the filter text.
        if(ActivityTracker.getAppContext().getResources().getBoolean(R.bool.sort_conatctlist_search_string))
        {
            Collections.sort(contacts, new SubstringOrderComparator(filterString));
            long finish = System.currentTimeMillis();
            Log.verbose("ContactHelper: loadContactByTextFilter: contactList=",contacts.size()+",  duration=", finish-start);
        }
		
		return contacts;
    }

    /**
     * Searches Data rows without list-type or visible-group filters and groups the result per uid:
     * each pair holds the contact and the DATA1 values of the rows that passed with the phone
     * mimetype. The map drives the result, so the order is HashMap order, not the query's sort. A
     * null cursor is dereferenced without a check.
     */
    public static List<Pair<Contact,List<String>>> getAllContactsByTextFilter(Context pContext, String filterString) {

		TraceLog.begin("ContactHelper","getAllContactsByTextFilter");
        ContentResolver pCR = pContext.getContentResolver();

        String[] selectionArgs;
		android.net.Uri uri=ContactsContract.Data.CONTENT_URI;

	final String [] projection = {
		ContactsContract.Contacts.LOOKUP_KEY,
		ContactsContract.Data.CONTACT_ID,
		ContactsContract.Contacts.DISPLAY_NAME,
		ContactsContract.Contacts.STARRED,
		ContactsContract.CommonDataKinds.Phone.NUMBER,
		ContactsContract.Data.MIMETYPE,
		ContactsContract.CommonDataKinds.Email.DATA1,
		ContactsContract.Data.DATA4
	};
	String customSelection = null;

	// A number-like filter also matches DATA4 against the stripped text, on rows of any mimetype.
	if (isPhoneNumber(filterString)) {
	    Log.verbose("ContactHelper: loadContactByTextFilter: isPhoneNumber=true");

	    String searchString = filterString.replace(" ", "");

	    String stripedFilterString = PhoneNumberUtils.stripSeparators(searchString);

	    Log.verbose("ContactHelper: loadContactByTextFilter: stripped = ",stripedFilterString,", searchString = ",searchString);

	    customSelection = "((REPLACE(data1,' ','') LIKE ? AND "
		+ ContactsContract.Data.MIMETYPE
		+ " = '" + Phone.CONTENT_ITEM_TYPE + "') OR (REPLACE(data1,' ','') LIKE ? AND "
		+ ContactsContract.Data.MIMETYPE
		+ " = '" + StructuredName.CONTENT_ITEM_TYPE + "')"+" OR "+ Data.DATA4 +" LIKE ?"+")";
	    selectionArgs= new String[]{"%"+stripedFilterString+"%", "%"+filterString.replace("+", "")+"%", "%"+stripedFilterString+"%"};

	} else {
	    Log.verbose("ContactHelper: loadContactByTextFilter: isPhoneNumber=false");

	    // A name search passes every data row of a matching contact, so the list ends up with all
	    // its phone numbers.
	    customSelection = Contacts.DISPLAY_NAME+" LIKE ?";
	    selectionArgs = new String[] {"%"+filterString+"%"};


	}
	String sortOrder = Phone.DATA1+" COLLATE LOCALIZED ASC";
	Cursor cursor = pCR.query(uri,
	    projection,
	    customSelection, selectionArgs,sortOrder
	    );

	Map<String,Pair<Contact,List<String>>> uidToContactMap=new HashMap<String,Pair<Contact,List<String>>>();

	try {
	    Log.verbose("ContactHelper: loadContactByTextFilter: cursor count: ", cursor.getCount());
	    if (cursor.moveToFirst()) {
	        do {
	            String lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.LOOKUP_KEY));
                long contactId = cursor.getLong(cursor.getColumnIndexOrThrow(Data.CONTACT_ID));
                String uid = getUidFromIds(contactId, lookupKey);

                boolean isStarred = cursor.getInt(cursor.getColumnIndexOrThrow(Contacts.STARRED)) == 1;

		    String mimeType=cursor.getString(cursor.getColumnIndexOrThrow(Data.MIMETYPE));
		    String colData1 = cursor.getString(cursor.getColumnIndexOrThrow(Data.DATA1));
		    String display_name = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
		    cursor.getString(cursor.getColumnIndexOrThrow(Data.DATA4));

		    // The first row seen for a uid creates the contact. Later rows only add their phone
		    // values.
		    if(uidToContactMap.containsKey(uid)==false)
		    {
			Contact contact = new Contact();
			contact.contactId = contactId;
			contact.contactId = contactId;
			contact.lookupKey = lookupKey;
			contact.uid = uid;

			contact.displayName = display_name;
			contact.isStarred = isStarred;
			Pair<Contact, List<String>> contactPair=new Pair<Contact, List<String>>(contact, new ArrayList<String>());
			uidToContactMap.put(uid, contactPair);
		    }
		    // Only rows with the phone mimetype contribute values. Name, email and other rows do
		    // not.
		    if(mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE))
		    {
			uidToContactMap.get(uid).second.add(colData1);
		    }
	        } while (cursor.moveToNext());
	    }
	} finally {
	    cursor.close();
	}
        Collection<Pair<Contact,List<String>>> contacts =uidToContactMap.values();
        if(contacts instanceof List){
            contacts = (List)contacts;
        } else {
            contacts = new ArrayList<Pair<Contact,List<String>>>(contacts);
        }
        TraceLog.end("ContactHelper", "getAllContactsByTextFilter");
        return (List<Pair<Contact,List<String>>>)contacts;
    }
    /**
     * Loads cached caps into the uri only while the client is connected and the uri has none yet.
     * Compare refreshServiceCaps, which requests discovery.
     */
    public static void loadCapsIfNeeded(Uri zUri) {
        if (OblafenController.isConnected()) {
            if (!zUri.hasServiceCaps()) {
                BuddyListManager blm = OblafenController.getInstance().getBuddyList();
                blm.loadServiceCaps(zUri);
            }
        }
    }

    /**
     * Deletes all RawContacts rows whose CONTACT_ID is the contact's id. The number of deleted
     * rows is only logged.
     */
    public static void deleteBuddy(ContentResolver cr, Contact contact) {
        long contactId = contact.contactId;
        String selection = RawContacts.CONTACT_ID+" = ?";
        String[] selectionArgs = {String.valueOf(contactId)};
        int deletedCount = cr.delete(RawContacts.CONTENT_URI,
                selection, selectionArgs);
        Log.verbose("ContactHelper: deleteBuddy: deletedCount=", deletedCount);
    }

	/**
	 * Makes sure the watcher has a native contact, creating one from its number and a capitalized
	 * watcher display name when the uri matches none. It then shares presence for that contact's
	 * uid with the watcher uri. A failed creation propagates as OblafenException from
	 * createContactFromVCard.
	 */
	public static void acceptPresence(ContentResolver cr, final Watcher watcher, int statusType, String domain) throws OblafenException {

	    final Uri uri = new Uri(watcher.uri, watcher.displayName);
        Contact existingContact = getContactForUri(cr, uri);
        // getContactForUri marks an unmatched uri with isLocal. Clearing the variable turns that
        // case into the create-a-contact path.
        if (existingContact.isLocal) {
            existingContact = null;
        }

		Log.verbose("ContactHelper: acceptPresence: uri=", watcher.uri, ", existingContact=", existingContact);

        String displayName = null;
        if (existingContact == null) {
            VCard contactVCard = new VCard();
            if (uri.isPhoneNumber()) {
			    // Type 4 is the vCard mobile flag, which toPhoneDataType turns into
			    // Phone.TYPE_MOBILE at insert time.
			    contactVCard.setField("TEL", uri.getPhoneNumber(), 4);
            }
            displayName = PhoneFormatter.getWatcherDisplayName(watcher, domain);
            displayName = PhoneFormatter.capitalizeFirst(displayName);
            contactVCard.setField("FN", displayName);
            existingContact = ContactHelper.createContactFromVCard(cr, contactVCard);
            Log.verbose("ContactHelper: acceptPresence: new contact: ", existingContact);
        } else {
            displayName = existingContact.displayName;
        }
        // Privacy value 2 is used, or 5 when isRcs4PresenceMode and isVipListFull both report
        // true.
        int selectedPrivacy = 2;
        boolean isRcsPollListEnabled=OblafenController.isRcs4PresenceMode();
        boolean isVipListFull=OblafenController.isVipListFull();
        if(isRcsPollListEnabled&&isVipListFull){
            selectedPrivacy=5;
        }

        Log.debug("ContactHelper: acceptPresence: isRcsPollListEnabled=", isRcsPollListEnabled,
                ", isVipListFull=", isVipListFull, ", selectedPrivacy=", selectedPrivacy);

        OblafenController.getInstance().getContactManagement().sharePresence(
                statusType, existingContact.uid, watcher.uri,
                displayName, selectedPrivacy);
    }

    /**
     * Any failure, including a missing contact id after insert, is rethrown as OblafenException(-1).
     */
    private static Contact createContactFromVCard(ContentResolver cr, VCard contactVCard) throws OblafenException {

        try {
            android.net.Uri uriContactCreated = insertNativeContact(cr, contactVCard);
            // The insert returns a raw contact uri. The aggregated contact id is read from it
            // because getContactById expects a Contacts id, not a raw contact id.
            long cid = getContactIdFromUri(cr, uriContactCreated);
            if (cid <= 0) {
                throw new Exception();
            }
            return getContactById(cr, cid);
        } catch (Exception e) {
            throw new OblafenException(-1, e);
        }
    }

    /**
     * Reads RawContacts.CONTACT_ID from the given uri's first row. Returns -1 when there is no
     * cursor or no row.
     */
    private static long getContactIdFromUri(ContentResolver cr, android.net.Uri uri) {
        long retval = -1;
        Cursor cursor = cr.query(uri, new String[] { RawContacts.CONTACT_ID },
                null, null,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    retval = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return retval;
    }

    /**
     * Inserts an empty raw contact, then adds one data insert per FN, TEL, ADR, EMAIL and IMPP
     * field, and ends with one Organization row for ROLE and ORG. All of these are applied as one
     * batch on the contacts authority. The method is static synchronized, so concurrent creations
     * run one at a time. Returns the raw contact uri.
     */
    private synchronized static android.net.Uri insertNativeContact(ContentResolver resolver,
                                                                    VCard vCard)
        throws  OperationApplicationException, RemoteException {

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        ContentValues cv = new ContentValues();
        // The raw contact is inserted on its own first, because the data operations below need its
        // id.
        android.net.Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, cv);
        long rawContactId = ContentUris.parseId(rawContactUri);
        
        Log.verbose("NativeAddressBookHandlerImpl: createNativeContact: rawContactId=", rawContactId);

        final String AUTHORITY="com.android.contacts";
        String organization=null;
        String role = null;

        for (VCardField field : vCard.getFields()) {
            if ("FN".equals(field.name)) {

                ContentProviderOperation.Builder builder = newDataOperation(rawContactId, StructuredName.CONTENT_ITEM_TYPE);
                builder.withValue(StructuredName.DISPLAY_NAME, field.value);
                ops.add(builder.build());

            } else if ("TEL".equals(field.name)) {

                ContentProviderOperation.Builder builder = newDataOperation(rawContactId, Phone.CONTENT_ITEM_TYPE);
                builder.withValue(Phone.NUMBER, field.value);
                builder.withValue(Phone.TYPE, toPhoneDataType(field.type));
                builder.withValue(Phone.LABEL, "");
                ops.add(builder.build());

            } else if ("ADR".equals(field.name)) {

                ContentProviderOperation.Builder builder = newDataOperation(rawContactId, StructuredPostal.CONTENT_ITEM_TYPE);
                builder.withValue(StructuredPostal.FORMATTED_ADDRESS, field.value);
                builder.withValue(StructuredPostal.TYPE, toAddressDataType(field.type));
                builder.withValue(StructuredPostal.LABEL, "");
                ops.add(builder.build());

            } else if ("EMAIL".equals(field.name)) {

                ContentProviderOperation.Builder builder = newDataOperation(rawContactId, Email.CONTENT_ITEM_TYPE);
                builder.withValue(Email.DATA, field.value);
                builder.withValue(Email.TYPE, toEmailDataType(field.type));
                builder.withValue(Email.LABEL, "");
                ops.add(builder.build());

            } else if ("ROLE".equals(field.name)) {
                // ROLE and ORG are only remembered here, and the last field of each name wins.
                // Both end up in the single Organization row built after the loop.
                role = field.value;
            } else if ("ORG".equals(field.name)) {
                organization = field.value;
            } else if ("IMPP".equals(field.name)) {
                ContentProviderOperation.Builder builder = newDataOperation(rawContactId, SipAddress.CONTENT_ITEM_TYPE);
                builder.withValue(SipAddress.SIP_ADDRESS, field.value);
                ops.add(builder.build());
            }
        }

        // One Organization row holds both values. A missing one is left out rather than written as
        // null.
        if(organization!=null||role!=null)
        {
            ContentProviderOperation.Builder builder = newDataOperation(rawContactId, Organization.CONTENT_ITEM_TYPE);
            if(organization!=null){
                builder.withValue(Organization.COMPANY, organization);
            }
            if(role!=null){
                builder.withValue(Organization.TITLE, role);
            }
            ops.add(builder.build());
        }
        resolver.applyBatch(AUTHORITY, ops);
        ops.clear();
        return rawContactUri;
    }

    /**
     * Returns an insert builder for Data.CONTENT_URI that already has the raw contact id and
     * mimetype. Callers add the kind's columns.
     */
    private static ContentProviderOperation.Builder newDataOperation(long rawContactId, String mimeType) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
        builder.withValue(Data.MIMETYPE, mimeType);
        return builder;
    }

    /**
     * Returns true at the first uri the messaging service reports as blocked. Returns false while
     * the client is down or for an empty list.
     */
    public static boolean hasBlockedUri(ArrayList<Uri> uris) {
        if(OblafenController.isConnectingOrConnected()&&uris.size()>0)
        {
                RcsMessagingService originatingRms=OblafenController.getInstance().getRcsMessaging();
            for(Uri uri:uris)
            {
                if(originatingRms.isBlockedUri(uri.getUriString()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Find contact for specified uri.
     * Uri is searched as contact or number.
     * @return contact uid if found.
     */
    public static String findUidForUri(ContentResolver resolver, Uri uri) {
        String uid = null;
        if (uri != null && uri.isPhoneNumber()) {
            String number = uri.getPhoneNumber();

            uid = findContactUidByNumber(resolver, number);
            if (uid == null) {
                // lookup local phone number if needed
                String localPhoneNumber = UiCommons.formatToLocalPhoneNumber(number);
                // The locally formatted number is looked up again only when it differs from the
                // original, which saves a repeated query.
                if (!localPhoneNumber.equals(number)) {
                    uid = findContactUidByNumber(resolver, localPhoneNumber);
                }
                // try without the +521 prefix if needed
                try {
                    // Removes the four characters "+521": "+5215550100" is retried as "5550100".
                    if (uid == null && number.startsWith("+521")) {
                        uid = findContactUidByNumber(resolver, number.substring("+521".length()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The SIP lookup also runs for phone uris when no number form matched.
        if (uid == null && uri != null) {
            uid = findContactUidBySip(resolver, uri.getUriString());
        }
        return uid;
    }

    /**
     * Returns the uid of the first PhoneLookup match, or null for a null or empty number or when
     * there is no match. Matching follows the provider's phone comparison, not string equality.
     */
    private static String findContactUidByNumber(ContentResolver resolver, String number) {
        if (number == null || number.length() == 0) {
            return null;
        }
        String uid = null;
        // The number is URI-encoded before it is appended, so '+' and spaces reach the provider
        // intact.
        android.net.Uri phonesUri = android.net.Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, android.net.Uri.encode(number));
        Cursor cursor = resolver.query(phonesUri, new String[] { PhoneLookup._ID, PhoneLookup.LOOKUP_KEY }, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    long cid = cursor.getLong(0);
                    String key = cursor.getString(1);
                    uid = getUidFromIds(cid, key);
                }
            } finally {
                cursor.close();
            }
        }
        return uid;
    }

    /**
     * Matches SIP_ADDRESS rows equal to the uri or to its Uri.sipAlternate form and returns the
     * first match's uid, or null.
     */
    private static String findContactUidBySip(ContentResolver resolver, String uri) {
        String uid = null;
        if (uri == null) {
            return null;
        }
        // Both spellings are passed as arguments, so a contact stored in either form is found by
        // one query.
        String uriAlternate = Uri.sipAlternate(uri);
        String[] projection = { Data.CONTACT_ID, Data.LOOKUP_KEY };
        String[] selectionArgs = { SipAddress.CONTENT_ITEM_TYPE, uri, uriAlternate };
        String selection = Data.MIMETYPE+"=? AND (" + SipAddress.SIP_ADDRESS + "=?" + " OR " + SipAddress.SIP_ADDRESS + "=?)";
        Cursor cursor = resolver.query(Data.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    long cid = cursor.getLong(0);
                    String lkey = cursor.getString(1);
                    uid = getUidFromIds(cid, lkey);
                }
            } finally {
                cursor.close();
            }
        }
        return uid;
    }

    /**
     * Like findUidForUri, but returns every match and skips the local-number and "+521" retries.
     * SIP addresses are searched only when the number search found nothing.
     */
    private static List<String> getUidsForUri(ContentResolver resolver, Uri uri) {
        List<String> uidList = null;
        if (uri.isPhoneNumber()) {
            String number = uri.getPhoneNumber();
            uidList = getUidsByNumber(resolver, number);
        }
        if (PhoneFormatter.isEmpty(uidList)) {
            uidList = getUidsBySip(resolver, uri.getUriString());
        }
        return uidList;
    }

    /**
     * Returns the uid of every SIP row matching the uri or its alternate form. Returns null, not
     * an empty list, when nothing matches; callers test the result with PhoneFormatter.isEmpty.
     */
    private static List<String> getUidsBySip(ContentResolver resolver, String uri) {
        String uriAlternate = Uri.sipAlternate(uri);
        String[] projection = { Data.CONTACT_ID, Data.LOOKUP_KEY };
        String[] selectionArgs = { SipAddress.CONTENT_ITEM_TYPE, uri, uriAlternate };
        String selection = Data.MIMETYPE+"=? AND (" + SipAddress.SIP_ADDRESS + "=?" + " OR " + SipAddress.SIP_ADDRESS + "=?)";
        List<String> uidList = null;
        Cursor cursor = resolver.query(Data.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                if (count > 0) {
                    if (cursor.moveToFirst()) {
                        uidList = new ArrayList<String>(count);
                        do {
                            long cid = cursor.getLong(0);
                            String lkey = cursor.getString(1);
                            String uid = getUidFromIds(cid, lkey);
                            uidList.add(uid);
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return uidList;
    }

    /**
     * Returns one uid per PhoneLookup row for the number. Returns null for a null or empty number,
     * for no cursor, or for no match.
     */
    private static List<String> getUidsByNumber(ContentResolver resolver, String number) {
        if (number == null || number.length() == 0) {
            return null;
        }
        List<String> uidList = null;
        android.net.Uri phonesUri = android.net.Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, android.net.Uri.encode(number));
        Cursor cursor = resolver.query(phonesUri, new String[] { PhoneLookup._ID, PhoneLookup.LOOKUP_KEY }, null, null, null);

        if (cursor != null) {
            try {
                int count = cursor.getCount();
                if (count > 0) {
                    uidList = new ArrayList<String>(count);
                    if (cursor.moveToFirst()) {
                        do {
                            Log.debug("ContactHelper: getContactUIDFromPhoneNumber : count ",count);
                            long cid = cursor.getLong(0);
                            String lkey = cursor.getString(1);
                            String uid = getUidFromIds(cid, lkey);
                            uidList.add(uid);
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return uidList;
    }

    /**
     * Builds a Contacts Insert.ACTION intent of type Contacts.CONTENT_TYPE, prefilled from the
     * vCard. FN becomes the NAME extra. TEL, EMAIL, ADR, IMPP and one combined Organization row
     * become DATA content values, with the same type mapping as insertNativeContact. Returns null
     * only if creating the intent throws. A later exception leaves the intent as filled so far.
     */
    public static Intent buildInsertIntent(VCard vCard) {
        Intent newContactIntent = null;
        try {
            newContactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
            newContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

            List<VCardField> fields = vCard.getFields();

            ArrayList<ContentValues> data = new ArrayList<ContentValues>();
            String company = null;
            String jobtitle = null;
            for (VCardField field : fields) {
                // Fields other than FN, TEL, EMAIL, ADR, ROLE, ORG and IMPP, such as BDAY and
                // note, are not carried into the intent.
                if ("FN".equals(field.name)) {
                    newContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, field.value);
                } else if ("TEL".equals(field.name)) {
                    ContentValues cv = new ContentValues();
                    cv.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    cv.put(Phone.NUMBER, field.value);
                    cv.put(Phone.TYPE, toPhoneDataType(field.type));
                    data.add(cv);
                } else if ("EMAIL".equals(field.name)) {
                    ContentValues cv = new ContentValues();
                    cv.put(ContactsContract.Data.MIMETYPE,
                            Email.CONTENT_ITEM_TYPE);
                    cv.put(Email.DATA, field.value);
                    cv.put(Email.TYPE,
                            toEmailDataType(field.type));
                    data.add(cv);
                } else if ("ADR".equals(field.name)) {
                    ContentValues cv = new ContentValues();
                    cv.put(ContactsContract.Data.MIMETYPE,
                            StructuredPostal.CONTENT_ITEM_TYPE);
                    cv.put(StructuredPostal.FORMATTED_ADDRESS, field.value);
                    cv.put(StructuredPostal.TYPE,
                            toAddressDataType(field.type));
                    data.add(cv);
                }
                else if ("ROLE".equals(field.name)) {
                    jobtitle = field.value;
                } else if ("ORG".equals(field.name)) {
                    company = field.value;
                } else if ("IMPP".equals(field.name)) {
                    ContentValues cv = new ContentValues();
                    cv.put(ContactsContract.Data.MIMETYPE,
                            SipAddress.CONTENT_ITEM_TYPE);
                    cv.put(SipAddress.SIP_ADDRESS, field.value);
                    data.add(cv);
                }
            }
            if(company!=null||jobtitle!=null)
            {
                ContentValues cv = new ContentValues();
                cv.put(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
                if(company!=null){
                    cv.put(Organization.COMPANY, company);
                }
                if(jobtitle!=null){
                    cv.put(Organization.TITLE, jobtitle);
                } 
                data.add(cv);
            }
            newContactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newContactIntent;
    }

    private static void setDisplayName(Contact contact, String name) {
		contact.displayName = name;
    }

	/**
	 * Resolves the local user's uri, which is "" when the controller has no myself, together with
	 * the profile's full name, like any other uri. It then forces the profile name onto the
	 * result.
	 */
	public static Contact getMyContact(Context context) {
        String uid = OblafenController.getInstance().getMyself() != null ? OblafenController.getInstance().getMyself().getUri() : "";
        String name = MyProfile.getInstance(context).getProfile().getFullName();

        Uri myUri = new Uri(uid, name);
        ContentResolver contentResolver = context.getContentResolver();
        Contact myself = ContactHelper.getContactForUri(contentResolver, myUri);
        setDisplayName(myself, name);
        // isLocal is forced to false, so the result is treated as an address book contact even
        // when the uri matched none.
        myself.isLocal = false;
        return myself;
    }

	/**
	 * Loads every phone row into contactCache, keyed by normalized number, and returns the same
	 * map. Later rows overwrite earlier ones with the same key, so a number shared by two contacts
	 * maps to the row read last. Errors are printed and leave the entries added so far.
	 */
	public static HashMap<String, ContactCacheEntry> fillNumberContactCache(
		ContentResolver resolver,
		HashMap<String, ContactCacheEntry> contactCache) {
		
		Log.debug("ContactHelper: fillNumberContactCache");
	
		try
		{
    		Cursor cursor = null;

			cursor = resolver.query(Phone.CONTENT_URI, dataProjection, null, null, null);

    		if(cursor != null)
    		{
    		try
    		{
    			while(cursor.moveToNext())
    			{
    				ContactCacheEntry cacheEntry = new ContactCacheEntry();
    
    				cacheEntry.contactId = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
    				cacheEntry.displayName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
    				cacheEntry.type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
    				cacheEntry.photoId = cursor.getInt(cursor.getColumnIndex(Phone.PHOTO_ID));
    				cacheEntry.number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
    				cacheEntry.normalizedNumber = cursor.getString(cursor.getColumnIndex(Phone.DATA4));
    				cacheEntry.label = cursor.getString(cursor.getColumnIndex(Phone.DATA3));
                    cacheEntry.isStarred = (cursor.getInt(cursor.getColumnIndexOrThrow(Phone.STARRED)) == 1);
	    			// IS_PRIMARY and IS_SUPER_PRIMARY only ever set their flags to true. A new
	    			// entry starts with whatever ContactCacheEntry initializes.
	    			if(cursor.getInt(cursor.getColumnIndex(Phone.IS_PRIMARY)) > 0)
	    			{
	    				cacheEntry.isPrimary = true;
	    			}
	    			if(cursor.getInt(cursor.getColumnIndex(Phone.IS_SUPER_PRIMARY)) > 0)
	    			{
	    				cacheEntry.isSuperPrimary = true;
	    			}
    
    				// Without DATA4, spaces, parentheses and dashes are removed and '+' is kept:
    				// "+1 (555) 010-0100" becomes "+15550100100".
    				if(cacheEntry.normalizedNumber == null && cacheEntry.number != null)
    					cacheEntry.normalizedNumber = cacheEntry.number.replace(" ", "").replace("(", "").replace(")", "").replace("-", "");
    				
    				// Rows without a usable number are not cached.
    				if(!TextUtils.isEmpty(cacheEntry.normalizedNumber)) {
    					contactCache.put(cacheEntry.normalizedNumber, cacheEntry);
    				}
    			}
    		}
    		finally
    		{
    			cursor.close();
    		}
    		}
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}
		return contactCache;
	}

	// Android phone type -> vCard type flag
	private static int toPhoneVCardType(int type) {
		int result = 0;
		// TYPE_WORK_MOBILE, TYPE_CUSTOM and every other unlisted type become 0. toPhoneDataType
		// maps 0 back to 0, which is Phone.TYPE_CUSTOM, and insertNativeContact stores it with an
		// empty label.
		switch (type) {
		case Phone.TYPE_HOME:
			result = 2;
			break;
		case Phone.TYPE_WORK:
			result = 1;
			break;
		case Phone.TYPE_MOBILE:
			result = 4;
			break;
		case Phone.TYPE_OTHER:
			result = 64;
			break;
		}
		return result;
	}

	// Android email type -> vCard type flag
	private static int toEmailVCardType(int type) {
		int result = 0;
		// Unlisted email types become 0, which toEmailDataType maps back to 0.
		switch (type) {
		case Email.TYPE_HOME:
			result = 2;
			break;
		case Email.TYPE_WORK:
			result = 1;
			break;
		case Email.TYPE_MOBILE:
			result = 4;
			break;
		case Email.TYPE_OTHER:
			result = 64;
			break;
		}
		return result;
	}

	// Android postal address type -> vCard type flag
	private static int toAddressVCardType(int type) {
		int result = 0;
		// Postal types have no mobile flag. Unlisted types become 0.
		switch (type) {
		case StructuredPostal.TYPE_HOME:
			result = 2;
			break;
		case StructuredPostal.TYPE_WORK:
			result = 1;
			break;
		case StructuredPostal.TYPE_OTHER:
			result = 64;
			break;
		}
		return result;
	}


	// vCard type flag -> Android email type
	private static int toEmailDataType(int type) {
		int result = 0;
		// The inverse of toEmailVCardType for flags 2, 64, 4 and 1. Any other flag gives 0.
		switch (type) {
		case 2:
			result = Email.TYPE_HOME;
			break;
		case 64:
			result = Email.TYPE_OTHER;
			break;
		case 4:
			result = Email.TYPE_MOBILE;
			break;
		case 1:
			result = Email.TYPE_WORK;
			break;
		}
		return result;
	}

	// vCard type flag -> Android postal address type
	private static int toAddressDataType(int type) {
		int result = 0;
		// Flag 4 has no postal counterpart and, like any other unlisted flag, gives 0.
		switch (type) {
		case 2:
			result = StructuredPostal.TYPE_HOME;
			break;
		case 64:
			result = StructuredPostal.TYPE_OTHER;
			break;
		case 1:
			result = StructuredPostal.TYPE_WORK;
			break;
		}
		return result;
	}
	// vCard type flag -> Android phone type
	private static int toPhoneDataType(int type) {
		int result=0;
		// The inverse of toPhoneVCardType for flags 2, 64, 4 and 1. Any other flag gives 0.
		switch (type) {
		case 2:
			result=Phone.TYPE_HOME;
			break;
		case 64:
			result=Phone.TYPE_OTHER;
			break;
		case 4:
			result =Phone.TYPE_MOBILE;
			break;
		case 1:
			result =Phone.TYPE_WORK;
			break;
		}
		return result;
	}

    /*
     * Screens call the members above under these names too.
     */

    public static Contact getContact(ContentResolver cr, Uri uri) {
        return getContactForUri(cr, uri);
    }

    public static Contact getContactByUri(ContentResolver cr, Uri uri) {
        return getContactForUri(cr, uri);
    }

    public static Contact findContact(ContentResolver cr, Uri uri) {
        return getContactForUri(cr, uri);
    }

    public static Contact lookupContact(ContentResolver cr, Uri uri) {
        return getContactForUri(cr, uri);
    }

    /**
     * This overload is chosen for an Oblafen Uri and resolves by number and SIP address. The
     * android.net.Uri overload reads that contacts row directly.
     */
    public static Contact getContactByAndroidUri(ContentResolver cr, Uri uri) {
        return getContactForUri(cr, uri);
    }

    public static ArrayList<Uri> getContactUris(ContentResolver cr, Contact contact) {
        return getBuddyUris(cr, contact);
    }

    public static Uri getCapUri(ContentResolver cr, Contact contact, Uri buddyUri, int cap) {
        return findUriWithCap(cr, contact, buddyUri, cap);
    }

    public static boolean isFavorite(ContentResolver cr, Contact contact) {
        return isStarred(cr, contact);
    }

    public static int setFavorite(ContentResolver cr, Contact contact, boolean isStarred) {
        return setStarred(cr, contact, isStarred);
    }

    public static Buddy getBuddy(Contact contact) {
        return getBuddyForContact(contact);
    }

    public static boolean isBlocked(Context context, Contact contact) {
        return isContactBlocked(context, contact);
    }

    public static ArrayList<Contact> getContacts(Context context, int listType) {
        return getContactList(context, listType);
    }

    /**
     * Loads cached caps only when none are present, unlike refreshCapabilities and
     * requestCapabilities, which may start a discovery.
     */
    public static void loadCapabilities(Uri uri) {
        loadCapsIfNeeded(uri);
    }

    public static void refreshCapabilities(Uri uri) {
        refreshServiceCaps(uri);
    }

    public static void requestCapabilities(Uri uri) {
        refreshServiceCaps(uri);
    }

    /**
     * This and the next aliases return toSipUri's result, which can be the "phone:" fallback
     * instead of a SIP uri.
     */
    public static String formatNumber(String phoneNumber) {
        return toSipUri(phoneNumber);
    }

    public static String formatUri(String phoneNumber) {
        return toSipUri(phoneNumber);
    }

    public static String toUriString(String phoneNumber) {
        return toSipUri(phoneNumber);
    }

    public static String formatUriFromNumber(String phoneNumber) {
        return toSipUri(phoneNumber);
    }

    public static String toLocalNumber(String phoneNumber) {
        return toLocalPhoneNumber(phoneNumber);
    }

    /** The uri of a phone number: every caller reads the result as a uri (new Uri(...)). */
    public static String normalizeNumber(String phoneNumber) {
        return toSipUri(phoneNumber);
    }

    /**
     * The user part of a uri: "sip:+15550100@host" gives "+15550100".
     */
    public static String getUserId(String uri) {
        if (uri == null) {
            return null;
        }
        return new Uri(uri).getUsername();
    }

    /**
     * The list also holds SIP address uris, placed first, exactly as getBuddyUris returns them.
     */
    public static ArrayList<Uri> getPhoneUris(ContentResolver cr, Contact contact) {
        return getBuddyUris(cr, contact);
    }

    /**
     * Whether one of the contact's uris has HAS_VOLTE_VOICE or HAS_VF_VOICE (IP voice).
     */
    public static boolean isVoipUri(Contact contact) {
        ArrayList<Uri> uris = getBuddyUris(ActivityTracker.getAppContext().getContentResolver(), contact);
        if (uris != null) {
            for (Uri uri : uris) {
                // Both flags are OR-ed into one mask. Uri.hasService decides whether one or both
                // must be present.
                if (uri.hasService(Buddy.HAS_VOLTE_VOICE | Buddy.HAS_VF_VOICE)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Bitmap getContactAvatar(Contact senderContact, boolean isRoundAvatar, boolean hasAsyncTask, Context context) {
        return getContactAvatarBitmap(senderContact, isRoundAvatar, hasAsyncTask, context);
    }

    /*
     * A screen that shows a contact asks for its capabilities again under this name.
     */

    public static void updateContact(ContentResolver cr, Contact contact) {
        // Nothing is written to the address book. Only a capability discovery is requested.
        discoverCaps(cr, contact);
    }

    /**
     * The number without separators: "+1 (555) 010-0" gives "+15550100".
     */
    public static String getPurePhoneNumber(String phoneNumber) {
        return PhoneNumberUtils.stripSeparators(phoneNumber);
    }

    /**
     * Drops the cached number-to-uri conversions, so numbers are formatted again for the current
     * client. unknownName is the label the caller shows for contacts without a name.
     */
    public static void reset(ContentResolver cr, String unknownName) {
        Log.debug("ContactHelper: reset: unknownName=", unknownName);
        // Only the number-to-uri cache is cleared. unknownNameResId and the cr argument are left
        // as they are.
        phoneToUriCache.clear();
    }

    /** Sets the id of the address book contact that has this uri on it, when there is one. */
    public static void normalizeUri(Uri uri) {
        // A contact built by Contact.fromUri also sets the uri's contactId, taken from that
        // contact.
        Contact contact = getContactForUri(ActivityTracker.getAppContext().getContentResolver(), uri);
        if (contact != null) {
            uri.contactId = contact.contactId;
        }
    }

    /** A uri without a number (null, empty or a bare "sip:") is refused. */
    public static void validateUri(Uri uri) throws InvalidNumberException {
        String value = uri != null ? uri.getUri() : null;
        if (value == null || value.length() == 0 || value.equals("sip:")) {
            throw new InvalidNumberException();
        }
    }

    /** Subscribes to the presence of an address book contact. */
    public static void subscribeBuddy(Contact contact) {
        // Contacts with isLocal set or without a uid are not subscribed, and nothing happens while
        // the client is down.
        if (OblafenController.isConnectingOrConnected() && contact != null && !contact.isLocal && contact.uid != null) {
            OblafenController.getInstance().getBuddyList().subscribeExplicitly(contact.uid);
        }
    }

    /** Counts a call to the contact in the address book's times contacted / last contacted. */
    public static void markContacted(ContentResolver cr, Contact contact) {
        if (contact != null && contact.contactId > 0) {
            // Contacts with an id of 0 or below, as well as SIM rows read with id -1, are not
            // marked.
            Contacts.markAsContacted(cr, contact.contactId);
        }
    }

    /** The visible contacts that have at least one phone number. */
    public static ArrayList<Contact> getContactsWithPhone(Context context) {
        ArrayList<Contact> result = new ArrayList<Contact>();
        // Uses list type 0 without SIM rows, then runs one phone query per contact, so the cost
        // grows with the size of the address book.
        for (Contact contact : getContactList(context, 0, false)) {
            ArrayList<String> phones = getPhoneNumbers(context.getContentResolver(), contact.contactId);
            if (phones != null && !phones.isEmpty()) {
                result.add(contact);
            }
        }
        return result;
    }

    /** The contacts whose organization (company) is the given name. */
    public static ArrayList<Contact> getContactsByOrganization(ContentResolver cr, String company) {
        ArrayList<Contact> result = new ArrayList<Contact>();
        // Each organization row whose COMPANY equals the name exactly adds its contact through
        // getContactById, so a contact with two matching rows is added twice.
        Cursor cursor = cr.query(Data.CONTENT_URI, new String[] {Data.CONTACT_ID},
                Data.MIMETYPE + "=? AND " + Organization.COMPANY + "=?",
                new String[] {Organization.CONTENT_ITEM_TYPE, company}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Contact contact = getContactById(cr, cursor.getLong(0));
                    if (contact != null) {
                        result.add(contact);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

	/**
	 * Sends the last known device location to the given contact as a location share. Nothing is
	 * sent when no location is known yet or location access is not granted.
	 */
	public static void pushLocation(Uri uri) {
		android.location.LocationManager locationManager = (android.location.LocationManager) BeamApp.getInstance()
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			// PASSIVE_PROVIDER only returns a fix that is already known; no new fix is requested.
			// Only latitude and longitude are sent, with null as the second argument.
			android.location.Location location = locationManager.getLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER);
			if (location == null) {
				Log.log("ContactHelper: pushLocation: no known location for ", uri);
				return;
			}
			OblafenController.getInstance().getFt2().sendLocationShare(uri.toUriString(), null,
					location.getLatitude(), location.getLongitude());
		} catch (SecurityException e) {
			Log.log("ContactHelper: pushLocation: no location permission");
		} catch (OblafenException e) {
			e.printStackTrace();
		}
	}
}
