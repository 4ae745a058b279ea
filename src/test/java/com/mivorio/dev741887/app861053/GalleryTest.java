/*
 * Drives the photo grid activity. The first test checks the counts, the square cells, the dp
 * spacing and the hidden ad row. The second checks that a cached thumbnail binds at once and that
 * a late task leaves a re-tagged view alone. The third checks that the grid drops its adapter when
 * it is detached.
 */
package com.mivorio.dev741887.app861053;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.mivorio.dev741887.app861053.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
  private static final String THUMBS = "Gallery175386/gallery_861053_741887_175386/";

  private static ImageView thumbnail(final RecyclerView grid, final int position) {
    return grid.getChildAt(position).findViewById(R.id.thumbnail);
  }

  @Test
  public void launcherShowsOneSquareThumbnailPerPhoto() throws Exception {
    final Gallery175386 gallery = Robolectric.setupActivity(Gallery175386.class);
    final RecyclerView grid = gallery.findViewById(R.id.recycler);
    final int photos = gallery.getResources().getStringArray(R.array.Gallery175386_photo_files).length;
    assertEquals(photos, grid.getAdapter().getItemCount());
    assertEquals(photos, grid.getChildCount());
    // Decoding runs on pool threads, so the checks below wait for StartApp.allDrawn to hold.
    waitUntil(() -> StartApp.allDrawn(grid));

    final ImageView first = thumbnail(grid, 0);
    // The task clears the tag when it binds, so null shows the first thumbnail was delivered.
    assertNull(first.getTag());
    assertEquals(first.getLayoutParams().width, first.getLayoutParams().height);
    // The expected inset is the decoration's 4 dp; at density 2 that is 8 px.
    final int spacing = Math.round(4 * gallery.getResources().getDisplayMetrics().density);
    assertEquals(spacing, grid.getLayoutManager().getLeftDecorationWidth(grid.getChildAt(0)));
    final LinearLayout ads = gallery.findViewById(R.id.contentAdLayout);
    assertEquals(View.GONE, ads.getVisibility());
  }

  @Test
  public void cachedThumbnailIsBoundAtOnceAndLateLoadsKeepOff() throws Exception {
    final Gallery175386 gallery = Robolectric.setupActivity(Gallery175386.class);
    final RecyclerView grid = gallery.findViewById(R.id.recycler);
    // Once thumbnail 1 is drawn, its drawable is in the shared cache.
    waitUntil(() -> thumbnail(grid, 1).getDrawable() != null);

    final RecyclerView.Adapter adapter = grid.getAdapter();
    final RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
    adapter.bindViewHolder(holder, 1);
    final ImageView again = holder.itemView.findViewById(R.id.thumbnail);
    // A fresh holder bound to the same position gets the very same drawable object with no tag, so
    // it came straight from the cache.
    assertSame(thumbnail(grid, 1).getDrawable(), again.getDrawable());
    assertNull(again.getTag());

    final ImageView reused = new ImageView(gallery);
    reused.setTag(THUMBS + "thumb_03.jpg");
    // The view's tag names thumb_03 while the task loads thumb_01, so onPostExecute must not bind.
    final ImageLoadTask late = new ImageLoadTask(reused, THUMBS + "thumb_01.jpg");
    late.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    waitUntil(() -> late.getStatus() == AsyncTask.Status.FINISHED);
    assertNull(reused.getDrawable());
    assertEquals(THUMBS + "thumb_03.jpg", reused.getTag());
  }

  @Test
  public void gridDropsItsAdapterWhenItLeavesTheWindow() {
    final Gallery175386 gallery = Robolectric.setupActivity(Gallery175386.class);
    final RecyclerView grid = gallery.findViewById(R.id.recycler);
    assertNotNull(grid.getAdapter());
    ((ViewGroup) grid.getParent()).removeView(grid);
    assertNull(grid.getAdapter());
  }
}
