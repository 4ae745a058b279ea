/*
 * Two separate rewrites of a link, each parsing a new Uri rather than changing the one given.
 */
package com.mivorio.dev741887.app861053;

import android.net.Uri;

/**
 * Tidies the links that pages hand to other apps.
 */
public final class UriHelper {
  private UriHelper() {
  }

  /** The link trimmed and cut to maxLength characters. */
  public static Uri sanitize(final Uri uri, final int maxLength) {
    final String text = uri.toString().trim();
    return Uri.parse(text.length() > maxLength ? text.substring(0, maxLength) : text);
  }

  /** The scheme in lower case, "http://" before a link that has none. */
  public static Uri normalize(final Uri uri) {
    return uri.getScheme() == null ? Uri.parse("http://" + uri) : uri.normalizeScheme();
  }
}
