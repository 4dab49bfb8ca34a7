/*
 * Checks PlayerActivity on an offline list played from the first library song: shown title, artist
 * and duration, seeking, play/pause, the bounds of previous and next, and the now-playing list.
 * setUp launches the screen with the intent that playFromLibrary started and waits until the
 * service is ready. click() taps a button and then calls host.deliver(), so the service's response
 * is in place when a test asserts.
 */
package com.jaldanix.vn

import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldanix.vn.AppHost.app
import com.jaldanix.vn.AppHost.awaitReady
import com.jaldanix.vn.AppHost.idleUntil
import com.jaldanix.vn.AppHost.launch
import com.jaldanix.vn.AppHost.nextStarted
import com.jaldanix.vn.ui.player.PlayerActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The player screen on an offline list. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private lateinit var host: AppHost.ServiceHost
    private lateinit var player: PlayerActivity

    /** Plays the library from its first song and opens the player screen it starts. */
    @Before
    fun setUp() {
        host = AppHost.ServiceHost()
        FakeMediaStore.withSongs()
        AppHost.playFromLibrary(host, 0)
        player = launch(PlayerActivity::class.java, nextStarted())
        assertTrue(awaitReady(host.service))
    }

    private fun text(id: Int) = player.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) {
        player.findViewById<ImageButton>(id).performClick()
        host.deliver()
    }

    @Test
    fun showsTheSongAndItsControlsWork() {
        assertEquals("Lofi Rain", text(R.id.tvTitle))
        assertEquals("Artist of Lofi Rain", text(R.id.tvArtist))
        // The first song's length as the screen formats it.
        assertEquals("00:30", text(R.id.tvDuration))
        val exo = host.service.mExoPlayer!!

        val seekBar = player.findViewById<SeekBar>(R.id.sbPlayer)
        // Calls the listener directly as a user change to 20000 ms, then waits for the player's
        // position to reach it.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 20_000, true)
        assertTrue(idleUntil { exo.currentPosition >= 20_000 })

        click(R.id.btnPlayPause)
        assertFalse(exo.playWhenReady)
        click(R.id.btnPlayPause)
        assertTrue(exo.playWhenReady)
    }

    @Test
    fun nextAndPreviousStopAtTheEnds() {
        // At song 0, previous shows the first_song toast instead of moving.
        click(R.id.btnPrive)
        assertEquals(app.getString(R.string.first_song), ShadowToast.getTextOfLatestToast())
        click(R.id.btnNext)
        click(R.id.btnNext)
        assertTrue(awaitReady(host.service))
        assertEquals(2, host.service.songPos)
        assertEquals("Night Drive", text(R.id.tvTitle))
        // At the last song, next shows last_song and leaves songPos at 2, so the previous that
        // follows lands on 1.
        click(R.id.btnNext)
        assertEquals(app.getString(R.string.last_song), ShadowToast.getTextOfLatestToast())
        click(R.id.btnPrive)
        assertEquals(1, host.service.songPos)
    }

    @Test
    fun tappedNowPlayingSongPlaysAndIsMarked() {
        val rv = player.findViewById<RecyclerView>(R.id.rvNowPlaying)
        // The now-playing list has one row per song; tapping row 1 plays "Morning Coffee" and
        // marks index 1 in the adapter.
        assertEquals(3, rv.adapter!!.itemCount)
        AppHost.clickRow(rv, 1)
        assertTrue(awaitReady(host.service))
        assertEquals(1, host.service.songPos)
        assertEquals(1, player.nowPlayingAdapter.indexSongPlayer)
        assertEquals("Morning Coffee", text(R.id.tvTitle))
    }
}
