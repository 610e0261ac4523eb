package android.aidl.oblafen.whiteboard;

import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardBrush;
import oblafen.whiteboard.WhiteboardSession;
import oblafen.whiteboard.WhiteboardSessionListener;

/**
 * Service-side binder over one local WhiteboardSession; the remote session listener is wrapped as a
 * WhiteboardSessionListener.
 */
public class IWhiteboardSessionBinder extends IWhiteboardSession$Stub {

    private final WhiteboardSession session;

    public IWhiteboardSessionBinder(WhiteboardSession session) {
        this.session = session;
    }

    @Override
    public String getRemoteUri() {
        return this.session.getRemoteUri();
    }

    @Override
    public String getRemoteDisplayName() {
        return this.session.getRemoteDisplayName();
    }

    @Override
    public String getSessionId() {
        return this.session.getSessionId();
    }

    @Override
    public boolean isIncoming() {
        return this.session.isIncoming();
    }

    @Override
    public int getState() {
        return this.session.getState();
    }

    @Override
    public void accept() {
        this.session.accept();
    }

    @Override
    public void terminate() {
        this.session.terminate();
    }

    @Override
    public WhiteboardBrush getLocalBrush() {
        return this.session.getLocalBrush();
    }

    @Override
    public WhiteboardBrush getRemoteBrush() {
        return this.session.getRemoteBrush();
    }

    @Override
    public void updateBrush(WhiteboardBrush brush) {
        this.session.updateBrush(brush);
    }

    @Override
    public void clear() {
        this.session.clear();
    }

    @Override
    public void clearBackground() {
        this.session.clearBackground();
    }

    @Override
    public void moveCursorTo(float x, float y) {
        this.session.moveCursorTo(x, y);
    }

    @Override
    public float[] getRemoteCursorPosition() {
        return this.session.getRemoteCursorPosition();
    }

    @Override
    public void addPointToSegment(float x, float y, boolean pen) {
        this.session.addPointToSegment(x, y, pen);
    }

    @Override
    public void setBackground(String url) {
        this.session.setBackground(url);
    }

    @Override
    public void setListener(IWhiteboardSessionListener listener) {
        this.session.setListener(listener == null ? null : new WhiteboardSessionListenerImpl(listener));
    }

    /**
     * Passes each event to the remote listener; a failed remote call is only logged.
     */
    static class WhiteboardSessionListenerImpl implements WhiteboardSessionListener {
        private final IWhiteboardSessionListener iListener;

        WhiteboardSessionListenerImpl(IWhiteboardSessionListener iListener) {
            this.iListener = iListener;
        }

        @Override
        public void onSessionStateChanged(int newState) {
            try {
                this.iListener.onSessionStateChanged(newState);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRemoteBrushChanged(WhiteboardBrush brush) {
            try {
                this.iListener.onRemoteBrushChanged(brush);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMoveCursorTo(float x, float y) {
            try {
                this.iListener.onMoveCursorTo(x, y);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPointAddedToSegment(float x, float y, boolean pen) {
            try {
                this.iListener.onPointAddedToSegment(x, y, pen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClear() {
            try {
                this.iListener.onClear();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBackgroundChanged(String url) {
            try {
                this.iListener.onBackgroundChanged(url);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClearBackground() {
            try {
                this.iListener.onClearBackground();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
