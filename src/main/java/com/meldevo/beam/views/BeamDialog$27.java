/*
 * Sends an SMS invitation to the stored number, with the user's typed text and the app name filled
 * into a localized template, reports the send, then saves a per-number preference and finishes the
 * activity. onClick builds the body with formatInvitationBody, splits it with SmsManager and sends
 * one or several parts. Every step sits in one try block, so any failure skips the later steps and
 * is only printed.
 */
package com.meldevo.beam.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Toast;

import com.meldevo.beam.app.AppPreferences;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;

final class BeamDialog$27
  implements DialogInterface.OnClickListener
{
  final EditText smsBodyInput;
  final String appName;
  final String destPhoneNumber;
  final String countryCode;
  final Activity activity;
  
  BeamDialog$27(EditText smsBodyInput, String appName, String destPhoneNumber, String countryCode, Activity activity)
  {
    this.smsBodyInput = smsBodyInput;
    this.appName = appName;
    this.destPhoneNumber = destPhoneNumber;
    this.countryCode = countryCode;
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      SmsManager smsManager = SmsManager.getDefault();
      String smsBody = formatInvitationBody(this.smsBodyInput.getText().toString(), this.appName);
      Log.log("BeamDialog : buildSMSInvitationDialog : destPhoneNumber=", this.destPhoneNumber);
      Log.log("BeamDialog : buildSMSInvitationDialog : smsBody=", smsBody);
      Log.log("BeamDialog : buildSMSInvitationDialog : countryCode=", this.countryCode);
      // divideMessage splits at the SMS length limit; a body that fits in one message gives one
      // part and goes out through sendTextMessage.
      ArrayList<String> parts = smsManager.divideMessage(smsBody);
      if (parts.size() > 1) {
        smsManager.sendMultipartTextMessage(this.destPhoneNumber, null, parts, null, null);
      } else {
        smsManager.sendTextMessage(this.destPhoneNumber, null, smsBody, null, null);
      }
      // Reported only after the SMS call returns without throwing.
      OblafenController.sendCapSmsRequest("0", true, true, smsBody);
      dialog.cancel();
      if (this.activity != null)
      {
        Toast.makeText(this.activity, R.string.popup_service_sms_send, Toast.LENGTH_LONG).show();
        try
        {
          // The key joins a fixed prefix with the number as returned by
          // ContactHelper.getPurePhoneNumber, so each number gets its own entry; the stored value
          // is the number as given.
          String key = "ContactCardActivitySmsInvitation" + ContactHelper.getPurePhoneNumber(this.destPhoneNumber);
          AppPreferences.putString(this.activity, key, this.destPhoneNumber);
          Log.log("BeamDialog : buildSMSInvitationDialog SharedPreferences key = ", key);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // Finishing is skipped when the activity is already closing.
        if (!this.activity.isFinishing()) {
          this.activity.finish();
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Fills the template's two format arguments, the typed text first and the app name second.
   */
  private final String formatInvitationBody(String typedText, String appName)
  {
    ActivityTracker.ellipsizeEnd(typedText, 50);
    return String.format(this.activity.getString(R.string.beam_dialog_send_invitation_body), new Object[] { typedText, appName });
  }
}
