/*
 * Tests the photo viewer Gallery175386_Content: opening it from a tapped grid thumbnail, the
 * title, caption and photo of a page, decoding within TextureLimits, the captions toggle across
 * recreation, and how MaxTextureSizeLinearLayout records texture limits. Pages are reached through
 * the adapter's fragments map, which holds a weak reference per position. Glide is torn down
 * before each test, and the static TextureLimits fields that tests overwrite are reset to 2048
 * after each.
 */
package com.mivorio.dev741887.app861053;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

import static com.mivorio.dev741887.app861053.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
  @Before
  public void setUp() throws Exception {
    // Tearing Glide down first keeps the image loader state of one test out of the next.
    AppTestSupport.tearDownGlide();
  }

  @After
  public void tearDown() {
    // The TextureLimits fields are static and can outlive a test, so the values set here (320, or
    // 4096 by 8192) are put back to 2048.
    TextureLimits.maxBitmapWidth = 2048;
    TextureLimits.maxBitmapHeight = 2048;
  }

  private static View page(final Gallery175386_Content viewer, final int position) {
    // The map holds weak references, so this throws if the fragment for that position has been
    // collected or never created.
    return viewer.adapter.fragments.get(position).get().getView();
  }

  private static String text(final View page, final int id) {
    return ((TextView) page.findViewById(id)).getText().toString();
  }

  @Test
  public void tappedThumbnailOpensItsPageWithPhotoTitleAndCaption() throws Exception {
    final Gallery175386 gallery = Robolectric.setupActivity(Gallery175386.class);
    ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();
    final Intent open = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Gallery175386_Content.class.getName(), open.getComponent().getClassName());

    final Gallery175386_Content viewer =
        Robolectric.buildActivity(Gallery175386_Content.class, open).setup().get();
    // The tapped position 1 travels in the intent and becomes the pager's current item.
    assertEquals(1, viewer.pager.getCurrentItem());
    final View page = page(viewer, 1);
    assertEquals("Green", text(page, R.id.title));
    assertEquals("A plain green placeholder photo.", text(page, R.id.caption));

    final ImageView photo = page.findViewById(R.id.photo);
    // The photo loads asynchronously, so the test polls until the view's drawable is a
    // BitmapDrawable.
    waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
    final Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
    assertEquals(640, bitmap.getWidth());
    // GlideConfiguration asks for ARGB_8888; Glide 3 alone would decode a JPEG as RGB_565.
    assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
  }

  @Test
  public void photoIsDecodedWithinTheTextureLimits() throws Exception {
    // The limits are lowered before the viewer is created, so the loaded bitmap must fit within
    // 320 by 320.
    TextureLimits.maxBitmapWidth = 320;
    TextureLimits.maxBitmapHeight = 320;
    final Gallery175386_Content viewer = Robolectric.setupActivity(Gallery175386_Content.class);
    final ImageView photo = page(viewer, 0).findViewById(R.id.photo);
    waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
    final Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
    assertTrue(bitmap.getWidth() <= 320 && bitmap.getHeight() <= 320);
  }

  private static void assertCaptions(final Gallery175386_Content viewer, final int visibility) {
    for (final WeakReference<Fragment> ref : viewer.adapter.fragments.values()) {
      // Pages whose fragment has been collected, or that have no view, are skipped, so only live
      // pages are checked.
      if (ref.get() != null && ref.get().getView() != null) {
        assertEquals(visibility, ref.get().getView().findViewById(R.id.title).getVisibility());
        assertEquals(visibility, ref.get().getView().findViewById(R.id.caption).getVisibility());
      }
    }
  }

  @Test
  public void captionsToggleOnLivePagesAndSurviveRecreation() {
    final ActivityController<Gallery175386_Content> controller =
        Robolectric.buildActivity(Gallery175386_Content.class).setup();
    Gallery175386_Content viewer = controller.get();
    // Opened at position 0, the pager has created two pages.
    assertEquals(2, viewer.adapter.fragments.size());

    shadowOf(viewer).clickMenuItem(R.id.captions);
    assertCaptions(viewer, View.GONE);
    shadowOf(viewer).clickMenuItem(R.id.captions);
    assertCaptions(viewer, View.VISIBLE);
    // With captions shown, page 0's caption has no line limit (Integer.MAX_VALUE), while page 1's
    // is held to 2 lines.
    assertEquals(Integer.MAX_VALUE,
        ((TextView) page(viewer, 0).findViewById(R.id.caption)).getMaxLines());
    assertEquals(2, ((TextView) page(viewer, 1).findViewById(R.id.caption)).getMaxLines());

    // The third toggle hides the captions again. After recreate(), the new activity and its new
    // pages must still show them hidden, so the setting carries over recreation.
    shadowOf(viewer).clickMenuItem(R.id.captions);
    viewer = controller.recreate().get();
    assertFalse(viewer.adapter.fragments.isEmpty());
    assertCaptions(viewer, View.GONE);
  }

  @Test
  public void firstHardwareDrawRecordsTheTextureLimits() {
    final Gallery175386_Content viewer = Robolectric.setupActivity(Gallery175386_Content.class);
    final MaxTextureSizeLinearLayout root =
        (MaxTextureSizeLinearLayout) viewer.pager.getParent();

    // A canvas backed by an 8 by 8 bitmap is not hardware accelerated, so this draw must leave
    // maxBitmapWidth at 2048.
    root.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    assertEquals(2048, TextureLimits.maxBitmapWidth);

    // A fresh layout gets the first hardware draw. The anonymous canvas claims acceleration and
    // reports 4096 by 8192, and those two sizes must be copied into TextureLimits.
    final MaxTextureSizeLinearLayout fresh = new MaxTextureSizeLinearLayout(viewer, null);
    fresh.draw(new Canvas() {
      @Override
      public boolean isHardwareAccelerated() {
        return true;
      }

      @Override
      public int getMaximumBitmapWidth() {
        return 4096;
      }

      @Override
      public int getMaximumBitmapHeight() {
        return 8192;
      }
    });
    assertEquals(4096, TextureLimits.maxBitmapWidth);
    assertEquals(8192, TextureLimits.maxBitmapHeight);
  }
}
