// Stand-in for Google Mobile Ads' MobileAds (the ads SDK is not available here): initializes nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static void initialize(Context context) {
    }
}
