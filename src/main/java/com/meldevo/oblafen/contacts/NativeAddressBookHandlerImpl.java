/*
 * Maps between the app's Buddy and VCard objects and the Android contacts provider, doing all
 * reads and writes through one ContentResolver. Contact rows become buddies whose UID has the form
 * "sip:<lookupKey>_<id>@native.com", and applySipUris then gives a buddy the SIP URI from any
 * X-IMPU data row of its contact. getVCard builds a vCard from separate per-kind Data queries, and
 * updateVCard diffs it against a new card and writes each change as an insert, update or delete on
 * the contact's first raw contact in one batch. Avatars and their etags are written per raw
 * contact, while the phone, SIP and service-caps lookups return UIDs or URI lists. A
 * ContentObserver registered in the constructor and removed by terminate forwards provider changes
 * to the single listener, which also receives URI lists and polling status. Buddy-level operations
 * such as getVCard, loadBuddies, updateVCard and createBuddy are synchronized on the handler.
 */
package com.meldevo.oblafen.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.meldevo.oblafen.DatabaseController;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneFormatter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import oblafen.OblafenException;
import oblafen.buddylist.Buddy;
import oblafen.vcard.VCard;
import oblafen.vcard.VCardField;

/**
 * Handles retrieving, loading and modifying the addressbook.
 */
public class NativeAddressBookHandlerImpl
{
    /**
     * Manufacturer names in the form Build.MANUFACTURER reports them; getDeviceAccountType
     * compares two of them case-insensitively to pick a device-local account type.
     */
    public static final String MANUFACTURER_MOTOROLA = "motorola";
    public static final String MANUFACTURER_LG = "lge";
    public static final String MANUFACTURER_HTC = "HTC";
    public static final String MANUFACTURER_SAMSUNG = "samsung";
    public static final String MANUFACTURER_DELL = "Dell Inc.";
    public static final String MANUFACTURER_SEMC = "Sony Ericsson";

    /**
     * Column order is relied on: getCurrentContactId reads index 0 as the contact _ID, while
     * getAllContactVCardIds looks DISPLAY_NAME up by name in the same projection.
     */
    private static final String[] CONTACT_PROJECTION = new String[] {
          ContactsContract.Contacts._ID,
          ContactsContract.Contacts.LOOKUP_KEY,
          ContactsContract.Contacts.DISPLAY_NAME};

    /**
     * Suffix of every native UID built here; parseUID and getContactLookupUri find the last '@' to
     * cut it off again, so a lookup key that itself contains '_' or '@' still parses as long as
     * the id sits between the last '_' and the last '@'.
     */
    private static final String NATIVE_DOMAIN = "@native.com";
    /**
     * MIME type of the Data rows written for a vCard X-IMPU field; DATA1 holds the SIP URI, and
     * applySipUris reads these rows to replace a buddy's UID-based URI.
     */
    private static final String CONTENT_TYPE_SIP_URI = "vnd.android.cursor.item/vnd.summit.sipuri";
    /**
     * MIME type of the platform's own SIP address rows; they map to the vCard IMPP field and are
     * the rows searched by getBuddyBySipUri, getBuddiesBySipUri and the service-caps loaders.
     */
    private static final String CONTENT_TYPE_NATIVE_SIP_ADDRESS = "vnd.android.cursor.item/sip_address";
    /**
     * MIME type of the per-raw-contact rows whose DATA1 stores the etag of the last avatar written
     * by udpdateAvatar.
     */
    private static final String CONTENT_TYPE_AVATAR_ETAG = "vnd.android.cursor.item/vnd.summit.avatar.etag";

    /**
     * Account types matched by getAllPhoneContacts and returned by getDeviceAccountType to select
     * raw contacts stored only on the device.
     */
    private static final String ACCOUNT_TYPE_SAMSUNG = "vnd.sec.contact.phone";
    private static final String ACCOUNT_TYPE_HTC = "DeviceOnly";

    private final ContentResolver contentResolver;
    private final OblafenClientImpl oblafenClient;
    /**
     * Captured once from the stack config in the constructor; it decides whether
     * loadServiceCapsString also returns SIP address rows, so config changes made later are not
     * seen by this instance.
     */
    private final boolean isNativeSipUriEnabled;

    /**
     * Package-private so ContactObserver reads it directly on every change; setListener replaces
     * it, terminate clears it, and each place that calls it checks for null first.
     */
    NativeAddressBookListener listener;

    /**
     * Non-null only between a constructor call with registerObserver true and terminate.
     */
    private ContactObserver observer;
    /**
     * Last status passed to onContactPolling and returned by isPollingContacts(); it starts at 0.
     */
    private int isPollingContacts = 0;

    /**
     * Constructor.
     * 
     * @param context
     *            the context.
     * @param oblafenClient
     *            the client providing the stack configuration.
     * @param registerObserver
     *            specifies whether to create a ContentObserver.
     */
    public NativeAddressBookHandlerImpl(Context context, OblafenClientImpl oblafenClient, boolean registerObserver)
    {
        Log.logToSinks("NativeAddressBookHandlerImpl: <init>: registerObserver=", registerObserver);
        this.contentResolver = context.getContentResolver();
        this.oblafenClient = oblafenClient;
        this.isNativeSipUriEnabled = oblafenClient.getStackConfig().nativeAddressbookSipUriEnabled;
        if (registerObserver)
        {
            // The observer keeps a reference to this handler and is registered with
            // notifyForDescendants true, so changes reported for any URI beneath
            // Contacts.CONTENT_URI reach onChange, not only those for the URI itself.
            observer = new ContactObserver(this);
            contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
        }
    }

    /**
     * Terminates this instance. All listeners are detached and no subsequent event handler methods are called.
     */
    public void terminate()
    {
        // Unregistering before clearing the field makes a second terminate call do nothing;
        // clearing listener means an onChange that runs after this point skips the callback.
        if (observer != null)
        {
            contentResolver.unregisterContentObserver(observer);
            observer = null;
        }
        listener = null;
    }

    /**
     * Loads a vCard for the specified buddy.
     * 
     * @param buddy
     *            the addressbook entry to load
     */
    public synchronized VCard getVCard(Buddy buddy)
    {
        // A negative nativeCid marks a buddy with no native contact, and the method then returns
        // null rather than an empty vCard; a cid of 0 is still queried.
        int cid = buddy.nativeCid;
        Log.logToSinks("NativeAddressBookHandlerImpl: getVCard: cid=", cid);
        if (cid < 0)
            return null;

        String[] selectionArgs =
              new String[] { String.valueOf(cid), };
        Cursor contactIdCursor =
              contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                                    null,
                                    ContactsContract.Contacts._ID + " = ?",
                                    selectionArgs,
                                    null);

        // X-IMPU is set before the contact lookup, so when no contact row matches the id the
        // result is a vCard holding only the buddy's URI.
        VCard vCard = new VCard();
        vCard.setField("X-IMPU", buddy.getUri());
        try
        {
            if (contactIdCursor.moveToFirst())
            {
                vCard.setField("FN", contactIdCursor.getString(contactIdCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)));
                // HAS_PHONE_NUMBER is read as text and parsed, so "1" gives true and "0" gives
                // false.
                boolean hasPhone =
                      Integer.parseInt(contactIdCursor.getString(contactIdCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0;
                contactIdCursor.close();
                // The phone query is skipped when the contact reports no number, saving one
                // provider round trip.
                if (hasPhone)
                    loadPhoneNumbers(contentResolver, vCard, cid);

                // Each loader below runs its own query keyed on the contact id, so fields come
                // from every raw contact merged into the contact, added in the order SIP address,
                // email, address, organization after the phone numbers.
                loadSipAddress(contentResolver, vCard, cid);
                loadEmails(contentResolver, vCard, cid);
                loadAddresses(contentResolver, vCard, cid);
                loadOrganization(contentResolver, vCard, cid);
            }
        }
        finally
        {
            contactIdCursor.close();
        }

        return vCard;
    }

    /**
     * Retrieves new addressbook from android's native contacts.
     * 
     * @return a list of {@link Buddy}
     */
    public synchronized List<Buddy> loadBuddies()
    {
        long now = System.currentTimeMillis();

        // Every aggregated contact, sorted by display name with the device locale's collation;
        // that order is kept in the returned list.
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                                              null,
                                              null,
                                              null,
                                              ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        List<Buddy> buddies = new ArrayList<Buddy>();
        // Account types are fetched once for all contacts before the loop, so loadBuddyFromCursor
        // only does a map lookup per row.
        Map<Integer, String> accountTypes = getAccountTypes();
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    buddies.add(loadBuddyFromCursor(cursor, accountTypes));
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }

        // Runs after the cursor is closed; buddies whose contact has an X-IMPU row leave with that
        // URI and kind 0, the rest keep their UID as URI and kind 2.
        applySipUris(buddies);

