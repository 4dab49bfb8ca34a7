/*
 * Passes interstitial events back to an AdsFlashUtils. On close it notifies that object's close
 * listener and loads the next ad.
 */
package com.jaldanix.vn.utils

import android.util.Log

import com.google.android.gms.ads.AdListener

class AdsFlashAdListener(private val utils: AdsFlashUtils) : AdListener() {
    override fun onAdClosed() {
        utils.let {
            it.adCloseListener?.onAdClose()
            utils.loadInterstitialAd()
        }
    }

    override fun onAdFailedToLoad(i: Int) {
        Log.e("ADs", "failed $i")
        utils.let {
            // isReload is cleared only by a successful showAds, so later failures just log.
            if (!it.isReload) {
                it.isReload = true
                utils.loadInterstitialAd()
            }
        }
    }
}
