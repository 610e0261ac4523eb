/*
 * Reads the device's current connectivity through Android's ConnectivityManager, TelephonyManager,
 * WifiManager and SubscriptionManager. It turns that state into values the rest of the program
 * consumes: an access-network string of the form "type; param=value", a numeric technology grade,
 * a roaming flag, operator codes and device identifiers. All methods are static. The only mutable
 * shared state is netHint: setNetHint stores it and readNetTechnology consults it, so a hint
 * affects only reads made after it is set. The mock readers take their answers from a
 * "MockConnectivity" preferences file instead of the radios, using the same grades and string
 * prefixes as the real readers.
 */
package com.meldevo.oblafen;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellLocation;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.meldevo.beam.UiCommons;
import com.meldevo.beam.app.BeamApp;
import com.meldevo.oblafen.connectivity.NetworkSelectionManager;
import com.meldevo.utils.Log;

import java.lang.reflect.Method;

public class NetworkAccessHelper {

    public static final int RADIO_ACCESS_FAILED=0;
    public static final int RADIO_ACCESS_OK=1;
    public static final int RADIO_ACCESS_IN_PROGRESS=2;
    /**
     * Last network subtype hint; -1 means none. Because setNetHint never stores -1, a hint stays
     * in force until another non -1 value replaces it, and readNetTechnology only uses it while it
     * is greater than 0.
     */
    private static int netHint=-1;

    /**
     * Formats value as uppercase hex, left-padded with '0' to at least length digits; longer
     * results are kept whole. For example hex(0x1A, 4) gives "001A" and hex(0x12345, 4) gives
     * "12345". A negative value yields the eight-digit two's-complement form, e.g. -1 gives
     * "FFFFFFFF".
     */
    private static String hex(int value,int length){
        Integer b= new Integer(value);
        String r =  Integer.toHexString(value).toUpperCase();
        while(r.length()<length)  r= "0"+r;
        return r;
    }

    public static void setNetHint(int hint) {
        // Skipping -1 lets callers pass "no hint" without clearing a hint stored earlier.
        if (-1 != hint) // -1 means no hint
        {
            Log.logToSinks("NetworkAccessHelper: setNetHint: hint=", hint);
            netHint = hint;
        }
    }

