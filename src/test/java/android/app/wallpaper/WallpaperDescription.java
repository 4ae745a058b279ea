// Test host patch, not app code: Robolectric 4.18.1's WallpaperManager shadow names this Android 16
// class in its method signatures, and the SDK 35 android-all jar lacks it, so WallpaperManager
// could not load under the host. Nothing calls it.
package android.app.wallpaper;

/**
 * Needs no members, because resolving the type is all that class loading asks of it.
 */
public final class WallpaperDescription {
}
