/*
 * Shared helpers for the Robolectric tests. They give a polling wait that also drains the main
 * looper, package setup in which a browser is the only app for web links, simulated home-menu and
 * context-menu picks that read the dialogs these open, and a Glide reset between tests.
 */
package com.mivorio.dev741887.app861053;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waits for the app's background work (thumbnail tasks, Glide) to reach the main thread. */
final class AppTestSupport {
  private AppTestSupport() {
  }

  static void waitUntil(final BooleanSupplier condition) throws InterruptedException {
    // Each round sleeps so pool threads can finish, then runs queued main-thread work such as
    // onPostExecute. 250 rounds of 20 ms give about five seconds before the final assert fails.
    for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** Makes starting an activity throw unless an app takes it, then installs a web browser. */
  static void onlyBrowserInstalled() {
    // With checkActivities on, startActivity throws ActivityNotFoundException for any intent that
    // no registered activity matches.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    final ComponentName browser = new ComponentName("org.example.browser", "Browser");
    final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    // Implicit VIEW intents carry the default category, so the filter needs it to match them.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("http");
    filter.addDataScheme("https");
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addActivityIfNotPresent(browser);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addIntentFilterForActivity(browser, filter);
  }

  /** Opens the section list with the home button and picks entry index. */
  static void pickSection(final Activity activity, final int index) {
    assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
    final ListView sections =
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    // Fails at once if the dialog does not list exactly three sections.
    assertEquals(3, sections.getCount());
    sections.performItemClick(null, index, index);
  }

  /** Long-presses view and picks the context menu item with the given title. */
  static void chooseContextItem(final View view, final int titleResId) {
    view.performLongClick();
    // The long press shows the context menu as a dialog of MenuItem rows, which the loop matches
    // against the title.
    final ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    final String title = view.getContext().getString(titleResId);
    for (int i = 0; i < list.getCount(); i++) {
      if (title.contentEquals(((MenuItem) list.getItemAtPosition(i)).getTitle())) {
        list.performItemClick(null, i, i);
        return;
      }
    }
    throw new AssertionError("no context menu item " + title);
  }

  /** Glide's singleton would keep the previous test's application. */
  static void tearDownGlide() throws Exception {
    // tearDown is not public, so it is reached by reflection and called statically.
    final Method tearDown = Glide.class.getDeclaredMethod("tearDown");
    tearDown.setAccessible(true);
    tearDown.invoke(null);
  }
}
