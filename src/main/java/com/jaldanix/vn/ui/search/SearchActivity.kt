/*
 * Runs a search screen where typing fetches keyword suggestions and a submitted keyword fetches a
 * list of videos, above a mini player tied to a music service. Each edit sends a suggestion
 * request whose response goes through RecommendUtils into the suggestion list. Tapping a
 * suggestion, the search button or a matching key calls SearchUtils.search, and the answer returns
 * through onSearchSuccessful or onSearchFailed. Every one of these steps sets the visibility of
 * the same four views: suggestions, results, loading and empty. The service is bound in onResume
 * and unbound in onStop, and a picked video is handed to it before the player screen opens.
 */
package com.jaldanix.vn.ui.search

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.jaldanix.chiasenhac.net.VolleySingleton
import com.jaldanix.nativeadsbig.TemplateView
import com.jaldanix.tiktokdownloadvideo.base.BaseActivity
import com.jaldanix.vn.R
import com.jaldanix.vn.adapter.SuguestionAdapter
import com.jaldanix.vn.adapter.VideoAdapter
import com.jaldanix.vn.listener.OnSearchResult
import com.jaldanix.vn.listener.RecommendListener
import com.jaldanix.vn.model.VideoFromSearch
import com.jaldanix.vn.net.RecommendUtils
import com.jaldanix.vn.net.SearchUtils
import com.jaldanix.vn.service.MusicPlayerService
import com.jaldanix.vn.ui.player.PlayerActivity
import com.jaldanix.vn.utils.AdsInAppUtils
import com.jaldanix.vn.widget.PlayerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd

import java.util.ArrayList

/**
 * Acts as the listener for search answers, video taps and mini-player control taps, so the helpers
 * and adapters it creates call straight back into it.
 */
class SearchActivity : BaseActivity(), OnSearchResult, VideoAdapter.OnItemSearchClick, PlayerView.OnClickControlListener {

    lateinit var textWatcher: TextWatcher
    lateinit var videoAdapter: VideoAdapter
    /**
     * Stays null until the first onServiceConnected and is not cleared when the service
     * disconnects.
     */
    var musicPlayerService: MusicPlayerService? = null

