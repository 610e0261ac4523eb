/*
 * Keeps one process-wide handler whose construction registers a history listener with the Oblafen
 * controller's listener manager. It also holds the notification state (type, badge count, mode,
 * flags) that this listener reads when it plays alerts. Static helpers fetch the history service,
 * split call-list entry content and compare two entries. init has to run, once OblafenController
 * is available, before getInstance can return anything but null.
 */
package com.meldevo.portal.controllers;

import com.meldevo.utils.Log;

import oblafen.OblafenException;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.history.HistoryService;

public class ChatHistoryHandler {
	private static ChatHistoryHandler instance;
	/**
	 * The listener receives this handler so it can read count and notificationType, and can
	 * overwrite notificationType.
	 */
	private final HistoryListener historyListener = new ChatHistoryListener(this);
	
	private int flags;
	private int mode;
	
	
	/**
	 * These are package-private so ChatHistoryListener can read them directly.
	 */
	int notificationType;
	int count;

	private ChatHistoryHandler() {
		// register with the global Oblafen listener as history handler
		ListenerManager listener = OblafenController.getInstance().getListener();
		listener.addHistoryListener(historyListener);
	}
	
	/**
	 * Every call creates a new handler, and that handler registers a listener of its own.
	 */
	public static void init() {
		instance = new ChatHistoryHandler();
	}
	
	/**
	 * get ChatHistoryHandler instance
	 * @return ChatHistoryHandler
	 */
	public static ChatHistoryHandler getInstance() {
		return instance;
	}
	
	public void setState(int notificationType, int mode, int badge, int flags)
	{
		this.notificationType=notificationType;
		this.mode=mode;
		// The badge value is stored in count.
		this.count=badge;
		this.flags=flags;
	}
	
	
	/**
	 * Get handle to history service
	 */
	public static HistoryService getHistoryService() {
		// Returns null when the lookup throws OblafenException.
		HistoryService service;
		try {
			OblafenController controller = OblafenController.getInstance();
			service = (HistoryService) controller.getService2("history");
		} catch (OblafenException e) {
			Log.logError(e, "ChatHistoryHandler: getService: failed to get history service");
			return null;
		}
		return service;
	}
	
	/**
	 * Parse entry content into fields of a 'call list' entry
	 */
	public static String[] splitEntryFields(HistoryEntry entry) {
	    // For example, content "a,b,c" gives three fields, and "a,b," gives two because split
	    // drops trailing empty strings. Other entry types and null content give an empty array.
	    if (entry.type == HistoryEntry.TYPE_12 && entry.content != null) {
    		return entry.content.split(",");
	    }
	    return new String[0];
	}
	
    public static boolean isSameEntry(HistoryEntry lhs, HistoryEntry rhs) {
        if (lhs == null || rhs == null) {
            return false;
        }

        if (lhs.rowId != rhs.rowId || lhs.type != rhs.type) {
            return false;
        }

        if (lhs.outgoing != rhs.outgoing) {
            return false;
        }

        // A field that is null on lhs is not compared at all. The check is therefore one-sided: a
        // null messageId on lhs matches any messageId on rhs.
        if (lhs.messageId != null && !lhs.messageId.equals(rhs.messageId)) {
            return false;
        }

        if (lhs.remoteUri != null && !lhs.remoteUri.equals(rhs.remoteUri)) {
            return false;
        }

        if (lhs.content != null && !lhs.content.equals(rhs.content)) {
            return false;
        }
        return true;
    }
}
