/*
 * Runs the service's startup sequence. doRun calls a fixed series of checks and loading steps,
 * each one guarded by the stopped flag, and reports the outcome through callback.onSucceeded or
 * callback.onFailed with a numeric code. A check signals failure by throwing StartupException with
 * its own code and message; any other Throwable becomes code 15. loadNativeLibraries fills
 * networkConfigs and networkConfigIndex. loadDirectory then loads the NetworkConfig at that index
 * and merges stored overrides into it through initWithNetworkConfig, and initStack hands the
 * finished config to ServiceLocator, so these three must run in that order. Settings come from the
 * constructor's StackConfig and from the SettingsStore singleton.
 */
package com.oblafen.service.startup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.oblafen.service.IntentNotificationHandler;
import com.oblafen.service.OblafenApiController;
import com.oblafen.service.RcsPreferences;
import com.oblafen.service.listeners.ServiceLocator;
import com.oblafen.service.listeners.SettingsStore;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.dns.DNSResolver;
import com.meldevo.media.WaveAudio;
import com.meldevo.oblafen.settings.PreferencesController;
import com.meldevo.oblafen.stub.StubData;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oblafen.config.ConfigLoader;
import oblafen.config.NetworkConfig;
import oblafen.config.StackConfig;
import oblafen.device.DeviceSupport;
import oblafen.utils.ClientVersion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All work happens in doRun on the task's thread. The fields below start empty and are filled as
 * the steps run, except stopped, which the public stop() sets.
 */
public class StartupTask extends RunnableTask {
    private static final String[] incompatibleDevices = new String[]{DeviceSupport.SCH_R920, DeviceSupport.L0, DeviceSupport.D2MTR, DeviceSupport.CP5860E, DeviceSupport.ARTHUR4G, DeviceSupport.SCH_R940, DeviceSupport.CAYMAN, DeviceSupport.SCH_R820, DeviceSupport.HWM920};
    private final Context context;
    private final IntentNotificationHandler listener;
    /**
     * Build-level product settings. productName selects the device list used in checkDeviceId, and
     * flags such as detectMultiClient, skipNetworkChecks, skipVersionCheck, ignoreLicenseErrors,
     * commercial and videoDebug switch steps or config values on and off.
     */
    private final StackConfig settings;
    /**
     * Receives at most one outcome per run. It gets onSucceeded after the last step or onFailed
     * with a code, and gets neither when stopped is already set at that point.
     */
    private final StartupCallback callback;
    /**
     * When true, waitForConnectivity pauses a further 3 seconds after it finds a connected
     * network.
     */
    private final boolean startedOnBoot;
    /**
     * Chosen by getDefaultNetworkConfigIndex after networkConfigs is loaded. A stored value not
     * below networkConfigs.size() is replaced with 0. loadDirectory uses it to pick which config
     * to load.
     */
    private int networkConfigIndex;
    /**
     * Filled by loadNativeLibraries through ConfigLoader. Here only its size is read, to bound the
     * stored index.
     */
    private List<NetworkConfig> networkConfigs;
    /**
     * Assigned in loadDirectory before initWithNetworkConfig runs. This order matters because
     * getAutoConfUrl, called from that method, reads the field. initStack later passes it to
     * ServiceLocator.
     */
    private NetworkConfig networkConfig;
    /**
     * Set by stop(). It is read before each step of doRun, before each callback and on every pass
     * of the waitForConnectivity loop, so a stop takes effect at the next of these points and
     * never inside a step that is already running.
     */
    private boolean stopped;

    /**
     * Only stores the collaborators; nothing runs until doRun. The network fields stay unset until
     * loadNativeLibraries and loadDirectory fill them.
     */
    public StartupTask(Context c, IntentNotificationHandler listener, StackConfig settings, StartupCallback callback, boolean startedOnBoot) {
        this.context = c;
        this.listener = listener;
        this.settings = settings;
        this.callback = callback;
        this.startedOnBoot = startedOnBoot;
    }

