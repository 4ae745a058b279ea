/*
 * Holds one process-wide LRU map from asset path to thumbnail drawable. A caller asks loadDrawable
 * for a hit; on a miss the ImageLoadTask it supplied decodes in the background and stores its
 * result back through put.
 */
package com.mivorio.dev741887.app861053;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's one memory cache of grid thumbnails, keyed by asset path.
 */
public final class ImageCache {
  private static ImageCache instance;

  private final LruCache<String, BitmapDrawable> drawables;

  private ImageCache() {
    // An eighth of the memory the VM may use, counted in kilobytes.
    final int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
    // Capacity and sizeOf use the same kilobyte unit, so with a 256 MB heap the cache holds about
    // 32768 KB of bitmaps before it evicts the least recently used one.
    drawables = new LruCache<String, BitmapDrawable>(maxKilobytes) {
      @Override
      protected int sizeOf(final String key, final BitmapDrawable drawable) {
        return drawable.getBitmap().getByteCount() / 1024;
      }
    };
  }

  public static synchronized ImageCache getInstance(final Context context) {
    if (instance == null) {
      instance = new ImageCache();
    }
    return instance;
  }

  /**
   * Returns the drawable held for key, or starts task in the background and returns null.
   */
  public BitmapDrawable loadDrawable(final String key, final ImageLoadTask task) {
    final BitmapDrawable drawable = drawables.get(key);
    if (drawable == null) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    return drawable;
  }

  void put(final String key, final BitmapDrawable drawable) {
    drawables.put(key, drawable);
  }
}
