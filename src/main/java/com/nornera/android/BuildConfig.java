package com.nornera.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nornera.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int ENVIRONMENT_DEVELOP = 0;
  public static final int ENVIRONMENT_RELEASE_CANDIDATE = 1;
  public static final int ENVIRONMENT_PRODUCTION = 2;
  public static final int ENVIRONMENT_STATE = 2;
  public static final boolean TEST_THREAD_DEBUG = false;
  public static final int VERSION_CODE = 30006;
  public static final String VERSION_NAME = "3.0.6";
}
