package jp.co.telbenor.lf.localnotification;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
