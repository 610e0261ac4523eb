/*
 * Drives the service through startup, provisioning and registration, running each stage as a task
 * on its own thread whose callback into this controller starts the next stage: startup success
 * starts provisioning, provisioning success starts registration, and registration success moves to
 * the ready state. A single static instance, created by init and dropped by releaseInstance, holds
 * the stage state, the fault id and text recorded for each stage, and the listener list that
 * setServiceState and notifyServiceFailure call. Outside events such as new data connectivity,
 * battery level, roaming or another running client can restart a failed stage, or mark
 * registration failed and post an end-user message. Once a failure disables the service, no new
 * registration task starts.
 */
package com.oblafen.service;

import android.aidl.oblafen.IOblafenServiceBinder;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;

import com.oblafen.service.listeners.ListenerManager;
import com.oblafen.service.listeners.ServiceLocator;
import com.oblafen.service.listeners.SettingsStore;
import com.oblafen.service.listeners.VersionCheckTask;
import com.oblafen.service.startup.ProvisioningCallback;
import com.oblafen.service.startup.ProvisioningTask;
import com.oblafen.service.startup.RegistrationCallback;
import com.oblafen.service.startup.RegistrationTask;
import com.oblafen.service.startup.StartupCallback;
import com.oblafen.service.startup.StartupTask;
import com.meldevo.media.WaveAudio;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

import oblafen.EndUserMessage;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.OblafenService2;
import oblafen.OblafenServiceListener;
import oblafen.config.ConfigLoader;
import oblafen.config.NetworkConfig;
import oblafen.config.StackConfig;
import oblafen.provisioning.ProvisioningDevice;
import oblafen.provisioning.ProvisioningListener;
import oblafen.utils.ClientVersion;

