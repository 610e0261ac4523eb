/*
 * Hosts the background service that owns the API controller's lifetime. onCreate loads the stack
 * config and registers the battery, reconnection and connectivity receivers.
 * startServiceWithReason brings the API controller up only if it is not already active. Clients
 * bind by action to get a full service binder (which also starts the API), a phone binder that
 * does not, a settings binder, or a session binder. Start commands go to IntentApiHandler, and a
 * null intent from a sticky restart is treated as a normal start. signOut and shutdown both end
 * with releaseInstance, so the next start initializes from scratch.
 */
package com.oblafen.service;

import android.aidl.oblafen.IOblafenServiceBinder;
import android.aidl.oblafen.session.ISessionServiceBinder;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.oblafen.service.diagnostics.LogCleaner;
import com.oblafen.service.diagnostics.LogcatState;
import com.oblafen.service.settings.MonitoringBinder;
import com.meldevo.beam.sketch.util.SketchImageCache;
import com.meldevo.beam.sketch.util.SketchToolbarSettings;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Map;

import oblafen.config.ConfigLoader;
import oblafen.config.StackConfig;

public class OblafenService extends Service
{
   private Handler handler;
   private IOblafenServiceBinder serviceBinder;
   /**
    * Created on the first bind with the gaming action, and dropped on sign-out or destroy.
    */
   private ISessionServiceBinder gamingBinder;
   /**
    * Kept apart from serviceBinder: it is handed out for the phone action, is never added as a
    * controller listener, and is not cleared in signOut or onDestroy.
    */
   private IOblafenServiceBinder binder;
   private IntentNotificationHandler callbacks;
   private ServicePhoneStateListener phoneStateListener;
   private BatteryMonitor batteryMonitor;
   private IntentApiHandler intentDispatcher;
   private SyncAdapterHelper syncAccount;
   /**
    * Stays null if ConfigLoader throws in onCreate; it is then passed on as null to the receivers,
    * the settings binder and the API init.
    */
   private StackConfig settings;
   private ReconnectionMonitor reconnectionMonitor;
   private ConnectionMonitor connectionMonitor;

   /**
    * The pending auto-kill task, or null when none is scheduled; because scheduleAutoKill cancels
    * first, at most one is pending.
    */
   private ExecutionTimeoutTask autoKillTask;

   private static final String TAG = "OblafenService";

   public OblafenService()
   {
   }

   public StackConfig getSettings()
   {
      return settings;
   }

   @Override
   public void onTaskRemoved(Intent rootIntent)
   {
      Log.log("OblafenService: onTaskRemoved");
      Log.logIntent(rootIntent);

      // schedule the service to restart
      Log.log("OblafenService: onTaskRemoved: schedule service restart");
      // The restart intent carries the same action as a normal start, so onStartCommand hands it
      // to the dispatcher like any other start request.
      Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
      restartServiceIntent.setAction("com.oblafen.service");
      restartServiceIntent.setPackage(getPackageName());

      // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across repeated task
      // removals and refreshes its extras.
      PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      ActivityTracker.scheduleAlarmWithType(getApplicationContext(),
         AlarmManager.ELAPSED_REALTIME,
         1000L, // 1 second
         restartServicePendingIntent);
   }

