/*
 * Ad listener for a native ad view. It hides the view when the ad closes, and on load plays a
 * single 300 ms bounce-in, making the view visible only as the animation starts.
 */
package com.jaldanix.vn.ui.player

import android.animation.Animator
import android.view.View
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.jaldanix.nativeadsbig.TemplateView
import com.google.android.gms.ads.AdListener

class NativeAdListener(private val nativeAdsView: TemplateView) : AdListener() {
    override fun onAdClosed() {
        nativeAdsView.visibility = View.GONE
    }

    override fun onAdLoaded() {
        YoYo.with(Techniques.BounceIn)
            .duration(300)
            .onStart(object : YoYo.AnimatorCallback {
                override fun call(animator: Animator) {
                    nativeAdsView.visibility = View.VISIBLE
                }
            }).repeat(0).playOn(nativeAdsView)
    }
}