    public static String readAccessInfo(Context context) {
        // Stays null unless a Wi-Fi or mobile branch assigns it, so no active network, a network
        // type other than Wi-Fi or mobile, or an unmapped subtype all give null.
        String access_net_info=null;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Log.logToSinks("NetworkAccessHelper", ": Current Android version is ", Build.VERSION.SDK_INT);

        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        try {
            // With no active network the method ends with a null result either way; netHint only
            // decides whether it returns before the final log line.
            if (ni == null) {
                Log.logToSinks("NetworkAccessHelper: NO CONNECTION (no info)");

                if (netHint > 0) {
                    return null;
                }
            } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String BSSID = null;
                if (wifiInfo != null)
                    BSSID = wifiInfo.getBSSID();
                // An empty or missing BSSID is treated as not connected, so no Wi-Fi string is
                // built without a node id.
                if (TextUtils.isEmpty(BSSID)) {
                    Log.logToSinks("NetworkAccessHelper: NO CONNECTION (type=WiFi)");
                    return null;
                }

                // Colons are stripped and letters lowercased, e.g. BSSID "AA:BB:CC:DD:EE:FF"
                // becomes "IEEE-802.11; i-wlan-node-id=aabbccddeeff".
                access_net_info = "IEEE-802.11; i-wlan-node-id=" + BSSID.replaceAll(":", "").toLowerCase();
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                Log.logToSinks("NetworkAccessHelper: NetworkInfo=" + ni);
                // A SecurityException raised by this or any later telephony call skips the rest of
                // the try block and lands in the catch below.
                CellLocation cl = teleMgr.getCellLocation();

                int t = ni.getSubtype();

                // Stays empty when the phone type is neither GSM nor CDMA or no location is
                // available; the switch below then omits the cell parameter for most types.
                String cid = "";

                if (teleMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {

                    GsmCellLocation location = null;
                    location = (GsmCellLocation) cl;
                    if (location != null) {
                        final String networkOperator = teleMgr.getSimOperator();
                        // Cell id is SIM operator (MCC+MNC) + LAC as at least 2 hex digits + CID
                        // as at least 4. Example: operator "26201", LAC 0x1A2B, CID 0x3C give
                        // "262011A2B003C".
                        cid = networkOperator + hex(location.getLac(), 2) + hex(location.getCid(), 4);
                    }
                } else if (teleMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {


                    CdmaCellLocation location = null;
                    location = (CdmaCellLocation) cl;
                    if (location != null) {
                        String sid = hex(location.getSystemId(), 4);
                        String nid = hex(location.getNetworkId(), 4);
                        String pzid = hex(0, 2); // packet zone id
                        String bid = hex(location.getBaseStationId(), 4);
                        // Concatenates SID, NID, a fixed packet zone of "00", and BID. Example:
                        // SID 0x12, NID 0x3, BID 0x456 give "0012" + "0003" + "00" + "0456" =
                        // "00120003000456".
                        cid = sid + nid + pzid + bid;
                    }
                }

                // This type name forces LTE regardless of the subtype the system reported.
                if (( ni.getTypeName().compareTo("mobile_vzwapp")==0 )) {
                    t = TelephonyManager.NETWORK_TYPE_LTE;
                }

                // Maps the subtype to an access-type prefix and appends the cell id under a
                // type-specific parameter name only when one was found. The 3GPP2 group is the
                // exception: it always appends the parameter, giving "3GPP2-1X; ci-3gpp2=" when
                // cid is empty.
                switch (t) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        if (cid.length() > 0)
                            access_net_info = "3GPP-GERAN; cgi-3gpp=" + cid;
                        else {
                            access_net_info = "3GPP-GERAN";
                        }
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        if (cid.length() > 0)
                            access_net_info = "3GPP-UTRAN; utran-cell-id-3gpp=" + cid;
                        else
                            access_net_info = "3GPP-UTRAN";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // (see above)
                        if (cid.length() > 0)
                            access_net_info = "3GPP-E-UTRAN; utran-cell-id-3gpp=" + cid;
                        else {
                            access_net_info = "3GPP-E-UTRAN";
                        }
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // (3G)
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        access_net_info = "3GPP2-1X; ci-3gpp2=" + cid;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        if (cid.length() > 0)
                            access_net_info = "3GPP-UTRAN-FDD; cid=" + cid;
                        else
                            access_net_info = "3GPP-UTRAN-FDD";
                        break;
                    default:
                        Log.logToSinks("NetworkAccessHelper: Unrecognized subtype " + t);
                        // An unlisted subtype returns null at once, so the final log line is not
                        // written for it.
                        return null;
                }
            }
        }
        catch ( SecurityException sex ){
            // on a missing permission report a mocked wifi access for mobile networks
            sex.printStackTrace();
            // The fixed string is produced only for mobile networks; a SecurityException on Wi-Fi
            // leaves the result null.
            if(ni!=null && ni.getType()==  ConnectivityManager.TYPE_MOBILE  )
                access_net_info = "IEEE-802.11n; i-wlan-node-id=ffffffffffff";
        }
        Log.logToSinks("NetworkAccessHelper: P-Access-Network-Info: " + access_net_info);
        return access_net_info;
    }



    /**
     * These values double as technology grades in readNetTechnology. DEVICE_TYPE_PC (20) is the
     * GPRS grade and DEVICE_TYPE_M2M (100) the Wi-Fi grade. getDeviceType returns only
     * DEVICE_TYPE_SMARRTPHONE or DEVICE_TYPE_TABLET.
     */
    public static final int DEVICE_TYPE_SMARRTPHONE = 0;// Smartphone
    public static final int DEVICE_TYPE_PC = 20;
    public static final int DEVICE_TYPE_TABLET = 10;
    public static final int DEVICE_TYPE_M2M = 100;

    /**
     * Implemented in native code, so the native library must be loaded before the first call,
     * otherwise the JVM throws UnsatisfiedLinkError.
     */
    public static native void setAndroidObjects(Context context);


