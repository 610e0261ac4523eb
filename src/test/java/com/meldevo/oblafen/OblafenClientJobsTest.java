package com.meldevo.oblafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.meldevo.beam.testing.DeviceHarness;
import com.oblafen.service.listeners.ServiceLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.buddylist.BuddyListManager;
import oblafen.chat.RcsGroupChatService;
import oblafen.chat.RcsMessagingService;
import oblafen.enrichedcall.EnrichedCallService;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;
import oblafen.voicemail.VoicemailService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The SDK's jobs through OblafenClientImpl as ServiceLocator makes it, signed in on the native
 * stand-in; outcomes read back from the history database (ChatHistoryContentProvider) or the
 * listeners. The service starts once for the class (the stack's singletons outlive each test).
 */
@RunWith(RobolectricTestRunner.class)
public class OblafenClientJobsTest {

    private static final String HISTORY = "content://com.meldevo.beam2.history.content/";
    private static final String BOB = "tel:+447700900456";
    private static final String CAROL = "tel:+447700900789";

    private static OblafenClient client() throws Exception {
        if (ServiceLocator.getClient() == null || ServiceLocator.getClient().getConnectionState() != 256) {
            DeviceHarness.startServiceReady();
        }
        return ServiceLocator.getClient();
    }

    /** The rows of a history table that match, each as "column=value" pairs of the asked columns. */
    private static List<String> rows(String table, String selection, String[] args, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = DeviceHarness.app().getContentResolver().query(Uri.parse(HISTORY + table), null, selection, args, null)) {
            while (c != null && c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (String column : columns) {
                    row.append(column).append('=').append(c.getString(c.getColumnIndexOrThrow(column))).append(' ');
                }
                rows.add(row.toString().trim());
            }
        }
        return rows;
    }

    private static String first(String table, String selection, String[] args, String... columns) {
        List<String> rows = rows(table, selection, args, columns);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void chatMessageIsDeliveredInHistory() throws Exception {
        RcsMessagingService chat = (RcsMessagingService) client().getService("chat");
        String msgId = chat.sendMessage(BOB, "hello Bob");

        // the outgoing row (type 0) gets the delivered IMDN flag (1) once the network reports it
        assertTrue(DeviceHarness.waitFor(() -> {
            String row = first("history", "msgid=?", new String[]{msgId}, "imdn");
            return row != null && (Integer.parseInt(row.substring(5)) & 1) == 1;
        }, 5000));
        assertEquals("remote_uri=" + BOB + " type=0 direction=1 content=hello Bob",
                first("history", "msgid=?", new String[]{msgId}, "remote_uri", "type", "direction", "content"));
    }

    @Test
    public void groupChatIsCreatedAndItsMessageDelivered() throws Exception {
        RcsGroupChatService groupChat = (RcsGroupChatService) client().getService("groupchat");
        String cid = groupChat.createGroupChat(new String[]{BOB, CAROL}, "Team", null);
        assertTrue(DeviceHarness.waitFor(() -> rows("groupchat_participants", "group_session_id=?", new String[]{cid}, "participant_uri").size() == 2, 5000));
        assertEquals("subject=Team", first("groupchat_sessions", "group_session_id=?", new String[]{cid}, "subject"));

        String msgId = groupChat.sendMessage(cid, "text/plain", "hi all");
        // both participants' delivery reports land on the group message row (type 9)
        assertTrue(DeviceHarness.waitFor(() -> {
            String row = first("history", "msgid=?", new String[]{msgId}, "content7");
            return row != null && row.contains(BOB) && row.contains(CAROL);
        }, 5000));
        assertEquals("type=9 content=hi all content2=" + cid,
                first("history", "msgid=?", new String[]{msgId}, "type", "content", "content2"));
    }

    @Test
    public void fileTransferCompletes() throws Exception {
        File file = new File(DeviceHarness.app().getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        FileTransferService ft = (FileTransferService) client().getService("ft2");
        List<String> completed = new ArrayList<>();
        ft.addListener(new FileTransferListener() {
            public void onFileTransferProgress(String ftId, double filePercent) { }
            public void onFileTransferComplete(String ftId, boolean successful, int errorCode) {
                completed.add(ftId + " " + successful);
            }
            public void onFileTransferStateChanged(String ftId) { }
            public void onIncomingFileTransfer(String ftId) { }
            public void onLocationShareReceived(LocationShareInfo locationShareInfo) { }
            public void onLocationPullReceived(String remoteUri, String correlationId) { }
            public void onFileTransferFailed(String ftId) { }
        });
        String ftId = ft.addFile(BOB, file.getAbsolutePath(), false);

        assertTrue(DeviceHarness.waitFor(() -> completed.contains(ftId + " true"), 5000));
        // the file's row (type 8) ends in state 4, successful
        assertTrue(DeviceHarness.waitFor(() -> ("type=8 extra=4 content=" + file.getAbsolutePath())
                .equals(first("history", "msgid=?", new String[]{ftId}, "type", "extra", "content")), 5000));
    }

    @Test
    public void presenceIsPublishedAndBuddyAdded() throws Exception {
        OblafenClient client = client();
        BuddyListManager buddies = (BuddyListManager) client.getService("buddylist");
        buddies.publishMyPresence(1, "In a meeting", 0);
        buddies.addBuddy(7, BOB, "Bob", 0);

        // the published state is kept once the presence server has handed back the hard state
        assertTrue(DeviceHarness.waitFor(() ->
                "1".equals(((OblafenClientImpl) client).getInternalSettings().get("PRESENCE_STATE")), 5000));
        assertNotNull(buddies.getBuddyList().getBuddy(BOB));
        assertEquals("Bob", buddies.getBuddyList().getBuddy(BOB).getDisplayName());
    }

    @Test
    public void livecastBlockOfAUserIsKeptAndLifted() throws Exception {
        VoicemailService voicemail = (VoicemailService) client().getService("voicemail");
        voicemail.blockLivecastForUser(BOB, "Bob", true);
        assertTrue(voicemail.isLivecastBlockedForUser(BOB));
        voicemail.blockLivecastForUser(BOB, "Bob", false);
        assertFalse(voicemail.isLivecastBlockedForUser(BOB));
    }

    @Test
    public void textNoteWithoutEarlierSessionIsStored() throws Exception {
        EnrichedCallService callPlus = (EnrichedCallService) client().getService("callplus");
        // a bare number that no call composer session has reached: the note goes out and its
        // media row (type 6, outgoing) is written, tied to no call info
        callPlus.sendTextNote("+447700900321", "Call me back");

        assertEquals("number=+447700900321 type=6 box=2 call_info_id=-1",
                first("enriched_call_media", "body=?", new String[]{"Call me back"}, "number", "type", "box", "call_info_id"));
    }

    @Test
    public void receivedTextNoteWithoutEarlierSessionIsStored() throws Exception {
        EnrichedCallService callPlus = (EnrichedCallService) client().getService("callplus");
        // a note from a number that no call composer session has reached, as the stack hands it
        // over: its media row (type 6, incoming) is tied to no call info
        ReflectionHelpers.callInstanceMethod(callPlus, "onTextNoteReceived",
                ClassParameter.from(String.class, CAROL), ClassParameter.from(String.class, "Missed you"));

        assertEquals("number=+447700900789 type=6 box=1 call_info_id=-1",
                first("enriched_call_media", "body=?", new String[]{"Missed you"}, "number", "type", "box", "call_info_id"));
    }

    @Test
    public void configValueIsReadBack() throws Exception {
        OblafenClient client = client();
        client.setConfig("RCS_CHAT_AUTO_ACCEPT", "1");
        assertEquals("1", client.getConfig("RCS_CHAT_AUTO_ACCEPT"));
    }
}
