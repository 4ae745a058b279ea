// Stand-in for the ad service: no ad network is built into this project. It serves no ad and
// leaves the ad area empty and hidden.
package com.mivorio.dev741887.app861053;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdHelper {
  private AdHelper() {
  }

  public static void loadBanner(final Activity activity, final LinearLayout adLayout,
                                final AdConfig.AdPlacement placement) {
    if (adLayout != null) {
      adLayout.removeAllViews();
      adLayout.setVisibility(View.GONE);
    }
  }
}
