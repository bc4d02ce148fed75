/* Stand-in for Google Mobile Ads, an ad service that can't be had here: nothing to set up. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
