package com.meldevo.beam.views;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.Uri;
import oblafen.device.DeviceSupport;

/**
 * Class providing methods to edit and create profile in Address Book.
 */
public class ProfileHelper {
	

    /**
     * Visibility state used when automatically creating contact group for profile.
     */
    private static String visibilityState = "invisible";


    /**
     * Opens profile editor, for current user. If profile doesn't exist in Address Book, it will be
     * created first.
     *
     * @param currentActivity  - the reference to current activity to start editor from. Edit
     *                         activity will be started with the call startActivityForResult(Intent, int)
     *                         using this reference
     * @param requestIdFromUser - the id of the request, from calling activity. See
     *                         startActivityForResult(Intent, int) for more information.
     */
    public static void openProfileEditor(Activity currentActivity, int requestIdFromUser) {
        try {
            Log.log("ProfileHelper: openProfileEditor:");
            ContentResolver resolver = currentActivity.getContentResolver();
            boolean isProfileExiste = isProfileExisting(resolver);
            Log.log("ProfileHelper: openProfileEditor: isProfileExiste =", isProfileExiste);
            // The existence check and the creation are separate steps, so a profile is only
            // created when none was found.
            if (!isProfileExiste) {
                createMyProfile(resolver);
            }
            editProfile(currentActivity, requestIdFromUser);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Opens profile editing activity. Parameters are the same as for openProfileEditor method.
     */
    private static void editProfile(Activity currentActivity, int requestIdFromUser) {

        Log.log("ProfileHelper: editProfile:");
        OblafenController contr = OblafenController.getInstance();
        String localUriCme = contr.getLocalUserUri();
        Contact localUser = ContactHelper.getContact(currentActivity.getContentResolver(), new Uri(localUriCme));

        Intent intentProfile;

        //are we using new profile contacts or normal contacts
        if (isUsingProfileContact() && !Build.MANUFACTURER.equalsIgnoreCase("HTC")) {
            //open contact editor with profile content URI
            intentProfile = new Intent(Intent.ACTION_EDIT, ContactsContract.Profile.CONTENT_URI);
        } else {
        	// On other devices localUser.id comes from ContactHelper.getContact, so the editor
        	// opens the contact stored the old way.
        	if(Build.MANUFACTURER.equalsIgnoreCase("HTC"))
        		localUser.contactId = getProfileId(currentActivity.getContentResolver());
            //old way of editing saved profile
            intentProfile = new Intent(Intent.ACTION_EDIT);
            // HTC devices always take this branch, even when profile contacts are supported; the
            // id then comes from the profile row, or -1 if no profile row is found.
            intentProfile.setData(android.net.Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                    String.valueOf(localUser.contactId)));
        }

        //finish editor activity when saving occurs
        intentProfile.putExtra("finishActivityOnSaveCompleted", true);

        //startActivity
        currentActivity.startActivityForResult(intentProfile, requestIdFromUser);
    }

    /**
     * Returns true if the device supports profile contact.
     */
    public static boolean isUsingProfileContact() {
    	// Profile contacts need API 14 or higher and are turned off on Sony Ericsson devices. This
    	// result decides which storage every other method here uses, so they must all agree on it.
    	boolean isUsingProfile = Build.VERSION.SDK_INT >= 14 && DeviceSupport.supportsHTTPDirectSettings();
    	Log.log("ProfileHelper: isUsingProfileContact: isUsingProfile=", isUsingProfile);
        return isUsingProfile;
    }


    /**
     * Get profile id in Address Book. Returns -1 in case profile doesn't exist.
     */
    public static long getProfileId(ContentResolver resolver) {
        Log.log("ProfileHelper: getProfileId:");
        // Without profile contact support this always returns -1, even when an old style contact
        // exists.
        if (isUsingProfileContact()) {
            Cursor cursor = resolver.query(ContactsContract.Profile.CONTENT_URI, new String[]{ContactsContract.Profile._ID},
                    null, null, null);
            if (cursor != null) {
                try {
                    // An empty profile gives -1, the same as no profile support.
                    if (cursor.moveToFirst()) {
                        //get column 0th
                        return cursor.getLong(0);
                    }
                } finally {
                    //close the cursor
                    cursor.close();
                }
            }
        }

        return -1;
    }


    /**
     * Returns true if profile with current user exists in Address Book.
     */
    public static boolean isProfileExisting(ContentResolver resolver) {
        Log.log("ProfileHelper: isProfileExiste:");
    	boolean isProfileExiste = false;
        //check if using profile contacts
        if (isUsingProfileContact()) {
            // Any profile row counts as existing, whether or not it belongs to the current user.
            Cursor cursorProfile = resolver.query(ContactsContract.Profile.CONTENT_URI, null, null, null,
                    null);
            if (cursorProfile != null) {
                try {
                    //returns true if contact with profile exists
                    isProfileExiste = cursorProfile.moveToFirst();
                } finally {
                    cursorProfile.close();
                }
            }
        } else {
            //old way of storing profile contact
            OblafenController contr = OblafenController.getInstance();
            String localUriCme = contr.getLocalUserUri();
            // The old style check depends on the local user URI; a profile created without the
            // group or phone row is still found by its URI.
            Contact localUser = ContactHelper.getContactByUri(resolver, new Uri(localUriCme));
            
            isProfileExiste = localUser != null;
    	}
        
        return isProfileExiste;
    }


    /**
     * Extracts ID from URI contact, group or raw contact.
     */
    private static int getIdFromUri(android.net.Uri uri) {
        String uriString = uri.toString();
        // Takes the text after the last slash as the id, e.g. ".../groups/17" gives 17. A URI that
        // does not end in digits throws NumberFormatException, and a null URI throws
        // NullPointerException.
        return Integer.valueOf(uriString.substring(uriString.lastIndexOf("/") + 1));
    }


    /**
     * Method automatically creates profile in Address Book for current user.
     */
    private static void createMyProfile(ContentResolver resolver) {
        Log.log("ProfileHelper: createMyProfile:");
        // Create contact group first
        android.net.Uri uri =
                ContactHelper.createContactGroup(resolver, visibilityState, false);
        //note that local user must be set before creating profile!!
        int groupId = getIdFromUri(uri);
        OblafenController contr = OblafenController.getInstance();
        String localUriCme = contr.getLocalUserUri();
        Uri localUserUri = new Uri(localUriCme);
        // The uid of the local user URI is stored as the mobile phone number of the profile.
        String cmeId = localUserUri.getUsername();
        // The display name is a fixed localized string rather than the user's own name.
        String localUserName = ActivityTracker.getContext().getString(R.string.contact_picker_your_self);

        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
        boolean usingProfileContact = isUsingProfileContact();
        if(usingProfileContact) {
            // Insert raw contact using Profile API
    		contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
        } else {
            // Insert raw contact using RawContacts API
    		contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
        }

        // Sets the display name
        contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, localUserName)
                .build());

        // Sets the phone number
        contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, cmeId)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        
        // When profile contacts are in use, the group created above is left with no members from
        // this batch.
        if (!usingProfileContact) {
            // Set group membership of newly created contact. This whole thing is required only for old style
            // contact
            contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId)
                    .build());
        }

        // A failed batch is only printed, so callers proceed to the editor even when no profile
        // was written.
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, contentProviderOperations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
