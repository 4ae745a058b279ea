/*
 * Launches the app's launcher activity and waits for the gallery grid's thumbnails to load. It
 * then prints the screen title, and for each grid child its title and thumbnail size. The start
 * test asserts nothing; it fails only if launching throws or a thumbnail isn't a BitmapDrawable.
 * NavigationTest reuses launch(), and allDrawn() is the wait condition.
 */
package com.mivorio.dev741887.app861053;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, under Robolectric, and prints what the first screen shows.
 * Run it with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  /** Starts the activity that the manifest names as the launcher's. */
  static Activity launch() throws ClassNotFoundException {
    // getLaunchIntentForPackage returns null when the manifest declares no launcher activity, and
    // the next line then throws a NullPointerException.
    final Context context = RuntimeEnvironment.getApplication();
    final Intent launch =
        context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // asSubclass throws ClassCastException if the named class isn't an Activity; passing the
    // launch intent lets the activity see what a launcher would send.
    return Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
        .setup().get();
  }

  @Test
  public void start() throws Exception {
    final Activity activity = launch();
    final RecyclerView grid = activity.findViewById(R.id.recycler);
    // Thumbnails load asynchronously: the loop sleeps 20 ms and idles the main looper up to 100
    // times, so after about 2 seconds it prints whatever has loaded.
    for (int i = 0; i < 100 && !allDrawn(grid); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    System.out.println("Screen: " + activity.getTitle());
    // Child i is paired with titles[i], which relies on the grid showing items from the first one.
    final String[] titles =
        activity.getResources().getStringArray(R.array.Gallery175386_photo_titles);
    for (int i = 0; i < grid.getChildCount(); i++) {
      final ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
      // A null drawable is reported as not loaded, but any drawable other than a BitmapDrawable
      // makes the cast throw.
      final BitmapDrawable drawable = (BitmapDrawable) thumbnail.getDrawable();
      System.out.println("  item " + (i + 1) + ": " + titles[i] + " thumbnail, "
          + (drawable == null ? "not loaded" : drawable.getBitmap().getWidth() + "x"
          + drawable.getBitmap().getHeight() + " px"));
    }
  }

  /** Every item of the grid shows its thumbnail. */
  static boolean allDrawn(final RecyclerView grid) {
    for (int i = 0; i < grid.getChildCount(); i++) {
      if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
        return false;
      }
    }
    // An empty grid counts as not drawn, so the wait keeps going until items are laid out.
    return grid.getChildCount() > 0;
  }
}
