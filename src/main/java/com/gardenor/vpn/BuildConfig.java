package com.gardenor.vpn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig
{
    public static final boolean DEBUG = Boolean.parseBoolean( null );
    public static final String LIBRARY_PACKAGE_NAME = "com.gardenor.vpn";
    @Deprecated
    public static final String APPLICATION_ID = "com.gardenor.vpn";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "digitalid";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    // Fields from build type: release
}
