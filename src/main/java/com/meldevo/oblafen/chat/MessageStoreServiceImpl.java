/*
 * Connects a native message-store sync engine to the app's local history and notifications. The
 * constructor attaches this object and the client to the native layer. startSync throttles
 * requests using a configured minimum delay and runs a single shared SyncTask, which loads the
 * contact cache if needed and then calls nativeStartSync. Private handlers turn incoming chat
 * messages, group messages, delivery updates, participant changes, deletions and call records into
 * HistoryHandler or history-service writes, send delivered notifications and tell the
 * MessageStoreManager. A partial wake lock is held from sync start until completion, failure or a
 * five-minute timer. onInit must run before the handlers, and onSignIn before any manager
 * notification.
 */
package com.meldevo.oblafen.chat;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.beam.UiCommons;
import com.meldevo.beam.contacts.ContactCache;
import com.meldevo.beam.cache.ContactCacheEntry;
import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.ft2.FileTransferSerializedServiceImpl;
import com.meldevo.oblafen.history.HistoryServiceImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.CallExtra;
import com.meldevo.beam.lookup.CallHistoryHelper;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.MessageStoreManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.StringUtils;
import com.meldevo.utils.TaskScheduler;

import java.util.HashMap;
import java.util.TimerTask;
import java.util.Vector;

import oblafen.Uri;
import oblafen.chat.MessageStoreListener;
import oblafen.chat.MessageStoreService;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

import org.json.JSONObject;

