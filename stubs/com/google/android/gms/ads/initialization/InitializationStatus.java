package com.google.android.gms.ads.initialization;

// Stand-in for Google Mobile Ads (not served by any registry): the status passed on start-up.
public interface InitializationStatus {
}