public class OblafenApiController
    implements ProvisioningCallback,
        RegistrationCallback,
        StartupCallback,
        OblafenService2,
        ProvisioningListener
{

  /**
   * Set by init and cleared by releaseInstance, so getInstance returns null before init and after
   * release.
   */
  private static OblafenApiController instance;

  /**
   * Receives onRegistered and the foreground start and stop requests.
   */
  private final OblafenService service;

  /**
   * Note: this member should be accessed via blocking synchronized methods to avoid concurrency
   * issues. I.e. do not make direct calls to add/remove to this list, use the synchronized methods
   * instead.
   */
  private final ArrayList<ServiceStateListener> listeners =
          new ArrayList<ServiceStateListener>(3);

  private Context context;
  /**
   * profileName decides whether the periodic version check runs, and readyWhenProvisioned changes
   * what isServiceReady reports.
   */
  private final StackConfig config;
  // 0 = idle, 1 = initializing, 2 = provisioning, 3 = registering, 4 = ready
  private int serviceState = 0;
  /**
   * Held until startup succeeds, then handed to the client and cleared; a null argument to
   * startStartupSequence keeps any earlier value.
   */
  private String pendingPushNotification;

  /**
   * Set when the battery or roaming handlers force a registration failure and cleared on
   * registration success; registerIfRequired acts only while it is set.
   */
  private boolean registrationPending;

  /**
   * Set only by disableImsService and never cleared here; while set, startRegistrationSequence
   * starts no task.
   */
  private boolean serviceDisabled;

  private VersionCheckTask versionCheckTask;
  private StartupTask startupTask;
  private ProvisioningTask provisioningTask;
  private RegistrationTask registrationTask;
  private NetworkConfig networkConfig;
  private final BatteryMonitor batteryMonitor;
  /**
   * Kept with startupCallback so onDataConnectionAvailable can rerun startup with the same
   * arguments.
   */
  private boolean forceStartup;
  private IntentNotificationHandler startupCallback;
  private String provisioningErrorTitle;
  private String provisioningErrorMessage;

  /**
   * True only from registration success until the next registration failure.
   */
  private boolean serviceReady;

  private boolean registered = false;
  private int registrationFaultId = 0;
  private String registrationFaultInfo;
  private boolean provisioned;
  private boolean startupSucceeded;
  private int startupFaultId;

  private String startupFaultInfo;
  private int provisioningDebugErrorCode;
  private int registrationDebugErrorCode;
  private int provisioningFaultId;

  private String provisioningFaultInfoText;

  public void setNetworkConfig(NetworkConfig networkConfig) {
    this.networkConfig = networkConfig;
  }

  /**
   * Copies two client config values into preferences, skipping a null value so an earlier stored
   * value stays. Any failure, including a null client, is printed and ignored.
   */
  private void storeCapConfig() {
    try {
      OblafenClient client = ServiceLocator.getOblafenClient();
      String baseUrl = client.getConfig("Cap.BaseUrl");
      String apiVersion = client.getConfig("Cap.ApiVersion");

      if (baseUrl != null) {

        PreferencesController
            .setPreference(context, "Cap.BaseUrl", baseUrl);
      }

      if (apiVersion != null) {

        PreferencesController
            .setPreference(context, "Cap.ApiVersion", apiVersion);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Private, so the only instance is the one init creates.
   */
  private OblafenApiController(Context context, Handler eventHandler, OblafenService service,
      StackConfig config, BatteryMonitor batteryMonitor) {

    this.service = service;
    this.context = context;
    this.config = config;
    this.batteryMonitor = batteryMonitor;
  }

  /**
   * Releases any earlier instance first, which stops its startup task, then resets the service
   * locator and registers the new instance as a provisioning listener.
   */
  public static void init(Context context, Handler eventHandler, OblafenService service,
      StackConfig config, BatteryMonitor batteryMonitor) {
    Log.logToSinks("OblafenApiController: init");

    try {
      releaseInstance();

      instance =
          new OblafenApiController(context, eventHandler, service, config, batteryMonitor);

      SettingsStore.init(context);

      // Thumbnail folder path with a trailing slash, handed to the service locator below.
      String pathThumbs = context.getDir("thumbs", Context.MODE_PRIVATE).getAbsolutePath() + "/";
      Log.log("pathThumbs = ", pathThumbs);

      ServiceLocator.reset();
      ServiceLocator.initialize(context);
      ServiceLocator.getInstance().setAvatarThumbFolder(pathThumbs);

      ServiceLocator.getInstance().getListenerManager()
              .addProvisioningListener(OblafenApiController.getInstance());
    } catch (Exception e) {
      e.printStackTrace();
      // Records the failure as a startup fault, readable through getStartupFaultId, before
      // rethrowing.
      instance.startupFaultId = 13;
      instance.startupFaultInfo = "Failed to read config";
      throw e;
    }
  }

  public static OblafenApiController getInstance() {
    return instance;
  }

  /**
   * Only the startup task is stopped here; provisioning and registration tasks are not touched.
   */
  private void releaseContext() {
    context = null;
    stopStartupTask();
  }

  /**
   * Null and duplicate listeners are ignored, so each listener is called at most once per event.
   */
  public synchronized void addListener(ServiceStateListener listener) {
    if (listener != null) {
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  public synchronized void removeListener(ServiceStateListener listener) {
    listeners.remove(listener);
  }

  public void unregister() {
    signOut();
  }

  /**
   * Returns a copy taken under the lock, so the notification loops can run while listeners are
   * added or removed.
   */
  private synchronized ServiceStateListener[] getListenersArray() {

    return listeners.toArray(new ServiceStateListener[listeners.size()]);
  }

  /**
   * False before init, after release, and while the state is 0.
   */
  public static boolean isServiceActive() {
    return instance != null
        && instance.serviceState != 0;
  }

  public static void releaseInstance() {
    Log.logToSinks("OblafenApiController: releaseInstance");

    if (instance != null) {
      instance.releaseContext();
      instance = null;
    }
  }

  /**
   * Runs only for two named config profiles. The task first runs after 180000 ms (three minutes)
   * and then repeats at that interval; a failure to schedule ends the process.
   */
  private void startPeriodicVersionCheck() {
    if (!"beammeto_metro_lab".equals(config.profileName)
        && !"beammeto_metro_lab_presence".equals(config.profileName)) {

      return;
    }

    Log.logToSinks("OblafenApiController: startPeriodicVersionCheck");
    try {
      versionCheckTask = new VersionCheckTask(config, context);
      TaskScheduler.getTimer().schedule(versionCheckTask, 180000L, 180000L);
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(-1);
    }
  }

  /**
   * Does nothing when no check is scheduled; clearing the field lets a later start schedule a new
   * task.
   */
  private void stopPeriodicVersionCheck() {
    if (versionCheckTask != null) {
      Log.logToSinks("OblafenApiController: stopPeriodicVersionCheck");
      versionCheckTask.cancel();
      versionCheckTask = null;
    }
  }

  /**
   * Stops the version check and the startup task first, then ends audio, detaches this controller
   * from provisioning events and signs out through the service locator. Any Throwable is printed,
   * so the closing log and garbage collection requests still run.
   */
  void signOut() {
    Log.log("OblafenApiController: signOut: notifying startup task");

    stopPeriodicVersionCheck();
    // Stop normal startup process
    stopStartupTask();

    try {
      Log.log("OblafenApiController: signOut: terminate wave audio");
      WaveAudio.terminate();

      Log.log("OblafenApiController: signOut: signing out");

      if (ServiceLocator.getInstance() != null) {
        ListenerManager listenerManager = ServiceLocator.getInstance().getListenerManager();

        if (listenerManager != null) {
          listenerManager.removeProvisioningListener(this);
        }

        ServiceLocator.getInstance().signOut();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

    Log.log("OblafenApiController: signOut: sign out complete");

    System.gc();
    System.gc();

    Log.logUsedReferences("after sign out");
  }

  /**
   * Same order of steps as signOut, but ends with deprovisionAndTerminate on the service locator.
   */
  @Override
  public void deprovision() {
    Log.log("OblafenApiController: deprovisionAndTerminate: notifying startup task");

    stopPeriodicVersionCheck();
    // Stop normal startup process
    stopStartupTask();

    try {
      Log.log("OblafenApiController: deprovisionAndTerminate: terminate wave audio");
      WaveAudio.terminate();

      Log.log("OblafenApiController: deprovisionAndTerminate: signing out");

      if (ServiceLocator.getInstance() != null) {
        ListenerManager listenerManager = ServiceLocator.getInstance().getListenerManager();

        if (listenerManager != null) {
          listenerManager.removeProvisioningListener(this);
        }

        ServiceLocator.getInstance().deprovisionAndTerminate();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

    Log.log("OblafenApiController: deprovisionAndTerminate: sign out complete");

    System.gc();
    System.gc();

    Log.logUsedReferences("after deprovisionAndTerminate");
  }

  /**
   * Stores the callback, flag and any push text for later use, then starts a startup task only
   * when the state is 0; in any other state the call just updates the stored values.
   */
  synchronized void startStartupSequence(IntentNotificationHandler callback,
      boolean forceStartup, String pushNotificationText) {

    Log.log("OblafenApiController: startStartupSequence: serviceState=",
        serviceState, ", pendingPushNotification=", pushNotificationText);

    // Init local objects
    startupCallback = callback;
    this.forceStartup = forceStartup;

    if (pushNotificationText != null) {
      pendingPushNotification = pushNotificationText;
    }

    runStartupTask();
  }

  /**
   * Moves to state 1 before the thread starts, so a second call sees a non-zero state and starts
   * nothing. Any old task is stopped before it is replaced.
   */
  private void runStartupTask() {
    if (serviceState == 0) {
      setServiceState(1);

      // Create new startup task
      stopStartupTask();
      startupTask =
          new StartupTask(context, startupCallback, config, this, forceStartup);

      // Run new startup task on a different thread
      new Thread(startupTask).start();
    }
  }

  private synchronized void stopStartupTask() {
    if (startupTask != null) {
      startupTask.stop();
      startupTask = null;
    }
  }

  /**
   * Detaches any previous provisioning task, sets state 2 and runs a new task on its own thread.
   * startProvisioning, onSucceeded and the connectivity retry pass a null redirect URL.
   */
  private void startProvisioningTask(String webRedirectUrl) {
    Log.logToSinks("OblafenApiController: startProvisioningTask: webRedirectUrl=",
        webRedirectUrl);

    stopProvisioningTask();
    setServiceState(2);

    // Create new provisioning task
    provisioningTask =
        new ProvisioningTask(context, config, networkConfig, this, webRedirectUrl);

    // Run new provisioning task on a different thread
    new Thread(provisioningTask).start();
  }

  /**
   * Only removes the task's listener and drops the reference; the task's thread is not stopped
   * here.
   */
  private void stopProvisioningTask() {
    if (provisioningTask != null) {
      provisioningTask.removeListener();
      provisioningTask = null;
    }
  }

  /**
   * Aborts any running registration first. If the service is disabled it stops there, with no task
   * held and the state unchanged.
   */
  private void startRegistrationSequence() {
    Log.log("OblafenApiController: startRegistrationSequence: isDisabled=",
        serviceDisabled);

    stopRegistrationTask();

    if (!serviceDisabled) {
      setServiceState(3);

      // Run new registration task on a different thread
      registrationTask = new RegistrationTask(context, config, batteryMonitor, this);
      new Thread(registrationTask).start();
    }
  }

  private void stopRegistrationTask() {
    if (registrationTask != null) {
      registrationTask.abort();
      registrationTask = null;
    }
  }

  /**
   * Returns the verbose flag of the selected network config. Index 0 always gives false. With
   * three configs, a stored 2 returns the third config's flag, and a stored 5 is mapped to 0 by
   * getSelectedNetworkConfigIndex and so gives false.
   */
  public boolean isNetworkSettingEnabled() {

    List<NetworkConfig> networkConfigs = ConfigLoader.loadNetworkConfigs(this.context,
            this.config);

    int configIndex = getSelectedNetworkConfigIndex(networkConfigs);

    if (configIndex > 0 && configIndex < networkConfigs.size()) {

      return networkConfigs.get(configIndex).verbose;
    }

    return false;
  }

  /**
   * Uses 0 when nothing is stored and maps any index at or past the list size to 0; a negative
   * stored value is returned unchanged.
   */
  private int getSelectedNetworkConfigIndex(
          List<NetworkConfig> networkConfigs) {

    int currentIndex = SettingsStore.getInstance().getInt(
            "SETTING_NETWORK_CONFIG_INDEX", 0);

    if (currentIndex >= networkConfigs.size()) {

      currentIndex = 0;
    }

    return currentIndex;
  }

  /**
   * Returns true only when it starts a task, which needs both not provisioned and no provisioning
   * task held.
   */
  public synchronized boolean startProvisioning() {

    if (!isProvisioned()) {

      if (provisioningTask == null) {

        startProvisioningTask(null);
        return true;
      }
    }

    return false;
  }

  /**
   * Returns true whenever it calls startRegistrationSequence, even if that starts nothing because
   * the service is disabled.
   */
  @Override
  public synchronized boolean triggerRegistration() {

    if (isRegistered()) {

      return false;
    }

    if (registrationTask == null) {
      startRegistrationSequence();
      return true;
    }

    return false;
  }

  /**
   * Acts only when provisioned: aborts registration, signs the client out and records fault 10
   * through onRegistrationFailed, so listeners are notified. If sign-out throws, it returns false
   * and records no fault.
   */
  public synchronized boolean signOutAndUnprovision() {

    if (isProvisioned()) {
      // Stop registration
      stopRegistrationTask();

      try {
        ServiceLocator.getOblafenClient().signOut();

        onRegistrationFailed(10, null);

        return true;
      } catch (OblafenException e) {
        e.printStackTrace();
        return false;
      }
    }

    return false;
  }

  /**
   * Acts only while the service locator reports a connection. It marks registration pending,
   * records fault 11 and posts an end-user message with a text key and the same error code.
   */
  public void notifyBatteryTooLow() {
    boolean isHttpFallbackActive =
        ServiceLocator.isConnected();

    if (isHttpFallbackActive) {
      try {
        registrationPending = true;
        onRegistrationFailed(11,
            "Battery too low");

        // Display error to end-user
        EndUserMessage endUserMessageContainer = new EndUserMessage();

        endUserMessageContainer.text =
                "battery_msg";
        endUserMessageContainer.type = 1;
        endUserMessageContainer.category = 3;
        endUserMessageContainer.errorCode = 11;

        ServiceLocator.getInstance().getListenerManager()
            .onEndUserMessage(endUserMessageContainer);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Restarts registration only when fault 11 from notifyBatteryTooLow is still the recorded fault
   * and the client is provisioned but not registered. It does not check for a running task,
   * because startRegistrationSequence aborts one first.
   */
  public void onBatteryLevelSufficient() {
    if (!isRegistered() && isProvisioned() && registrationFaultId == 11) {
      Log.logToSinks("OblafenApiController: onBatteryLevelSufficient: trigger registration");

      startRegistrationSequence();
    }
  }

  /**
   * Needs a pending registration, provisioning done, no registration yet and no registration task
   * held.
   */
  public void registerIfRequired() {
    if (registrationPending) {
      Log.logToSinks("OblafenApiController: registerIfRequired: isRegistrationComplete=",
              isRegistered(), ", isProvisioningComplete=", isProvisioned(),
              ", registrationFaultId=", registrationFaultId, ", registrationTask=",
          registrationTask);

      // If we are provisioned already, but not registered,
      // and there's no registration task active
      if (!isRegistered() && isProvisioned() && (null == registrationTask)) {
        startRegistrationSequence();
      }
    }
  }

  /**
   * Only a registered client is moved to failed with fault 12; otherwise nothing is recorded or
   * shown.
   */
  public void onRoamingNotAllowed() {

    Log.logToSinks(
        "OblafenApiController: onRoamingWhenNotAllowed: isRegistrationComplete=",
        isRegistered());

    if (isRegistered()) {

      try {
        registrationPending = true;
        onRegistrationFailed(12,
            "Not allowed in roaming");

        // Display error to end-user
        EndUserMessage endUserMessageContainer = new EndUserMessage();

        endUserMessageContainer.text =
                "roaming_msg";
        endUserMessageContainer.type = 1;
        endUserMessageContainer.category = 3;
        endUserMessageContainer.errorCode = 12;

        ServiceLocator.getInstance().getListenerManager()
            .onEndUserMessage(endUserMessageContainer);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Retries at most one stage. Startup is retried when its fault is one of the listed ids, no
   * startup task is held and the state is 1. Otherwise provisioning is retried when startup
   * succeeded, provisioning failed with one of its listed ids and the state is 2. For example,
   * startup fault 17 in state 1 with no task resets the state to 0 and reruns startup with the
   * stored callback and flag.
   */
  public void onDataConnectionAvailable() {

    boolean startupFailedDueToNoNetwork =
            startupFaultId == 2
                    || startupFaultId == 1
                    || startupFaultId == 17
                    || startupFaultId == 34
                    || startupFaultId == 31
                    || startupFaultId == 3
                    || startupFaultId == 29
                    || startupFaultId == 22;

    boolean provisioningFailedDueToNoNetwork =
        startupSucceeded
            && !isProvisioned()
            && (provisioningFaultId == 20
                || provisioningFaultId == 16
                || provisioningFaultId == 17);

    Log.logToSinks("OblafenApiController: onDataConnectionAvailable: isStartupFault=",
        startupFailedDueToNoNetwork,
        ", isProvisioningFailed=", provisioningFailedDueToNoNetwork);

    if (startupTask == null
        && serviceState == 1
        && !isStartupSucceeded()
        && startupFailedDueToNoNetwork) {

      // runStartupTask starts a task only from state 0, so the state is reset here directly,
      // without notifying listeners.
      serviceState = 0;
      startStartupSequence(startupCallback, forceStartup, null);
    } else if (provisioningTask == null
        && serviceState == 2
        && !isProvisioned()
        && provisioningFailedDueToNoNetwork) {

      startProvisioningTask(null);
    }
  }

  /**
   * When another implementation is running and the locator reports a connection, records
   * registration fault 22 and posts an end-user message of type 4, not the type 1 the battery and
   * roaming handlers use.
   */
  public void onRegistrationRefresh() {

    boolean isNativeRunning =
        ServiceLocator.isNativeImplementationRunning(context);

    Log.logToSinks(
        "OblafenApiController: onRegistrationRefresh: isNativeRunning=",
        isNativeRunning);

    if (isNativeRunning) {

      boolean isHttpFallbackActive = ServiceLocator.isConnected();

      if (isHttpFallbackActive) {
        try {
          onRegistrationFailed(
              22,
              "Another RCS-e client is alreay enabled");

          // Display error to end-user
          EndUserMessage endUserMessageContainer = new EndUserMessage();

          endUserMessageContainer.text =
              "native_rcs_running_msg";
          endUserMessageContainer.type = 4;
          endUserMessageContainer.category = 3;
          endUserMessageContainer.errorCode = 22;

          ServiceLocator.getInstance().getListenerManager()
              .onEndUserMessage(endUserMessageContainer);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Startup callback: clears the startup fault, hands any stored push text to the client and
   * clears it, then starts provisioning, which sets state 2.
   */
  @Override
  public synchronized void onSucceeded() {
    Log.log("OblafenApiController: onStartupSequenceSucceeded: pendingPushNotification=" + pendingPushNotification);

    stopStartupTask();

    startupSucceeded = true;
    startupFaultId = 0;
    startupFaultInfo = null;

    if (pendingPushNotification != null) {

      ServiceLocator.getOblafenClient().onPushNotificationReceived(pendingPushNotification);

      pendingPushNotification = null;
    }

    startProvisioningTask(null);
  }

  /**
   * Startup callback: records the fault and notifies listeners without changing the state, so they
   * receive the state set when startup began. onDataConnectionAvailable and retryStartup are the
   * paths that retry.
   */
  @Override
  public void onFailed(int faultId, String faultInfo) {
    Log.log("OblafenApiController: onStartupSequenceFailed: faultId=",
        faultId, ", faultInfo=", faultInfo);

    startupSucceeded = false;
    startupFaultId = faultId;
    startupFaultInfo = faultInfo;
    stopStartupTask();

    notifyServiceFailure(startupFaultId, startupFaultInfo);
  }

  /**
   * Clears every provisioning fault field, starts registration, then stores the local user URI.
   * onProvisioningComplete also reaches this.
   */
  @Override
  public void onProvisioningSucceeded() {
    Log.log("OblafenApiController: onProvisioningSucceeded");

    stopProvisioningTask();

    provisioned = true;
    provisioningFaultId = 0;
    provisioningFaultInfoText = null;
    provisioningErrorTitle = null;
    provisioningErrorMessage = null;

    startRegistrationSequence();

    // Store user's URI
    storeLocalUserUri();
  }

  /**
   * Errors are printed and ignored, so the success handling that called this still completes.
   */
  private void storeLocalUserUri() {

    try {
      String myUri = ServiceLocator.getOblafenClient().getLocalUserUri();
      PreferencesController.setPreference(context, "HIDDEN_PREF_LAST_KNOWN_LOCAL_URI",
          myUri);

      Log.logToSinks("OblafenApiController: storeLocalUserUri: stored myUri=", myUri);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies the task's debug code, title and message while the task is still held;
   * stopProvisioningTask clears it, so it must come after. Fault 18 also disables the service
   * permanently, which stops later registration.
   */
  @Override
  public void onProvisioningFailed(int faultId, String faultInfo) {
    provisioned = false;
    provisioningFaultId = faultId;
    provisioningFaultInfoText = faultInfo;

    if (provisioningTask != null) {
      provisioningDebugErrorCode = provisioningTask.failureCode;
    }

    Log.log("OblafenApiController: onProvisioningFailed: faultId=", faultId,
        ", faultInfo=", faultInfo, ", provisioningDebugErrorCode=", provisioningDebugErrorCode);

    if (provisioningTask != null) {
      provisioningErrorTitle = provisioningTask.failureTitle;
      provisioningErrorMessage = provisioningTask.failureMessage;
    }

    if (faultId == 18) {
      disableImsService(true, 18);
    }

    stopProvisioningTask();

    notifyServiceFailure(provisioningFaultId, provisioningFaultInfoText);
  }

  /**
   * Notifies listeners only on a real change, and an exception from one listener is printed
   * without stopping the others. Direct writes to serviceState elsewhere skip this notification.
   */
  private void setServiceState(int newState) {
    Log.logToSinks("OblafenApiController: setServiceState: serviceState=", newState);

    if (serviceState != newState) {
      serviceState = newState;

      for (ServiceStateListener listener : getListenersArray()) {
        try {
          listener.onOblafenServiceStateChanged(newState);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Passes the state at the time of the failure along with the fault, so listeners can tell which
   * stage was running.
   */
  private void notifyServiceFailure(int faultId, String faultInfoText) {
    for (ServiceStateListener listener : getListenersArray()) {
      try {
        listener.onOblafenServiceFailure(serviceState, faultId, faultInfoText);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Copies the task's error code before stopRegistrationTask drops it; when no task is held, the
   * previous debug code stays. A task error code of 0x80 (128) also disables the service
   * permanently and stores the fault id given here.
   */
  @Override
  public void onRegistrationFailed(int faultId, String faultInfo) {
    Log.log("OblafenApiController: onRegistrationFailed: faultId=", faultId);

    registered = false;
    serviceReady = false;
    registrationFaultId = faultId;
    registrationFaultInfo = faultInfo;

    if (registrationTask != null) {
      registrationDebugErrorCode = registrationTask.errorCode;
    }

    if (registrationTask != null && registrationTask.errorCode == 0x80) {

      disableImsService(true, faultId);
    }

    stopRegistrationTask();

    notifyServiceFailure(registrationFaultId, registrationFaultInfo);
  }

  /**
   * Clears pending and fault state, schedules presence, tells the service, stops the task and
   * allows background registration. Only then does it set serviceReady and state 4, so listeners
   * see state 4 after the other fields are updated. Capability config is stored last.
   */
  @Override
  public void onRegistrationSucceeded() {
    Log.log("OblafenApiController: onRegistrationSucceeded");

    startPeriodicVersionCheck();

    RcsPreferences.setJoynEnabled(context, true);

    registrationPending = false;

    registered = true;
    registrationFaultId = 0;
    registrationFaultInfo = null;

    ServiceLocator.getInstance().scheduleInitialPresence();

    service.onRegistered();

    stopRegistrationTask();

    // Allow background registration from now on
    SettingsStore.getInstance().putString("ALLOW_BACKGROUND_REGISTRATION", "true");
    SettingsStore.getInstance().commit();

    serviceReady = true;
    setServiceState(4);

    storeCapConfig();
  }

  /**
   * A permanent disable saves the fault id under the blocked key; the in-memory flag is set in
   * both cases.
   */
  private void disableImsService(boolean permanent, int faultId) {
    Log.log("OblafenApiController: disableImsService: isPermanent=", permanent);

    if (permanent) {
      SettingsStore.getInstance().putString("RCS_SERVICE_BLOCKED",
          String.valueOf(faultId));
      SettingsStore.getInstance().commit();
    }

    serviceDisabled = true;
  }

  @Override
  public int getServiceState() {
    return serviceState;
  }

  public boolean isStartupSucceeded() {
    return startupSucceeded;
  }

  @Override
  public int getStartupFaultId() {
    return startupFaultId;
  }

  @Override
  public String getStartupFaultInfo() {
    return startupFaultInfo;
  }

  @Override
  public boolean isProvisioned() {
    return provisioned;
  }

  @Override
  public int getProvisioningFaultId() {
    return provisioningFaultId;
  }

  @Override
  public String getProvisioningFaultInfo() {
    return provisioningFaultInfoText;
  }

  @Override
  public String getProvisioningErrorMessage() {
    return provisioningErrorMessage;
  }

  @Override
  public String getProvisioningErrorTitle() {
    return provisioningErrorTitle;
  }

  public boolean isRegistered() {
    return registered;
  }

  @Override
  public int getRegistrationFaultId() {
    return registrationFaultId;
  }

  @Override
  public String getRegistrationFaultInfo() {
    return registrationFaultInfo;
  }

  /**
   * With readyWhenProvisioned the result follows provisioning alone; otherwise it follows
   * registration success. The logged setting does not affect the result.
   */
  @Override
  public boolean isServiceReady() {
    Log.log("OblafenApiController: isServiceReady: allowBgReg=",
        SettingsStore.getInstance().getBoolean(
            "ALLOW_BACKGROUND_REGISTRATION"));

    if (config.readyWhenProvisioned) {

      return isProvisioned();
    }

    return serviceReady;
  }

  /**
   * Does nothing when no client is available.
   */
  public void refreshNetworkConnectionState() {

    OblafenClientImpl oblafenClientImpl = ServiceLocator.getOblafenClient();

    if (oblafenClientImpl != null) {

      oblafenClientImpl.refreshNetworkConnectionState(-1);
    }

  }

  @Override
  public ClientVersion getClientVersion() {
    return null;
  }

  @Override
  public OblafenClient getOblafenClient() {
    return null;
  }

  @Override
  public void stopService(Context context) {
  }

  /**
   * Uses one fixed notification id, so repeated calls reuse the same foreground notification.
   */
  @Override
  public void startAppForeground(Notification notification) {
    Log.log(new Object[]{"OblafenApiController: startForeground"});
    this.service.startForeground(656565, notification);
  }

  /**
   * Passing true also removes the foreground notification.
   */
  @Override
  public void stopAppForeground() {
    Log.log(new Object[]{"OblafenApiController: stopAppForeground" });
    this.service.stopForeground(true);
  }

  @Override
  public void onProvisioningRequestReceived(ProvisioningDevice remoteDevice) {
  }

  @Override
  public void onSMSProvisioningStepChanged(int newState) {
  }

  @Override
  public void unbind(Context context) {
  }

  @Override
  public void onProvisioningRequestCanceled(ProvisioningDevice remoteDevice) {
  }

  @Override
  public void onDeviceFound() {
  }

  /**
   * Device pairing path: tells the client to re-provision and continue, then runs the same success
   * handling as the task path. If either client call throws, the success handling is skipped and
   * nothing is reported.
   */
  @Override
  public void onProvisioningComplete() {
    Log.logToSinks("OblafenApiController: onProvisioningComplete");

    try {
      // Inform service on provisioning completion
      ServiceLocator.getOblafenClient().reProvisioning();

      // Inform service to proceed provisioning sequence
      ServiceLocator.getOblafenClient().provisioning();

      onProvisioningSucceeded();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Maps every pairing error to provisioning fault 26; the given error code is not kept.
   */
  @Override
  public void onProvisioningFailed(int errorCode) {
    onProvisioningFailed(26,
        " pair device failed!");
  }

  @Override
  public void bindToService(Context context, OblafenServiceListener listener) {
  }

  @Override
  public int getProvisioningDebugErrorCode() {
    return provisioningDebugErrorCode;
  }

  @Override
  public int getRegistrationDebugErrorCode() {
    return registrationDebugErrorCode;
  }

  /**
   * Clears the fault before calling startProvisioning, which still does nothing when already
   * provisioned or a task is held.
   */
  @Override
  public void retryProvisioning() {
    Log.logToSinks("OblafenApiController: retryProvisioning");

    provisioningFaultId = 0;
    provisioningFaultInfoText = null;
    startProvisioning();
  }

  /**
   * Returns whether triggerRegistration called startRegistrationSequence.
   */
  public boolean retryRegistrationInternal() {
    Log.logToSinks("OblafenApiController: retryRegistrationInternal");

    registrationFaultId = 0;
    registrationFaultInfo = null;
    return triggerRegistration();
  }

  @Override
  public void retryRegistration() {
    Log.logToSinks("OblafenApiController: retryRegistration");
    retryRegistrationInternal();
  }

  /**
   * Unlike retryProvisioning, always starts a new task, replacing any held task even when already
   * provisioned.
   */
  @Override
  public void restartProvisioningWithUrl(String webRedirectUrl) {
    provisioningFaultId = 0;
    provisioningFaultInfoText = null;
    startProvisioningTask(webRedirectUrl);
  }

  /**
   * Resets the state to 0 directly, without notifying listeners, so runStartupTask starts a new
   * task even if one was running; runStartupTask stops the old task first.
   */
  @Override
  public void retryStartup() {
    Log.logToSinks("OblafenApiController: retryStartup");

    startupFaultId = 0;
    startupFaultInfo = null;
    serviceState = 0;
    runStartupTask();
  }

}
