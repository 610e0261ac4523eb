/*
 * Holds the fields of one bug report and builds its long description. buildDescription appends to
 * the user's text the app versions, Android build properties, and the product and build version
 * from the loaded stack config, on separate CRLF lines. It keeps that config so getStackProduct
 * can return its product afterwards.
 */
package com.oblafen.service.diagnostics;

import android.content.Context;
import android.os.Build;

import java.io.IOException;

import oblafen.config.ConfigLoader;
import oblafen.config.StackConfig;

public class ReportData {

    //First line of the bug report
    public String summary;

    //Detailed bug description
    public String description;

    //Versions reported with the bug
    public String eabVersion, imsVersion, nativeVersion;

    //bug severity
    public String severity;

    public String[] logFiles;
    public String[] traceFiles;

    /**
     * When true, postReport zips and attaches logFiles, traceFiles and the ANR traces file.
     */
    public boolean includeLogs;

    private StackConfig stackConfig;

    /**
     * Returns null until buildDescription has loaded the stack config.
     */
    public String getStackProduct() {
        return stackConfig!=null?stackConfig.product:null;
    }

    public String buildDescription(Context context) throws IOException {
        stackConfig = ConfigLoader.loadStackConfig(context);
        return description + "\r\n\r\n"
                + "##### posted from mobile #####"    	   + "\r\n"
                + "## EAB version: "                       + eabVersion
                + "\r\n## IMS Service version: "           + imsVersion
                + "\r\n## Native build version: "          + nativeVersion
                + "\r\n## Android SDK: "                   + Build.VERSION.SDK + " - " + Build.VERSION.SDK_INT
                + "\r\n## Manufacturer: "                  + Build.MANUFACTURER
                + "\r\n## Model: "                         + Build.MODEL
                + "\r\n## Device: "                        + Build.DEVICE
                + "\r\n## Product: "                       + Build.PRODUCT
                + "\r\n## StackConfig.product: "           + stackConfig.product
                + "\r\n## stackConfig.buildVersion: "      + stackConfig.buildVersion;
            
    }
}
