/*
 * Listens for SMS retriever broadcasts. On a successful retrieval it takes the first run of digits
 * in the message as a one-time password and hands it to the provisioning manager.
 * registerSmsReceiver lets only holders of the retriever's send permission deliver to this
 * receiver. unregisterSmsReceiver swallows the error raised when the receiver is not registered.
 */
package com.oblafen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.utils.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oblafen.config.StackConfig;
import oblafen.provisioning.ProvisioningManager;

public class MySMSBroadcastReceiver extends BroadcastReceiver {

    public void registerSmsReceiver(Context ctxt, StackConfig config){
        Log.logToSinks("MySMSBroadcastReceiver: init");

        // A null scheduler handler means onReceive runs on the main thread.
        ctxt.registerReceiver(this, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null);
        }

    public void unregisterSmsReceiver(Context ctxt){
        try{
            // Calling this twice, or before registering, throws IllegalArgumentException, which is
            // printed and ignored so the log line below still runs.
            ctxt.unregisterReceiver(this);
            }
        catch (Throwable e1){
            e1.printStackTrace();
            }
        Log.logToSinks("MySMSBroadcastReceiver: unregister complete");
        }

   @Override
   public void onReceive(Context context, Intent intent)
   {
       if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
       {
          Bundle extras = intent.getExtras();
          Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
          Log.logToSinks("MySMSBroadcastReceiver: onReceive status=", status);

          // Only SUCCESS is handled; any other status code, such as a timeout, falls through and
          // nothing is done.
          switch(status.getStatusCode())
          {
              case CommonStatusCodes.SUCCESS:

                  // Get SMS message contents
                  String message = ((String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE));
                  // the message carries the one-time password, so its text is not logged
                  Log.logToSinks("MySMSBroadcastReceiver: onReceive message=", message == null ? null : "<redacted>");
                      // Extract number from message
                  String msgOTP = "";

                  try
                   {
                      // For "Your code is 482913, valid 5 min" the first match is "482913" and
                      // later digits are ignored. With no digits, msgOTP stays empty and that
                      // empty string is still supplied. A null message throws in matcher and is
                      // caught below, so nothing is supplied.
                      Pattern paticode = Pattern.compile("\\d+");
                      Matcher m = paticode.matcher(message);

                      if ( m.find() )
                          msgOTP = m.group(0);  // The matched substring

                      // The service is looked up by name and cast; a null client or a different
                      // type throws and ends in the empty catch.
                      ProvisioningManager theMag = (ProvisioningManager) ServiceLocator.getOblafenClient().getService( "ProvisioningManager" );

                      Log.logToSinks("MySMSBroadcastReceiver: onReceive otp=", msgOTP.isEmpty() ? "" : "<redacted>");
                      theMag.supplySMSProvisioningOTP(msgOTP);
                   }
                   catch (Exception e)
                   {
                           // Nothing to do here... Just leave.
                   }

                   break;
          }
      }
   }
}
