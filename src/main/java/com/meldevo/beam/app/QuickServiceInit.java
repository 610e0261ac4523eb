/*
 * Connects to the IMS SDK service and turns its callbacks into events for a list of
 * QuickServiceListener objects. The constructor registers a first listener and binds the SDK.
 * Connection and state-change callbacks then initialize the client once, mark the service ready
 * once per binding and report sign-in once, while failures and shutdowns are forwarded every time.
 * connectWithDelay posts a status refresh and arms a 10-second connect timeout that the SDK
 * connection cancels; disconnect unbinds and stops the service.
 */
package com.meldevo.beam.app;

import android.aidl.oblafen.OblafenImsSDKImpl;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.OblafenService2;
import oblafen.OblafenServiceListener;

public class QuickServiceInit
  implements OblafenServiceListener
{
  /**
   * Set once by onSignedIn and never reset, so listeners hear sign-in at most once per instance.
   */
  private boolean signedIn;
  private OblafenService2 imsSdk;
  /**
   * Kept so a new connectWithDelay or the SDK connection can cancel the pending timeout.
   */
  private ConnectTimeoutTask delayedConnectTask;
  /**
   * Set by markServiceReady and cleared by disconnect; package-private because RefreshStatusTask
   * reads it.
   */
  boolean initComplete;
  private final Handler mainHandler = new Handler();
  private OblafenClient oblafenClient;
  /**
   * Guarded by this object's lock through the synchronized add and get methods.
   */
  private final ArrayList<QuickServiceListener> listeners = new ArrayList<>(3);
  long startTime;
  /**
   * Latched by the first notifyReadyIfMain call, which makes the ready notification fire at most
   * once.
   */
  private boolean startupReported;
  /**
   * Set by connectWithDelay; without it the first notifyReadyIfMain call is used up with no
   * notification.
   */
  private boolean connectRequested;

  public void connectWithDelay(QuickServiceListener listener)
  {
    Log.logToSinks("QuickServiceInit: connectToServiceWithDelay");
    this.connectRequested = true;
    // mainHandler uses the Looper of the thread that built this object, so the refresh runs there
    // after this method returns.
    this.mainHandler.post(new RefreshStatusTask(this));

    // The old timeout is cancelled before a new one is armed, so at most one is pending.
    cancelDelayedConnect();
    this.delayedConnectTask = new ConnectTimeoutTask(listener);
    // If the SDK has not connected within 10000 ms, only the listener passed here gets
    // onConnectTimeout.
    TaskScheduler.getInstance().schedule(this.delayedConnectTask, 10000L);
  }

  private void cancelDelayedConnect()
  {
    if (this.delayedConnectTask != null)
      this.delayedConnectTask.cancel();
  }

  public void disconnect(Context context)
  {
    // initComplete resets only when an SDK was bound; oblafenClient is cleared in every case.
    if (this.imsSdk != null) {
      this.imsSdk.unbind(context);
      this.imsSdk.stopService(context);
      this.imsSdk = null;
      this.initComplete = false;
    }

    this.oblafenClient = null;
  }

  synchronized void addListener(QuickServiceListener listener)
  {
    // Duplicates, by equals, are ignored.
    if (!this.listeners.contains(listener))
      this.listeners.add(listener);
  }

  final synchronized QuickServiceListener[] getListeners()
  {
    // A snapshot lets callbacks iterate without holding the lock, and listeners may register
    // during a callback.
    return this.listeners.toArray(new QuickServiceListener[this.listeners.size()]);
  }

  public QuickServiceInit(Context context, QuickServiceListener listener)
  {
    addListener(listener);
    this.signedIn = false;
    this.startTime = System.currentTimeMillis();
    this.initComplete = false;

    this.imsSdk = new OblafenImsSDKImpl();
    // The application context keeps the binding independent of whichever component built this
    // object.
    this.imsSdk.bindToService(context.getApplicationContext(), this);
  }

  @Override
  public void onOblafenImsSDKConnected(OblafenService2 service)
  {
    Log.log(new Object[] { "QuickServiceInit: onOblafenImsSDKConnected: dt=", Long.valueOf(System.currentTimeMillis() - this.startTime) });
    try
    {
      // The timeout is cancelled first, so a connection that then fails to read state does not
      // also report a timeout.
      cancelDelayedConnect();

      int serviceState = service.getServiceState();
      Log.log(new Object[] { "QuickServiceInit: onOblafenImsSDKConnected: serviceState=", Integer.valueOf(serviceState) });

      // Replays the current state through the normal handler, so a service already past setup
      // initializes the client right away.
      onOblafenServiceStateChanged(service.getServiceState());

      if (!service.isProvisioned()) {
        Log.log(new Object[] { "QuickServiceInit: onOblafenImsSDKConnected: oblafen client not ready" });

        // This latches startupReported even when connectWithDelay was never called.
        notifyReadyIfMain();
      }

      // Checked independently of provisioning, so one connection can trigger both paths.
      if (service.getStartupFaultId() != 0) {
        Log.log(new Object[] { "QuickServiceInit: onOblafenImsSDKConnected: service in startup failed state" });

        onOblafenServiceFailure(serviceState, service.getStartupFaultId(), service.getStartupFaultInfo());
      }
    }
    catch (Exception ex) {
      Log.logError(ex, new String[] { "QuickServiceInit: onOblafenImsSDKConnected: failed to get state" });
      // Any exception while reading state reaches listeners as a failure with fault id 30 and a
      // fixed description.
      onOblafenServiceFailure(0, 30, "QSI:onOblafenImsSDKConnected:NullPointerException");
    }
  }

  @Override
  public void onOblafenImsSDKDisconnected()
  {
    Log.log(new Object[] { "QuickServiceInit: onOblafenImsSDKDisconnected" });

    new Thread(new PlaceholderTask()).start();
  }

  public boolean isClientReady()
  {
    // True once initializeClient has stored a client, until disconnect.
    return this.oblafenClient != null;
  }

  public boolean isInitComplete() {
    return this.initComplete;
  }

  private boolean isMainThread()
  {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  final void notifyReadyIfMain()
  {
    // Example: a first call before connectWithDelay sets the latch and returns, so a later call
    // after connectWithDelay does nothing.
    if (!this.startupReported) {
      this.startupReported = true;
      if (!this.connectRequested)
        return;
      ListenerNotifyTask notifyTask = new ListenerNotifyTask(this);
      // On the main thread listeners are notified synchronously; otherwise the task is posted to
      // ActivityTracker's main handler.
      if (isMainThread()) {
        notifyTask.doRun();
      }
      else
        ActivityTracker.getMainHandler().post(notifyTask);
    }
  }

  public boolean isProvisioned()
  {
    try {
      // A missing SDK or a failing query yields false.
      return (this.imsSdk != null) && (this.imsSdk.isProvisioned());
    }
    catch (Exception ex) {
      ex.printStackTrace(); }
    return false;
  }

  public OblafenService2 getImsSdk()
  {
    return this.imsSdk;
  }

  @Override
  public void onOblafenShutdown()
  {
    // Not latched: every shutdown reaches every listener.
    QuickServiceListener[] listeners = getListeners();
    for (QuickServiceListener listener : listeners)
      listener.onShutdown();
  }

  private void initializeClient()
    throws RemoteException
  {
    // Runs once: after oblafenClient is set, later calls do nothing. A null client from the SDK
    // leaves it unset so a later state change can retry.
    if (this.oblafenClient == null) {
      Log.log(new Object[] { "QuickServiceInit: initializeClient: oblafenClient is null, initializing it" });

      OblafenClient ncs = this.imsSdk.getOblafenClient();
      if (ncs == null) {
        Log.log(new Object[] { "QuickServiceInit: initializeClient: oblafenClient is null!" });
        return;
      }

      Log.log(new Object[] { "QuickServiceInit: initializeClient: isProvisioned=", Boolean.valueOf(ncs.isProvisioned()) });

      this.oblafenClient = ncs;
      try
      {
        OblafenController.getInstance().setImServiceSdk(this.imsSdk);
        OblafenController.getInstance().initController();
        // A OblafenException from controller setup is printed, and listeners still get
        // onClientInitialized.
        OblafenController.getInstance().setClientIdentity(null, "", "", null);
      }
      catch (OblafenException e) {
        e.printStackTrace();
      }

      // Each listener is guarded, so one that throws does not stop the others.
      for (QuickServiceListener listener : getListeners())
      {
        try
        {
          listener.onClientInitialized();
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  private void markServiceReady() {
    // Latched until disconnect clears initComplete; after that a later ready state notifies again.
    if (!this.initComplete) {
      this.initComplete = true;

      QuickServiceListener[] listeners = getListeners();
      for (QuickServiceListener listener : listeners)
        listener.onServiceReady();
    }
  }

  private void onSignedIn()
  {
    Log.log(new Object[] { "QuickServiceInit: initSignedIn: isSignedIn=", Boolean.valueOf(this.signedIn) });

    if (!this.signedIn) {
      this.signedIn = true;

      for (QuickServiceListener listener : getListeners())
        listener.onSignedIn();
    }
  }

  @Override
  public void onOblafenServiceStateChanged(int serviceState)
  {
    // Kept in its own try so a throwing listener does not block client setup below.
    try {
      Log.log(new Object[] { "QuickServiceInit: onOblafenServiceStateChanged: serviceState=", Integer.valueOf(serviceState) });

      QuickServiceListener[] listeners = getListeners();
      for (QuickServiceListener listener : listeners)
        listener.onServiceStateChanged();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    try {
      // State 2 initializes the client and forwards a positive provisioning fault; state 3 marks
      // ready only if the SDK reports ready; state 4 runs client setup, readiness and sign-in in
      // turn. Other states only notify listeners.
      if (serviceState == 2) {
        initializeClient();

        int provisioningFaultId = this.imsSdk.getProvisioningFaultId();
        if (provisioningFaultId > 0) {
          onOblafenServiceFailure(serviceState, provisioningFaultId, this.imsSdk.getProvisioningFaultInfo());
        }
      }
      else if (serviceState == 3) {
        initializeClient();

        if (this.imsSdk.isServiceReady())
          markServiceReady(); 
      } else if (serviceState == 4) {
        initializeClient();
        markServiceReady();
        onSignedIn();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onOblafenServiceFailure(int serviceState, int faultId, String faultInfo)
  {
    Log.log(new Object[] { "QuickServiceInit: onOblafenServiceFailure: faultId=", Integer.valueOf(faultId) });

    // No latch and no guard: every failure reaches every listener, and a listener's exception goes
    // to the caller.
    for (QuickServiceListener listener : getListeners())
      listener.onServiceFailure(serviceState, faultId, faultInfo);
  }
}
