/*
 * Reacts to circuit-switched call and data connection changes reported by Android telephony and
 * adjusts the client's packet-switched calls to match. On a non-idle call state it passes the
 * number to the notification handler and ends a ringing client call; when the phone goes off-hook
 * it holds the foreground client call. Back at idle it unholds only a call this listener held
 * itself, and the autoUnholdWhenCsOver flag carries that fact from one callback to the next. Data
 * connection changes refresh the client's network state and, once connected, notify the API
 * controller.
 */
package com.oblafen.service;

import android.telephony.PhoneStateListener;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;

public class ServicePhoneStateListener extends PhoneStateListener
{
  private final IntentNotificationHandler callStateHandler;
  private final OblafenService oblafenService;
  /**
   * Set only when this listener holds a client call for an off-hook CS call, and cleared on every
   * idle callback after any unhold has run. A call the user held before the CS call is therefore
   * never resumed by the listener.
   */
  private boolean autoUnholdWhenCsOver;

  ServicePhoneStateListener(IntentNotificationHandler callStateHandler, OblafenService oblafenService)
  {
    this.callStateHandler = callStateHandler;
    this.oblafenService = oblafenService;
  }

  @Override
  public void onCallStateChanged(int state, String incomingNumber)
  {
    try {
      // Returning here skips the idle reset at the end of the method, so in native phone mode the
      // flag keeps whatever value it had.
      if (this.oblafenService.getSettings().nativePhoneMode) {
        Log.logToSinks(new Object[] { "ServicePhoneStateListener: is native phone, ignore" });
        return;
      }
      // State 0 is CALL_STATE_IDLE, so the handler only hears ringing and off-hook changes, and
      // only while the service is active and the client is connected. Its exceptions are caught
      // here so that the call handling below still runs.
      if ((state != 0) && (OblafenApiController.isServiceActive()) && (ServiceLocator.isConnected())) {
        try {
          this.callStateHandler.handleEvent(incomingNumber);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      if (ServiceLocator.isConnected()) {
        TelephonyService ts = (TelephonyService)ServiceLocator.getOblafenClient().getService("telephony");
        MMtelSession fgCall = ts.getForegroundCall();
        MMtelSession ringingCall = ts.getRingingCall();
        Log.logToSinks(new Object[] { "ServicePhoneStateListenerImpl: onCallStateChanged: state=", Integer.valueOf(state), ", hasRingingCall=", Boolean.valueOf(ringingCall != null), ", hasFgCall=", Boolean.valueOf(fgCall != null) });
        // Any CS activity, whether ringing or off-hook, ends a client call that is still ringing.
        if ((ringingCall != null) && (state != 0)) {
          Log.logToSinks(new Object[] { "ServicePhoneStateListenerImpl: onCallStateChanged: incoming CS while ongoing ringing HD call, end ringing HD call" });
          ts.hangUpCallWithId(ringingCall.getSessionId());
        }
        if (fgCall != null)
        {
          String sid = fgCall.getSessionId();
          boolean isOnHold = ts.isCallOnHold(sid);
          boolean isVideoCall = fgCall.getVideoMediaType() != 0;
          boolean isSupportingVideoHold = isSupportingVideoHold();
          Log.logToSinks(new Object[] { "ServicePhoneStateListenerImpl: onCallStateChanged: isOnHold=", Boolean.valueOf(isOnHold), ", isVideoCall=", Boolean.valueOf(isVideoCall), ", isSupportingVideoHold=", Boolean.valueOf(isSupportingVideoHold) });
          if ((isVideoCall) && (!isSupportingVideoHold)) {
            if (state != 0) {
              Log.logToSinks(new Object[] { "ServicePhoneStateListenerImpl: onCallStateChanged: CS call ongoing, hang up video call" });
              ts.hangUpCallWithId(fgCall.getSessionId());
              ts.setSpeakerMode(false);
            }
          }
          else if (state == 0) {
            Log.logToSinks(new Object[] { "ServicePhoneStateListenerImpl: onCallStateChanged: unhold PS call: autoUnholdWhenCSCallIsOver=", Boolean.valueOf(this.autoUnholdWhenCsOver) });
            if ((this.autoUnholdWhenCsOver) && (isOnHold)) {
              ts.unholdCallWithId(sid);
            }
          }
          else if ((state == 2) && 
            (!isOnHold)) {
            Log.logToSinks(new Object[] { "ServicePhoneStateListenerImpl: onCallStateChanged: hold PS call" });
            ts.holdCallWithId(sid);

            this.autoUnholdWhenCsOver = true;
          }

        }

      }

    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }
    // This runs even after an exception in the try block, so a failed unhold still clears the flag
    // before the next CS call.
    if (state == 0) {
      this.autoUnholdWhenCsOver = false;
    }
  }

  @Override
  public void onDataConnectionStateChanged(int state, int networkType) {
    Log.log(new Object[] { "ServicePhoneStateListenerImpl: onDataConnectionStateChanged state=" + state + " type=" + networkType });
    try {
      OblafenClient nc = ServiceLocator.getOblafenClient();
      if (nc != null) {
        // Only state 2 (DATA_CONNECTED) passes the real network type; every other state reports -1
        // to the client.
        nc.refreshNetworkConnectionState(state == 2 ? networkType : -1);
      }

      if (state == 2) {
        OblafenApiController nc2 = OblafenApiController.getInstance();
        if (nc2 != null)
          nc2.onDataConnectionAvailable();
      }
    }
    catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

  private boolean isSupportingVideoHold() {
    return true;
  }
}
