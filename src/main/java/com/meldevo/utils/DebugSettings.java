package com.meldevo.utils;

/**
 * The app's debug switch; HomeActivityPager turns it off when its class loads.
 */
public class DebugSettings {
    public static boolean enabled = false;
}
