package android.aidl.oblafen.chat;

import android.aidl.oblafen.BinderListeners;
import android.aidl.oblafen.IOblafenException;
import android.aidl.oblafen.IOblafenResult;

import java.util.Vector;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatService;

/**
 * Server-side Binder stub that forwards each AIDL call to a local RcsGroupChatService and fans
 * that service's callbacks out to the registered remote listeners.
 */
public class IRcsGroupChatServiceBinder extends IRcsGroupChatService$Stub {

    private final Vector<IRcsGroupChatListener> listeners = new Vector<>(5);
    private final RcsGroupChatService service;

    public IRcsGroupChatServiceBinder(RcsGroupChatService chatService) {
        this.service = chatService;
        // Registering in the constructor means callbacks start flowing as soon as the binder
        // exists, even before any remote listener has been added; with no listeners they are
        // simply dropped.
        this.service.addGroupChatListener(new IRcsGroupChatServiceBinder$RcsGroupChatListenerImpl(this));
    }

    @Override
    public void addGroupChatListener(IRcsGroupChatListener listener) {
        // The check and the add are two separate Vector calls, so two concurrent adds of the same
        // listener can both pass the check and store a duplicate.
        if (BinderListeners.indexOf(listeners, listener) < 0)
            listeners.add(listener);
    }

    /**
     * Returns a snapshot array so callers can iterate while listeners are added or removed,
     * without a ConcurrentModificationException; the size hint only sizes the first allocation.
     */
    final IRcsGroupChatListener[] getListeners() {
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
    public String createGroupChat(String[] contacts, String subject, String timezone) {
        return service.createGroupChat(contacts, subject, timezone);
    }

    @Override
    public void setDisplayName(String s, String s2) {
        service.setDisplayName(s, s2);
    }
    @Override
    public IOblafenResult sendMessage(String chatId, String mimeType, String content) {
        try {
            String imdnid = service.sendMessage(chatId, mimeType, content);
            return new IOblafenResult(imdnid);
        } catch (OblafenException e) {
            e.printStackTrace();
            return new IOblafenResult(new IOblafenException(e));
        }
    }

    @Override
    public void addParticipants(String chatId, String[] contacts) {
        service.addParticipants(chatId, contacts);
    }

    @Override
    public void acceptGroupChat(String s) {
        service.acceptGroupChat(s);
    }

    @Override
    public void rejectGroupChat(String s) {
        service.rejectGroupChat(s);
    }

    @Override
    public void leaveGroupChat(String s) {
        service.leaveGroupChat(s);
    }

    @Override
    public void sendComposingNotification(String s, boolean b) {
        service.sendComposingNotification(s, b);
    }

    @Override
    public RcsGroupChatInfo getGroupChatInfo(String s) {
        return service.getGroupChatInfo(s);
    }

    @Override
    public String[] getAllGroupChats() {
        return service.getAllGroupChats();
    }

    @Override
    public Uri[] getComposingNotifications(String s) {
        return service.getComposingNotifications(s);
    }

    @Override
    public int markMessageAsDisplayed(String s, String s2, String s3) {
        return service.markMessageAsDisplayed(s, s2, s3);
    }

    @Override
    public int markMessageAsDelivered(String s, String s2, String s3) {
        return service.markMessageAsDelivered(s, s2, s3);
    }

    @Override
    public void leaveAllGroupChat() {
        service.leaveAllGroupChat();
    }
}
