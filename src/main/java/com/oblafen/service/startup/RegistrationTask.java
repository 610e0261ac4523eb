/*
 * Runs the sign-in step of startup: it checks that the RCS service setting is enabled, that the
 * battery is not low and that roaming rules allow a connection, then asks the client to sign in.
 * Each check failure throws StartupException, which doRun reports to the RegistrationCallback.
 * Sign-in itself completes asynchronously: the task registers as a connection-state listener, and
 * setSignInResult turns a connected state or a connection failure into the callback result. abort
 * stops the sequence between steps and unregisters the listener.
 */
package com.oblafen.service.startup;

import android.content.Context;

import com.oblafen.service.BatteryMonitor;
import com.oblafen.service.listeners.ServiceLocator;
import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import oblafen.ConnectionStateListener;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClient;
import oblafen.config.StackConfig;

public class RegistrationTask extends RunnableTask
		implements ConnectionStateListener {
    private final BatteryMonitor batteryMonitor;
    private final StackConfig settings;
    private final RegistrationCallback callback;
    private final Context context;
    /**
     * success, resultCode and resultMessage hold the outcome sent to the callback.
     */
    private boolean success;
    private int resultCode;
    private String resultMessage;
    private boolean aborted;
    /**
     * Set just before client.signIn; setSignInResult ignores results until then.
     */
    private boolean signInStarted;
    /**
     * The raw client error code and message from a failed sign-in, kept public for readers of this
     * task.
     */
    public int errorCode;
    public String errorMessage;
    
    /**
     * batteryMonitor may be null, which skips the battery check.
     */
    public RegistrationTask(Context context, StackConfig settings, BatteryMonitor batteryMonitor, RegistrationCallback callback) {
        this.context = context;
        this.batteryMonitor = batteryMonitor;
        this.settings = settings;
        this.callback = callback;
    }
    
    @Override
	public void doRun() {
        try {
            // Only StartupException is caught; other exceptions from the checks leave doRun
            // without any callback.
            this.processSteps();
        }
        catch (StartupException ex) {
            ex.printStackTrace();
            this.success = false;
            this.resultCode = ex.loggedErrorCode;
            this.resultMessage = ex.exceptionMessage;
            this.callback.onRegistrationFailed(this.resultCode, this.resultMessage);
        }
    }
    
    private void processSteps() throws StartupException {
    	Log.log(new Object[] {"RegistrationTask: processSteps" });
    	this.checkRcsServiceEnabled();
        // aborted is read only between steps, so abort cannot interrupt a step that is already
        // running.
        if (!aborted) {
            this.checkBatteryState();
        }
        if (!aborted) {
            this.checkRoaming();
        }
        if (!aborted) {
            this.signIn();
        }
    }
    
    private void checkRcsServiceEnabled() 
            throws StartupException {
    	Log.log(new Object[] {"RegistrationTask: checkRcsServiceEnabled" });
        String rcseServiceEnabled = SettingsStore.getInstance().getValue("RCS_SERVICE_ENABLED");
        // A missing setting reads as null and fails the same as "false"; only "true" in any letter
        // case passes.
        if (!"true".equalsIgnoreCase(rcseServiceEnabled)) {
            throw new StartupException(10, 
                "RCS-e Service is disabled");
        }
    }
    
    /**
     * Abort registration task.
     */
    public void abort() {
    	Log.log(new Object[] {"RegistrationTask: abort" });
    	this.aborted = true;
    	ServiceLocator.getInstance().getListeners().removeListener(this);
    }
    
    private void checkBatteryState() 
            throws StartupException {
    	Log.log(new Object[] {"RegistrationTask: checkBatteryState" });
    	// Without a monitor the check is skipped; while charging any battery state passes,
    	// otherwise a negative batteryState fails with code 11.
    	if (this.batteryMonitor != null) {
            if (!this.batteryMonitor.isCharging) {
                if (this.batteryMonitor.batteryState < 0) {
                    throw new StartupException(11, 
                        "Low battery");
                }
            }
        }
    }
    
    private void checkRoaming() throws StartupException {
    	Log.log(new Object[] {"RegistrationTask: checkRoaming" });
        boolean isRoamingCheckEnabled;
        
        try {
            isRoamingCheckEnabled = this.settings.roamingCheckEnabled;
        }
        catch (NoSuchFieldError ex) {
            ex.printStackTrace();
            isRoamingCheckEnabled = false;
        }
        
        Log.log("RegistrationTask: checkRoaming: " +
        	"isRoamingCheckEnabled=", 
            Boolean.valueOf(isRoamingCheckEnabled));
        
        if (isRoamingCheckEnabled) {
            boolean isRoaming = NetworkAccessHelper.readRoaming(this.context);
            boolean isConnectedToWiFi = NetworkAccessHelper.isConnectedToWiFi(this.context);
            boolean allowInRoaming = SettingsStore.getInstance()
        		.getBoolean("ALLOW_RCS_IN_ROAMING");
            boolean allowInRoamingAlways = SettingsStore.getInstance()
        		.getBoolean("ALLOW_RCS_IN_ROAMING_ALWAYS");
            
            Log.log("RegistrationTask: checkRoaming: " +
            	"isRoaming=", Boolean.valueOf(isRoaming), ", " +
               	"allowRoaming=", Boolean.valueOf(allowInRoaming), ", " +
            	"alwaysRoaming=", Boolean.valueOf(allowInRoamingAlways), ", " +
            	"isConnectedToWiFi=", Boolean.valueOf(isConnectedToWiFi));
            
            // Roaming blocks sign-in only when neither allow setting is on and the device is not
            // on Wi-Fi; roaming while on Wi-Fi passes.
            if (isRoaming && !allowInRoaming && !allowInRoamingAlways && !isConnectedToWiFi) {
                throw new StartupException(12, 
                    "Disabled in roaming");
            }
        }
    }
    
    private void setSignInResult(boolean success, int errorCode, String errorMessage) {
        // Results that arrive before sign-in has started are dropped.
        if (this.signInStarted) {
            Log.log("RegistrationTask: setSignInResult: " +
        		"success=", Boolean.valueOf(success),
        		", errorCode=", Integer.valueOf(errorCode),
               	", errorMsg=", errorMessage);
            
            ServiceLocator.getInstance().getListeners().removeListener(this);
            this.success = success;
            if (!this.success) {
                // Client error codes are mapped: 65 or 66 give 6, 83 gives 17, and any other gives
                // 5; for example, a failure with code 83 reports 17 and "Failed to sign in".
                if (errorCode == 66 
            		|| errorCode == 65) {
                    this.resultCode = 6;
                }
                else if (errorCode == 83) {
                    this.resultCode = 17;
                }
                else {
                    this.resultCode = 5;
                }
                this.resultMessage = "Failed to sign in";
                this.errorCode = errorCode;
                this.errorMessage = errorMessage;
            }
            if (this.success) {
                this.callback.onRegistrationSucceeded();
            }
            else {
                this.callback.onRegistrationFailed(this.resultCode, this.resultMessage);
            }
        }
    }
    
    private void signIn() {
    	ServiceLocator.getInstance().getListeners().addListener(this);
        OblafenClient client = ServiceLocator.getClient();
        try {
            this.signInStarted = true;
            // If getClient returned null, this call throws inside the try, and since signInStarted
            // is already true the failure is reported as code 5.
            client.signIn();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.setSignInResult(false, 0, "Failed to sign in");
        }
    }

    @Override
    public void onProvisioningStarted() {
        // not used
    }

    @Override
    public void onConnectionLost() {
        // not used
    }

    @Override
    public void onServiceStateChanged(int state) {
        // not used
    }

    @Override
    public void onConnectionStateChanged(int connectionState) {
    	Log.log(new Object[] {"RegistrationTask: onConnectionStateChanged" });
    	
    	// 256: connected
    	if ( connectionState == 256 ) {
    		this.setSignInResult(true, 0, null);
    	}
    }

    @Override
    public void onConnectionFailed(int errorCode, String errorMessage) {
        // Any failure the client reports ends sign-in, with the code mapped in setSignInResult.
        this.setSignInResult(false, errorCode, errorMessage);
    }

    @Override
    public void onProvisioningFailed(int failureReason, String failureTitle, String failureMessage) {
        // not used
    }

    @Override
    public void onProvisioningSucceeded() {
        // not used
    }

    @Override
    public void onPhoneNumberChanged(String phoneNumber) {
        // not used
    }

    @Override
    public void onSignedOut() {
        // not used
    }

    @Override
    public void onImsConnectionChanged(boolean imsConnected) {

    }

    @Override
    public void onEndUserConfirmation(EndUserConfirmation confirmation) {

    }

    @Override
    public void onEndUserMessage(EndUserMessage userMessage) {

    }
}
