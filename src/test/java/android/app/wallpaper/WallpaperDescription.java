package android.app.wallpaper;

/**
 * Test-side stand-in: Robolectric 4.18.1's wallpaper shadow names this API 36 class, which the
 * SDK 35 jar lacks, so WallpaperManager could not load without it.
 */
public final class WallpaperDescription {
}
