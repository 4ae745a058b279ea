/*
 * Exercises sharing and wallpaper setting from the context menus of the grid and the viewer, and
 * the content provider that serves bundled assets. Share and set-as intents both arrive wrapped in
 * a chooser, which chosen() unwraps and checks. A shared photo is addressed as PROVIDER + PHOTOS +
 * file name, and the tests expect zero-based grid position n to be photo_0(n+1).jpg. The wallpaper
 * tests first grant or withhold WRITE_EXTERNAL_STORAGE. They then check the numbered copies, the
 * request with code 2 and its rationale dialog, and the direct fallback when no set-as app exists.
 */
package com.mivorio.dev741887.app861053;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import static com.mivorio.dev741887.app861053.AppTestSupport.chooseContextItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareWallpaperTest {
  /**
   * Content uri prefix of the app's FileAssetProvider; the path after it is an asset path, so
   * PROVIDER + p serves the same bytes as asset(p).
   */
  private static final String PROVIDER =
      "content://com.mivorio.dev741887.app861053.provider.FileAssetProvider/";
  /**
   * Asset folder of the gallery photos, relative to the assets root; the same string builds both
   * the provider uris and the asset() reads.
   */
  private static final String PHOTOS = "Gallery175386/gallery_861053_741887_175386/";

  private Context context;

  @Before
  public void setUp() {
    // The application context, shared by the asset reads, the content resolver and the permission
    // grants on the shadow application.
    context = RuntimeEnvironment.getApplication();
  }

  private Gallery175386 startGallery() {
    return Robolectric.setupActivity(Gallery175386.class);
  }

  private static View gridItem(final Gallery175386 gallery, final int position) {
    // getChildAt indexes attached child views, not adapter positions, so this only reaches items
    // already laid out; the tests use positions 0 to 2.
    return ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position);
  }

  private byte[] asset(final String path) throws Exception {
    try (InputStream in = context.getAssets().open(path)) {
      // The whole asset is read, because the provider output and the wallpaper copies must match
      // it byte for byte.
      return in.readAllBytes();
    }
  }

  private static Intent chosen(final Intent chooser, final String action) {
    // The visible start must be a chooser; the real intent is its EXTRA_INTENT, whose action is
    // checked before it is returned.
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    final Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(action, intent.getAction());
    return intent;
  }

  @Test
  public void shareFromGridContextMenuOffersProviderUri() {
    final Gallery175386 gallery = startGallery();
    // Grid position 1 is the second photo, so the stream must point at photo_02.jpg.
    chooseContextItem(gridItem(gallery, 1), R.string.photo_context_menu_share);

    final Intent send = chosen(shadowOf(gallery).getNextStartedActivity(), Intent.ACTION_SEND);
    assertEquals(Uri.parse(PROVIDER + PHOTOS + "photo_02.jpg"),
        send.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void shareFromViewerContextMenuOffersTheCurrentPhoto() {
    // index_position 2 opens the viewer on the third photo; its page is looked up under key 2 in
    // the adapter's map of weak fragment references.
    final Gallery175386_Content viewer = Robolectric.buildActivity(Gallery175386_Content.class,
        new Intent(context, Gallery175386_Content.class).putExtra("index_position", 2))
        .setup().get();
    final View photo = viewer.adapter.fragments.get(2).get().getView().findViewById(R.id.photo);
    chooseContextItem(photo, R.string.photo_context_menu_share);

    final Intent send = chosen(shadowOf(viewer).getNextStartedActivity(), Intent.ACTION_SEND);
    assertEquals(Uri.parse(PROVIDER + PHOTOS + "photo_03.jpg"),
        send.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void providerServesAssetsAndRefusesMissingOnes() throws Exception {
    final ContentResolver resolver = context.getContentResolver();
    final Uri uri = Uri.parse(PROVIDER + PHOTOS + "photo_02.jpg");
    final byte[] photo = asset(PHOTOS + "photo_02.jpg");

    // With a null projection, the row must carry the display name in column 0, a size column found
    // by name, the MIME type in column 2 and the file name again in column 3.
    try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
      assertTrue(cursor.moveToFirst());
      assertEquals("photo_02.jpg", cursor.getString(0));
      // The reported size must equal the asset's byte count.
      assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
      assertEquals("image/jpeg", cursor.getString(2));
      assertEquals("photo_02.jpg", cursor.getString(3));
    }
    assertEquals("image/jpeg", resolver.getType(uri));
    try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r")) {
      assertArrayEquals(photo, fd.createInputStream().readAllBytes());
    }
    try (AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(uri, "image/*", null)) {
      assertArrayEquals(photo, fd.createInputStream().readAllBytes());
    }
    // The provider accepts no writes: insert gives null, and update and delete report zero rows.
    assertNull(resolver.insert(uri, new ContentValues()));
    assertEquals(0, resolver.update(uri, new ContentValues(), null, null));
    assertEquals(0, resolver.delete(uri, null, null));

    final Uri missing = Uri.parse(PROVIDER + PHOTOS + "missing.jpg");
    final FileNotFoundException e = assertThrows(FileNotFoundException.class,
        () -> resolver.openAssetFileDescriptor(missing, "r"));
    // The message format is pinned: "Unable to open file " followed by the full uri.
    assertEquals("Unable to open file " + missing, e.getMessage());
    assertThrows(FileNotFoundException.class,
        () -> resolver.openTypedAssetFileDescriptor(missing, "image/*", null));
    // A query for a missing file still returns a cursor, but it has only three columns and no size
    // column, so getColumnIndex gives -1.
    try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
      assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
      assertEquals(3, cursor.getColumnCount());
    }
  }

  @Test
  public void wallpaperWritesNumberedCopiesAndOffersSetAs() throws Exception {
    // Because the permission is granted up front, the test expects each tap to write its copy at
    // once, with no request in between.
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    final Gallery175386 gallery = startGallery();
    // Copies land in a fixed folder under the public Pictures directory.
    final File folder = new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES), "Momoland Wallpaper HD");

    // Grid item 0 is photo_01.jpg, and the first copy is named wallpaper.jpg.
    chooseContextItem(gridItem(gallery, 0), R.string.photo_context_menu_wallpaper);
    assertArrayEquals(asset(PHOTOS + "photo_01.jpg"),
        Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
    final Intent attach = chosen(shadowOf(gallery).getNextStartedActivity(),
        Intent.ACTION_ATTACH_DATA);
    // The set-as data must be a content uri carrying both read and write grants; the mask ignores
    // any other flags on the intent.
    assertEquals("content", attach.getData().getScheme());
    final int grants =
        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
    assertEquals(grants, attach.getFlags() & grants);

    // A second save doesn't overwrite: while wallpaper.jpg exists, the next copy is wallpaper1.jpg
    // and holds photo_03's bytes.
    chooseContextItem(gridItem(gallery, 2), R.string.photo_context_menu_wallpaper);
    assertArrayEquals(asset(PHOTOS + "photo_03.jpg"),
        Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
  }

  @Test
  public void viewerAsksForStoragePermissionAndTheGrantCarriesOn() {
    final Gallery175386_Content viewer = Robolectric.setupActivity(Gallery175386_Content.class);
    shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
    // Without the grant, the viewer asks for the permission with request code 2, the same code the
    // grid uses.
    assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
    // Clearing the record ensures the chooser checked below can only have been started by the
    // permission result.
    shadowOf(viewer).clearNextStartedActivities();

    // Robolectric doesn't answer permission requests itself, so the test grants the permission and
    // then delivers the result by hand with the same code 2.
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    viewer.onRequestPermissionsResult(2,
        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        new int[] {PackageManager.PERMISSION_GRANTED});
    chosen(shadowOf(viewer).getNextStartedActivity(), Intent.ACTION_ATTACH_DATA);
  }

  @Test
  public void gridShowsRationaleBeforeAskingAgain() {
    final Gallery175386 gallery = startGallery();
    // With the rationale flag set, each tap must show the rationale dialog before any request is
    // made.
    shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
    // The first pass taps the negative button, which must not request the permission; the
    // assertNull at the top of the second pass checks this. The second pass taps the positive
    // button.
    for (final int button : new int[] {DialogInterface.BUTTON_NEGATIVE,
        DialogInterface.BUTTON_POSITIVE}) {
      assertNull(shadowOf(gallery).getLastRequestedPermission());
      chooseContextItem(gridItem(gallery, 0), R.string.photo_context_menu_wallpaper);
      final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      assertEquals(context.getString(R.string.file_save_permission_request),
          ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
      dialog.getButton(button).performClick();
      // Idling the main looper runs the queued click handling before the next check.
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Only the positive button leads to a request, and it uses code 2.
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
  }

  @Test
  public void withoutSetAsAppTheWallpaperIsSetDirectlyAndToastedOnce() {
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // checkActivities(true) makes starting the set-as chooser fail, so the code is expected to set
    // the wallpaper itself through WallpaperManager.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    final Gallery175386 gallery = startGallery();

    chooseContextItem(gridItem(gallery, 1), R.string.photo_context_menu_wallpaper);
    // The shadow WallpaperManager keeps the system bitmap once one has been set.
    assertNotNull(shadowOf(WallpaperManager.getInstance(context))
        .getBitmap(WallpaperManager.FLAG_SYSTEM));
    // Two ACTION_WALLPAPER_CHANGED broadcasts must still produce only one success toast.
    context.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    context.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    // Broadcasts are delivered on the main looper, so it is idled before the toasts are counted.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ShadowToast.shownToastCount());
    assertEquals(context.getString(R.string.wallpaper_set_successfully),
        ShadowToast.getTextOfLatestToast());
  }
}