   @Override
   public IBinder onBind(Intent intent) {

      try
      {
         Log.log("OblafenService: onBind");

         String action = intent.getAction();
         Log.log("OblafenService: onBind: action = ", action);

         // Created for any action, even when a different binder or null is returned below.
         if(serviceBinder == null)
            serviceBinder = new IOblafenServiceBinder(this);

         if("com.oblafen.service".equalsIgnoreCase(action))
         {
            // Binding with the main action starts the API, not as transient, before returning the
            // binder. The listener is added here because startServiceWithReason adds it only when
            // it initializes a controller, and not when the controller is already active.
            startService(false);

            // keep a reference to the service binder, to support callbacks
            if(OblafenApiController.getInstance() != null)
               OblafenApiController.getInstance().addListener(serviceBinder);

            return serviceBinder;
         }
         else if("com.oblafen.service.phone".equalsIgnoreCase(action))
         {
            // returns a binder without starting the oblafen service

            if(binder == null)
               binder = new IOblafenServiceBinder(this);

            return binder;
         }
         else if( "com.oblafen.service.settings".equalsIgnoreCase(action))
         {
            // Each bind gets a new settings binder, built with the settings as they are now,
            // possibly null.
            return new MonitoringBinder(this, settings, this);
         }
         else if("com.oblafen.service.gaming".equalsIgnoreCase(action))
         {
            Log.log("OblafenService: onBind: bind to com.oblafen.service.gaming: start");
            if(gamingBinder == null)
               gamingBinder = new ISessionServiceBinder();

            return gamingBinder;
         }

         // Unknown actions get no binder; only the exception path reaches the log line below.
         return null;
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      Log.log("OblafenService: onBind: could not find binder, returning null");
      return null;
   }

   @Override
   public void onCreate()
   {
      Log.log("OblafenService: onCreate");

      super.onCreate();

      Log.tag = "OblafenSvc";

      batteryMonitor = new BatteryMonitor();
      batteryMonitor.register(this);

      handler = new Handler();
      intentDispatcher = new IntentApiHandler(this);

      callbacks = new IntentNotificationHandler(this);

      // Built here, but attached to TelephonyManager only when startServiceWithReason initializes
      // the API.
      phoneStateListener = new ServicePhoneStateListener(callbacks, this);

      try
      {
         // If loading throws, settings stays null and no sync account is created; the receivers
         // below are still registered.
         settings = ConfigLoader.loadStackConfig(this);

         if(settings.syncAdapterEnabled)
         {
            String oblafen_account_name = getResources().getString(R.string.sync_adapter_account_name);
            String oblafen_account_type = getResources().getString(R.string.sync_adapter_account_type);
            syncAccount = new SyncAdapterHelper(oblafen_account_name, oblafen_account_type);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      reconnectionMonitor = new ReconnectionMonitor();
      // The monitor keeps this settings reference; a null value turns its roaming check off.
      reconnectionMonitor.register(this, settings);

      connectionMonitor = new ConnectionMonitor();
      connectionMonitor.register(this);

      // Sketch Toolbar Settings
      SketchToolbarSettings.init(this);

      // Sketch cache
      SketchImageCache.init(this);
   }

   @Override
   public void onLowMemory() {
      super.onLowMemory();

      Log.log("OblafenService: onLowMemory!");
   }

   @Override public boolean onUnbind(Intent intent)
   {
      Log.log("OblafenService: onUnbind: intent=", intent);
      return super.onUnbind(intent);
   }


   @Override
   public void onDestroy()
   {
      super.onDestroy();

      Log.log("OblafenService: onDestroy");

      // Each receiver is unregistered and its field nulled, so a repeated onDestroy skips it
      // instead of unregistering twice.
      if(batteryMonitor != null)
      {
         batteryMonitor.unregister(this);
         batteryMonitor = null;
      }

      if(reconnectionMonitor != null)
      {
         reconnectionMonitor.unregister(this);
         reconnectionMonitor = null;
      }

      if(connectionMonitor != null)
      {
         connectionMonitor.unregister(this);
         connectionMonitor = null;
      }

      releaseTelephonyListener();

      // clear the binders
      serviceBinder = null;
      gamingBinder = null;

      Log.log("OblafenService: onDestroy: done");
   }

   private void releaseTelephonyListener()
   {
      if(phoneStateListener != null)
      {
         // LISTEN_NONE detaches the listener. The field is then nulled, and since only onCreate
         // creates a listener, later starts skip attaching one.
         TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
         telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
         phoneStateListener = null;
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      Log.logToSinks("OblafenService: onStartCommand: flags=", flags, ", startId=", startId, ", action =", (intent == null ? "null" : intent.getAction()));

      // process the intent
      if(intent != null)
      {
         Log.log("OblafenService: onStartCommand: action=", intent.getAction());
         intentDispatcher.handleIntent(intent);
      }
      else
      {
         // 'keep alive': restarted without an intent

         Log.log("OblafenService: onStartCommand: action=KEEP ALIVE");

         // A null intent comes from a sticky restart. It is rebuilt as a normal
         // "com.oblafen.service" start so the API comes back up.
         Intent newIntent = new Intent(this, OblafenService.class);
         newIntent.setAction("com.oblafen.service");
         intentDispatcher.handleIntent(newIntent);
      }

      // START_STICKY makes the system recreate the service after it is killed and deliver a null
      // intent, which the else branch above handles.
      return Service.START_STICKY;
   }

   void signOut()
   {
      // stop the oblafen api if running
      Log.log("OblafenService: signOut: isStarted=", OblafenApiController.isServiceActive() );

      try
      {
         if(OblafenApiController.isServiceActive())
         {
            Log.log("OblafenService: signOut");
            OblafenApiController.getInstance().signOut();

            releaseTelephonyListener();
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      // Bound clients are told the service was killed even when the API was not active. The
      // binders are then dropped, so the next bind creates new ones.
      if(serviceBinder != null)
         serviceBinder.notifyServiceKilled();
      serviceBinder = null;
      gamingBinder = null;

      // ensure the api is uninitialized
      OblafenApiController.releaseInstance();
   }

   void startService(boolean makeTransient)
   {
      startServiceWithReason(makeTransient, null);
   }

   void startServiceWithReason(boolean makeTransient, String reason)
   {
      // start the oblafen api if not already running
      Log.log("OblafenService: startService: isStarted=", OblafenApiController.isServiceActive() );

      // While the API is active, repeated calls only log and return.
      if(!OblafenApiController.isServiceActive())
      {
         try
         {
            // The preference cache and any stale controller instance are cleared first, so
            // preferences are looked up anew and init starts from a fresh instance.
            OblafenService.clearPreferenceCache();

            OblafenApiController.releaseInstance();

            // call this once on startup, to initialize interfaces
            OblafenApiController.init(getApplicationContext(), handler, this, settings, batteryMonitor);

            // keep a reference to the service binder, to support callbacks
            if(serviceBinder != null)
               OblafenApiController.getInstance().addListener(serviceBinder);

            // perform the initial startup sequence
            OblafenApiController.getInstance().startStartupSequence( callbacks, makeTransient, reason );

            // reset the auto-kill timer if needed
            scheduleAutoKill();

            if(syncAccount != null)
               syncAccount.register();

            // Turn on phone state listener
            if (phoneStateListener != null)
               ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

            // diagnostics
            LogCleaner logCleaner = LogCleaner.getInstance();
            logCleaner.init(getApplicationContext());

            boolean doLog = PreferencesController.getBooleanPreference(this, "USER_PREF_TOGGLE_LOGGING_KEY", false, true);

            Log.log(TAG, " Logger doLog = ", doLog, "  isTest = ", settings.isTest);

            // Log capture starts only when the user preference is on and the config marks a test
            // build. A null settings throws here and lands in the outer catch, after the rest of
            // startup has already run.
            if(doLog && settings.isTest)
            {
               try
               {
                  startCapture(false);
               }
               catch (Exception ioe)
               {
                  ioe.printStackTrace();
               }
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
   }

   public void shutdown()
   {
      Log.log("OblafenService: shutdown");

      // if shutting down, stop the auto-kill timer from running
      cancelAutoKill();

      // shutdown the oblafen session
      Log.log("OblafenService: shutdown: signing out");
      if(OblafenApiController.isServiceActive())
         OblafenApiController.getInstance().signOut();

      Log.log("OblafenService: shutdown: sign out complete");

      if(serviceBinder != null)
         serviceBinder.notifyServiceKilled();

      // ensure the api is uninitialized
      OblafenApiController.releaseInstance();

      Log.log("OblafenService: shutdown: stopSelf");

      // Once no clients remain bound, stopSelf leads to onDestroy, which unregisters the
      // receivers.
      super.stopSelf();
   }


   public void startCapture(boolean cleanOldResidual)
   {
      Log.log(TAG, ": startCapture: cleanAll=", cleanOldResidual);

      LogCleaner logCleaner = LogCleaner.getInstance();

      LogcatState mLogcatProcessStatus = logCleaner.getLogcatStatus();

      Log.log(TAG, ": startCapture: mLogcatProcessStatus=", mLogcatProcessStatus);

      // If logcat capture is stopped, initialize a new capture
      if(mLogcatProcessStatus == LogcatState.STOPPED)
      {
         // A stopped capture is initialized again before starting, wiping old files when
         // cleanOldResidual is true. A state other than STOPPED or RUNNING resumes without that
         // step and logs "resumed".
         logCleaner.initCapture(cleanOldResidual);
      }

      if(mLogcatProcessStatus != LogcatState.RUNNING) {
         try
         {
            logCleaner.startCapture();

            if(mLogcatProcessStatus == LogcatState.STOPPED)
               logCaptureEvent("Log capture started");
            else
               logCaptureEvent("Log capture resumed");
         }
         catch( IOException e )
         {
            e.printStackTrace();
            logCaptureEvent("Log capture failed to start");
         }

      } else {
         Log.log(TAG, ": startCapture: already started");
      }
   }

   private void logCaptureEvent( String event )
   {
   }

   public void stopCaptureAndDelete()
   {
      LogCleaner logCleaner = LogCleaner.getInstance();

      logCleaner.stopCapture();

      logCleaner.cleanLogTraceFiles( true, true );

      logCaptureEvent("Log captures stopped and files deleted");
   }

   public void onRegistered() {}

   /**
    * Clears the framework's static map of loaded shared-preference files through reflection on
    * ContextImpl.sSharedPrefs. If the class or field isn't found, the Throwable is swallowed,
    * nothing is cleared and the log line is skipped.
    */
   public static void clearPreferenceCache()
   {
      try
      {
         final Class<?> contextImpl = Class.forName("android.app.ContextImpl");
         final Field sharedPrefsField = contextImpl.getDeclaredField("sSharedPrefs");
         AccessibleObject.setAccessible(new Field[] { sharedPrefsField }, true);
         final Map<?, ?> sharedPrefs = (Map<?, ?>) sharedPrefsField.get(null);

         if (sharedPrefs != null)
         {
            sharedPrefs.clear();
         }

         Log.logToSinks("RcsPreferences: pref cache cleared");
      }
      catch (Throwable ignored)
      {
      }
   }

   private void scheduleAutoKill()
   {
      try
      {
         // Always cancels the previous task first. The delay is 48 × 3600 × 1000 = 172800000 ms.
         cancelAutoKill();
         if(StackConfig.isAutoKillEnabled(settings))
         {
            long autoKillDelay = 172800000L; // 48 hours
            Log.logToSinks("OblafenService: startAutoKill: delay=", autoKillDelay);
            autoKillTask = new ExecutionTimeoutTask(this);
            TaskScheduler.getInstance().schedule(autoKillTask, autoKillDelay);
         }
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }

   private void cancelAutoKill()
   {
      if(autoKillTask != null)
      {
         autoKillTask.cancel();
         autoKillTask = null;
      }
   }

}
