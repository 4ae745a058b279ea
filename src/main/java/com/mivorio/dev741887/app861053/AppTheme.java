/*
 * Reads the theme resource id from the application info; MivorioActivity treats 0 as having no
 * theme.
 */
package com.mivorio.dev741887.app861053;

import android.content.Context;

/**
 * The app's theme, as the manifest gives it to the application.
 */
public final class AppTheme {
  private AppTheme() {
  }

  public static int getThemeResId(final Context context) {
    return context.getApplicationInfo().theme;
  }
}
