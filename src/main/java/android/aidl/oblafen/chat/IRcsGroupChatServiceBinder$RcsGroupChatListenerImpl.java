package android.aidl.oblafen.chat;

import android.os.DeadObjectException;

import oblafen.chat.RcsGroupChatListener;

/**
 * Bridges local service callbacks to every remote IRcsGroupChatListener; all methods share one
 * delivery pattern so a single failing client cannot block the others.
 */
class IRcsGroupChatServiceBinder$RcsGroupChatListenerImpl implements RcsGroupChatListener {

    final IRcsGroupChatServiceBinder binder;

    IRcsGroupChatServiceBinder$RcsGroupChatListenerImpl(
            IRcsGroupChatServiceBinder impl) {
        binder = impl;
    }

    @Override
    public void onNewGroupChat(String s, String s2, String[] contacts, int state) {
        // Iterates a snapshot, so removing a dead listener inside the loop does not disturb the
        // iteration and listeners added mid-dispatch wait until the next event.
        IRcsGroupChatListener[] listeners = binder.getListeners();
        for (IRcsGroupChatListener listener : listeners) {
            try {
                listener.onNewGroupChat(s, s2, contacts, state);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeGroupChatListener(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onGroupMessage(String s, String s2, String s3, String s4, String s5, int middleType) {
        IRcsGroupChatListener[] listeners = binder.getListeners();
        for (IRcsGroupChatListener listener : listeners) {
            try {
                listener.onGroupMessage(s, s2, s3, s4, s5, middleType);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeGroupChatListener(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onParticipantChange(String s, String s2, int state, int reason) {
        IRcsGroupChatListener[] listeners = binder.getListeners();
        for (IRcsGroupChatListener listener : listeners) {
            try {
                listener.onParticipantChange(s, s2, state, reason);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeGroupChatListener(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectivityChange(String s, int state) {
        IRcsGroupChatListener[] listeners = binder.getListeners();
        for (IRcsGroupChatListener listener : listeners) {
            try {
                listener.onConnectivityChange(s, state);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeGroupChatListener(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onComposing(String s, String[] s2) {
        IRcsGroupChatListener[] listeners = binder.getListeners();
        for (IRcsGroupChatListener listener : listeners) {
            try {
                listener.onComposing(s, s2);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeGroupChatListener(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onChatMessageFailed(String s, String s2, int i) {
        IRcsGroupChatListener[] listeners = binder.getListeners();
        for (IRcsGroupChatListener listener : listeners) {
            try {
                listener.onChatMessageFailed(s, s2, i);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeGroupChatListener(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onChatMessageSucceeded(String s, String s2) {
        IRcsGroupChatListener[] listeners = binder.getListeners();
        for (IRcsGroupChatListener listener : listeners) {
            try {
                listener.onChatMessageSucceeded(s, s2);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                binder.removeGroupChatListener(listener);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

}
