package com.melberel.ddjkr;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.iyagames.bigbossjp.gp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1095;
  public static final String VERSION_NAME = "1.1.95";
}
