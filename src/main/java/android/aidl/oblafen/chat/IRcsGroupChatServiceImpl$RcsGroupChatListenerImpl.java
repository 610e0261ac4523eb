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
    public void onNewGroupChat(String s, String s2, String[] contacts, int state) {
        for (RcsGroupChatListener listener : impl.getListeners()) {
            try {
                listener.onNewGroupChat(s, s2, contacts, state);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onGroupMessage(String s, String s2, String s3, String s4, String s5, int middleType) {
        for (RcsGroupChatListener listener : impl.getListeners()) {
            try {
                listener.onGroupMessage(s, s2, s3, s4, s5, middleType);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onParticipantChange(String s, String s2, int state, int reason) {
        for (RcsGroupChatListener listener : impl.getListeners()) {
            try {
                listener.onParticipantChange(s, s2, state, reason);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectivityChange(String s, int state) {
        for (RcsGroupChatListener listener : impl.getListeners()) {
            try {
                listener.onConnectivityChange(s, state);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onComposing(String s, String[] s2) {
        for (RcsGroupChatListener listener : impl.getListeners()) {
            try {
                listener.onComposing(s, s2);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onChatMessageFailed(String s, String s2, int i) {
        for (RcsGroupChatListener listener : impl.getListeners()) {
            try {
                listener.onChatMessageFailed(s, s2, i);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onChatMessageSucceeded(String s, String s2) {
        for (RcsGroupChatListener listener : impl.getListeners()) {
            try {
                listener.onChatMessageSucceeded(s, s2);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
