package com.obdero.owd5;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obdero.owd5";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "owd5";
  public static final int VERSION_CODE = 1060;
  public static final String VERSION_NAME = "1.06";
}
