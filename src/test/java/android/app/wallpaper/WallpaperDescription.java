package android.app.wallpaper;

/**
 * Test host only: Robolectric 4.18.1's wallpaper shadow names this API 36 class in its method
 * signatures, so on the SDK 35 it runs here WallpaperManager can't load without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
