/*
 * Decides, for each dialed number, whether the call must go over CS or is an emergency number. It
 * uses semicolon-separated rule lists read from the controller config under VoWiFi.DialOnCS and
 * VoWiFi.EmergencyNumbers. Each number has its separators stripped and is then compared with every
 * rule through the inherited isNumberMatch, so a rule such as 80?? matches any number starting
 * with 80.
 */
package com.meldevo.oblafen.telephony;

import android.telephony.PhoneNumberUtils;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

public class WiFiCallingDialingRulesConfig extends WiFiCallingDialingRules {

    @Override
    public boolean isPhoneNumberRestrictedToCS(String number) {
        number = PhoneNumberUtils.stripSeparators(number);

        if(number == null || number.length() == 0){
            Log.logToSinks("WiFiWhiteList: unexpected number");
            return false;
        }

        // With no configured list, no number is forced to CS.
        String cfg = OblafenController.getInstance().getConfig("VoWiFi.DialOnCS");
        if(cfg == null)
            return false;

        String[] rules_numbers = cfg.split(";");

        for(String number_tobeipped : rules_numbers){
            if(this.isNumberMatch(number, number_tobeipped))
                return true;
        }

        return false;
    }

    @Override
    public boolean isEmergencyPhoneNumber(String number) {
        number = PhoneNumberUtils.stripSeparators(number);

        if(number == null || number.length() == 0){
            Log.logToSinks("WiFiWhiteList: unexpected number");
            return false;
        }

        String cfg = OblafenController.getInstance().getConfig("VoWiFi.EmergencyNumbers");
        if(cfg == null){
            // With no configured list, the base class answers, and it always returns false.
            return super.isEmergencyPhoneNumber(number);
        }

        String[] rules_numbers = cfg.split(";");

        for(String number_tobeipped : rules_numbers){
            if(this.isNumberMatch(number, number_tobeipped))
                return true;
        }

        return false;
    }

    @Override
    public String getName(){
        return "WiFiCallingDialingRulesConfig";
    }
}
