// Stand-in for Google Mobile Ads' AdRequest (the ads SDK is not available here; no ad ever loads).
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
