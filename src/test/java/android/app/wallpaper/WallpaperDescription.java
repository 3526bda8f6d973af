package android.app.wallpaper;

/**
 * Test host only: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class in a method
 * signature, and the SDK 35 runtime lacks it, so the shadow could not load without this empty one.
 */
public final class WallpaperDescription {
}