public class MessageStoreServiceImpl
        extends InternalService
        implements MessageStoreService
{
    /**
     * Runs nativeInit once, when the class is initialised, so it always happens before any
     * constructor calls nativeAttach.
     */
    static
    {
        nativeInit();
    }

    /**
     * Five minutes in milliseconds. If a sync neither completes nor fails,
     * AutoReleaseLockTimerTask releases the wake lock after this delay.
     */
    private static final long AUTO_LOCK_RELEASE_DELAY = 300000;

    /**
     * Passes this object and the client to nativeAttach. The sibling services are resolved later,
     * in onInit, and the context is kept for the wake lock and for SyncTask's contact lookup.
     */
    public MessageStoreServiceImpl(OblafenClientImpl client)
    {
        super(client);
        nativeAttach(this, client);

        this.context = client.getContext();
    }

    @Override
    public String getName()
    {
        // Fixed identifier this service reports to the client, in the same string-key style onInit
        // uses to look up the other services.
        return "message_store";
    }

    @Override
    public void onInit(OblafenClientImpl client)
    {
        Log.logToSinks("MessageStoreServiceImpl: onInit");
        // Each result is cast to its concrete class, so a service registered under one of these
        // keys with another type throws ClassCastException here. The handlers below dereference
        // historyService, rcsGroupChatService and rcsMessagingService without checking for null,
        // so they depend on this having run.
        this.ftService = (FileTransferSerializedServiceImpl)client.getService("ft2");
        this.historyService = (HistoryServiceImpl)client.getService("history");
        this.rcsGroupChatService = (RcsGroupChatServiceImpl)client.getService("groupchat");
        this.rcsMessagingService = (RcsMessagingServiceImpl)client.getService("chat");
    }

    @Override
    public void onProvisioned()
    {
        Log.logToSinks("MessageStoreServiceImpl: onProvisioned");
    }

    @Override
    public void onSignIn()
    {
        try
        {
            Log.logToSinks("MessageStoreServiceImpl: onSignIn: ");
            // A manager is fetched on every sign-in, then registered with the listener registry
            // and started. Any exception is only printed, which can leave the field null; most
            // handlers check for that before notifying.
            this.messageStoreManager = ServiceLocator.getInstance().getMessageStoreManager(this.oblafenClient.getContext());
            if (this.messageStoreManager != null)
            {
                ServiceLocator.getInstance().getListenerRegistry().addListener(this.messageStoreManager);
                this.messageStoreManager.start();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSignOut()
    {
        Log.logToSinks("MessageStoreServiceImpl: onSignOut");
        // The manager is taken out of the registry but the field is kept. Handlers that run after
        // sign-out still call its notify methods.
        if (this.messageStoreManager != null) {
            ServiceLocator.getInstance().getListenerRegistry().removeListener(this.messageStoreManager);
        }
    }

    @Override
    public void terminate()
    {
        Log.logToSinks("MessageStoreServiceImpl: terminate");
        // Listeners are dropped before nativeDetach, so nothing registered here hears about work
        // done during detach.
        this.listeners.clear();
        nativeDetach(this);
    }

    @Override
    public void onConnectionStateChanged(int connectionState)
    {
        Log.logToSinks("MessageStoreServiceImpl: onConnectionStateChanged: connectionState=", Integer.valueOf(connectionState));
    }

    @Override
    public void addListener(MessageStoreListener listener)
    {
        // The contains check skips a listener that is already registered, so each listener is
        // notified once per event.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            return;
        }
    }

    @Override
    public void removeListener(MessageStoreListener listener)
    {
        // Removing a listener that was never added does nothing.
        this.listeners.remove(listener);
    }

    /**
     * Fallback for a sync that never reports completion or failure. Running it when the lock has
     * already been released is a no-op, because releasePowerLock checks for null.
     */
    private class AutoReleaseLockTimerTask
            extends TimerTask
    {
        AutoReleaseLockTimerTask() {}

        @Override
        public void run()
        {
            Log.logToSinks("MessageStoreServiceImpl: AutoReleaseLockTimerTask: run: releasePowerLock");
            MessageStoreServiceImpl.this.releasePowerLock();
        }
    }

    @Override
    public void startSync()
    {
        // Sync starts only when the client reports connection state 256. In any other state the
        // method returns without running or scheduling anything.
        int connectionState = this.oblafenClient.getConnectionState();
        Log.logToSinks("MessageStoreServiceImpl: startSync: connectionState=", Integer.valueOf(connectionState));
        if (connectionState == 256)
        {
            // Example: config "30" gives 30000 ms. If the last sync began 10000 ms ago, 10000 <
            // 30000, so the task is scheduled for the full 30000 ms, not the remaining 20000. With
            // 0 or no config, every call runs at once.
            int MIN_DELAY_CONFIG = getMinDelayMillis();
            long timeDiff = System.currentTimeMillis() - this.lastSyncTimestamp;
            Log.logToSinks("MessageStoreServiceImpl: startSync: timeDiff=", Long.valueOf(timeDiff), ", MIN_DELAY_CONFIG=", Integer.valueOf(MIN_DELAY_CONFIG));
            boolean delayOrIgnoreSync = (MIN_DELAY_CONFIG > 0) && (timeDiff < MIN_DELAY_CONFIG);
            Log.logToSinks("MessageStoreServiceImpl: startSync: delayOrIgnoreSync=", Boolean.valueOf(delayOrIgnoreSync));
            if (delayOrIgnoreSync)
            {
                Log.logToSinks("MessageStoreServiceImpl: startSync: syncScheduled=", Boolean.valueOf(this.syncScheduled));
                // syncScheduled allows at most one delayed run to be pending. Further calls inside
                // the window are dropped until SyncTask clears the flag.
                if (!this.syncScheduled)
                {
                    Log.logToSinks("MessageStoreServiceImpl: startSync: schedule sync later");
                    TaskScheduler.schedule(this.syncTask, MIN_DELAY_CONFIG);
                    this.syncScheduled = true;
                }
                else
                {
                    Log.logToSinks("MessageStoreServiceImpl: startSync: too soon: SyncTask already running: Ignore");
                }
            }
            else
            {
                // Outside the throttle window, the same SyncTask is handed to
                // TaskScheduler.execute without a delay, and syncScheduled is not set.
                TaskScheduler.execute(this.syncTask, 0);
            }
        }
    }

    /**
     * The timestamp is taken before nativeStartSync, so startSync measures its throttle window
     * from the start of the last sync, not its end.
     */
    final void syncNow()
    {
        this.lastSyncTimestamp = System.currentTimeMillis();
        Log.logToSinks("MessageStoreServiceImpl: syncNow: nativeStartSync");
        nativeStartSync();
    }

    /**
     * Reads the delay in seconds and returns milliseconds, for example "5" gives 5000. A missing
     * key gives 0. Text that is not a number throws NumberFormatException, which is caught, so it
     * also gives 0. Values above 2147483 overflow the int multiplication.
     */
    private int getMinDelayMillis()
    {
        try
        {
            String config = this.oblafenClient.getConfig("MessageStore.ImapMinDelay");
            if (config != null)
            {
                int config_value = Integer.parseInt(config);
                return config_value * 1000;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Takes a snapshot of the Vector, so a listener that adds or removes listeners during a
     * callback does not disturb the loop in progress.
     */
    private MessageStoreListener[] getListeners()
    {
        return this.listeners.toArray(new MessageStoreListener[this.listeners.size()]);
    }

    private boolean isNewMessage(String messageId)
    {
        Boolean isNewMessage = Boolean.valueOf(false);
        if (TextUtils.isEmpty(messageId))
        {
            isNewMessage = Boolean.valueOf(true);
        }
        else
        {
            try
            {
                try
                {
                    isNewMessage = Boolean.valueOf(!HistoryHandler.messageExists(this.oblafenClient.getContentResolver(), messageId));
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
                return isNewMessage.booleanValue();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return isNewMessage.booleanValue();
    }

    /**
     * Rejects data in three steps: any empty field, then neither side matching the local user,
     * then either side being a blocked URI. Example: from = local user, to = a contact, non-empty
     * body, nobody blocked gives true. The same data with the contact blocked gives false.
     */
    private boolean isMessageStoreDataValid(String from, String to, String body)
    {
        Log.logToSinks("MessageStoreServiceImpl: isMessageStoreDataValid: from=", from, ", to=", to, ", body=", body);

        if ((TextUtils.isEmpty(body)) || (TextUtils.isEmpty(from)) || (TextUtils.isEmpty(to)))
        {
            Log.logToSinks("MessageStoreServiceImpl: isMessageStoreDataValid : empty field found!");
            return false;
        }

        String localUserUri = this.oblafenClient.getLocalUserUri();
        Uri fromUri = new Uri(from);
        Uri toUri = new Uri(to);

        // Only traffic where the local user is the sender or the recipient is stored, as judged by
        // Uri.matches.
        if ((!fromUri.matches((Object)localUserUri)) && (!toUri.matches((Object)localUserUri)))
        {
            Log.logToSinks("MessageStoreServiceImpl: isMessageStoreDataValid: ignore, myself URI is not found: ", localUserUri);
            return false;
        }

        if ((this.rcsMessagingService.isBlockedUri(from)) || (this.rcsMessagingService.isBlockedUri(to)))
        {
            Log.logToSinks("MessageStoreServiceImpl: isMessageStoreDataValid: found a blocked number!");
            return false;
        }

        return true;
    }

    /**
     * Sends a delivered notification only when the entry reports flag 2. Group entries are routed
     * by content2, the conversation id, together with the sender; one-to-one entries use only the
     * remote URI. Both kinds use the entry's message id.
     */
    private void markMessageAsDelivered(HistoryEntry entry)
    {
        Object[] arrayOfObject1 = new Object[1];
        arrayOfObject1[0] = "MessageStoreServiceImpl: markMessageAsDelivered";Log.log(arrayOfObject1);

        boolean sendDeliveredNotification = entry.hasFlag(2);

        Object[] arrayOfObject2 = new Object[2];
        arrayOfObject2[0] = "MessageStoreServiceImpl: markMessageAsDelivered: sendDeliveredNotification=";arrayOfObject2[1] = Boolean.valueOf(sendDeliveredNotification);Log.log(arrayOfObject2);

        if (sendDeliveredNotification)
        {
            boolean isGroupChatMessage = entry.isGroupChat();

            Object[] arrayOfObject3 = new Object[2];
            arrayOfObject3[0] = "MessageStoreServiceImpl: markMessageAsDelivered: isGroupChatMessage=";arrayOfObject3[1] = Boolean.valueOf(isGroupChatMessage);Log.log(arrayOfObject3);

            if (isGroupChatMessage) {
                this.rcsGroupChatService.markMessageAsDelivered(entry.content2, entry.remoteUri, entry.messageId);
            } else {
                this.rcsMessagingService.markMessageAsDelivered(entry.remoteUri, entry.messageId);
            }
        }
    }

    /**
     * synchronized so that two updates for the same message cannot interleave their read, change
     * and write of the stored entry. An unknown msgId is ignored.
     */
    private synchronized void onIMDNUpdated(String msgId, int imdn, int requestedNotification, String[] uris, String[] statuses)
    {
        Log.log("MessageStoreServiceImpl: onIMDNUpdated: msgId=", msgId, ", imdn=", Integer.valueOf(imdn), ", requestedNotification=", Integer.valueOf(requestedNotification));

        HistoryEntry entry = this.historyService.getHistoryEntryById(msgId);
        if (entry != null)
        {
            this.historyService.logImdnDebug(entry, imdn, msgId);

            // Bits are only ever added, so a later update cannot clear a status recorded earlier.
            entry.imdnFlags |= imdn;

            // Once the entry reports flag 32, its stored disposition flags are kept and the
            // requested value is ignored.
            if (!entry.hasFlag(32))
            {
                entry.dispositionFlags = requestedNotification;
            }

            // content7 has to be rewritten with the per-participant statuses before
            // getGroupDeliveryState reads it. The state is merged in only when the group's info is
            // known.
            if (entry.isGroupChat())
            {
                String updatedJson = UiCommons.updateDeliveryStatusJson(entry.content7, uris, statuses, new Uri(this.oblafenClient.getLocalUserUri()).getUser());
                entry.content7 = updatedJson;
                Log.logToSinks("MessageStoreServiceImpl: onIMDNUpdated: content7=", entry.content7);

                RcsGroupChatInfo rcsGroupChatInfo = this.rcsGroupChatService.getGroupChatInfo(entry.content2);
                if (rcsGroupChatInfo != null)
                {
                    int participantsCount = rcsGroupChatInfo.getParticipants().size();
                    int code = UiCommons.getGroupDeliveryState(participantsCount, entry.content7);
                    entry.imdnFlags |= code;
                }
            }
            this.historyService.updateHistoryEntry(entry);
        }
    }

    /**
     * The body is always decoded as text/plain. Both URIs are reformatted before validation, so
     * the check and the direction test see the same forms that get stored.
     */
    private void onNewMessage(String messageId, String from, String to, long date, byte[] body, int dispositionFlags, int imdn)
    {
        String message = OblafenClientImpl.readTextFromBytes("text/plain", body);
        try
        {
            Log.logToSinks("MessageStoreServiceImpl: onNewMessage: messageId=", messageId, ", from=", from, ", to=", to, ", body=", body, ", message=", message, ", date=", Long.valueOf(date), ", dispositionFlags=", Integer.valueOf(dispositionFlags), ", imdn=", Integer.valueOf(imdn));

            from = this.oblafenClient.reformatUri(from);
            to = this.oblafenClient.reformatUri(to);

            if (!isMessageStoreDataValid(from, to, message)) {
                return;
            }

            Uri uri = new Uri(from);
            String localUserUri = this.oblafenClient.getLocalUserUri();
            // Direction comes from the sender. Example: from = local user, to = B gives outgoing
            // with remoteUri B. from = B, to = local user gives incoming with remoteUri B.
            boolean isOutgoing = uri.matches((Object) localUserUri);

            String remoteUri = isOutgoing ? to : from;

            HistoryEntry entry = new HistoryEntry();
            entry.type = HistoryEntry.TYPE_0;
            entry.outgoing = isOutgoing;
            entry.remoteUri = remoteUri;
            entry.messageId = messageId;
            entry.content = message;
            entry.timestamp = date;
            entry.imdnFlags |= imdn;
            entry.dispositionFlags = dispositionFlags;
            // hasFlag is evaluated after both flag fields are filled in. Outgoing entries are
            // always visible; incoming ones are hidden when flag 8 is reported.
            entry.visible = (isOutgoing) || (!entry.hasFlag(8));

            long addedRowId = HistoryHandler.addChatEntry(this.oblafenClient.getContentResolver(), localUserUri, remoteUri, entry);
            Log.logToSinks("MessageStoreServiceImpl: onNewMessage: remoteUri=", remoteUri, ", isOutgoing=", Boolean.valueOf(isOutgoing), ", addedRowId=", Long.valueOf(addedRowId));
            // A negative row id skips delivery marking and notifications, and leaves
            // lastOnNewMessageThreadId unchanged.
            if (addedRowId > -1L)
            {
                markMessageAsDelivered(entry);
                if (this.messageStoreManager != null)
                {
                    this.messageStoreManager.notifyHistoryChanged(entry);

                    // notifyNewMessage fires only when the conversation changes. Three messages
                    // from B in a row give one notifyNewMessage and three notifyHistoryChanged
                    // calls; B, C, B gives three of each.
                    boolean equalsLastThreadId = (this.lastOnNewMessageThreadId != null) && (this.lastOnNewMessageThreadId.equals(remoteUri));
                    if (!equalsLastThreadId)
                    {
                        // isForCurrentScreen is true when the remote URI equals the id set through
                        // setCurrentOpenedConversationId.
                        boolean isForCurrentScreen = (remoteUri != null) && (remoteUri.equals(this.currentOpenedConversationId));
                        this.messageStoreManager.notifyNewMessage(isForCurrentScreen);
                    }
                }
                // The thread id is updated even when no manager is present, so the first
                // notification after sign-in still compares against earlier traffic.
                this.lastOnNewMessageThreadId = remoteUri;
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * Group variant. Messages are keyed by contribId rather than by remote URI, and validation
     * passes the local user as the recipient.
     */
    private void onNewGroupMessage(String contribId, String senderUri, String senderName, String contentType, byte[] body, String msgId, int dispositionFlags, int imdn, long timestamp, String[] imdnUris, String[] imdnStatuses)
    {
        try
        {
            String messageBody = OblafenClientImpl.readTextFromBytes(contentType, body);

            Log.logToSinks("MessageStoreServiceImpl: onNewGroupMessage: msgId=", msgId, ", senderUri=", senderUri, ", contribId=", contribId, ", messageBody=", messageBody, ", timeStamp=", Long.valueOf(timestamp));

            senderUri = this.oblafenClient.reformatUri(senderUri);
            String localUserUri = this.oblafenClient.getLocalUserUri();
            if (!isMessageStoreDataValid(senderUri, localUserUri, messageBody)) {
                return;
            }

            // The participant's display name is updated before the content-type filter, so
            // messages that are not text still refresh names even though they are not stored.
            String displayName = StringUtils.toDisplayName(senderName);
            if (displayName != null)
            {
                this.rcsGroupChatService.updateParticipantDisplayName(contribId, senderUri, displayName);
            }

            // This is a case-insensitive substring test, so "text/plain; charset=utf-8" passes and
            // "image/png" returns here.
            if (contentType.toLowerCase().indexOf("text/plain") == -1)
            {
                return;
            }

            // Only carriage returns are removed: "a\r\nb" becomes "a\nb".
            String message = messageBody.replace("\r", "");

            boolean isOutgoing = new Uri(senderUri).matches((Object)localUserUri);

            HistoryEntry entry = new HistoryEntry(message, HistoryEntry.TYPE_9);
            // content2 carries the conversation id that markMessageAsDelivered and onIMDNUpdated
            // later use to route group entries.
            entry.content2 = contribId;
            entry.messageId = msgId;
            entry.outgoing = isOutgoing;
            entry.remoteUri = senderUri;
            entry.remoteDisplayName = displayName;
            entry.timestamp = timestamp;
            entry.imdnFlags |= imdn;
            entry.dispositionFlags = dispositionFlags;
            entry.visible = (isOutgoing) || (!entry.hasFlag(8));

            // Initial per-participant statuses are merged into content7 before the group delivery
            // state is derived from it, in the same order as onIMDNUpdated.
            String updatedJson = UiCommons.updateDeliveryStatusJson(entry.content7, imdnUris, imdnStatuses, new Uri(localUserUri).getUser());
            entry.content7 = updatedJson;
            Log.logToSinks("MessageStoreServiceImpl: onNewGroupMessage: content7=", entry.content7);

            RcsGroupChatInfo rcsGroupChatInfo = this.rcsGroupChatService.getGroupChatInfo(contribId);
            if (rcsGroupChatInfo != null)
            {
                int participantsCount = rcsGroupChatInfo.getParticipants().size();

                int code = UiCommons.getGroupDeliveryState(participantsCount, entry.content7);
                entry.imdnFlags |= code;
            }

            long addedRowId = HistoryHandler.addChatEntry(this.oblafenClient.getContentResolver(), localUserUri, senderUri, entry);

            // Runs whatever the insert result, so the group conversation entry is handled even
            // when the message row was not added.
            this.rcsGroupChatService.reCreateGroupChatEntryIfNecessary(contribId, false, timestamp);

            Object[] arrayOfObject1 = new Object[6];
            arrayOfObject1[0] = "MessageStoreServiceImpl: onNewGroupMessage: senderUri=";
            arrayOfObject1[1] = senderUri;
            arrayOfObject1[2] = ", isOutgoing=";
            arrayOfObject1[3] = Boolean.valueOf(isOutgoing);
            arrayOfObject1[4] = ", addedRowId=";
            arrayOfObject1[5] = Long.valueOf(addedRowId);
            Log.logToSinks(arrayOfObject1);

            if (addedRowId > -1L)
            {
                markMessageAsDelivered(entry);
                if (this.messageStoreManager != null)
                {
                    this.messageStoreManager.notifyHistoryChanged(entry);

                    // Uses its own last-thread field, so one-to-one and group traffic do not
                    // suppress each other's new-message notifications.
                    boolean equalsLastThreadId = (this.lastOnNewGroupMessageThreadId != null) && (this.lastOnNewGroupMessageThreadId.equals(contribId));
                    if (!equalsLastThreadId)
                    {
                        boolean isForCurrentScreen = (contribId != null) && (contribId.equals(this.currentOpenedConversationId));
                        this.messageStoreManager.notifyNewMessage(isForCurrentScreen);
                    }
                }
                this.lastOnNewGroupMessageThreadId = contribId;
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * Stores a participant change as a status row through addGroupStatusMessageToHistory; the
     * message id and timestamp are passed through unchanged.
     */
    private void onGroupChatParticipantStatusMessage(String contribId, String msgId, String participantUri, int participantChangeType, long timestamp)
    {
        Log.logToSinks("MessageStoreServiceImpl: onGroupChatParticipantStatusMessage: contribId=", contribId, " msgId=", msgId, " participantUri=", participantUri, " type=", Integer.valueOf(participantChangeType));

        addGroupStatusMessageToHistory(contribId, msgId, participantUri, participantChangeType, timestamp);
    }

    /**
     * HistoryHandler builds the entry. If it returns null, nothing is added. The row is added
     * through the history service under the participant's URI.
     */
    private void addGroupStatusMessageToHistory(String contribId, String msgId, String remoteUri, int participantChangeType, long timestamp)
    {
        Log.logToSinks("MessageStoreServiceImpl: addGroupStatusMessageToHistory: contribId=", contribId, ", msgId=", msgId, ", remoteUri=", remoteUri, ", participantChangeType=", Integer.valueOf(participantChangeType), ", timestamp=", Long.valueOf(timestamp));
        if (this.oblafenClient == null)
        {
            Log.logToSinks("MessageStoreServiceImpl: addGroupStatusMessageToHistory: oblafenClient=null , ignore");
            return;
        }
        String localUserUri = this.oblafenClient.getLocalUserUri();
        HistoryEntry entry = HistoryHandler.createGroupStatusMessageEntry(this.oblafenClient.getContentResolver(), contribId, msgId, remoteUri, participantChangeType, localUserUri, timestamp);
        if (entry != null) {
            this.historyService.addToHistory(remoteUri, entry);
        }
    }

    /**
     * Acquires the wake lock, arms a five-minute release timer, then notifies listeners. Each
     * listener has its own try, so one that throws does not stop the rest.
     */
    private void onSyncStarted(int info)
    {
        try
        {
            Log.logToSinks("MessageStoreServiceImpl: onSyncStarted: info=", Integer.valueOf(info));

            acquireLock();

            // A new timer is armed on every call, even when acquireLock found a lock already held.
            final TimerTask timerTask = new AutoReleaseLockTimerTask();
            TaskScheduler.getTimer().schedule(timerTask, AUTO_LOCK_RELEASE_DELAY);

            MessageStoreListener[] listeners = getListeners();
            for (MessageStoreListener listener : listeners) {
                try
                {
                    listener.onSyncStarted();
                }
                catch (Throwable throwable)
                {
                    throwable.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Duplicates are removed before listeners hear of completion, so they read the cleaned
     * history. A listener that throws ends the loop, but finally still releases the lock.
     */
    private void onSyncCompleted()
    {
        try
        {
            Log.logToSinks("MessageStoreServiceImpl: onSyncCompleted");

            deleteDuplicates();

            MessageStoreListener[] listeners = getListeners();
            for (MessageStoreListener listener : listeners) {
                listener.onSyncCompleted();
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
        finally
        {
            releasePowerLock();
        }
    }

    /**
     * Removes duplicate rows for the local user. A failure is printed and does not stop
     * onSyncCompleted.
     */
    private void deleteDuplicates()
    {
        try
        {
            int deletedCount = HistoryHandler.deleteDuplicates(this.oblafenClient.getContentResolver(), this.oblafenClient.getLocalUserUri());
            Log.logToSinks("MessageStoreImpl: deleteDuplicates: deletedCount=", deletedCount);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The lock is released before listeners run, so a slow or throwing listener cannot keep it
     * held.
     */
    private void onSyncFailed(int code, String debugInfo)
    {
        try
        {
            Log.logToSinks("MessageStoreServiceImpl: onSyncFailed: errorCode=", code, ", debugInfo=", debugInfo);

            releasePowerLock();

            MessageStoreListener[] listeners = getListeners();
            for (MessageStoreListener listener : listeners) {
                try
                {
                    listener.onSyncFailed(code, debugInfo);
                }
                catch (Throwable throwable)
                {
                    throwable.printStackTrace();
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * At most one lock is held at a time. A second call while one exists does nothing. "power" is
     * the PowerManager service name.
     */
    private void acquireLock()
    {
        try
        {
            if (this.powerWakeLock == null)
            {
                Log.logToSinks("MessageStoreServiceImpl: acquireLock");
                PowerManager powerManager = (PowerManager)this.context.getSystemService("power");
                // The CPU stays on while the screen may turn off.
                this.powerWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OblafenClient");
                // If creating or acquiring throws, the exception is logged and no release timer
                // cares, because releasePowerLock skips a null field.
                this.powerWakeLock.acquire();
            }
        }
        catch (Throwable throwable)
        {
            Log.logException(throwable, new String[] { "powerWakeLock: acquirePowerLock: EXCEPTION" });
        }
    }

    /**
     * Clearing the field after release lets the next acquireLock create a fresh lock and turns
     * repeated releases into no-ops. If release throws, the field stays set.
     */
    final void releasePowerLock()
    {
        try
        {
            if (this.powerWakeLock != null)
            {
                Log.logToSinks("MessageStoreServiceImpl: releasePowerLock");
                this.powerWakeLock.release();
                this.powerWakeLock = null;
            }
        }
        catch (Throwable throwable)
        {
            Log.logException(throwable, new String[] { "powerWakeLock: releasePowerLock: EXCEPTION" });
        }
    }

    /**
     * conversationId is only logged; the row is found by message id and deleted by its row id. The
     * manager is told only when at least one row was removed.
     */
    private void onDeleteMessage(String conversationId, String messageId)
    {
        try
        {
            Log.logToSinks("MessageStoreServiceImpl: onDeleteMessage: messageId=", messageId, ", conversationId=", conversationId);

            HistoryEntry entry = this.historyService.getHistoryEntryById(messageId);
            if (entry == null)
            {
                Log.logToSinks("MessageStoreServiceImpl: onDeleteMessage: entry not found, messageId=", messageId);
            }
            else
            {
                int deletedCount = HistoryHandler.deleteSingleHistoryByRowId(this.oblafenClient.getContentResolver(), entry.rowId);

                Log.logToSinks("MessageStoreServiceImpl: onDeleteMessage: entry found, deletedCount=", Integer.valueOf(deletedCount));
                if (deletedCount > 0)
                {
                    if (this.messageStoreManager != null) {
                        this.messageStoreManager.notifyHistoryChanged(null);
                    }
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    private void onDeleteConversation(String conversationId)
    {
        try
        {
            Log.log("MessageStoreServiceImpl: onDeleteConversation: conversationId=", conversationId);

            // A null or empty id deletes nothing and sends no notification.
            if (!TextUtils.isEmpty(conversationId))
            {
                int deleted = HistoryHandler.deleteHistory(this.oblafenClient.getContentResolver(), conversationId);
                Log.log("MessageStoreServiceImpl: onDeleteConversation: deleted=", Integer.valueOf(deleted));
                if (deleted > 0)
                {
                    if (this.messageStoreManager != null) {
                        this.messageStoreManager.notifyHistoryChanged(null);
                    }
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * Only forwards the request to the native layer; no history row is touched here.
     */
    @Override
    public void deleteMessage(String conversationId, String messageId)
    {
        Log.log("MessageStoreServiceImpl: deleteMessage: conversationId=", conversationId, ", messageId=", messageId);
        nativeDeleteMessage(conversationId, messageId);
    }

    /**
     * Only forwards the conversation id to the native layer; local history is not changed here.
     */
    @Override
    public void deleteConversation(String conversationId)
    {
        Log.log("MessageStoreServiceImpl: deleteConversation: conversationId=", conversationId);
        nativeDeleteConversation(conversationId);
    }

    /**
     * Compared with a remote URI in onNewMessage and with a contribId in onNewGroupMessage, so it
     * holds whichever id the open screen uses; null means no conversation is open.
     */
    @Override
    public void setCurrentOpenedConversationId(String conversationUri)
    {
        this.currentOpenedConversationId = conversationUri;
    }

    @Override
    public String getCurrentOpenedConversationId()
    {
        return this.currentOpenedConversationId;
    }

    /**
     * Forwards the call id to the native layer without changing local rows.
     */
    @Override
    public void deleteCallHistory(String cad_id)
    {
        nativeDeleteCallHistoryItem(cad_id);
    }

    @Override
    public void deleteAllCallHistory()
    {
        // Forwards to the native layer; the local rows for the user are removed by
        // onDeleteCallHistory.
        nativeDeleteAllCallHistory();
    }

    /**
     * Resets the missed-call counter so notifications count only calls from this sync. Each
     * listener is isolated by its own try.
     */
    private void onCallHistorySyncStarted()
    {
        Log.log("MessageStoreServiceImpl: onCallHistorySyncStarted");

        this.missedCallCountSynced = 0;

        MessageStoreListener[] listeners = getListeners();
        for (MessageStoreListener listener : listeners) {
            try
            {
                listener.onCallHistorySyncStarted();
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
    }

    private void onCallHistorySyncFinished()
    {
        Log.log("MessageStoreServiceImpl: onCallHistorySyncFinished");
        // The counter is reset again at the end, so calls that arrive outside a sync start
        // counting from 1.
        this.missedCallCountSynced = 0;

        MessageStoreListener[] listeners = getListeners();
        for (MessageStoreListener listener : listeners) {
            try
            {
                listener.onCallHistorySyncFinished();
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * A missing key or text that is not JSON throws inside JSONObject, and the outer catch drops
     * the item. The keys are the names of the CallExtra constants. An empty URI or an empty local
     * user skips the item.
     */
    private void onNewCallHistoryItem(String callID, String info)
    {
        try
        {
            Log.log("MessageStoreServiceImpl: onNewCallHistoryItem: callID=", callID);

            JSONObject jsonObject = new JSONObject(info);
            Log.log("MessageStoreServiceImpl: onNewCallHistoryItem: jsonObject=", jsonObject);
            if ((jsonObject != null) && (jsonObject.length() > 0))
            {
                Log.log("MessageStoreServiceImpl: onNewCallHistoryItem: jsonObject.lenght=", Integer.valueOf(jsonObject.length()));

                String uriStr = jsonObject.getString(CallExtra.uri.name());
                String type = jsonObject.getString(CallExtra.type.name());
                String media = jsonObject.getString(CallExtra.media.name());
                long duration = jsonObject.getLong(CallExtra.duration.name());
                long startCallTimestamp = jsonObject.getLong(CallExtra.start_call_timestamp.name());

                if (TextUtils.isEmpty(uriStr))
                {
                    Log.log("MessageStoreServiceImpl: onNewCallHistoryItem: uriStr is null, ignore");
                    return;
                }

                String localUser = this.oblafenClient.getLocalUserUri();
                if (TextUtils.isEmpty(localUser))
                {
                    Log.log("MessageStoreServiceImpl: onNewCallHistoryItem: localUser is null, ignore");
                    return;
                }

                Log.log("MessageStoreServiceImpl: onNewCallHistoryItem: localUser=", localUser, " type=", type, " media=", media, " duration=", Long.valueOf(duration), " startCallTimestamp=", Long.valueOf(startCallTimestamp));

                HistoryEntry entry = CallHistoryHelper.createHistoryEntry(callID, localUser, uriStr, type, media, duration, startCallTimestamp);
                boolean showMissedCallNotification = true;

                // The preference defaults to true. When it is set, the entry is forced visible and
                // no missed-call notification is shown.
                boolean isBackupRestore = PreferencesController.getBooleanPreference(this.oblafenClient.getContext(), "USER_PREF_FIRST_CALL_HISTORY_IMAP_SYNC", true);
                if (isBackupRestore)
                {
                    Log.log("MessageStoreServiceImpl: onNewCallHistoryItem: isBackupRestore");
                    entry.visible = true;
                    showMissedCallNotification = false;
                }

                Log.log("MessageStoreServiceImpl: onNewCallHistoryItem: adding history entry");
                long rowId = HistoryHandler.addChatEntry(this.oblafenClient.getContext().getContentResolver(), localUser, uriStr, entry);
                Log.log("MessageStoreServiceImpl: onNewCallHistoryItem: adding history entry: rowId=", Long.valueOf(rowId));
                // Unlike the message handlers, a row id of 0 is treated here as not inserted.
                if (rowId > 0L)
                {
                    Log.log("MessageStoreServiceImpl: onNewCallHistoryItem: showMissedCallNotification=", Boolean.valueOf(showMissedCallNotification));
                    // Notifies only when the entry reports extra flag 4. The counter gives a
                    // running total: three such calls in one sync show counts 1, 2 and 3. The
                    // contact name is null when the number is not cached.
                    if (showMissedCallNotification && (entry.hasExtraFlag(4)))
                    {
                        String number = new Uri(uriStr).getUser();
                        ContactCacheEntry contactInfo = ContactCache.getInstance().getContact(number);
                        String contact = contactInfo != null ? contactInfo.displayName : null;
                        this.missedCallCountSynced += 1;
                        // Only TYPE_3 entries are reported as video calls; every other type is
                        // shown as a voice call.
                        boolean isVideoCall = entry.type == HistoryEntry.TYPE_3;
                        BeamNotifications.showMissedCallNotification(this.oblafenClient.getContext(), this.missedCallCountSynced, contact, isVideoCall);
                    }
                    this.messageStoreManager.notifyCallHistoryChanged();
                }
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    /**
     * Removes local rows matching the call id. No manager or listener is notified.
     */
    private void onDeleteCallHistoryItem(String callId)
    {
        try
        {
            Log.log("MessageStoreServiceImpl: onDeleteCallHistoryItem: callID=", callId);

            int deleted = HistoryHandler.deleteCallHistoryWithCallId(this.oblafenClient.getContext().getContentResolver(), callId);
            Log.log("MessageStoreServiceImpl: onDeleteCallHistoryItem: deleted=", Integer.valueOf(deleted));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes every call history row for the local user and only logs the count.
     */
    private void onDeleteCallHistory()
    {
        try
        {
            Log.log("MessageStoreServiceImpl: onDeleteCallHistory");

            int deleted = HistoryHandler.deleteCallHistory(this.oblafenClient.getContext().getContentResolver(), this.oblafenClient.getLocalUserUri());
            Log.log("MessageStoreServiceImpl: onDeleteCallHistory: deleted=", Integer.valueOf(deleted));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The single runnable behind every sync. It fills the number contact cache once, if it is not
     * loaded, and keeps only the number map; the email map is built and then left unused.
     */
    private class SyncTask
            implements Runnable
    {
        /**
         * Always the outer instance, passed in at construction; used for its context.
         */
        MessageStoreServiceImpl service;

        SyncTask(MessageStoreServiceImpl service)
        {
            this.service = service;
        }

        public void run()
        {
            try
            {
                if (!ContactCache.getInstance().isLoaded())
                {
                    Log.logToSinks("MessageStoreServiceImpl: run(): numberContactCache filling");
                    HashMap<String, ContactCacheEntry> emailContactCache = new HashMap();
                    HashMap<String, ContactCacheEntry> numberContactCache = ContactHelper.fillNumberContactCache(this.service.context.getContentResolver(), emailContactCache);

                    ContactCache.getInstance().setContacts(numberContactCache);
                    Log.logToSinks("MessageStoreServiceImpl: run(): numberContactCache filled");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs in finally, so a failure while loading contacts still starts the sync.
                // syncScheduled is cleared only after syncNow, including after immediate runs.
                MessageStoreServiceImpl.this.syncNow();
                MessageStoreServiceImpl.this.syncScheduled = false;
            }
        }
    }

    /**
     * Called once, from the static initializer.
     */
    private static native boolean nativeInit();

    /**
     * Called from the constructor with this object and the client.
     */
    private static native void nativeAttach(Object service, Object oblafenClientImpl);

    /**
     * Called from terminate after the listeners are cleared.
     */
    private static native void nativeDetach(Object service);

    private native boolean nativeClearDatabase();

    /**
     * Reached only through syncNow, which stamps lastSyncTimestamp first.
     */
    private native void nativeStartSync();

    /**
     * Used by deleteMessage with the same arguments.
     */
    private native void nativeDeleteMessage(String conversationId, String messageId);

    private native void nativeDeleteConversation(String conversationId);

    private native void nativeDeleteCallHistoryItem(String callUid);

    private native void nativeDeleteAllCallHistory();

    /**
     * One instance is shared by the scheduled and immediate paths in startSync.
     */
    private SyncTask syncTask = new SyncTask(this);
    private FileTransferSerializedServiceImpl ftService;
    private HistoryServiceImpl historyService;
    private RcsGroupChatServiceImpl rcsGroupChatService;
    private RcsMessagingServiceImpl rcsMessagingService;

    /**
     * Guarded only by Vector's own synchronization; getListeners copies it before every dispatch.
     */
    private final Vector<MessageStoreListener> listeners = new Vector(3);
    /**
     * Non-null only between a successful acquireLock and the next releasePowerLock.
     */
    private PowerManager.WakeLock powerWakeLock;
    private String currentOpenedConversationId = null;
    Context context;
    /**
     * Stays 0 until the first syncNow, so the first startSync always runs at once.
     */
    long lastSyncTimestamp;
    /**
     * Set by startSync when a delayed run is queued; cleared at the end of every SyncTask run.
     */
    boolean syncScheduled = false;
    /**
     * Remote URI of the last stored one-to-one message, used to suppress repeat new-message
     * notifications.
     */
    private String lastOnNewMessageThreadId;
    /**
     * contribId of the last stored group message; this plays the same role for group chats.
     */
    private String lastOnNewGroupMessageThreadId;
    private String lastOnNewFileThreadId;
    /**
     * Null until onSignIn obtains it. onNewCallHistoryItem calls it without a null check.
     */
    private MessageStoreManager messageStoreManager;
    /**
     * Running count of missed-call notifications, reset by both call-history sync events.
     */
    private int missedCallCountSynced = 0;
    private long peer;
}
