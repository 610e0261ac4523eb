package android.aidl.oblafen.chat;

import oblafen.chat.RcsGroupChatListener;

/**
 * Receives the remote group chat callbacks and hands each one to the local listeners of the owning
 * IRcsGroupChatServiceImpl.
 */
class IRcsGroupChatServiceImpl$RcsGroupChatListenerImpl extends IRcsGroupChatListener$Stub {

    final IRcsGroupChatServiceImpl impl;

    IRcsGroupChatServiceImpl$RcsGroupChatListenerImpl(IRcsGroupChatServiceImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onNewGroupChat(String chatId, String initiator, String[] contacts, int state) {
        for (RcsGroupChatListener listener : impl.getListeners()) {
            try {
                listener.onNewGroupChat(chatId, initiator, contacts, state);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onGroupMessage(String chatId, String from, String displayName, String contentType, String content, int middleType) {
        for (RcsGroupChatListener listener : impl.getListeners()) {
            try {
                listener.onGroupMessage(chatId, from, displayName, contentType, content, middleType);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onParticipantChange(String chatId, String participant, int state, int reason) {
        for (RcsGroupChatListener listener : impl.getListeners()) {
            try {
                listener.onParticipantChange(chatId, participant, state, reason);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectivityChange(String chatId, int state) {
        for (RcsGroupChatListener listener : impl.getListeners()) {
            try {
                listener.onConnectivityChange(chatId, state);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onComposing(String chatId, String[] composingUris) {
        for (RcsGroupChatListener listener : impl.getListeners()) {
            try {
                listener.onComposing(chatId, composingUris);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onChatMessageFailed(String chatId, String msgId, int errorCode) {
        for (RcsGroupChatListener listener : impl.getListeners()) {
            try {
                listener.onChatMessageFailed(chatId, msgId, errorCode);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onChatMessageSucceeded(String chatId, String msgId) {
        for (RcsGroupChatListener listener : impl.getListeners()) {
            try {
                listener.onChatMessageSucceeded(chatId, msgId);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
