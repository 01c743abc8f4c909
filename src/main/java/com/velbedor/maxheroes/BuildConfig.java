package com.velbedor.maxheroes;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galtetec.heroes.summoner.idle.gooogle.free.en";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "galtetec";
  public static final int VERSION_CODE = 1143;
  public static final String VERSION_NAME = "2.9.6";
  public static final String AfDevKey = "YOUR_APPSFLYER_DEV_KEY";
  public static final String TalkingDataAppId = "YOUR_TALKINGDATA_APP_ID";
  public static final String TalkingDataChannelId = "GooglePlay";
}
