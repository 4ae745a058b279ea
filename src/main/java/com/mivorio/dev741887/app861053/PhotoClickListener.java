/*
 * The callback that gets the position of a tapped photo in the grid.
 */
package com.mivorio.dev741887.app861053;

/**
 * Told which photo of the grid was tapped.
 */
public interface PhotoClickListener {
  void openPhoto(int position);
}
