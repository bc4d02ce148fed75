/* Stand-in for Google Mobile Ads' AdRequest. See InterstitialAd in stubs/. */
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
