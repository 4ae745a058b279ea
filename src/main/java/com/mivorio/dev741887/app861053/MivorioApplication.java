/*
 * Keeps a static reference to itself from onCreate on. getInstance returns null before that, so
 * the static helpers that use it must not run earlier.
 */
package com.mivorio.dev741887.app861053;

import android.app.Application;

/**
 * The application object named in the manifest. It is the context of the parts that run outside
 * an activity, such as FileAssetProvider and IntentHelper.
 */
public class MivorioApplication extends Application {
  private static MivorioApplication instance;

  public static MivorioApplication getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }
}
