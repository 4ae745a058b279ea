/*
 * Static helpers that check which store this build is for, parse store links and launch other
 * apps. STORE is a constant, so each build-check always gives the same answer. The launch helpers
 * differ when no app takes the intent. openInBrowser lets ActivityNotFoundException escape.
 * openUrlWithFallback catches it twice and ends with a toast. openAppLink turns it into false.
 */
package com.mivorio.dev741887.app861053;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Intents the app hands to other apps, and what this build is.
 */
public final class IntentHelper {
  /** The store this build is made for: "google", "amazon" or "alternate". */
  private static final String STORE = "google";

  private IntentHelper() {
  }

  public static boolean isAmazonBuild() {
    return "amazon".equals(STORE);
  }

  public static boolean isAlternateStoreBuild() {
    return "alternate".equals(STORE);
  }

  public static boolean isInstantApp() {
    // PackageManager.isInstantApp exists only from API 26, so the version check must come first.
    // It also needs MivorioApplication.onCreate to have run.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        && MivorioApplication.getInstance().getPackageManager().isInstantApp();
  }

  /** The id in a "details?id=..." link, or "" when it has none. */
  public static String getAmazonAppId(final String link) {
    final int start = link.indexOf("id=");
    if (start < 0) {
      return "";
    }
    final int end = link.indexOf('&', start);
    return link.substring(start + 3, end < 0 ? link.length() : end);
  }

  /** The link itself when it is a web address, else "". */
  public static String getAlternateStoreUrl(final Context context, final String link) {
    return link.startsWith("http://") || link.startsWith("https://") ? link : "";
  }

  /**
   * Opens url, or fallbackUrl when no app takes it; a toast says when neither opens.
   */
  public static void openUrlWithFallback(final Context context, final String url,
                                         final String fallbackUrl) {
    try {
      openInBrowser(context, url);
    } catch (ActivityNotFoundException e) {
      try {
        openInBrowser(context, fallbackUrl);
      } catch (ActivityNotFoundException e2) {
        Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /** Throws ActivityNotFoundException when no app takes the URL. */
  public static void openInBrowser(final Context context, final String url) {
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  /** Returns false when no app takes the link. */
  public static boolean openAppLink(final Activity activity, final Uri uri) {
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }

  public static Intent createSmsIntent(final Uri uri, final String scheme) {
    // Only the smsto scheme gets SENDTO; sms and every other scheme get a plain VIEW of the uri.
    return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
  }
}
