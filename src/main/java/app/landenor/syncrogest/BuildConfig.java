package app.landenor.syncrogest;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "app.landenor.syncrogest";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 80201;
  public static final String VERSION_NAME = "8.2.1";
  // Fields from build type: release
  public static final int ENVIRONMENT = 2;
  public static final String API_BASE_URI = "https://api.backend.example/api/";
  public static final boolean API_AUTH_USER_PSW = false;
}
