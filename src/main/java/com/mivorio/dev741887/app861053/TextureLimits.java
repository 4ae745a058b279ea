/*
 * Two mutable static fields that ImageLoader reads on each load, so a later update affects only
 * later loads.
 */
package com.mivorio.dev741887.app861053;

/**
 * The largest bitmap the device draws. MaxTextureSizeLinearLayout records the real limits on its
 * first hardware-accelerated draw; until then 2048 is assumed.
 */
public final class TextureLimits {
  public static int maxBitmapWidth = 2048;
  public static int maxBitmapHeight = 2048;

  private TextureLimits() {
  }
}
