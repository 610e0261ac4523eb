/*
 * Timer task that checks the app's license and version for the stack product with the licensing
 * service, blocking until the result arrives. The version name is read once, at construction. Each
 * run then fails if the service cannot be reached or reports the version as invalid.
 */
package com.oblafen.service.listeners;

import android.content.Context;
import android.content.pm.PackageManager;

import com.oblafen.service.startup.StartupException;
import com.meldevo.oblafen.utils.ClientLicensing;
import com.meldevo.utils.Log;

import java.io.IOException;
import java.util.TimerTask;

import oblafen.config.StackConfig;
import oblafen.utils.ClientVersion;

public class VersionCheckTask extends TimerTask {

    private final StackConfig stackConfig;
    private final String versionName;

    public VersionCheckTask(StackConfig stackConfig, Context context) throws PackageManager.NameNotFoundException {
        super();
        this.stackConfig = stackConfig;
        versionName = ClientLicensing.getVersionName(context);
    }

    @Override
    public void run() {
        try {
            Log.log("VersionCheckTask: checkVersion: run");
            ClientLicensing clientLicensing = ServiceLocator.getOblafenClient().getClientLicensing();
            clientLicensing.checkLicense(stackConfig.product, versionName);
            clientLicensing.waitForResult();

            if (clientLicensing.licenseResult() != 0) {
                throw new IOException("Failed to reach licensing server");
            }
            else {
                ClientVersion result = clientLicensing.getClientVersion();
                Log.log("VersionCheckTask: checkVersion: result=", result.status);
                if (!result.isValid()) {
                    throw new StartupException(1, "invalid version");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including the ones thrown above, leaves run as a RuntimeException
            // that carries only the message. An exception escaping a TimerTask ends its Timer's
            // thread, so later runs on that Timer stop.
            throw new RuntimeException(e.getMessage());
        }
    }
}
