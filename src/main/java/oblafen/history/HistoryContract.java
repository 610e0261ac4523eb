/*
 * Content URIs for the history provider's tables and preview queries, with BaseColumns names, plus
 * alias names for several of those URIs.
 */
package oblafen.history;

import android.net.Uri;
import android.provider.BaseColumns;

public class HistoryContract implements BaseColumns {
    public static final Uri DELETE_CONVERSATION = Uri.parse("content://com.meldevo.beam2.history.content/delete_conversation");
    public static final Uri HISTORY = Uri.parse("content://com.meldevo.beam2.history.content/history");
    public static final Uri HISTORY_BLOCKED_PREVIEW = Uri.parse("content://com.meldevo.beam2.history.content/history_blocked_preview");
    public static final Uri HISTORY_PREVIEW = Uri.parse("content://com.meldevo.beam2.history.content/history_preview");
    public static final Uri HISTORY_PREVIEW_GROUP = Uri.parse("content://com.meldevo.beam2.history.content/history_preview_group");
    public static final Uri HISTORY_PREVIEW_MMS_ONLY = Uri.parse("content://com.meldevo.beam2.history.content/history_preview_mms_only");
    public static final Uri HISTORY_PREVIEW_NO_MMS = Uri.parse("content://com.meldevo.beam2.history.content/history_preview_no_mms");

    // The names the history rows and the provider's preview queries are asked under.
    public static final Uri CONTENT_URI = HISTORY;
    /**
     * Each alias holds the same Uri object as the constant it names, so comparing against either
     * name gives the same result.
     */
    public static final Uri HISTORY_CHAT_URI = HISTORY_PREVIEW;
    public static final Uri HISTORY_CHAT_WITH_FLAG_URI = HISTORY_BLOCKED_PREVIEW;
    public static final Uri HISTORY_NO_MMS_URI = HISTORY_PREVIEW_NO_MMS;
    public static final Uri HISTORY_MMS_ONLY_URI = HISTORY_PREVIEW_MMS_ONLY;
    public static final Uri HISTORY_GROUP_CHAT_URI = HISTORY_PREVIEW_GROUP;
}
