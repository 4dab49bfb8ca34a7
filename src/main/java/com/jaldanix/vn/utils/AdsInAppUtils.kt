/*
 * Holds one lazily created interstitial ad and its reload rules. setupInterstitialAd must run
 * first: it builds the ad, attaches a listener and starts a load. showInterstitialAd shows a
 * loaded ad and remembers the caller's close listener, which the attached listener calls on close
 * before loading the next ad. If no ad is ready, it reports failure at once and starts a load.
 */
package com.jaldanix.vn.utils

import android.content.Context


import com.jaldanix.vn.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

class AdsInAppUtils {

    var adCloseListener: AdCloseListener? = null


    companion object {
        var adsUtils: AdsInAppUtils? = null
        /**
         * Creates the shared instance on first call and returns the same one afterwards.
         */
        fun getSharedInstance(): AdsInAppUtils {
            if (adsUtils == null) {
                adsUtils = AdsInAppUtils()
            }
            return adsUtils!!
        }
    }

    interface AdCloseListener {
        fun onAdClose()
        fun onAdFailed()
    }

    var interstitialAd: InterstitialAd? = null

    fun loadInterstitialAd() {
        val testDeviceIds = ArrayList<String>()
        // These device ids are registered as test devices on every request.
        val testDeviceIdList = listOf(
            "5A8167409A32C7D3AB959286717678D3",
            "55ECB36F8A4DE2D4BD04AF5B9C6171B2",
            "1898043E9C40FB409D52C3DF62F075D4"
        )
        testDeviceIds.clear()
        testDeviceIds.addAll(testDeviceIdList)

        val configuration = RequestConfiguration.Builder()
            .setTestDeviceIds(testDeviceIds)
            .build()

        // The global request configuration is set again before each load.
        MobileAds.setRequestConfiguration(configuration)

        val adRequest = AdRequest.Builder().build()
        // Until setupInterstitialAd has created the ad this is null, and no request is sent.
        interstitialAd?.loadAd(adRequest)
    }


    // Set once a failed load has been retried, so it is retried only once
    var isReload = false


    fun setupInterstitialAd(context: Context) {
        interstitialAd = InterstitialAd(context)
        interstitialAd?.adUnitId = context.getString(R.string.ads_full)
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdClosed() {
                adCloseListener?.onAdClose()
                loadInterstitialAd()
            }

            // A failed load is retried once. isReload is cleared only when an ad is shown, so
            // back-to-back failures stop reloading until then.
            override fun onAdFailedToLoad(i: Int) {
                if (!isReload) {
                    isReload = true
                    loadInterstitialAd()
                }
            }
        }
        loadInterstitialAd()
    }

    fun showInterstitialAd(adCloseListener: AdCloseListener?) {
        val interstitialAd = this.interstitialAd
        if (interstitialAd != null && interstitialAd.isLoaded) {
            // Re-arms the single retry for the loads that follow this show.
            isReload = false
            // Kept so onAdClosed can reach this caller; it stays set after the ad closes.
            this.adCloseListener = adCloseListener
            interstitialAd.show()
        } else {
            adCloseListener?.onAdFailed()
            loadInterstitialAd()
        }
    }
}
