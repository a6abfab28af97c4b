package tv.norvator.htmlapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obteria.kplus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kplus";
  public static final int VERSION_CODE = 1717422047;
  public static final String VERSION_NAME = "11.3.101";
  public static final String APP_ID = "vstv";
  public static final String TVAPI_ENV = "";
}
