/*
 * Presents a remote session interface as a local SessionService, forwarding every call to the
 * remote side and turning RemoteException into an unchecked RuntimeException. The constructor
 * registers a stub listener with the remote service; events arriving through that stub are copied
 * to the local listeners held in a Vector. Name and state are fixed values rather than queried
 * remotely.
 */
package android.aidl.oblafen.session;

import android.os.RemoteException;

import java.util.Vector;

import oblafen.session.SessionInfo;
import oblafen.session.SessionService;
import oblafen.session.SessionServiceListener;

public class ISessionServiceImpl implements SessionService {

  private final ISessionService iService;

  /**
   * Initial capacity of five; duplicates are rejected by equals in addSessionServiceListener.
   */
  private final Vector<SessionServiceListener> listeners = new Vector<SessionServiceListener>(5);

  /**
   * Creates an ISessionServiceImpl.
   * @param iService remote session service the calls are delegated to.
   * @throws RemoteException if there was problem with remote connection.
   */
  public ISessionServiceImpl(ISessionService iService) throws RemoteException {
    this.iService = iService;
    // Registration happens during construction, so remote events can arrive before any local
    // listener is added; those events reach an empty snapshot and are dropped.
    iService.addSessionServiceListener(new SessionServiceListenerImpl(this));
  }
  /*******************************************************************************
   * Implementation of {@link SessionService}
   ******************************************************************************/

  @Override
  public String createSession(String[] participantList, String sessionType) {
    try {
      // Wrapping in RuntimeException lets these methods match the SessionService signatures, which
      // declare no checked exception; the same pattern repeats in each forwarding method below.
      return iService.createSession(participantList, sessionType);
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  @Override
  public void leaveSession(String sessionId) {
    try {
      iService.leaveSession(sessionId);
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  @Override
  public void acceptSession(String sessionId) {
    try {
      iService.acceptSession(sessionId);
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  @Override
  public void rejectSession(String sessionId) {
    try {
      iService.rejectSession(sessionId);
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  @Override
  public SessionInfo getSessionInfo(String sessionId) {
    try {
      return iService.getSessionInfo(sessionId);
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean canSketchUndo(String sessionId) {
    try {
      return iService.canSketchUndo(sessionId);
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  @Override
  public String[] getSketchFrames(String sessionId) {
    try {
      return iService.getSketchFrames(sessionId);
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  @Override
  public String[] getOngoingSession() {
    try {
      return iService.getOngoingSession();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  @Override
  public void sendData(String sessionId, String name, byte[] data) {
    try {
      iService.sendData(sessionId, name, data);
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }


  @Override
  public void sendBigData(String sessionId,String mimeType, String encodedData) {
    try {
      iService.sendBigData(sessionId, mimeType, encodedData);
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getMySelfUri() {
    try {
      return iService.getMySelfUri();
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  @Override
  public void addSessionServiceListener(SessionServiceListener listener) {
    // Local listeners are compared by equals, unlike the binder-based matching on the remote side.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeSessionServiceListener(SessionServiceListener listener) {
    // Removing a listener that was never added leaves the list unchanged.
    listeners.remove(listener);
  }

  /**
   * Snapshot so event delivery can run while listeners are added or removed.
   */
  final SessionServiceListener[] getListeners() {
    return listeners.toArray(new SessionServiceListener[listeners.size()]);
  }

  @Override
  public void downloadSketchImage(String sessionId, String imageName) {
    try {
      iService.downloadSketchImage(sessionId,imageName);
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getSketchDirectives(String callInfo) {
    try {
      return iService.getSketchDirectives(callInfo);
    } catch (RemoteException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  @Override
  public String getSketchDirectivesInFile(String callInfo) {
      // Unlike the other methods this catches any Throwable, so even unchecked failures from the
      // remote call come out wrapped in a RuntimeException.
      try {
          return iService.getSketchDirectivesInFile(callInfo);
      }
      catch(Throwable e) {
          e.printStackTrace();
          throw new RuntimeException(e);
      }
  }

  @Override
  public void terminate() {
  }

  public String getName() {
    // Same key the binder side uses to look up the session service from the client.
    return "sessionService";
  }

  public int getState() {
    // Returns the same constant whatever the state of the remote connection.
    return 4;
  }

    @Override
    public boolean isSketchImageDownloaded(String sessionId, String imageName) {
        try {
            return iService.isSketchImageDownloaded(sessionId,imageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isSketchImageDownloadEnabled(String sessionId) {
        try {
            return iService.isSketchImageDownloadEnabled(sessionId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

  /**
   * Receives remote session events and forwards them to the local listeners.
   */
  static class SessionServiceListenerImpl extends ISessionServiceListener$Stub {

    /**
     * Despite its name this refers to the adapter, whose local listener list receives the events.
     */
    final ISessionServiceImpl iService;

    SessionServiceListenerImpl(ISessionServiceImpl iService) {
      this.iService = iService;
    }

    @Override
    public void onSessionReceived(String sessionInfoUri, String sessionType, String participants) {
      // Each listener is called in turn; a failure is logged and skipped so the remaining
      // listeners still receive the event, and the same applies to the three methods below.
      SessionServiceListener[] listeners = iService.getListeners();
      for (SessionServiceListener listener : listeners) {
        try {
          listener.onSessionReceived(sessionInfoUri, sessionType, participants);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onSessionStateChanged(String sessionInfoUri, int state) {
      SessionServiceListener[] listeners = iService.getListeners();
      for (SessionServiceListener listener : listeners) {
        try {
          listener.onSessionStateChanged(sessionInfoUri, state);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onSessionDataReceived(String sessionInfoUri, String name, byte[] data) {
      SessionServiceListener[] listeners = iService.getListeners();
      for (SessionServiceListener listener : listeners) {
        try {
          listener.onSessionDataReceived(sessionInfoUri, name, data);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onSessionBigDataReceived(String sessionInfoUri, String mimeType, String encodedData) {
      SessionServiceListener[] listeners = iService.getListeners();
      for (SessionServiceListener listener : listeners) {
        try {
          listener.onSessionBigDataReceived(sessionInfoUri, mimeType, encodedData);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    }
  }

}
