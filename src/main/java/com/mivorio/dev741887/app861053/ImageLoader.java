/*
 * Wraps a Glide request manager tied to the activity, so full-size loads stop with it. load turns
 * an asset path into an android_asset file URL.
 */
package com.mivorio.dev741887.app861053;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Loads the full-size photos through Glide, bound to the viewer's lifecycle.
 */
public final class ImageLoader {
  private final RequestManager requestManager;

  private ImageLoader(final RequestManager requestManager) {
    this.requestManager = requestManager;
  }

  public static ImageLoader with(final FragmentActivity activity) {
    return new ImageLoader(Glide.with(activity));
  }

  /**
   * Shows an asset, decoded at most as large as the texture limits allow.
   */
  public void load(final String assetPath, final ImageView imageView) {
    // atMost with the override caps the decoded size at the limits TextureLimits holds at the
    // moment of the call; dontTransform skips any crop or fit.
    requestManager.load("file:///android_asset/" + assetPath)
        .asBitmap()
        .atMost()
        .dontTransform()
        .override(TextureLimits.maxBitmapWidth, TextureLimits.maxBitmapHeight)
        .into(imageView);
  }
}
