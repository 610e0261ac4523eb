/*
 * Loads the native library named "BeamMeTo" through System.loadLibrary and exposes fixed build
 * settings: CURRENT_BUILD stays BUILD_NORMAL because nothing here changes it, and
 * worksOnThisDevice always returns true.
 */
package com.meldevo.oblafen;

public class OblafenStackBuild {
    private static final String BUILD_VERSION = "";
    public static final int BUILD_NORMAL = 0;
    public static final int BUILD_REQUIRES_OPENMX = 1;

    private static final String BUILD_NAME="BeamMeTo";

    private static int CURRENT_BUILD = BUILD_NORMAL;


    public static int getCurrentBuild() {
        return CURRENT_BUILD;
    }

    public static void loadLibrary() {
        System.loadLibrary(BUILD_NAME);
    }
    public static boolean worksOnThisDevice(){
        boolean ok=true;
        return ok;
    }

}
