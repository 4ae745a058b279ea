/*
 * Built through newInstance, which packs the photo's path, title, caption and caption choice into
 * the arguments and hands over a shared ImageLoader. onCreate picks the caption choice;
 * onCreateView binds the texts, starts the load and applies the choice. onDestroyView drops the
 * text views, so showCaptions then only records. Because of that the viewer may call showCaptions
 * at any time, and the recorded values are used the next time the view is built.
 */
package com.mivorio.dev741887.app861053;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: a photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
  private static final String ARG_ASSET_PATH = "asset_path";
  private static final String ARG_TITLE = "title";
  private static final String ARG_CAPTION = "caption";
  private static final String ARG_CAPTIONS_SHOWN = "captions_shown";

  private ImageLoader imageLoader;
  private boolean captionsShown;
  private boolean bigCaption;
  private TextView titleView;
  private TextView captionView;

  public static PhotoViewerFragment newInstance(final String assetPath, final String title,
                                                final String caption, final boolean captionsShown,
                                                final ImageLoader imageLoader) {
    final Bundle args = new Bundle();
    args.putString(ARG_ASSET_PATH, assetPath);
    args.putString(ARG_TITLE, title);
    args.putString(ARG_CAPTION, caption);
    args.putBoolean(ARG_CAPTIONS_SHOWN, captionsShown);
    final PhotoViewerFragment fragment = new PhotoViewerFragment();
    fragment.setArguments(args);
    // The loader is a plain field, not an argument, so a fragment that the system recreates has
    // none; onCreateView then makes its own.
    fragment.imageLoader = imageLoader;
    return fragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A restored page keeps the choice it had, not the one it was made with.
    captionsShown = (savedInstanceState != null ? savedInstanceState : getArguments())
        .getBoolean(ARG_CAPTIONS_SHOWN);
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only captionsShown is saved, so bigCaption is false again after recreation.
    outState.putBoolean(ARG_CAPTIONS_SHOWN, captionsShown);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.photo_page, container, false);
    final ImageView photo = view.findViewById(R.id.photo);
    titleView = view.findViewById(R.id.title);
    captionView = view.findViewById(R.id.caption);
    titleView.setText(getArguments().getString(ARG_TITLE));
    captionView.setText(getArguments().getString(ARG_CAPTION));
    // The viewer's context menu offers wallpaper and share for the photo.
    registerForContextMenu(photo);
    if (imageLoader == null) {
      imageLoader = ImageLoader.with(getActivity());
    }
    imageLoader.load(getArguments().getString(ARG_ASSET_PATH), photo);
    // Reapplies whatever showCaptions recorded while no view existed.
    showCaptions(captionsShown, bigCaption);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Nulling these makes showCaptions skip the widgets of a destroyed view instead of touching
    // them.
    titleView = null;
    captionView = null;
  }

  /**
   * Shows or hides the title and caption. A big caption shows whole, otherwise it is cut to two
   * lines. Before the view exists the choice is kept for it.
   */
  public void showCaptions(final boolean captions, final boolean showBigCaption) {
    captionsShown = captions;
    bigCaption = showBigCaption;
    // Checking titleView alone is enough, because both views are set and cleared together.
    if (titleView == null) {
      return;
    }
    final int visibility = captions ? View.VISIBLE : View.GONE;
    titleView.setVisibility(visibility);
    captionView.setVisibility(visibility);
    // Example: showBigCaption false gives at most two lines ending in an ellipsis; true lifts the
    // line limit and removes the ellipsis.
    captionView.setMaxLines(showBigCaption ? Integer.MAX_VALUE : 2);
    captionView.setEllipsize(showBigCaption ? null : TextUtils.TruncateAt.END);
  }
}
