/*
 * Home screen that binds to the music service while visible, gives it the on-screen mini player
 * view, shows a native ad, and routes its buttons to search, the library, the store pages and the
 * full player. Binding is requested in onResume and released in onStop, and the connection
 * callbacks keep mBound current so the unbind helper knows whether a binding is live. Taps on the
 * player's controls become action strings passed to startActionService. When started with the
 * show_ads extra, it also shows the interstitial that the launch screen prepared. Back must be
 * pressed twice within two seconds to leave.
 */
package com.jaldanix.vn.ui.main

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldanix.tiktokdownloadvideo.base.BaseActivity
import com.jaldanix.vn.R
import com.jaldanix.vn.service.MusicPlayerService
import com.jaldanix.vn.ui.search.SearchActivity
import com.jaldanix.vn.ui.player.PlayerActivity
import com.jaldanix.vn.utils.AdsFlashUtils
import com.jaldanix.vn.widget.PlayerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), PlayerView.OnClickControlListener {

    //================================================================================
    // Properties & Variable
    //================================================================================

    private var musicPlayerService: MusicPlayerService? = null
    // Set true in onServiceConnected and false in onServiceDisconnected, and passed to the unbind
    // helper in onStop.
    private var mBound: Boolean = false
    // Time in milliseconds of the last back press; starting at 0 means the first press always
    // shows the toast, because 0 + 2000 is far below the current clock.
    private var back_pressed: Long = 0
    //================================================================================
    // Listen&Event
    //================================================================================

    private val connection = object : ServiceConnection {
        // Only clears the flag, so a later onStop passes false to the unbind helper.
        override fun onServiceDisconnected(arg0: ComponentName) {
            mBound = false
        }

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast assumes the binder comes from MusicPlayerService; any other IBinder type
            // would throw ClassCastException here.
            val binder = service as MusicPlayerService.MusicServiceBinder
            musicPlayerService = binder.getService()
            mBound = true
            // The views are assigned before initDataMainActivity runs so they are already set when
            // that call uses the service.
            musicPlayerService?.apply {
                this.mainPlayerView = playerViewMain
                this.pbControlMain = playerViewMain.pbPlayerView()
            }
            musicPlayerService?.initDataMainActivity()
        }
    }

    //================================================================================
    // Override Method
    //================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        // FlashMainActivity starts this screen with show_ads set to true, so the interstitial
        // loaded by FlashActivity is shown on that first entry.
        super.onCreate(savedInstanceState)
        //if activity call after show ads
        if(intent.getBooleanExtra("show_ads",false)) {
            // Both callbacks are empty, so the activity does not wait for the ad and goes straight
            // on to build its layout.
            AdsFlashUtils.sharedInstance().showAds(this, object : AdsFlashUtils.AdCloseListener {
                override fun onAdClose() {

                }

                override fun onAdFailed() {
                }
            })

        }
        // Must come before the synthetic view references below (nativeAdsView, playerViewMain, the
        // buttons), which are looked up in this layout.
        setContentView(R.layout.activity_main)

        //let the layout extend behind the system bars
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        //config ads
        val templateView = nativeAdsView
        // The ad unit id comes from resources; when an ad arrives it is drawn into the template
        // view, and the listener below controls whether that view is shown.
        val adLoader = AdLoader.Builder(this, getString(R.string.ads_native_id))
            .forUnifiedNativeAd { unifiedNativeAd ->
                templateView.setNativeAd(unifiedNativeAd)
            }
            .withAdListener(object : AdListener() {
                // Hides the template so no empty ad space remains after the ad is closed.
                override fun onAdClosed() {
                    templateView.visibility = View.GONE
                }

                // The template is only made visible once an ad has actually loaded.
                override fun onAdLoaded() {
                    templateView.visibility = View.VISIBLE
                }

            })
            .build()

        // Each addTestDevice call registers one device id so that device receives test ads instead
        // of live ones.
        adLoader.loadAd(AdRequest.Builder().apply {
            addTestDevice("1A20C90FDC026AA9B2C0A4A73B5C1224")
            addTestDevice("B0624769956CCEF74F2CD6C3248BD7FB")
            addTestDevice("E204ED17CDDBDEC96C8D3338FEFFDC57")
            addTestDevice("03927C5CF99544CFF9F6FAED1A7A000D")
            addTestDevice("55C9F5C50A5DAF87C56B0DE0306641F3")
            addTestDevice("308FFFC34E29AACE93E08BF14906848F")
            addTestDevice("9F10B95D3130ED61C82C7D7D9E4DA1C6")
            addTestDevice("F74AD9026D42EA34AB930C1A1A9AF770")

        }.build())

        //config margin layout when navigation bar show
        val marginLayout = findViewById<ConstraintLayout>(R.id.rootMain)
        marginNavigationBar(marginLayout)

        //Button on click event
        btnSearchOnline.setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }

        // show library
        btnLibrary.setOnClickListener {
            startActivity(Intent(this, LibraryActivity::class.java))
        }

        //rate the app
        btnRating.setOnClickListener {

            // The market scheme opens the store app directly on this app's own package, and
            // NO_HISTORY keeps the store screen out of the back stack after the user leaves it.
            val uri = Uri.parse("market://details?id=$packageName")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            // If no app handles the market scheme, startActivity throws ActivityNotFoundException,
            // and the catch opens the same page as a web URL built by appending the package name.
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {

                // If Play Store is not installed
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(this.getString(R.string.url_head_market_detail)
                            + packageName)).addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                startActivity(intent)
            }

        }

        //show more apps of the developer on google play
        btnMoreApp.setOnClickListener {
            // Same store-then-web pattern as the rating button, but both URLs come whole from
            // resources and point to the developer's page.
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(this.getString(R.string.url_developer_market))
                ).addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // if Play Store is not installed,
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(this.getString(R.string.url_network_developer_market))
                ).addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                startActivity(intent)
            }
        }

        //Config setOnClickListener for playerview
        playerViewMain.setOnClickConTrolListener(this, this)
        getSharedPreferences("kotlincodes", Context.MODE_PRIVATE)
    }

    // Binding on every resume lets the service reconnect to this screen's player view each time
    // the screen returns to the front.
    override fun onResume() {
        bindService(connection)
        super.onResume()
    }

    // Releases the binding whenever the screen is no longer visible, using mBound to tell the
    // helper whether a connection exists.
    override fun onStop() {
        unbindServicePlayMusic(mBound, connection)
        super.onStop()
    }

    // Example: a press at 10000 ms stores 10000; a second press at 11500 ms passes because 12000 >
    // 11500 and the screen closes; a press at 12500 ms would show the toast again instead.
    override fun onBackPressed() {
        // if double click return
        //else show toast
        if (back_pressed + 2000 > System.currentTimeMillis()) super.onBackPressed()
        else Toast.makeText(
            baseContext, getString(R.string.double_press_to_exit),
            Toast.LENGTH_SHORT
        ).show()
        // Updated after either branch, so every press starts a fresh two-second window.
        back_pressed = System.currentTimeMillis()
    }

    //================================================================================
    // Implement ClickControlListener interface method
    //================================================================================

    override fun onToggleClick() {
        // Each player control is mapped to one fixed action string and passed to
        // startActionService.
        startActionService("com.download.vn.action_togle")
    }

    override fun onPriveClick() {
        startActionService("com.download.vn.action_prive")
    }

    override fun onNextClick() {
        startActionService("com.download.vn.action_next")
    }

    override fun onClickControl() {
        // Tapping the body of the mini player, rather than a control button, opens the full player
        // screen.
        startActivity(Intent(this, PlayerActivity::class.java))
    }
}
