/*
 * Background loop that, during a phone call, decides every 100 ms whether the call overlay may be
 * shown. Each pass works out whether the dialer or this app is in front and applies a timed
 * temporary disable. When the dialer is up, the call supports RCS, the screen is on, the call is
 * off-hook, the controller is connected and the task started at most 600 ms ago, it starts the
 * overlay activity; otherwise it closes an open overlay window. It loops until running is cleared
 * and unbinds the overlay service in finally.
 */
package com.meldevo.beam.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.oblafen.service.flootingwindow.DialerNativeOverlayWindow;
import com.meldevo.beam.DialerNativeOverlayActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.List;

import oblafen.buddylist.BuddyListManager;
import oblafen.config.StackConfig;

class PhoneAppDetectorTask extends RunnableTask
{
  /**
   * Time to disable overlays
   */
  private static final long OVERLAY_DISABLE_MSEC = 10000L;

  private final Context context;
  private final String packageName;
  private final TelephonyManager telephonyManager;
  private final PowerManager powerManager;

  /**
   * Screen state from the previous pass, so a capability query runs only when the screen turns on;
   * starting false makes the first screen-on pass query too.
   */
  private boolean screenWasOn;
  private static boolean detectorStarted = true;
  private final long startTime;
  /**
   * Clock time in ms until a disable request holds; zero until disableOverlayBriefly is called.
   */
  private long overlayDisableUntil;
  private boolean overlayDisabled;

  private final PhoneStateListenerImpl phoneStateMonitor;
  /**
   * Read on every pass for its remote URI and RCS support, so it must be non-null while the loop
   * runs.
   */
  CallInfo currentCall;
  private PhoneAppDetectorConnection overlayConnection;
  private final BuddyListManager buddyList;
  private final Handler uiHandler = new Handler();


  PhoneAppDetectorTask(Context context, CallInfo currentCall, BuddyListManager buddyList, PhoneStateListenerImpl phoneStateMonitor)
  {
    this.context = context;
    this.packageName = context.getPackageName();
    this.currentCall = currentCall;
    this.telephonyManager = ((TelephonyManager)context.getSystemService("phone"));
    this.powerManager = ((PowerManager)context.getSystemService("power"));
    this.startTime = System.currentTimeMillis();
    this.buddyList = buddyList;
    this.phoneStateMonitor = phoneStateMonitor;
  }

