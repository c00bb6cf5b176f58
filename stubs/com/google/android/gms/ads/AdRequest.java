package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads (not served by any registry): an ad request (no targeting).
public class AdRequest {
    AdRequest() {
    }

    /** The SDK-internal form of the request that the app-open loader passes on. */
    public AdRequest a() {
        return this;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
