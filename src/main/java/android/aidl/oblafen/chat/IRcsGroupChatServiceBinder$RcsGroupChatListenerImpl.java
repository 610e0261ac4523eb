/*
 * Fans out each group-chat event from the local RcsGroupChatService to every remote
 * IRcsGroupChatListener held by an IRcsGroupChatServiceBinder. Each callback takes a snapshot
 * array of listeners from the binder and calls the same method on each one in turn, so one event
 * reaches all of them. A listener whose call throws DeadObjectException is removed from the
 * binder, so later events skip it. Any other Throwable is only printed, and delivery carries on.
 * The binder builds and registers one instance of this class in its constructor, so the two share
 * the binder's listener list.
 */
package android.aidl.oblafen.chat;

import android.os.DeadObjectException;

import oblafen.chat.RcsGroupChatListener;

class IRcsGroupChatServiceBinder$RcsGroupChatListenerImpl implements RcsGroupChatListener {

    /**
     * Owner of the listener list; every callback reads it and prunes it through this reference.
     */
    final IRcsGroupChatServiceBinder binder;

    IRcsGroupChatServiceBinder$RcsGroupChatListenerImpl(
            IRcsGroupChatServiceBinder impl) {
        binder = impl;
    }

    @Override
    public void onNewGroupChat(String chatId, String initiator, String[] contacts, int state) {
        // Loops over a copy, so removing a dead listener inside the loop does not disturb it; with
        // no listeners, the event is dropped.
        IRcsGroupChatListener[] listeners = binder.getListeners();
        for (IRcsGroupChatListener listener : listeners) {
            try {
                listener.onNewGroupChat(chatId, initiator, contacts, state);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                // DeadObjectException means the process hosting this listener is gone; removing it
                // stops later events from calling it again, and the loop still goes on to the
                // other listeners.
                binder.removeGroupChatListener(listener);
            } catch (Throwable t) {
                // Any other failure is only logged: the listener stays registered and the next one
                // still gets the event.
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onGroupMessage(String chatId, String from, String displayName, String contentType, String content, int middleType) {
        IRcsGroupChatListener[] listeners = binder.getListeners();
        for (IRcsGroupChatListener listener : listeners) {
            try {
                listener.onGroupMessage(chatId, from, displayName, contentType, content, middleType);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeGroupChatListener(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onParticipantChange(String chatId, String participant, int state, int reason) {
        // Same snapshot, remove-on-death and log-otherwise pattern as onNewGroupChat.
        IRcsGroupChatListener[] listeners = binder.getListeners();
        for (IRcsGroupChatListener listener : listeners) {
            try {
                listener.onParticipantChange(chatId, participant, state, reason);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeGroupChatListener(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectivityChange(String chatId, int state) {
        IRcsGroupChatListener[] listeners = binder.getListeners();
        for (IRcsGroupChatListener listener : listeners) {
            try {
                listener.onConnectivityChange(chatId, state);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeGroupChatListener(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onComposing(String chatId, String[] composingUris) {
        IRcsGroupChatListener[] listeners = binder.getListeners();
        for (IRcsGroupChatListener listener : listeners) {
            try {
                // The array of composing URIs goes to each listener unchanged.
                listener.onComposing(chatId, composingUris);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeGroupChatListener(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onChatMessageFailed(String chatId, String msgId, int errorCode) {
        IRcsGroupChatListener[] listeners = binder.getListeners();
        for (IRcsGroupChatListener listener : listeners) {
            try {
                listener.onChatMessageFailed(chatId, msgId, errorCode);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeGroupChatListener(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onChatMessageSucceeded(String chatId, String msgId) {
        // If two callbacks both meet the same dead listener, the second removal finds no match and
        // changes nothing.
        IRcsGroupChatListener[] listeners = binder.getListeners();
        for (IRcsGroupChatListener listener : listeners) {
            try {
                listener.onChatMessageSucceeded(chatId, msgId);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeGroupChatListener(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

}