  @Override
  public void doRun()
  {
    Log.logToSinks("PhoneAppDetectorTask: start");

    StackConfig stackConfig = BeamApp.getOblafenConfig();
    if (stackConfig == null) {
      Log.log(new Object[] { "PhoneAppDetectorTask: stackConfig is NULL. returning" });
      return;
    }

    try
    {
      // The activity manager is only queried on API 21 and lower.
      ActivityManager am = (ActivityManager)BeamApp.getInstance().getSystemService("activity");

      if (!stackConfig.disableOverlayService)
      {
        // Flag 0 omits BIND_AUTO_CREATE, so the binding takes effect only while the overlay
        // service is already running.
        this.overlayConnection = new PhoneAppDetectorConnection();
        this.context.bindService(new Intent(this.context, DialerNativeOverlayWindow.class), this.overlayConnection, 0);
      }

      detectorStarted = true;

      // The window-open state is read before the loop and refreshed on every iteration.
      boolean isFloatingWindowOpen = false;
      if (this.overlayConnection != null)
        isFloatingWindowOpen = this.overlayConnection.isOverlayVisible();
      // Runs until the running flag is cleared.
      while (this.running)
      {
        if (this.overlayConnection != null)
          isFloatingWindowOpen = this.overlayConnection.isOverlayVisible();
        boolean isDialerOnTop = false;
        boolean isBeamOnTop = false;
        boolean hideOverlay;
        // API 22 and up ask PhoneStateListenerImpl directly, API 21 inspects running processes for
        // the remote URI, and older releases inspect the front task.
        if (android.os.Build.VERSION.SDK_INT >= 22)
        {
          isDialerOnTop = PhoneStateListenerImpl.isOverlayAllowed();
        }
        else if (android.os.Build.VERSION.SDK_INT == 21)
        {
          // On Lollipop, check the running processes
          List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();

          isDialerOnTop = PhoneStateListenerImpl.canShowOverlay(this.context, procList, currentCall.remoteUri);
        }
        else
        {
          // Check the top activity of the running tasks.
          List<ActivityManager.RunningTaskInfo> menuInfo = am.getRunningTasks(2);
          if (menuInfo.size() > 0)
          {
            String topActivity = menuInfo.get(0).topActivity.toString();

            Log.logToSinks("PhoneAppDetectorTask: topActivity=", topActivity);

            if (PhoneStateListenerImpl.isInCallScreen(topActivity))
            {
              isDialerOnTop = true;
            }
            else if (topActivity.indexOf(this.packageName) > -1)
            {
              isBeamOnTop = true;
            }
          }
        }
        // The temporary disable ends once it times out or neither the dialer nor Beam is on top.
        if ((isDialerOnTop) || (isBeamOnTop))
        {
          // Example: disableOverlayBriefly at t=1000 sets the deadline to 11000, so while the
          // dialer stays in front the disable lasts until the clock passes 11000.
          if (System.currentTimeMillis() > this.overlayDisableUntil)
          {
            this.overlayDisabled = false;
          }
        }
        else
        {
          // Dialer is no longer on top, we can remove the temp disable.
          this.overlayDisabled = false;
        }
        Log.log("PhoneAppDetectorTask: ", " isBeamOnTop=", isBeamOnTop);
        Log.logToSinks("PhoneAppDetectorTask: isDialerOnTop = ", isDialerOnTop, " currentCall.supportRcs = ", currentCall.supportRcs, " isOverlayMomentarilyDisabled = ", this.overlayDisabled);
        if ((!isDialerOnTop) || (!currentCall.supportRcs) || (this.overlayDisabled))
        {
          hideOverlay = true;
        }
        else
        {
          boolean isScreenOn = this.powerManager.isScreenOn();

          // The capability query fires only on the off-to-on transition, not on every pass while
          // the screen stays on.
          if ((isScreenOn) && (!this.screenWasOn)) {
            try {
              if (this.buddyList != null)
                this.buddyList.discoverServiceCaps(currentCall.remoteUri, "options");
            }
            catch (Exception ex)
            {
              ex.printStackTrace();
            }
          }
          this.screenWasOn = isScreenOn;
          
          int callState = this.telephonyManager.getCallState();
          Log.logToSinks("PhoneAppDetectorTask: isScreenOn =", Boolean.valueOf(this.screenWasOn), " callState = ", Integer.valueOf(callState), " isFloatingWindowOpen = ", isFloatingWindowOpen);
          // Call state 2 is TelephonyManager.CALL_STATE_OFFHOOK. The 600 ms limit from
          // construction means the overlay can start only in roughly the first six passes; every
          // later pass hides it.
          if ((this.screenWasOn) && (callState == 2) && (OblafenController.isConnected()) &&
            (System.currentTimeMillis() - this.startTime <= 600L))
          {
            Log.log(new Object[] { "PhoneAppDetectorTask: starting overlay" });

            if (!stackConfig.forceHideOverlay)
            {
              // forceHideOverlay overrides all else; without it the activity starts only if
              // neither overlay service nor activity is disabled, yet hideOverlay is false either
              // way.
              if ((!stackConfig.disableOverlayService) && (!stackConfig.disableOverlayActivity))
              {
                DialerNativeOverlayActivity.start(this.context, currentCall);
              }
              hideOverlay = false;
            }
            else
            {
              hideOverlay = true;
            }
          }
          else
          {
            hideOverlay = true;
          }
        }
        Log.log(new Object[] { "PhoneAppDetectorTask: hideOverlay=", Boolean.valueOf(hideOverlay), " doesMySelfAndRemoteHaveEC=", Boolean.valueOf(UiCommons.isUriExcluded(currentCall.remoteUri)) });
        // Window state is only known through the service binding; with the overlay service
        // disabled, isFloatingWindowOpen stays false and nothing is closed here.
        if ((hideOverlay) && (isFloatingWindowOpen))
        {
          DialerNativeOverlayWindow.finish(this.context);
        }

        try
        {
          // The 100 ms sleep sets the polling rate; an interrupt is printed and the loop goes on,
          // so only clearing running stops it.
          Thread.sleep(100L);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      // Runs after normal exit and after any Throwable, releasing the binding.
      if (this.overlayConnection != null)
        try
        {
          this.context.unbindService(this.overlayConnection);
          this.overlayConnection = null;
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      Log.logToSinks("PhoneAppDetectorTask: end");
    }
  }

  /**
   * Clearing it ends the loop after the current pass, within about 100 ms.
   */
  boolean running = true;

  /**
   * Disables the overlay for a limited time.
   */
  void disableOverlayBriefly()
  {
    // Each call restarts the full ten seconds from now.
    this.overlayDisableUntil = (System.currentTimeMillis() + OVERLAY_DISABLE_MSEC);
    this.overlayDisabled = true;
  }
}
