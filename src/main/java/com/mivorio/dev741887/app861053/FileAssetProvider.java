/*
 * Serves files bundled in the app's assets to other apps through content URIs. Each operation
 * turns the URI path into an asset path by dropping the leading slash, so "/dir/a.jpg" opens the
 * asset "dir/a.jpg". The open calls hand back asset file descriptors, and query returns a one-row
 * cursor with name, optional size, MIME type and data columns. Writes are not supported: insert,
 * update and delete change nothing, and every type is reported as JPEG.
 */
package com.mivorio.dev741887.app861053;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provides access to files stored in the assets directory.
 */
 
public class FileAssetProvider extends ContentProvider {
  /**
   * Set once in onCreate and read by every open and query call afterwards.
   */
  private AssetManager assetManager;

  /**
   * Builds the message for every FileNotFoundException from the shared string resource, with the
   * URI filled in, so both open paths fail with the same text.
   */
  private static String buildErrorMessage(final Uri uri) {
    return MivorioApplication.getInstance()
        .getString(R.string.unable_to_open_file, uri);
  }

  @Override
  public int delete(final Uri uri,
                    final String selection,
                    final String[] selectionArgs) {
    // Nothing can be removed from assets, so zero rows are reported.
    return 0;
  }

  @Override
  public String getType(final Uri uri) {
    // The same MIME type is returned for any URI, whatever the asset's real format.
    return "image/jpeg";
  }

  @Override
  public Uri insert(final Uri uri, final ContentValues values) {
    return null;
  }

  @Override
  public boolean onCreate() {
    // The provider is created before it serves requests, so the asset manager is ready before any
    // open or query call uses it.
    assetManager = getContext().getAssets();
    return true;
  }

  @Override
  public AssetFileDescriptor openAssetFile(final Uri uri,
                                           final String mode) throws
      FileNotFoundException {
    // An empty or null path gives a null asset path. Otherwise substring(1) drops the leading
    // slash of the URI path.
    final String resourcePath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath()
        .substring(1);
    if (resourcePath == null) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
    try {
      // openFd only works for assets stored uncompressed in the package; a compressed asset throws
      // IOException here, which is reported as FileNotFoundException.
      return assetManager.openFd(resourcePath);
    } catch (IOException e) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
  }

  @Override
  public ParcelFileDescriptor openFile(final Uri uri,
                                       final String mode) {
    // Plain file descriptors are not offered; callers get data through openAssetFile or
    // openTypedAssetFile.
    return null;
  }

  @Override
  public AssetFileDescriptor openTypedAssetFile(final Uri uri,
                                                final String mimeTypeFilter,
                                                final Bundle opts) throws
      FileNotFoundException {
    // Same path mapping as openAssetFile; the MIME filter and options are not consulted.
    final String resourcePath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath()
        .substring(1);
    if (resourcePath == null) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
    try {
      return assetManager.openFd(resourcePath);
    } catch (IOException e) {
      throw new FileNotFoundException(buildErrorMessage(uri));
    }
  }

  /**
   * Projection, selection and sort order are ignored: the cursor always has one row describing the
   * asset named by the URI.
   */
  @Override
  public Cursor query(final Uri uri, final String[] projection,
                      final String selection,
                      final String[] selectionArgs,
                      final String sortOrder) {

    final String resourcePath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath()
        .substring(1);
    // Length stays 0 when the path is empty, the asset cannot be opened, or it has no known
    // length; zero then drops the size column below.
    long length = 0;
    if (resourcePath != null) {
      try {
        final AssetFileDescriptor resourceFd = assetManager.openFd(resourcePath);
        if (resourceFd != null) {
          length = resourceFd.getLength();
          try {
            // The descriptor is opened only to read its length, so it is closed at once and a
            // close failure is ignored.
            resourceFd.close();
          } catch (IOException ex) {
            // Do nothing
          }
        }
      } catch (IOException ex2) {
        // Do nothing
      }
    }
    // With a known length the columns are name, size, MIME type and data; otherwise the size
    // column is left out.
    String[] fields = length == 0 ?
        new String[]{
        OpenableColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATA} :
        new String[]{
            OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATA};
    final MatrixCursor cursor = new MatrixCursor(fields);
    // The row matches the chosen columns in order. For a URI ending in "a.jpg" with a length of
    // 5000, the row is "a.jpg", 5000, "image/jpeg", "a.jpg".
    Object[] row = length == 0 ?
        new Object[]{
            uri.getLastPathSegment(),
            "image/jpeg",
            uri.getLastPathSegment()} :
        new Object[]{
            uri.getLastPathSegment(),
            length, "image/jpeg",
            uri.getLastPathSegment()};
    cursor.addRow(row);

    return cursor;
  }

  @Override
  public int update(final Uri uri, final ContentValues values,
                    final String selection, final String[] selectionArgs) {
    return 0;
  }
}
