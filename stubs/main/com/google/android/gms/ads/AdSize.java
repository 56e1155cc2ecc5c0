// Stand-in for Google Mobile Ads' AdSize (play-services-ads is not served here): not the real library.
package com.google.android.gms.ads;

public class AdSize {

    /** The standard banner, 320x50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    // in dp
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
