/*
 * Exposes a local RcsGroupChatService to other processes as an IRcsGroupChatService binder stub.
 * Calls from clients pass straight through to the wrapped service. sendMessage is the exception:
 * it turns a thrown OblafenException into an IOblafenResult that carries the error, so the failure
 * travels back as a return value. The constructor registers one RcsGroupChatListenerImpl with the
 * service. That listener reads getListeners and calls removeGroupChatListener to deliver events
 * to, and prune, the remote listeners kept here.
 */
package android.aidl.oblafen.chat;

import android.aidl.oblafen.BinderListeners;
import android.aidl.oblafen.IOblafenException;
import android.aidl.oblafen.IOblafenResult;

import java.util.Vector;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatService;

public class IRcsGroupChatServiceBinder extends IRcsGroupChatService$Stub {

    /**
     * Vector's methods are synchronized, so each add, remove and toArray on its own is atomic; 5
     * is only the starting capacity.
     */
    private final Vector<IRcsGroupChatListener> listeners = new Vector<>(5);
    private final RcsGroupChatService service;

    public IRcsGroupChatServiceBinder(RcsGroupChatService chatService) {
        this.service = chatService;
        // Registering in the constructor means service events are dispatched as soon as the binder
        // exists; until a client adds a listener, they reach no one.
        this.service.addGroupChatListener(new IRcsGroupChatServiceBinder$RcsGroupChatListenerImpl(this));
    }

    @Override
    public void addGroupChatListener(IRcsGroupChatListener listener) {
        // Uses the same BinderListeners lookup as removeGroupChatListener, so a listener it
        // already matches is not stored twice.
        if (BinderListeners.indexOf(listeners, listener) < 0)
            listeners.add(listener);
    }

    final IRcsGroupChatListener[] getListeners() {
        // Copies the listeners into an array sized to the current count; the listener impl loops
        // over this copy while it may remove entries from the Vector.
        return listeners.toArray(new IRcsGroupChatListener[listeners.size()]);
    }

    @Override
    public void removeGroupChatListener(IRcsGroupChatListener listener) {
        // Matches by binder; removing a listener that was never added does nothing.
        int index = BinderListeners.indexOf(listeners, listener);
        if (index >= 0)
            listeners.remove(index);
    }

    @Override
    public String createGroupChat(String[] contacts, String subject, String chatId) {
        return service.createGroupChat(contacts, subject, chatId);
    }

    @Override
    public void setDisplayName(String chatId, String displayName) {
        service.setDisplayName(chatId, displayName);
    }
    @Override
    public IOblafenResult sendMessage(String chatId, String mimeType, String content) {
        try {
            // On success, the id returned by the service becomes the result's value.
            String imdnid = service.sendMessage(chatId, mimeType, content);
            return new IOblafenResult(imdnid);
        } catch (OblafenException e) {
            e.printStackTrace();
            // The exception is wrapped, not rethrown, so the client receives it inside the result
            // rather than as a failure of the binder call.
            return new IOblafenResult(new IOblafenException(e));
        }
    }

    @Override
    public void addParticipants(String chatId, String[] contacts) {
        service.addParticipants(chatId, contacts);
    }

    @Override
    public void acceptGroupChat(String chatId) {
        service.acceptGroupChat(chatId);
    }

    @Override
    public void rejectGroupChat(String chatId) {
        service.rejectGroupChat(chatId);
    }

    @Override
    public void leaveGroupChat(String chatId) {
        service.leaveGroupChat(chatId);
    }

    @Override
    public void sendComposingNotification(String chatId, boolean isComposing) {
        service.sendComposingNotification(chatId, isComposing);
    }

    @Override
    public RcsGroupChatInfo getGroupChatInfo(String chatId) {
        return service.getGroupChatInfo(chatId);
    }

    @Override
    public String[] getAllGroupChats() {
        return service.getAllGroupChats();
    }

    @Override
    public Uri[] getComposingNotifications(String chatId) {
        return service.getComposingNotifications(chatId);
    }

    @Override
    public int markMessageAsDisplayed(String chatId, String participantId, String messageId) {
        // The status code from the service is returned unchanged, and the same holds for
        // markMessageAsDelivered.
        return service.markMessageAsDisplayed(chatId, participantId, messageId);
    }

    @Override
    public int markMessageAsDelivered(String chatId, String participantId, String messageId) {
        return service.markMessageAsDelivered(chatId, participantId, messageId);
    }

    @Override
    public void leaveAllGroupChat() {
        service.leaveAllGroupChat();
    }
}
