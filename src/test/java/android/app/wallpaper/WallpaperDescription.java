// Part of the host, not of the app: Robolectric 4.18.1's wallpaper shadow names this Android 16
// class, which android-all 15 lacks, so WallpaperManager.getInstance fails without it.
package android.app.wallpaper;

public class WallpaperDescription {
}
