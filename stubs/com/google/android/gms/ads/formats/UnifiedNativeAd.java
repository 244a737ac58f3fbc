// Stand-in for the ad SDK's native ad (no registry here serves the ad SDK): a type only, as no ad
// is ever loaded.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
