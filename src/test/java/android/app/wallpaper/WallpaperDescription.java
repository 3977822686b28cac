package android.app.wallpaper;

/** Robolectric 4.18.1 shadows WallpaperManager with a method taking this SDK 36 class, which android-all 35 lacks. */
public final class WallpaperDescription {
}
