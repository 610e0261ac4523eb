/*
 * Looks up the stored body of a call's media row, first in the shared callCache held by
 * EnrichedCallTable and otherwise through a query on the history content provider. The first row
 * of that query is written back into the cache, so later calls for the same id skip the provider.
 * Query or read failures are only printed, and the method then returns whatever the cache gave.
 */
package oblafen.history;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.meldevo.utils.Log;

public final class EnrichedCallMediaTable implements BaseColumns {
    public static final String TAG = EnrichedCallTable.class.getSimpleName() + "." + EnrichedCallMediaTable.class.getSimpleName();

    public static final Uri CONTENT_URI = Uri.parse("content://com.meldevo.beam2.history.content/enriched_call_media");
    public static final Uri PHONE_URI = Uri.withAppendedPath(CONTENT_URI, "phone");

    public static String getEnrichedImagePath(ContentResolver resolver, long callInfoId) {
        // A null or empty cached value counts as a miss, while the stored string "null" counts as
        // a hit, so rows whose body is null are not queried again.
        String path = EnrichedCallTable.callCache.get(callInfoId);
        if (!TextUtils.isEmpty(path))   {
            Log.log(TAG, " getEnrichedImageCall: use the cache image path ", path);
            return path;
        }

        Cursor cursor = null;
        try {
            // Only rows with type 4 for this call id are asked for, newest _id first, so
            // moveToFirst lands on the latest one.
            cursor = resolver.query(CONTENT_URI, new String[]{
                    "body"
                },
                "type=? AND call_info_id=?",
                new String[]{
                        Integer.toString(4),
                        Long.toString(callInfoId)
                },
                "_id DESC"
            );
        } catch (Exception e) {
            e.printStackTrace();
            // A failing query is handled like an empty result: the method falls through and
            // returns the value read from the cache.
            cursor = null;
        }

        if (cursor != null) {
            try {
                if (cursor.moveToFirst())   {
                    path = cursor.getString(0);
                    // LruCache rejects null values, so a null body is stored and returned as the
                    // literal string "null".
                    if (path == null)
                        path = "null";
                    EnrichedCallTable.callCache.put(callInfoId, path);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                // Closing in finally releases the cursor even when reading the row throws.
                cursor.close();
            }
        }
        Log.log(TAG, " getEnrichedImageCall: callInfoId = " + callInfoId + ", file = ", path);

        // Returns null when nothing was cached and no row matched, or the empty cached string if
        // that is what the cache held.
        return path;
    }
}
