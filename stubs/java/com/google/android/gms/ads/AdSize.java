package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize, used so the app builds and runs under
 * Robolectric. Only the banner size the app asks for.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
