/*
 * Exports the user's chat history as one HTML file in the app's external files folder and can hand
 * that file to a send intent. backupChatHistory loads the one-to-one previews and the group chat
 * list. It then writes a header with an asset stylesheet, a table of contents, the one-to-one
 * sections, the group sections and a footer, in that order. Table-of-contents links use the
 * escaped remote uri or session id as targets, and the sections define anchors with the same
 * values. Contacts are resolved through a per-instance cache keyed by uri. All user text passes
 * through escapeHtml.
 */
package com.meldevo.beam.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meldevo.beam.UiCommons;
import com.meldevo.portal.controllers.ChatHistoryHandler;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

import oblafen.Uri;
import oblafen.history.GroupChatEntry;
import oblafen.history.GroupChatParticipantEntry;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

public class ChatHistoryBackup {

    private final ContentResolver contentResolver;
    private final Context context;
    private final String myselfUri;
    private final String backupFilePath;
    /**
     * Keyed by remote uri only and kept for the object's lifetime, so a second backup on the same
     * instance reuses contacts resolved earlier.
     */
    private final Hashtable<String, Contact> contactCache = new Hashtable<String, Contact>();

    public ChatHistoryBackup(Context context, String selfuri) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.myselfUri = selfuri;

        // Fixed path: every backup overwrites the same file.
        backupFilePath = new File(context.getExternalFilesDir(null), context.getString(R.string.ft_folder) + "_backup.html").getAbsolutePath();
    }

    /**
     * Returns the written file; any IOException propagates after the writer is closed, leaving a
     * partial file behind.
     */
    public File backupChatHistory() throws IOException {

        Log.logToSinks("HistoryChatBackup backupChatHistory: myselfUri=", myselfUri);
        List<HistoryEntry> allChats;
        File file = null;


        // Each preview entry's remoteUri is used twice: once for a table-of-contents link and once
        // to query that conversation's full history.
        allChats = HistoryHandler.getRecentHistoryPreview(contentResolver, myselfUri);
        ArrayList<GroupChatEntry> allGroupChats = HistoryHandler.getAllGroupChatEntries(contentResolver, myselfUri);


        Log.log("HistoryChatBackup backupChatHistory nbChats: size:" + allChats.size());
        Log.log("HistoryChatBackup backupChatHistory listEntryGroupChat size:" + allGroupChats.size());


        Log.log("HistoryChatBackup backupChatHistory start writing converstion backup file");

        BufferedWriter buff = null;

        try {
            file = new File(backupFilePath);

            if (file.exists()) {
                file.delete();
            }

            buff = new BufferedWriter((new FileWriter(file)));
            if (buff != null) {
                // Header and footer open and close the html and body tags, so the order here keeps
                // the document well formed.
                writeHeader(buff);
                writeTableOfContents(allChats, allGroupChats, buff);

                Log.log("HistoryChatBackup backupChatHistory writing chat entries...");
                writeChats(allChats, this.myselfUri, buff);
                Log.log("HistoryChatBackup backupChatHistory writing group chat entries...");
                writeGroupChats(allGroupChats, buff);
                writeFooter(buff);

                Log.log("HistoryChatBackup backupChatHistory file backup written");
            }
            else
            {
                Log.log("HistoryChatBackup backupChatHistory buff is null.");
            }

        } finally {
            // Closing also flushes the buffered output; this runs even when a write failed part
            // way through.
            if (buff != null) {
                buff.close();
            }
        }

        return file;
    }

    private void writeHeader(BufferedWriter buff) throws IOException {
        buff.write("<html>");
        writeStylesheet(buff);
        buff.write("<body>");
        buff.newLine();
    }

    private void writeStylesheet(BufferedWriter buff) throws IOException {
        // A missing asset throws IOException and aborts the whole backup. readLine strips line
        // ends, and newLine puts them back.
        InputStream is = context.getAssets().open("css_chat_backup_report_template.txt");
        BufferedReader stylesheetBuffer = new BufferedReader(new InputStreamReader(is));
        String stylesheet = stylesheetBuffer.readLine();

        while (stylesheet != null) {
            buff.write(stylesheet);
            buff.newLine();
            stylesheet = stylesheetBuffer.readLine();
        }
    }

    private void writeFooter(BufferedWriter buff) throws IOException {
        buff.write("</body></html>");
        buff.newLine();
    }

    private void writeChats(List<HistoryEntry> listEntryChat, String myselfUri, BufferedWriter buff) throws IOException {
        buff.write("<h1>" + context.getString(R.string.chat_history_tab1_name_short)+ " </h1>");

        if (listEntryChat == null || listEntryChat.size() == 0) {
            buff.write("<br>");
            buff.write(context.getString(R.string.service_settings_empty));
        } else {
            for (HistoryEntry chat : listEntryChat) {

                // Conversations whose full history is empty get no section, though the table of
                // contents still lists them.
                List<HistoryEntry> listEntryOneToOneChat = HistoryHandler.getOneToOneHistory(contentResolver, chat.remoteUri, myselfUri, -1, -1);
                Log.log("HistoryChatBackup writeChat listEntryChat size:" + listEntryOneToOneChat.size());
                if (listEntryOneToOneChat.size() == 0) {
                    continue;
                }

                Contact contact = getContact(chat);
                String chatTitle = context.getString(R.string.chat_history_tab1_name_short) + ":" + escapeHtml(contact.displayName);
                // The same escaped uri is used as the href target in writeChatTableOfContents,
                // which makes the link jump here.
                buff.write("<a name=\"" + escapeHtml(chat.remoteUri) + "\" />");
                buff.write("<h2>" + chatTitle + "</h2><br>");

                // Written from the last index to the first, so a list of 3 entries comes out as
                // index 2, 1, 0.
                for (int j = listEntryOneToOneChat.size() - 1; j >= 0; j--) {
                    HistoryEntry chatline = listEntryOneToOneChat.get(j);
                    writeMessage(chatline, buff);
                }
            }

        }
    }

    private void writeTableOfContents(List<HistoryEntry> listEntryChat, ArrayList<GroupChatEntry> listGroupChat,
                                      BufferedWriter buff) throws IOException {
        buff.write("<h1>" + context.getString(R.string.email_table_of_content) + "</h1>");
        writeChatTableOfContents(listEntryChat, buff);
        writeGroupChatTableOfContents(listGroupChat, buff);
    }

    private void writeChatTableOfContents(List<HistoryEntry> listEntryChat, BufferedWriter buff) throws IOException {
        buff.newLine();
        buff.write("<h2>" + context.getString(R.string.chat_history_tab1_name_short) + " </h2>");
        if (listEntryChat == null || listEntryChat.size() == 0) {
            buff.write(context.getString(R.string.service_settings_empty));
            buff.newLine();
        } else {
            for (HistoryEntry chat : listEntryChat) {
                Contact contact = getContact(chat);
                buff.write("<a href=\"#" + escapeHtml(chat.remoteUri) + "\">" + escapeHtml(contact.displayName) + "</a><br>");
                buff.newLine();
            }
        }
    }

    private void writeGroupChatTableOfContents(ArrayList<GroupChatEntry> listGroupChat, BufferedWriter buff) throws IOException {
        buff.write("<h2>" + context.getString(R.string.chat_history_tab2_name_short) + " </h2>");
        if (listGroupChat == null || listGroupChat.size() == 0) {
            buff.write(context.getString(R.string.service_settings_empty));
            buff.newLine();
        } else {
            for (GroupChatEntry item : listGroupChat) {
                String itemTitle = "<b>";

                // A null or empty subject falls back to the no-subject label. Note the label adds
                // a space after the colon where the subject form does not.
                if (item.subject != null && !item.subject.equals("")) {
                    itemTitle+= context.getString(R.string.chat_history_tab2_name_short) + ":"+ escapeHtml(item.subject) + "</b><br>";

                } else {
                    itemTitle+= context.getString(R.string.chat_history_tab2_name_short) + ": " + context.getString(R.string.email_no_subject) + "</b><br>";
                }

                buff.write("<a href=\"#" + escapeHtml(item.sessionId)+ "\">" + itemTitle + "</a><br>");
                buff.newLine();
            }
        }

    }

    private void writeMessage(HistoryEntry chatline, BufferedWriter buff) throws IOException {
        GregorianCalendar c = new GregorianCalendar();
        // Formats in the device's default time zone, with seconds resolution.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        //Then we set the message timestamp
        c.setTimeInMillis(chatline.timestamp);
        String timestamp = sdf.format(c.getTime());
        String contact = null;


        String content = chatline.content;
        // TYPE_10 entries are events: the sender column is left empty and the content is replaced
        // by status text built with the contact's name.
        if(chatline.type == HistoryEntry.TYPE_10)
        {
            //event message
            final Contact c2 = getContact(chatline);
            contact="";
            content = UiCommons.buildHistoryStatusText(chatline,c2.displayName);
        }
        else {
            //this is incoming/outgoing message
            if (chatline.outgoing)
                contact = context.getString(R.string.mylocation_me); //outbound item
            else {
                final Contact c2 = getContact(chatline); //inbound item
                contact = c2.displayName;
            }
        }

        // Contact and content are escaped; the timestamp comes from the formatter and needs no
        // escaping.
        buff.write("<span class=\"entry\">" + escapeHtml(contact) + " [" + timestamp + "]: " + escapeHtml(content) + "</span><br>");
        buff.newLine();
    }

    private static String escapeHtml(String value) {
        // String.valueOf turns null into the text "null" before encoding, so a missing name or
        // content prints that word instead of failing.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private Contact getContact(HistoryEntry chat) {
        return resolveContact(chat.remoteUri, chat.remoteDisplayName);
    }
    private Contact resolveContact(final String remoteUri,final String remoteDisplayName)
    {
        // Hashtable rejects null keys and values, so both remoteUri and the contact resolved for
        // it must be non-null. Since the key ignores the display name, a contact first resolved
        // without a name, for example a group participant, is reused for later entries with the
        // same uri.
        Contact contact = contactCache.get(remoteUri);

        if (contact == null) {
            Uri uri = new Uri(remoteUri, remoteDisplayName);
            contact = ContactHelper.getContactByAndroidUri(contentResolver, uri);
            contactCache.put(remoteUri, contact);
        }

        return contact;
    }

    private void writeGroupChats(ArrayList<GroupChatEntry> allGroupChat, BufferedWriter buff)throws IOException
    {

        // This map is queried only for the log line; its contents are not used.
        Log.log("HistoryChatBackup writeGroupChat listParticipantsAllGroupChat size:" + HistoryHandler.getGroupParticipantsMap(contentResolver,myselfUri).size());

        String chatTitle = context.getString(R.string.chat_history_tab2_name_short) + " ";
        buff.write("<h1>" + chatTitle+ "</h1>");
        buff.write("<br>");

        buff.newLine();
        if (allGroupChat == null || allGroupChat.size() == 0) {
            buff.write(context.getString(R.string.service_settings_empty));
        } else {

            for ( GroupChatEntry item : allGroupChat) {

                // Target for the href that writeGroupChatTableOfContents builds from the same
                // session id.
                buff.write("<a name=\"" + escapeHtml(item.sessionId)+ "\" />");
                buff.newLine();
                if (item.subject != null && !item.subject.equals("")) {

                    buff.write("<b>" + context.getString(R.string.chat_history_tab2_name_short) + ":" + escapeHtml(item.subject) + "</b><br>");

                } else {
                    buff.write("<b>" + context.getString(R.string.chat_history_tab2_name_short) + ": " + context.getString(R.string.email_no_subject) + "</b><br>");

                }

                buff.newLine();

                //********* GET PARTICIPANTS **************
                List<GroupChatParticipantEntry> listParticipants = HistoryHandler.getGroupParticipants(contentResolver, item.sessionId);

                // When the participant query returns null, the participant line is left out but
                // the messages are still written.
                if (listParticipants != null) {

                    Log.log("HistoryChatBackup writeGroupChat listParticipants size:" + listParticipants.size());

                    int nbParticipant = listParticipants.size();
                    // Zero or one participant both take the singular label.
                    if (listParticipants.size() <= 1) {
                        buff.write("<b>" + context.getString(R.string.email_participant_singular) + ": ");
                    } else {
                        buff.write("<b>" + context.getString(R.string.email_participant_plurial) + ": ");
                    }


                    for (GroupChatParticipantEntry participant : listParticipants) {

                        final Contact c = resolveContact(participant.uri, null);
                        buff.write(escapeHtml(c.displayName));
                        // Counts down from the list size, so commas go after every name but the
                        // last; three participants print as "A,B,C".
                        if(--nbParticipant !=0)
                        {
                            buff.write(",");
                        }
                    }

                    buff.write("</b><br><br>");
                    buff.newLine();
                }

                //********* GET MESSAGES + FILE TRANSFERS **************
                ArrayList<HistoryEntry> listEntryGroupChat = ChatHistoryHandler.getHistoryService().getAllGroupHistory(item.sessionId);

                for (int i =  listEntryGroupChat.size()-1 ; i>=0; i--)
                {
                    HistoryEntry entry = listEntryGroupChat.get(i);
                    if (null!=entry) {
                        writeMessage(entry ,buff);
                    }
                }

                buff.write("<br><br>");
            }

        }
    }


    public void shareBackupFile(File file, boolean fromService) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("plain/text");
        String path = "file://" + file.getAbsolutePath();
        shareIntent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse(path));

        // Starting an activity from a non-activity context such as a service requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (fromService) {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(shareIntent);
    }
}
