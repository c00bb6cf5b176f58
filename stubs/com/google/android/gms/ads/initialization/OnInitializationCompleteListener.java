package com.google.android.gms.ads.initialization;

// Stand-in for Google Mobile Ads (not served by any registry).
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
