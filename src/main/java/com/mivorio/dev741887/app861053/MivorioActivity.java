/*
 * Subclasses supply the content, titles and flags through the abstract hooks, and onCreate calls
 * them in a fixed order. It applies the detail style to the theme, then runs the platform
 * onCreate, then sets the content, then sets up the action bar from isParentReachable and
 * isToolbarEnabled, then logs one line. The home button finishes a detail screen. On any other
 * screen it shows a list of sections, and the picked index selects a class name from
 * getParentClassNamesArray, which openSection starts or runs by reflection.
 */
package com.mivorio.dev741887.app861053;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import java.util.Locale;

/**
 * The base of the app's screens: content, action bar, analytics line and section navigation.
 */
public abstract class MivorioActivity extends AppCompatActivity {
  private static final String TAG = "MivorioActivity";

  /**
   * Answers whether a screen may show Up, from the name of the app's theme.
   */
  public static class ActivityHelper {
    public boolean isParentReachable(final Activity activity, final String style) {
      // Example: a theme entry named "AppThemeDetail" checked with style "detail" matches, case
      // ignored. With no application theme (id 0) the answer is false and no name is looked up.
      final int themeResId = AppTheme.getThemeResId(activity);
      return themeResId != 0 && activity.getResources().getResourceEntryName(themeResId)
          .toLowerCase(Locale.ROOT).contains(style.toLowerCase(Locale.ROOT));
    }
  }

  protected abstract void setContentView();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  /** A hook for screens that colour the window themselves. */
  protected abstract boolean getHandleCustomWindowColor();

  protected abstract boolean isDetailActivity();

  protected abstract boolean isParentReachable();

  protected abstract boolean isToolbarEnabled();

  public abstract String[] getParentClassNamesArray();

  /** The ad service's hook; the ad stand-in serves no ads, so nothing waits for it. */
  public void onDelayedAdLoad() {
  }

  protected int getDetailOverridesResId() {
    return R.style.DetailOverrides_UnpinnedNoImage;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    if (isDetailActivity()) {
      // The style is applied before super.onCreate so that the window and action bar are built
      // with it.
      getTheme().applyStyle(getDetailOverridesResId(), true);
    }
    super.onCreate(savedInstanceState);
    setContentView();

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
      if (!isToolbarEnabled()) {
        actionBar.hide();
      }
    }
    // No analytics service is built in: each shown screen is one log line.
    Log.i(TAG, getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
  }

  protected void setToolbarTitle(final int titleResId) {
    setTitle(titleResId);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() != android.R.id.home) {
      return super.onOptionsItemSelected(item);
    }
    if (isDetailActivity()) {
      finish();
    } else {
      new AlertDialog.Builder(this)
          .setItems(R.array.activity_000_titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
              openSection(getParentClassNamesArray()[which]);
            }
          })
          .create()
          .show();
    }
    return true;
  }

  /**
   * Opens a section by class name: an activity is started, any other class (the store link) is
   * run through its runIntent(Context). A class that is absent does nothing.
   */
  private void openSection(final String className) {
    try {
      final Class<?> sectionClass = Class.forName(className);
      // An Activity subclass is started as a screen. Any other class needs a public no-argument
      // constructor and a runIntent(Context) method; every reflective failure is swallowed.
      if (Activity.class.isAssignableFrom(sectionClass)) {
        ActivityLauncher.launch(this, new Intent(this, sectionClass));
      } else {
        sectionClass.getMethod("runIntent", Context.class)
            .invoke(sectionClass.getDeclaredConstructor().newInstance(), this);
      }
    } catch (ReflectiveOperationException ignored) {
    }
  }
}