    @Override
    public void doRun() {
        try {
            // Permissions are checked only when a previous sign-in was recorded. On a first
            // sign-in, where both stored values are empty, this step is skipped entirely.
            if(!this.stopped && !this.isFirstSignIn()) {
                this.checkPermissions();
            }

            if(!this.stopped) {
                this.checkDeviceId();
            }

            Log.logToSinks(new Object[]{"StartupTask: doRun: detectMultiClient: ", Boolean.valueOf(this.settings.detectMultiClient)});
            // Both client-detection steps run only when detectMultiClient is set. The native check
            // runs first, so if both kinds of conflict exist the failure code is 22, not 29.
            if(!this.stopped && this.settings.detectMultiClient) {
                this.checkNativeRcsClient();
            }

            if(!this.stopped && this.settings.detectMultiClient) {
                this.checkOtherRcsClient();
            }

            if(!this.stopped) {
                // Runs for every product, whatever detectMultiClient is. It reads only
                // SettingsStore, so it does not depend on the libraries or config loaded later.
                this.checkRcsBlocked();
            }

            if(!this.stopped) {
                // Must come before loadDirectory. It loads networkConfigs and sets
                // networkConfigIndex, and loadDirectory reads both.
                this.loadNativeLibraries();
            }

            // When skipNetworkChecks is set, neither the airplane-mode check nor the connectivity
            // wait runs, and startup goes straight to loading the directory.
            if(!this.stopped && !this.settings.skipNetworkChecks) {
                this.checkAirplaneMode();
            }

            if(!this.stopped && !this.settings.skipNetworkChecks) {
                // Returns without an exception even after its 60-second limit. Startup then
                // continues without a network, and later network-dependent steps decide the
                // outcome.
                this.waitForConnectivity();
            }

            if(!this.stopped) {
                // Must run before initStack, which passes the NetworkConfig built here to
                // ServiceLocator.
                this.loadDirectory();
            }

            if(!this.stopped) {
                this.initStack();
            }

            if(!this.stopped) {
                // Uses ServiceLocator.getOblafenClient() to reach the licensing client, so it runs
                // only after initStack has called ServiceLocator.init.
                this.checkVersion();
            }

            if(!this.stopped) {
                this.callback.onSucceeded();
            }
        } catch (StartupException e) {
            if(!this.stopped) {
                this.fail(e.loggedErrorCode, e.exceptionMessage);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            if(!this.stopped) {
                this.fail(15, "Startup procedure failed");
            }
        }

        Log.log(new Object[]{"OblafenApiController: StartupTask: terminated"});
    }

    /**
     * Both preferences are read with an empty-string default, so a missing one counts as empty. It
     * is a first sign-in only when both are empty; for example, a stored name with no phone number
     * is not a first sign-in.
     */
    private boolean isFirstSignIn() {
        String imsi = PreferencesController.getPreference(this.context, "LAST_SIGN_IN_NAME", "", true);
        String msisdn = PreferencesController.getPreference(this.context, "LAST_SIGN_IN_PHONE_NUMBER", "", true);
        boolean firstSignIn = imsi.isEmpty() && msisdn.isEmpty();
        Log.log(new Object[]{"OblafenApiController: StartupTask: isFirstSignIn=", Boolean.valueOf(firstSignIn)});
        return firstSignIn;
    }

    /**
     * Fails with code 31 only when airplane mode is on and there is no connected active network.
     * Airplane mode with a connected Wi-Fi network therefore passes.
     */
    private void checkAirplaneMode() throws StartupException {
        try {
            boolean airplaneModeOn = Settings.System.getInt(this.context.getContentResolver(), "airplane_mode_on") == 1;
            ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if(airplaneModeOn && (netInfo == null || !netInfo.isConnected())) {
                throw new StartupException(31, "airplane mode on");
            }
        } catch (StartupException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only sets the flag. It neither interrupts a blocking step such as a library load or the
     * license wait, nor waits for doRun to finish.
     */
    public void stop() {
        this.stopped = true;
    }

    private void fail(int errorCode, String errorMessage) {
        // The only path to callback.onFailed. Every caller in doRun checks stopped first.
        this.callback.onFailed(errorCode, errorMessage);
    }

    /**
     * Fails with code 40 when PermissionController reports that any startup permission is missing.
     * doRun calls this only after a prior sign-in has been recorded.
     */
    private void checkPermissions() throws StartupException {
        boolean hasAllStartupPermissions = PermissionController.hasAllStartupPermissions(this.context);
        Log.logToSinks(new Object[]{"StartupTask: hasAllStartupPermissions=", Boolean.valueOf(hasAllStartupPermissions)});
        if(!hasAllStartupPermissions) {
            throw new StartupException(40, "Startup Permission Missing");
        }
    }

    /**
     * Restricts certain product builds to listed devices. The identifier is Build.SERIAL when the
     * phone type is PHONE_TYPE_NONE, and TelephonyManager.getDeviceId() otherwise. Some branches
     * accept any identifier that starts with a listed entry and skip a null identifier; others
     * require an exact equals, where a null identifier never matches. A mismatch always throws
     * code 27. A product that matches no branch passes without any device check.
     */
    private void checkDeviceId() throws StartupException {
        Log.logToSinks(new Object[]{"StartupTask: productName: ", this.settings.productName});
        // First group. These two product names are compared ignoring case, while most later
        // branches use case-sensitive equals, so a differently cased productName can miss them.
        if("beammeto_amx_volte2".equalsIgnoreCase(this.settings.productName)) {
            boolean foundImeiInList = false;
            // Prefix match. An identifier that begins with an entry passes even if it has more
            // characters after it.
            ArrayList deviceIds = new ArrayList(20);
            deviceIds.add("358582050010987");
            deviceIds.add("358582050017453");
            deviceIds.add("356522050045122");
            deviceIds.add("352993050003797");
            TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceImei;
            // Devices without a telephony radio have no device id, so the build serial is used in
            // its place.
            if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                deviceImei = Build.SERIAL;
            } else {
                deviceImei = tm.getDeviceId();
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: mccMncSim=", tm.getSimOperator()});
            }

            Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});
            // A null identifier leaves foundImeiInList false and so fails with code 27.
            if(deviceImei != null) {
                Iterator iterator = deviceIds.iterator();

                while(iterator.hasNext()) {
                    String id = (String)iterator.next();
                    if(deviceImei.startsWith(id)) {
                        foundImeiInList = true;
                        break;
                    }
                }
            }

            if(!foundImeiInList) {
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                throw new StartupException(27, "invalid device");
            }
        } else if ("beammeto_nsn_volte".equalsIgnoreCase(this.settings.productName)) {
            boolean foundImeiInList = false;
            // This list and the next several use exact equals, so the identifier must match an
            // entry in full. Repeated entries in an array only repeat a comparison.
            String[] deviceIds = new String[]{"352303050916172", "352303050916206", "353285041850280", "351569050053387", "353166052204916", "354845050328996", "358461040296859", "99000114259485", "351794050117830", "358730040010753", "359578040066492", "351794050117830", "358461040296859", "353323051574944", "353320050252068", "353320050252019", "99000254000152"};

            TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceImei;
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                deviceImei = Build.SERIAL;
            } else {
                deviceImei = tm.getDeviceId();
            }
            Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});

            // String.equals on the entry side means a null deviceImei simply fails to match, with
            // no NullPointerException.
            for (String id : deviceIds) {
                if (id.equals(deviceImei)) {
                    foundImeiInList = true;
                    break;
                }
            }

            if (!foundImeiInList) {
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                throw new StartupException(27, "invalid device");
            }
        }
        // A separate if, not part of the chain above, so this name is tested for every product.
        // The chain starting after it is likewise tested on its own.
        if ("beammeto_nsn_us_volte".equalsIgnoreCase(settings.productName)) {
            String[] deviceIds = new String[]{"359578040066492", "351794050117830", "358461040296859", "99000120074252",
            		"359578040066492", "355266040362723", "353918058221744", "352530050466739",
            		"353166052204916", "358730040332868", "358730040333668", "358730040312803",
            		"358730040313520", "353285040116840", "35484505328996", "353323051574944",
            		"358730040339137", "358730040332637", "99000116987517", "99000116984576", "99000254000153"};

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceImei;
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                deviceImei = Build.SERIAL;
            } else {
                deviceImei = tm.getDeviceId();
            }

            Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});

            boolean foundImeiInList = false;

            for (String id : deviceIds) {
                if (id.equals(deviceImei)) {
                    foundImeiInList = true;
                    break;
                }
            }

            if (!foundImeiInList) {
                // Same failure path as the other branches: log, then code 27.
                Log.logToSinks("StartupTask: checkDeviceId: IMEI not validated");
                throw new StartupException(27, "invalid device");
            }
        }
        // Third group, an if/else-if chain. Its nested else branches decide which list applies to
        // products not named earlier in the chain.
        if("beammeto_nsn".equalsIgnoreCase(this.settings.productName) || "beammeto_nsn_rcse".equalsIgnoreCase(this.settings.productName)) {
            String[] deviceIds = new String[]{"358730040010035", "353285041850280", "356031040012960", "358730040012700", "358461040296859", "358730040013450", "356441040011781", "358730040341604", "351794050096539", "351569050068476", "351794050093361", "358730040010134", "358730040010142", "355192040187987", "355192040072791", "357866040001540", "356298044893774", "353323051574944"};
            TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceImei;
            // 0 is the value of TelephonyManager.PHONE_TYPE_NONE, so this is the same test as in
            // the branches above.
            if(tm.getPhoneType() == 0) {
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                deviceImei = Build.SERIAL;
            } else {
                deviceImei = tm.getDeviceId();
            }

            Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});

            // the result of this lookup is not checked for these products
            for(String id : deviceIds) {
                if (id.equals(deviceImei)) {
                    break;
                }
            }
        } else if("beammeto_panasonic".equalsIgnoreCase(this.settings.productName)) {
            boolean foundImeiInList = false;
            String[] deviceIds = new String[]{"351753050050953", "351753050050664", "358461040296859"};
            TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceImei;
            if(tm.getPhoneType() == 0) {
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                deviceImei = Build.SERIAL;
            } else {
                deviceImei = tm.getDeviceId();
            }

            Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});

            for(String id : deviceIds) {
                if (id.equals(deviceImei)) {
                    foundImeiInList = true;
                    break;
                }
            }

            if(!foundImeiInList) {
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                throw new StartupException(27, "invalid device");
            }
        } else if("beammeto_verizon_openims".equalsIgnoreCase(this.settings.productName)) {
            boolean foundImeiInList = false;
            String[] deviceIds = new String[]{"99000028705667", "99000028831354", "99000028831441", "99000028626756", "99000119511705", "359578040066492", "351794050117830", "99000120074252"};
            TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceImei;
            if(tm.getPhoneType() == 0) {
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                deviceImei = Build.SERIAL;
            } else {
                deviceImei = tm.getDeviceId();
            }

            Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});

            for(String id : deviceIds) {
                if (id.equals(deviceImei)) {
                    foundImeiInList = true;
                    break;
                }
            }

            if(!foundImeiInList) {
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                throw new StartupException(27, "invalid device");
            }
        } else if(!"beammeto_metro_lab".equals(this.settings.productName) && !"beammeto_metro_lab_presence".equals(this.settings.productName)) {
            // From here on the checks use prefix matching with a null guard, and product names are
            // compared case-sensitively.
            if("beammeto_kpn_acs".equals(this.settings.productName)) {
                boolean foundImeiInList = false;
                String[] deviceIds = new String[]{"358490048440896", "358490048440805", "358490048441068", "359578040066492", "351794050117830", "358461040296859", "99000120074252"};
                TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceImei;
                if(tm.getPhoneType() == 0) {
                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                    deviceImei = Build.SERIAL;
                } else {
                    deviceImei = tm.getDeviceId();
                }

                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});
                if(deviceImei != null) {
                    for(String id : deviceIds) {
                        if (deviceImei.startsWith(id)) {
                            foundImeiInList = true;
                            break;
                        }
                    }
                }

                if(!foundImeiInList) {
                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                    throw new StartupException(27, "invalid device");
                }
            } else if("beammeto_amx_huawei_lab_test".equals(this.settings.productName)) {
                boolean foundImeiInList = false;
                ArrayList deviceIds = new ArrayList(20);
                deviceIds.add("359048050030127");
                deviceIds.add("358934050063260");
                deviceIds.add("358904050750273");
                deviceIds.add("358904050750307");
                deviceIds.add("865116010511846");
                deviceIds.add("353537050184310");
                deviceIds.add("013131003156773");
                deviceIds.add("867525018680395");
                deviceIds.add("353922058172394");
                deviceIds.add("354422050010105");
                deviceIds.add("358373047968820");
                deviceIds.add("353022056931600");
                deviceIds.add("352624055051982");
                deviceIds.add("356605051957476");
                deviceIds.add("013129007980172");
                deviceIds.add("356441045945231");
                deviceIds.add("358703040012160");
                deviceIds.add("356441045946684");
                deviceIds.add("354915055819826");
                deviceIds.add("359578040066492");
                deviceIds.add("351794050117830");
                deviceIds.add("358461040296859");
                deviceIds.add("353285040116840");
                deviceIds.add("357629050269708");
                deviceIds.add("357629050270227");
                deviceIds.add("358239051370056");
                deviceIds.add("353166052204916");
                deviceIds.add("352303050342460");
                deviceIds.add("358001043135397");
                deviceIds.add("355794052914479");
                deviceIds.add("351869050172553");
                TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceImei;
                // These lab and dogfood branches also require SDK_INT >= 9 before using
                // Build.SERIAL. On older releases they read getDeviceId even when there is no
                // phone radio.
                if(tm.getPhoneType() == 0 && Build.VERSION.SDK_INT >= 9) {
                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                    deviceImei = Build.SERIAL;
                } else {
                    deviceImei = tm.getDeviceId();
                }

                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});
                if(deviceImei != null) {
                    Iterator iterator = deviceIds.iterator();

                    while(iterator.hasNext()) {
                        String id = (String)iterator.next();
                        if(deviceImei.startsWith(id)) {
                            foundImeiInList = true;
                            break;
                        }
                    }
                }

                if(!foundImeiInList) {
                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                    throw new StartupException(27, "invalid device");
                }
            } else if("beammeto_summit_dogfood".equals(this.settings.productName)) {
                boolean foundImeiInList = false;
                ArrayList deviceIds = new ArrayList(20);
                deviceIds.add("359578040066492");
                deviceIds.add("355266040362723");
                deviceIds.add("353918058221744");
                deviceIds.add("352530050466739");
                deviceIds.add("015d24bc9c63f816");
                deviceIds.add("356489052320665");
                deviceIds.add("354439054388436");
                deviceIds.add("353321051173204");
                deviceIds.add("353166052204916");
                deviceIds.add("357752046137084");
                deviceIds.add("354845050328996");
                deviceIds.add("352103051459507");
                deviceIds.add("353323051574944");
                deviceIds.add("355794053994892");
                deviceIds.add("356489050511687");
                deviceIds.add("356489050392880");
                deviceIds.add("357740050166362");
                deviceIds.add("013701000141059");
                deviceIds.add("357629050269708");
                deviceIds.add("355794052914479");
                deviceIds.add("4103f60e264830f7");
                deviceIds.add("015d2109c80c0016");
                deviceIds.add("015d2a4ffb07fa16");
                deviceIds.add("263A002200000001");
                deviceIds.add("351794050117830");
                deviceIds.add("99000028807011");
                deviceIds.add("354915055819826");
                deviceIds.add("A000003829D8B2");
                TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceImei;
                if(tm.getPhoneType() == 0 && Build.VERSION.SDK_INT >= 9) {
                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                    deviceImei = Build.SERIAL;
                } else {
                    deviceImei = tm.getDeviceId();
                }

                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});
                if(deviceImei != null) {
                    Iterator iterator = deviceIds.iterator();

                    while(iterator.hasNext()) {
                        String id = (String)iterator.next();
                        if(deviceImei.startsWith(id)) {
                            foundImeiInList = true;
                            break;
                        }
                    }
                }

                if(!foundImeiInList) {
                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                    throw new StartupException(27, "invalid device");
                }
            } else if("beammeto_vfe_gsma_demo".equals(this.settings.productName)) {
                boolean foundImeiInList = false;
                ArrayList deviceIds = new ArrayList(20);
                deviceIds.add("353163052453726");
                deviceIds.add("3540200031840269");
                deviceIds.add("359578040066492");
                deviceIds.add("351794050117830");
                deviceIds.add("358461040296859");
                deviceIds.add("99000120074252");
                deviceIds.add("359578040066492");
                deviceIds.add("353166052204916");
                TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceImei;
                if(tm.getPhoneType() == 0) {
                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                    deviceImei = Build.SERIAL;
                } else {
                    deviceImei = tm.getDeviceId();
                }

                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});
                if(deviceImei != null) {
                    Iterator iterator = deviceIds.iterator();

                    while(iterator.hasNext()) {
                        String id = (String)iterator.next();
                        if(deviceImei.startsWith(id)) {
                            foundImeiInList = true;
                            break;
                        }
                    }
                }

                if(!foundImeiInList) {
                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                    throw new StartupException(27, "invalid device");
                }
            } else if("beammeto_summit_ext".equals(this.settings.productName)) {
                boolean foundImeiInList = false;
                ArrayList deviceIds = new ArrayList(20);
                deviceIds.add("353918057045334");
                deviceIds.add("358701040571516");
                deviceIds.add("359578040066492");
                deviceIds.add("351794050117830");
                deviceIds.add("358461040296859");
                deviceIds.add("99000120074252");
                deviceIds.add("359578040066492");
                deviceIds.add("353166052204916");
                TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceImei;
                if(tm.getPhoneType() == 0) {
                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                    deviceImei = Build.SERIAL;
                } else {
                    deviceImei = tm.getDeviceId();
                }

                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});
                if(deviceImei != null) {
                    Iterator iterator = deviceIds.iterator();

                    while(iterator.hasNext()) {
                        String id = (String)iterator.next();
                        if(deviceImei.startsWith(id)) {
                            foundImeiInList = true;
                            break;
                        }
                    }
                }

                if(!foundImeiInList) {
                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                    throw new StartupException(27, "invalid device");
                }
            } else if(!"beammeto_amx_alu_lab".equals(this.settings.productName) && !"beammeto_amx_huawei_lab".equals(this.settings.productName)) {
                // Both orange product names share one prefix-matched list.
                if("beammeto_orange_poland".equals(this.settings.productName) || "beammeto_orange_france".equals(this.settings.productName)) {
                    boolean foundImeiInList = false;
                    ArrayList deviceIds = new ArrayList(20);
                    deviceIds.add("357807040534874");
                    deviceIds.add("354436056169350");
                    deviceIds.add("358001045788243");
                    deviceIds.add("359578040066492");
                    deviceIds.add("351794050117830");
                    deviceIds.add("358461040296859");
                    deviceIds.add("353285040116840");
                    deviceIds.add("99000120074252");
                    deviceIds.add("99000119611517");
                    deviceIds.add("359578040066492");
                    deviceIds.add("353166052204916");
                    deviceIds.add("352303050342460");
                    deviceIds.add("358001043135397");
                    TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceImei;
                    if(tm.getPhoneType() == 0) {
                        Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                        deviceImei = Build.SERIAL;
                    } else {
                        deviceImei = tm.getDeviceId();
                    }

                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});
                    if(deviceImei != null) {
                        Iterator iterator = deviceIds.iterator();

                        while(iterator.hasNext()) {
                            String id = (String)iterator.next();
                            if(deviceImei.startsWith(id)) {
                                foundImeiInList = true;
                                break;
                            }
                        }
                    }

                    if(!foundImeiInList) {
                        Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                        throw new StartupException(27, "invalid device");
                    }
                } else if("beammeto_mts_trial_acs".equals(this.settings.productName)) {
                    boolean foundImeiInList = false;
                    ArrayList deviceIds = new ArrayList(20);
                    deviceIds.add("351565051218360");
                    deviceIds.add("004401720417001");
                    deviceIds.add("357242049568337");
                    deviceIds.add("359578040066492");
                    deviceIds.add("351794050117830");
                    deviceIds.add("358461040296859");
                    deviceIds.add("353285040116840");
                    deviceIds.add("99000120074252");
                    deviceIds.add("99000119611517");
                    deviceIds.add("359578040066492");
                    deviceIds.add("353166052204916");
                    deviceIds.add("352303050342460");
                    deviceIds.add("358001043135397");
                    deviceIds.add("b43aaa1fc3c3f0a7");
                    deviceIds.add("358239051370049");
                    TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceImei;
                    if(tm.getPhoneType() == 0) {
                        Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                        deviceImei = Build.SERIAL;
                    } else {
                        deviceImei = tm.getDeviceId();
                    }

                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});
                    if(deviceImei != null) {
                        Iterator iterator = deviceIds.iterator();

                        while(iterator.hasNext()) {
                            String id = (String)iterator.next();
                            if(deviceImei.startsWith(id)) {
                                foundImeiInList = true;
                                break;
                            }
                        }
                    }

                    if(!foundImeiInList) {
                        Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                        throw new StartupException(27, "invalid device");
                    }
                } else if(!"beammeto_meta3_hf".equals(this.settings.productName) && !"beammeto_meta3_bb".equals(this.settings.productName)) {
                    // Prefix-matched list for beammeto_prico_trial, sized with an initial capacity
                    // of 30.
                    if("beammeto_prico_trial".equals(this.settings.productName)) {
                        boolean foundImeiInList = false;
                        ArrayList deviceIds = new ArrayList(30);
                        deviceIds.add("354783050636417");
                        deviceIds.add("352530050385988");
                        deviceIds.add("354915055819826");
                        deviceIds.add("359578040066492");
                        deviceIds.add("351794050117830");
                        deviceIds.add("355794052914479");
                        deviceIds.add("358461040296859");
                        deviceIds.add("353285040116840");
                        deviceIds.add("99000120074252");
                        deviceIds.add("99000119611517");
                        deviceIds.add("357629050269708");
                        deviceIds.add("359578040066492");
                        deviceIds.add("353166052204916");
                        deviceIds.add("352303050342460");
                        deviceIds.add("358001043135397");
                        TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
                        String deviceImei;
                        if(tm.getPhoneType() == 0) {
                            Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                            deviceImei = Build.SERIAL;
                        } else {
                            deviceImei = tm.getDeviceId();
                        }

                        Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});
                        if(deviceImei != null) {
                            Iterator iterator = deviceIds.iterator();

                            while(iterator.hasNext()) {
                                String id = (String)iterator.next();
                                if(deviceImei.startsWith(id)) {
                                    foundImeiInList = true;
                                    break;
                                }
                            }
                        }

                        if(!foundImeiInList) {
                            Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                            throw new StartupException(27, "invalid device");
                        }
                    }
                } else {
                    // settings has already been dereferenced above, so it is non-null here. For
                    // these two products the method returns at this point, which means the telus
                    // and verizon_ent_demo checks after this chain are not reached for them.
                    if(this.settings != null) {
                        return;
                    }

                    boolean foundImeiInList = false;
                    ArrayList deviceIds = new ArrayList(30);
                    deviceIds.add("358848047148333");
                    deviceIds.add("353323051574944");
                    deviceIds.add("866450010048023");
                    deviceIds.add("351751044497694");
                    deviceIds.add("354795046508435");
                    deviceIds.add("354795046996606");
                    deviceIds.add("354795048803842");
                    deviceIds.add("357242049723783");
                    deviceIds.add("353285040116840");
                    deviceIds.add("358150042811357");
                    deviceIds.add("352303050342460");
                    deviceIds.add("351869050172553");
                    deviceIds.add("356875030191378");
                    deviceIds.add("356875030191386");
                    deviceIds.add("353323051574944");
                    deviceIds.add("866450010011427");
                    deviceIds.add("354915055819826");
                    deviceIds.add("359578040066492");
                    deviceIds.add("351794050117830");
                    deviceIds.add("358461040296859");
                    deviceIds.add("353285040116840");
                    deviceIds.add("99000120074252");
                    deviceIds.add("99000119611517");
                    deviceIds.add("359578040066492");
                    deviceIds.add("353166052204916");
                    deviceIds.add("352303050342460");
                    deviceIds.add("358001043135397");
                    TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceImei;
                    if(tm.getPhoneType() == 0) {
                        Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                        deviceImei = Build.SERIAL;
                    } else {
                        deviceImei = tm.getDeviceId();
                    }

                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});
                    if(deviceImei != null) {
                        Iterator iterator = deviceIds.iterator();

                        while(iterator.hasNext()) {
                            String id = (String)iterator.next();
                            if(deviceImei.startsWith(id)) {
                                foundImeiInList = true;
                                break;
                            }
                        }
                    }

                    if(!foundImeiInList) {
                        Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                        throw new StartupException(27, "invalid device");
                    }
                }
            } else {
                // List used for amx_alu_lab and amx_huawei_lab. Prefix matching applies and a null
                // identifier fails.
                boolean foundImeiInList = false;
                ArrayList deviceIds = new ArrayList(20);
                deviceIds.add("352148050198135");
                deviceIds.add("353082051789676");
                deviceIds.add("353246050001686");
                deviceIds.add("356472040050933");
                deviceIds.add("358703040012160");
                deviceIds.add("356441045946684");
                deviceIds.add("359578040066492");
                deviceIds.add("351794050117830");
                deviceIds.add("358461040296859");
                deviceIds.add("99000120074252");
                deviceIds.add("359578040066492");
                deviceIds.add("353166052204916");
                deviceIds.add("99000077000863");
                deviceIds.add("99000058254404");
                deviceIds.add("99000135006319");
                deviceIds.add("99000114259321");
                deviceIds.add("99000073000639");
                deviceIds.add("99000058540691");
                deviceIds.add("99000135006272");
                TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceImei;
                if(tm.getPhoneType() == 0) {
                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                    deviceImei = Build.SERIAL;
                } else {
                    deviceImei = tm.getDeviceId();
                }

                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});
                if(deviceImei != null) {
                    Iterator iterator = deviceIds.iterator();

                    while(iterator.hasNext()) {
                        String id = (String)iterator.next();
                        if(deviceImei.startsWith(id)) {
                            foundImeiInList = true;
                            break;
                        }
                    }
                }

                if(!foundImeiInList) {
                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                    throw new StartupException(27, "invalid device");
                }
            }
        } else {
            // Reached only for beammeto_metro_lab and beammeto_metro_lab_presence. It is the only
            // branch besides the first that also logs the SIM operator code.
            boolean foundImeiInList = false;
            ArrayList deviceIds = new ArrayList(20);
            deviceIds.add("99000023068760");
            deviceIds.add("99000058110137");
            deviceIds.add("99000058110162");
            deviceIds.add("99000058254404");
            deviceIds.add("99000077000783");
            deviceIds.add("99000077000815");
            deviceIds.add("99000077000865");
            deviceIds.add("99000077000869");
            deviceIds.add("99000153000194");
            deviceIds.add("99000077000844");
            deviceIds.add("99000077000879");
            deviceIds.add("99000077000875");
            deviceIds.add("99000077000843");
            deviceIds.add("99000077000842");
            deviceIds.add("99000077000839");
            deviceIds.add("99000077000838");
            deviceIds.add("99000077000874");
            deviceIds.add("99000077000837");
            deviceIds.add("99000077000870");
            deviceIds.add("99000077000330");
            deviceIds.add("99000214121131");
            deviceIds.add("99000135006272");
            deviceIds.add("99000091003387");
            deviceIds.add("99000153000156");
            deviceIds.add("99000077000337");
            deviceIds.add("99000114232368");
            deviceIds.add("99000058254450");
            deviceIds.add("99000077000793");
            deviceIds.add("99000077000872");
            deviceIds.add("99000077000801");
            deviceIds.add("99000077000867");
            deviceIds.add("99000077000857");
            deviceIds.add("99000077000798");
            deviceIds.add("99000077000804");
            deviceIds.add("99000077000863");
            deviceIds.add("99000077000774");
            deviceIds.add("99000077000882");
            deviceIds.add("99000077000334");
            deviceIds.add("99000153000234");
            deviceIds.add("99000023048862");
            deviceIds.add("99000077000336");
            deviceIds.add("99000077000670");
            deviceIds.add("99000077000334");
            deviceIds.add("99000077000758");
            deviceIds.add("99000077000340");
            deviceIds.add("99000073000311");
            deviceIds.add("99000073000218");
            deviceIds.add("99000077000848");
            deviceIds.add("99000024832304");
            deviceIds.add("99000024832077");
            deviceIds.add("99000024832191");
            deviceIds.add("99000024832156");
            deviceIds.add("99000024832188");
            deviceIds.add("99000024831702");
            deviceIds.add("99000024832303");
            deviceIds.add("99000024831665");
            deviceIds.add("99000024832167");
            deviceIds.add("99000024832108");
            deviceIds.add("99000024832301");
            deviceIds.add("99000024831708");
            deviceIds.add("99000024831652");
            deviceIds.add("99000024831649");
            deviceIds.add("99000023040747");
            deviceIds.add("99000077000088");
            deviceIds.add("99000023048884");
            deviceIds.add("99000023040696");
            deviceIds.add("99000073000165");
            deviceIds.add("99000114259447");
            deviceIds.add("99000114259487");
            deviceIds.add("99000114232369");
            deviceIds.add("99000023082351");
            deviceIds.add("99000024831707");
            deviceIds.add("99000058110133");
            deviceIds.add("99000024828612");
            deviceIds.add("99000024828510");
            deviceIds.add("99000214120968");
            deviceIds.add("99000214121140");
            deviceIds.add("99000058006246");
            deviceIds.add("99000058006520");
            deviceIds.add("99000023048865");
            deviceIds.add("99000023048898");
            deviceIds.add("99000073000311");
            deviceIds.add("99000073000218");
            deviceIds.add("99000077000844");
            deviceIds.add("99000077000879");
            deviceIds.add("99000077000875");
            deviceIds.add("99000077000843");
            deviceIds.add("99000077000842");
            deviceIds.add("99000077000839");
            deviceIds.add("99000077000838");
            deviceIds.add("99000077000874");
            deviceIds.add("99000077000837");
            deviceIds.add("99000077000870");
            deviceIds.add("99000077000330");
            deviceIds.add("99000214121131");
            deviceIds.add("99000135006272");
            deviceIds.add("99000091003387");
            deviceIds.add("99000153000156");
            deviceIds.add("99000077000337");
            deviceIds.add("99000114232368");
            deviceIds.add("99000058254450");
            deviceIds.add("99000077000793");
            deviceIds.add("99000077000872");
            deviceIds.add("99000077000801");
            deviceIds.add("99000077000867");
            deviceIds.add("99000077000857");
            deviceIds.add("99000077000798");
            deviceIds.add("99000077000804");
            deviceIds.add("99000077000863");
            deviceIds.add("99000077000774");
            deviceIds.add("99000077000882");
            deviceIds.add("99000023048862");
            deviceIds.add("99000077000336");
            deviceIds.add("99000077000670");
            deviceIds.add("99000077000334");
            deviceIds.add("99000077000868");
            deviceIds.add("99000077000807");
            deviceIds.add("99000077000813");
            deviceIds.add("99000077000846");
            deviceIds.add("99000077000850");
            deviceIds.add("99000077000851");
            deviceIds.add("99000077000847");
            deviceIds.add("99000077000849");
            deviceIds.add("99000077000852");
            deviceIds.add("99000023048838");
            deviceIds.add("99000135006319");
            deviceIds.add("99000073316665");
            deviceIds.add("99000023082351");
            deviceIds.add("99000073000639");
            deviceIds.add("99000077000853");
            deviceIds.add("99000077000818");
            deviceIds.add("359578040066492");
            deviceIds.add("351794050117830");
            deviceIds.add("358461040296859");
            deviceIds.add("99000120074252");
            deviceIds.add("99000024831712");
            deviceIds.add("99000024831707");
            deviceIds.add("99000023081944");
            TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceImei;
            if(tm.getPhoneType() == 0) {
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                deviceImei = Build.SERIAL;
            } else {
                deviceImei = tm.getDeviceId();
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: mccMncSim=", tm.getSimOperator()});
            }

            Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});
            // Matching ends at the first entry the identifier starts with; repeated entries
            // further down the list do not change the result.
            if(deviceImei != null) {
                Iterator iterator = deviceIds.iterator();

                while(iterator.hasNext()) {
                    String id = (String)iterator.next();
                    if(deviceImei.startsWith(id)) {
                        foundImeiInList = true;
                        break;
                    }
                }
            }

            if(!foundImeiInList) {
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                throw new StartupException(27, "invalid device");
            }
        }

        // Fourth group, tested for every product that reaches this point. The two telus products
        // use the list in the else branch, verizon_ent_demo uses the list just below, and all
        // other products pass.
        if(!"beammeto_telus_st_manual".equals(this.settings.productName) && !"beammeto_telus_st_acs".equals(this.settings.productName)) {
            if("beammeto_verizon_ent_demo".equals(this.settings.productName)) {
                // Records the matching entry rather than a boolean, but only whether it stays null
                // decides the outcome.
                String matchedId = null;
                ArrayList deviceIds = new ArrayList(30);
                deviceIds.add("99000259003045");
                deviceIds.add("99000259002240");
                deviceIds.add("99000259002397");
                deviceIds.add("354915055819826");
                deviceIds.add("359578040066492");
                deviceIds.add("351794050117830");
                deviceIds.add("358461040296859");
                deviceIds.add("353285040116840");
                deviceIds.add("99000120074252");
                deviceIds.add("99000119611517");
                deviceIds.add("357629050269708");
                deviceIds.add("357629050270227");
                deviceIds.add("359578040066492");
                deviceIds.add("353166052204916");
                deviceIds.add("352303050342460");
                deviceIds.add("355794052914479");
                deviceIds.add("358001043135397");
                deviceIds.add("05fb0006");
                deviceIds.add("353918058221744");
                deviceIds.add("356489050511687");
                deviceIds.add("357740050166362");
                deviceIds.add("355794052914479");
                deviceIds.add("357242049723783");
                deviceIds.add("356875030191378");
                TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceImei;
                if(tm.getPhoneType() == 0) {
                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                    deviceImei = Build.SERIAL;
                } else {
                    deviceImei = tm.getDeviceId();
                }

                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});
                if(deviceImei != null) {
                    Iterator iterator = deviceIds.iterator();

                    while(iterator.hasNext()) {
                        String id = (String)iterator.next();
                        if(deviceImei.startsWith(id)) {
                            matchedId = id;
                            break;
                        }
                    }
                }

                if(matchedId == null) {
                    Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                    throw new StartupException(27, "invalid device");
                }
            }
        } else {
            // Telus list. It is prefix-matched, so a short entry accepts every identifier that
            // begins with it.
            String matchedId = null;
            ArrayList deviceIds = new ArrayList(30);
            deviceIds.add("357629050006019");
            deviceIds.add("353918054627423");
            deviceIds.add("004402260257302");
            deviceIds.add("357740050005453");
            deviceIds.add("351850050082521");
            deviceIds.add("359153040290466");
            deviceIds.add("004402260257674");
            deviceIds.add("351793050000699");
            deviceIds.add("354915055819826");
            deviceIds.add("359578040066492");
            deviceIds.add("351794050117830");
            deviceIds.add("358461040296859");
            deviceIds.add("353285040116840");
            deviceIds.add("99000120074252");
            deviceIds.add("99000119611517");
            deviceIds.add("357629050269708");
            deviceIds.add("357629050270227");
            deviceIds.add("359578040066492");
            deviceIds.add("353166052204916");
            deviceIds.add("352303050342460");
            deviceIds.add("358001043135397");
            deviceIds.add("05fb0006");
            deviceIds.add("353918058221744");
            deviceIds.add("356489050511687");
            deviceIds.add("357740050166362");
            deviceIds.add("355794052914479");
            TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceImei;
            if(tm.getPhoneType() == 0) {
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: Build.SERIAL =", Build.SERIAL});
                deviceImei = Build.SERIAL;
            } else {
                deviceImei = tm.getDeviceId();
            }

            Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: deviceImei=", deviceImei});
            if(deviceImei != null) {
                Iterator iterator = deviceIds.iterator();

                while(iterator.hasNext()) {
                    String id = (String)iterator.next();
                    if(deviceImei.startsWith(id)) {
                        matchedId = id;
                        break;
                    }
                }
            }

            if(matchedId == null) {
                Log.logToSinks(new Object[]{"StartupTask: checkDeviceId: IMEI not validated"});
                throw new StartupException(27, "invalid device");
            }
        }

    }

    /**
     * The service counts as blocked whenever the stored value exists and is anything other than
     * "0", compared ignoring case. An absent value or "0" passes, while "1" or even "false" fails
     * with code 19.
     */
    private void checkRcsBlocked() throws StartupException {
        String settingVal = SettingsStore.getInstance().getString("RCS_SERVICE_BLOCKED");
        boolean isBlocked = (settingVal != null) && !"0".equalsIgnoreCase(settingVal);
        if (isBlocked) {
            throw new StartupException(19, "RCS-e Service is blocked");
        }
    }

    /**
     * A Throwable from ServiceLocator.isNativeImplementationRunning is printed and treated as no
     * native client, so a failing probe never blocks startup.
     */
    private void checkNativeRcsClient() throws StartupException {
        boolean bAlreadyEnabled = false;
        try {
            bAlreadyEnabled = ServiceLocator.isNativeImplementationRunning(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (bAlreadyEnabled) {
            throw new StartupException(22, "A native RCS-e client is alreay enabled");
        }
    }

    private void checkOtherRcsClient() throws StartupException {
        // Cleared first so that discovery reads current preference values rather than cached ones.
        RcsPreferences.clearSharedPreferencesCache();
        if (RcsPreferences.discoverEnabledRcsClient(context) != null) {
            // Before failing with code 29, this client's own enabled preference is switched off,
            // so the conflict is recorded even though startup stops here.
            RcsPreferences.setJoynEnabled(context, false);
            throw new StartupException(29, "Another RCS-e client is alreay enabled");
        }
    }

    private void loadNativeLibraries() throws StartupException {
        // -1 means the device is supported. Any other value is used directly as the failure code,
        // so the code the caller sees comes from StackConfig, not from this class.
        int code = settings.getIncompatibleDeviceCode();
        if (code != -1) {
            throw new StartupException(code, "Incompatible device");
        }
        // Optional libraries go through loadLibrary, which logs an UnsatisfiedLinkError and
        // returns false instead of failing, so startup continues without them.
        loadLibrary("webrtc_audio_preprocessing");
        loadLibrary("webrtc");
        // The ffmpeg-264 build is preferred. Plain ffmpeg is tried only when that one fails to
        // load, and a failure of both is only logged.
        if (!loadLibrary("ffmpeg-264")) {
            loadLibrary("ffmpeg");
        }
        loadLibrary("coreavc_sdk");
        // Loaded with System.loadLibrary directly, so a missing library raises
        // UnsatisfiedLinkError, which doRun turns into code 15.
        System.loadLibrary("BeamMeTo");
        // Network configs are loaded here rather than in loadDirectory. The index must be computed
        // after them because getDefaultNetworkConfigIndex reads networkConfigs.size().
        this.networkConfigs = ConfigLoader.loadNetworkConfigs(this.context, this.settings);
        this.networkConfigIndex = this.getDefaultNetworkConfigIndex();
        WaveAudio.initialize(this.context);
    }

    /**
     * Returns true when the library loads. Only UnsatisfiedLinkError is caught; any other error
     * from System.loadLibrary propagates to doRun.
     */
    private boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            Log.log(new Object[]{"StartupTask: " + name + " loaded"});
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.log(new Object[]{"StartupTask: " + name + " failed to load"});
            return false;
        }
    }

    /**
     * Polls the active network every 500 ms and never throws. It returns as soon as a connected
     * network appears, pausing 3 more seconds when started on boot. Otherwise it stops once more
     * than 60 seconds have passed or stopped is set. The time check follows a failed poll and
     * precedes the sleep, so a poll that fails at exactly 60,000 ms is followed by one more sleep
     * and poll at about 60,500 ms before the loop breaks.
     */
    private void waitForConnectivity() {
        ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        long start = System.currentTimeMillis();
        Log.log(new Object[]{"StartupTask: waitForConnectivity: isStartedOnBoot=", Boolean.valueOf(this.startedOnBoot)});

        do {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            Log.log(new Object[]{"StartupTask: waitForConnectivity... time-elapsed=", Long.valueOf((System.currentTimeMillis() - start) / 1000L), " sec. netInfo=", netInfo});
            if(netInfo != null && netInfo.isConnected()) {
                // The boot pause happens only after connectivity is confirmed, and before the
                // later steps that use the network.
                if(this.startedOnBoot) {
                    this.sleep(3000L);
                }

                return;
            }

            if(System.currentTimeMillis() - start > 60000L) {
                break;
            }

            // The stopped flag is tested after each sleep, so a stop ends the wait within about
            // 500 ms.
            this.sleep(500L);
        } while(!this.stopped);

    }

    /**
     * Swallows InterruptedException along with any other Throwable. An interrupt therefore only
     * cuts the current sleep short, and the thread's interrupt status is left cleared.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Throwable ignored) {
        }

    }

    /**
     * Works in three modes. With skipVersionCheck it does nothing. With ignoreLicenseErrors it
     * only starts checkLicense, prints any Exception and does not wait for a result. Otherwise it
     * waits, fails when licenseResult() is non-zero, and then requires
     * getClientVersion().isValid(). Server or package problems become code 2, and an invalid
     * version becomes code 1.
     */
    private void checkVersion() throws StartupException {
        try {
            if(this.settings.skipVersionCheck) {
                Log.log(new Object[]{"StartupTask: checkVersion: no version server check"});
            } else {
                Log.log(new Object[]{"StartupTask: checkVersion: productName=", this.settings.productName});
                ClientLicensing clientLicensing = ServiceLocator.getOblafenClient().getClientLicensing();
                // ClientLicensing.getVersionName can throw PackageManager.NameNotFoundException,
                // which the catch below maps to code 2.
                String packageVersion = ClientLicensing.getVersionName(this.context);
                if(this.settings.ignoreLicenseErrors) {
                    try {
                        clientLicensing.checkLicense(this.settings.productName, packageVersion);
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                } else {
                    clientLicensing.checkLicense(this.settings.productName, packageVersion);
                    // Blocks until a result is available. An InterruptedException thrown here maps
                    // to code 2 with the message Interrupted.
                    clientLicensing.waitForResult();
                    if(clientLicensing.licenseResult() != 0) {
                        // A non-zero license result is turned into an IOException so that it
                        // shares the connection-failure message and code 2 with real I/O errors.
                        throw new IOException("Failed to reach licensing server");
                    }

                    ClientVersion result = clientLicensing.getClientVersion();
                    Log.log(new Object[]{"StartupTask: checkVersion: result=", result.status});
                    // Reached only after the server answered, so a 1 here means the server
                    // rejected this version rather than being unreachable.
                    if(!result.isValid()) {
                        throw new StartupException(1, "invalid version");
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.logError(e, new String[]{"StartupTask: checkVersion: interrupted"});
            throw new StartupException(2, "Interrupted");
        } catch (PackageManager.NameNotFoundException e) {
            Log.logError(e, new String[]{"StartupTask: checkVersion: failed to retrieve version name"});
            throw new StartupException(2, "The service version could not be read from the package manager");
        } catch (IOException e) {
            Log.logError(e, new String[]{"StartupTask: checkVersion: failed to reach version server"});
            throw new StartupException(2, "Could not connect to the version server, please verify your internet connection. In order to start the client, it is necessary to connect it to internet in order to verify the license.");
        }
    }

    /**
     * Loads the NetworkConfig at networkConfigIndex, publishes it to OblafenApiController and then
     * merges stored overrides into it. An IOException while loading becomes code 3; other errors
     * reach doRun as code 15.
     */
    private void loadDirectory() throws StartupException {
        try {
            // Assigned to the field before initWithNetworkConfig is called, because
            // getAutoConfUrl, which that method calls, reads this.networkConfig.
            this.networkConfig = ConfigLoader.loadNetworkConfig(this.context, this.settings, this.networkConfigIndex);
            OblafenApiController.getInstance().setNetworkConfig(this.networkConfig);
            Log.log(new Object[]{"StartupTask: loadDirectory: loading configuration for ", this.networkConfig.name});
            this.initWithNetworkConfig(this.networkConfigIndex, this.networkConfig);
            // Set last, after all stored overrides have been merged, so none of the earlier steps
            // in this load replaces it.
            this.networkConfig.put("sdump", "1");
        } catch (IOException e) {
            Log.logError(e, new String[]{"StartupTask: loadDirectory: failed fetch settings"});
            throw new StartupException(3, "Failed to fetch settings directory");
        }
    }

    /**
     * Initialises DNSResolver, then ServiceLocator with the merged network config, and only then
     * registers the listeners. Any Throwable, including one from the isProvisioned log line,
     * becomes code 14.
     */
    private void initStack() throws StartupException {
        try {
            DNSResolver.init(this.context);
            ServiceLocator.getInstance().init(this.networkConfig, this.context);
            this.listener.registerListeners();
            Log.log(new Object[]{"StartupTask: initStack: isProvisioned=", Boolean.valueOf(ServiceLocator.getOblafenClient().isProvisioned())});
        } catch (Throwable t) {
            t.printStackTrace();
            throw new StartupException(14, "Failed to initialize");
        }
    }

    /**
     * Reads the last chosen index from SettingsStore, defaulting to 0. A stored value at or beyond
     * networkConfigs.size() falls back to 0; for example, with two configs a stored 2 becomes 0
     * while a stored 1 is kept.
     */
    private int getDefaultNetworkConfigIndex() {
        int index = SettingsStore.getInstance().getInt("SETTING_NETWORK_CONFIG_INDEX", 0);
        if(index >= this.networkConfigs.size()) {
            Log.log(new Object[]{"StartupTask: getDefaultNetworkConfigIndex: ---WARNING-- Index is larger than size, defaulting to 0 (this might happen because one of the configs failed to load"});
            index = 0;
        }

        return index;
    }

    /**
     * Records index as the selected config, sets build-level values, loads the config's own
     * settings, then copies a long series of user values from SettingsStore over the config's
     * keys. Most copies happen only when the stored value is non-null, and some only when it is
     * non-empty, so a missing setting leaves the config's value in place.
     */
    private void initWithNetworkConfig(int index, NetworkConfig config) {
        SettingsStore store = SettingsStore.getInstance();
        // Computed before the next line overwrites the stored index; computed afterwards it would
        // always be true. It records whether this same config was selected on the previous run,
        // which gates the JSON fallback below.
        boolean currentIndex = store.getInt("SETTING_NETWORK_CONFIG_INDEX", 0) == index;
        // Written as a string but read back with getInt. The commit persists the selection before
        // loading, so it survives even if loading fails.
        store.putString("SETTING_NETWORK_CONFIG_INDEX", String.valueOf(index));
        store.commit();
        config.put("oblafen_root_folder", "/sdcard/OblafenService/");
        // A verbose config switches ServiceLocator to stub mode and gives StubData this context.
        // Otherwise stub mode is turned off explicitly, so a value left over from an earlier run
        // does not carry over.
        if(config.verbose) {
            ServiceLocator.useStub = true;
            StubData.getInstance().context = this.context;
        } else {
            ServiceLocator.useStub = false;
        }

        try {
            // If loading fails, the last stored JSON copy is applied only when this index was
            // already the selected one. Settings saved for one config are therefore never applied
            // to another, and a JSONException leaves whatever loadSettings managed to set.
            config.loadSettings(this.context);
        } catch (Exception e) {
            if(currentIndex) {
                try {
                    String s = SettingsStore.getInstance().getString("SETTING_NETWORK_CONFIG");
                    if(s != null) {
                        JSONObject json = new JSONObject(s);
                        config.applyJsonSettings(json);
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }

        // A config-provided default is registered with SettingsStore before the stored value is
        // read just below.
        String optionsEnabledDefault = config.get("oblafen_options_enabled_default");
        if(optionsEnabledDefault != null) {
            Log.log(new Object[]{"StartupTask: initWithNetworkConfig: set OBLAFEN_OPTIONS_ENABLED default to ", optionsEnabledDefault});
            store.setDefault("oblafen_options_enabled", optionsEnabledDefault);
        }

        String storedOptionsEnabled = store.getString("oblafen_options_enabled");
        String configOptionsEnabled = config.get("oblafen_options_enabled");
        // A stored value fills oblafen_options_enabled only when the config has none, so a value
        // the config already carries wins.
        if(storedOptionsEnabled != null && configOptionsEnabled == null) {
            config.put("oblafen_options_enabled", storedOptionsEnabled);
            Log.log(new Object[]{"StartupTask: initWithNetworkConfig: set OBLAFEN_OPTIONS_ENABLED value to ", storedOptionsEnabled});
        }

        // With reloadOnChange, the URL from getAutoConfUrl is written into the config unless it is
        // the literal DEFAULT in any case, in which case the config keeps its own URL.
        if(config.reloadOnChange) {
            String autoConfUrl = this.getAutoConfUrl();
            if(!autoConfUrl.equalsIgnoreCase("DEFAULT")) {
                config.put("RCSe.Autoconfig.URL", autoConfUrl);
            }
        }

        config.put("VoiceEngine", "summit");
        // VOLTE_PUBLICATION_SETTING and the next three keys (PComHeader, ReRegister timer, DTMF)
        // are copied whenever a stored value exists, even an empty one.
        String value = SettingsStore.getInstance().getString("VOLTE_PUBLICATION_SETTING");
        if(value != null) {
            config.put("VOLTE_PUBLICATION_SETTING", value);
        }

        value = SettingsStore.getInstance().getString("Volte.PComHeader");
        Log.logToSinks(new Object[]{"StartupTask: initWithNetworkConfig: ", "Volte.PComHeader", "=", value});
        if(value != null) {
            config.put("Volte.PComHeader", value);
        }

        value = SettingsStore.getInstance().getString("Timer.ReRegister");
        Log.logToSinks(new Object[]{"StartupTask: initWithNetworkConfig: ", "Timer.ReRegister", "=", value});
        if(value != null) {
            config.put("Timer.ReRegister", value);
        }

        value = SettingsStore.getInstance().getString("MediaDialog.DTMF");
        Log.logToSinks(new Object[]{"StartupTask: initWithNetworkConfig: ", "MediaDialog.DTMF", "=", value});
        if(value != null) {
            config.put("MediaDialog.DTMF", value);
        }

        // disableFtThumbnail forces "false" and ignores any stored RCS_SEND_FT_THUMBNAIL.
        // Otherwise a stored value overrides the config.
        if(this.settings.disableFtThumbnail) {
            config.put("RCS_SEND_FT_THUMBNAIL", "false");
        } else {
            value = SettingsStore.getInstance().getString("RCS_SEND_FT_THUMBNAIL");
            if(value != null) {
                config.put("RCS_SEND_FT_THUMBNAIL", value);
            }
        }

        // ServiceScheme.Extra is removed in both branches. Only when commercial is false is it
        // then set to Commercial.
        if(this.settings.commercial) {
            config.remove("ServiceScheme.Extra");
        } else {
            config.remove("ServiceScheme.Extra");
            config.put("ServiceScheme.Extra", "Commercial");
        }

        // The stored bitrate applies to both directions. It becomes "0" when missing or when
        // reloadOnChange is set; for example, a stored 512 with reloadOnChange true still gives 0
        // for both keys.
        value = SettingsStore.getInstance().getString("RCS_VIDEOSHARE_BITRATE");
        if(value == null || config.reloadOnChange) {
            value = "0";
        }

        config.put("Debug.ForceKbpsIn", value);
        config.put("Debug.ForceKbpsOut", value);
        // YuvDump is copied only with videoDebug set and only when it is non-empty.
        if(this.settings.videoDebug) {
            String yuvDump = SettingsStore.getInstance().getString("Android.VideoIn.YuvDump");
            if(yuvDump != null && yuvDump.length() > 0) {
                config.put("Android.VideoIn.YuvDump", yuvDump);
            }
        }

        // Sip.SigComp and MediaDialog.100rel are copied only for the exact product name
        // beammeto_volte.
        if("beammeto_volte".equals(this.settings.productName)) {
            value = SettingsStore.getInstance().getString("Sip.SigComp");
            if(value != null) {
                config.put("Sip.SigComp", value);
            }

            value = SettingsStore.getInstance().getString("MediaDialog.100rel");
            if(value != null) {
                config.put("MediaDialog.100rel", value);
            }
        }

        // RCS.msgId is set to "1" only when the stored force flag is exactly "1"; any other value
        // leaves RCS.msgId unchanged.
        if("beammeto_nsn".equals(this.settings.productName)) {
            value = SettingsStore.getInstance().getString("RCS.msgId.ForceEnable");
            if("1".equals(value)) {
                config.put("RCS.msgId", value);
            }
        }

        // With videoDebug, one stored MaxFPS value is copied to the general frame-rate key and to
        // every per-resolution key.
        if(this.settings.videoDebug) {
            value = SettingsStore.getInstance().getString("VideoMediaSession.MaxFPS");
            if(value != null) {
                config.put("Android.MaxFrameRate", value);
                config.put("VideoMediaSession.MaxFPS", value);
                config.put("VideoMediaSession.MaxFPS.QCIF", value);
                config.put("VideoMediaSession.MaxFPS.QVGA", value);
                config.put("VideoMediaSession.MaxFPS.CIF", value);
                config.put("VideoMediaSession.MaxFPS.VGA", value);
            }
        }

        config.put("RcsGroupChatNew", "1");
        boolean hardwareAecSupported = DeviceSupport.isAcousticEchoCancelerAvailable();
        Log.logToSinks(new Object[]{"StartupTask: isHardwareAECSupported=", Boolean.valueOf(hardwareAecSupported)});
        // Set to "0" when DeviceSupport reports a hardware acoustic echo canceller and to "1"
        // otherwise.
        config.put("Wave.AEC", hardwareAecSupported?"0":"1");
        value = SettingsStore.getInstance().getString("codec.h264.rc");
        if(value != null) {
            config.put("codec.h264.rc", value);
        }

        // The packet-loss rule is applied only when simulation is enabled and a pattern preference
        // exists; its default is null.
        if(PreferencesController.isPacketLossSimulationEnabled(this.context)) {
            String packetLossPattern = PreferencesController.getPreference(this.context, "USER_PREF_PACKETLOSS_PATTERN", null);
            if(packetLossPattern != null) {
                config.put("SocketSendSimulation.rule", packetLossPattern);
            }
        }

        // The H264 bitrate is copied only when the stored value is non-empty.
        if((value = SettingsStore.getInstance().getString("Codec.H264.Bitrate")) != null && value.length() > 0) {
            config.put("Codec.H264.Bitrate", value);
        }

        // A stored RTPDemux of "0" also removes MediaDialog.RTPDemux.Thread from the config. Any
        // other non-empty value is copied on its own.
        if((value = SettingsStore.getInstance().getString("MediaDialog.RTPDemux")) != null && value.length() > 0) {
            config.put("MediaDialog.RTPDemux", value);
            if("0".equals(value)) {
                config.remove("MediaDialog.RTPDemux.Thread");
            }
        }

        config.put("VideoFilter", "6");
        // Reads Client.FtHttp from the config as it stands now, before the stored Client.FtHttp
        // override at the end of this method, so that override does not affect whether credentials
        // are copied in this call. Both username and password must be non-empty.
        if(config.getInt("Client.FtHttp", 0) == 1) {
            String user = SettingsStore.getInstance().getString("RCS_FT_HTTP_USERNAME");
            String pass = SettingsStore.getInstance().getString("RCS_FT_HTTP_PASSWORD");
            if(!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass)) {
                config.put("OverrideOma[APPLICATION/IM/ftHTTPCSUser]", user);
                config.put("OverrideOma[APPLICATION/IM/ftHTTPCSPwd]", pass);
            }
        }

        // The converged-inbox, bandwidth and call-forward keys below are copied whenever a stored
        // value exists.
        value = SettingsStore.getInstance().getString("RCS_SMS_CONVERGED_INBOX");
        if(value != null) {
            config.put("RCS_SMS_CONVERGED_INBOX", value);
        }

        value = SettingsStore.getInstance().getString("VideoCall.BW.AS");
        if(value != null) {
            config.put("VideoCall.BW.AS", value);
        }

        value = SettingsStore.getInstance().getString("Client.DialCallForwardShortCodeViaSip");
        if(value != null) {
            config.put("Client.DialCallForwardShortCodeViaSip", value);
        }

        // The stored SIP instance UUID is reused only when the config sets
        // STACK_PERSISTENT_SIPINSTANCE to "1" and the stored value is non-empty.
        if("1".equals(config.get("STACK_PERSISTENT_SIPINSTANCE"))) {
            value = SettingsStore.getInstance().getString("Stack.SipInstance.UUID");
            Log.logToSinks(new Object[]{"StartupTask: initWithNetworkConfig: sipInstanceUUID=", value});
            if(!TextUtils.isEmpty(value)) {
                config.put("Stack.SipInstance.UUID", value);
            }
        }

        // These OverrideOma keys are copied only when the stored value is non-empty, unlike the
        // earlier keys that accept an empty string.
        value = SettingsStore.getInstance().getString("OverrideOma[APPLICATION/IM/imCapAlwaysON]");
        if(!TextUtils.isEmpty(value)) {
            config.put("OverrideOma[APPLICATION/IM/imCapAlwaysON]", value);
        }

        // Copied whenever a value is stored, an empty string included.
        value = SettingsStore.getInstance().getString("Client.DisableRcsExtensionTag");
        if(value != null) {
            config.put("Client.DisableRcsExtensionTag", value);
        }

        value = SettingsStore.getInstance().getString("OverrideOma[APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/ftHTTPCapAlwaysOn]");
        if(!TextUtils.isEmpty(value)) {
            Log.logToSinks(new Object[]{"StartupTask: initWithNetworkConfig: OVERRIDE_FT_HTTP_CAP_ALWAYS_ON = ", value});
            config.put("OverrideOma[APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/ftHTTPCapAlwaysOn]", value);
        } else {
            Log.logToSinks(new Object[]{"StartupTask: initWithNetworkConfig: OVERRIDE_FT_HTTP_CAP_ALWAYS_ON = empty"});
        }

        value = SettingsStore.getInstance().getString("OverrideOma[APPLICATION/IM/ftCapAlwaysON]");
        if(!TextUtils.isEmpty(value)) {
            config.put("OverrideOma[APPLICATION/IM/ftCapAlwaysON]", value);
        }

        value = SettingsStore.getInstance().getString("OverrideOma[APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/deliveryTimeout]");
        if(!TextUtils.isEmpty(value)) {
            config.put("OverrideOma[APPLICATION/SERVICEPROVIDEREXT/joyn/Messaging/deliveryTimeout]", value);
        }

        value = SettingsStore.getInstance().getString("OverrideOma[APPLICATION/CAPDISCOVERY/Ext/joyn/msgCapValidity]");
        if(!TextUtils.isEmpty(value)) {
            config.put("OverrideOma[APPLICATION/CAPDISCOVERY/Ext/joyn/msgCapValidity]", value);
        }

        value = SettingsStore.getInstance().getString("OverrideOma[APPLICATION/IM/ftAutAccept]");
        if(!TextUtils.isEmpty(value)) {
            config.put("OverrideOma[APPLICATION/IM/ftAutAccept]", value);
        }

        value = SettingsStore.getInstance().getString("OverrideOma[APPLICATION/IM/ftWarnSize]");
        if(!TextUtils.isEmpty(value)) {
            config.put("OverrideOma[APPLICATION/IM/ftWarnSize]", value);
        }

        value = SettingsStore.getInstance().getString("OverrideOma[APPLICATION/IM/MaxSizeFileTr]");
        if(!TextUtils.isEmpty(value)) {
            config.put("OverrideOma[APPLICATION/IM/MaxSizeFileTr]", value);
        }

        value = SettingsStore.getInstance().getString("OverrideOma[APPLICATION/IM/imSessionStart]");
        if(!TextUtils.isEmpty(value)) {
            config.put("OverrideOma[APPLICATION/IM/imSessionStart]", value);
        }

        value = SettingsStore.getInstance().getString("OverrideOma[APPLICATION/SERVICEPROVIDEREXT/joyn/UX/messagingUX]");
        if(!TextUtils.isEmpty(value)) {
            config.put("OverrideOma[APPLICATION/SERVICEPROVIDEREXT/joyn/UX/messagingUX]", value);
        }

        value = SettingsStore.getInstance().getString("OverrideOma[APPLICATION/SERVICES/rcsIPVoiceCallAuth]");
        if(!TextUtils.isEmpty(value)) {
            config.put("OverrideOma[APPLICATION/SERVICES/rcsIPVoiceCallAuth]", value);
        }

        // Applied last, after the credential check above has already read the config's own value.
        value = SettingsStore.getInstance().getString("Client.FtHttp");
        if(!TextUtils.isEmpty(value)) {
            config.put("Client.FtHttp", value);
        }

    }

    /**
     * Returns null when settings.acsUrls is null or empty. Otherwise it starts from the stored
     * RCSe.Autoconfig.URL and, when that is not in the list, replaces and persists it with the
     * first entry. It can then rewrite the URL from the SIM's MCC/MNC. A result may hold several
     * URLs joined by commas.
     */
    private String getAutoConfUrl() {
        if(this.settings.acsUrls != null && this.settings.acsUrls.size() != 0) {
            String result = SettingsStore.getInstance().getString("RCSe.Autoconfig.URL");
            boolean isPartOfList = false;
            // Scans every entry. A null stored value never equals an entry, so it counts as not in
            // the list.
            Iterator urls = this.settings.acsUrls.iterator();

            while(urls.hasNext()) {
                String url = (String)urls.next();
                if(url.equals(result)) {
                    isPartOfList = true;
                }
            }

            Log.logToSinks(new Object[]{"StartupTask: getAutoConfUrl: autoConfUrl=", result, ", isPartOfList=", Boolean.valueOf(isPartOfList)});
            // A stored URL that is not in the list, including no stored URL at all, is replaced by
            // the first entry and persisted, so the next start sees a listed value. For example, a
            // stored x with the list DEFAULT, y becomes DEFAULT.
            if(!isPartOfList) {
                result = this.settings.acsUrls.get(0);
                SettingsStore.getInstance().putString("RCSe.Autoconfig.URL", result);
                SettingsStore.getInstance().commit();
            }

            // Computed after the replacement above, so it reflects the URL actually chosen.
            boolean isDefaultUrl = "DEFAULT".equals(result);
            boolean usesCarrierAcsUrlFormatting = "1".equals(this.networkConfig.get("RCSe.Autoconfig.Vodafone"));
            Log.logToSinks(new Object[]{"StartupTask: getAutoConfUrl: isDefaultUrl=", Boolean.valueOf(isDefaultUrl), ", usesCarrierAcsUrlFormatting=", Boolean.valueOf(usesCarrierAcsUrlFormatting)});
            // Rewriting needs the carrier formatting flag in networkConfig set to "1", a product
            // other than beammeto_chile_acs_st, and a URL that is not DEFAULT.
            if(!"beammeto_chile_acs_st".equals(this.settings.productName) && usesCarrierAcsUrlFormatting && !isDefaultUrl) {
                TelephonyManager manager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
                // A missing TelephonyManager only logs, and the result chosen above is returned
                // unchanged.
                if(manager == null) {
                    Log.logToSinks(new Object[]{"StartupTask: getAutoConfUrl: TelephonyManager == null"});
                } else {
                    String mccmnc = manager.getSimOperator();
                    Log.logToSinks(new Object[]{"StartupTask: getAutoConfUrl: mccmnc=", mccmnc});
                    if("beammeto_vfe_nz_acs".equals(this.settings.productName)) {
                        // For beammeto_vfe_nz_acs the result is three comma-joined URLs: the
                        // standard form for the SIM's MCC/MNC, the config.<mccmnc>.rcse form, and
                        // the standard form for the fixed code. With mccmnc 12345 the first two
                        // are config.rcs.mnc045.mcc123 plus the 3GPP suffix, then
                        // config.12345.rcse.
                        result = buildAcsUrl(mccmnc) + "," + "config." + mccmnc + ".rcse";
                        result = result + "," + buildAcsUrl("53001");
                        Log.logToSinks(new Object[]{"StartupTask: getAutoConfUrl: NZ trial build ACS URL =", result});
                    } else {
                        // When the SIM's MCC/MNC starts with 234, a result equal to the fixed
                        // prepro value becomes the prepro form for the actual SIM followed by a
                        // fixed fallback, and a DEFAULT result becomes the config.<mccmnc>.rcse
                        // form plus its fallback. When neither applies, ukAcsUrl stays null and
                        // the result is kept.
                        if(mccmnc != null && mccmnc.startsWith("234")) {
                            String ukAcsUrl = null;
                            boolean isDefaultAcs = "DEFAULT".equals(result);
                            boolean isPreproUrl = "prepro.config.23415.rcse".equals(result);
                            if(isDefaultAcs) {
                            	String uriConfig = "config." + mccmnc + ".rcse";
                            	ukAcsUrl = uriConfig + "," + "config.21401.rcse.carrier.example";
                            }

                            if(isPreproUrl) {
                            	String uriPrepro = "prepro.config." + mccmnc + ".rcse";
                            	ukAcsUrl = uriPrepro + "," + "prepro.config.21401.rcse.carrier.example";
                            }

                            Log.logToSinks(new Object[]{"StartupTask: getAutoConfUrl: Carrier UK network detected, changing ACS URL to ", ukAcsUrl});
                            if(ukAcsUrl != null) {
                                result = ukAcsUrl;
                            }
                        }

                        // The next three rewrites act only when isDefaultUrl holds. Each replaces
                        // the whole result, so a later rewrite overwrites an earlier one.
                        if(mccmnc != null && mccmnc.startsWith("262") && isDefaultUrl) {
                            result = "config." + mccmnc + ".rcse" + "," + "config.21401.rcse.carrier.example";
                            Log.logToSinks(new Object[]{"StartupTask: getAutoConfUrl: Carrier DE network detected, use only the following URL", result});
                        }

                        if(mccmnc != null && mccmnc.startsWith("530") && isDefaultUrl) {
                            result = "config." + mccmnc + ".rcse";
                            Log.logToSinks(new Object[]{"StartupTask: getAutoConfUrl: Carrier NZ network detected, use only the following URL", result});
                        }

                        if(isCountryWithoutAcs(mccmnc) && isDefaultUrl) {
                            Log.logToSinks(new Object[]{"StartupTask: getAutoConfUrl: MCC detected as a country without ACS, force ACS URL to: ", "config.21401.rcse.carrier.example"});
                            result = "config.21401.rcse.carrier.example";
                        }

                        // Prepends the standard-form URL for the SIM when a DEFAULT URL was
                        // rewritten above. The length check ensures buildAcsUrl gets more than the
                        // three MCC characters.
                        if(isDefaultUrl && !"DEFAULT".equals(result) && mccmnc != null && mccmnc.length() > 3) {
                        	result = buildAcsUrl(mccmnc) + "," + result;
                        }
                    }
                }
            }

            Log.logToSinks(new Object[]{"StartupTask: getAutoConfUrl: result=", result});
            return result;
        } else {
            Log.logToSinks(new Object[]{"StartupTask: getAutoConfUrl: no ACS URL list, return null"});
            return null;
        }
    }

    /**
     * Takes the first three characters as the MCC and the rest as the MNC, left-padding the MNC
     * with zeros to three digits, and builds the standard 3GPP configuration host. For 12345, the
     * MCC is 123 and the MNC 45 becomes 045, giving config.rcs.mnc045.mcc123 followed by the fixed
     * suffix. For 123456, the MNC 456 is left unchanged.
     */
    private static String buildAcsUrl(String mccmnc) {
        String mcc = mccmnc.substring(0, 3);
        String mnc = mccmnc.substring(3);
        if(mnc.length() == 2) {
            mnc = "0" + mnc;
        }

        if(mnc.length() == 1) {
            mnc = "00" + mnc;
        }

        return "config." + "rcs." + "mnc" + mnc + "." + "mcc" + mcc + ".pub.3gppnetwork.org";
    }

    /**
     * True for any non-null MCC/MNC whose prefix is none of 214, 262, 234 or 530, and false for
     * null. For example, 31026 gives true and 26201 gives false.
     */
    private boolean isCountryWithoutAcs(String mccmnc) {
        return mccmnc != null && !mccmnc.startsWith("214") && !mccmnc.startsWith("262") && !mccmnc.startsWith("234") && !mccmnc.startsWith("530");
    }

}
