/*
 * Binder-side implementation that adapts a local InstantMessageService to the remote interface.
 * The constructor registers three adapter objects with the service; these read the listener fields
 * that clients fill through the set*Listener calls, so events arriving before a client sets a
 * listener are dropped. Sessions from the service are wrapped in a new IIMSessionBinder before
 * they go back over binder. Service failures take different paths by method: some return an
 * IOblafenException, some throw RemoteException, and others print the error and return null.
 */
package android.aidl.oblafen.im;

import android.aidl.oblafen.IOblafenException;
import android.os.RemoteException;

import java.util.Map;

import oblafen.OblafenException;
import oblafen.im.IMSession;
import oblafen.im.InstantMessageService;

public class IInstantMessagingServiceBinder extends IInstantMessagingService$Stub {
  private final InstantMessageService service;
  
  /**
   * The three listener fields are package-visible so the adapter classes can read them; each stays
   * null until a client sets it and goes back to null when the client passes null.
   */
  IIsComposingListener isComposingListener;
  
  IInstantMessageListener listener;
  
  IInstantMessageSessionListener sessionListener;
  
  public IInstantMessagingServiceBinder(InstantMessageService service) {
    this.service = service;
    this.service.addInstantMessageListener(new IInstantMessagingServiceBinder$InstantMessageListenerImpl(this));
    this.service.addSessionListener(new IInstantMessagingServiceBinder$InstantMessageSessionListenerImpl(this));
    this.service.addIsComposingListener(new IInstantMessagingServiceBinder$IsComposingListenerImpl(this));
  }
  
  /**
   * Returns null on success or a wrapped copy of the service error on failure, which the Stub
   * sends after its 1/0 marker.
   */
  @Override
  public IOblafenException addParticipantToSession(String sessionId, String participant) {
    try {
      this.service.addParticipantToSession(sessionId, participant);
      return null;
    } catch (OblafenException oblafenException) {
      oblafenException.printStackTrace();
      return new IOblafenException(oblafenException);
    } 
  }
  
  @Override
  public void leaveAllIMSession() {
    this.service.leaveAllIMSession();
  }
  
  @Override
  public void leaveIMSessionWithContributionID(String contributionId) {
    this.service.leaveIMSessionWithContributionID(contributionId);
  }
  
  @Override
  public IIMSession rejoinGroupIMSession(String sessionId, String contributionId) {
    try {
      IMSession session = this.service.rejoinGroupIMSession(sessionId, contributionId);
      // Null reaches the client both when the service has no session and when it threw.
      if (session != null)
        return new IIMSessionBinder(session); 
    } catch (OblafenException oblafenException) {
      oblafenException.printStackTrace();
    } 
    return null;
  }
  
  @Override
  public String sendMessage(String destination, String text, boolean flag) throws RemoteException {
    try {
      return this.service.sendMessage(destination, text, flag);
    } catch (OblafenException oblafenException) {
      // The new RemoteException carries none of the OblafenException's details, so the client only
      // sees that the call failed.
      throw new RemoteException();
    } 
  }
  
  @Override
  public IOblafenException sendMessageInSession(String sessionId, String text) {
    try {
      this.service.sendMessageInSession(sessionId, text);
      return null;
    } catch (OblafenException oblafenException) {
      oblafenException.printStackTrace();
      return new IOblafenException(oblafenException);
    } 
  }
  
  @Override
  public String sendMessageWithHeaders(String destination, byte[] content, String mimeType, Map headers, boolean flag) throws RemoteException {
    try {
      // Delegates to the service's content overload of sendMessage, passing the raw map on
      // unchanged.
      return this.service.sendMessage(destination, content, mimeType, headers, flag);
    } catch (OblafenException oblafenException) {
      throw new RemoteException();
    } 
  }
  
  @Override
  public String sendSmsOverIp(String destination, String text) {
    try {
      return this.service.sendSmsOverIp(destination, text);
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    } 
  }
  
  @Override
  public void setInstantMessageListener(IInstantMessageListener listener) {
    // Replaces any earlier listener, so only the latest client set here receives message events.
    this.listener = listener;
  }
  
  @Override
  public void setIsComposingListener(IIsComposingListener isComposingListener) {
    this.isComposingListener = isComposingListener;
  }
  
  @Override
  public void setSessionListener(IInstantMessageSessionListener sessionListener) {
    this.sessionListener = sessionListener;
  }
  
  @Override
  public IIMSession getSessionForUser(String user) {
    IMSession session = this.service.getSessionForUser(user);
    if (session == null)
      return null; 
    // Each lookup wraps the session in a new binder object, even for the same session.
    return new IIMSessionBinder(session);
  }
  
  @Override
  public IIMSession getSessionWithId(String sessionId) {
    IMSession session = this.service.getSessionWithId(sessionId);
    if (session == null)
      return null; 
    return new IIMSessionBinder(session);
  }
  
  @Override
  public IIMSession startGroupIMSession(String[] participants, String subject, String contributionId) {
    try {
      // never taken; keeps the OblafenException handler below valid
      if (false) {
        throw (OblafenException) null;
      }
      IMSession session = this.service.startGroupIMSession(participants, subject, contributionId);
      if (session != null)
        return new IIMSessionBinder(session); 
    } catch (OblafenException oblafenException) {
      oblafenException.printStackTrace();
    } 
    return null;
  }
}
