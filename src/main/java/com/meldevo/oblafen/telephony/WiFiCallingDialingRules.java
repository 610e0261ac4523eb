package com.meldevo.oblafen.telephony;

import com.meldevo.beam.app.CarrierTypeChecker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;

/**
 * Base dialing rules: by default no number is restricted to CS or treated as emergency, and a
 * Wi-Fi call needs Wi-Fi calling on and a signed-in client.
 */
public abstract class WiFiCallingDialingRules {


    /**
     * Picks the rule set for the carrier from the stack config; every other carrier reads its
     * rules from the VoWiFi config keys.
     */
    public static WiFiCallingDialingRules getInstance(oblafen.config.StackConfig stackConfig){
        if (CarrierTypeChecker.isOperatorProduct(stackConfig))
            return new WiFiCallingDialingRulesEtisalat();
        else
            return new WiFiCallingDialingRulesConfig();
    }

    public boolean isPhoneNumberRestrictedToCS(String number) {
        Log.logToSinks("WiFiCallingDialingRules: default implementation, go on CS");

        return true;
    }

    public boolean isEmergencyPhoneNumber(String number){
        Log.logToSinks("WiFiCallingDialingRules: default implementation, go on CS");
        return false;
    }

    public boolean isMakeWifiCall()
    {
        // Always-on counts like the Wi-Fi calling switch, but signing in is required either way.
        return (isWifiCallingActive() || isWiFiCallingAlwaysOn()) && isSignedIn();
    }


    public boolean isWifiCallingActive()
    {
        boolean wifiCallingEnabled = false;
        // The client can be null, in which case Wi-Fi calling is reported as disabled.
        OblafenClient oblafenClient = OblafenController.getOblafenClient();
        if (oblafenClient != null) {
            wifiCallingEnabled = oblafenClient.isWiFiCallingEnabled();
        }

        Log.logToSinks("UICommons: isWiFiCallingActive: ", Boolean.valueOf(wifiCallingEnabled), " oblafenClient=", oblafenClient);

        return wifiCallingEnabled;
    }

    private boolean isSignedIn() {
        OblafenClient oblafenClient = OblafenController.getOblafenClient();
        /* 256 is the signed-in connection state */
        return (oblafenClient != null) && (oblafenClient.getConnectionState() == 256);
    }

    /**
     * Exact match, or a rule with '?' acts as a prefix once the '?' are removed: rule "12??"
     * matches "123" and "1299", but not "13".
     */
    protected boolean isNumberMatch(String number, String ruleNumber) {
        // Throws on a null number or rule; callers pass stripped, non-empty numbers and split
        // config entries.
        if(number.equals(ruleNumber)) {
            return true;
        }

        /* a rule containing question marks '?' is matched, with the question marks removed, as a prefix of the user number */
        if(ruleNumber.contains("?")) {
            String processedRuleNumber = ruleNumber.replace("?", "");

            /*if user number has less digits than the processed rule pattern */
            if(processedRuleNumber.length() > number.length())
                return false;

            /* if the user number has the same amount or more digits than the processed rule pattern which
            means there is an option for it to become a match*/
            String checkNumber = number.substring(0, processedRuleNumber.length());
            if(processedRuleNumber.equals(checkNumber)) {
                return true;
            }
        }

        return false; /* User number is different from the rule */
    }

    public boolean isWiFiCallingAlwaysOn() {
        return false;
    }

    public String getName(){
        return "WiFiCallingDialingRules_Default";
    }
}
