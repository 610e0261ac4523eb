/*
 * Callbacks for call state, speaker availability, call replacement, remote state changes and
 * diversion.
 */
package oblafen.telephony;

public interface TelephonyServiceListener {
  void onTelephonyStateChanged(int state);
  void onSpeakerStateChanged(boolean useSpeaker, boolean canUseSpeaker);
  void onCallReplaced();
  void onRemoteCallStateChanged();
  void onCallDiverted(String to, String reason, String sessionId);
}
