/*
 * Stand-in for Google's native ad template view (not served by any registry here): a plain frame
 * that shows a native ad's headline in a UnifiedNativeAdView. See README.
 */
package com.jaldanix.nativeadsbig;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class TemplateView extends FrameLayout {
    private final UnifiedNativeAdView adView;
    private final TextView headline;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adView = new UnifiedNativeAdView(context);
        headline = new TextView(context);
        adView.addView(headline);
        adView.setHeadlineView(headline);
        addView(adView);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        headline.setText(nativeAd.getHeadline());
        adView.setNativeAd(nativeAd);
    }
}
