/*
 * Shows a grid of photos packaged as assets and lets the user open one, share it, or set it as
 * wallpaper. onCreate sizes square thumbnails from the display, and PhotoGridAdapter binds each
 * cell through the image cache. A tap calls openPhoto, which starts the detail activity with the
 * chosen index. A long press builds a context menu whose item id is the position and whose group
 * id is the action. Wallpaper first needs the external storage write permission, requested with
 * code 2. selectedPosition carries the index until onRequestPermissionsResult resumes with
 * applyWallpaper. wallpaperPending is set before a wallpaper is applied and read by the registered
 * receiver, which shows a success toast when the system reports the change.
 */
package com.mivorio.dev741887.app861053;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery175386 extends MivorioActivity implements PhotoClickListener {

  /**
   * Static flags are read both by the activity and by the static view holder when it decides which
   * context menu entries to offer.
   */
  private static boolean shareEnabled = true;
  /**
   * Wallpaper actions are turned off when the app runs as an instant app.
   */
  private static boolean wallpaperEnabled = !IntentHelper.isInstantApp();

  private static MivorioActivity.ActivityHelper parentHelper =
      new MivorioActivity.ActivityHelper();

  Gallery175386.PhotoGridAdapter photoAdapter;
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  /**
   * Holds the action waiting on a permission; it doubles as the permission request code, and
   * onRequestPermissionsResult handles code 2.
   */
  int pendingAction;

  /**
   * -1 means no theme resolved yet; onCreate fills it in from AppTheme.
   */
  int themeResId = -1;

  private int initialIndex = -1;
  /**
   * Photo index kept across the permission request so applyWallpaper can run on it once access is
   * granted.
   */
  private int selectedPosition;
  /**
   * Set just before the wallpaper stream is applied; the receiver reads it to decide whether to
   * show the success toast, then resets it.
   */
  private boolean wallpaperPending = false;

  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
  private int thumbnailSize = 0;
  private int columnCount = 0;
  private int layoutType = 1;

  private Uri exportPhotoToGallery(final int imageIndex, boolean isWallpaper) {
    final String sourceAssetPath = photoAssetPath(imageIndex);
    if (sourceAssetPath != "") {
      final Uri sourceUri = Uri.parse(sourceAssetPath);
      if (sourceUri != null) {
        final String sourceFileName = sourceUri.getLastPathSegment();
        final File dstDir;

        String dstFileRootName = sourceFileName;
        // The extension keeps its dot: "p7.png" gives ".png".
        String dstFileExtension = sourceFileName.substring(sourceFileName.lastIndexOf("."));

        // As a wallpaper, "p7.png" becomes "wallpaper.png". uniqueFileUri later turns that into
        // "wallpaper1.png" if the name is taken.
        if (isWallpaper) {
          if (sourceFileName == null || "".equals(sourceFileName)) {
            dstFileRootName = "wallpaper";
            dstFileExtension = ".jpg";
          } else {
            final int dotIndex = sourceFileName.lastIndexOf(".");
            dstFileRootName = "wallpaper";
            dstFileExtension = sourceFileName.substring(dotIndex);
          }
        } else if (sourceFileName == null || "".equals(sourceFileName)) {
          dstFileRootName = "image";
          dstFileExtension = ".jpg";
        }

        // API 8 and later have a public pictures directory API; older devices build the same
        // folder by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          dstDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              File.separator + "Momoland Wallpaper HD");
        } else {
          dstDir = new File(Environment.getExternalStorageDirectory() + File.separator +
              "Pictures" + File.separator + "Momoland Wallpaper HD");
        }
        if (!dstDir.exists()) {
            dstDir.mkdirs();
        }
        String dstFileName = dstDir.getAbsolutePath();
        if (dstFileName != null) {
          // Picks a name that no file in the folder uses yet, so earlier exports are never
          // overwritten.
          dstFileName =
              uniqueFileUri(dstFileName, dstFileRootName, dstFileExtension);
        }
        Uri dstUri = null;
        File dstFile = null;
        if (dstFileName != null) {
          dstUri = Uri.parse(dstFileName);
          if (dstUri != null) {
            dstFile = new File(dstUri.getPath());
          }
        }
        if (dstFile != null) {
          try {
            copyStream(getResources().getAssets().openFd(sourceAssetPath), dstFile);
            // The scan broadcast makes the new file show up in the media store and gallery apps,
            // which the wallpaper path depends on when it looks up its id.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri));
          } catch (final IOException e) {
            e.printStackTrace();
            return null;
          }
        }
        return dstUri;
      }
    }
    return null;
  }

  private static String uniqueFileUri(final String dirPath,
                                      final String fileRoot,
                                      final String fileExtension) {
    int count = 0;
    String fileName = fileRoot + fileExtension;
    File file = new File(dirPath, fileName);
    while (file.exists()) {
      fileName = fileRoot + ++count + fileExtension;
      file = new File(dirPath, fileName);
    }
    return "file://" + dirPath + File.separator + fileName;
  }

  /**
   * Streams the asset into dstFile in 8 KB chunks through buffered streams, creating or truncating
   * the file. Any IOException is printed and rethrown to the caller.
   */
  private static void copyStream(final AssetFileDescriptor assetFd, final File dstFile) throws IOException {
    InputStream is = null;
    OutputStream os = null;
    try {
      final byte[] buf = new byte[8192];
      is = new BufferedInputStream(assetFd.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(dstFile));

      int c;
      // read returns -1 at end of stream; each chunk writes only the c bytes actually read.
      while ((c = is.read(buf)) != -1) {
        os.write(buf, 0, c);
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      throw ex;
    } finally {
      // Closing in finally releases both streams on success and on failure; closing the output
      // also flushes its buffer to the file.
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
      } catch (IOException ex) {
        ex.printStackTrace();
        throw ex;
      }
    }
  }

  /**
   * Maps a photo index to its asset path under the gallery folder, using the string array of
   * full-size file names. The index must lie within that array.
   */
  private String photoAssetPath(final int photoIndex) {
    final String[] assetPaths =
        getResources().getStringArray(R.array.Gallery175386_photo_files);
    String path = "";
    if (assetPaths[photoIndex] != "") {
      path = "Gallery175386/gallery_861053_741887_175386/" + assetPaths[photoIndex];
    }

    return path;
  }

  /**
   * Sets photo index as wallpaper. Below API 9, when WallpaperHelper reports no chooser support,
   * the asset is streamed straight into WallpaperManager. Otherwise the photo is exported to
   * shared storage, given a media store URI and offered to other apps through a "set as" chooser.
   * If no app can handle it, the helper's fallback is shown or the direct stream route is used.
   */
  private void applyWallpaper(final int index) {
        if (wallpaperEnabled) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {

        final String assetPath = photoAssetPath(index);
        if (assetPath != "") {
          try {
            // Set before setStream so the wallpaper-changed broadcast that follows finds it true
            // and shows the success toast.
            wallpaperPending = true;
            InputStream ims = getResources().getAssets().open(assetPath);
            WallpaperManager wpm = WallpaperManager.getInstance(this);

            try {
              wpm.setStream(ims);
            } finally {
              ims.close();
            }
            getActivityTitleForAnalytics();
          } catch (IOException ex) {
            // No change broadcast comes after a failure, so the flag is cleared here and the error
            // is shown instead.
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                .show();
          }
        }
      } else {
                if (wallpaperEnabled) {

                    final String assetPath = photoAssetPath(index);
                    if (assetPath != "") {
                        // wallpaperEnabled is true here, so the exported copy gets the "wallpaper"
                        // file name.
                        final Uri uri = exportPhotoToGallery(index, wallpaperEnabled);
                        if (uri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        final File file = new File(uri.getPath());
                        final String filePath = file.getAbsolutePath();
                        // Looks up the media store row whose DATA column equals the exported
                        // file's path, to turn it into a content URI that other apps can open.
                        final Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);
                        Uri mediaStoreUri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            final int id = cursor.getInt
                                    (cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            mediaStoreUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (file.exists()) {

                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            mediaStoreUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (mediaStoreUri != null) {
                            // ATTACH_DATA with an image type lets apps offer "set as wallpaper" or
                            // similar. The read and write grants let the chosen app open the media
                            // store URI.
                            Intent i = new Intent(Intent.ACTION_ATTACH_DATA)
                                    .setDataAndType(mediaStoreUri, "image/*")
                                    .putExtra("mimeType", "image/*")
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent =
                                    Intent.createChooser(i, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start as its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // Reached when no app handles the chooser intent.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                wallpaperPending = true;
                                                InputStream ims = getResources().getAssets().open(assetPath);
                                                WallpaperManager wpm = WallpaperManager.getInstance(this);

                                                try {
                                                    wpm.setStream(ims);
                                                } finally {
                                                    ims.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ex) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        }
                                    } catch (NullPointerException ex2) {
                                        // Do nothing
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void openPhoto(final int position) {
        try {
            Class activityClass = Class.forName("com.mivorio.dev741887.app861053.Gallery175386_Content");

            Intent intent = new Intent(this, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException ignored) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery175386_activity_title);
    }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isParentReachable() {
    // Delegates to the shared static helper with the "material" key.
    return parentHelper.isParentReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    // The item id carries the adapter position and the group id carries the action (1 wallpaper, 3
    // share), both set in onCreateContextMenu. An id of RecyclerView.NO_POSITION is
    // passed to super.
    final int photoIndex = item.getItemId();
    // A menu item without a valid position is handled by the base class.
    if (photoIndex == RecyclerView.NO_POSITION) {
      return super.onContextItemSelected(item);
    }
    switch (item.getGroupId()) {
      // Set the photo as wallpaper.
      case 1:
        if (wallpaperEnabled) {
          // 2 is both the pending action and the request code that onRequestPermissionsResult
          // checks before resuming.
          pendingAction = 2;
          selectedPosition = photoIndex;
          if (ContextCompat.checkSelfPermission(this,
              Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              // Show an explanation to the user; the permission is requested
              // again once the user confirms the dialog.
              final String message = getString(R.string.file_save_permission_request);
              final DialogInterface.OnClickListener listener =
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                      if (which != DialogInterface.BUTTON_POSITIVE) {
                        return;
                      }
                      ActivityCompat.requestPermissions(Gallery175386.this,
                          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                          pendingAction);
                    }
                  };

              new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                  .setPositiveButton(android.R.string.ok, listener)
                  .setNegativeButton(android.R.string.cancel, listener)
                  .create()
                  .show();
            } else {
              // No explanation needed, we can request the permission.
              ActivityCompat.requestPermissions(this,
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  pendingAction);
            }
            // The wallpaper is set later, from onRequestPermissionsResult, once the permission is
            // granted.
            return true;
          }

          // Permission is already held, so the wallpaper is set right away.
          applyWallpaper(selectedPosition);
        }
        break;
      case 2:
        break;
      // Share the photo.
      case 3:
        if (shareEnabled) {
          Intent sharingIntent = null;
          if (shareEnabled) {
            sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/jpeg");

            String assetPath = photoAssetPath(photoIndex);
            if (assetPath != "") {
              // Builds a content URI on the asset provider's authority followed by the asset path.
              // The provider drops the leading slash and opens that same asset for the receiving
              // app.
              String uriText = "content://" +
                  "com.mivorio.dev741887.app861053.provider.FileAssetProvider" +
                  "/" + assetPath;
              sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriText));

              sharingIntent = Intent.createChooser(sharingIntent,
                  getString(R.string.share_using));
            } else {
              sharingIntent = null;
            }

          }

          if (sharingIntent != null) {
            startActivity(sharingIntent);
            return true;
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }

    return true;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered here and unregistered in onDestroy, so the receiver lives as long as the
    // activity.
    registerReceiver(wallpaperReceiver, filter);

    if (themeResId == -1) {
      themeResId = AppTheme.getThemeResId(this);
    }









    setToolbarTitle(R.string.Gallery175386_activity_title);

    recyclerView = findViewById(R.id.recycler);
    if (recyclerView != null) {

        // Configure the requested columns
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Calculate initial thumbnail size
        thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
        // Columns are the display width divided by the thumbnail size, rounded up. On a 1920x1080
        // display the thumbnail starts at min(640, 360) = 360; 1920/360 is about 5.33, so the
        // count becomes 6 and the thumbnail shrinks to 1920/6 = 320.
        int minimumColumnCount = (int) ((double)display.getWidth()/thumbnailSize);
        if(minimumColumnCount < ((double)display.getWidth()/thumbnailSize)) {
            minimumColumnCount++;
        }

        // Calculate updated thumbnail size base on column count
        columnCount = minimumColumnCount;
        // Recomputing the size from the rounded-up column count makes the columns fill the width.
        // On a 1080x1920 display that is 3 columns of 360.
        thumbnailSize = display.getWidth()/minimumColumnCount;

      // Hint the recycler view that it has a fixed size
      recyclerView.setHasFixedSize(true);

      // Setup the layout manager
      switch(layoutType) {

          case 0:
              recyclerView.setLayoutManager(new LinearLayoutManager(this));
              break;

          case 1:
              recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
              break;

          default:
              recyclerView.setLayoutManager(new LinearLayoutManager(this));
              break;

      }

        layoutManager = recyclerView.getLayoutManager();

      // Specify the photo adapter
      photoAdapter = new Gallery175386.PhotoGridAdapter(this, thumbnailSize, this);

      // Item separation for grid layout
          if (layoutType == 1) {
              // Spacing is added only for the grid layout.
              recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
          }

      recyclerView.setAdapter(photoAdapter);
    }

    final LinearLayout adView = findViewById(R.id.contentAdLayout);
    // The banner is loaded at creation and again from onDelayedAdLoad.
    AdHelper.loadBanner(this, adView, AdConfig.AdPlacement.CONTENT);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    final LinearLayout adView = findViewById(R.id.contentAdLayout);
    AdHelper.loadBanner(this, adView, AdConfig.AdPlacement.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate, so the activity's receiver is released with it.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode,
                                         final String[] permissions,
                                         final int[] grantResults) {
    switch (requestCode) {
      // Resumes the wallpaper action for the index saved before the request. A denial, or an empty
      // result from a cancelled request, does nothing.
      case 2:
        if (grantResults.length > 0 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyWallpaper(selectedPosition);
        }
        return;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }


  /**
   * Binds thumbnails from the index file array, one cell per entry, each sized itemSize by
   * itemSize. Images come from the shared ImageCache, keyed by their asset path.
   */
  public static final class PhotoGridAdapter
          extends RecyclerView.Adapter {

      int thumbnailFilesArrayId = R.array.Gallery175386_photo_index_files;

      private final LayoutInflater inflater;
      private ImageCache imageCache = null;
      private int itemSize;
      Resources resources;
      String[] thumbnailFiles;
      private PhotoClickListener clickListener;

      public PhotoGridAdapter(final Context context, final int width, final PhotoClickListener clickListener) {
          super();
          inflater = LayoutInflater.from(context);
          this.imageCache = ImageCache.getInstance(context);
          resources = context.getResources();

          thumbnailFiles = resources.getStringArray(thumbnailFilesArrayId);

          itemSize = width;
          this.clickListener = clickListener;
      }

      @Override
      public final int getItemCount() { return thumbnailFiles.length; }

      @Override
      public final void onBindViewHolder(final RecyclerView.ViewHolder photoViewHolder, final int position) {
          PhotoViewHolder holder = (PhotoViewHolder) photoViewHolder;
          if (holder != null && holder.thumbnail != null) {

              // The asset path doubles as the cache key. The view's tag records the key being
              // bound, and it is cleared when the cache returns a drawable at once.
              final String key = "Gallery175386/gallery_861053_741887_175386/" + thumbnailFiles[position];
              final ImageLoadTask task = new ImageLoadTask(holder.thumbnail, key);
              holder.thumbnail.setTag(key);

              final BitmapDrawable drawable = imageCache.loadDrawable(key, task);

              if (drawable != null) {
                  holder.thumbnail.setImageDrawable(drawable);
                  holder.thumbnail.setTag(null);
              }
          }
      }

      @Override
      public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup,
                                                                final int viewType) {
          View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
          // Every holder gets the same square size and click listener, handed down from the
          // activity.
          return new PhotoViewHolder(view, itemSize, clickListener);
      }

      /**
       * Routes a tap to the listener as a photo open and builds the long-press menu. The menu's
       * group ids (1 wallpaper, 3 share) and item id (the adapter position) are what
       * onContextItemSelected decodes.
       */
      public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
          ImageView thumbnail = null;

          private PhotoClickListener clickListener;

          public PhotoViewHolder(final View view, final int size,
                                  final PhotoClickListener clickListener) {
              super(view);
              this.clickListener = clickListener;
              view.setOnClickListener(this);
              // The context menu listener is attached only when at least one menu action is
              // enabled.
              if (wallpaperEnabled || shareEnabled) {
                  view.setOnCreateContextMenuListener(this);
              }

              thumbnail = view.findViewById(R.id.thumbnail);
              if (thumbnail != null) {
                  // LinearLayout params assume the thumbnail sits inside a LinearLayout in the
                  // entry layout; size gives the square side in pixels.
                  thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
              }
          }

          @Override
          public final void onClick(final View v) {
            if (clickListener != null) {
              // getAdapterPosition gives the current position even after items move, and is passed
              // on unchanged.
              int position = getAdapterPosition();
              clickListener.openPhoto(position);
            }
          }

          @Override
          public final void onCreateContextMenu(final ContextMenu menu, final View v,
                                                 final ContextMenu.ContextMenuInfo info) {
            int position = getAdapterPosition();
            menu.setHeaderTitle(R.string.photo_context_menu_title);
            if (wallpaperEnabled) {
              menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
            }
            if (shareEnabled) {
              menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
          }
      }
  }

  /**
   * Inner class so it can read and reset the activity's wallpaperPending flag. A change broadcast
   * that follows one of this activity's wallpaper actions shows one success toast; other changes
   * are ignored.
   */
  private final class WallpaperChangeReceiver
      extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context,
            R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
            .show();
        wallpaperPending = false;
      }
    }
  }
}
