package android.aidl.oblafen.whiteboard;

import android.aidl.oblafen.BinderListeners;
import android.os.DeadObjectException;

import java.util.ArrayList;

import oblafen.whiteboard.WhiteboardService;
import oblafen.whiteboard.WhiteboardServiceListener;
import oblafen.whiteboard.WhiteboardSession;

/**
 * Service-side binder over the local WhiteboardService. Sessions go back as IWhiteboardSessionBinder;
 * one local listener relays incoming sessions to every remote listener. The client registers no
 * "whiteboard" service, so the service given here may be null.
 */
public class IWhiteboardServiceBinder extends IWhiteboardService$Stub {

    private final WhiteboardService service;
    private final ArrayList<IWhiteboardServiceListener> listeners = new ArrayList<IWhiteboardServiceListener>(3);

    public IWhiteboardServiceBinder(WhiteboardService service) {
        this.service = service;
        if (this.service != null) {
            this.service.addListener(new WhiteboardServiceListenerImpl());
        }
    }

    @Override
    public IWhiteboardSession createSession(String to) {
        if (this.service == null) {
            return null;
        }
        WhiteboardSession session = this.service.createSession(to);
        return session == null ? null : new IWhiteboardSessionBinder(session);
    }

    @Override
    public IWhiteboardSession getSession(String sessionId) {
        if (this.service == null) {
            return null;
        }
        WhiteboardSession session = this.service.getSession(sessionId);
        return session == null ? null : new IWhiteboardSessionBinder(session);
    }

    @Override
    public synchronized void addListener(IWhiteboardServiceListener listener) {
        if (BinderListeners.indexOf(listeners, listener) < 0) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeListener(IWhiteboardServiceListener listener) {
        int index = BinderListeners.indexOf(listeners, listener);
        if (index >= 0) {
            listeners.remove(index);
        }
    }

    synchronized IWhiteboardServiceListener[] getListeners() {
        return listeners.toArray(new IWhiteboardServiceListener[listeners.size()]);
    }

    /**
     * Relays an incoming session to every remote listener; a dead one is dropped.
     */
    class WhiteboardServiceListenerImpl implements WhiteboardServiceListener {
        @Override
        public void onWhiteboardSessionReceived(WhiteboardSession session) {
            IWhiteboardSessionBinder iSession = new IWhiteboardSessionBinder(session);
            for (IWhiteboardServiceListener listener : getListeners()) {
                try {
                    listener.onWhiteboardSessionReceived(iSession);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    removeListener(listener);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}
