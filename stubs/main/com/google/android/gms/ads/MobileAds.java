// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served here): not the real library.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Set once initialize has been called; nothing else happens. */
    public static boolean initialized;

    public static void initialize(Context context, String applicationCode) {
        // Only sets a flag; the real SDK starts up.
        initialized = true;
    }
}
