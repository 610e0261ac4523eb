package com.meldevo.beam.chat;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.meldevo.beam.testing.DeviceHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblafen.history.HistoryContract;
import oblafen.history.HistoryHandler;

/**
 * Clearing junk from a conversation (the conversation list's "clear junk"): only incoming chat
 * rows marked junk (extra flag 1024) with that user go; the user's other rows and other users'
 * junk stay.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkRulesTest {

    private static final String USER = "tel:+447700900555";
    private static final String OTHER = "tel:+447700900556";

    @Test
    public void clearsOnlyIncomingJunkOfThatUser() {
        ContentResolver cr = DeviceHarness.app().getContentResolver();
        insert(cr, USER, 0, 1024, "junk in");
        insert(cr, USER, 0, 0, "plain in");
        insert(cr, USER, 1, 1024, "flagged out");
        insert(cr, OTHER, 0, 1024, "other junk");

        assertEquals(1, HistoryHandler.deleteAllJunkMessagesWithUser(cr, USER));
        assertEquals("[plain in, flagged out, other junk]", contents(cr));
    }

    private static void insert(ContentResolver cr, String remote, int direction, int extra, String text) {
        ContentValues v = new ContentValues();
        v.put("owner", DeviceHarness.MY_URI);
        v.put("remote_uri", remote);
        v.put("type", 0);
        v.put("direction", direction);
        v.put("extra", extra);
        v.put("content", text);
        v.put("date", System.currentTimeMillis());
        v.put("msgid", text);
        v.put("read", 1);
        v.put("imdn", 0);
        cr.insert(HistoryContract.HISTORY, v);
    }

    private static String contents(ContentResolver cr) {
        StringBuilder sb = new StringBuilder("[");
        try (Cursor c = cr.query(HistoryContract.HISTORY, new String[] { "content" }, null, null, "_id")) {
            while (c.moveToNext()) {
                sb.append(sb.length() > 1 ? ", " : "").append(c.getString(0));
            }
        }
        return sb.append(']').toString();
    }
}
