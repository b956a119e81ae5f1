package com.belrator.app;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.rutacash.app";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final boolean FIREBASE_SIMULADOR = false;
  public static final boolean REAL = true;
  public static final int VERSION_CODE = 160;
  public static final String VERSION_NAME = "1.0.16";
}