    /**
     * Tapping the mini player's body, as opposed to its buttons, opens the full player screen.
     */
    override fun onClickControl() {
        startActivity(Intent(this, PlayerActivity::class.java))
    }
    /**
     * Set true on connect and false on disconnect; onStop passes it to unbindServicePlayMusic.
     */
    var mBound = false
    lateinit var recommenUtils: RecommendUtils
    lateinit var searchUtils: SearchUtils
    lateinit var suggestionAdapter: SuguestionAdapter
    /**
     * The cast below assumes the bound service returns a MusicServiceBinder; any other binder type
     * would throw ClassCastException.
     */
    val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            componentName: ComponentName,
            iBinder: IBinder
        ) {
            mBound = true
            val binder: MusicPlayerService.MusicServiceBinder =
                iBinder as MusicPlayerService.MusicServiceBinder
            musicPlayerService = binder.getService()

            if (musicPlayerService != null) {
                // Gives the service this screen's player view and its progress bar so the service
                // can drive them; the lookup works because binding only starts in onResume, after
                // setContentView.
                musicPlayerService!!.playerViewSearch = findViewById(R.id.playerViewSearch)
                musicPlayerService!!.pbControlSearch =
                    musicPlayerService!!.playerViewSearch!!.pbPlayerView()
            }
            musicPlayerService?.initDataSearchActivity()
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            mBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The interstitial appears only when the launching intent carries show_ads=true; both
        // callbacks are empty, so the screen sets itself up without waiting for the ad.
        if (intent != null && intent.getBooleanExtra("show_ads", false)) {
            AdsInAppUtils.getSharedInstance().showInterstitialAd(object : AdsInAppUtils.AdCloseListener{
                override fun onAdClose() {

                }

                override fun onAdFailed() {

                }

            })
        }

        setContentView(R.layout.activity_search)
        // Lets the content draw under the system bars; marginNavigationBar then offsets the root
        // so it clears the navigation bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        marginNavigationBar(findViewById<ConstraintLayout>(R.id.rootSearchActivity))
        findViewById<PlayerView>(R.id.playerViewSearch).setOnClickConTrolListener(
            this,
            this
        )

        // Searches with the tapped keyword itself, not with the text box content, and moves the
        // screen into its loading state.
        suggestionAdapter = SuguestionAdapter(this, object : SuguestionAdapter.OnSugestClickListener {
            override fun onClick(keyword: String) {
                hideKeyboard(this@SearchActivity)
                searchUtils.search(this@SearchActivity, keyword)
                findViewById<LinearLayout>(R.id.loadingView).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvRecommendSearch).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rvSearch).visibility = View.GONE
                findViewById<TextView>(R.id.emptyView).visibility = View.GONE
            }
        })
        findViewById<RecyclerView>(R.id.rvRecommendSearch).adapter = suggestionAdapter
        findViewById<RecyclerView>(R.id.rvRecommendSearch).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvRecommendSearch).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        videoAdapter = VideoAdapter(this, this)
        findViewById<RecyclerView>(R.id.rvSearch).adapter = videoAdapter
        findViewById<RecyclerView>(R.id.rvSearch).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvSearch).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The whole suggestion list is replaced on each answer, so suggestions from an older
        // keystroke vanish once a newer answer arrives.
        recommenUtils = RecommendUtils(this, object : RecommendListener {
            override fun onRecommendData(array_suggestion: ArrayList<String>) {
                // A late answer leaves the loading and empty views of a search alone.
                if (findViewById<RecyclerView>(R.id.rvRecommendSearch).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.loadingView).visibility =
                        View.GONE
                    findViewById<TextView>(R.id.emptyView).visibility = View.GONE
                }
                suggestionAdapter.list.clear()
                suggestionAdapter.list.addAll(array_suggestion)
                suggestionAdapter.notifyDataSetChanged()
            }
        })
        // Search answers come back through this activity's onSearchSuccessful and onSearchFailed,
        // because it passes itself on each search call.
        searchUtils = SearchUtils(this)

        findViewById<ImageButton>(R.id.btnBack).setOnClickListener(View.OnClickListener { onBackPressed() })
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Runs on every edit. Text of 20 or more characters, such as a 25-character query,
            // sends no request but still switches the views below. A failed request is ignored and
            // leaves the current suggestions in place.
            override fun afterTextChanged(s: Editable) {
                // Fetch search suggestions for short queries
                if (s.length < 20) {
                    // The query is URL-encoded, e.g. "lo fi" becomes "lo%20fi" and "r&b" "r%26b".
                    val url =
                        "http://suggestqueries.google.com/complete/search?client=toolbar&q=" + Uri.encode(s.toString())
                    val stringRequest = StringRequest(
                        Request.Method.GET,
                        url,
                        Response.Listener { response ->
                            recommenUtils.parseXML(
                                response
                            )
                        },
                        Response.ErrorListener { }
                    )
                    // Goes through the shared Volley request queue; parseXML runs on the response
                    // when it arrives.
                    VolleySingleton.getInstance(recommenUtils.context)!!
                        .requestQueue.add(stringRequest)
                }
                // An empty box hides the suggestions and shows the previous results again. Any
                // other text shows the suggestions and hides the results.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtSearch).text)) {
                    findViewById<RecyclerView>(R.id.rvRecommendSearch).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rvSearch).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.loadingView).visibility = View.GONE
                } else {
                    findViewById<RecyclerView>(R.id.rvRecommendSearch).visibility =
                        View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvSearch).visibility = View.GONE

                    findViewById<LinearLayout>(R.id.loadingView).visibility = View.GONE

                }
            }
        }
        findViewById<EditText>(R.id.edtSearch).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.edtSearch).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(
                view: View?,
                motionEvent: MotionEvent?
            ): Boolean {
                findViewById<EditText>(R.id.edtSearch).addTextChangedListener(
                    textWatcher
                )
                // Returning false leaves the touch unconsumed, so the EditText still handles focus
                // and cursor placement.
                return false
            }
        })

        // A key listener that handles both the coded actions and a hardware or soft Enter.
        findViewById<EditText>(R.id.edtSearch).setOnKeyListener(object :
            View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Search on codes 3 / 6 or on Enter pressed without Shift
                if ((keyCode == 3 || keyCode == 6 || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) && (event == null || !event.isShiftPressed)) {
                    // Whitespace counts as text, so "  " (length 2) is searched rather than
                    // rejected.
                    if (findViewById<EditText>(R.id.edtSearch).text.toString().length > 0) {
                        searchUtils.search(
                            this@SearchActivity,
                            findViewById<EditText>(R.id.edtSearch).text.toString()
                        )
                        findViewById<LinearLayout>(R.id.loadingView).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rvRecommendSearch).visibility =
                            View.GONE
                        hideKeyboard(this@SearchActivity)
                        findViewById<RecyclerView>(R.id.rvSearch).visibility = View.GONE
                        findViewById<TextView>(R.id.emptyView).visibility = View.GONE

                    } else {
                        showMessage(getString(R.string.empty_keyword))
                    }
                    // Consumes the matched key so the EditText does not process it too; Enter's
                    // key-up fails the ACTION_DOWN test and falls through to false.
                    return true
                }
                return false
            }
        })

        // Does the same checks and view changes as the key path, so both ways of submitting behave
        // alike.
        findViewById<ImageButton>(R.id.btnSearch).setOnClickListener {
            if (findViewById<EditText>(R.id.edtSearch).text.toString().length > 0) {
                searchUtils.search(
                    this@SearchActivity,
                    findViewById<EditText>(R.id.edtSearch).text.toString()
                )
                hideKeyboard(this@SearchActivity)
                findViewById<LinearLayout>(R.id.loadingView).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvRecommendSearch).visibility =
                    View.GONE
                findViewById<RecyclerView>(R.id.rvSearch).visibility = View.GONE
                findViewById<TextView>(R.id.emptyView).visibility = View.GONE
            } else {
                showMessage(getString(R.string.empty_keyword))
            }
        }
    }

    /**
     * Next, previous and toggle are forwarded to the service as action strings through
     * startActionService; this screen keeps no playback state.
     */
    override fun onNextClick() {
        startActionService("com.download.vn.action_next")
    }

    override fun onPriveClick() {
        startActionService("com.download.vn.action_prive")
    }

    override fun onResume() {
        super.onResume()
        // Binding on every resume pairs with the unbind in onStop; onServiceConnected then hands
        // the player view to the service again.
        bindService(connection)

        // The native ad view becomes visible once an ad loads and is hidden when it closes; before
        // that, its visibility comes from the layout.
        val native = findViewById<TemplateView>(R.id.nativeAdsView)
        var builder = AdLoader.Builder(this, getString(R.string.ads_native_id))
        builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
            override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
                native.setNativeAd(unifiedNativeAd)
            }
        })
        builder.withAdListener(object : AdListener() {
            override fun onAdClosed() {
                native.visibility = View.GONE
            }

            override fun onAdLoaded() {
                native.visibility = View.VISIBLE
            }
        }).build()


        // This loader is built after both the ad listener and the native-ad listener are set on
        // the builder, so it reports to both.
        val adLoader = builder.build()

        // Devices registered here receive test ads instead of live ads.
        val adRequestBuilder = AdRequest.Builder()
        adRequestBuilder.addTestDevice("1A20C90FDC026AA9B2C0A4A73B5C1224")
        adRequestBuilder.addTestDevice("F74AD9026D42EA34AB930C1A1A9AF770")
        adRequestBuilder.addTestDevice("B0624769956CCEF74F2CD6C3248BD7FB")
        adRequestBuilder.addTestDevice("E204ED17CDDBDEC96C8D3338FEFFDC57")
        adRequestBuilder.addTestDevice("03927C5CF99544CFF9F6FAED1A7A000D")
        adRequestBuilder.addTestDevice("55C9F5C50A5DAF87C56B0DE0306641F3")
        adRequestBuilder.addTestDevice("308FFFC34E29AACE93E08BF14906848F")
        adLoader.loadAd(adRequestBuilder.build())
    }

    /**
     * The results list stays hidden from when the search started, so only the empty view is left
     * showing.
     */
    override fun onSearchFailed(message: String) {
        findViewById<LinearLayout>(R.id.loadingView).visibility = View.GONE
        findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
    }

    /**
     * Replaces the adapter's whole list rather than appending to it; the keyword is not used here.
     */
    override fun onSearchSuccessful(list: ArrayList<VideoFromSearch>, keyword: String) {
        videoAdapter.listData.clear()
        videoAdapter.listData.addAll(list)
        videoAdapter.notifyDataSetChanged()
        findViewById<LinearLayout>(R.id.loadingView).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rvSearch).visibility = View.VISIBLE

        findViewById<TextView>(R.id.emptyView).visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        unbindServicePlayMusic(mBound, connection)
    }

    override fun onToggleClick() {
        startActionService("com.download.vn.action_togle")
    }

    /**
     * The picked video travels to the service as an extra whose key equals the action string;
     * startService keeps the service running apart from this screen's binding.
     */
    override fun onVideoClick(data: VideoFromSearch) {
        var intent = Intent(this, MusicPlayerService::class.java)
        intent.action = "com.download.vn.action_setdata_online"
        intent.putExtra("com.download.vn.action_setdata_online", data)
        startService(intent)
        // The player screen opens with show_ads=true, the same flag this screen reads in onCreate.
        var intent1 = Intent(this, PlayerActivity::class.java)
            .putExtra("show_ads", true)
        startActivity(intent1)
    }
}
