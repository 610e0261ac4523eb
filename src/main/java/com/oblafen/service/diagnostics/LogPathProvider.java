/*
 * Returns the installed version name of any package through PackageManager, or null when the
 * lookup throws, e.g. for an unknown package.
 */
package com.oblafen.service.diagnostics;

import android.content.Context;

public class LogPathProvider {

    public static String getPackageVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
