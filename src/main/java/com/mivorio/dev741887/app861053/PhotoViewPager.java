/*
 * A plain ViewPager with both standard constructors, so it can be built in code or inflated from
 * layout XML. activeView is a public field with no accessors.
 */
package com.mivorio.dev741887.app861053;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewer's pager. activeView is the view the current page works with; a page change clears
 * it.
 */
public class PhotoViewPager extends ViewPager {
  public View activeView;

  public PhotoViewPager(final Context context) {
    super(context);
  }

  public PhotoViewPager(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }
}
