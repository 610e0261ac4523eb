package com.meldevo.beam;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.technologyservices.cme";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "acmeProd";
    public static final int VERSION_CODE = 10494;
    public static final String VERSION_NAME = "1.1.71";
    public static final String FLAVOR_vertical = "acme";
    public static final String FLAVOR_configuration = "prod";
    public static final boolean ENABLE_CRASHREPORTS = true;
    public static final boolean ENABLE_LOG = false;
    public static final boolean ENABLE_CAPS = true;
    public static final String BUILD_NUMBER_CI = "860";
}
