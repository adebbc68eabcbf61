package br.com.cylazo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.luareco";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "luareco";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "1.1.18";
}
