/*
 * Operator variant of the dialing rules that applies the same DialOnCS and EmergencyNumbers rule
 * lists as the config variant. It also treats Wi-Fi calling as always on whenever the network is
 * above 2G. Through the inherited isMakeWifiCall, this lets a call go over Wi-Fi once the client
 * is signed in, even when the client reports Wi-Fi calling as disabled.
 */
package com.meldevo.oblafen.telephony;

import android.telephony.PhoneNumberUtils;

import com.meldevo.oblafen.NetworkAccessHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.config.StackConfig;

public class WiFiCallingDialingRulesEtisalat extends WiFiCallingDialingRules {


    @Override
    public boolean isWiFiCallingAlwaysOn() {
        return NetworkAccessHelper.isNetworkAbove2g();
    }

    private boolean isVoipCallVisible()
    {
        OblafenClient oblafenClient = OblafenController.getOblafenClient();
        StackConfig stackconfig = oblafenClient.getStackConfig();
        if (stackconfig != null && stackconfig.wifiCallingEnabled)
        {
            String voipValue = oblafenClient.getConfig("Client.VoipCall.Visible");
            return !"0".equals(voipValue);
        }

        return false;
    }

    @Override
    public boolean isPhoneNumberRestrictedToCS(String number) {

        // Separators are stripped first, so a number such as "800-123" is matched as "800123". A
        // null input, or one left empty after stripping, is rejected with false.
        number = PhoneNumberUtils.stripSeparators(number);

        if(number == null || number.length() == 0){
            Log.logToSinks("WiFiWhiteList: unexpected number");
            return false;
        }

        String cfg = OblafenController.getInstance().getConfig("VoWiFi.DialOnCS");
        if(cfg == null)
            return false;

        String[] rules_numbers = cfg.split(";");

        // Rules are tried in order and the first match wins. split drops trailing empty segments,
        // so a list ending in ";" adds no empty rule.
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
        return "WiFiCallingDialingRulesEtisalat";
    }
}
