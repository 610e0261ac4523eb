/*
 * Serves settings and monitoring calls by delegating to process-wide singletons:
 * OblafenApiController for service state and faults, SettingsStore for persisted key/value
 * settings, and the OblafenClient from ServiceLocator for end-user message answers and live
 * config. MonitoringStub.onTransact unpacks each call and invokes the matching method here. The
 * constructor initialises SettingsStore when no instance exists, so the
 * SettingsStore.getInstance() calls in the other methods rely on a binder having been constructed
 * first. Setters write into the store and then save, and setSetting also pushes some keys on to
 * the client. Lookups return -1, null or false when the controller or client is not available.
 */
package com.oblafen.service.settings;

import android.content.Context;

import com.oblafen.service.OblafenService;
import com.oblafen.service.listeners.ServiceLocator;
import com.oblafen.service.listeners.SettingsStore;
import com.oblafen.service.OblafenApiController;
import com.oblafen.service.RcsPreferences;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.OblafenClient;
import oblafen.config.ConfigLoader;
import oblafen.config.StackConfig;

public class MonitoringBinder extends MonitoringStub {

    /**
     * Used as the context for RcsPreferences and ConfigLoader, and as the target of
     * restartService.
     */
    private final OblafenService service;

    private final StackConfig callback;

    public MonitoringBinder(Context context, StackConfig callback, OblafenService service) {
        super();

        this.callback = callback;
        this.service = service;

        // Guarded so that constructing a second binder does not call init again while an instance
        // already exists.
        if(null == SettingsStore.getInstance()) {
            SettingsStore.init(context);
        }
    }

    @Override
    public boolean isFeatureSupported() {
        // Constant answer, yet a caller going through MonitoringProxy still makes a full round
        // trip to get it.
        return false;
    }

    @Override
    public int getFaultId() {

        // getInstance may return null, and -1 then doubles as the no-fault answer.
        OblafenApiController api = OblafenApiController.getInstance();
        if (api == null) {
            return -1;
        }

        // Example: state 2 returns getProvisioningFaultId(), while any value outside 0 to 3, such
        // as 4, falls through to -1.
        final int state = api.getServiceState();
        Log.logToSinks("MonitoringBinder: getFaultId: serviceState=", state);

        // States 0 and 1 report startup faults, 2 provisioning faults, 3 registration faults
        if (state == 0 || state == 1) {
            return api.getStartupFaultId();
        } else if (state == 2) {
            return api.getProvisioningFaultId();
        } else if (state == 3) {
            return api.getRegistrationFaultId();
        }
        return -1;
    }

    @Override
    public String getFaultInfo() {
        OblafenApiController api = OblafenApiController.getInstance();
        if (api == null) {
            return null;
        }

        // Uses the same state-to-phase mapping as getFaultId, so an id and an info fetched one
        // after the other describe the same phase as long as the state does not change in between.
        final int state = api.getServiceState();
        if (state == 0 || state == 1) {
            return api.getStartupFaultInfo();
         } else if (state == 2) {
            return api.getProvisioningFaultInfo();
        } else if (state == 3) {
            return api.getRegistrationFaultInfo();
        }
        return null;
    }

    @Override
    public int getServiceState() {
        OblafenApiController api = OblafenApiController.getInstance();
        if (api == null) {
            // -1 lies outside the states 0 to 3 that the fault methods map, so the default
            // isRegistering reports false when no controller exists.
            return -1;
        }
        return api.getServiceState();
    }

    @Override
    public String getBuildSignature() {
        // Static call that does not need the controller, so it answers even before the controller
        // exists.
        return OblafenClientImpl.getBuildSignature();
    }

    @Override
    public boolean isServiceActive() {
        OblafenApiController api = OblafenApiController.getInstance();
        if (api == null) {
            return false;
        }
        return api.startProvisioning();
    }

    @Override
    public boolean requestRegistration() {
        OblafenApiController api = OblafenApiController.getInstance();
        if (api == null) {
            return false;
        }
        // The controller's result is passed back unchanged, and false is returned when there is no
        // controller.
        return api.triggerRegistration();
    }

