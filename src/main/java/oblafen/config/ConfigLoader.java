/*
 * Builds the app's network configurations from a stack config read once from the raw resource
 * named "config". The stack config is parsed with a namespace-aware SAX reader and cached in a
 * static field, so later calls reuse the first parse whatever Context they pass. Each name in its
 * networkConfigNames is turned into a NetworkConfig by fixed string matching, and unknown names
 * get a bare native config. ACS configs are built by chaining builders, each starting from the
 * previous result and then setting or removing keys: Joyn base, then TotalComms, then CoolVoice,
 * then the ACS-specific layer. Push-token values from preferences are added to every config when
 * the stack config enables it.
 */
package oblafen.config;

import android.content.Context;
import android.content.res.Resources;

import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ConfigLoader {
    /**
     * Stays null until the first successful parse; if parsing throws, it stays null and the next
     * call tries the resource again.
     */
    private static StackConfig stackConfig;  // StackConfig singleton instance
    
    /**
     * Returns the names of the network configs listed in the stack config
     */
    public static String[] getNetworkConfigNames(final Context context) throws IOException {
        // Copies the cached list into an array of exactly its size, keeping the stack config's
        // order.
        StackConfig config = loadStackConfig(context);
        return config.networkConfigNames.toArray(new String[config.networkConfigNames.size()]);
    }
    
    /**
     * The loaded stack config, as loadStackConfig.
     */
    public static StackConfig load(Context context) throws IOException {
        // Same cached instance as loadStackConfig, so repeated calls never reparse.
        return loadStackConfig(context);
    }

    /**
     * Returns the cached StackConfig, parsing the raw resource only on the first call or after an
     * earlier failure.
     */
    public static StackConfig loadStackConfig(Context context) throws IOException{
        long preCall, postCall;
        // The timing covers the whole call, so a cache hit logs close to zero and only the first
        // call shows the parse cost.
        preCall = System.currentTimeMillis();

        // stackConfig is the singleton instance of the StackConfig object
        if(stackConfig == null) {
            // config.xml is read only 1st time and stored in memory
            stackConfig = loadStackConfigFromRaw(context);
        }

        postCall = System.currentTimeMillis();
        Log.logToSinks("ConfigLoader: loadStackConfigFromRaw: [PERF] ", postCall - preCall,
                ", stackConfig=", stackConfig);
        return stackConfig;
    }

    /**
     * Rebuilds every NetworkConfig from scratch on each call, so each result is a new object. pos
     * indexes the built list in stack-config order, and an out-of-range pos throws
     * IndexOutOfBoundsException.
     */
    public static NetworkConfig getNetworkConfig(final Context context, final StackConfig stackConfig, final int pos) {
        return loadNetworkConfigs(context, stackConfig).get(pos);
    }

    /**
     * Delegates to getNetworkConfig.
     */
    public static NetworkConfig loadNetworkConfig(final Context context, final StackConfig stackConfig, final int pos) throws IOException {
        return getNetworkConfig(context, stackConfig, pos);
    }

    public static List<NetworkConfig> loadNetworkConfigs(final Context activity, final StackConfig stackConfig) {
        // Sized to the name count, since each name yields at most one entry.
        final List<NetworkConfig> configs = new ArrayList<NetworkConfig>(stackConfig.networkConfigNames.size());

        for (final String networkConfigName : stackConfig.networkConfigNames) {
            // The name alone picks the builder; names not matched fall through to a native config
            // rather than being dropped.
            final NetworkConfig config = createNetworkConfigByName(networkConfigName);

            Log.logToSinks("NetworkConfigLoader: networkConfigName=", networkConfigName, ", loaded=", config!=null);

            // Push values are written into each config before it is added, so every returned
            // config carries the same token when enabled.
            addFcmIfAvailable(activity, stackConfig, config);

            if(config != null) {
                configs.add(config);
            }
        }

        return configs;
    }

    /**
     * Only acts when the stack config's fcmEnabled flag is set and a token is stored under
     * USER_PREF_FCM_TOKEN. It then writes the token plus the Enabled, Type and Provider keys; with
     * no stored token the config is left unchanged.
     */
    private static void addFcmIfAvailable(final Context activity, final StackConfig stackConfig, final NetworkConfig config) {
        if(stackConfig.fcmEnabled) {
            final String token = PreferencesController.getPreference(activity, "USER_PREF_FCM_TOKEN",
                    null);
            Log.logToSinks("NetworkConfigLoader: addFcmIfAvailable token=", token);

            if(token != null) {
                config.setValue("PushNotification.Token", token);
                config.setValue("PushNotification.Enabled", "1");
                config.setValue("PushNotification.Type", "Summit");
                Log.logToSinks("NetworkConfigLoader: addFcmIfAvailable using prod FCM key");
                config.setValue("PushNotification.Provider", "1");}
        }
    }

    /**
     * Loads settings xml stored in res/raw/config.xml
     */
    private static StackConfig loadStackConfigFromRaw(Context context) throws IOException {
        Resources resources = context.getResources();
        // Looks the resource up by name ("config", type "raw") in the app's own package; a result
        // of 0 means it was not found.
        int resId = resources.getIdentifier("config", "raw", context.getPackageName());

        if (resId == 0) {
            resId = resources.getIdentifier("config", "raw", context.getPackageName());
            
            if (resId == 0) {
                // Callers see a missing resource as an IOException, the same type as a parse
                // failure.
                throw new IOException("Failed to locate config.xml");
            }
        }        
        // The whole raw resource stream goes to the SAX parser.
        return parseStackConfig(resources.openRawResource(resId));
    }

    /**
     * parses the specified input stream (read already from the configuration file)
     */
    private static StackConfig parseStackConfig(InputStream is) throws IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness is set on the factory before the parser is created, so it
            // applies to this reader.
            factory.setNamespaceAware(true);
            SettingsXmlHandler handler = new SettingsXmlHandler();

            XMLReader xr = factory.newSAXParser().getXMLReader();
            // The handler collects the settings while parse runs; getSettings is only read after
            // parse returns.
            xr.setContentHandler(handler);
            
            InputSource source = new InputSource(is);
            xr.parse(source);
            
            return handler.getSettings();
        } catch (Exception e) {
            // Rethrow
            e.printStackTrace();
            // Any failure, whether parser setup or malformed XML, becomes this single IOException.
            // The original exception is printed but not attached as a cause.
            throw new IOException("Failed to parse service config file");
        }
    }
    
    /**
     * Creates the network config pre-configured for the given name; unknown names
     * get a native config.
     * 
     * @param networkConfigName
     * @return
     */
    private static NetworkConfig createNetworkConfigByName(final String networkConfigName) {
        // Matching is exact and case-sensitive. Because equals is called on the constants, a null
        // name reaches the native branch instead of throwing.
        if ("rcs.st Presence".equals(networkConfigName)) {
            // Presence uses the manual builder, while the TAS entry below uses only the plain
            // service-directory builder with no manual extras.
            return createManualConfig(networkConfigName, "st-pres");
        } else
        if ("rcs.st TAS".equals(networkConfigName)) {
            return createStServiceConfig(networkConfigName, "st-tas");
        } else
        if ("Etisalat-ACS-QA".equals(networkConfigName)) {
            return createAcsConfig(networkConfigName, false);
        } else
        if ("Etisalat-ACS".equals(networkConfigName)) {
            return createAcsConfig(networkConfigName, false);
        } else
        if ("Summit-ACS".equals(networkConfigName)) {
            return createAcsConfig(networkConfigName, true);
        } else
        if ("Evolve-ACS".equals(networkConfigName)) {
            return createAcsConfig(networkConfigName, false);
        } else
        if ("Etisalat-Manual".equals(networkConfigName)) {
            // The config gets a lowercase name and directory, not the list entry's name. So
            // cfg.name differs from the string in networkConfigNames.
            return createManualConfig("etisalat-manual", "etisalat-manual");
        } else
        if ("Etisalat-Manual-Erl".equals(networkConfigName)) {
            return createManualConfig("etisalat-manual-erl", "etisalat-manual-erl");
        } else
        if ("ericsson-lab-manual".equals(networkConfigName)){
                return createManualConfig("ericsson-lab-manual", "ericsson-lab-manual");
        } 
        else if ("Etisalat-erl-ACS".equals(networkConfigName)) {
            return createAcsConfig("Etisalat-erl-ACS", false);
        } else if ("Ericsson-erl-ACS".equals(networkConfigName)) {
            return createAcsConfig("Ericsson-erl-ACS", false);
        } else {
            // Unknown names are logged before falling back; for example "lab-x" yields a native
            // config named "lab-x".
            Log.logToSinks("ConfigLoader: loadConfig: name not found, loading native config: ",
                    networkConfigName);
            return createNativeConfig(networkConfigName);
        }
    }
    
    
    
    /**
     * Sets only the name and enabled=true, with no loadDirectory, source path or key values.
     */
    private static NetworkConfig createNativeConfig(String name) {
        NetworkConfig cfg = new NetworkConfig();
        cfg.name = name;
        cfg.enabled = true;
        return cfg;
    }
    
    
    // creates the basic service directory config, used as the base of the manual configs
    private static NetworkConfig createStServiceConfig(String name, String dir) {
        // Marks the config to load from a directory, and the path is built from dir. For example,
        // dir "st-tas" gives a sourcePath ending in "/directory/st-tas/". It also sets three fixed
        // agc values.
        NetworkConfig cfg = new NetworkConfig();
        cfg.name = name;
        cfg.loadDirectory = true;
        cfg.sourcePath = "http://directory.example/services/directory/"+dir+"/";
        
        cfg.setValue("Wavein.agc","1");
        cfg.setValue("agc.lower","180");
        cfg.setValue("agc.upper","350");
        
        return cfg;
    }
    
    /**
     * Adds three client keys on top of the service-directory config. For one specific lab name it
     * also sets ServiceScheme, a conference factory URI and enabled=true; other manual configs
     * leave enabled unset here.
     */
    private static NetworkConfig createManualConfig(String name , String dir){
        NetworkConfig cfg =  createStServiceConfig(name, dir);
        
        cfg.setValue("Client.EnrichedCall.SlideShow", "1");
        cfg.setValue("rcse.simcard.required" , "0");        
        cfg.setValue("RCS.GroupChat.Displayed", "1");
        
        if (name.equals("ericsson-lab-manual")){
            Log.log("ConfigLoader: ServiceScheme=Ericsson");
            cfg.setValue("ServiceScheme","Ericsson");
            cfg.setValue("MMTel.ConferenceFactoryUri", "sip:factory@conference.operator.example");
            cfg.enabled = true;
       }
        
        return cfg;
    }
    

    /**
     * Bottom of the ACS builder chain. It sets reloadOnChange, turns off directory loading and
     * writes the base keys, some of which later layers overwrite or remove.
     */
    private static NetworkConfig createVodafoneJoynConfig() {
        NetworkConfig cfg = new NetworkConfig();
        cfg.name = "Vodafone Joyn ACS";
        cfg.reloadOnChange = true;
        cfg.loadDirectory = false;
        
        cfg.setValue("RCSFileTransfer.Enable", "1");
        cfg.setValue("sdump", "1");
        
        cfg.setValue("MediaDialog.100rel", "0");
        cfg.setValue("Client.RegInfo", "0");
        cfg.setValue("Client.Presence", "0");
        cfg.setValue("Client.ReregisterOn403", "1");
        cfg.setValue("ReferTo.RFC5368", "1");
        
        cfg.setValue("ServiceScheme", "Vodafone");
        cfg.setValue("ServiceScheme.Extra", "Commercial");
        
        cfg.setValue("GUI.Avatars.Upload", "0");

        cfg.setValue("Codec.AMR", "1");
        cfg.setValue("Codec.AMRWB", "0");
        cfg.setValue("Codec.G711", "1");
        cfg.setValue("Codec.iLBC", "0");
        cfg.setValue("Codec.H264", "1");

        cfg.setValue("MediaDialog.NumRtcpForReliable", "2");
        cfg.setValue("MediaDialog.MinBandwidth", "64");
        cfg.setValue("MediaDialog.MaxBandwidth", "256");
        
        cfg.setValue("RTP.SocketBufferSize", "16384");

        cfg.setValue("RCSe.Autoconfig", "1");
        cfg.setValue("RCS.msgId", "1");

        cfg.setValue("RCS.Chat.180Sent", "1");
        cfg.setValue("Stack.SetProxyAuthorization", "0");

        cfg.setValue("Options.Polling.MaxMessages", "40");
        
        // these are to disable various timeouts
        cfg.setValue("oblafen_mmtel_timeout_incoming", "0");
        cfg.setValue("oblafen_mmtel_timeout_outgoing", "0");
        
        cfg.setValue("oblafen_ft_timeout_incoming", "0");
        cfg.setValue("oblafen_ft_timeout_outgoing", "0");
        
        cfg.setValue("SSLSocket.VerifyCertificate", "0");
        
        
        cfg.setValue("Client.PANI", "0");
        
        cfg.setValue("TotalComms.enableSmartCall", "0");
        
        cfg.setValue("RCSe.Autoconfig.Vodafone", "1");

        return cfg;
    }
    
    
    // CoolVoice config, built on the TotalComms config
    private static NetworkConfig createVodafoneCoolVoiceConfig() {
        // Starts from the TotalComms result, so it also carries everything from the Joyn base.
        NetworkConfig cfg = createVodafoneTotalCommsConfig();

        cfg.setValue("sdump", "1");
        
        cfg.setValue("OverrideOma[APPLICATION/OTHER/Vodafone/coolVoice/enabledFeature]", "0");
        cfg.setValue("OverrideOma[APPLICATION/OTHER/Vodafone/coolVoice/status]", "0");
        cfg.setValue("RCS.Options.VfJoynOffline", "0");
        
        // createAcsConfig later writes this key again with 120000, so ACS configs do not end with
        // 300000.
        cfg.setValue("RCSe.Autoconfig.OtpTimeout", "300000");
        
        cfg.setValue("OverrideOma[APPLICATION/SERVICES/geolocPushAuth]", "1");
        
        cfg.setValue("RCS_FULLY_INTEGRATED_INBOX_AS_DEFAULT", "1");
        
        return cfg;
    }
    
    
    /**
     * Builds on the full CoolVoice chain, then renames it and layers ACS keys. Keys already set by
     * the lower builders, such as OtpTimeout, Client.Presence and VerifyCertificate, are written
     * again here after the base values.
     */
    private static NetworkConfig createAcsConfig(String name, boolean useSelfSigned) {
        NetworkConfig cfg = createVodafoneCoolVoiceConfig(); // building on the CoolVoice ACS config
        
        cfg.name = name;
        
        if (name.equals("Ericsson-erl-ACS")){
            Log.log("ConfigLoader: ServiceScheme=Ericsson");
            cfg.setValue("ServiceScheme","Ericsson");
       }

        cfg.setValue("RCSe.AutoConfig", "1");
        cfg.setValue("rcse.simcard.required", "0");        
        cfg.setValue("RCSe.AutoConfig.ErrorOn503.NoToken", "1");
        cfg.setValue("RCS.GroupChat.Displayed", "1");
        
        // Picks the autoconfig ports by name. For example, "Evolve-ACS" gets 80/443 plus SMS-port
        // and RCS51 keys, the QA name gets only 80/443, and every other ACS name gets 8000/8443.
        if(name.equals("Evolve-ACS")){
            cfg.setValue("RCSe.AutoConfig.HttpPort" , "80");
            cfg.setValue("RCSe.AutoConfig.HttpsPort" , "443");        
            cfg.setValue("SMS_port" , "0");
            cfg.setValue("RCSe.AutoConfig.SmsPort.Always", "1");
            cfg.setValue("RCSe.AutoConfig.RCS51" , "1");
        } else if (name.equals("Etisalat-ACS-QA")){
            cfg.setValue("RCSe.AutoConfig.HttpPort" , "80");
            cfg.setValue("RCSe.AutoConfig.HttpsPort" , "443");            
        } else {
        cfg.setValue("RCSe.AutoConfig.HttpPort", "8000");
        cfg.setValue("RCSe.AutoConfig.HttpsPort", "8443");
        }
        
        
        cfg.setValue("RCSe.Autoconfig.UseTokenOnDisabledTemplate", "1");
        
        cfg.setValue("codec.amr.androidhw", "1");
        cfg.setValue("codec.amrwb.androidhw", "1");
        
        cfg.setValue("Android.ReformatUriInCall", "1");
    
        cfg.setValue("RCS.FileTransfer.MsrpGc", "1"); 
        cfg.setValue("MSRP.CEMA", "1"); 

        cfg.setValue("ftCapAlwaysOn", "1");

        cfg.setValue("WiFiCall.AutoPlaceCsCallResponseCode", "403;408;487;500;503;504");
        cfg.setValue("Client.SignOutSignInIfMmtelChanged", "1");
        
        // display call waiting alerts
        cfg.setValue("MediaDialog.AlertInfo.CallWaiting", "1");
        
        // Removes 100rel keys the Joyn base set to "0", so ACS configs carry no value for them.
        cfg.removeValue("MediaDialog.100rel");
        cfg.removeValue("MediaDialog.100rel.MT");
        
        cfg.setValue("RCSe.Autoconfig.OtpTimeout", "120000");
        
        cfg.setValue("Client.Activate.GroupChat.OnFT", "1");
    
        cfg.setValue("Client.ShowOtpDialog.Always", "1");

        cfg.setValue("CallManager.RemoveVideoWhenHolding", "0");
        cfg.setValue("AMR.CopyRemoteModeSet", "1");
        cfg.setValue("AMRWB.CopyRemoteModeSet", "1");        
        
        // For example, the caller passing useSelfSigned=true gets "0". A name passed with false
        // that is neither Evolve nor QA gets "1".
        if (useSelfSigned || name.equals("Evolve-ACS") || name.equals("Etisalat-ACS-QA")) {
            cfg.setValue("SSLSocket.VerifyCertificate", "0");
        } else {
            cfg.setValue("SSLSocket.VerifyCertificate", "1");
        }
        
        cfg.setValue("RCS.GeoPush.SendInChat", "1");
        cfg.setValue("Client.Presence", "0");
        
        cfg.setValue("Client.PromptRateApp.Delay", "604800000");
        
        
        cfg.setValue("Countries.Additional", "ps+970");
        cfg.setValue("Countries.Excluded", "il");
        
        cfg.setValue("Client.Contact.Avatar.Initial", "0");
        
        cfg.setValue("Block.Overlay.Contact", "1");
        
        
        // The two erl names add fixed ACS host, domain and preference keys. They also recompute
        // VerifyCertificate from useSelfSigned alone, replacing the value chosen above; both
        // callers pass false, so it ends as "1".
        if (name.equals("Ericsson-erl-ACS") || name.equals("Etisalat-erl-ACS")){
            cfg.setValue("RCSe.AutoConfig.RCS51" , "1");
            cfg.setValue("acs_preference" , "1");
            cfg.setValue("acs_url_preference" , "acs.service.example:8443");
            cfg.setValue("Domain" , "service.example");
            cfg.setValue("SSLSocket.VerifyCertificate" , useSelfSigned ? "0" : "1");

        }
        
        return cfg;
    }
    
    
    // this is also the base profile for the CoolVoice config
    private static NetworkConfig createVodafoneTotalCommsConfig() {
        // Starts from the Joyn base and renames it. It turns Codec.AMRWB from 0 to 1, drops
        // ServiceScheme.Extra, and raises MaxBandwidth from 256 to 384.
        NetworkConfig cfg = createVodafoneJoynConfig();
        cfg.name = "Vodafone TotalComms ACS";
        
        cfg.setValue("sdump", "1");
        
        cfg.setValue("RCSe.Autoconfig.WifiProvisioning", "1");

        // voice codecs
        cfg.setValue("Codec.AMR", "1");
        cfg.setValue("Codec.AMRWB", "1");
        cfg.setValue("Codec.G711", "1");
        
        // drop the network scheme extra param
        cfg.removeValue("ServiceScheme.Extra");

        
        // prefer MMTEL service for calls
        cfg.setValue("MMtel.PreferredService", "1");
        
        cfg.setValue("MediaDialog.NumRtcpForReliable", "2");
        cfg.setValue("MediaDialog.MinBandwidth", "64");
        cfg.setValue("MediaDialog.MaxBandwidth", "384");
        
        cfg.setValue("MediaDialog.DeviceOrientationExt", "1");
        
        // H264 rate control and bandwidth levels
        cfg.setValue("codec.h264.rc", "crf");
        cfg.setValue("MediaDialog.UpgradeStep", "0.25");
        cfg.setValue("MediaDialog.StartBwLevel", "1.5");
        cfg.setValue("codec.h264.rf.best", "27.0");
        cfg.setValue("codec.h264.rf.worst", "38.0");
        
        cfg.setValue("MediaDialog.StartBwLevel.1.3", "2.0");
        cfg.setValue("codec.h264.rf.best.1.3", "26.0");
        cfg.setValue("codec.h264.rf.worst.1.3", "35.0");
        
        cfg.setValue("RCS.FileTransfer2", "1");
        
        cfg.setValue("MediaDialog.RTCP.FIR", "1");
        cfg.setValue("Android.MaxFrameRate", "25");
        
        // video frame rate limits
        cfg.setValue("VideoMediaSession.MaxFPS", "25");
        
        cfg.setValue("VideoMediaSession.MaxFPS.QCIF", "25");
        cfg.setValue("VideoMediaSession.MaxFPS.QVGA", "25");
        cfg.setValue("VideoMediaSession.MaxFPS.CIF", "25");
        cfg.setValue("VideoMediaSession.MaxFPS.VGA", "25");
        
        // per-device audio output volumes
        cfg.setValue("Sal.WaveOut.HTCRaider.speakerVolume" , "6.0");
        cfg.setValue("Sal.WaveOut.HTCRaider.handsetVolume" , "2.0");
        cfg.setValue("Sal.WaveOut.HTCOneX.speakerVolume" , "6.0");
        cfg.setValue("Sal.WaveOut.HTCOneX.handsetVolume" , "4.0");
        cfg.setValue("Sal.WaveOut.LG-MS770.handsetVolume" , "6.0");
        cfg.setValue("Sal.WaveOut.ZTE-N910.handsetVolume" , "2.0");
        
        cfg.setValue("Stack.SipInstance", "0");
        
        cfg.setValue("Client.AllowLowDevicesVoice", "1");

        cfg.setValue("MediaDialog.RTPDemux", "1");
        cfg.setValue("MediaDialog.RTPDemux.Thread", "1");
        cfg.setValue("VideoFilter", "6");
        
        return cfg;
    }
}
