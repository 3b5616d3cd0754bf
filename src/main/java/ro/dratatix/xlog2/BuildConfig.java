package ro.dratatix.xlog2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ro.dratatix.xlog2";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 60900;
  public static final String VERSION_NAME = "0.6.9";
}
