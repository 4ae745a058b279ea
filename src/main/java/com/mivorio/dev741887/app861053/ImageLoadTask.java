/*
 * Runs on the pool thread that ImageCache starts it on. It decodes the asset twice: first the
 * bounds only, to learn the image size, then the pixels at a power-of-two sample size. It puts the
 * drawable into the shared cache. Back on the main thread it binds the drawable only if the view's
 * tag still equals the key, so a view that was re-tagged for another asset is left alone.
 */
package com.mivorio.dev741887.app861053;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset for a thumbnail in the background, sampled down to the view's size, and
 * caches it. The view gets it only while its tag still names this key.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
  private static final String TAG = "ImageLoadTask";

  private final ImageView imageView;
  private final String key;

  public ImageLoadTask(final ImageView imageView, final String key) {
    this.imageView = imageView;
    this.key = key;
  }

  @Override
  protected BitmapDrawable doInBackground(final Void... params) {
    final Resources resources = imageView.getContext().getResources();
    try {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      // The bounds pass returns no bitmap but fills outWidth and outHeight. Each pass opens its
      // own stream in decode, because the first pass has already read its stream.
      options.inJustDecodeBounds = true;
      decode(resources, options);
      options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
      options.inJustDecodeBounds = false;
      final Bitmap bitmap = decode(resources, options);
      if (bitmap == null) {
        return null;
      }
      final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
      // The drawable is cached even if the view has moved on, so a later bind of the same key
      // finds it at once.
      ImageCache.getInstance(imageView.getContext()).put(key, drawable);
      return drawable;
    } catch (IOException e) {
      Log.w(TAG, "Unable to read " + key, e);
      return null;
    }
  }

  private Bitmap decode(final Resources resources, final BitmapFactory.Options options)
      throws IOException {
    try (InputStream in = resources.getAssets().open(key)) {
      return BitmapFactory.decodeStream(in, null, options);
    }
  }

  /** The largest power of two that keeps the image at least as big as the view. */
  private int sampleSize(final int width, final int height) {
    final ViewGroup.LayoutParams params = imageView.getLayoutParams();
    int sampleSize = 1;
    if (params != null && params.width > 0 && params.height > 0) {
      // Example: a 1000x800 image in a 200x200 view halves to 500x400 and then to 250x200, both
      // still at least 200 each way; 125x100 would not be, so the result is 4. Without fixed
      // layout sizes the result stays 1.
      while (width / (sampleSize * 2) >= params.width
          && height / (sampleSize * 2) >= params.height) {
        sampleSize *= 2;
      }
    }
    return sampleSize;
  }

  @Override
  protected void onPostExecute(final BitmapDrawable drawable) {
    if (drawable != null && key.equals(imageView.getTag())) {
      imageView.setImageDrawable(drawable);
      imageView.setTag(null);
    }
  }
}
