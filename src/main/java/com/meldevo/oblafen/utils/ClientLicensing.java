/*
 * Wraps a native license and version check. The constructor sets up the native bindings and
 * creates the native object, and checkLicense starts a check with the app version and client name.
 * The result comes in through onLicensingResult, which stores the license code, version code,
 * reason, new version and URL under the sync lock, wakes one thread blocked in waitForResult and
 * then tells the registered listener. The stored values can be read through the accessors or
 * copied into a ClientVersion.
 */
package com.meldevo.oblafen.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.meldevo.utils.Log;

import oblafen.utils.ClientVersion;

public class ClientLicensing {
    private long peer;
    private final Object sync = new Object();
    /**
     * These defaults, failed-to-reach-server and version disabled, are what the accessors return
     * until a result has been stored.
     */
    private int licenseResult = LICENSE_FAILED_TO_REACH_SERVER;
    private int versionResult = VERSION_DISABLED;
    private String reason, newVersion, url;

    private ClientLicensingListener listener;

    public static final int LICENSE_CERTIFICATE_ERROR = -2;
    public static final int LICENSE_REQUEST_FAILED = -3;
    public static final int LICENSE_FAILED_TO_REACH_SERVER = -1;
    public static final int LICENSE_OK = 0;

    public static final int VERSION_DISABLED = -1;
    public static final int VERSION_OK = 0;
    public static final int VERSION_UPGRADE_OPTIONAL = 1;
    public static final int VERSION_UPGRADE_MANDATORY = 2;

    public interface ClientLicensingListener {
        public void onLicenseResult(ClientLicensing license);
    }

    //jni -------------------------------
    private static native boolean nativeInit();
    private native void nativeNew();
    private synchronized native void nativeDelete();
    private native void nativeStartCheck(String strVersionName, String strClientName);
	//-----------------------------------

    private void onLicensingResult(int licenseResult, int versionResult,
                                   String reason, String newVersion, String url) {
        // The fields are written and the notify issued under the same lock that waitForResult
        // waits on, so a woken waiter finds all five values already set.
        synchronized (sync) {
            this.licenseResult = licenseResult;
            this.versionResult = versionResult;
            this.reason     = reason;
            this.newVersion = newVersion;
            this.url        = url;
            sync.notify();
        }
        // The listener runs after the lock is released, and any Throwable it throws is caught and
        // printed so it never escapes this method.
        if (listener != null) {
            try {
                listener.onLicenseResult(this);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public ClientLicensing() {
        nativeInit();
        nativeNew();
    }

	/**
	 * When the object is collected, the listener reference is dropped before the native object is
	 * freed.
	 */
	@Override
    protected void finalize() throws Throwable {
        listener = null;
        nativeDelete();
		super.finalize();
	    }

    public void checkLicense(String strVersionName, String strClientName) {
        nativeStartCheck(strVersionName, strClientName);
    }

    public void setListener(ClientLicensingListener listener) {
        this.listener = listener;
    }

    public int licenseResult() {
        return licenseResult;
    }

    /**
     * Any code other than the three listed, including VERSION_DISABLED, yields "disabled".
     */
    public String result() {
        switch (versionResult) {
            case VERSION_OK: return "ok";
            case VERSION_UPGRADE_OPTIONAL: return "upgrade-optional";
            case VERSION_UPGRADE_MANDATORY: return "upgrade-required";
        }
        return "disabled";
    }

    public String reason() {
        return reason;
    }

    public String newVersion() {
        return newVersion;
    }

    public String url() {
        return url;
    }

    /**
     * This returns only on a notify that comes after waiting has begun, so it must be called
     * before the result can arrive.
     */
    public void waitForResult() throws InterruptedException {
        synchronized (sync) {
            sync.wait();
        }
    }

    public oblafen.utils.ClientVersion getClientVersion() {
        return createFrom(this);
    }

    /**
     * Copies the current string status, reason, new version and URL into a new ClientVersion.
     */
    public static oblafen.utils.ClientVersion createFrom(ClientLicensing v) {
        oblafen.utils.ClientVersion ret = new oblafen.utils.ClientVersion();
        ret.status = v.result();
        ret.reason = v.reason();
        ret.newVersion = v.newVersion();
        ret.url = v.url();
        return ret;
    }

    /**
     * Reads versionName from the package manager for this app's own package and logs both values;
     * a missing package raises NameNotFoundException.
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        Log.logToSinks("ClientLicensing: getVersionName: package name=", packageName);
        String versionName = pm.getPackageInfo(packageName, 0).versionName;
        Log.logToSinks("ClientLicensing: getVersionName: versionName=", versionName);
        return versionName;
    }
}
