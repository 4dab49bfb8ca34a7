/*
 * Checks SearchActivity against StandInServer: suggestions while typing, searching by button and
 * by Enter, empty and failed searches, playing a tapped result in MusicPlayerService, and results
 * that cannot be played. setUp calls AppHost.useStandIn, makes a ServiceHost and opens search
 * through the main screen's button. type() waits for the Volley request the text starts, and
 * searchFor also waits for the loading view to appear and then disappear. Tests that point the
 * site property elsewhere restore it with useStandIn in a finally block, so later tests still
 * reach StandInServer.
 */
package com.jaldanix.vn

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.RequestQueue
import com.jaldanix.chiasenhac.net.VolleySingleton
import com.jaldanix.vn.AppHost.app
import com.jaldanix.vn.AppHost.idleUntil
import com.jaldanix.vn.AppHost.launch
import com.jaldanix.vn.AppHost.nextStarted
import com.jaldanix.vn.model.VideoFromSearch
import com.jaldanix.vn.service.MusicPlayerService
import com.jaldanix.vn.ui.main.MainActivity
import com.jaldanix.vn.ui.player.PlayerActivity
import com.jaldanix.vn.ui.search.SearchActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import standin.StandInServer

import java.io.File
import java.nio.file.Files

/** Suggestions, search and online play, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var host: AppHost.ServiceHost
    private lateinit var search: SearchActivity

    @Before
    fun setUp() {
        AppHost.useStandIn()
        host = AppHost.ServiceHost()
        val main = launch(MainActivity::class.java)
        main.findViewById<Button>(R.id.btnSearchOnline).performClick()
        // Launched with the intent the main screen started, so its extras arrive.
        search = launch(SearchActivity::class.java, nextStarted())
    }

    private fun rv(id: Int) = search.findViewById<RecyclerView>(id)
    private fun visible(id: Int) = search.findViewById<View>(id).visibility == View.VISIBLE

    /** Types the text and waits for the suggestion request it sends to finish. */
    private fun type(text: String) {
        // The listener is added before the text changes so the request's finish cannot be missed.
        // Any finished request sets the flag, and the listener is removed afterwards so the next
        // call starts clean.
        var finished = false
        val queue = VolleySingleton.getInstance(search)!!.requestQueue
        val listener = RequestQueue.RequestFinishedListener<Any> { finished = true }
        queue.addRequestFinishedListener(listener)
        search.findViewById<EditText>(R.id.edtSearch).setText(text)
        assertTrue(idleUntil { finished })
        queue.removeRequestFinishedListener(listener)
    }

    private fun searchFor(keyword: String) {
        type(keyword)
        search.findViewById<ImageButton>(R.id.btnSearch).performClick()
        assertTrue(visible(R.id.loadingView))
        assertTrue(idleUntil { !visible(R.id.loadingView) })
    }

    @Test
    fun typedTextBringsSuggestionsAndATapSearchesIt() {
        // "drive&co" brings no suggestions, while "nig" brings exactly "Night Drive".
        type("drive&co")
        assertEquals(emptyList<String>(), search.suggestionAdapter.list)
        type("nig")
        assertEquals(listOf("Night Drive"), search.suggestionAdapter.list)
        assertTrue(visible(R.id.rvRecommendSearch))
        // Tapping the suggestion runs a search whose first result is that title.
        AppHost.clickRow(rv(R.id.rvRecommendSearch), 0)
        assertTrue(idleUntil { search.videoAdapter.listData.isNotEmpty() })
        assertEquals("Night Drive", search.videoAdapter.listData[0].title)
        assertTrue(visible(R.id.rvSearch))
    }

    @Test
    fun searchKeyListsMatchingResults() {
        type("o")
        // Enter searches as the button does; "o" matches "Lofi Rain" and "Morning Coffee" in that
        // order, and not "Night Drive".
        search.findViewById<EditText>(R.id.edtSearch).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertTrue(idleUntil { search.videoAdapter.listData.isNotEmpty() })
        assertEquals(listOf("Lofi Rain", "Morning Coffee"), search.videoAdapter.listData.map { it.title })
    }

    @Test
    fun failedSearchShowsTheEmptyView() {
        // A search with no matches ends on the empty view.
        searchFor("no such song")
        assertTrue(visible(R.id.emptyView))
        // With the site set to an address the test expects to refuse connections, a failed search
        // also ends on the empty view with no results.
        System.setProperty("youtube.site", "http://127.0.0.1:1")
        try {
            searchFor("rain")
            assertTrue(visible(R.id.emptyView))
            assertTrue(search.videoAdapter.listData.isEmpty())
        } finally {
            AppHost.useStandIn()
        }
    }

    @Test
    fun emptyKeywordShowsAMessage() {
        // With no text, only the empty_keyword toast appears and the loading view stays hidden.
        search.findViewById<ImageButton>(R.id.btnSearch).performClick()
        assertEquals(app.getString(R.string.empty_keyword), ShadowToast.getTextOfLatestToast())
        assertTrue(!visible(R.id.loadingView))
    }

    @Test
    fun tappedResultPlaysInTheService() {
        searchFor("coffee")
        // The first "coffee" result plays from an /audio/ URL on the server, and the player is
        // started with show_ads set.
        AppHost.clickRow(rv(R.id.rvSearch), 0)
        val service = host.service
        host.deliver()
        assertTrue(AppHost.awaitReady(service))
        assertTrue(service.url.startsWith(AppHost.server.siteUrl + "/audio/"))
        val player = nextStarted()!!
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertTrue(player.getBooleanExtra("show_ads", false))
        // Next is refused for online playback with the not_support_online toast, and the single
        // notification shows "Morning Coffee".
        launch(PlayerActivity::class.java, player).findViewById<ImageButton>(R.id.btnNext).performClick()
        host.deliver()
        assertEquals(app.getString(R.string.not_support_online), ShadowToast.getTextOfLatestToast())
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Morning Coffee", notification.extras.getCharSequence("android.title").toString())
    }

    /**
     * Counts toasts first, so the wait ends on a toast raised by this click rather than an earlier
     * one. A failed play shows the error toast and leaves the service without a player.
     */
    private fun assertPlayFails(video: VideoFromSearch) {
        val shown = ShadowToast.shownToastCount()
        search.onVideoClick(video)
        host.deliver()
        assertTrue(idleUntil { ShadowToast.shownToastCount() > shown })
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertNull(host.service.mExoPlayer)
    }

    @Test
    fun videoWithoutAudioShowsError() {
        // Id "00" fails first. A second server then serves a folder holding only a text clip,
        // whose play must fail too.
        assertPlayFails(VideoFromSearch("00", "Gone"))
        val clips = Files.createTempDirectory("clips").toFile()
        File(clips, "Clip.txt").writeText("no audio")
        val site = StandInServer(clips, 0).start()
        System.setProperty("youtube.site", site.siteUrl)
        try {
            assertPlayFails(VideoFromSearch(StandInServer.idOf("Clip"), "Clip"))
        } finally {
            AppHost.useStandIn()
            site.stop()
        }
    }
}
