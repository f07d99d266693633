package android.app.wallpaper;

/**
 * Stand-in, for the tests only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16
 * class, which SDK 35 lacks, so WallpaperManager cannot load without it.
 */
public final class WallpaperDescription {
}
