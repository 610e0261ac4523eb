/*
 * Broadcast receiver that resumes sign-in when the device has a connected active network. It reads
 * the connectivity service, and only when active network info exists and reports connected, and
 * both the controller and its client exist, calls resumeSignin(0). Otherwise it does nothing; the
 * intent's action is never checked.
 */
package com.meldevo.beam.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldevo.portal.controllers.OblafenController;

public class OnConnectionChangeResumeSigninReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");

      NetworkInfo ni = cm.getActiveNetworkInfo();
      boolean isConnected = (ni != null) && (ni.isConnected());
      if ((isConnected) && (OblafenController.getInstance() != null) && (OblafenController.getInstance().getOblafenClient() != null))
        OblafenController.getInstance().getOblafenClient().resumeSignin(0);
    }
  }
