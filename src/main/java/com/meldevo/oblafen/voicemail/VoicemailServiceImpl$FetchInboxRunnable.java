/*
 * Refreshes the service's cached inbox on a scheduler thread while holding the service's monitor.
 * When the cache already has mail, it asks the server only for mail newer than the first cached
 * entry. Otherwise it downloads the whole box. Fetched mail is placed ahead of the cached entries,
 * and listeners are told how many unread messages arrived. A null reply (HTTP 204) or an
 * IOException leaves the cache as it was, and the IOException is logged.
 */
package com.meldevo.oblafen.voicemail;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import oblafen.voicemail.Voicemail;

class VoicemailServiceImpl$FetchInboxRunnable extends RunnableTask {
    private final VoicemailServiceImpl vc;
    VoicemailServiceImpl$FetchInboxRunnable(VoicemailServiceImpl vc) {
        this.vc = vc;
    }
    @Override
    public void doRun() {
        try {
            // Locking the service object serializes this refresh with the service's synchronized
            // methods that read or replace inbox, such as getFolder and downloadFolder.
            synchronized(this.vc) {
                long since = -1L;
                if ((this.vc.inbox != null) && (this.vc.inbox.size() > 0)) {
                    // newest mail first, so only fetch what came after it
                    Voicemail first = this.vc.inbox.get(0);
                    // created is in milliseconds because parseVoicemail multiplied the server's
                    // seconds by 1000, so dividing turns it back. Example: 5000123 gives since
                    // 5000.
                    since = first.created / 1000L;
                }
                ArrayList newMails = this.vc.getBox("inbox", since);
                if (newMails != null) {
                    int unreadCount = 0;
                    // since stays -1 only when the cache was null or empty, so the reply is the
                    // full box and replaces the cache outright.
                    if (since < 0L) {
                        this.vc.inbox = newMails;
                        // getUnreadMailCount is synchronized on the same service, and the lock is
                        // re-entrant, so this call does not block.
                        unreadCount = this.vc.getUnreadMailCount();
                    } else {
                        Iterator newMailIterator = newMails.iterator();
                        Voicemail mail;
                        while (newMailIterator.hasNext()) {
                            mail = (Voicemail)newMailIterator.next();
                            if (!mail.wasRead) {
                                ++unreadCount;
                            }
                        }
                        // Appending the old cached mail after the fetched mail keeps the
                        // newest-first order. The fetched list then becomes the cache.
                        for (Iterator inboxIterator = this.vc.inbox.iterator(); inboxIterator.hasNext(); ) {
                            mail = (Voicemail)inboxIterator.next();
                            newMails.add(mail);
                        }
                        this.vc.inbox = newMails;
                    }
                    // Listeners hear nothing when no unread mail arrived.
                    if (unreadCount > 0) {
                        this.vc.fireNewVoicemailEvent(unreadCount);
                    }
                }
            }
        } catch (IOException ioe) {
            Log.logException(ioe, new String[]{"VoicemailServiceImpl: FetchInboxTask: exception"});
        }
    }
}
