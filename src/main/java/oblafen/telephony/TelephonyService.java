/*
 * Declares the call control of a BuddyService: placing voice and video calls, answering,
 * rejecting, holding, forwarding, merging and pulling calls, plus speaker, privacy, call-group and
 * video-offer handling. Calls come back as MMtelSession objects and are then addressed by session
 * id strings, while foreground, background and ringing calls can be fetched by role. State changes
 * reach callers through listeners added and removed here.
 */
package oblafen.telephony;

import oblafen.BuddyService;
import oblafen.OblafenException;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.TasXdms;

@SuppressWarnings("PMD.ExcessivePublicCount")
public interface TelephonyService extends BuddyService
{
  void addTelephonyServiceListener(TelephonyServiceListener listener);
  void removeTelephonyServiceListener(TelephonyServiceListener listener);

  /**
   * Both overloads may throw OblafenException, and the second also takes a participant list.
   */
  MMtelSession makeCall(String number, String contactName, boolean needVideo, String extraData) throws OblafenException;
  /**
   * Same as the four-argument makeCall, but also passes a participant list.
   */
  MMtelSession makeCall(String number, String contactName, boolean needVideo, String extraData, String[] participants) throws OblafenException;
  MMtelSession makeVideoCall(String number, String contactName) throws OblafenException;
  boolean canMakeCall(String to);
  
  void hangUpCallWithId(String sessionId);
  /**
   * Overload that takes a reason code; the one below takes no arguments.
   */
  void rejectCall(int reason);
  void rejectCall();
  void answerCall(boolean accept, boolean needVideo);
  void answerAsRegularCall();
  boolean holdCallWithId(String sessionId);
  boolean unholdCallWithId(String sessionId);
  boolean canUnholdCall(String sessionId);
  
  void setSpeakerMode(boolean useSpeakerphoneOn);
  boolean canSetSpeakerMode();
  
  MMtelSession getForegroundCall();
  MMtelSession getBackgroundCall();
  MMtelSession getRingingCall();
  MMtelSession getSessionWithId(String sessionId);

  boolean hasForegroundCall();
  boolean hasBackgroundCall();
  boolean hasRingingCall();
  boolean isCallOnHold(String sessionId);
  public int getCallState();
  String[] getAllIds();
  
  public boolean forwardCall(String sessionId, String number);

  BroadworksSca getBroadworksSca();
  
  public int getCallPrivacy();
  public void setCallPrivacy(int callPrivacy);

  public boolean addLineToCallGroup(String sessionId, String groupName);
  public boolean removeLineFromCallGroup(String groupName);
  public String[] getCallGroupLabels();
  public String[] getCallGroupLines();
  public String[] getCallGroupOngoingCalls();
  /**
   * confSessionId names the conference and joiningSessionId the call to be added to it.
   */
  public boolean addToConferenceCall(String confSessionId, String joiningSessionId);
  
  TasXdms getTasXdms();
  boolean holdVideoCallWithId(String sessionId);
  boolean unholdVideoCallWithId(String sessionId);
  boolean isVideoOnHold(String sessionId, boolean isLocalOnHold);
  boolean acceptVideoOffer(String sessionId);
  void rejectVideoOffer(String sessionId);
  void cancelOutgoingOffer(String sessionId);
  public boolean removeVideo(String sessionId);
  
  /**
   * canMergeCall takes the same pair of session ids that mergeCall accepts, so callers can test a
   * merge before attempting it.
   */
  boolean canMergeCall(String callSessionId, String secondPartCallSessionId);
  MMtelSession mergeCall(String sessionId, String otherSessionId);
  boolean isConferenceCall(String sessionId);
  boolean isCallHandoverInProgress();
  
  public MMtelSession pullCall(String sessionId);
  public String[] getParticipants(String sessionId);
}
