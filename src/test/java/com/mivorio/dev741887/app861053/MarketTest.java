/*
 * Checks how the app sends the user to its own store listing. Picking section 2 of the gallery, or
 * calling Market279261.runIntent, must start an ACTION_VIEW intent with a market: uri. When only a
 * browser is installed, it must start the Play web page instead. When nothing can handle either,
 * it must start no activity and show a toast. The last test pins how IntentHelper.getAmazonAppId
 * reads the id out of a details link.
 */
package com.mivorio.dev741887.app861053;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
  private Gallery175386 activity;

  @Before
  public void setUp() {
    // setupActivity drives the gallery through create, start and resume, so its section list is
    // laid out before pickSection taps it.
    activity = Robolectric.setupActivity(Gallery175386.class);
  }

  @Test
  public void storeEntryOfTheSectionsOpensTheMarketApp() {
    AppTestSupport.pickSection(activity, 2);
    // getNextStartedActivity removes and returns the earliest recorded start, so this is the
    // intent produced by picking section index 2.
    final Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(Uri.parse("market://details?id=com.mivorio.dev741887.app861053"),
        intent.getData());
  }

  @Test
  public void withoutMarketAppTheWebStorePageOpens() {
    AppTestSupport.onlyBrowserInstalled();
    new Market279261().runIntent(activity);
    assertEquals(
        Uri.parse("http://play.google.com/store/apps/details?id=com.mivorio.dev741887.app861053"),
        shadowOf(activity).getNextStartedActivity().getData());
  }

  @Test
  public void withNeitherAppAToastSaysSo() {
    // With checkActivities(true), Robolectric throws when no activity resolves a started intent;
    // that is how "neither app installed" is modelled, and the toast must come from the code
    // handling that failure.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    new Market279261().runIntent(activity);
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertEquals(activity.getString(R.string.unable_to_open_market_link),
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void amazonAppIdIsTheIdOfADetailsLink() {
    // The id ends at the next '&', so the trailing hl=en parameter is dropped.
    assertEquals("com.example.app", IntentHelper.getAmazonAppId("details?id=com.example.app&hl=en"));
    assertEquals("com.example.app", IntentHelper.getAmazonAppId("details?id=com.example.app"));
    // A link that isn't a details link yields the empty string, never null.
    assertEquals("", IntentHelper.getAmazonAppId("developer?name=Example"));
  }
}
