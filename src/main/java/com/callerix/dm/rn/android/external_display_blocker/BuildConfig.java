package com.callerix.dm.rn.android.external_display_blocker;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.callerix.dm.rn.android.external_display_blocker";
  public static final String BUILD_TYPE = "debug";
}
