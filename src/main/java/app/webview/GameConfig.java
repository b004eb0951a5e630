/*
 * Holds compile-time build constants and the base address for the web game. As static final
 * primitives and strings, they are inlined into the classes that use them, so those classes must
 * be recompiled after a value changes.
 */
package app.webview;

public final class GameConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.game.release";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "player";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.5.0.20072917-release";
  public static final String PLATFORM = "solnomex_android";
  public static final String BASE_URL = "https://h5.game.example/web-mobile/";
}
