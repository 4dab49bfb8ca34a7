/*
 * Passes each loaded unified native ad straight to the template view for display.
 */
package com.jaldanix.vn.ui.player

import com.jaldanix.nativeadsbig.TemplateView
import com.google.android.gms.ads.formats.UnifiedNativeAd

class NativeAdLoadedListener(private val nativeAdsView: TemplateView) : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
        nativeAdsView.setNativeAd(ad)
    }
}
