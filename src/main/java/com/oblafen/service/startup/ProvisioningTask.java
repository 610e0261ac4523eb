/*
 * Runs the provisioning step of startup and reports its outcome to a ProvisioningCallback. doRun
 * registers the task as a connection-state listener, clears stored provisioning data if a hidden
 * preference asks for it, and checks credentials and the setup wizard. It then either provisions
 * the stack or forwards a web redirect URL to the client. Early failures arrive as
 * StartupException and are reported at once; otherwise the outcome comes later through
 * onProvisioningSucceeded or onProvisioningFailed. Every report goes through finish, which
 * unregisters the listener before calling the callback.
 */
package com.oblafen.service.startup;

import android.content.Context;
import android.text.TextUtils;

import com.oblafen.service.listeners.ServiceLocator;
import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.oblafen.provisioning.ProvisioningManagerImpl;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import oblafen.ConnectionStateListener;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;
import oblafen.OblafenClient;
import oblafen.config.NetworkConfig;
import oblafen.config.StackConfig;

/**
 * Provisioning task.
 */
public class ProvisioningTask extends RunnableTask implements ConnectionStateListener {
    /**
     * Provisioning callback.
     */
    private final ProvisioningCallback callback;
    
    /**
     * Basic startup settings.
     */
    private final StackConfig settings;
    
    /**
     * Network config.
     */
    private final NetworkConfig configStore;
    
    /**
     * Context.
     */
    private final Context context;
    
    /**
     * Web redirect url.
     */
    private final String webRedirectUrl;
    
    /**
     * Failure code.
     */
    public int failureCode;
    
    /**
     * Failure title.
     */
    public String failureTitle;
    
    /**
     * Failure message.
     */
    public String failureMessage;
    
    /**
     * Constructor.
     * 
     * @param contextParam Context
     * @param settingsParam settings
     * @param configStoreParam network config
     * @param callbackParam callback
     * @param webRedirectUrlParam web redirect url
     */
    public ProvisioningTask(Context contextParam, StackConfig settingsParam,
            NetworkConfig configStoreParam, 
            ProvisioningCallback callbackParam, String webRedirectUrlParam) {
        this.context = contextParam;
        this.settings = settingsParam;
        this.configStore = configStoreParam;
        this.callback = callbackParam;
        // webRedirectUrl may be null; doRun uses null to choose provisioning over redirect
        // handling.
        this.webRedirectUrl = webRedirectUrlParam;
    }
    
    /**
     * Remove listener.
     */
    public void removeListener()  {
    	ServiceLocator.getInstance().getListeners().removeListener(this);
    }
    
    @Override
    public void doRun() {
        try {
        	ServiceLocator.getInstance().getListeners().addListener(this);
            
        	Log.log(new Object[] {"ProvisioningTask: run: webRedirectUrl=", this.webRedirectUrl });
        	
        	// The checks run in this order, and each may throw StartupException, which skips
        	// everything after it; provisioning data is cleared before credentials are read.
        	this.clearProvisioningDataIfRequested();
        	this.checkCredentials();
        	this.checkWizardCompleted();
            
            // With no redirect URL the stack is provisioned; otherwise only the redirect is handed
            // to the client, and the outcome is left to the listener callbacks.
            if (this.webRedirectUrl == null) {
                this.provisionStack();
            }
            else {
                this.handleWebRedirect(this.webRedirectUrl);
            }
        }
        catch (StartupException ex) {
            ex.printStackTrace();
            // Checks report their own error code and message unchanged.
            this.finish(false, ex.loggedErrorCode, ex.exceptionMessage);
        }
        catch (Throwable ex) {
            ex.printStackTrace();
            // Any other throwable, errors included, is reported as code 30 with the class name;
            // for example, a NullPointerException gives "Provisioning exception:
            // java.lang.NullPointerException".
            this.finish(false, 30, 
                "Provisioning exception: " +  ex.getClass().getName());
        }
    }
    