        long duration = System.currentTimeMillis() - now;
        Log.logToSinks("NativeAddressBookHandlerImpl: loadBuddies: buddies=", buddies.size() + ",  duration=", duration);
        return buddies;
    }

    private static Uri getContactLookupUri(String uid)
    {
        try
        {
            int atChar = uid.lastIndexOf('@');
            int underscore = uid.lastIndexOf('_');
            Log.logToSinks("ContactHelper: uid=", uid, ", atIndex=", atChar, ", sepIndex=", underscore);

            if (atChar > -1 && underscore > -1)
            {
                String lookupKey = uid.substring("sip:".length(), underscore);
                long id = Long.parseLong(uid.substring(underscore + 1, atChar));
                return ContactsContract.Contacts.getLookupUri(id, lookupKey);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Retrieves a new buddy from uid.
     *
     * @return the matching {@link Buddy} if found or null.
     */
    public synchronized Buddy loadBuddy(String uid)
    {
        long now = System.currentTimeMillis();

        Buddy buddy = null;
        Uri uri = getContactLookupUri(uid);
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        try
        {
            if (cursor.moveToFirst())
            {
                // No account-type map is passed, so nativeAccountType stays unset, and
                // applySipUris is not run, so this buddy's URI is its UID with kind 2 even when
                // its contact has an X-IMPU row.
                buddy = loadBuddyFromCursor(cursor, null);
                Log.logToSinks("NativeAddressBookHandlerImpl: loadBuddy: name=", buddy.getDisplayName());
            }
        }
        finally
        {
            cursor.close();
        }

        Log.logToSinks("NativeAddressBookHandlerImpl: loadBuddy: duration=", System.currentTimeMillis() - now);
        return buddy;
    }

    /**
     * Retrieves a buddy by lookup key and contact id.
     * 
     * @return the {@link Buddy} or null if not found.
     */
    public synchronized Buddy loadBuddy(String lookupKey, long id)
    {
        long now = System.currentTimeMillis();

        Buddy buddy = null;
        // A lookup URI lets the provider find the contact through its lookup key even when the
        // numeric id has changed since the UID was made.
        Uri contactUri = ContactsContract.Contacts.getLookupUri(id, lookupKey);
        Cursor cursor = contentResolver.query(contactUri, null, null, null, null);
        // This reads every raw contact on the device even though only one buddy is built from it.
        Map<Integer, String> accountTypes = getAccountTypes();
        try
        {
            if (cursor.moveToFirst())
            {
                buddy = loadBuddyFromCursor(cursor, accountTypes);
                Log.logToSinks("NativeAddressBookHandlerImpl: loadBuddy: name=", buddy.getDisplayName());
            }
        }
        finally
        {
            cursor.close();
        }

        // Wrapping the single buddy lets applySipUris be reused; when nothing was found the list
        // is empty and the X-IMPU rows are read but matched against nothing.
        List<Buddy> buddies = new ArrayList<Buddy>(1);
        if (buddy != null)
            buddies.add(buddy);
        applySipUris(buddies);
        Log.logToSinks("NativeAddressBookHandlerImpl: loadBuddy: duration=", System.currentTimeMillis() - now);
        return buddy;
    }

    /**
     * Shared row-to-Buddy mapping for loadBuddies and loadBuddy. The cursor must expose
     * DISPLAY_NAME, LOOKUP_KEY and _ID, or getColumnIndexOrThrow throws IllegalArgumentException.
     * The UID doubles as the first URI and kind is set to 2; applySipUris may later set kind 0 and
     * another URI. With a null map, nativeAccountType is left as it was.
     */
    private Buddy loadBuddyFromCursor(Cursor cursor, Map<Integer, String> accountTypes)
    {
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
        String lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

        String uid = createUID(id, lookupKey);
        Buddy buddy = new Buddy(uid);
        buddy.kind = 2;
        buddy.setUri(uid);
        buddy.setDisplayName(displayName);
        buddy.nativeLookupKey = lookupKey;
        buddy.nativeCid = id;
        // When the contact has no raw contact with a non-null account type, get returns null and
        // the field is set to null.
        if (accountTypes != null)
            buddy.nativeAccountType = accountTypes.get(id);
        return buddy;
    }

    /**
     * Builds a contact id to account type map from one query over every raw contact. When a
     * contact has several raw contacts, put overwrites, so the type of the last row read wins;
     * rows with a null account type are skipped and cannot erase an earlier value. An empty map
     * comes back when the query returns no cursor.
     */
    private Map<Integer, String> getAccountTypes()
    {
        String[] projection = new String[] {
                ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.ACCOUNT_TYPE };
        Map<Integer, String> accountTypes = new HashMap<Integer, String>();
        Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, null, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        // Indexes 0 and 1 follow the projection order above: contact id, then
                        // account type.
                        int cid = cursor.getInt(0);
                        String accountType = cursor.getString(1);
                        if (accountType != null)
                            accountTypes.put(Integer.valueOf(cid), accountType);
                    }
                    while (cursor.moveToNext());
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return accountTypes;
    }

    /**
     * Loads every X-IMPU row on the device in one query, whatever the list holds, and pairs each
     * row with a buddy by contact id through a linear search, so the cost grows with rows times
     * buddies. When one contact has several such rows, the last one read sets the URI. Rows whose
     * contact is not in the list are only logged.
     */
    private void applySipUris(List<Buddy> buddies)
    {
        // Query sip uris stored in native addressbook.
        String[] projection = new String[] {
              Data._ID, Data.CONTACT_ID, Data.LOOKUP_KEY, Data.DATA1 };
        String[] selectionArgs = new String[] {
              CONTENT_TYPE_SIP_URI /* sip uri */};
        String selection = Data.MIMETYPE + "=?";

        Cursor cursor = contentResolver.query(Data.CONTENT_URI, projection, selection, selectionArgs, null);
        Log.logToSinks("NativeAddressBookHandlerImpl: applySipUris: cursor count:", cursor.getCount());
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    // Indexes 1 and 3 are CONTACT_ID and DATA1 in the projection above.
                    long contactId = cursor.getLong(1);
                    String sipUri = cursor.getString(3);

                    Buddy buddy = getBuddyWithCid(buddies, contactId);
                    if (buddy == null)
                    {
                        Log.logToSinks("NativeAddressBookHandlerImpl: applySipUris: sip uri=", sipUri, ", cid=", contactId, ", buddy null");
                    }
                    else
                    {
                        Log.logToSinks("NativeAddressBookHandlerImpl: applySipUris: sip uri=",
                                       sipUri,
                                       ", cid=",
                                       contactId,
                                       ", buddy: ",
                                       buddy.getDisplayName());
                        // Only URI and kind change; the UID given to the Buddy constructor is left
                        // as it was.
                        buddy.kind = 0;
                        buddy.setUri(sipUri);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Returns the first buddy whose nativeCid equals cid, comparing the int field widened to long,
     * or null when none matches.
     */
    private Buddy getBuddyWithCid(List<Buddy> buddies, long cid)
    {
        for (Buddy b : buddies)
            if (b.nativeCid == cid)
                return b;
        return null;
    }

    /**
     * Finds the data row id of the raw contact's photo, taking a super-primary row first and then
     * a primary one through the sort order; returns -1 when there is no photo row or the query
     * gives no cursor. The id is read with getInt, so it is narrowed to int.
     */
    private int getPhotoRowId(long rawContactId)
    {
        int rowId = -1;
        String[] projection = new String[] {
              android.provider.ContactsContract.Data._ID };
        String[] selectionArgs = new String[] { String.valueOf(rawContactId), Photo.CONTENT_ITEM_TYPE };
        String selection = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";

        // Sort by is_super_primary and is_primary.
        String sortOrder = Data.IS_SUPER_PRIMARY + " desc, " + Data.IS_PRIMARY + " desc";
        Cursor cursor =
              contentResolver.query(Data.CONTENT_URI,
                                    projection,
                                    selection,
                                    selectionArgs,
                                    sortOrder);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                    rowId = cursor.getInt(0);
            }
            finally
            {
                cursor.close();
            }
        }

        return rowId;
    }

    /**
     * Retrieves all raw contact ids for the specified person cid.
     * 
     * @param cid
     *            the person cid.
     * @return the array of the retrieved raw contact ids.
     */
    private long[] getRawContactIds(int cid)
    {
        String[] projection =
              new String[] { android.provider.ContactsContract.RawContacts._ID };
        String[] selectionArgs = new String[] { String.valueOf(cid), };
        String selection =
              android.provider.ContactsContract.RawContacts.CONTACT_ID + "=?";

        // Starts as an empty array, so callers get a zero-length array, never null, when the query
        // gives no cursor or no rows. Index 0 is whichever raw contact the provider lists first;
        // udpdateAvatar marks only that one super primary and updateVCard writes every change to
        // it.
        long[] rawContactIds = new long[0];
        Cursor cursor =
              contentResolver.query(android.provider.ContactsContract.RawContacts.CONTENT_URI,
                                    projection,
                                    selection,
                                    selectionArgs,
                                    null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    // Sized from getCount once the cursor has a first row, so the loop fills every
                    // slot exactly once.
                    rawContactIds = new long[cursor.getCount()];
                    int i = 0;
                    do
                        rawContactIds[i++] = cursor.getLong(0);
                    while (cursor.moveToNext());

                    Log.logToSinks("NativeAddressBookHandlerImpl: getRawContactIds: for cid=",
                                   cid,
                                   " found ",
                                   rawContactIds.length,
                                   " raw cids");
                    for (long l : rawContactIds)
                        Log.logToSinks("NativeAddressBookHandlerImpl: getRawContactIds: ---- ", l);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return rawContactIds;
    }

    /**
     * Updates the avatar for the specified raw contact.
     * 
     * @param rawContactId
     *            the raw contact id.
     * @param data
     *            the avatar.
     * @param isSuperPrimary
     *            whether a newly inserted photo is marked as super primary.
     */
    private void updateAvatarForRawContact(long rawContactId, byte[] data, boolean isSuperPrimary)
    {
        // Chooses between rewriting the existing photo row that getPhotoRowId found and inserting
        // a new photo row when none exists, signalled by -1.
        int id = getPhotoRowId(rawContactId);
        if (id >= 0)
        {
            ContentValues values = new ContentValues();
            values.put(Data.IS_SUPER_PRIMARY, 1);
            values.put(Photo.PHOTO, data);

            if (isSuperPrimary)
                values.put(Data.IS_SUPER_PRIMARY, 1);
            values.put(Data.IS_PRIMARY, 1);

            // The update targets only the one photo row by its _ID, leaving any other photo rows
            // of the raw contact untouched.
            String where = Data._ID + "=?";
            int updated =
                  contentResolver.update(Data.CONTENT_URI,
                                         values,
                                         where,
                                         new String[] { String.valueOf(id) });
            Log.logToSinks("NativeAddressBookHandlerImpl: udpdateAvatar: updated=", updated);
        }
        else
        {
            // The insert path builds a complete photo row: raw contact id, primary flags, the
            // image bytes and the photo MIME type.
            ContentValues values = new ContentValues();
            values.put(Photo.RAW_CONTACT_ID, rawContactId);

            // Only the caller's first raw contact passes isSuperPrimary true, so at most one new
            // photo row per call is marked super primary.
            if (isSuperPrimary)
                values.put(Data.IS_SUPER_PRIMARY, 1);
            values.put(Data.IS_PRIMARY, 1);

            values.put(Photo.PHOTO, data);
            values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            Uri u = contentResolver.insert(Data.CONTENT_URI, values);
            Log.logToSinks("NativeAddressBookHandlerImpl: udpdateAvatar: insert uri=", u);
        }
    }

    /**
     * Updates the avatar for the specified buddy.
     * 
     * @param buddy
     *            the buddy
     * @param data
     *            the avatar.
     * @param newEtag
     *            the avatar etag, or null to delete the stored etag.
     */
    public synchronized void udpdateAvatar(Buddy buddy, byte[] data, String newEtag)
    {
        // A nativeCid of -1 or below makes the call do nothing, etag included; 0 and above
        // proceed.
        int cid = buddy.nativeCid;
        Log.logToSinks("NativeAddressBookHandlerImpl: udpdateAvatar: cid=", cid, ", photo=", data);
        if (cid > -1)
        {
            long now = System.currentTimeMillis();

            long[] rawContactIds = getRawContactIds(buddy.nativeCid);
            Log.logToSinks("NativeAddressBookHandlerImpl: udpdateAvatar: rawContactIds.length=", rawContactIds.length);
            // Every raw contact of the contact gets the same bytes; i == 0 is passed as
            // isSuperPrimary, so the first listed raw contact is the preferred one.
            for (int i = 0; i < rawContactIds.length; i++)
            {
                Log.logToSinks("NativeAddressBookHandlerImpl: udpdateAvatar: rawContactId=", rawContactIds[i]);
                updateAvatarForRawContact(rawContactIds[i], data, i == 0);
            }

            // The etag is written only after all photo rows, for the same raw contact ids; a null
            // newEtag removes the etag rows of the whole contact instead.
            storeAvatarEtag(buddy, rawContactIds, newEtag);

            long duration = System.currentTimeMillis() - now;
            Log.logToSinks("NativeAddressBookHandlerImpl: udpdateAvatar: duration=", duration);
        }
    }

    /**
     * Result of updateVCard. diff holds the field changes that were applied; newUid and newBuddy
     * stay null unless the display name changed and the contact's re-read UID differs from the
     * buddy's.
     */
    public static class UpdateResult
    {
        public List<VCardField> diff;
        public Buddy newBuddy;
        public String newUid;
    }

    /**
     * Updates the vCard for the specified buddy (supports only native buddies).
     * 
     * @return {@link UpdateResult} if buddy is native and updated successfully or null if update failed.
     */
    public synchronized UpdateResult updateVCard(Buddy buddy, VCard newVCard)
    {
        // Non-native buddies return null straight away. Inside the try, any exception, including
        // an index error when the contact has no raw contacts or the RuntimeException from
        // updateNativeContact, is logged and also yields null.
        if (buddy.isNative())
        {
            try
            {
                // getVCard is synchronized on this same handler; the lock is reentrant, so the
                // nested call does not block.
                VCard oldVCard = getVCard(buddy);
                // Read before the removals below, so newUri keeps the X-IMPU value even when that
                // field is then dropped from newVCard.
                String newUri = newVCard.getValue("X-IMPU");

                // Without a valid current URI, X-IMPU is taken out of both cards so the diff
                // neither writes, changes nor deletes a native X-IMPU row for it.
                if (!buddy.hasValidUri())
                {
                    oldVCard.removeField("X-IMPU");
                    newVCard.removeField("X-IMPU");
                }

                String oldUri = buddy.getUri();
                // The native write uses the contact's first raw-contact id for every operation. The
                // old vCard is read before the write so the diff compares against current native
                // data.
                long[] rawContactIds = getRawContactIds(buddy.nativeCid);
                List<VCardField> diff = updateNativeContact(rawContactIds[0], newVCard, oldVCard);

                // When the new card carries no X-IMPU but the buddy had a valid URI, the buddy
                // falls back to its UID as URI with kind 2.
                if (newUri == null && buddy.hasValidUri())
                {
                    buddy.kind = 2;
                    buddy.setUri(buddy.getUID());
                }

                // A different, valid X-IMPU becomes the buddy's URI with kind 0; an unchanged or
                // invalid one leaves the buddy's URI as it is.
                if (newUri != null && !newUri.equals(oldUri) && Buddy.isValidUri(newUri))
                {
                    buddy.setUri(newUri);
                    buddy.kind = 0;
                }

                // The display name is copied to the buddy only when the new card has an FN value.
                String newDisplayName = newVCard.getValue("FN");
                if (newDisplayName != null)
                    buddy.setDisplayName(newDisplayName);

                UpdateResult result = new UpdateResult();
                // The UID is recomputed only when FN is among the changed fields; the loop stops
                // at the first such field because one re-read covers them all.
                for (VCardField f : diff)
                {
                    if (f.name.equals("FN"))
                    {
                        updateUID(buddy, result);
                        break;
                    }
                }
                result.diff = diff;
                return result;
            }
            catch (Exception e)
            {
                Log.logToSinks("NativeAddressBookHandlerImpl: updateNativeInfo: failed to update contact");
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    private void updateUID(Buddy buddy, UpdateResult result)
    {
        long id = buddy.nativeCid;
        String lookupKey = buddy.nativeLookupKey;

        String uid = null;
        Uri uri = ContactsContract.Contacts.getLookupUri(id, lookupKey);
        if (uri != null)
        {
            String projection[] = new String[] {
                  ContactsContract.Contacts._ID,
                  ContactsContract.Contacts.LOOKUP_KEY, };
            Cursor cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null)
            {
                try
                {
                    if (cursor.moveToFirst())
                    {
                        id = cursor.getLong(0);
                        lookupKey = cursor.getString(1);
                        // The long id from the cursor is cast to int because createUID takes an
                        // int.
                        uid = createUID((int) id, lookupKey);

                        Log.logToSinks("NativeAddressBookHandlerImpl: updateUID: new uid=", uid);
                        if (!buddy.getUID().equals(uid))
                        {
                            result.newUid = uid;
                            result.newBuddy = loadBuddy(lookupKey, id);
                        }
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Null and "" are invalid; a string of spaces counts as valid here, unlike isEmptyString.
     */
    private static boolean isStringValid(String s)
    {
        return s != null && s.length() > 0;
    }

    /**
     * Creates a new addressbook contact entry on the native phone.
     *
     * @param vCard
     *            the contact to create
     * @return the URI of the created raw contact
     */
    private synchronized Uri createNativeContact(VCard vCard)
          throws OperationApplicationException, RemoteException
    {
        // Works in two steps: a direct insert of an empty raw contact to learn its id, then one
        // batch of Data inserts that name that id literally, so no back-references are needed. The
        // raw contact insert runs on its own and is not part of the batch below.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        ContentValues values = new ContentValues();
        Uri uri = contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // parseId reads the trailing number of the returned URI; it is cast to int because the
        // builders take an int id.
        int contactId = (int) ContentUris.parseId(uri);
        Log.logToSinks("NativeAddressBookHandlerImpl: createNativeContact: rawContactId=", contactId);

        String firstName = null, lastName = null;
        String role = null, org = null;

        List<VCardField> fields = vCard.getFields();

        // N is stored as "last;first"
        String n = vCard.getValue("N");
        // Example: "Doe;John" gives last name "Doe" and first name "John"; "Doe" alone gives a
        // null first name; ";John" gives an empty last name, which isStringValid then rejects.
        // String.split drops trailing empty parts, so "Doe;" yields only "Doe".
        if (n != null)
        {
            String[] parts = n.split(";");
            if (parts != null)
            {
                lastName = parts.length > 0 ? parts[0] : null;
                firstName = parts.length > 1 ? parts[1] : null;
            }
        }

        String fullName = vCard.getValue("FN");

        // A name row is written only when at least one of the three parts is non-empty; in
        // StructuredName, DATA1, DATA2 and DATA3 are the display, given and family names.
        if (isStringValid(fullName) ||
            isStringValid(firstName) ||
            isStringValid(lastName))
        {
            // Name
            ContentProviderOperation.Builder builder =
                  newBuilderInsert(false, contactId, StructuredName.CONTENT_ITEM_TYPE);

            if (isStringValid(fullName))
                builder.withValue(Data.DATA1, fullName);

            if (isStringValid(firstName))
                builder.withValue(Data.DATA2, firstName);

            if (isStringValid(lastName))
                builder.withValue(Data.DATA3, lastName);

            ops.add(builder.build());
        }

        // Remaining fields
        for (VCardField f : fields)
        {
            // Fields are matched by name; FN and N were handled above and fall through here with
            // no builder, as do names with no branch. ROLE and ORG are only collected, and a later
            // occurrence overwrites an earlier one.
            ContentProviderOperation.Builder builder = null;
            if ("TEL".equals(f.name))
            {
                builder =
                      newBuilderInsert(false, contactId, Phone.CONTENT_ITEM_TYPE);
                builder.withValue(Phone.NUMBER, f.value);
                // The vCard type code is mapped to the platform phone type, with unknown codes
                // becoming 0, and LABEL is set to "" alongside.
                builder.withValue(Phone.TYPE,
                                  convertPhoneTypeToNative(f.type));
                builder.withValue(Phone.LABEL, "");
            }
            else if ("ADR".equals(f.name))
            {
                builder =
                      newBuilderInsert(false, contactId, StructuredPostal.CONTENT_ITEM_TYPE);
                builder.withValue(StructuredPostal.FORMATTED_ADDRESS, f.value);
                builder.withValue(StructuredPostal.TYPE,
                                  convertAddressTypeToNative(f.type));
                builder.withValue(StructuredPostal.LABEL, "");
            }
            else if ("EMAIL".equals(f.name))
            {
                builder =
                      newBuilderInsert(false, contactId, Email.CONTENT_ITEM_TYPE);
                builder.withValue(Email.DATA, f.value);
                builder.withValue(Email.TYPE,
                                  convertEmailTypeToNative(f.type));
                builder.withValue(Email.LABEL, "");
            }
            else if ("ROLE".equals(f.name))
            {
                role = f.value;
            }
            else if ("ORG".equals(f.name))
            {
                org = f.value;
            }
            else if ("X-IMPU".equals(f.name))
            {
                // X-IMPU goes to the app's own MIME type with fixed DATA2 and DATA3 text, the same
                // row shape getInsertOps writes.
                builder = newBuilderInsert(false, contactId, CONTENT_TYPE_SIP_URI);
                builder.withValue(Data.DATA1, f.value);
                builder.withValue(Data.DATA2, "Sip Uri");
                builder.withValue(Data.DATA3, "Description field");
                Log.logToSinks("NativeAddressBookHandlerImpl: create contact: added sip uri to native: ", f.value);
            }
            else if ("IMPP".equals(f.name))
            {
                // IMPP becomes a platform SIP address row with only DATA1 set.
                builder = newBuilderInsert(false, contactId, CONTENT_TYPE_NATIVE_SIP_ADDRESS);
                builder.withValue(Data.DATA1, f.value);
            }

            if (builder != null)
                ops.add(builder.build());
        }

        // Get company
        if (org != null || role != null)
        {
            // Company and title share one Organization row; either may be absent, but not both,
            // given the check above.
            ContentProviderOperation.Builder builder =
                  newBuilderInsert(false, contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            if (org != null)
                builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, org);
            if (role != null)
                builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, role);
            ops.add(builder.build());
        }

        // All data rows for the new contact go in one applyBatch call. An
        // OperationApplicationException or RemoteException propagates to createBuddy, which wraps
        // it in OblafenException(3).
        contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
        ops.clear();

        // The returned URI is the raw contact's, not the aggregate contact's; createBuddy resolves
        // the contact id from it.
        return uri;
    }

    /**
     * Updates a contact from the native addressbook.
     * 
     * @param rawCid
     *            the raw's cid to update.
     * @param vCard
     *            the new vCard
     * @param oldvCard
     *            the current vCard
     * @return The diff
     */
    public List<VCardField> updateNativeContact(long rawCid, VCard vCard, VCard oldvCard)
    {
        // Turns each diff entry into one operation on the given raw contact: changeType 3 becomes
        // an update, 1 an insert and any other value a delete. Updates and deletes select by raw
        // contact id and MIME type, plus the mapped type for TEL, ADR and EMAIL, so they reach
        // every matching row of that kind. Fields other than FN, TEL, ADR, EMAIL, X-IMPU and IMPP
        // produce no operation but are still reported in the returned diff.
        List<VCardField> diff = VCard.diff(vCard, oldvCard);

        Log.logToSinks("NativeAddressBookHandlerImpl: updateNativeContact: contactId=", rawCid);

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(diff.size());
        for (VCardField f : diff)
        {
            ContentProviderOperation op = null;
            if (f.changeType == 3)
            {
                oldvCard.findFieldOfType(f.name, f.type);
                // Example: a TEL of type 4 changed to "555" becomes an update of every phone row
                // of this raw contact whose data2 is Phone.TYPE_MOBILE, setting data1 to "555".
                op = getUpdateOp((int) rawCid, f);
                if (op != null)
                    Log.logToSinks("NativeAddressBookHandlerImpl: updateNativeContact: modified ", f.name);
            }
            else if (f.changeType == 1)
            {
                // The raw contact id is narrowed to int because the builders take an int.
                op = getInsertOps(false, (int) rawCid, f);
                if (op != null)
                    Log.logToSinks("NativeAddressBookHandlerImpl: updateNativeContact: inserted ", f.name);
            }
            else
            {
                op = getDeleteOp((int) rawCid, f);
                if (op != null)
                    Log.logToSinks("NativeAddressBookHandlerImpl: updateNativeContact: deleted ", f.name);
            }

            if (op != null)
                ops.add(op);
        }

        // A failing batch is logged and rethrown, so the diff is returned only when the native
        // rows changed.
        try
        {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
        }
        catch (Exception e)
        {
            Log.logExceptionToSinks(e, "NativeAddressBookHandlerImpl: failed to update native contact");
            // updateVCard's catch receives this exception and returns null.
            throw new RuntimeException(e);
        }

        Log.logToSinks("NativeAddressBookHandlerImpl: contact updated");

        return diff;
    }

    /**
     * Adds to the contact's first raw contact the fields of vCard (FN, TEL, ADR, EMAIL, X-IMPU,
     * IMPP) that its current vCard lacks; nothing is changed or removed.
     */
    public static void addMissingFields(ContentResolver resolver, long contactId, VCard vCard, VCard current)
    {
        // The first raw contact the provider lists for the contact receives every insert; with
        // none found, rawContactId stays -1 and the method returns without doing anything.
        long rawContactId = -1;
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                                       RawContacts.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
                rawContactId = cursor.getLong(0);
            cursor.close();
        }
        if (rawContactId < 0)
            return;

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (VCardField f : vCard.getFields())
        {
            // A field is skipped only when current has a field of the same name and type with an
            // equal value; TextUtils.equals treats two nulls as equal. Example: current TEL type 4
            // "111" and new TEL type 4 "222" gives an insert, so the contact ends with both
            // numbers. A null current makes every field an insert.
            VCardField existing = current == null ? null : current.findFieldOfType(f.name, f.type);
            if (existing != null && TextUtils.equals(existing.value, f.value))
                continue;
            // Field names other than FN, TEL, ADR, EMAIL, X-IMPU and IMPP give no operation and
            // are dropped.
            ContentProviderOperation op = getInsertOps(false, (int) rawContactId, f);
            if (op != null)
                ops.add(op);
        }
        try
        {
            // A batch failure is logged and swallowed, so the caller gets no signal; the batch is
            // applied even when ops is empty.
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        }
        catch (Exception e)
        {
            Log.logExceptionToSinks(e, "NativeAddressBookHandlerImpl: failed to add fields to native contact");
        }
    }

    /**
     * FN removes all structured-name rows of the raw contact, X-IMPU and IMPP all rows of their
     * MIME type, and TEL, ADR and EMAIL only rows whose native type equals the mapped vCard type.
     * Example: deleting an EMAIL of type 64 removes rows with Email.TYPE_OTHER, while an unmapped
     * type selects native type 0. Other names return null.
     */
    private ContentProviderOperation getDeleteOp(int rawContactId, VCardField f)
    {
        Builder builder = null;
        if ("FN".equals(f.name))
            builder =
                  newBuilderDelete(rawContactId, StructuredName.CONTENT_ITEM_TYPE, null, null);
        else if ("TEL".equals(f.name))
            builder =
                  newBuilderDelete(rawContactId,
                                   Phone.CONTENT_ITEM_TYPE,
                                   Phone.TYPE,
                                   String.valueOf(convertPhoneTypeToNative(f.type)));
        else if ("ADR".equals(f.name))
            builder =
                  newBuilderDelete(rawContactId,
                                   StructuredPostal.CONTENT_ITEM_TYPE,
                                   StructuredPostal.TYPE,
                                   String.valueOf(convertAddressTypeToNative(f.type)));
        else if ("EMAIL".equals(f.name))
            builder =
                  newBuilderDelete(rawContactId,
                                   Email.CONTENT_ITEM_TYPE,
                                   Email.TYPE,
                                   String.valueOf(convertEmailTypeToNative(f.type)));
        else if ("X-IMPU".equals(f.name))
            builder =
                  newBuilderDelete(rawContactId,
                                   CONTENT_TYPE_SIP_URI,
                                   null,
                                   null);
        else if ("IMPP".equals(f.name))
            builder =
                  newBuilderDelete(rawContactId,
                                   CONTENT_TYPE_NATIVE_SIP_ADDRESS,
                                   null,
                                   null);

        return builder == null ? null : builder.build();
    }

    /**
     * Uses the same row selection as getDeleteOp and sets DATA1, so FN rewrites the display name
     * but leaves given and family names as they are. TEL and IMPP updates also set DATA10 and
     * DATA11 to null on the matched rows, and ADR writes getMultilineValue() into the formatted
     * address column. Returns null for any other field name.
     */
    private ContentProviderOperation getUpdateOp(int rawContactId, VCardField f)
    {
        Builder builder = null;
        if ("FN".equals(f.name))
        {
            builder =
                  newBuilderUpdate(rawContactId, StructuredName.CONTENT_ITEM_TYPE, null, null);
            builder.withValue(Data.DATA1, f.value);
        }
        else if ("TEL".equals(f.name))
        {
            builder =
                  newBuilderUpdate(rawContactId,
                                   Phone.CONTENT_ITEM_TYPE,
                                   Phone.TYPE,
                                   String.valueOf(convertPhoneTypeToNative(f.type)));
            builder.withValue(Data.DATA1, f.value);

            // Both extra columns go in through withValues on the same builder, so they are applied
            // together with DATA1 in the one update.
            ContentValues values = new ContentValues();
            values.putNull(Data.DATA10);
            values.putNull(Data.DATA11);
            builder.withValues(values);
        }
        else if ("ADR".equals(f.name))
        {
            builder =
                  newBuilderUpdate(rawContactId,
                                   StructuredPostal.CONTENT_ITEM_TYPE,
                                   StructuredPostal.TYPE,
                                   String.valueOf(convertAddressTypeToNative(f.type)));
            builder.withValue(Data.DATA1, f.getMultilineValue());
        }
        else if ("EMAIL".equals(f.name))
        {
            builder =
                  newBuilderUpdate(rawContactId,
                                   Email.CONTENT_ITEM_TYPE,
                                   Email.TYPE,
                                   String.valueOf(convertEmailTypeToNative(f.type)));
            builder.withValue(Data.DATA1, f.value);
        }
        else if ("X-IMPU".equals(f.name))
        {
            builder =
                  newBuilderUpdate(rawContactId,
                                   CONTENT_TYPE_SIP_URI,
                                   null,
                                   null);
            builder.withValue(Data.DATA1, f.value);
        }
        else if ("IMPP".equals(f.name))
        {
            builder =
                  newBuilderUpdate(rawContactId,
                                   CONTENT_TYPE_NATIVE_SIP_ADDRESS,
                                   null,
                                   null);
            builder.withValue(Data.DATA1, f.value);
            ContentValues values = new ContentValues();
            values.putNull(Data.DATA10);
            values.putNull(Data.DATA11);
            builder.withValues(values);
        }
        return builder == null ? null : builder.build();
    }

    /**
     * Static so addMissingFields, which has no handler instance, can build the same rows that
     * updateNativeContact inserts. Each insert carries the mapped type and an empty LABEL where
     * the kind has one; ADR stores getMultilineValue() as the formatted address. Names not handled
     * return null.
     */
    private static ContentProviderOperation getInsertOps(boolean backRef, int rawContactId, VCardField f)
    {
        Builder builder = null;
        if ("FN".equals(f.name))
        {
            builder = newBuilderInsert(backRef, rawContactId, StructuredName.CONTENT_ITEM_TYPE);
            builder.withValue(Data.DATA1, f.value);
        }
        else if ("TEL".equals(f.name))
        {
            builder = newBuilderInsert(backRef, rawContactId, Phone.CONTENT_ITEM_TYPE);
            builder.withValue(Phone.NUMBER, f.value);
            builder.withValue(Phone.TYPE, convertPhoneTypeToNative(f.type));
            builder.withValue(Phone.LABEL, "");
        }
        else if ("ADR".equals(f.name))
        {
            builder = newBuilderInsert(backRef, rawContactId, StructuredPostal.CONTENT_ITEM_TYPE);
            builder.withValue(StructuredPostal.FORMATTED_ADDRESS, f.getMultilineValue());
            builder.withValue(StructuredPostal.TYPE,
                              convertAddressTypeToNative(f.type));
            builder.withValue(StructuredPostal.LABEL, "");
        }
        else if ("EMAIL".equals(f.name))
        {
            builder = newBuilderInsert(backRef, rawContactId, Email.CONTENT_ITEM_TYPE);
            builder.withValue(Email.DATA, f.value);
            builder.withValue(Email.TYPE, convertEmailTypeToNative(f.type));
            builder.withValue(Email.LABEL, "");
        }
        else if ("X-IMPU".equals(f.name))
        {
            builder = newBuilderInsert(backRef, rawContactId, CONTENT_TYPE_SIP_URI);
            builder.withValue(Data.DATA1, f.value);
            builder.withValue(Data.DATA2, "Sip Uri");
            builder.withValue(Data.DATA3, "Description field");
            Log.logToSinks("NativeAddressBookHandler: inserted X_IMPU: value=", f.value);
        }
        else if ("IMPP".equals(f.name))
        {
            builder = newBuilderInsert(backRef, rawContactId, CONTENT_TYPE_NATIVE_SIP_ADDRESS);
            builder.withValue(Data.DATA1, f.value);
        }

        return builder == null ? null : builder.build();
    }

    /**
     * With backRef true, RAW_CONTACT_ID is taken from the result of the operation at index
     * contactId in the same batch; with false, contactId is written as the literal raw contact id.
     * Every call in this class passes false.
     */
    private static ContentProviderOperation.Builder newBuilderInsert(boolean backRef, int contactId,
                                                              String mimeType)
    {
        ContentProviderOperation.Builder builder =
              ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        if (backRef)
        {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        }
        else
        {
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        }
        builder.withValue(ContactsContract.Data.MIMETYPE, mimeType);
        return builder;
    }

    /**
     * Selects on raw contact id and MIME type, and appends a third condition only when a column is
     * given. Example: (17, phone MIME type, Phone.TYPE, "2") gives "raw_contact_id = ? AND
     * mimetype = ? AND data2 = ?" with arguments "17", the phone MIME type and "2". Every value is
     * passed as a bound argument, not spliced into the SQL.
     */
    private ContentProviderOperation.Builder newBuilderUpdate(long contactId, String mimeType,
                                                              String subselectionColumn, String value)
    {
        ContentProviderOperation.Builder builder =
              ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);

        String selection = Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
        String[] args;
        if (subselectionColumn == null)
        {
            args = new String[] { String.valueOf(contactId), mimeType };
        }
        else
        {
            selection += " AND " + subselectionColumn + " = ?";
            args = new String[] { String.valueOf(contactId), mimeType, value };
        }

        builder.withSelection(selection, args);
        return builder;
    }

    /**
     * Builds the same selection as newBuilderUpdate but for a delete; with no sub-selection column
     * it removes every row of that MIME type on the raw contact.
     */
    private ContentProviderOperation.Builder newBuilderDelete(long contactId, String mimeType,
                                                              String subselectionColumn, String value)
    {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);

        String selection = Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
        String[] args;
        if (subselectionColumn == null)
        {
            args = new String[] { String.valueOf(contactId), mimeType };
        }
        else
        {
            selection += " AND " + subselectionColumn + " = ?";
            args = new String[] { String.valueOf(contactId), mimeType, value };
        }

        builder.withSelection(selection, args);
        return builder;
    }

    /**
     * Retrieves an avatar
     * 
     * @param buddy
     *            the contact
     * @return the byte stream
     */
    public synchronized InputStream getAvatar(Buddy buddy)
    {
        // Builds the contact URI from nativeCid and lets the platform helper open the contact's
        // photo, which gives null when the contact has no photo. A nativeCid below 0 or any
        // exception also gives null. The caller owns the returned stream and must close it.
        try
        {
            long cid = buddy.nativeCid;
            if (cid > -1)
            {
                Uri uri = ContentUris.withAppendedId(
                                                     ContactsContract.Contacts.CONTENT_URI, cid);
                return ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
            }
        }
        catch (Exception e)
        {
            Log.logExceptionToSinks(e, "NativeAddressBookHandlerImpl: getAvatar: failed to load native avatar");
        }

        return null;
    }

    /**
     * Deletes a contact from the native addressbook.
     * 
     * @param buddy
     *            the contact
     */
    public synchronized void deleteBuddy(Buddy buddy)
    {
        // Deletes every raw contact whose contact id is the buddy's nativeCid in one call;
        // non-native buddies are ignored and the deleted count is only logged.
        if (buddy.isNative())
        {
            String where = android.provider.ContactsContract.RawContacts.CONTACT_ID + " = ?";
            String[] params = new String[] {
                  String.valueOf(buddy.nativeCid) };

            int deletedCount =
                  contentResolver.delete(android.provider.ContactsContract.RawContacts.CONTENT_URI,
                                         where,
                                         params);

            Log.logToSinks("NativeAddressBookHandlerImpl: deleteBuddy: deletedCount=", deletedCount);
        }
    }

    public static void deleteRawContact(ContentResolver resolver, long rawCid)
    {
        // The argument is matched against RawContacts.CONTACT_ID, so this removes all raw contacts
        // of the contact with that id.
        String where = android.provider.ContactsContract.RawContacts.CONTACT_ID + " = ?";
        String[] params = new String[] {
            String.valueOf(rawCid) };

        int deletedCount =
                            resolver.delete(android.provider.ContactsContract.RawContacts.CONTENT_URI,
                                            where,
                                            params);

        Log.logToSinks("ContactHelper: deleteBuddy: deletedCount=", deletedCount);
    }

    public static long getCurrentContactId(ContentResolver resolver, String uid)
    {
        long cid = 0;
        String[] parts = parseUID(uid);
        Uri contactLookupUri = ContactsContract.Contacts.getLookupUri(
                                                                      Long.parseLong(parts[1]), parts[0]);

        if (contactLookupUri != null)
        {
            Cursor c = resolver.query(contactLookupUri, CONTACT_PROJECTION, null, null, null);
            if (c != null)
            {
                try
                {
                    if (c.moveToFirst())
                        cid = c.getLong(0);
                }
                finally
                {
                    c.close();
                }
            }
        }

        return cid;
    }

    /**
     * Adds a new buddy to native phone.
     * 
     * @param vCard
     *            the buddy's vCard
     */
    @SneakyThrows
    public synchronized Buddy createBuddy(VCard vCard) throws OblafenException
    {
        try
        {
            // When FN is missing it is filled in on the caller's vCard before creation: "contact"
            // without an X-IMPU, otherwise what PhoneFormatter.getUsernameFromUri returns for the
            // SIP URI, given the client's unknown-contact name.
            String displayName = vCard.getValue("FN");
            String sipUri = vCard.getValue("X-IMPU");
            if (displayName == null)
                vCard.setField("FN",
                               sipUri == null ? "contact" : PhoneFormatter.getUsernameFromUri(
                                                                                       sipUri,
                                                                                       oblafenClient.getUnknownContactName()));

            Uri rawContactUri = createNativeContact(vCard);

            // Converts the new raw contact URI into the aggregate contact id; -1 means the raw
            // contact row could not be read back.
            long contactId = getContactIdFromRawContact(rawContactUri);
            Log.logToSinks("NativeAddressBookHandlerImpl: createBuddy: rawContactUri=",
                           rawContactUri,
                           ", contactId=",
                           contactId);

            if (contactId < 0)
                throw new OblafenException(-1,
                                         "failed to create contact, invalid contact ID");

            // The private loadBuddy(long, String) sets the URI from sipUri, read before any FN
            // defaulting, with kind 0 when present, else the UID with kind 2.
            Buddy buddy = loadBuddy(contactId, sipUri);
            if (buddy != null)
                return buddy;
            // Code 3 also covers the case where no contact row exists for the new id.
            throw new OblafenException(3);
        }
        catch (OblafenException e)
        {
            // OblafenException is rethrown as is so its code survives; every other exception,
            // including batch failures from createNativeContact, is logged and wrapped with code
            // 3.
            throw e;
        }
        catch (Exception e)
        {
            Log.logException(e, "NativeAddressBookHandlerImpl: createBuddy: EXCEPTION");
            throw new OblafenException(3, e);
        }
    }

    private long getContactIdFromRawContact(Uri rawContactUri)
    {
        // Reads the contact_id column of the raw contact row; -1 when the query gives no cursor or
        // no row.
        String[] projection = new String[] { "contact_id" };

        Cursor cur =
              contentResolver.query(rawContactUri,
                                    projection,
                                    null,
                                    null,
                                    null);

        if (cur != null)
        {
            try
            {
                if (cur.moveToFirst())
                {
                    return cur.getLong(0);
                }
            }
            finally
            {
                cur.close();
            }
        }
        return -1;
    }

    private Buddy loadBuddy(long contactId, String sipUri)
    {
        // Unlike loadBuddyFromCursor, this leaves nativeAccountType unset and does not run
        // applySipUris; the URI comes only from the sipUri argument.
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                                              null,
                                              ContactsContract.Contacts._ID + "=?",
                                              new String[] { String.valueOf(contactId) },
                                              null);

        Buddy buddy = null;
        try
        {
            if (cursor.moveToFirst())
            {
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                String lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                String uid = createUID(id, lookupKey);
                buddy = new Buddy(uid);
                if (sipUri == null)
                {
                    buddy.kind = 2;
                    buddy.setUri(uid);
                }
                else
                {
                    buddy.kind = 0;
                    buddy.setUri(sipUri);
                }
                buddy.setDisplayName(displayName);
                buddy.nativeLookupKey = lookupKey;
                buddy.nativeCid = id;
            }
        }
        finally
        {
            cursor.close();
        }

        return buddy;
    }

    /**
     * Specifies the buddy list change listener.
     *
     * @param listener
     *            the listener.
     */
    public void setListener(NativeAddressBookListener listener)
    {
        // Holds a single listener; a new call replaces the previous one and null detaches it.
        this.listener = listener;
    }

    /**
     * Passing a null Handler to super means onChange is not posted to a Handler's thread but runs
     * on the thread that delivers the notification, so listeners must not assume the main thread.
     * Throwables from the listener are caught and printed so later notifications are still
     * delivered.
     */
    class ContactObserver
        extends ContentObserver
    {
        final NativeAddressBookHandlerImpl handler;

        public ContactObserver(NativeAddressBookHandlerImpl handler)
        {
            super(null);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            Log.logToSinks("NativeAddressBookHandlerImpl: native contact change detected: selfChange=",
                           selfChange);
            // The listener field is read at call time, so setListener and terminate take effect
            // for the next change.
            if (handler.listener != null)
            {
                try
                {
                    handler.listener.onBuddiesModified(selfChange);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Retrieves a buddy uri from the specified phone number
     * 
     * @param phoneNumberFormatted
     *            the phone number.
     * @return the buddy uri or null
     */
    public String getBuddyByPhoneNumber(String phoneNumberFormatted)
    {
        String buddyUri = null;
        // PhoneLookup.CONTENT_FILTER_URI matches the number with the provider's phone-number
        // comparison rather than plain string equality, and Uri.encode keeps characters such as
        // '+' or '#' intact in the path. Only the first matching contact is used, and its UID is
        // built the same way as createUID. Null or empty input and no match both return null.
        if (phoneNumberFormatted == null || phoneNumberFormatted.length() == 0)
            return null;

        Uri uri =
              Uri.withAppendedPath(
                                   PhoneLookup.CONTENT_FILTER_URI,
                                   Uri.encode(phoneNumberFormatted));
        Cursor cursor =
              contentResolver.query(
                                    uri,
                                    new String[] {
                                          PhoneLookup._ID, PhoneLookup.LOOKUP_KEY },
                                    null,
                                    null,
                                    null);
        try
        {
            if (cursor.moveToFirst())
            {
                long cid = cursor.getLong(0);
                String lookupKey = cursor.getString(1);
                buddyUri = "sip:" + lookupKey + '_' + cid + NATIVE_DOMAIN;
            }
        }
        finally
        {
            cursor.close();
        }

        return buddyUri;
    }

    /**
     * Retrieves a list of all buddy uris from the specified phone number
     * 
     * @param phoneNumberFormatted
     *            the phone number.
     * @return the buddy uri list or null
     */
    public ArrayList<String> getBuddiesByPhoneNumber(String phoneNumberFormatted)
    {
        // Returns null only for null or empty input; with no match the list is empty. One UID is
        // added per row, in provider order.
        if (phoneNumberFormatted == null || phoneNumberFormatted.length() == 0)
            return null;

        Uri uri =
              Uri.withAppendedPath(
                                   PhoneLookup.CONTENT_FILTER_URI,
                                   Uri.encode(phoneNumberFormatted));
        Cursor cursor =
              contentResolver.query(
                                    uri,
                                    new String[] {
                                          PhoneLookup._ID, PhoneLookup.LOOKUP_KEY },
                                    null,
                                    null,
                                    null);

        ArrayList<String> buddies = new ArrayList<String>(2);
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    long cid = cursor.getLong(0);
                    String lookupKey = cursor.getString(1);
                    String uid = "sip:" + lookupKey + '_' + cid + NATIVE_DOMAIN;
                    buddies.add(uid);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }

        return buddies;
    }

    /**
     * Retrieves a buddy uri from the specified sip uri.
     * 
     * @param sipUri
     *            the sip uri.
     * @return the buddy uri or null.
     */
    public String getBuddyBySipUri(String sipUri)
    {
        // Matches platform SIP address rows whose DATA1 equals either the given string or the form
        // oblafen.Uri.sipAlternate returns for it. Phone.CONTACT_ID and Phone.LOOKUP_KEY name the
        // same columns as on any Data row. The first match wins; null when none.
        String sip = oblafen.Uri.sipAlternate(sipUri);
        Cursor cur =
              contentResolver.query(
                                    Data.CONTENT_URI,
                                    new String[] { Phone.CONTACT_ID, Phone.LOOKUP_KEY },
                                    Data.MIMETYPE + "=? AND (" + Phone.DATA1 + "=? OR " + Phone.DATA1 + "=?)",
                                    new String[] { CONTENT_TYPE_NATIVE_SIP_ADDRESS, sipUri, sip },
                                    null);
        if (cur != null)
        {
            try
            {
                if (cur.moveToFirst())
                {
                    long cid = cur.getLong(0);
                    String lookupKey = cur.getString(1);
                    return "sip:" + lookupKey + '_' + cid + NATIVE_DOMAIN;
                }
            }
            finally
            {
                cur.close();
            }
        }

        return null;
    }

    /**
     * Retrieves a list of buddy uris from the specified sip uri.
     * 
     * @param sipUri
     *            the sip uri.
     * @return the list of buddy uris.
     */
    public ArrayList<String> getBuddiesBySipUri(String sipUri)
    {
        // Same match as getBuddyBySipUri, but every matching row adds a UID; the list is empty,
        // never null, when nothing matches.
        String sip = oblafen.Uri.sipAlternate(sipUri);
        Cursor cur =
              contentResolver.query(
                                    Data.CONTENT_URI,
                                    new String[] { Phone.CONTACT_ID, Phone.LOOKUP_KEY },
                                    Data.MIMETYPE + "=? AND (" + Phone.DATA1 + "=? OR " + Phone.DATA1 + "=?)",
                                    new String[] { CONTENT_TYPE_NATIVE_SIP_ADDRESS, sipUri, sip },
                                    null);

        ArrayList<String> buddies = new ArrayList<String>(2);

        if (cur != null)
        {
            try
            {
                if (cur.moveToFirst())
                {
                    do
                    {
                        long cid = cur.getLong(0);
                        String lookupKey = cur.getString(1);
                        String uid = "sip:" + lookupKey + '_' + cid + NATIVE_DOMAIN;
                        buddies.add(uid);
                    }
                    while (cur.moveToNext());
                }
            }
            finally
            {
                cur.close();
            }
        }

        return buddies;
    }

    /**
     * Logs the complete contacts data table in the DB
     */
    @SuppressWarnings("unused")
    private void logContactsDataDb(int cid)
    {
        String selection;
        String[] selectionArgs = null;
        // A cid of 0 dumps every data row except photos, any other value only that contact's rows;
        // photo rows are left out by MIME type in both cases. The MIME type is quoted into the SQL
        // text, while cid is a bound argument.
        if (cid == 0)
        {
            selection = "mimetype!=\"" + Photo.CONTENT_ITEM_TYPE + "\"";
        }
        else
        {
            selectionArgs = new String[] {
                  String.valueOf(cid) };
            selection =
                  Data.CONTACT_ID
                        + "=? AND mimetype!=\""
                        + Photo.CONTENT_ITEM_TYPE
                        + "\"";
        }

        Cursor cur =
              contentResolver.query(
                                    Data.CONTENT_URI,
                                    null,
                                    selection,
                                    selectionArgs,
                                    null);
        DatabaseController.logCursor(cur);
        cur.close();
    }

    /**
     * Logs the complete raw contacts table in the DB
     */
    @SuppressWarnings("unused")
    private void logRawContactsDb()
    {
        // Dumps every column of every raw contact through DatabaseController.logCursor.
        Cursor cur =
              contentResolver.query(
                                    RawContacts.CONTENT_URI,
                                    null,
                                    null,
                                    null,
                                    null);
        DatabaseController.logCursor(cur);
        cur.close();
    }

    /**
     * Logs the complete contacts table in the DB
     */
    @SuppressWarnings("unused")
    private void logContactsDb()
    {
        // Dumps every column of every aggregated contact the same way.
        Cursor cur =
              contentResolver.query(
                                    Contacts.CONTENT_URI,
                                    null,
                                    null,
                                    null,
                                    null);
        DatabaseController.logCursor(cur);
        cur.close();
    }

    /**
     * With a null etag, deletes the etag rows of the whole contact by contact id; otherwise
     * upserts per raw contact by trying an update and inserting only when no row was updated.
     * Example: two raw contacts, one already holding an etag row, give one update and one insert.
     * Non-native buddies are skipped.
     */
    private void storeAvatarEtag(Buddy buddy, long[] rawCids, String newEtag)
    {
        if (buddy.isNative())
        {
            long cid = buddy.nativeCid;
            if (newEtag == null)
            {
                // Delete the old etag
                deleteAvatarEtag((int) cid);
            }
            else
            {
                for (long rawCid : rawCids)
                {
                    if (updateAvatarEtag(rawCid, newEtag) == 0)
                        insertAvatarEtag(rawCid, newEtag);
                }
            }
        }
    }

    private void insertAvatarEtag(long rawCid, String newEtag)
    {
        // Adds one etag row for the raw contact; storeAvatarEtag calls it only after an update
        // matched nothing, which keeps at most one row per raw contact from this path.
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawCid);
        values.put(Data.MIMETYPE, CONTENT_TYPE_AVATAR_ETAG);
        values.put(Data.DATA1, newEtag);
        Uri updateUri = contentResolver.insert(Data.CONTENT_URI, values);
        Log.logToSinks("NativeAddressBookHandlerImpl: insertAvatarEtag: inserted on uri=", updateUri);
    }

    private int updateAvatarEtag(long rawCid, String newEtag)
    {
        // Rewrites DATA1 of every etag row of the raw contact and returns how many rows changed; 0
        // tells storeAvatarEtag to insert instead.
        ContentValues values = new ContentValues();
        values.put(Data.DATA1, newEtag);
        String where = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
        String[] whereArgs =
              new String[] { String.valueOf(rawCid), CONTENT_TYPE_AVATAR_ETAG };
        int updatedCount = contentResolver.update(
                                                  Data.CONTENT_URI,
                                                  values,
                                                  where,
                                                  whereArgs);
        Log.logToSinks("NativeAddressBookHandlerImpl: updateAvatarEtag: updatedCount=", updatedCount);
        return updatedCount;
    }

    private void deleteAvatarEtag(int cid)
    {
        // Selects by contact id, not raw contact id, so the etag rows of every raw contact in the
        // contact are removed at once.
        String where = Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
        String[] whereArgs =
              new String[] { String.valueOf(cid), CONTENT_TYPE_AVATAR_ETAG };
        Log.logToSinks("NativeAddressBookHandlerImpl: deleteAvatarEtag: deleted etag, rows=",
                       contentResolver.delete(
                                              Data.CONTENT_URI,
                                              where,
                                              whereArgs));
    }

    /**
     * Retrieves the avatar etags for all the contact's raw cids.
     * 
     * @param buddy
     *            the contact.
     * @return the etag array or null if not found
     */
    public String[] getAvatarEtag(Buddy buddy)
    {
        // Returns one entry per etag row of the contact, in provider order, so a contact whose
        // three raw contacts all hold etags gives three entries. Null, not an empty array, when
        // the buddy is not native, the query gives no cursor or no row exists.
        String[] etags = null;
        if (buddy.isNative())
        {
            String[] projection = new String[] { Data.DATA1 };
            String[] selectionArgs = new String[] {
                  String.valueOf(buddy.nativeCid), CONTENT_TYPE_AVATAR_ETAG };
            String selection =
                  Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";

            Cursor cur = contentResolver.query(Data.CONTENT_URI, projection, selection, selectionArgs, null);
            if (cur != null)
            {
                try
                {
                    if (cur.moveToFirst())
                    {
                        etags = new String[cur.getCount()];
                        int i = 0;
                        do
                            etags[i++] = cur.getString(0);
                        while (cur.moveToNext());
                    }
                }
                finally
                {
                    cur.close();
                }
            }
        }
        return etags;
    }

    /**
     * Asks loadServiceCaps for every phone and SIP address row, with blocking mode true so the cid
     * of -1 is ignored, and returns them as Object[]; the listener is notified inside that call. A
     * null list or any Throwable gives an empty array.
     */
    private Object[] loadServiceCapsArray()
    {
        try
        {
            Log.log("NativeAddressBookHandlerImpl: loadServiceCaps: start");
            List<oblafen.Uri> list = loadServiceCaps(true, -1);
            Log.log("NativeAddressBookHandlerImpl: loadServiceCaps: done");
            if (list != null)
                return list.toArray();
        }
        catch (Throwable e)
        {
            Log.log("NativeAddressBookHandlerImpl: loadServiceCaps: done, exception");
            e.printStackTrace();
        }

        return new Object[0];
    }

    /**
     * Wraps loadServiceCapsString with timing logs and turns a null result or a Throwable into an
     * empty array, so callers never receive null.
     */
    private String[] loadAddressBook()
    {
        try
        {
            long now = System.currentTimeMillis();
            Log.log("NativeAddressBookHandlerImpl: loadAddressBook: start");

            String[] ab = loadServiceCapsString();

            Log.log("NativeAddressBookHandlerImpl: loadAddressBook: done: PERF=", System.currentTimeMillis() - now);
            if (ab != null)
                return ab;
        }
        catch (Throwable e)
        {
            Log.log("NativeAddressBookHandlerImpl: loadAddressBook: done, exception");
            e.printStackTrace();
        }

        return new String[0];
    }

    protected int isPollingContacts()
    {
        // Returns the last status stored by onContactPolling, 0 before the first call.
        return isPollingContacts;
    }

    private void onContactPolling(int status)
    {
        // The flag is stored before the listener is told, so a listener that calls
        // isPollingContacts() sees the new status. Listener failures are caught inside, and the
        // outer catch covers the logging call.
        try
        {
            Log.logToSinks("NativeAddressBookHandlerImpl: onContactPolling: polling=", status);
            isPollingContacts = status; // update flag

            if (listener != null)
            {
                try
                {
                    listener.onPollingContactStatusChanged(status);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    private List<oblafen.Uri> loadServiceCaps(boolean useBlockingMode, int cid)
    {
        // With useBlockingMode true, cid is ignored and every phone and SIP address row on the
        // device is read; with false, only rows of contact cid. Each row with a non-null URI
        // becomes one oblafen.Uri carrying the data row _ID in extra, the owning contact's UID in
        // buddyUID and the mapped phone type. The listener gets the same list instance that is
        // returned. A null cursor or any Throwable returns null without calling the listener.
        try
        {
            Log.logToSinks("NativeAddressBookHandlerImp: loadServiceCaps: start");
            Cursor cursor = null;

            // Get data of mime type phone or sip address
            String mimeTypeSelectionClause =
                  "(" + Phone.MIMETYPE + "=? OR " + Phone.MIMETYPE + "=?)";
            String[] mimeTypeSelectionArgs;
            if (useBlockingMode)
            {
                mimeTypeSelectionArgs = new String[] {
                      Phone.CONTENT_ITEM_TYPE, CONTENT_TYPE_NATIVE_SIP_ADDRESS };
            }
            else
            {
                mimeTypeSelectionClause += " AND " + Phone.CONTACT_ID + "=?";
                mimeTypeSelectionArgs = new String[] {
                      Phone.CONTENT_ITEM_TYPE, CONTENT_TYPE_NATIVE_SIP_ADDRESS, String.valueOf(cid) };
            }
            cursor =
                  contentResolver.query(
                                        Data.CONTENT_URI,
                                        null,
                                        mimeTypeSelectionClause,
                                        mimeTypeSelectionArgs,
                                        null);

            Log.logToSinks("NativeAddressBookHandlerImp: loadServiceCaps: query performed");
            if (cursor != null)
            {
                try
                {
                    // Presized to the row count; rows that give no URI are skipped, so the list
                    // can be shorter.
                    List<oblafen.Uri> uris = new ArrayList<oblafen.Uri>(cursor.getCount());
                    if (cursor.moveToFirst())
                    {
                        do
                        {
                            String numberUri = null, originalNumber = null;
                            // The row type decides how DATA1 is read: a SIP address goes through
                            // oblafen.Uri.fromSipAddress, and a phone number goes through the
                            // client's phone-number formatter. Rows for which either gives null
                            // are skipped.
                            if (CONTENT_TYPE_NATIVE_SIP_ADDRESS.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(Data.MIMETYPE))))
                            {
                                originalNumber = cursor.getString(cursor.getColumnIndex(Data.DATA1));
                                numberUri = oblafen.Uri.addSipPrefix(originalNumber);
                            }
                            else
                            {
                                originalNumber = cursor.getString(cursor.getColumnIndex(Data.DATA1));
                                numberUri = oblafenClient.formatUriFromPhoneNumber(originalNumber);
                            }
                            if (numberUri != null)
                            {
                                oblafen.Uri uri = new oblafen.Uri(numberUri, originalNumber);
                                uri.extra = cursor.getInt(cursor.getColumnIndex(Data._ID));
                                uri.buddyUID =
                                      createUID(
                                                cursor.getInt(cursor.getColumnIndex(Data.CONTACT_ID)),
                                                cursor.getString(cursor.getColumnIndex(Data.LOOKUP_KEY)));
                                // Phone.TYPE is read for SIP address rows too, from the same
                                // column, and mapped with convertPhoneType; values it does not
                                // know become 0.
                                uri.type =
                                      convertPhoneType(cursor.getInt(cursor.getColumnIndex(Phone.TYPE)));
                                uris.add(uri);
                            }
                        }
                        while (cursor.moveToNext());
                    }
                    Log.logToSinks("NativeAddressBookHandlerImp: loadServiceCaps: loop completed");
                    if (listener != null)
                    {
                        try
                        {
                            Log.logToSinks("NativeAddressBookHandlerImp: loadServiceCaps: invoking listener...");
                            // onUriListLoaded runs on the calling thread while the cursor is still
                            // open, before finally closes it; exceptions from it are printed and
                            // the list is still returned.
                            listener.onUriListLoaded(uris);
                            Log.logToSinks("NativeAddressBookHandlerImp: loadServiceCaps: invoking listener done");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    return uris;
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private String[] loadServiceCapsString()
    {
        // Returns a flat array of pairs: even slots hold a number or SIP URI, odd slots the UID of
        // its contact. Example: three rows give six entries, and list[2] with list[3] are the
        // second row's value and UID. Null comes back when the query gives no cursor or no rows,
        // or when anything throws.
        try
        {
            String[] list = null;
            Log.logToSinks("NativeAddressBookHandlerImp: loadServiceCaps: start: isNativeSipUriEnabled=", isNativeSipUriEnabled);

            long now = System.currentTimeMillis();

            Cursor cursor;
            // With SIP addresses enabled, the query also projects MIMETYPE and DATA1 so each row's
            // kind can be told apart; otherwise only phone rows and three columns are read.
            if (isNativeSipUriEnabled)
            {
                cursor =
                      contentResolver.query(
                                            Data.CONTENT_URI,
                                            new String[] {
                                                  Phone.MIMETYPE, Data.CONTACT_ID, Data.LOOKUP_KEY, Phone.NUMBER, Phone.DATA1 },
                                            "(" + Phone.MIMETYPE + "=? OR " + Phone.MIMETYPE + "=?)",
                                            new String[] {
                                                  Phone.CONTENT_ITEM_TYPE, CONTENT_TYPE_NATIVE_SIP_ADDRESS },
                                            null);
            }
            else
            {
                cursor =
                      contentResolver.query(
                                            Data.CONTENT_URI,
                                            new String[] {
                                                  Data.CONTACT_ID, Data.LOOKUP_KEY, Phone.NUMBER },
                                            Phone.MIMETYPE + "=?",
                                            new String[] {
                                                  Phone.CONTENT_ITEM_TYPE },
                                            null);
            }

            Log.logToSinks("NativeAddressBookHandlerImp: loadServiceCaps: query performed: ",
                           System.currentTimeMillis() - now);

            if (cursor != null)
            {
                try
                {
                    if (cursor.moveToFirst())
                    {
                        list = new String[cursor.getCount() * 2];
                        int i = 0;

                        if (isNativeSipUriEnabled)
                        {
                            // Column indexes are resolved once before the loop rather than for
                            // every row.
                            int columnIndexNumber = cursor.getColumnIndex(Phone.NUMBER);
                            int columnIndexCid = cursor.getColumnIndex(Data.CONTACT_ID);
                            int columnIndexLookup = cursor.getColumnIndex(Data.LOOKUP_KEY);
                            int columnIndexMimetype = cursor.getColumnIndex(Phone.MIMETYPE);
                            int columnIndexData1 = cursor.getColumnIndex(Phone.DATA1);

                            do
                            {
                                String numberUri;
                                // SIP-address rows are turned into a URI by
                                // oblafen.Uri.fromSipAddress, while phone rows pass the raw number
                                // through unformatted. Either value may be null if the source
                                // column is null.
                                if (CONTENT_TYPE_NATIVE_SIP_ADDRESS.equalsIgnoreCase(cursor.getString(columnIndexMimetype)))
                                {
                                    numberUri = oblafen.Uri.addSipPrefix(cursor.getString(columnIndexData1));
                                }
                                else
                                {
                                    numberUri = cursor.getString(columnIndexNumber);
                                }
                                int cid = cursor.getInt(columnIndexCid);
                                // This value is the contact's UID, the same string createUID
                                // builds.
                                String lookupKey = "sip:" + cursor.getString(columnIndexLookup) + '_' + cid + NATIVE_DOMAIN;

                                list[i++] = numberUri;
                                list[i++] = lookupKey;
                            }
                            while (cursor.moveToNext());
                        }
                        else
                        {
                            // Phone.NUMBER and Data.DATA1 are the same column, "data1", so this
                            // index reads the projected number.
                            int columnIndexNumber = cursor.getColumnIndex(Data.DATA1);
                            int columnIndexCid = cursor.getColumnIndex(Data.CONTACT_ID);
                            int columnIndexLookup = cursor.getColumnIndex(Data.LOOKUP_KEY);
                            // One builder is reset with setLength(0) for each row to build the
                            // UID, giving the same string createUID returns.
                            final StringBuilder sb = new StringBuilder(30);
                            do
                            {
                                String numberUri = cursor.getString(columnIndexNumber);
                                int cid = cursor.getInt(columnIndexCid);
                                String lookupKey = cursor.getString(columnIndexLookup);

                                sb.setLength(0);
                                sb.append("sip:");
                                sb.append(lookupKey);
                                sb.append('_');
                                sb.append(cid);
                                sb.append(NATIVE_DOMAIN);

                                list[i++] = numberUri;
                                list[i++] = sb.toString();
                            }
                            while (cursor.moveToNext());
                        }
                    }
                    Log.logToSinks("NativeAddressBookHandlerImp: loadServiceCaps: loop completed: size=",
                                   (list.length + ", PERF=" + (System.currentTimeMillis() - now)));
                    return list;
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private static String createUID(int contactId, String lookupKey)
    {
        return "sip:" + lookupKey + '_' + contactId + NATIVE_DOMAIN;
    }

    /**
     * Extracts data from native addressbook buddy uid.
     * 
     * @param uid
     *            the buddy uid.
     * @return a string array containing lookupKey and contactId (position 0 and 1 respectively) or null
     */
    public static String[] parseUID(String uid)
    {
        uid = uid.substring("sip:".length());

        int separator = uid.lastIndexOf('_');
        int atIndex = uid.lastIndexOf('@');
        if (separator > -1 && atIndex > separator)
        {
            String lookupKey = uid.substring(0, separator);
            return new String[] { lookupKey, uid.substring(separator + 1, atIndex) };
        }
        return null;
    }

    /**
     * Retrieves the lookup uri for the specified UID
     *
     * @param uid
     *            the UID to look for
     * @return the uri of the matching contact or null
     */
    public static Uri getLookupUri(String uid)
    {
        // Returns null when parseUID fails; a non-numeric id part throws NumberFormatException
        // from Long.parseLong.
        String[] parts = parseUID(uid);
        if (parts != null)
        {
            return ContactsContract.Contacts.getLookupUri(
                                                          Long.parseLong(parts[1]), parts[0]);
        }
        return null;
    }

    /**
     * Retrieves the vCard of a contact
     *
     * @param resolver
     *            the resolver used to access the DB
     * @param rawContactId
     *            id the raw contact's id
     * @return the vCard
     */
    public VCard getRawContactVCard(ContentResolver resolver, long rawContactId)
    {
        // Queries every Data row of one raw contact; since all rows share its id,
        // populateVCardFromCursor reads them all in one call. Any exception is printed and the
        // vCard built so far, possibly empty, is returned. The resolver argument is used rather
        // than the handler's own.
        long now = System.currentTimeMillis();
        VCard vCard = new VCard();

        try
        {
            String selection = Data.RAW_CONTACT_ID + "=?";
            String[] selectionArgs = new String[] {
                  String.valueOf(rawContactId) };

            // Select * WHERE raw_contact_id = ?
            Cursor cursor =
                  resolver.query(
                                 ContactsContract.Data.CONTENT_URI,
                                 null,
                                 selection,
                                 selectionArgs,
                                 null);
            if (cursor != null)
            {
                try
                {
                    if (cursor.moveToFirst())
                        populateVCardFromCursor(vCard, cursor);
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Log.logToSinks("ContactHelper: getVCard: duration=",
                       System.currentTimeMillis() - now);
        return vCard;
    }

    public String getVCardUsingAndroidFormatter(ContentResolver resolver, String lookupKey) throws IOException
    {
        // Reads the provider's vCard export for the lookup key into a buffer sized from the
        // declared length and decodes it with the platform default charset.
        AssetFileDescriptor fd = resolver
                .openAssetFileDescriptor(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey),
                                         "r");
        FileInputStream fis = fd.createInputStream();
        byte[] b = new byte[(int) fd.getDeclaredLength()];
        fis.read(b);

        return new String(b);
    }

    public VCard getVCard(ContentResolver resolver, Uri uri)
    {
        // The uri must return Data-shaped rows with RAW_CONTACT_ID and MIMETYPE columns, and only
        // rows of the first raw contact in the cursor are read. A missing column throws inside the
        // try and leaves an empty vCard.
        long now = System.currentTimeMillis();
        VCard vCard = new VCard();

        try
        {
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null)
            {
                try
                {
                    if (cursor.moveToFirst())
                        populateVCardFromCursor(vCard, cursor);
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Log.logToSinks("ContactHelper: getVCard: duration=",
                       System.currentTimeMillis() - now);
        return vCard;
    }

    private static boolean isEmptyString(String s)
    {
        // Treats null, "" and whitespace-only strings such as "  \t" as empty.
        if (s == null)
            return true;
        if (s.length() == 0)
            return true;
        for (int i = 0; i < s.length(); i++)
            if (!Character.isWhitespace(s.charAt(i)))
                return false;
        return true;
    }

    /**
     * Populates the vCard with fields found on a cursor. The cursor is advanced while it points to fields with the same
     * raw contact id.
     */
    private static void populateVCardFromCursor(VCard vCard, Cursor cursor)
    {
        long rawContactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID));
        // Reads rows for as long as they share the raw contact id of the first row. This relies on
        // the cursor being ordered by raw contact id. The loop stops either on the first row of
        // the next raw contact or after the last row, so a caller that iterates raw contacts must not
        // advance the cursor again after this returns.
        while (!cursor.isAfterLast() && cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID)) == rawContactId)
        {
            // Rows of MIME types with no branch below, such as photos, are still consumed by the
            // moveToNext at the end of the loop.
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));

            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType))
            {
                VCardField f = new VCardField();
                f.name = "FN";
                f.value =
                      cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME));

                String firstName =
                      cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.GIVEN_NAME));
                String middleName =
                      cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.MIDDLE_NAME));
                String lastName =
                      cursor.getString(cursor.getColumnIndexOrThrow(StructuredName.FAMILY_NAME));

                // FN falls back to the given, middle and family names joined by spaces when
                // DISPLAY_NAME is null or empty. Example: "Ann", null, "Lee" gives "Ann Lee".
                if (f.value == null || f.value.length() == 0)
                {
                    List<String> names = new ArrayList<String>();
                    if (firstName != null) names.add(firstName);
                    if (middleName != null) names.add(middleName);
                    if (lastName != null) names.add(lastName);
                    f.value = TextUtils.join(" ", names.toArray());
                }
                vCard.addField(f);

                // N keeps only family and given names, without the middle name: "Lee" and "Ann"
                // give "Lee;Ann", while both null give ";" and no N field.
                String n = noNull(lastName) + ';' + noNull(firstName);
                if (!n.equals(";"))
                {
                    f = new VCardField();
                    f.name = "N";
                    f.value = n;
                    vCard.addField(f);
                }
            }
            else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType))
            {
                VCardField f = new VCardField();
                f.name = "TEL";
                f.value =
                      cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
                f.type =
                      convertPhoneType(cursor.getInt(cursor.getColumnIndexOrThrow(Phone.TYPE)));
                vCard.addField(f);
            }
            else if (Email.CONTENT_ITEM_TYPE.equals(mimeType))
            {
                VCardField f = new VCardField();
                f.name = "EMAIL";
                f.value =
                      cursor.getString(cursor.getColumnIndexOrThrow(Email.DATA));
                f.type =
                      convertEmailType(cursor.getInt(cursor.getColumnIndexOrThrow(Email.TYPE)));
                vCard.addField(f);
            }
            else if (CONTENT_TYPE_NATIVE_SIP_ADDRESS.equals(mimeType))
            {
                VCardField f = new VCardField();
                f.name = "IMPP";
                f.value =
                      cursor.getString(cursor.getColumnIndexOrThrow(Data.DATA1));
                vCard.addField(f);
            }
            else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType))
            {
                int type =
                      cursor.getInt(cursor.getColumnIndexOrThrow(StructuredPostal.TYPE));
                String address =
                      cursor.getString(cursor.getColumnIndexOrThrow(StructuredPostal.FORMATTED_ADDRESS));
                // Newlines become ';', so "1 Main St\nSpringfield" is stored as "1 Main
                // St;Springfield".
                address = address.replace("\n", ";");

                VCardField f = new VCardField();
                f.type = convertAddressType(type);
                f.name = "ADR";
                f.value = address;
                vCard.addField(f);
            }
            else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType))
            {
                String company =
                      cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.COMPANY));
                String title =
                      cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE));

                // ROLE is added before ORG, and each only when its column is non-null.
                if (title != null)
                {
                    VCardField f = new VCardField();
                    f.name = "ROLE";
                    f.value = title;
                    vCard.addField(f);
                }

                if (company != null)
                {
                    VCardField f = new VCardField();
                    f.name = "ORG";
                    f.value = company;
                    vCard.addField(f);
                }
            }

            // When the last row has been read, the cursor moves past the end. Callers that test
            // isAfterLast() therefore see true after the final group.
            cursor.moveToNext();
        }
    }

    /**
     * Queries for all contacts stored on the device accounts
     * 
     * @param contentResolver
     *            the content resolver
     * @return the list of vCard strings
     */
    public static ArrayList<String> getAllPhoneContacts(ContentResolver contentResolver)
    {
        long now = System.currentTimeMillis();

        // Reads every Data row of raw contacts in the two device account types, sorted by raw
        // contact id so each raw contact's rows are contiguous. Each pass of the loop builds one
        // vCard from one group; populateVCardFromCursor leaves the cursor on the next group or
        // past the end, so the loop tests isAfterLast() instead of calling moveToNext().
        // X-NATIVE-ID gets the FN value, as generateVCardId does. A null cursor gives an empty
        // list.
        String sortOrder = Data.RAW_CONTACT_ID;
        String selection =
              RawContacts.ACCOUNT_TYPE + "=? OR " + RawContacts.ACCOUNT_TYPE + "=?";
        String selArgs[] = new String[] {
                ACCOUNT_TYPE_HTC, ACCOUNT_TYPE_SAMSUNG };

        Cursor cursor =
              contentResolver.query(Data.CONTENT_URI, null, selection, selArgs, sortOrder);
        ArrayList<String> contactList = null;
        if (cursor != null)
        {
            try
            {
                contactList = new ArrayList<String>(cursor.getCount());

                if (cursor.moveToFirst())
                {
                    do
                    {
                        VCard vCard = new VCard();
                        populateVCardFromCursor(vCard, cursor);
                        vCard.setField("X-NATIVE-ID", vCard.getValue("FN"));
                        contactList.add(vCard.toString());

                        Log.logToSinks("NativeAddressBookHandlerImpl: returning VCARD=" + vCard.toString());
                    }
                    while (!cursor.isAfterLast());
                }
            }
            finally
            {
                cursor.close();
            }
        }
        if (contactList == null)
            contactList = new ArrayList<String>(0);

        Log.logToSinks("ContactHelper: getContactList: duration=",
                       (System.currentTimeMillis() - now),
                       " count=",
                       contactList.size());

        return contactList;
    }

    /**
     * Queries for ids of all contacts present in the device
     *
     * @param contentResolver
     *            the content resolver
     * @param hasPhoneNumber
     *            whether to get only contacts with phone number
     * @return the array of ids
     */
    public static ArrayList<String> getAllContactVCardIds(ContentResolver contentResolver, boolean hasPhoneNumber)
    {
        long now = System.currentTimeMillis();

        // The returned ids are display names, matching what generateVCardId takes from FN, read
        // for contacts in visible groups and, when asked, only those with a phone number;
        // Data.DISPLAY_NAME names the same column as Contacts.DISPLAY_NAME. Two contacts with the
        // same name give the same id twice. The result is never null.
        String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        String selection = Contacts.IN_VISIBLE_GROUP + "=1";
        if (hasPhoneNumber)
            selection += " AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";

        Cursor cursor =
              contentResolver.query(Contacts.CONTENT_URI,
                                    CONTACT_PROJECTION,
                                    selection,
                                    null,
                                    sortOrder);
        ArrayList<String> contactList = null;
        if (cursor != null)
        {
            try
            {
                contactList = new ArrayList<String>(cursor.getCount());

                if (cursor.moveToFirst())
                {
                    do
                    {
                        // The ID is a VCard unique identifier
                        String id =
                              cursor.getString(cursor.getColumnIndexOrThrow(
                                                                            ContactsContract.Data.DISPLAY_NAME));
                        contactList.add(id);
                    }
                    while (cursor.moveToNext());
                }
            }
            finally
            {
                cursor.close();
            }
        }
        Log.logToSinks("ContactHelper: getContactList: duration=",
                       (System.currentTimeMillis() - now));

        return contactList == null ? new ArrayList<String>(0) : contactList;
    }

    /**
     * Generates a VCard identifier for the specified contact
     * 
     * @param vCard
     *            the vCard
     * @return the generated identifier
     */
    public static String generateVCardId(VCard vCard)
    {
        // The id is the FN value, null when the vCard has none; getRawContactIdFromVCardId matches
        // it against raw contact display names.
        return vCard.getValue("FN");
    }

    /**
     * Utility function that returns the account type of this device, to be used in queries
     * 
     * @return the account type of this device
     */
    private static String getDeviceAccountType()
    {
        String accountType;
        // Maps the manufacturer to one of the two device account types; any other manufacturer
        // gets the four-letter string "null", not a null reference, which the raw-contact query
        // then compares as text.
        if (MANUFACTURER_HTC.equalsIgnoreCase(Build.MANUFACTURER))
            accountType = ACCOUNT_TYPE_HTC;
        else if (MANUFACTURER_SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER))
            accountType = ACCOUNT_TYPE_SAMSUNG;
        else
            accountType = "null";

        Log.logToSinks("NativeAddressBookHandlerImpl: getDeviceAccountType: accountType=", accountType);

        return accountType;
    }

    /**
     * Gets the raw contact id matching the specified vCard id.
     * 
     * @param resolver
     *            the resolver.
     * @param vCardId
     *            the vCard id.
     * @return the raw contact id found or 0 if not found.
     */
    public long getRawContactIdFromVCardId(ContentResolver resolver, String vCardId)
    {
        // Matches raw contacts whose display name equals the vCard id and whose account type is
        // the one getDeviceAccountType gives; the first match wins and 0 means none.
        long rawContactId = 0;

        String selection = Data.DISPLAY_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=?";
        String selArgs[] = new String[] {
            vCardId, getDeviceAccountType() };
        Cursor cursor =
                        contentResolver.query(RawContacts.CONTENT_URI,
                                                                      new String[] { RawContacts._ID },
                                                                      selection,
                                                                      selArgs,
                                                                      null);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                    rawContactId = cursor.getLong(0);
            }
            finally
            {
                cursor.close();
            }
        }
        return rawContactId;
    }

    // vCard field types: 1 work, 2 home, 4 mobile, 64 other, 0 none
    private static int convertAddressType(int androidType)
    {
        // Platform home, work and other types become 2, 1 and 64; custom and anything else become
        // 0, and addresses have no mobile code.
        switch (androidType)
        {
            case StructuredPostal.TYPE_HOME:
                return 2;
            case StructuredPostal.TYPE_WORK:
                return 1;
            case StructuredPostal.TYPE_OTHER:
                return 64;
            default:
                return 0;
        }
    }

    private static int convertAddressTypeToNative(int abType)
    {
        // Inverse of convertAddressType; 0 and codes with no address type, such as 4, become 0,
        // the platform's custom type value.
        switch (abType)
        {
            case 2:
                return StructuredPostal.TYPE_HOME;
            case 1:
                return StructuredPostal.TYPE_WORK;
            case 64:
                return StructuredPostal.TYPE_OTHER;
            default:
                return 0;
        }
    }

    private static int convertEmailType(int androidType)
    {
        // Same mapping as for addresses plus mobile to 4; other email types become 0.
        switch (androidType)
        {
            case Email.TYPE_HOME:
                return 2;
            case Email.TYPE_WORK:
                return 1;
            case Email.TYPE_OTHER:
                return 64;
            case Email.TYPE_MOBILE:
                return 4;
            default:
                return 0;
        }
    }

    private static int convertEmailTypeToNative(int abType)
    {
        // Inverse of convertEmailType, falling back to 0 for codes outside 1, 2, 4 and 64.
        switch (abType)
        {
            case 2:
                return Email.TYPE_HOME;
            case 1:
                return Email.TYPE_WORK;
            case 64:
                return Email.TYPE_OTHER;
            case 4:
                return Email.TYPE_MOBILE;
        }

        return 0;
    }

    private static int convertPhoneType(int androidType)
    {
        // Only home, work, other and mobile survive; the rest, such as Phone.TYPE_FAX_WORK, become
        // 0, so writing such a number back through convertPhoneTypeToNative stores type 0 rather
        // than its first type.
        switch (androidType)
        {
            case Phone.TYPE_HOME:
                return 2;
            case Phone.TYPE_WORK:
                return 1;
            case Phone.TYPE_OTHER:
                return 64;
            case Phone.TYPE_MOBILE:
                return 4;
        }
        return 0;
    }

    private static int convertPhoneTypeToNative(int abType)
    {
        // Inverse of convertPhoneType; codes outside 1, 2, 4 and 64 give 0.
        switch (abType)
        {
            case 2:
                return Phone.TYPE_HOME;
            case 1:
                return Phone.TYPE_WORK;
            case 64:
                return Phone.TYPE_OTHER;
            case 4:
                return Phone.TYPE_MOBILE;
        }

        return 0;
    }

    private static void loadPhoneNumbers(ContentResolver contentResolver,
                                         VCard vCard,
                                         long cid)
    {
        // Phone.CONTENT_URI already limits rows to phone numbers; the numeric cid is concatenated
        // into the selection instead of bound. Each row adds one TEL field, across every raw
        // contact of the contact, so a number stored twice appears twice.
        String projection[] = new String[] {
              Phone.TYPE, Phone.NUMBER };
        String selection = Phone.CONTACT_ID + " = " + cid;
        Cursor cursor =
              contentResolver.query(Phone.CONTENT_URI, projection, selection, null, null);

        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    int type = cursor.getInt(0);
                    String single_number = cursor.getString(1);

                    VCardField f = new VCardField();
                    f.type = convertPhoneType(type);
                    f.name = "TEL";
                    f.value = single_number;
                    vCard.addField(f);

                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }
    }

    private static void loadEmails(ContentResolver contentResolver, VCard vCard, long contactId)
    {
        // Same pattern as loadPhoneNumbers for email rows; Email.ADDRESS is read and each row
        // becomes one EMAIL field with its mapped type.
        String projection[] = new String[] {
              Email.TYPE, Email.ADDRESS };
        String selection = Email.CONTACT_ID + " = " + contactId;
        Cursor cursor =
              contentResolver.query(Email.CONTENT_URI, projection, selection, null, null);

        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    int type = cursor.getInt(0);
                    String email = cursor.getString(1);

                    VCardField f = new VCardField();
                    f.type = convertEmailType(type);
                    f.name = "EMAIL";
                    f.value = email;

                    vCard.addField(f);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }
    }

    private static void loadSipAddress(ContentResolver contentResolver, VCard vCard, long contactId)
    {
        // Reads the contact's platform SIP address rows and adds each one as an IMPP field without
        // a type.
        String projection[] = new String[] {
            Data.DATA1 };
        String selection = Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";
        String[] selectionArgs =
                                 new String[] { String.valueOf(contactId), CONTENT_TYPE_NATIVE_SIP_ADDRESS };
        Cursor cursor =
                        contentResolver.query(Data.CONTENT_URI, projection, selection, selectionArgs, null);

        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    String sipAddress = cursor.getString(0);

                    VCardField f = new VCardField();
                    f.name = "IMPP";
                    f.value = sipAddress;
                    vCard.addField(f);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }
    }

    private static void loadAddresses(ContentResolver contentResolver, VCard vCard, long contactId)
    {
        // Each postal row becomes an ADR field whose newlines are replaced by ';', as in
        // populateVCardFromCursor.
        String projection[] = new String[] {
              StructuredPostal.TYPE, StructuredPostal.FORMATTED_ADDRESS };
        String selection = StructuredPostal.CONTACT_ID + " = " + contactId;
        Cursor cursor =
              contentResolver.query(StructuredPostal.CONTENT_URI,
                                    projection,
                                    selection,
                                    null,
                                    null);

        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    int type = cursor.getInt(0);
                    String address = cursor.getString(1);
                    address = address.replace("\n", ";");

                    VCardField f = new VCardField();
                    f.type = convertAddressType(type);
                    f.name = "ADR";
                    f.value = address;
                    vCard.addField(f);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            cursor.close();
        }
    }

    private static void loadOrganization(ContentResolver contentResolver,
                                         VCard vCard,
                                         long contactId)
    {
        // Only the first Organization row is read, so a contact gives at most one ROLE and one ORG
        // here; getColumnIndex is used rather than the throwing variant.
        String selection =
              ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] selectionArgs =
              new String[] { String.valueOf(contactId),
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, };

        Cursor cursor =
              contentResolver.query(ContactsContract.Data.CONTENT_URI,
                                    null,
                                    selection,
                                    selectionArgs,
                                    null);
        try
        {
            if (cursor.moveToFirst())
            {
                String company =
                      cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                String title =
                      cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));

                if (title != null)
                {
                    VCardField f = new VCardField();
                    f.name = "ROLE";
                    f.value = title;
                    vCard.addField(f);
                }

                if (company != null)
                {
                    VCardField f = new VCardField();
                    f.name = "ORG";
                    f.value = company;
                    vCard.addField(f);
                }
            }
        }
        finally
        {
            cursor.close();
        }
    }

    private static String noNull(String s)
    {
        // Turns null into "" so building N never yields the text "null".
        return s == null ? "" : s;
    }

    /**
     * onBuddiesModified comes from ContactObserver on the notifying thread, onUriListLoaded from
     * loadServiceCaps while its cursor is open, and onPollingContactStatusChanged from
     * onContactPolling after the flag is stored. Exceptions thrown by an implementation are caught
     * where each method is called.
     */
    public interface NativeAddressBookListener
    {
        /**
         * Triggered when contacts get modified.
         * 
         * @param selfChange
         *            whether the change was caused by this client.
         */
        public void onBuddiesModified(boolean selfChange);

        /**
         * Called when contact UriList has been loaded.
         *
         * @param uris
         *            The loaded UriList.
         */
        public void onUriListLoaded(List<oblafen.Uri> uris);

        /**
         * Triggered when the contact polling status changes.
         * 
         * @param status
         *            the polling status.
         */
        public void onPollingContactStatusChanged(int status);
    }
}
