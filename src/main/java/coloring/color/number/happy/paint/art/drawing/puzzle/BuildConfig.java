package coloring.color.number.happy.paint.art.drawing.puzzle;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "coloring.color.number.happy.paint.art.drawing.puzzle";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.5.0";
  public static final int VERSION_CODE = 2450;
}
