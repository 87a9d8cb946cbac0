package com.jalrafen.coffee_automatization;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalrafen.picasso";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "picasso";
  public static final int VERSION_CODE = 152;
  public static final String VERSION_NAME = "1.152";
}
