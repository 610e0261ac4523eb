/*
 * Exposes the local session service to remote clients through a binder stub, forwarding each
 * session call to a service fetched lazily from the locator client. The first successful lookup
 * registers an internal listener with that service, caches the video-share and media services, and
 * sets a flag so later calls reuse the cached service. Session events from the local service pass
 * through the nested listener, which fans them out to the registered remote listeners and drops
 * any whose process has died. Remote listeners are matched by binder identity rather than by
 * object, both when adding and when removing.
 */
package android.aidl.oblafen.session;

import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.media.IMediaServiceBinder;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.aidl.oblafen.videoshare.IVideoShareServiceBinder;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.oblafen.media.MediaServiceImpl;
import com.meldevo.utils.Log;

import java.util.Vector;

import oblafen.OblafenClient;
import oblafen.session.SessionInfo;
import oblafen.session.SessionService;
import oblafen.session.SessionServiceListener;
import oblafen.videoshare.VideoShareService;

public class ISessionServiceBinder extends ISessionService$Stub {

  /**
   * Vector keeps add and remove synchronized; readers never iterate it directly but take an array
   * snapshot through getListeners.
   */
  private final Vector<ISessionServiceListener> listeners = new Vector<ISessionServiceListener>();

  private SessionService service;

  /**
   * Set only after the session service was found and the internal listener registered with it, so
   * that listener is added once per successful lookup.
   */
  boolean isInitialized = false;

  private final SessionServiceListenerImpl internalListener;

  /**
   * Created on first request and then reused, so every caller receives the same binder object.
   */
  private IVideoShareServiceBinder videoShareBinder;

  private IMediaServiceBinder mediaServiceBinder;

  private MediaServiceImpl mediaService;

  private VideoShareService videoShareService;

  public ISessionServiceBinder() {
    internalListener = new SessionServiceListenerImpl(this);
  }

