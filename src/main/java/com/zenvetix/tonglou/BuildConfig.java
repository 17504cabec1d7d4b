package com.zenvetix.tonglou;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenvetix.tonglou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_004";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "2.1.6";
}
