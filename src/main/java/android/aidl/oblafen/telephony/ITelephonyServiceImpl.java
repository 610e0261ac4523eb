/*
 * Adapts a remote ITelephonyService handle to the local TelephonyService interface. Construction
 * registers a listener binder with the remote side, which later calls getListeners() to pass
 * events on to the listeners kept here under this object's lock. Most other methods forward their
 * arguments to the remote call of the same name, with a few mapped to differently named ones, and
 * wrap returned session, XDMS and SCA handles in local adapter objects. A RemoteException is
 * printed and rethrown unchecked, except in the call-placing methods, which turn it into an
 * OblafenException. The remaining methods answer locally with fixed values or do nothing.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionImpl;
import android.aidl.oblafen.mmtel.ITasXdms;
import android.aidl.oblafen.mmtel.ITasXdmsImpl;
import android.os.RemoteException;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;
import oblafen.mmtel.TasXdms;
import oblafen.telephony.BroadworksSca;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

public class ITelephonyServiceImpl implements TelephonyService {
   /**
    * Registered listeners in insertion order, with no duplicates by equals. The initial capacity
    * of 3 only sizes the backing array, which grows as needed. The three synchronized methods
    * guard it with this object's monitor.
    */
   private final ArrayList<TelephonyServiceListener> listeners = new ArrayList(3);
   /**
    * Remote handle used by every forwarding method; it is fixed for the life of the object.
    */
   private final ITelephonyService iService;

   /**
    * The listeners field is initialized before this body runs, so a callback arriving right after
    * registration finds an empty list rather than null. If registration throws RemoteException,
    * the constructor fails and no object is created.
    */
   public ITelephonyServiceImpl(ITelephonyService service) throws RemoteException {
      this.iService = service;
      this.iService.addTelephonyServiceListener(new ITelephonyServiceImpl$ITelephonyServiceListenerBinder(this));
   }

   /**
    * Skips a listener already present by equals, so adding the same one twice still delivers each
    * event to it once.
    */
   @Override
   public synchronized void addTelephonyServiceListener(TelephonyServiceListener l) {
      if (!this.listeners.contains(l)) {
         this.listeners.add(l);
      }
   }

   /**
    * Removes at most one entry, and because add prevents duplicates that is the only one. An
    * unknown listener leaves the list unchanged.
    */
   @Override
   public synchronized void removeTelephonyServiceListener(TelephonyServiceListener l) {
      this.listeners.remove(l);
   }

   /**
    * Returns a copy made under the lock. The binder can then loop over it without synchronizing
    * and without seeing changes made during dispatch. Package-private for that binder.
    */
   final synchronized TelephonyServiceListener[] getListeners() {
      return this.listeners.toArray(new TelephonyServiceListener[this.listeners.size()]);
   }

   @Override
   public void answerCall(boolean terminate, boolean isDataOnly) {
      try {
         this.iService.answerCall(terminate, isDataOnly);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public void hangUpCallWithId(String callId) {
      try {
         this.iService.hangUpCallWithId(callId);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean holdCallWithId(String callId) {
      try {
         return this.iService.holdCallWithId(callId);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean unholdCallWithId(String callId) {
      try {
         return this.iService.unholdCallWithId(callId);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean canMakeCall(String callee) {
      try {
         return this.iService.canMakeCall(callee);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   /**
    * Returns null when the remote side hands back no session, because createSession maps a null
    * handle to null instead of failing.
    */
   @Override
   public MMtelSession getBackgroundCall() {
      try {
         return this.createSession(this.iService.getBackgroundCall());
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public MMtelSession getForegroundCall() {
      try {
         return this.createSession(this.iService.getForegroundCall());
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public MMtelSession getRingingCall() {
      try {
         return this.createSession(this.iService.getRingingCall());
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public MMtelSession pullCall(String callId) {
      try {
         return this.createSession(this.iService.pullCall(callId));
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public MMtelSession getSessionWithId(String callId) {
      try {
         return this.createSession(this.iService.getSessionWithId(callId));
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public String[] getAllIds() {
      try {
         return this.iService.getAllIds();
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   /**
    * Shared by the session getters, pullCall and mergeCall. A null remote handle becomes null, and
    * any other handle is wrapped in a new IMMTelSessionImpl, so two lookups of the same remote
    * call return distinct wrapper objects.
    */
   private MMtelSession createSession(IMMTelSession iSession) {
      return (MMtelSession)(iSession == null ? null : new IMMTelSessionImpl(iSession));
   }

   @Override
   public boolean hasBackgroundCall() {
      try {
         return this.iService.hasBackgroundCall();
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean hasForegroundCall() {
      try {
         return this.iService.hasForegroundCall();
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean hasRingingCall() {
      try {
         return this.iService.hasRingingCall();
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   /**
    * Unlike the getters, call setup reports both a null session and a RemoteException as
    * OblafenException with code 3, so callers handle one checked error for any failed placement.
    */
   @Override
   public MMtelSession makeCall(String callee, String content_type, boolean isVideo, String contentId) throws OblafenException {
      try {
         IMMTelSession iSession = this.iService.makeCall(callee, content_type, isVideo, contentId);
         if (iSession == null) {
            throw new OblafenException(3);
         } else {
            return new IMMTelSessionImpl(iSession);
         }
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new OblafenException(3);
      }
   }

   /**
    * Routes to the remote makeCallWithProps so callProps reach the service; failure handling
    * matches the four-argument overload above.
    */
   @Override
   public MMtelSession makeCall(String callee, String contentType, boolean isVideo, String contentId, String[] callProps) throws OblafenException {
      try {
         IMMTelSession iSession = this.iService.makeCallWithProps(callee, contentType, isVideo, contentId, callProps);
         if (iSession == null) {
            throw new OblafenException(3);
         } else {
            return new IMMTelSessionImpl(iSession);
         }
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new OblafenException(3);
      }
   }

   /**
    * Uses the remote makeVideoCall rather than makeCall with isVideo true, and reports failure
    * like the makeCall overloads.
    */
   @Override
   public MMtelSession makeVideoCall(String callee, String contentId) throws OblafenException {
      try {
         IMMTelSession iSession = this.iService.makeVideoCall(callee, contentId);
         if (iSession == null) {
            throw new OblafenException(3);
         } else {
            return new IMMTelSessionImpl(iSession);
         }
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new OblafenException(3);
      }
   }

   @Override
   public void rejectCall() {
      try {
         this.iService.rejectCall();
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   /**
    * The int overload maps to the remote rejectCallWithResponseCode and passes errorCode
    * unchanged, while the no-argument form above calls plain rejectCall.
    */
   @Override
   public void rejectCall(int errorCode) {
      try {
         this.iService.rejectCallWithResponseCode(errorCode);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public int getCallState() {
      try {
         return this.iService.getCallState();
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean isCallOnHold(String callId) {
      try {
         return this.iService.isCallOnHold(callId);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public int getCallPrivacy() {
      try {
         return this.iService.getCallPrivacy();
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public void setCallPrivacy(int privacy) {
      try {
         this.iService.setCallPrivacy(privacy);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean acceptVideoOffer(String sessionId) {
      try {
         return this.iService.acceptVideoOffer(sessionId);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean removeVideo(String sessionId) {
      try {
         return this.iService.removeVideo(sessionId);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean holdVideoCallWithId(String callId) {
      try {
         return this.iService.holdVideoCallWithId(callId);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean isVideoOnHold(String callId, boolean isLocal) {
      try {
         return this.iService.isVideoOnHold(callId, isLocal);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean unholdVideoCallWithId(String callId) {
      try {
         return this.iService.unholdVideoCallWithId(callId);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public void cancelOutgoingOffer(String sessionId) {
      try {
         this.iService.cancelOutgoingOffer(sessionId);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public void rejectVideoOffer(String sessionId) {
      try {
         this.iService.rejectVideoOffer(sessionId);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean canUnholdCall(String callId) {
      try {
         return this.iService.canUnholdCall(callId);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public void setSpeakerMode(boolean toEnable) {
      try {
         this.iService.setSpeakerMode(toEnable);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean canSetSpeakerMode() {
      try {
         return this.iService.canSetSpeakerMode();
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public void answerAsRegularCall() {
      try {
         this.iService.answerAsRegularCall();
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean canMergeCall(String activeId, String inactiveId) {
      try {
         return this.iService.canMergeCall(activeId, inactiveId);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   /**
    * The merge result goes through createSession, so a null handle from the remote merge comes
    * back to the caller as null, not as an exception.
    */
   @Override
   public MMtelSession mergeCall(String activeId, String inactiveId) {
      try {
         return this.createSession(this.iService.mergeCall(activeId, inactiveId));
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean addToConferenceCall(String callId, String partyNumber) {
      try {
         return this.iService.addToConferenceCall(callId, partyNumber);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public String[] getParticipants(String callId) {
      try {
         return this.iService.getParticipants(callId);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean isConferenceCall(String callId) {
      try {
         return this.iService.isConferenceCall(callId);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   /**
    * Each call asks the remote side again and returns a new ITasXdmsImpl around the returned
    * handle.
    */
   @Override
   public TasXdms getTasXdms() {
      try {
         ITasXdms tasXdms = this.iService.getTasXdms();
         return new ITasXdmsImpl(tasXdms);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean forwardCall(String callId, String targetUri) {
      try {
         return this.iService.forwardCall(callId, targetUri);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean addLineToCallGroup(String lineId, String displayString) {
      try {
         return this.iService.addLineToCallGroup(lineId, displayString);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public String[] getCallGroupLines() {
      try {
         return this.iService.getCallGroupLines();
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public String[] getCallGroupLabels() {
      try {
         return this.iService.getCallGroupLabels();
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean removeLineFromCallGroup(String line) {
      try {
         return this.iService.removeLineFromCallGroup(line);
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public String[] getCallGroupOngoingCalls() {
      try {
         return this.iService.getCallGroupOngoingCalls();
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   /**
    * Like getTasXdms, this builds a new IBroadworksScaImpl around the remote handle on every call.
    */
   @Override
   public BroadworksSca getBroadworksSca() {
      try {
         return new IBroadworksScaImpl(this.iService.getBroadworksSca());
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   @Override
   public boolean isCallHandoverInProgress() {
      try {
         return this.iService.isCallHandoverInProgress();
      } catch (RemoteException e) {
         e.printStackTrace();
         throw new RuntimeException(e);
      }
   }

   /**
    * Answered locally as null, with no remote call.
    */
   public String getCallForwardedByFromUri() {
      return null;
   }

   /**
    * Constant false, independent of the remote service and of any diversion events the binder
    * relays to listeners.
    */
   public boolean isCallForwarded() {
      return false;
   }

   /**
    * Session listeners are not stored: add and remove here are both no-ops, so registering one
    * through this object never produces callbacks.
    */
   public void addMMtelSessionListener(MMtelSessionListener l) {
   }

   public void removeMMtelSessionListener(MMtelSessionListener l) {
   }

   /**
    * Fixed value 4, returned without consulting the remote service.
    */
   public int getState() {
      return 4;
   }

   /**
    * Constant name reported for this service.
    */
   public String getName() {
      return "telephony";
   }

   /**
    * Does nothing, so forwarding notifications arriving here are not passed to the registered
    * TelephonyServiceListeners.
    */
   public void onCallForwarded(String callId, String targetUri, String targetDisplayName) {
   }

   /**
    * Does nothing. The binder registered with the remote service in the constructor and the local
    * listener list both stay as they are after this call.
    */
   @Override
   public void terminate() {
   }
}
