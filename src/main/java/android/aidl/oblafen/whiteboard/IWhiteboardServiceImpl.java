package android.aidl.oblafen.whiteboard;

import android.os.RemoteException;

import java.util.ArrayList;

import oblafen.whiteboard.WhiteboardService;
import oblafen.whiteboard.WhiteboardServiceListener;
import oblafen.whiteboard.WhiteboardSession;

/**
 * Client-side WhiteboardService that calls the remote IWhiteboardService. One remote listener is
 * registered at construction and hands incoming sessions to the local listeners.
 */
public class IWhiteboardServiceImpl implements WhiteboardService {

    private final IWhiteboardService iService;
    private final ArrayList<WhiteboardServiceListener> listeners = new ArrayList<WhiteboardServiceListener>(3);

    public IWhiteboardServiceImpl(IWhiteboardService iService) throws RemoteException {
        this.iService = iService;
        this.iService.addListener(new IWhiteboardServiceListenerImpl());
    }

    public String getName() {
        return "whiteboard";
    }

    public int getState() {
        return 4;
    }

    @Override
    public void terminate() {
    }

    @Override
    public WhiteboardSession createSession(String to) {
        try {
            IWhiteboardSession iSession = this.iService.createSession(to);
            return iSession == null ? null : new IWhiteboardSessionImpl(iSession);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public WhiteboardSession getSession(String sessionId) {
        try {
            IWhiteboardSession iSession = this.iService.getSession(sessionId);
            return iSession == null ? null : new IWhiteboardSessionImpl(iSession);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized void addListener(WhiteboardServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeListener(WhiteboardServiceListener listener) {
        listeners.remove(listener);
    }

    synchronized WhiteboardServiceListener[] getListeners() {
        return listeners.toArray(new WhiteboardServiceListener[listeners.size()]);
    }

    /**
     * Remote listener that hands each incoming session to the local listeners.
     */
    class IWhiteboardServiceListenerImpl extends IWhiteboardServiceListener$Stub {
        @Override
        public void onWhiteboardSessionReceived(IWhiteboardSession session) {
            WhiteboardSession wbSession = session == null ? null : new IWhiteboardSessionImpl(session);
            for (WhiteboardServiceListener listener : getListeners()) {
                try {
                    listener.onWhiteboardSessionReceived(wbSession);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}
