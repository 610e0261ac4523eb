/*
 * Reads account values from a text file on external storage and pushes them into OblafenService
 * over its settings binder. run only binds; the file is read once onServiceConnected fires, after
 * which the values are sent and the connection is unbound. setContext must be called before run,
 * since binding and unbinding both go through that context's application context. The path comes
 * from the receiver's fileUrl, resolved under the external storage root, and parsed values live in
 * fields that start as empty strings.
 */
package com.meldevo.beam.serviceui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;

import com.oblafen.service.OblafenService;
import com.oblafen.service.settings.MonitoringStub;
import com.oblafen.service.settings.OblafenSettingsBinder;
import com.meldevo.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Binds to OblafenService, reads the settings file from external storage, and pushes its values into
 * the service. Then it unbinds.
 */
public class SettingsFileLoader implements ServiceConnection, Runnable {
	/**
	 * Source of the settings file path, read through its fileUrl when the service connects.
	 */
	final SettingsReceiver receiver;
	private Context context;
	private FileReader settingsReader;
	private File settingsFile;
	private String imsUsername;
	private String imsPassword;
	private String networkConfig;
	private int serviceMode;
	private String imsAuthUser;
	private String oblafenOptionsEnabled;
	private OblafenSettingsBinder service;

	public SettingsFileLoader(final SettingsReceiver receiver) {
		this.receiver = receiver;
		// Every parsed field starts empty, so a file missing a key still sends an empty string for
		// the IMS username, password and auth user; only the options flag is skipped when empty.
		imsUsername="";
		imsPassword="";
		networkConfig="";
        serviceMode=4;     // network config index forced on the service
        imsAuthUser="";
        oblafenOptionsEnabled="";
	}

	@Override
	public void run() {
		Log.log(new Object[]{"SettingsReceiverTask : run()"});

		// -------------------------------------------------------------
		//  Bind to the OblafenService; the settings file is applied once connected.
		// -------------------------------------------------------------
		Intent intent = new Intent(context, OblafenService.class);
		intent.setAction("com.oblafen.service.settings");

		// BIND_AUTO_CREATE starts the service if it is not running; unbindService in
		// onServiceConnected goes through the same application context.
		context.getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);

	}


    /**
     * Must be called before run; the stored context is used for both binding and unbinding.
     */
    public void setContext(Context con) {
        context = con;
    }

	/**
	 * Does nothing when external storage is not mounted, leaving the fields at their earlier
	 * values; a missing file is logged and swallowed, while other read errors propagate as
	 * IOException.
	 */
	private void parseSettings(final String filename) throws IOException {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED )) {
			File sdCard = Environment.getExternalStorageDirectory();
			settingsFile = (new File(sdCard, filename));
			// Rejects names such as "../x" that resolve outside the storage root, so only files
			// under it are read.
			if (!isWithinDirectory(sdCard, settingsFile)) {
				Log.log(new Object[]{"SettingsReceiverTask : parseSettings() path outside external storage"});
				throw new IOException("Settings file is outside external storage: " + filename);
			}

			// Try open the file
			try {
				settingsReader = new FileReader(settingsFile);
				BufferedReader br = new BufferedReader(settingsReader);
				String zeLine = br.readLine();

				// Parse settings file; lines starting with ';' are comments
				while (zeLine != null){
					// Only lines starting with User=, Pass=, AuthUser= or OBLAFEN_OPTIONS_ENABLED=
					// are used; other lines are ignored, and a later line with the same key
					// overwrites an earlier one.
					if (!zeLine.startsWith(";")) {

						// User
						if (zeLine.startsWith("User=")) {
                            // Example: "User=abcdjoe@net1" splits into "abcdjoe" and "net1"; the
                            // first four characters are dropped, giving username "joe" and network
                            // config "net1". A value without '@', or with fewer than four
                            // characters before it, is ignored.
                            String[] newUser = zeLine.split("=");
                            if (newUser.length >= 2) {
                                String[] newUser2 = newUser[1].split("@");
                                if (newUser2.length >= 2 && newUser2[0].length() >= 4) {
                                String newUser3 = newUser2[0].substring(4, newUser2[0].length());
                                imsUsername = newUser3;
                                networkConfig = newUser2[1];
                                Log.log(new Object[]{"SettingsReceiverTask : ims_username="+imsUsername});
                                Log.log(new Object[]{"SettingsReceiverTask : network_config="+networkConfig});
                                }
                            }
                        }

						// Pass
						else if (zeLine.startsWith("Pass=")) {
							// Splitting on '=' keeps only the text up to any second '=', so
							// "Pass=a=b" yields "a"; the same holds for the other keys.
							String[] newPass = zeLine.split("=");
							if (newPass.length >= 2) {
								imsPassword = newPass[1];
								// Only a mask is logged, never the password itself.
								Log.log(new Object[]{"SettingsReceiverTask : ims_password=***"});
							}
						}

						// AuthUser
						else if (zeLine.startsWith("AuthUser=")) {
							String[] newAuth = zeLine.split("=");
							if (newAuth.length >= 2) {
								imsAuthUser = newAuth[1];
								Log.log(new Object[]{"SettingsReceiverTask : ims_auth_user="+imsAuthUser});
							}
						}

                        // Oblafen.Options.Enabled
                        else if (zeLine.startsWith("OBLAFEN_OPTIONS_ENABLED=")) {
                            String[] newOptionsEnabled = zeLine.split("=");
                            if (newOptionsEnabled.length >= 2) {
                                oblafenOptionsEnabled = newOptionsEnabled[1];
                            }
                        }

					}
					zeLine = br.readLine();
				}
				br.close();

			} catch (FileNotFoundException e) {
				Log.log(new Object[]{"SettingsReceiverTask : parseSettings() FILE NOT FOUND"});
				e.printStackTrace();
			}
		}
	}


	/**
	 * Compares canonical paths, which resolve ".." and symbolic links; a separator is appended so
	 * a base of /mnt/sd does not accept /mnt/sdx/file. Example: base /mnt/sd gives prefix
	 * /mnt/sd/, so /mnt/sd/a.txt passes while the base itself does not.
	 */
	private static boolean isWithinDirectory(final File baseDir, final File file) throws IOException {
		final String basePath = baseDir.getCanonicalPath();
		final String filePath = file.getCanonicalPath();
		final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}


    /**
     * The file is parsed before the binder is wrapped, so a parse IOException stops before any
     * value is sent to the service.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        Log.log(new Object[]{"SettingsReceiverTask : onServiceConnected"});

        Log.log(new Object[]{"SettingsReceiverTask : Opening : " + receiver.fileUrl});
        try {
            // -------------------------------------------------------------
            // Process the settings file
            // -------------------------------------------------------------
            parseSettings(receiver.fileUrl);

            service = MonitoringStub.asInterface(iBinder);

            // Force the network config index
            service.setNetworkConfigIndex(serviceMode);

            // Only set the options flag when the file provides one
            if (!oblafenOptionsEnabled.equals("")) {
                // Sent only when the file gave OBLAFEN_OPTIONS_ENABLED a value; otherwise the
                // service's current flag is left alone.
                service.setSetting("oblafen_options_enabled", oblafenOptionsEnabled);
            }

            // IMS_Auth_User
            service.setSetting("IMS_AUTH_USER", imsAuthUser);

            // IMS Username
            service.setSetting("IMS_USERNAME", imsUsername);

            // IMS Password
            service.setSetting("IMS_PASSWORD", imsPassword);

            service.isServiceActive();

            // unbind
            context.getApplicationContext().unbindService(this);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only drops the binder reference; no rebind is attempted.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) { service = null; }
}
