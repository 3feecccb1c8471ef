package android.app.wallpaper;

/**
 * For the host only: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which the
 * SDK 35 jar lacks, so without it the wallpaper manager can't load under the tests.
 */
public final class WallpaperDescription {
}
