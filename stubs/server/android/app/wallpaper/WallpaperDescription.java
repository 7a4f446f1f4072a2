// Stand-in for an Android 16 platform class that Robolectric 4.18.1's wallpaper shadow names in
// its method signatures; SDK 35's android-all lacks it, and without it WallpaperManager can't load.
package android.app.wallpaper;

public final class WallpaperDescription {
}
