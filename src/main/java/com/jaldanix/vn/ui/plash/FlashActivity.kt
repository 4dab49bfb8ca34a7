/*
 * Launch step that shows no layout: it starts Firebase Analytics, creates the shared AdsFlashUtils
 * instance and begins loading its interstitial, sets up the in-app interstitial, then hands off to
 * FlashMainActivity. MainActivity later shows the interstitial loaded here when it receives
 * show_ads.
 */
package com.jaldanix.vn.ui.plash

import android.content.Intent
import android.os.Bundle
import com.jaldanix.tiktokdownloadvideo.base.BaseActivity
import com.jaldanix.vn.R
import com.jaldanix.vn.utils.AdsFlashUtils
import com.jaldanix.vn.utils.AdsInAppUtils
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics

class FlashActivity :BaseActivity(){
    //================================================================================
    // override func
    //================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FirebaseAnalytics.getInstance(this)

        //get instance class ads Utils
        AdsFlashUtils.create()
        // create() has to run before sharedInstance(), and the unit id and listener are set before
        // loadInterstitialAd so the request is made with them.
        AdsFlashUtils.sharedInstance().let { ads ->
            //tạo intâd và config
            ads.interstitialAd = InterstitialAd(this)
            ads.interstitialAd?.adUnitId = getString(R.string.ads_full_open_app)
            ads.interstitialAd?.adListener = ads.createAdListener()
            ads.loadInterstitialAd()
        }

        //setup In App
        AdsInAppUtils.getSharedInstance().setupInterstitialAd(this)

        startActivity(Intent(this,FlashMainActivity::class.java))
        // Finishing keeps this screen out of the back stack, so Back from later screens never
        // returns to it.
        finish()
    }

}
