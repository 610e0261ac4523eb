/*
 * Content URI of the history provider's group chat session table, with BaseColumns names.
 */
package oblafen.history;

import android.net.Uri;
import android.provider.BaseColumns;

public interface GroupChatContract extends BaseColumns {
    Uri CONTENT_URI = Uri.parse("content://com.meldevo.beam2.history.content/groupchat_sessions");
}
