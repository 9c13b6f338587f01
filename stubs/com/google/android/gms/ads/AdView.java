// Stand-in for Google Mobile Ads' banner AdView (the ads SDK is not available here): a plain view
// that never loads an ad, so its listener never reports one loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Real AdView requests a banner here.
     */
    public void loadAd(AdRequest request) {
    }
}
