/*
 * Holds one row of the chat history list, wrapping either a one-to-one HistoryEntry or a
 * GroupChatEntry, with isGroupChat telling which. loadData fills the display fields once: it looks
 * up the contact, works out RCS capability through the app-wide uid registry, builds the message
 * text and date label, and reads the unread count. For group items loadData only marks the item
 * loaded, so their display fields keep their defaults.
 */
package com.meldevo.beam.models;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.oblafen.service.CapabilityFilter;
import com.meldevo.avatar.NotificationsHelper;
import com.meldevo.beam.ChatHistoryScreen;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.adapter.ConversationRowAdapter;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.utils.Log;

import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

public class ChatHistoryListItem {
    public boolean isGroupChat;
    /**
     * Set only for one-to-one items; null when the item wraps a GroupChatEntry.
     */
    public HistoryEntry chatEntry;
    public GroupChatEntry groupChatEntry;
    public Spannable content;
    public boolean hasEmoticon;
    public boolean multiLine;
    public String dateText;
    public Contact contact;
    public boolean hasRcsCap;
    public int unreadMsgCount;
    /**
     * Stays null unless a positive unread count was read, so a zero count shows no text.
     */
    public String unreadMsgCountText;
    private boolean isLoaded;

    public ChatHistoryListItem(HistoryEntry chatEntry) {
        this.chatEntry = chatEntry;
        this.isGroupChat = false;
    }

    public ChatHistoryListItem(GroupChatEntry groupChatEntry) {
        this.groupChatEntry = groupChatEntry;
        this.isGroupChat = true;
    }

    /**
     * Loads the item data; does nothing if the data is already loaded.
     */
    public void loadData(Context context, ChatHistoryScreen chatHistoryScreen) {
        if (isLoaded) return;
        // The flag is set before any lookup, so a load that throws part-way is not tried again on
        // a later call.
        isLoaded = true;

        if (!isGroupChat) {
            // With a screen, the contact comes from ChatHistoryScreen's static lookup; without
            // one, it comes from ConversationRowAdapter's.
            if (chatHistoryScreen != null) {
                contact = ChatHistoryScreen.getContact(context, chatEntry.remoteUri, chatEntry.remoteDisplayName);
            } else {
                contact = ConversationRowAdapter.getContact(context, chatEntry.remoteUri, chatEntry.remoteDisplayName);
            }

            // A uid already registered with BeamApp counts as RCS-capable without querying the
            // contact URIs.
            if (BeamApp.getInstance().isUidRegistered(contact.uid)) {
                hasRcsCap = true;
            } else {
                try {
                    List<Uri> contUris = ContactHelper.getContactUris(context.getContentResolver(), contact);
                    // Only URIs with HAS_RCSE count; a null or empty result
                    // means no RCS capability.
                    List<Uri> uris = CapabilityFilter.filterUris(contUris, Buddy.HAS_RCSE);
                    hasRcsCap = uris != null && uris.size() > 0;
                    Log.log("ChatHistoryListItem: loadData: hasRCSCap=", hasRcsCap);
                    if (hasRcsCap) {
                        // Registering the uid lets later items for the same contact skip the URI
                        // query; the uid is passed as both arguments.
                        BeamApp.getInstance().registerUid(contact.uid, contact.uid);
                    }
                } catch (final Exception e) {
                    // On failure hasRcsCap keeps its default of false.
                    e.printStackTrace();
                }
            }


            // multiLine is left false when there is no content.
            if (chatEntry.content == null) {
                hasEmoticon = false;
                content = null;
            } else {
                // Content that matches a sticker is built as rich text by ActivityTracker; any
                // other content is wrapped as plain spannable text.
                hasEmoticon = NotificationsHelper.matchesSticker(chatEntry.content);
                multiLine = chatEntry.content.indexOf('\n') > -1;
                if (hasEmoticon) {
                    content = ActivityTracker.getRichText(context, chatEntry.content);
                } else {
                    content = new SpannableString(chatEntry.content);
                }
            }

            dateText = UiCommons.getHistoryEntryDayOrDate(context, chatEntry);

            // Unread counts are read only when a screen is given and BeamApp is absent or does not
            // set hideUnreadCount.
            if (BeamApp.getInstance() == null || !BeamApp.getInstance().hideUnreadCount) {
                if (chatHistoryScreen != null) {
                    unreadMsgCount = chatHistoryScreen.getUnreadCount(this);
                    if (unreadMsgCount > 0) {
                        unreadMsgCountText = String.valueOf(unreadMsgCount);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "ChatHistoryListItem{" +
                "isGroupChat=" + isGroupChat +
                ", chatEntry=" + chatEntry +
                ", groupChatEntry=" + groupChatEntry +
                ", content=" + content +
                ", hasEmoticon=" + hasEmoticon +
                ", dateText='" + dateText + '\'' +
                ", contact=" + contact +
                ", hasRcsCap=" + hasRcsCap +
                ", unreadMsgCount=" + unreadMsgCount +
                ", unreadMsgCountText='" + unreadMsgCountText + '\'' +
                ", isLoaded=" + isLoaded +
                '}';
    }
}