    /**
     * Check if provisioning data has to be cleared.
     */
    private void clearProvisioningDataIfRequested() {
        // Exceptions here are logged and swallowed, so a failed flag read or data clear does not
        // stop startup.
        try {
            boolean clearProvData = PreferencesController.getBooleanPreference(context, 
            		"HIDDEN_CLEAR_PROV_DATA", false);
            if (clearProvData) {
                try {
	            	OblafenClient client = ServiceLocator.getClient();
	                
	                if (client != null) {
	                    client.clearProvisioningData();
	                    Log.logToSinks("ProvisioningTask: checkClearProvData: " +
	                		"prov data has been cleared");
	                }
                }
                finally {
                	// The finally resets the flag even when clearing throws or no client exists,
                	// so a request is not repeated on the next run even if clearing failed.
                	PreferencesController.setPreference(context, 
                        "HIDDEN_CLEAR_PROV_DATA", false);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Check credentials.
     * 
     * @throws StartupException startup exception
     */
    private void checkCredentials() throws StartupException {
        // Credentials are checked only when provisioning is not IMSI based; null and empty strings
        // both count as missing, and allowEmptyCredentials reduces the failure to a log entry.
        if (!settings.imsiBasedProvisioning) {
			SettingsStore settingsStore = SettingsStore.getInstance();
            String username = settingsStore.getValue("IMS_USERNAME");
            String password = settingsStore.getValue("IMS_PASSWORD");
            
            if (username == null || username.length() == 0
            		|| password == null || password.length() == 0) {
                Log.log(new Object[] {"OblafenApiController: " +
                		"IMS credentials are not configured"});
                
                if (!this.settings.allowEmptyCredentials) {
                    throw new StartupException(
            			4, 
                        "Empty username or password");
                }
            }
        }
    }
    
    /**
     * Handle web redirect.
     * 
     * @param redirectUrl redirect url
     */
    private void handleWebRedirect(String redirectUrl) {
    	// No result is reported here; the task finishes only when a listener callback calls
    	// finish, or when this call throws and doRun reports code 30, as with a null client.
    	ServiceLocator.getClient().invokeOnWebPageRedirected(redirectUrl);
    }
    
    /**
     * Check if out of box experience has been completed.
     * 
     * @throws StartupException exception
     */
    private void checkWizardCompleted() 
    		throws StartupException {

		// When the wizard is required, a missing preference reads as null and fails with code 36,
		// like any value other than "true" in any letter case.
		if (settings.wizardRequired) {
    		String isWizardCompleted = PreferencesController.getPreference(
    				context, "HIDDEN_IS_OUT_THE_BOX_OPEN", null);
    		Log.logToSinks("ProvisioningTask: checkWizardIsCompleted: isWizardCompleted=", 
    				isWizardCompleted);
            if (!"true".equalsIgnoreCase(isWizardCompleted)) {
    
                throw new StartupException(36, 
            			"Wizard Required");
            }
        }
    }
    
    /**
     * Provision stack.
     * 
     * @throws StartupException startup exception
     */
    private void provisionStack() 
            throws StartupException {
        try {
        	ServiceLocator.getInstance().getListeners().addListener(this);
            
            // This block runs for IMSI-based or device-first provisioning; in the IMSI case the
            // stored username is blanked before it is read below.
            if (settings.imsiBasedProvisioning || settings.provisionDeviceFirst) {
            	//If is IMSI based provisioning (not username)
            	//clear the username.
                if (settings.imsiBasedProvisioning) {
                    SettingsStore.getInstance().setValue("IMS_USERNAME", "");
                }
                
                //On version update clear the provisioning data
                try {
                    // Failures while checking the version or clearing data are logged and ignored,
                    // so provisioning continues.
                    if (SettingsStore.getInstance().isVersionChanged()) { 
                        Log.log(new Object[] {"ProvisioningTask: provisionStack : " +
                                "version has changed, clear prov data"});
                        ServiceLocator.getClient().clearProvisioningData();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                //If the device has to be provisioned first but is not SIM capable,
                //fail when it is not provisioned
                if (!ProvisioningManagerImpl.isSIMcapable() && settings.provisionDeviceFirst) {
                	boolean isDeviceProvisioned = ServiceLocator.getClient().isProvisioned();
                	Log.log("ProvisioningTask: provisionStack : isDeviceProvisioned: ", 
                		Boolean.valueOf(isDeviceProvisioned));
                	if (!isDeviceProvisioned) {
                		throw new StartupException(25,
                				"Provisioning device failed");
                	}
                }
            }
    
            SettingsStore settingsStore = SettingsStore.getInstance();
            
            String username = settingsStore.getValue("IMS_USERNAME");
            String password = settingsStore.getValue("IMS_PASSWORD");
            String authUser = settingsStore.getValue("IMS_AUTH_USER");
            
            // An auth user is derived only when none is stored, AUTH_USER_NO_PLUS is exactly "1"
            // and the username starts with "+": the plus is dropped and the domain appended, so
            // "+123" with domain "d" gives "123@d".
            if ((authUser == null || authUser.length() == 0) && "1".equals(this.configStore.getValue("AUTH_USER_NO_PLUS"))) {
                if (username != null && username.startsWith("+")) {
                    authUser = username.substring(1) + "@" + 
                		this.configStore.getValue("oblafen_domain");
                    Log.logToSinks("ProvisioningTask: provisionStack: authUser: set auth user to: ", authUser);
                }
            }

            // The authUser passed on may still be null or empty when no derivation applied.
            ServiceLocator.getInstance().provisionUser(this.configStore, username, password, authUser);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // A StartupException from the checks above keeps its code; anything else becomes code
            // 30 with the exception class name.
            if (ex instanceof StartupException) {
                throw (StartupException)ex;
            }
            throw new StartupException(30, 
                "Provisioning exception: " +  ex.getClass().getName());
        }
    }
    
    /**
     * Only the provisioning success and failure callbacks act; every other listener method of this
     * task is empty.
     */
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
    public void onProvisioningFailed(int failureReasonParam, String failureTitleParam, String failureMessageParam) {
        Log.log("ProvisioningTask: onProvisioningFailed: " +
                "reason=", Integer.valueOf(failureReasonParam),
        		", title=", failureTitleParam,
        		", message=", failureMessageParam);
        // The raw reason, title and message stay in the public fields for readers of this task; a
        // blank title or message is stored as null.
        this.failureCode = failureReasonParam;
        this.failureTitle = failureTitleParam;
        this.failureMessage = failureMessageParam;
        
        if (TextUtils.isEmpty(failureTitle)) {
        	failureTitle = null;
        }
        if (TextUtils.isEmpty(failureMessage)) {
        	failureMessage = null;
        }
        
        // The reason is mapped to a callback error code and message, defaulting to 16 for unlisted
        // reasons; for example, -3 becomes 18 "Account disabled" and -7 becomes 39. The callback
        // gets the mapped message, never failureMessageParam.
        String errorMessage = "Failed to provision stack";
        int errorCode = 16;
        
        if (failureReasonParam == -3) {
            errorCode = 18;
            errorMessage = "Account disabled";
        }
        else if (failureReasonParam == -5) {
            errorCode = 17;
            errorMessage = "Missing SIMCard";
        }
        else if (failureReasonParam == -12) {
            errorCode = 20;
            errorMessage = "Operator not supported";
        }
        else if (failureReasonParam == -10) {
            errorCode = 24;
            errorMessage = "ACS certificate has expired";
        }
        else if (failureReasonParam == -9) {
            errorCode = 23;
            errorMessage = "ACS certificate is not yet valid. Wrong local date?";
        }
        else if (failureReasonParam == -19) {
            errorCode = 38;
            errorMessage = "One of the following error has occurred during registration:\n\n" 
            	+ "1) You have reached the maximum number of attempts for this phone number."
            	+ "\n\n2) The phone number typed is invalid.\n\n" 
                + "3) The server is not available at the moment.\n\n" 
            	+ "Please retry again later.";
        }
        else if (failureReasonParam == -50) {
            errorCode = 37;
            // The localized text is used when a context exists; without one the code falls back to
            // a fixed English message.
            errorMessage = this.context != null 
            	? this.context.getString(R.string.prov_error_pin_invalid_number)
            	: "Invalid phone number. Please retry with a different number.";
        }
        else if (failureReasonParam == -7) {
            errorCode = 39;
            errorMessage = "Failed to reach server. Please retry later.";
        }
        else if (failureReasonParam == -51) {
            errorCode = 28;
            
            // Same context fallback as for -50.
            errorMessage = this.context != null
            	? this.context.getString(R.string.prov_error_sms_not_received)
            	: "Provisioning SMS not received in time";
        }
        else if (failureReasonParam == -13) {
            errorCode = 33;
            errorMessage = "Un-provisioned";
        }
        else if (failureReasonParam == -100) {
            errorCode = 35;
            errorMessage = "open web page";
        }
        
        this.finish(false, errorCode, errorMessage);
    }

    @Override
    public void onProvisioningSucceeded() {
        Log.log(new Object[] {"ProvisioningTask: onProvisioningSucceeded"});
        // Success carries code 0 and a null message.
        this.finish(true, 0, null);
    }
    
    /**
     * Finish task.
     * 
     * @param success success flag
     * @param errorCode error code
     * @param errorMessage error message
     */
    private void finish(boolean success, int errorCode, String errorMessage) {
    	// The task is unregistered before the callback runs.
    	this.removeListener();
        if (success) {
            this.callback.onProvisioningSucceeded();
        }
        else {
            this.callback.onProvisioningFailed(errorCode, errorMessage);
        }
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
    public void onConnectionStateChanged(int connectionState) {

    }

    @Override
    public void onImsConnectionChanged(boolean imsConnected) {

    }

    @Override
    public void onConnectionFailed(int errorCode, String errorMessage) {
        // not used
    }

    @Override
    public void onEndUserConfirmation(EndUserConfirmation confirmation) {

    }

    @Override
    public void onEndUserMessage(EndUserMessage userMessage) {

    }
}
