/*
 * Starts an intent from the given activity; the base screen's section list opens activities
 * through it.
 */
package com.mivorio.dev741887.app861053;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityLauncher {
  private ActivityLauncher() {
  }

  public static void launch(final Activity activity, final Intent intent) {
    activity.startActivity(intent);
  }
}
