/*
 * Reads and updates the enriched call info rows of a content provider. Lookups by phone number
 * append the number to PHONE_CONTENT_URI as a path segment and sort by _id descending, so the
 * first row returned is the newest. updateLastEnrichedCallInfoSessionId writes a session id into
 * the newest row that still lacks one, then initializes the UiCommons enriched call cache.
 * getEnrichedCallInfos walks every row and builds each object through getEnrichedCallInfo, which
 * geocodes the stored coordinates and fetches the image path from EnrichedCallMediaTable; the
 * results are keyed by session id. Most errors are printed and turned into false, -1 or a partial
 * map rather than thrown.
 */
package oblafen.history;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldevo.beam.Tracing.TraceLog;
import com.meldevo.beam.UiCommons;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class EnrichedCallTable$EnrichedCallInfo
        implements BaseColumns {
    public final static String TAG = EnrichedCallTable.TAG + "." + EnrichedCallTable$EnrichedCallInfo.class.getSimpleName();
    public static final Uri CONTENT_URI = Uri.parse("content://com.meldevo.beam2.history.content/enriched_call_info");
    public static final Uri PHONE_CONTENT_URI = Uri.withAppendedPath(EnrichedCallTable$EnrichedCallInfo.CONTENT_URI, "phone");
    /**
     * Column order matters: getEnrichedCallInfo reads indexes 0 to 7 by position, so inserting a
     * column before session_id shifts every read. rich_call_started, at index 8, is fetched but
     * never read.
     */
    public static final String[] PROJECTION =
            {
                    "_id", "number", "subject", "location", "priority", "status", "timestamp", "session_id", "rich_call_started"
            };

    public static boolean updateLastEnrichedCallInfoSessionId(final Context context, final String phoneNumber
            , final String sessionId) {
        // A null context returns false before any query or logging.
        if(context == null){
            return false;
        }
        boolean result = false;
        ContentResolver contentResolver = context.getContentResolver();

        Log.log(TAG, " updateLastEnrichedCallInfoSessionId: phone=", phoneNumber, " sessionId=",sessionId);
        Cursor cursor = null;
        try {

            String purePhoneNumber = ContactHelper.getPurePhoneNumber(phoneNumber);
            // Only rows whose session_id is NULL are candidates, newest first, so a row that
            // already has a session id is never overwritten here.
            cursor = contentResolver.query(
                    Uri.withAppendedPath(PHONE_CONTENT_URI, purePhoneNumber),
                    new String[] { "_id" }, "session_id IS NULL ", null, "_id DESC"
            );

            Log.log(TAG, " updateLastEnrichedCallInfoSessionId: purePhoneNumber=", purePhoneNumber, " sessionId=",sessionId, " cursor.getCount=", Integer.valueOf(cursor.getCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only the first row, the one with the highest _id, is updated.
            if ((cursor != null) && (cursor.moveToFirst())) {
                long id = cursor.getLong(0);
                ContentValues cv = new ContentValues();

                cv.put("session_id", sessionId);

                Log.log(TAG, " updateLastEnrichedCallInfoSessionId: phone=", phoneNumber, " callInfoId=", Long.valueOf(id), " sessionId=", sessionId);

                // Updates by _id on the base URI, not on the phone URI. The result is true when at
                // least one row changed.
                int updateCount = contentResolver.update(CONTENT_URI, cv, "_id=?", new String[] { Long.toString(id) });
                result = updateCount > 0;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        // The cache initialization runs only after a successful update, so a failed update leaves
        // the cache untouched.
        if(result) {
            UiCommons.initEnrichedCallObjectsCache(context);
        }
        Log.log(TAG, " updateLastEnrichedCallInfoSessionId: phone= " + phoneNumber + " sessionId = "
                , sessionId, " result = ", Boolean.valueOf(result));
        return result;
    }

    public static long getLastEnrichedCallInfoId(ContentResolver contentResolver, String phoneNumber) {
        Cursor cursor = null;
        try {
            String purePhoneNumber = ContactHelper.getPurePhoneNumber(phoneNumber);
            Log.log(TAG, " getLastEnrichedCallInfoId: purePhoneNumber=", purePhoneNumber);
            // No selection is applied, so any row for the number counts, with or without a session
            // id, newest first.
            cursor = contentResolver.query(
                    Uri.withAppendedPath(PHONE_CONTENT_URI, purePhoneNumber),
                    new String[] { "_id" }, null, null, "_id DESC"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.log(TAG, " getLastEnrichedCallInfoId: phone=" + phoneNumber + ", cursor=", cursor);

        // Retries with the formatted form of the number from oblafen.Uri when the plain number
        // found nothing. A null number skips this retry.
        if (((cursor == null) || (cursor.getCount() == 0)) && (phoneNumber != null)) {
            oblafen.Uri p = new oblafen.Uri(phoneNumber);

            String contact = p.getFormattedNumber();
            Log.log(TAG, " getLastEnrichedCallInfoId: formatted phone=", contact);
            if (cursor != null) {
                cursor.close();
            }
            // This retry sits outside any try block, so an exception from the query reaches the
            // caller instead of becoming -1.
            cursor = contentResolver.query(Uri.withAppendedPath(PHONE_CONTENT_URI, contact), new String[] { "_id" }, null, null,"_id DESC");
        }

        Log.log(TAG, " getLastEnrichedCallInfoId: phone=" + phoneNumber + ", cursor="
                , Integer.valueOf(cursor == null ? 0 : cursor.getCount()));

        // -1 means no matching row was found or the query failed.
        long result = -1L;
        try
        {
            if ((cursor != null) && (cursor.moveToFirst())) {
                result = cursor.getLong(0);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.log(TAG, " getLastEnrichedCallInfoId: result = ", Long.valueOf(result));
        return result;
    }

    /**
     * Builds an object from the cursor's current row without moving the cursor, so the caller must
     * position it. It returns null only for a null cursor. If an exception interrupts the body,
     * the partly filled object is still returned, and the fields after the failure keep their
     * defaults.
     */
    private static EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject getEnrichedCallInfo(Context context, Cursor cursor)
    {
        Log.log(TAG, " getEnrichedCallInfo");
        EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject enrichedCallObject = null;

        if (cursor != null) {
            try {
                Log.log(TAG, " getEnrichedCallInfo: cursor.getCount=", Integer.valueOf(cursor.getCount()), ", cursor=", cursor.toString());

                enrichedCallObject = new EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject();
                // Each column is read as a string and parsed. An empty or null column leaves the
                // field at its default: 0 for numbers, null for strings.
                String strId = cursor.getString(0);
                if (!TextUtils.isEmpty(strId)) {
                    enrichedCallObject.id = Long.parseLong(strId);
                }
                String strNumber = cursor.getString(1);
                if (!TextUtils.isEmpty(strNumber)) {
                    enrichedCallObject.number = strNumber;
                }
                String strSubject = cursor.getString(2);
                if (!TextUtils.isEmpty(strSubject)) {
                    enrichedCallObject.subject = strSubject;
                }
                String strLocation = cursor.getString(3);
                if (!TextUtils.isEmpty(strLocation)) {
                    // location is stored as "lat,lon", each part optionally prefixed with "name:"
                    String[] coord = strLocation.split(",");
                    // Worked case: "lat:48.1,lon:11.5" splits into "lat:48.1" and "lon:11.5". Each
                    // part keeps what follows the ':', so location becomes "48.1,11.5". A plain
                    // "48.1,11.5" passes through unchanged.
                    if (coord[0].indexOf(":") > -1) {
                        coord[0] = coord[0].split(":")[1];
                    }
                    // A value with no comma has no coord[1]. The resulting exception lands in the
                    // outer catch, so priority, status, timestamp, session id and image are left
                    // unset.
                    if (coord[1].indexOf(":") > -1) {
                        coord[1] = coord[1].split(":")[1];
                    }
                    enrichedCallObject.location = (coord[0] + "," + coord[1]);

                    double latitude = 0.0D;
                    double longitude = 0.0D;
                    try {
                        latitude = Double.parseDouble(coord[0]);
                        longitude = Double.parseDouble(coord[1]);
                    } catch (NumberFormatException numberFormatException) {
                        numberFormatException.printStackTrace();
                        Toast.makeText(context, "Invalid format", Toast.LENGTH_SHORT).show();
                    }

                    // getFromLocation blocks the calling thread. Any failure is printed and leaves
                    // locationString null.
                    Geocoder gcd = new Geocoder(context, Locale.getDefault());
                    try {
                        List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
                        if ((addresses != null) && (!addresses.isEmpty())) {
                            Address address = addresses.get(0);

                            ArrayList addressElements = new ArrayList();
                            // Address lines run from index 0 to getMaxAddressLineIndex inclusive.
                            // For an address with no lines that index is -1, which gives an empty
                            // string.
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                addressElements.add(address.getAddressLine(i));
                            }
                            enrichedCallObject.locationString = TextUtils.join(System.getProperty("line.separator"), addressElements);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                String strPriority = cursor.getString(4);
                if (!TextUtils.isEmpty(strPriority)) {
                    enrichedCallObject.priority = Integer.parseInt(strPriority);
                }
                String strStatus = cursor.getString(5);
                if (!TextUtils.isEmpty(strStatus)) {
                    enrichedCallObject.status = Integer.parseInt(strStatus);
                }
                String strTimestamp = cursor.getString(6);
                if (!TextUtils.isEmpty(strTimestamp)) {
                    enrichedCallObject.timestamp = Long.parseLong(strTimestamp);
                }
                String strSessionId = cursor.getString(7);
                if (!TextUtils.isEmpty(strSessionId)) {
                    enrichedCallObject.sessionId = strSessionId;
                }
                ContentResolver resolver = context.getContentResolver();
                // The image path comes from a separate table keyed by this row's id, so the id
                // must be parsed before this call.
                enrichedCallObject.image = EnrichedCallMediaTable.getEnrichedImagePath(resolver, enrichedCallObject.id);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        Log.log(TAG, " getEnrichedCallInfo: enrichedCallObject=", enrichedCallObject);

        return enrichedCallObject;
    }

    public static HashMap<String, EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject> getEnrichedCallInfos(Context context)
    {
        prepareResolver(context.getContentResolver());

        TraceLog.begin(TAG, "getEnrichedCallInfos");

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = null;
        try
        {
            // Fetches every row with no filter and no sort order, so the provider's default order
            // decides which row wins when session ids repeat.
            cursor = contentResolver.query(CONTENT_URI, PROJECTION, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject> sessionIdEnrichedCallInfoMap = new HashMap<>();
        int counter = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        EnrichedCallTable$EnrichedCallInfo$EnrichedCallObject enrichedCallObject = getEnrichedCallInfo(context, cursor);
                        // Rows without a session id are still built, geocoding included, but they
                        // are never stored.
                        if (!TextUtils.isEmpty(enrichedCallObject.sessionId)) {
                            counter++;
                            // counter counts rows that have a session id, starting at 1, so at
                            // most 299 are stored. For example, with 350 such rows, rows 300 to
                            // 350 are still built but then dropped. A repeated session id replaces
                            // the earlier object, so the map can end up smaller.
                            if (counter < 300) {
                                sessionIdEnrichedCallInfoMap.put(enrichedCallObject.sessionId, enrichedCallObject);
                                Log.log(TAG, " getEnrichedCallInfos: enriched call object mapped, object=", enrichedCallObject);
                            }
                        }

                        Log.log(TAG, " getEnrichedCallInfos: sessionId = ", enrichedCallObject.sessionId, ", object = ", enrichedCallObject);
                    }

                    while (cursor.moveToNext());
                }
            }
            catch (Throwable t)
            {
                // An exception ends the walk early. The map keeps the entries added so far, and
                // the cursor is still closed.
                t.printStackTrace();
            }
            finally
            {
                cursor.close();
            }
        }

        Log.log(TAG, " getEnrichedCallInfos: map = ", Integer.valueOf(sessionIdEnrichedCallInfoMap.size()));
        TraceLog.end(TAG, "getEnrichedCallInfos");
        return sessionIdEnrichedCallInfoMap;
    }

    public static void prepareResolver(ContentResolver contentResolver) {
    }
}
