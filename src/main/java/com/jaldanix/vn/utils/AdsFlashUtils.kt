package com.jaldanix.vn.utils

import android.app.Activity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

import java.util.Arrays

class AdsFlashUtils {

    var adCloseListener: AdCloseListener? = null


    companion object {
        /**
         * The shared instance, made by create().
         */
        var adsUtils: AdsFlashUtils? = null

        fun create() {
            adsUtils = AdsFlashUtils()
        }

        fun sharedInstance(): AdsFlashUtils {
            return adsUtils!!
        }
    }

    interface AdCloseListener {
        fun onAdClose()
        fun onAdFailed()
    }

    var interstitialAd: InterstitialAd? = null

    /**
     * The load call is null-safe, so this does nothing until interstitialAd has been assigned.
     */
    fun loadInterstitialAd() {
        val testDeviceIds = ArrayList<String>()
        val testDeviceIdList = Arrays.asList(
            "5A8167409A32C7D3AB959286717678D3",
            "55ECB36F8A4DE2D4BD04AF5B9C6171B2",
            "1898043E9C40FB409D52C3DF62F075D4"
        )
        testDeviceIds.clear()
        testDeviceIds.addAll(testDeviceIdList)

        val configuration = RequestConfiguration.Builder()
            .setTestDeviceIds(testDeviceIds)
            .build()

        // The same test-device configuration is applied again before every request, not once at
        // startup.
        MobileAds.setRequestConfiguration(configuration)

        val adRequest = AdRequest.Builder().build()
        interstitialAd?.loadAd(adRequest)
    }


    fun createAdListener(): AdsFlashAdListener {
        return AdsFlashAdListener(this)
    }

    /**
     * Shows the loaded interstitial; without one the listener hears of the failure at once and a
     * load starts for the next time.
     */
    fun showAds(activity: Activity, adCloseListener: AdCloseListener?) {
        val interstitialAd = this.interstitialAd
        if (interstitialAd != null && interstitialAd.isLoaded) {
            isReload = false
            this.adCloseListener = adCloseListener
            interstitialAd.show()
        } else {
            adCloseListener?.onAdFailed()
            loadInterstitialAd()
        }
    }

    // Set once a failed load has been retried, so it is retried only once
    var isReload = false
}