  /**
   * Returns the cached service once initialized; otherwise asks the locator for the client and
   * looks up the services by key. A missing client, a missing session service, or any exception
   * during lookup (for example a failed cast) ends in a RemoteException, and the next call tries
   * the whole lookup again.
   */
  private final SessionService getSessionService() throws RemoteException {
    try {
      if (isInitialized) {
        return service;
      }
      OblafenClient client = ServiceLocator.getClient();
      if (client != null) {
        // Get session service from service locator
        service = (SessionService) client.getService("sessionService");
        if (service != null) {
          service.addSessionServiceListener(internalListener);
          isInitialized = true;
        }
        // These lookups run on every attempt until the session service appears, and either field
        // may stay null if the client lacks that service.
        videoShareService = (VideoShareService) client.getService("videoshare");
        mediaService = (MediaServiceImpl) client.getService("media");
      }
      if (service != null)
        return service;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached when the client is null, the session service is null, or an exception was caught
    // above.
    throw new RemoteException("service is not ready"); //$NON-NLS-1$
  }

  /*******************************************************************************
   * Implementation of ISessionService
   ******************************************************************************/

  @Override
  public String createSession(String[] participantList, String sessionType)
      throws RemoteException
  {
    Log.logToSinks("ISessionServiceBinder: createSession participants=", participantList,
        " contentType=", sessionType);
    // If the service is not ready the RemoteException propagates here, so the second log line only
    // records sessions that were actually created.
    String sessionId = getSessionService().createSession(participantList, sessionType);
    Log.logToSinks("ISessionServiceBinder: createSession participants=", participantList, " contentType=",
        sessionType, " sessionId =", sessionId, " done");
    return sessionId;
  }

  @Override
  public void leaveSession(String sessionId) throws RemoteException {
    getSessionService().leaveSession(sessionId);
  }

  @Override
  public void acceptSession(String sessionId) throws RemoteException {
    getSessionService().acceptSession(sessionId);
  }

  @Override
  public void rejectSession(String sessionId) throws RemoteException {
    Log.log("ISessionServiceBinder: rejectSession: sessionId=",sessionId);
    getSessionService().rejectSession(sessionId);
  }

  @Override
  public SessionInfo getSessionInfo(String sessionId) throws RemoteException {
    return getSessionService().getSessionInfo(sessionId);
  }

  @Override
  public boolean canSketchUndo(String sessionId) throws RemoteException {
    return getSessionService().canSketchUndo(sessionId);
  }

  @Override
  public String[] getSketchFrames(String sessionId) throws RemoteException {
    return getSessionService().getSketchFrames(sessionId);
  }

  @Override
  public String[] getOngoingSession() throws RemoteException {
    return getSessionService().getOngoingSession();
  }

  @Override
  public void sendData(String sessionId,String name, byte[] data) throws RemoteException {
    getSessionService().sendData(sessionId,name, data);
  }

  @Override
  public void sendBigData(String sessionId, String mimeType, String encodedData) throws RemoteException {
    getSessionService().sendBigData(sessionId, mimeType, encodedData);
  }

  @Override
  public String getMySelfUri() throws RemoteException {
    return getSessionService().getMySelfUri();
  }

  /**
   * Returns a copy so callers can loop without holding the Vector's lock and can remove listeners
   * while looping.
   */
  final ISessionServiceListener[] getListeners() {
    return listeners.toArray(new ISessionServiceListener[listeners
                                                                                     .size()]);
  }

  /**
   * Returns the registered listener backed by the same binder as the given one, or null. Remote
   * callers hand over a new proxy on every call, so proxies are matched by their binder.
   */
  private ISessionServiceListener findListener(ISessionServiceListener listener) {
    // Linear scan over a snapshot; the identity check covers the case where both references are
    // the same object, including null.
    for (ISessionServiceListener registered : getListeners()) {
      if (registered == listener
          || (registered != null && listener != null && registered.asBinder() == listener.asBinder())) {
        return registered;
      }
    }
    return null;
  }

  @Override
  public void addSessionServiceListener(ISessionServiceListener listener) {
    // A second registration backed by an already known binder is ignored, so each remote listener
    // receives each event once.
    if (findListener(listener) == null) {
      listeners.add(listener);
    }
  }

  @Override
  public void removeSessionServiceListener(ISessionServiceListener listener) {
    ISessionServiceListener registered = findListener(listener);
    if (registered != null) {
      // Removes the stored proxy found by binder, because the proxy passed in may be a different
      // object that Vector.remove would not match.
      listeners.remove(registered);
    }
  }

  @Override
  public IVideoShareService getVideoShareService() throws RemoteException {
    // Runs the lookup so videoShareService is populated; if the session service is not ready this
    // throws even when a video-share service exists.
    if (!isInitialized) {
      getSessionService();
    }
    // Returns null when the client had no video-share service.
    if (videoShareBinder == null && videoShareService != null) {
      videoShareBinder = new IVideoShareServiceBinder(videoShareService);
    }
    Log.logToSinks("ISessionServiceBinder: getVideoShareService: videoShareBinder=",
        videoShareBinder);
    return videoShareBinder;
  }

  /**
   * Returns the media service
   */
  @Override
  public IMediaService getMediaService() throws RemoteException {
    // Same lazy lookup as getVideoShareService; throws RemoteException while the session service
    // is missing.
    if (!isInitialized) {
      getSessionService();
    }
    // Returns null when the client had no media service.
    if (mediaServiceBinder == null && mediaService != null) {
      mediaServiceBinder = new IMediaServiceBinder(mediaService);
    }
    Log.logToSinks("ISessionServiceBinder: getMediaService: mediaServiceBinder=",
        mediaServiceBinder);
    return mediaServiceBinder;
  }

  @Override
  public String getSketchDirectives(String sessionId) throws RemoteException {
    return getSessionService().getSketchDirectives(sessionId);
  }

  @Override
  public String getSketchDirectivesInFile(String sessionId) throws RemoteException {
    return getSessionService().getSketchDirectivesInFile(sessionId);
  }

  @Override
  public void downloadSketchImage(String sessionId, String imageName) throws RemoteException {
      getSessionService().downloadSketchImage(sessionId,imageName);
  }

  @Override
  public boolean isSketchImageDownloaded(String sessionId, String imageName) throws RemoteException {
      return getSessionService().isSketchImageDownloaded(sessionId,imageName);
  }

  @Override
  public boolean isSketchImageDownloadEnabled(String sessionId) throws RemoteException {
      return getSessionService().isSketchImageDownloadEnabled(sessionId);
  }

  /**
   * Forwards session events to the registered remote listeners and drops those whose process died.
   */
  static class SessionServiceListenerImpl implements SessionServiceListener {

    /**
     * Back-reference used to read the listener snapshot and to unregister listeners that died.
     */
    final ISessionServiceBinder binder;

    SessionServiceListenerImpl(ISessionServiceBinder binder) {
      this.binder = binder;
    }

    @Override
    public void onSessionReceived(String sessionId, String mimeType, String sender) {
      // Iterates a snapshot so removing a dead listener inside the loop does not disturb the
      // iteration.
      ISessionServiceListener[] listeners = binder.getListeners();
      for (ISessionServiceListener listener : listeners) {
        try {
          listener.onSessionReceived(sessionId, mimeType, sender);
        } catch (DeadObjectException e) {
          e.printStackTrace();
          binder.removeSessionServiceListener(listener);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onSessionStateChanged(String sessionId, int state) {
      ISessionServiceListener[] listeners = binder.getListeners();
      for (ISessionServiceListener listener : listeners) {
        try {
          listener.onSessionStateChanged(sessionId, state);
        } catch (DeadObjectException e) {
          e.printStackTrace();
          binder.removeSessionServiceListener(listener);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onSessionDataReceived(String sessionId, String name, byte[] data) {
      ISessionServiceListener[] listeners = binder.getListeners();
      for (ISessionServiceListener listener : listeners) {
        try {
          listener.onSessionDataReceived(sessionId, name, data);
        } catch (DeadObjectException e) {
          e.printStackTrace();
          binder.removeSessionServiceListener(listener);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onSessionBigDataReceived(String sessionId, String mimeType, String encodedData) {
      ISessionServiceListener[] listeners = binder.getListeners();
      for (ISessionServiceListener listener : listeners) {
        try {
          listener.onSessionBigDataReceived(sessionId, mimeType, encodedData);
        } catch (DeadObjectException e) {
          e.printStackTrace();
          binder.removeSessionServiceListener(listener);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    }

  }

}