    // Returns 0 (none/unknown), 20 (GPRS), 25 (EDGE), 30 (3G), 35 (3G+), 40 (LTE) or 100 (WiFi).
    public static int readNetTechnology(Context context, NetworkInfo info) {

        // Remains 0 when there is no network info, when the network is neither connected nor
        // connecting, or when its type is neither Wi-Fi nor mobile.
        int technology = 0;


        int sdk = Build.VERSION.SDK_INT;
        Log.logToSinks("NetworkAccessHelper: readNetTechnology: Current Android version is ", sdk);

        NetworkInfo ni = info;
        if (ni == null) {
            // Without caller-supplied info, the connectivity manager's current network from
            // NetworkSelectionManager is used instead of the system's active network.
            ni =  NetworkSelectionManager.getInstance().getCurrentNetworkInfo();
        }
        Log.logToSinks("NetworkAccessHelper: readNetTechnology: info=", ni);
        if (ni != null) {
            Log.logToSinks("NetworkAccessHelper: readNetTechnology: info.getDetailedState=", ni.getDetailedState());
        }
            if (ni != null) {


                // Airplane mode is checked first. In airplane mode any connected or connecting
                // network with a non-null WifiInfo grades as Wi-Fi (100) whatever its type, and
                // otherwise stays 0; the mobile branch is never reached.
                if (UiCommons.isAirplaneModeOn(context)) { // some devices may keep wifi alive on top of airplane mode
                    Log.logToSinks("NetworkAccessHelper: readNetTechnology: isAirplaneModeOn, check if wifi activated on top of airplane");
                    WifiManager m = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo i = m.getConnectionInfo();
                    Log.logToSinks("NetworkAccessHelper: readNetTechnology: isAirplaneModeOn: wifi=",i);
                    if (ni.isConnectedOrConnecting() && i != null) {
                        technology = DEVICE_TYPE_M2M;
                    }
                }
                else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager m = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo i = m.getConnectionInfo();
                    if (ni.isConnectedOrConnecting() && i != null) {
                        technology = (DEVICE_TYPE_M2M);
                    }
                } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE && ni.isConnectedOrConnecting()) {

                    int t = ni.getSubtype();

                    Log.logToSinks("NetworkAccessHelper: readNetTechnology: subtype=", t, ", netHint=", netHint);

                    if (ni.getTypeName().compareTo("mobile_vzwapp") == 0) {
                        t = TelephonyManager.NETWORK_TYPE_LTE;
                    }
                    // The stored hint replaces the reported subtype only if the hint is positive,
                    // differs from it, and the reported subtype is not LTE. Example: reported UMTS
                    // with hint HSPA gives HSPA and grade 35, while reported LTE keeps LTE
                    // whatever the hint. The "mobile_vzwapp" override above therefore also wins
                    // over any hint.
                    if (t != netHint && t != TelephonyManager.NETWORK_TYPE_LTE && netHint > 0) { // use value from PhoneStateListener
                        Log.logToSinks("NetworkAccessHelper: Using subtype ", netHint, " from PhoneStateListener");
                        t = netHint;
                    }

                    switch (t) {
                        // Subtype 0 is TelephonyManager.NETWORK_TYPE_UNKNOWN.
                        case 0:
                            Log.logToSinks("NetworkAccessHelper: readNetTechnology: NETWORK_TYPE_UNKNOWN");
                            technology =   0;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            technology = DEVICE_TYPE_PC;  //"2g"
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            technology = (25);//"edge";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            technology = (30); //3G
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            technology = (35); //3G+
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case 16: // TelephonyManager.NETWORK_TYPE_GSM:
                        case 17: // TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        case 18: // TelephonyManager.NETWORK_TYPE_IWLAN:
                            technology = (35);
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            technology = (40); // 4G
                            break;
                        // Any subtype not listed above, including values added in newer platform
                        // releases, grades as 40.
                        default:
                            Log.logToSinks("NetworkAccessHelper: readNetTechnology: default case(specific OEM subtype?), try 4g");
                            technology = (40); // 4G?
                    }

                }
            }

        Log.logToSinks("NetworkAccessHelper: readNetTechnology: technology=", technology);
        return technology;
    }


    public static boolean readRoaming(Context context)
    {
        // The result is true if either TelephonyManager or the mobile NetworkInfo reports roaming.
        // Because isCapableLte always returns true, the second source is consulted whenever the
        // first says false.
        boolean roaming=false;


        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE );
        if(!roaming){
            TelephonyManager mTelephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Pick up the roaming status
            roaming = mTelephonyManager.isNetworkRoaming();
        }
        if(!roaming && isCapableLte(context)){
            // A device without a mobile network yields null here and keeps the TelephonyManager
            // answer.
            NetworkInfo ni=cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(ni!=null )
                roaming=ni.isRoaming();
        }
        return roaming;
    }



    // ------------------ MOCK ------------------------------

    private static String mockReadAccessInfo(Context context) {
        // Reads "Technology" (default "WiFi") and matches it case-insensitively. "3G+", "HSPA" and
        // "3G" all give the same UTRAN string. Any other value, including "EDGE", gives "np".
        final String sharedPrefsName = "MockConnectivity";
        SharedPreferences sharedPrefs = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);

        String technology = sharedPrefs.getString("Technology", "WiFi");
        boolean roaming = sharedPrefs.getBoolean("Roaming", false);
        if (technology.equalsIgnoreCase("WiFi")) {
            return "IEEE-802.11; mock";
        }

        if (technology.equalsIgnoreCase("4G") || technology.equalsIgnoreCase("LTE")) { // treat lte as 4g
            return "3GPP-E-UTRAN; mock";
        }

        if (technology.equalsIgnoreCase("3G+") || technology.equalsIgnoreCase("HSPA")) {
            return "3GPP-UTRAN; mock";
        }

        if (technology.equalsIgnoreCase("3G")) {
            return "3GPP-UTRAN; mock";
        }

        if (technology.equalsIgnoreCase("2G")) {
            return "3GPP-GERAN; mock";
        }

        return "np";
    }

    /**
     * Uses the same preferences and grades as readNetTechnology. It also accepts "EDGE" (25), and
     * an unrecognized technology gives 0.
     */
    private static int mockReadNetTechnology(Context context) {
        final String sharedPrefsName = "MockConnectivity";
        final String defaultTechnology = "WiFi";
        boolean defaultRoaming = false;

        SharedPreferences sharedPrefs = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);

        String technology = sharedPrefs.getString("Technology", defaultTechnology);
        boolean roaming = sharedPrefs.getBoolean("Roaming", defaultRoaming);
        
        if (technology.equalsIgnoreCase("WiFi")) {
            return DEVICE_TYPE_M2M;  //"WiFi";
        }

        if (technology.equalsIgnoreCase("4G") || technology.equalsIgnoreCase("LTE")) { // treat lte as 4g
            return (40);// 4G
        }

        if (technology.equalsIgnoreCase("3G+") || technology.equalsIgnoreCase("HSPA")) {
            return (35); //"3G+";
        }

        if (technology.equalsIgnoreCase("3G")) {
            return (30); //"3G";
        }
        if (technology.equalsIgnoreCase("EDGE")) {
            return (25);  //"Edge";
        }

        if (technology.equalsIgnoreCase("2G")) {
            return (DEVICE_TYPE_PC);  //"2G";
        }

        return (0);
    }

    /**
     * Returns the stored "Roaming" flag, false when it was never set.
     */
    private static boolean mockReadRoaming(Context context) {
        final String sharedPrefsName = "MockConnectivity";
        final String defaultTechnology = "WiFi";
        boolean defaultRoaming = false;

        SharedPreferences sharedPrefs = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);

        String technology = sharedPrefs.getString("Technology", defaultTechnology);
        boolean roaming = sharedPrefs.getBoolean("Roaming", defaultRoaming);

        return roaming;
    }


    /**
     * Always true, so readRoaming always checks the mobile NetworkInfo when TelephonyManager
     * reports no roaming.
     */
    private static boolean isCapableLte(Context context){
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    private static String getImsi(Context context) {
        // Returns null without a TelephonyManager and "" without READ_PHONE_STATE. Otherwise it
        // returns the subscriber id cut to at most 15 characters, or null if the system has none.
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyMgr == null) {
            return null;
        }
        String id = "";
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            id = mTelephonyMgr.getSubscriberId();
            if (id != null) {
                if (id.length() > 15) {
                    id = id.substring(0, 15);
                }
            }
        }
        return id;
    }

    ///////////////////////////////////////////////////////////////////////////
    private static String getImei(Context context) {
        // Same result pattern as getImsi (null, "", or the system value), without any length
        // limit.
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyMgr == null) {
            return null;
        }
        String id = "";
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            id = mTelephonyMgr.getDeviceId();
            Log.logToSinks("NetworkAccessHelper: getImei: ", id);
        }
        return id;
    }

    ///////////////////////////////////////////////////////////////////////////
    public static String getMsisdn(Context context) {
        // Returns null without a TelephonyManager, and "" when the permission is missing or no
        // number is known. A 10-digit number on a SIM whose operator code starts with "310" or
        // "311" comes back as 11 digits starting with "1". If the SIM operator is null, the
        // exception is caught and the unprefixed number is returned.
        String msisdn = null;
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyMgr == null) {
                return null;
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                msisdn = mTelephonyMgr.getLine1Number();
                if (msisdn != null && msisdn.length() == 10) {
                    if (mTelephonyMgr.getSimOperator().startsWith("310") || mTelephonyMgr.getSimOperator().startsWith("311")) {
                        return "1" + msisdn;// US numbers get the country code
                    }
                }
            }
            return msisdn != null ? msisdn : "";
        } catch (Exception x) {
            x.printStackTrace();
            return msisdn;
        }
    }

    private static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.logToSinks("NetworkAccessHelper: getAndroidId=" + androidId);
        return androidId;
    }

    /**
     * Returns false when there is no active network or anything throws.
     */
    public static boolean isConnectedToWiFi(Context context) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNet = conMgr.getActiveNetworkInfo();
            if (activeNet != null) {
                int netType = activeNet.getType();
                return netType == ConnectivityManager.TYPE_WIFI;
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when none exists
     * or a call throws.
     */
    public static int getConnectionType(Context context) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nwInfo = conMgr.getActiveNetworkInfo();
            if (nwInfo != null) {
                return nwInfo.getType();
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return -1;
    }

    ///////////////////////////////////////////////////////////////////////////
    public static String getMCC(Context context) {
        // Returns the first three characters of the SIM operator code, e.g. "26201" gives "262".
        // Strings of three or fewer characters pass through unchanged, and null is returned if a
        // call throws.
        String mcc = null;
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mcc = mTelephonyMgr.getSimOperator();
            if (mcc != null && mcc.length() > 3) {
                mcc = mcc.substring(0, 3);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return mcc;
    }

    ///////////////////////////////////////////////////////////////////////////

    public static int getDeviceType(Context context) {
        // A device without a phone radio (PHONE_TYPE_NONE) is classed as tablet and every other
        // phone type as smartphone. If the lookup throws, the smartphone default is kept.
        int deviceType = DEVICE_TYPE_SMARRTPHONE;
        try {
            TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final int phoneType = teleMgr.getPhoneType();
            Log.logToSinks("NetworkAccessHelper: getDeviceType: phoneType=", phoneType);
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
                deviceType = DEVICE_TYPE_TABLET;
            else
                deviceType = DEVICE_TYPE_SMARRTPHONE;
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        Log.logToSinks("NetworkAccessHelper: getDeviceType: deviceType=", deviceType);
        return deviceType;
    }

    ///////////////////////////////////////////////////////////////////////////
    public static boolean isNetworkAvailable(Context context) {
        boolean internetConnectivity = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nwInfo = conMgr.getActiveNetworkInfo();
            // Requires isConnected, which is stricter than the isConnectedOrConnecting test used
            // by readNetTechnology, so a network still connecting counts as unavailable here.
            if (nwInfo != null && nwInfo.isConnected()) {
                internetConnectivity = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            internetConnectivity = false;
        }
        return internetConnectivity;
    }

    ///////////////////////////////////////////////////////////////////////////
    public static String getSimMCCMNC(Context context)
    {
        String operator = null;
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // SIM operator code, normalized by formatMccMnc; null if any call throws.
            operator = mTelephonyMgr.getSimOperator();
            operator = formatMccMnc(operator);
        } catch (Exception x) {
            x.printStackTrace();
        }
        return operator;
    }

    ///////////////////////////////////////////////////////////////////////////
    public static String getOperatorMCCMNC(Context context)
    {
        String operator = null;
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Code of the network currently registered on, which can differ from the SIM's when
            // roaming; normalized the same way.
            operator = mTelephonyMgr.getNetworkOperator();
            operator = formatMccMnc(operator);
        } catch (Exception x) {
            x.printStackTrace();
        }
        return operator;
    }

    ///////////////////////////////////////////////////////////////////////////

    public static String formatMccMnc(String mccmnc){
        // Pads the MNC to three digits when the input is 4 or 5 characters long: "26201" gives
        // "262001" and "3101" gives "310001". An empty string becomes null. Null, lengths 1 to 3,
        // and lengths of 6 or more are returned unchanged.
        if(mccmnc != null){
            int len = mccmnc.length();
            if(len == 0){
                mccmnc = null;
            }else if(len > 3 && len < 6){
                String mcc = mccmnc.substring(0, 3);
                String mnc = mccmnc.substring(3);
                len = mnc.length();
                if(len == 1){
                    mccmnc = mcc + "00" + mnc;
                }else if(len == 2){
                    mccmnc = mcc + "0" + mnc;
                }
            }
        }
        return mccmnc;
    }

    public static String getDeviceName()  {
        // The platform's device name from Build.DEVICE, which needs no Context.
        return Build.DEVICE;
    }

    ///////////////////////////////////////////////////////////////////////////
    public static boolean isNetworkAbove2g(){
        // True unless the network type is UNKNOWN, GPRS or EDGE. CDMA, 1xRTT and IDEN therefore
        // count as above 2G here, while isNetworkType2G counts them as 2G.
        try {
            TelephonyManager telMgr = (TelephonyManager) BeamApp.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            int nwType = telMgr.getNetworkType();
            boolean b = nwType != TelephonyManager.NETWORK_TYPE_UNKNOWN && nwType != TelephonyManager.NETWORK_TYPE_GPRS && nwType != TelephonyManager.NETWORK_TYPE_EDGE;
            // On Android N and later a negative first answer is rechecked using the default data
            // subscription. The per-subscription getNetworkType(int) is reached by reflection, and
            // any failure there silently keeps the first answer.
            if(!b && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final SubscriptionManager subscriptionManager = (SubscriptionManager) BeamApp.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                int subid = subscriptionManager.getDefaultDataSubscriptionId();
                try {
                    Method getNetworkType = TelephonyManager.class.getMethod("getNetworkType", Integer.TYPE);
                    nwType = (int)getNetworkType.invoke(telMgr, subid);
                    b = nwType != TelephonyManager.NETWORK_TYPE_UNKNOWN && nwType != TelephonyManager.NETWORK_TYPE_GPRS && nwType != TelephonyManager.NETWORK_TYPE_EDGE;
                } catch (Exception ex) {
                }
            }
            Log.log("NetworkAccessHelper: isNetworkAbove2g=", b);
            return b;
        }
        catch (IllegalArgumentException iae){
            iae.printStackTrace();
            // An IllegalArgumentException makes the method answer true.
            return true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    public static boolean isNetwork2g(){
        // Mirrors isNetworkAbove2g but classifies with isNetworkType2G and falls back to false on
        // IllegalArgumentException. An UNKNOWN type is false in both methods, so it counts neither
        // as 2G nor as above 2G.
        boolean b = false;
        try {
            TelephonyManager telMgr = (TelephonyManager) BeamApp.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            int nwType = telMgr.getNetworkType();
            b = isNetworkType2G(nwType);
            Log.log("NetworkAccessHelper: isNetwork2g networkType=", nwType);
            if(!b && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final SubscriptionManager subscriptionManager = (SubscriptionManager) BeamApp.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                int subid = subscriptionManager.getDefaultDataSubscriptionId() ;
                try {
                    Method getNetworkType = TelephonyManager.class.getMethod("getNetworkType", Integer.TYPE);
                    nwType = (int) getNetworkType.invoke(telMgr, subid);
                    Log.log("NetworkAccessHelper: isNetwork2g networkType2=", nwType);
                    b = isNetworkType2G(nwType);
                } catch (Exception ex) {
                }
            }
            Log.log("NetworkAccessHelper: isNetwork2G=", b);
        }
        catch (IllegalArgumentException iae){
            iae.printStackTrace();
            b = false;
        }
        return b;
    }
    private static boolean isNetworkType2G(int nwType){
        // Counts GPRS, GSM, EDGE, CDMA, 1xRTT and IDEN as 2G.
        boolean is2G = (nwType == TelephonyManager.NETWORK_TYPE_GPRS || nwType == TelephonyManager.NETWORK_TYPE_GSM || nwType == TelephonyManager.NETWORK_TYPE_EDGE
                || nwType == TelephonyManager.NETWORK_TYPE_CDMA || nwType == TelephonyManager.NETWORK_TYPE_1xRTT || nwType == TelephonyManager.NETWORK_TYPE_IDEN);
        return is2G;
    }

    ///////////////////////////////////////////////////////////////////////////
    public static String getCurrentWiFiSSID(Context context) {
        // Returns null when Wi-Fi is not enabled, no connection info exists, or a call throws. One
        // pair of surrounding double quotes is removed, so "\"home\"" becomes "home", while an
        // unquoted SSID is returned as is.
        String ssid = null;
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (wifiInfo != null) {
                    ssid = wifiInfo.getSSID();
                    if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ssid;
    }

    /**
     * Returns the mobile subtype of the active network, or -1 when there is none, it is not mobile
     * (Wi-Fi included), or a call throws.
     */
    public static int getConnectionMobileDataType(Context context) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nwInfo = conMgr.getActiveNetworkInfo();
            if (nwInfo != null && nwInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return nwInfo.getSubtype();
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return -1;
    }
}
