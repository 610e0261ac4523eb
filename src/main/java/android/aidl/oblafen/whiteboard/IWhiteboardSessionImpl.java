package android.aidl.oblafen.whiteboard;

import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardBrush;
import oblafen.whiteboard.WhiteboardSession;
import oblafen.whiteboard.WhiteboardSessionListener;

/**
 * Client-side WhiteboardSession that calls the remote IWhiteboardSession; a RemoteException is
 * rethrown unchecked.
 */
public class IWhiteboardSessionImpl implements WhiteboardSession {

    private final IWhiteboardSession iSession;

    public IWhiteboardSessionImpl(IWhiteboardSession iSession) {
        this.iSession = iSession;
    }

    @Override
    public String getRemoteUri() {
        try {
            return this.iSession.getRemoteUri();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getRemoteDisplayName() {
        try {
            return this.iSession.getRemoteDisplayName();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getSessionId() {
        try {
            return this.iSession.getSessionId();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isIncoming() {
        try {
            return this.iSession.isIncoming();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getState() {
        try {
            return this.iSession.getState();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void accept() {
        try {
            this.iSession.accept();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void terminate() {
        try {
            this.iSession.terminate();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public WhiteboardBrush getLocalBrush() {
        try {
            return this.iSession.getLocalBrush();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public WhiteboardBrush getRemoteBrush() {
        try {
            return this.iSession.getRemoteBrush();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void updateBrush(WhiteboardBrush brush) {
        try {
            this.iSession.updateBrush(brush);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void clear() {
        try {
            this.iSession.clear();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void clearBackground() {
        try {
            this.iSession.clearBackground();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void moveCursorTo(float x, float y) {
        try {
            this.iSession.moveCursorTo(x, y);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public float[] getRemoteCursorPosition() {
        try {
            return this.iSession.getRemoteCursorPosition();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addPointToSegment(float x, float y, boolean pen) {
        try {
            this.iSession.addPointToSegment(x, y, pen);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setBackground(String url) {
        try {
            this.iSession.setBackground(url);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setListener(WhiteboardSessionListener listener) {
        try {
            this.iSession.setListener(listener == null ? null : new IWhiteboardSessionListenerImpl(listener));
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Remote listener that passes each event to the caller's WhiteboardSessionListener.
     */
    static class IWhiteboardSessionListenerImpl extends IWhiteboardSessionListener$Stub {
        private final WhiteboardSessionListener listener;

        IWhiteboardSessionListenerImpl(WhiteboardSessionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSessionStateChanged(int newState) {
            try {
                this.listener.onSessionStateChanged(newState);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onRemoteBrushChanged(WhiteboardBrush brush) {
            try {
                this.listener.onRemoteBrushChanged(brush);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onMoveCursorTo(float x, float y) {
            try {
                this.listener.onMoveCursorTo(x, y);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onPointAddedToSegment(float x, float y, boolean pen) {
            try {
                this.listener.onPointAddedToSegment(x, y, pen);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onClear() {
            try {
                this.listener.onClear();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onBackgroundChanged(String url) {
            try {
                this.listener.onBackgroundChanged(url);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void onClearBackground() {
            try {
                this.listener.onClearBackground();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