    @Override
    public void restartService() {
        try {
            // Any throwable from shutdown is printed and swallowed, so the stub still writes a
            // no-exception reply to the caller.
            service.shutdown();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getStaticSetting(String key) {
        // Static lookup on SettingsStore that does not go through getInstance.
        return SettingsStore.getSettingDescription(key);
    }

    @Override
    public void setRoamingAllowed(boolean rcsInRoaming, boolean rcsInRoamingAlways) {
        // Booleans are stored as the strings "true" and "false", and both flags are written before
        // one save so they are persisted together.
        SettingsStore.getInstance().setValue("ALLOW_RCS_IN_ROAMING", rcsInRoaming ? "true" : "false");
        SettingsStore.getInstance().setValue("ALLOW_RCS_IN_ROAMING_ALWAYS", rcsInRoamingAlways ? "true" : "false");
        SettingsStore.getInstance().save();
    }

    @Override
    public String getSetting(String key) {
        // Reads from the shared store instance and touches neither the controller nor the client.
        return SettingsStore.getInstance().getValue(key);
    }

    @Override
    public void acceptEndUserMessage(String sessionId, String messageId) {
        // With no client the call is dropped without error, and the remote caller cannot tell it
        // was ignored.
        OblafenClient client = ServiceLocator.getOblafenClient();
        if (client != null) {
            client.acceptEndUserMessage(sessionId, messageId);
        }

    }

    @Override
    public void rejectEndUserMessage(String sessionId) {
        OblafenClient client = ServiceLocator.getOblafenClient();
        if (client != null) {
            client.rejectEndUserMessage(sessionId);
        }
    }

    @Override
    public void respondToUserConfirmation(String sessionId, int res, String msg) {
        OblafenClient client = ServiceLocator.getOblafenClient();
        if (client != null) {
            // res and msg are forwarded unchanged, and nothing happens when no client exists.
            client.responseEndUserConfirmation(sessionId, res, msg);
        }
    }

    @Override
    public void setSetting(String key, String value) {
        // Only the password value is masked in the log line, and the key name is always logged.
        Log.logToSinks("MonitoringBinder: set: ", key, "=", "IMS_PASSWORD".equals(key) ? "***" : value);
        SettingsStore settings = SettingsStore.getInstance();
        settings.setValue(key, value);

        // Changing the IMS credentials disables background registration
        if("IMS_USERNAME".equals(key) || "IMS_PASSWORD".equals(key) || "IMS_AUTH_USER".equals(key)) {
            // Written before the single save below, so the credential change and this flag are
            // persisted together.
            settings.setValue("ALLOW_BACKGROUND_REGISTRATION", "false");
        }
        // The save happens before the client-side effects below, so a failure in those still
        // leaves the new value stored.
        settings.save();

        // If the RCS service is disabled, turn joyn off
        if ("RCS_SERVICE_ENABLED".equals(key) && "false".equalsIgnoreCase(value)) {
            // The key must match exactly, but the value is compared ignoring case: "FALSE" also
            // disables joyn, while "no" does not.
            RcsPreferences.setJoynEnabled(service, false);
        }

        // Video share bitrate forces both incoming and outgoing kbps
        if("RCS_VIDEOSHARE_BITRATE".equals(key)) {
            try {
                // Example: setting this key to "512" stores "512" and pushes the same "512" to
                // both Debug.ForceKbpsIn and Debug.ForceKbpsOut, but only when a client exists.
                OblafenClient client = ServiceLocator.getOblafenClient();
                if(null != client) {
                    client.setConfig("Debug.ForceKbpsIn", value);
                    client.setConfig("Debug.ForceKbpsOut", value);
                }
            }
            catch (Throwable t) {
                // Swallowed so the setter still returns normally after the value has already been
                // saved.
                t.printStackTrace();
            }
        }

        // Maximum video framerate
        if("VideoMediaSession.MaxFPS".equals(key)) {
            try {
                OblafenClient client = ServiceLocator.getOblafenClient();
                if(null != client) {
                    // One value is copied into the overall frame-rate cap and into each
                    // per-resolution cap.
                    client.setConfig("Android.MaxFrameRate", value);
                    client.setConfig("VideoMediaSession.MaxFPS", value);
                    client.setConfig("VideoMediaSession.MaxFPS.QCIF", value);
                    client.setConfig("VideoMediaSession.MaxFPS.QVGA", value);
                    client.setConfig("VideoMediaSession.MaxFPS.CIF", value);
                    client.setConfig("VideoMediaSession.MaxFPS.VGA", value);
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Fixed set of keys that getAllSettings reports; any other key written through setSetting can
     * only be read back through getSetting.
     */
    private final String[] settingKeys = {
        "IMS_USERNAME", "IMS_PASSWORD", "IMS_AUTH_USER", "RCS_SERVICE_ENABLED",
        "SETTINGS_TRANSPORT_TYPE", "RCS_VIDEOSHARE_BITRATE"
    };

    @Override
    public Map getAllSettings() {
        // Sized to the key count, and each listed key is put with whatever getValue returns for
        // it.
        HashMap<String, String> result = new HashMap<>(settingKeys.length);
        SettingsStore settings = SettingsStore.getInstance();
        for(String key : settingKeys) {
            result.put(key, settings.getValue(key));
        }
        return result;
    }

    @Override
    public List<String> getEnabledFeatures() {
        try {
            // Needs the service as its context; any throwable yields null, which the stub sends as
            // a null list.
            String[] features = ConfigLoader.getNetworkConfigNames(service);
            ArrayList<String> result = new ArrayList<>(features.length);
            for(String str : features) {
                result.add(str);
            }
            return result;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    @Override
    public int getNetworkConfigIndex() {
        // The fallback of 0 is passed in for the case where no index has been stored.
        return SettingsStore.getInstance().getInt("SETTING_NETWORK_CONFIG_INDEX", 0);
    }

    @Override
    public void setNetworkConfigIndex(int index) {
        // Stored as a decimal string (index 2 becomes "2") and read back through getInt.
        SettingsStore.getInstance().setValue("SETTING_NETWORK_CONFIG_INDEX", String.valueOf(index));
        SettingsStore.getInstance().save();
    }
}
