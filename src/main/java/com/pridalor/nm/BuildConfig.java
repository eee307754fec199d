package com.pridalor.nm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pure.mobileapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pure";
  public static final int VERSION_CODE = 5005025;
  public static final String VERSION_NAME = "8.1.3";
}
