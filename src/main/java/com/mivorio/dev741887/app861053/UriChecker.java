/*
 * Pure scheme checks and display formatting over Uri values; nothing here starts an activity.
 */
package com.mivorio.dev741887.app861053;

import android.net.Uri;

/**
 * What kind of link a page followed, and how to name it to the user.
 */
public final class UriChecker {
  private static final String ASSET_PREFIX = "file:///android_asset/";

  private UriChecker() {
  }

  /** A link into this app ("mivorio:"). */
  public static boolean isAppLinkUri(final Uri uri) {
    return "mivorio".equals(uri.getScheme());
  }

  public static boolean isLocalUri(final Uri uri) {
    return "file".equals(uri.getScheme());
  }

  /** "tel:" and the number alone, without "//" or spaces. */
  public static Uri toDialUri(final Uri uri) {
    final String number = uri.getSchemeSpecificPart().replace("//", "").replace(" ", "");
    return Uri.parse("tel:" + number);
  }

  public static String getDisplayUrl(final Uri uri) {
    // With a host, shows the host plus the path and drops the scheme and query. Opaque links such
    // as mailto have no host and show whole.
    return uri.getHost() != null ? uri.getHost() + uri.getPath() : uri.toString();
  }

  public static String formatDisplayUrl(final String url) {
    return url.startsWith(ASSET_PREFIX) ? url.substring(ASSET_PREFIX.length()) : url;
  }
}
