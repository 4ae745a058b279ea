/*
 * Converts a dp value to whole pixels once, at construction, and gives every item that same inset
 * on all four sides, so two neighbouring items end up twice the spacing apart.
 */
package com.mivorio.dev741887.app861053;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts the same spacing, given in dp, around each item of a list.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  private final int spacing;

  public GridSpacingDecoration(final Context context, final float dp) {
    // The cast drops the fraction: 4 dp at density 1.5 gives 6 px.
    spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        context.getResources().getDisplayMetrics());
  }

  @Override
  public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                             final RecyclerView.State state) {
    outRect.set(spacing, spacing, spacing, spacing);
  }
}
