/*
 * Tests the web page activity through the WebView clients it installs. It covers which asset page
 * loads first and how tapped links become intents or loads in place. It also covers the toasts for
 * missing apps, the geolocation and storage quota answers, the refresh spinner, and back and
 * download handling. Each test builds a fresh activity and reads the results from shadows, not
 * from a real WebView.
 */
package com.mivorio.dev741887.app861053;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtmlTest {
  private static final String PAGES = "file:///android_asset/Html108200/";

  private static WebView webView(final Html108200 activity) {
    return activity.findViewById(R.id.webView1);
  }

  @Test
  public void startPageLoadsAndANavigationPageWinsOverIt() {
    final Html108200 start = Robolectric.setupActivity(Html108200.class);
    // With no extra, the activity loads index.html from its asset folder.
    assertEquals(PAGES + "index.html", shadowOf(webView(start)).getLastLoadedUrl());

    final Intent intent = new Intent(RuntimeEnvironment.getApplication(), Html108200.class)
        .putExtra("com.mivorio.dev741887.app861053.NAVIGATION_PAGE", "/about.html");
    final Html108200 page = Robolectric.buildActivity(Html108200.class, intent).setup().get();
    assertEquals(PAGES + "about.html", shadowOf(webView(page)).getLastLoadedUrl());
  }

  @Test
  public void specialLinksGoToOtherAppsAndPlainPagesLoadInPlace() {
    final Html108200 activity = Robolectric.setupActivity(Html108200.class);
    final WebView webView = webView(activity);
    final WebViewClient client = shadowOf(webView).getWebViewClient();
    // Each row holds the tapped URL, the expected intent action and the expected data. The tel row
    // shows the spaces taken out of the number before dialling.
    final String[][] links = {
        {"tel:+1 555 0100", Intent.ACTION_DIAL, "tel:+15550100"},
        {"mailto:hello@example.com", Intent.ACTION_VIEW, "mailto:hello@example.com"},
        {"geo:0,0?q=Gallery", Intent.ACTION_VIEW, "geo:0,0?q=Gallery"},
        {"sms:+15550100", Intent.ACTION_VIEW, "sms:+15550100"},
        {"smsto:+15550100", Intent.ACTION_SENDTO, "smsto:+15550100"},
        {"market://details?id=x", Intent.ACTION_VIEW, "market://details?id=x"},
        {"vnd.youtube:example", Intent.ACTION_VIEW, "vnd.youtube:example"},
        {"mivorio://gallery", Intent.ACTION_VIEW, "mivorio://gallery"},
    };
    for (final String[] link : links) {
      // true means the WebView does not load the link itself; the intent that was started is then
      // taken and compared.
      assertTrue(link[0], client.shouldOverrideUrlLoading(webView, link[0]));
      final Intent intent = shadowOf(activity).getNextStartedActivity();
      assertEquals(link[0], link[1], intent.getAction());
      assertEquals(link[0], Uri.parse(link[2]), intent.getData());
    }

    // about:blank replays the last link: an app link starts its app again...
    assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
    // The app link was the last row of the table, so it is what gets replayed.
    assertEquals(Uri.parse("mivorio://gallery"),
        shadowOf(activity).getNextStartedActivity().getData());
    // ...and a page loads again.
    assertFalse(client.shouldOverrideUrlLoading(webView, PAGES + "about.html"));
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
    // This time the replay is a load into the WebView, not an intent.
    assertEquals(PAGES + "about.html", shadowOf(webView).getLastLoadedUrl());
  }

  @Test
  public void aToastSaysWhenNoAppTakesALink() {
    final Html108200 activity = Robolectric.setupActivity(Html108200.class);
    // From here on, any intent with no matching activity throws, and the activity answers with a
    // toast.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    final WebViewClient client = shadowOf(webView(activity)).getWebViewClient();

    assertTrue(client.shouldOverrideUrlLoading(webView(activity), "tel:5550100"));
    // A failed dial and any other failed link use separate strings.
    assertEquals(activity.getString(R.string.dialer_not_available),
        ShadowToast.getTextOfLatestToast());
    assertTrue(client.shouldOverrideUrlLoading(webView(activity), "smsto:5550100"));
    assertEquals(activity.getString(R.string.no_app_found_to_open_url),
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void geolocationIsRefusedAtOnceAndTheQuotaIsDoubled() {
    final Html108200 activity = Robolectric.setupActivity(Html108200.class);
    final WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();

    final List<String> answers = new ArrayList<>();
    chrome.onGeolocationPermissionsShowPrompt("https://example.com",
        new GeolocationPermissions.Callback() {
          @Override
          public void invoke(final String origin, final boolean allow, final boolean retain) {
            answers.add(origin + " " + allow);
          }
        });
    // The callback runs at once with allow false, and no runtime permission is requested.
    assertEquals(List.of("https://example.com false"), answers);
    assertNull(shadowOf(activity).getLastRequestedPermission());

    final long[] quota = new long[1];
    chrome.onExceededDatabaseQuota("https://example.com", "db", 100, 3000, 100,
        newQuota -> quota[0] = newQuota);
    // Passes quota 100, an estimated size of 3000 and a total of 100; the expected 6000 is twice
    // the estimated size.
    assertEquals(6000, quota[0]);
  }

  @Test
  public void refreshShowsProgressWhileAPageLoads() {
    final Html108200 activity = Robolectric.setupActivity(Html108200.class);
    final WebView webView = webView(activity);
    // refreshItem is read directly, so the options menu must already exist after setup.
    final MenuItem refresh = activity.refreshItem;
    final WebViewClient client = shadowOf(webView).getWebViewClient();

    client.onPageStarted(webView, PAGES + "about.html", null);
    // While a page loads, the refresh item shows a ProgressBar as its action view; onPageFinished
    // removes it.
    assertTrue(refresh.getActionView() instanceof ProgressBar);
    client.onPageFinished(webView, PAGES + "about.html");
    assertNull(refresh.getActionView());

    assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
    assertEquals(1, shadowOf(webView).getReloadInvocations());
  }

  @Test
  public void backGoesBackThroughHistoryAndDownloadsGoToAnApp() {
    final Html108200 activity = Robolectric.setupActivity(Html108200.class);
    final WebView webView = webView(activity);
    // The shadow reports history, so back should call goBack and report the key as handled.
    shadowOf(webView).setCanGoBack(true);
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals(1, shadowOf(webView).getGoBackInvocations());

    // With only a browser installed, the download intent starts only if it is a web VIEW that the
    // browser takes.
    AppTestSupport.onlyBrowserInstalled();
    shadowOf(webView).getDownloadListener().onDownloadStart(
        "https://example.com/photos.zip", "agent", "", "application/zip", 10);
    final Intent download = shadowOf(activity).getNextStartedActivity();
    assertEquals(Uri.parse("https://example.com/photos.zip"), download.getData());
    // No mime type is set on the intent, so the URL alone decides which app takes it.
    assertNull(download.getType());
  }
}
