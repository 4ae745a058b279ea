/*
 * Asks the package manager, through the application instance, whether any activity matches a
 * wallpaper intent. showFallback opens the wallpaper picker through a chooser titled from
 * resources.
 */
package com.mivorio.dev741887.app861053;

import android.app.Activity;
import android.content.Intent;

/**
 * Which ways of setting a wallpaper this device offers.
 */
public final class WallpaperHelper {
  private WallpaperHelper() {
  }

  /** Some app takes a photo through "set as" (ACTION_ATTACH_DATA). */
  public static boolean isChooserSupported() {
    return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
  }

  /** Some app offers a wallpaper picker (ACTION_SET_WALLPAPER). */
  public static boolean hasFallback() {
    return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
  }

  public static void showFallback(final Activity activity) {
    activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
        activity.getString(R.string.set_as_chooser_title)));
  }

  private static boolean isHandled(final Intent intent) {
    // Runs a query with no flags and counts any match. It needs MivorioApplication.onCreate to
    // have run, or getInstance is null.
    return !MivorioApplication.getInstance().getPackageManager()
        .queryIntentActivities(intent, 0).isEmpty();
  }
}
