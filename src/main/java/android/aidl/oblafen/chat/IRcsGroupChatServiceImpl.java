/*
 * Gives code in a client process an RcsGroupChatService whose group-chat operations are carried
 * out by a remote IRcsGroupChatService proxy. Each such method calls the proxy, prints any
 * RemoteException and rethrows it as an unchecked RuntimeException, so callers need not handle
 * binder failures. The constructor registers an IRcsGroupChatServiceImpl$RcsGroupChatListenerImpl
 * with the remote side. Local RcsGroupChatListener objects are kept in this object's own Vector
 * and handed out as a snapshot by getListeners. Construction itself can fail with RemoteException
 * if that registration fails.
 */
package android.aidl.oblafen.chat;

import android.aidl.oblafen.IOblafenResult;
import android.os.RemoteException;

import java.util.Vector;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatService;

public class IRcsGroupChatServiceImpl implements RcsGroupChatService {

    private final Vector<RcsGroupChatListener> listeners = new Vector<>(5);
    /**
     * The remote proxy; every chat operation goes through it and can fail with RemoteException.
     */
    private final IRcsGroupChatService iService;

    public IRcsGroupChatServiceImpl(IRcsGroupChatService ics) throws RemoteException {
        this.iService = ics;
        // Registration runs before the constructor returns; if it throws RemoteException, no
        // instance is created.
        iService.addGroupChatListener(new IRcsGroupChatServiceImpl$RcsGroupChatListenerImpl(this));
    }

    public String getName() {
        // A constant name, not read from the remote service.
        return "groupchat";
    }

    public int getState() {
        // A fixed value that does not depend on the remote service.
        return 4;
    }

    @Override
    public void addGroupChatListener(RcsGroupChatListener rcsGroupChatListener) {
        // Vector.contains compares with equals, so the same local listener is stored once; no
        // binder lookup is involved on this side.
        if (!listeners.contains(rcsGroupChatListener))
            listeners.add(rcsGroupChatListener);
    }

    @Override
    public void removeGroupChatListener(RcsGroupChatListener rcsGroupChatListener) {
        // Removes the first equal element and does nothing if none is found.
        listeners.remove(rcsGroupChatListener);
    }

    final RcsGroupChatListener[] getListeners() {
        // A copy taken at call time, so callers can loop over it while listeners are added or
        // removed.
        return listeners.toArray(new RcsGroupChatListener[listeners.size()]);
    }


    @Override
    public String createGroupChat(String[] contacts, String subject, String chatId) {
        try {
            return iService.createGroupChat(contacts, subject, chatId);
        } catch (RemoteException e) {
            e.printStackTrace();
            // The wrapping keeps RemoteException out of the interface's signatures; the original
            // stays attached as the cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setDisplayName(String chatId, String displayName) {
        try {
            iService.setDisplayName(chatId, displayName);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void terminate() {
    }

    @Override
    public String sendMessage(String chatId, String mimeType, String content) throws OblafenException {
        try {
            IOblafenResult res = iService.sendMessage( chatId, mimeType, content);
            // A null result yields null; otherwise the value comes from getResult. A
            // RemoteException is not an OblafenException, so it becomes a RuntimeException, as in
            // the other methods.
            return res == null ? null : res.getResult();
        } catch(RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addParticipants(String chatId, String[] contacts) {
        try {
            iService.addParticipants(chatId, contacts);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void acceptGroupChat(String chatId) {
        try {
            iService.acceptGroupChat(chatId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void rejectGroupChat(String chatId) {
        try {
            iService.rejectGroupChat(chatId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void leaveGroupChat(String chatId) {
        try {
            iService.leaveGroupChat(chatId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void sendComposingNotification(String chatId, boolean isComposing) {
        try {
            iService.sendComposingNotification(chatId, isComposing);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public RcsGroupChatInfo getGroupChatInfo(String chatId) {
        try {
            // The info object comes back from the proxy as is; this class does no caching.
            return iService.getGroupChatInfo(chatId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void leaveAllGroupChat() {
        try {
            iService.leaveAllGroupChat();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String[] getAllGroupChats() {
        try {
            return iService.getAllGroupChats();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int markMessageAsDisplayed(String chatId, String participantId, String messageId) {
        try {
            // The int status from the remote side is returned unchanged.
            return iService.markMessageAsDisplayed(chatId ,participantId, messageId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int markMessageAsDelivered(String chatId, String participantId, String messageId) {
        try {
            // As in markMessageAsDisplayed, the remote status is passed through with no mapping.
            return iService.markMessageAsDelivered(chatId ,participantId, messageId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public Uri[] getComposingNotifications(String chatId) {
        try {
            // A binder failure here surfaces as a RuntimeException, never as an empty array.
            return iService.getComposingNotifications(chatId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
