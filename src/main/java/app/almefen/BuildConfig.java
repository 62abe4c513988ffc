package app.almefen;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "app.almefen";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "0.3.1";
  public static final String STICKER_AUTHORITY = "app.almefen.stickers";
  public static final String SITE = "https://site.example";
}
