/*
 * Checks how the screens connect. The manifest's launcher shows the grid title with an up arrow in
 * its support action bar. Picking section 1 in the gallery starts Html108200, and home on the
 * viewer finishes the viewer. MivorioActivity.ActivityHelper.isParentReachable decides from a
 * theme name.
 */
package com.mivorio.dev741887.app861053;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
  @Test
  public void launcherFromManifestShowsGridTitleWithUp() throws Exception {
    // StartApp.launch resolves the launcher from the manifest, and the cast requires that launcher
    // to be an AppCompatActivity.
    final AppCompatActivity activity = (AppCompatActivity) StartApp.launch();
    assertEquals(activity.getString(R.string.Gallery175386_activity_title), activity.getTitle());
    final ActionBar actionBar = activity.getSupportActionBar();
    assertTrue(actionBar.isShowing());
    // DISPLAY_HOME_AS_UP is one bit of the display-options mask, so it is tested with a mask;
    // other option bits may also be set.
    assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
  }

  @Test
  public void homeListsTheSectionsAndOpensThePickedScreen() {
    final Gallery175386 gallery = Robolectric.setupActivity(Gallery175386.class);
    // Section index 1 leads to Html108200, while MarketTest shows that index 2 leads to the store.
    AppTestSupport.pickSection(gallery, 1);
    assertEquals(Html108200.class.getName(),
        shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void homeOnTheViewerGoesBackToTheGrid() {
    final Gallery175386_Content viewer = Robolectric.setupActivity(Gallery175386_Content.class);
    // The true result means the activity consumed the home item; it goes back by finishing itself,
    // not by starting the grid again.
    assertTrue(shadowOf(viewer).clickMenuItem(android.R.id.home));
    assertTrue(viewer.isFinishing());
  }

  @Test
  public void parentIsReachableOnlyUnderAMatchingTheme() {
    final Gallery175386 gallery = Robolectric.setupActivity(Gallery175386.class);
    final MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();
    // For the gallery, "MATERIAL" counts as a matching theme and "holo" does not.
    assertTrue(helper.isParentReachable(gallery, "MATERIAL"));
    assertFalse(helper.isParentReachable(gallery, "holo"));
  }
}
