package com.talvara.balance;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.talvara.balance_free";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "balance_free";
    public static final int VERSION_CODE = 12;
    public static final String VERSION_NAME = "@string/str_application_version_name";
}
