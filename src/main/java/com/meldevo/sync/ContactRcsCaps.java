/*
 * Writes an RCS capability bitmask into the native "has_rcs" contact column. updateContactRcsCaps
 * first checks that the column exists and that SMS+ native integration is on. It then maps an
 * oblafen.Uri to a phone number through the caps provider and finds the contact by that number. It
 * ORs the caps of every number on that contact and writes only when the result differs from the
 * stored value. Failures are caught and give 0 updated rows.
 */
package com.meldevo.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.text.TextUtils;

import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

public class ContactRcsCaps {

  /**
   * Updates go through this contacts URI, separate from the read URI Contacts.CONTENT_URI.
   */
  private static final Uri CONTACTS_UPDATE_URI = Uri.parse("content://com.android.contacts/contacts_update_cap");
  /**
   * The caps provider, queried both by "uri" selection and by a phone number appended to the path.
   */
  public static final Uri CAPS_URI = Uri.parse("content://com.meldevo.beam2.provider.capsprovider/caps");

  public static boolean isSmsPlusNativeIntegrationEnabled(Context context) {

    boolean isNativeIntegrationSupported = false;
    
    if (context != null) {

      try {
        // True only when the system setting equals 1 and the SDK is at least KitKat; a null
        // context or an exception leaves it false.
        isNativeIntegrationSupported = (Settings.System.getInt(context.getContentResolver(),
            "sms_plus_native_integration", 0) == 1)
            && (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        if (!isNativeIntegrationSupported) {
          android.util.Log.w("AddressbookUtil:",
              " warning ...  sms+ native integration are not supported");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    Log.logToSinks("AddressbookUtil:",
        "isSmsPlusNativeIntegrationEnabled: isNativeIntegrationSupported = ", isNativeIntegrationSupported);
    return isNativeIntegrationSupported;
  }

  public static int updateContactRcsCaps(Context context, oblafen.Uri uri) {
    // Every early return yields 0, as does any Throwable, so callers see only a count of updated
    // rows.
    int rowsUpdated = 0;
    long contactId = 0;

    try {

      Log.logToSinks("AddressbookUtil: updateContactRcsCaps: uri = ", uri);
      if (!checkIfColumnExists(context.getContentResolver())) {
        Log.logToSinks("AddressbookUtil: updateContactRcsCaps: return has_rcs column does not exist");
        return 0;
      }
      if (!isSmsPlusNativeIntegrationEnabled(context)) {
        Log.logToSinks("AddressbookUtil: updateContactCaps: return SmsPlusNativeIntegration is not enable");
        return 0;
      }
      String phoneNumber = getNativeFormattedPhoneNumber(context, uri);

      if (TextUtils.isEmpty(phoneNumber)) {
        Log.log("AddressbookUtil: updateContactRcsCaps: return phoneNumber is empty");
        return 0;
      }
      // The number is URI-encoded into the PhoneLookup filter, and only the lookup key of the
      // first matching row is used.
      Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
          Uri.encode(phoneNumber));

      String[] projection = new String[] { PhoneLookup.LOOKUP_KEY };

      Cursor cursor = context.getContentResolver().query(lookupUri,
          projection, null, null, null);
      if (cursor == null) {
        Log.log("AddressbookUtil: updateContactRcsCaps: return cursor is empty");
        return 0;
      }
      String lookupKey = null;
      try {
        if (cursor.moveToFirst()) {
          lookupKey = cursor.getString(0);
        }
      } finally {
        cursor.close();
      }
      if (TextUtils.isEmpty(lookupKey)) {
        Log.log("AddressbookUtil: updateContactRcsCaps: return lookupKey is empty");
        return 0;
      }
      // If this query returns no row, contactId and oldCaps both stay 0.
      cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
          new String[] { Contacts._ID, "has_rcs" }, "lookup=?",
          new String[] { lookupKey }, null);
      if (cursor == null) {
        Log.log("AddressbookUtil: updateContactRcsCaps: return cursor for contact is empty");
        return 0;
      }
      int capabilities = 0;
      int oldCaps = 0;

      try {
        if (cursor.moveToFirst()) {
          contactId = cursor.getLong(0);
          oldCaps = cursor.getInt(1);
        }
      } finally {
        cursor.close();
      }
      Iterable<String> phoneNumbers = ContactHelper.getPhoneNumbers(
          context.getContentResolver(), contactId);
      // Caps from all of the contact's numbers are ORed; for example, 1 and 4 give 5.
      for (String phoneNum : phoneNumbers) {
        capabilities |= getContactCapabilities (context.getContentResolver(),phoneNum);
      }
      // An unchanged bitmask skips the write, so no update is issued when nothing changed.
      if (capabilities == oldCaps) {
        Log.log("AddressbookUtil: updateContactRcsCaps: return oldcaps = newCaps ");
        return 0;
      }
      ContentValues cv = new ContentValues();
      cv.put("has_rcs", capabilities);
      // The row is matched by _id, and the provider's count of updated rows is returned.
      rowsUpdated = context.getContentResolver().update(
          CONTACTS_UPDATE_URI, cv, "_id=?",
          new String[] { String.valueOf(contactId) });

      com.meldevo.utils.Log.log("AddressbookUtil: updateContactRcsCaps: contactId = ",
          contactId, " newCaps = ", capabilities, " oldCaps = ", oldCaps, " rowsUpdated = ",
          rowsUpdated);
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
    return rowsUpdated;
  }


  private static String getNativeFormattedPhoneNumber(Context context, oblafen.Uri uri) {
    Cursor cursor = null;
    String phoneNativeFormat = null;
    try {
      // The full URI string is matched against the "uri" column to get the number in native
      // format.
      cursor = context.getContentResolver().query(CAPS_URI,
          new String[] { "phonenum" },
          "uri=?",
          new String[] { uri.getUriString() }, null);
      if (cursor != null && cursor.moveToFirst()) {
        phoneNativeFormat = cursor.getString(0);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }

    }
    Log.log("AddressbookUtil getNativeFormatedPhoneNumber: phoneNativeFormat = ",
        phoneNativeFormat, " uri.getUsername() = ", uri.getUsername());

    // When the provider has no number, the username part of the URI is used instead; for example,
    // a missing row with username "5551234" returns "5551234".
    return TextUtils.isEmpty(phoneNativeFormat) ? uri.getUsername() : phoneNativeFormat;
  }
  
  private static int getContactCapabilities(ContentResolver contentResolver, String phoneNumber) {
  int numberOfCaps = 0;
  int caps = 0;
  try {
    
    Uri contentUri = Uri.withAppendedPath(CAPS_URI, phoneNumber);
    Log.log("ContactHelper: getContactCapabilities: contentUri =",contentUri);
    Cursor cursor = contentResolver.query(contentUri, null, null, null, null);
    Log.log("ContactHelper: getContactCapabilities: cursor =", cursor);

    if (cursor != null) {
      try {
        numberOfCaps = cursor.getCount();
        Log.log("ContactHelper: getContactCapabilities: count =", numberOfCaps);
        // caps is overwritten on each row, so the value from the last row is returned; no rows, a
        // null cursor or an error give 0.
        if (numberOfCaps > 0 && cursor.moveToFirst()) {
          do {
            int capsIndex = cursor.getColumnIndex("caps");
            caps = cursor.getInt(capsIndex);
          } while (cursor.moveToNext());
        }
      } finally {
        cursor.close();
      }
    }
  } catch (Throwable ex) {
    ex.printStackTrace();
    return 0;
  }
  
  
  return caps;
}

  private static boolean checkIfColumnExists(final ContentResolver contentResolver) {

    boolean result = false;
    // The column is detected from the names on the whole contacts table, and only after
    // moveToFirst succeeds; with no contacts the result stays false.
    final Cursor cursor = contentResolver
        .query(Contacts.CONTENT_URI, null, null, null, null);
    if (cursor != null) {
      try {
        if (cursor.moveToFirst()) {
          for (int i = 0; i < cursor.getColumnCount(); i++) {
            if ("has_rcs".equals(cursor
                .getColumnName(i))) {
              result = true;
              break;
            }
          }
        }
      } catch (Throwable e) {
        e.printStackTrace();
      } finally {
        cursor.close();
      }

    }
    Log.log("AddressbookUtil: checkIfColumnExist: result = ", result);
    return result;
  }
}
