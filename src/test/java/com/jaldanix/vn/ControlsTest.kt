/*
 * Checks how playback is driven from outside the player screen: the mini PlayerView on the main
 * and search screens, the notification's actions, media-button and headset broadcasts, audio-focus
 * changes, destroying the service, and the end of the last song. Each test gets a fresh
 * AppHost.ServiceHost and a FakeMediaStore with the library songs, then usually starts playback
 * through AppHost.playFromLibrary. An action that reaches the service is followed by
 * host.deliver(), idleUntil(1) { false } or both before its result is asserted.
 */
package com.jaldanix.vn

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.google.android.exoplayer2.Player
import com.jaldanix.vn.AppHost.app
import com.jaldanix.vn.AppHost.awaitReady
import com.jaldanix.vn.AppHost.idleUntil
import com.jaldanix.vn.AppHost.launch
import com.jaldanix.vn.AppHost.nextStarted
import com.jaldanix.vn.bus.StopService
import com.jaldanix.vn.service.MediaControlButtonReceiver
import com.jaldanix.vn.ui.main.MainActivity
import com.jaldanix.vn.ui.player.PlayerActivity
import com.jaldanix.vn.ui.search.SearchActivity
import com.jaldanix.vn.widget.PlayerView

import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The mini players, the notification, media keys, headset, audio focus and the end of the list. */
@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    /**
     * Built anew in setUp, so service and playing below always read the current test's service.
     */
    private lateinit var host: AppHost.ServiceHost
    private val service get() = host.service
    /**
     * The !! throws once the service has released its player, so tests that expect a release check
     * mExoPlayer for null instead of reading this.
     */
    private val playing get() = service.mExoPlayer!!.playWhenReady

    @Before
    fun setUp() {
        host = AppHost.ServiceHost()
        FakeMediaStore.withSongs()
    }

    private fun playFromLibrary(position: Int) = AppHost.playFromLibrary(host, position)

    /**
     * Main uses R.id.playerViewMain and search uses R.id.playerViewSearch for the same PlayerView
     * widget.
     */
    private fun mini(activity: android.app.Activity, id: Int) = activity.findViewById<PlayerView>(id)

    @Test
    fun miniPlayersShowThePlayingSongAndControlIt() {
        val idle = launch(MainActivity::class.java)
        // Nothing is playing yet, so the main screen hides its mini player.
        assertEquals(View.GONE, mini(idle, R.id.playerViewMain).visibility)

        playFromLibrary(0)
        assertEquals(PlayerActivity::class.java.name, nextStarted()!!.component!!.className)
        // A newly launched main screen shows song 0 with the artist that FakeMediaStore.withSongs
        // builds as "Artist of" plus the title.
        val main = mini(launch(MainActivity::class.java), R.id.playerViewMain)
        assertEquals(View.VISIBLE, main.visibility)
        assertEquals("Lofi Rain", main.findViewById<TextView>(R.id.tvTitleControl).text.toString())
        assertEquals("Artist of Lofi Rain", main.findViewById<TextView>(R.id.tvArtistControl).text.toString())
        // Play/pause takes the playing song to paused, next moves songPos from 0 to 1, and
        // previous brings it back to 0.
        main.findViewById<ImageButton>(R.id.btnPlayPause).performClick()
        host.deliver()
        assertFalse(playing)
        main.findViewById<ImageButton>(R.id.btnNext).performClick()
        host.deliver()
        assertEquals(1, service.songPos)
        main.findViewById<ImageButton>(R.id.btnPrive).performClick()
        host.deliver()
        assertEquals(0, service.songPos)
        // Tapping the mini player's root opens the player screen.
        main.findViewById<View>(R.id.rootPlayerView).performClick()
        assertEquals(PlayerActivity::class.java.name, nextStarted()!!.component!!.className)

        val search = mini(launch(SearchActivity::class.java), R.id.playerViewSearch)
        assertTrue(awaitReady(service))
        assertEquals(View.VISIBLE, search.visibility)
        assertEquals("Lofi Rain", search.findViewById<TextView>(R.id.tvTitleControl).text.toString())
    }

    @Test
    fun notificationActionsAndMediaKeysActOnTheService() {
        playFromLibrary(0)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails unless exactly one notification is posted. Actions 1, 2 and 3 are used
        // below; action 0 is not exercised.
        val actions = shadowOf(manager).allNotifications.single().actions
        assertEquals(4, actions.size)
        // Action 1 pauses, and action 2 moves to song 1.
        actions[1].actionIntent.send()
        idleUntil(1) { false }
        assertFalse(playing)
        actions[2].actionIntent.send()
        idleUntil(1) { false }
        assertEquals(1, service.songPos)

        // A template aimed at MediaControlButtonReceiver; each send copies it with Intent(key), so
        // key events from earlier sends never pile up on it.
        val key = Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(ComponentName(app, MediaControlButtonReceiver::class.java))
        // Previous returns to song 0 and leaves the service playing; the headset-hook key below
        // then toggles it to paused.
        app.sendBroadcast(Intent(key).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)))
        idleUntil(1) { false }
        host.deliver()
        assertEquals(0, service.songPos)
        assertTrue(playing)
        app.sendBroadcast(Intent(key).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)))
        idleUntil(1) { false }
        host.deliver()
        assertFalse(playing)

        // The player screen is opened first so the test can see the stop action finish it.
        val player = launch(PlayerActivity::class.java)
        actions[3].actionIntent.send()
        idleUntil(1) { false }
        host.deliver()
        // The stop action releases the player, leaves the foreground, posts a sticky StopService
        // with isStop set, finishes the player screen, and a new main screen hides its mini
        // player.
        assertNull(service.mExoPlayer)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(EventBus.getDefault().getStickyEvent(StopService::class.java).isStop)
        assertTrue(player.isFinishing)
        assertEquals(View.GONE, mini(launch(MainActivity::class.java), R.id.playerViewMain).visibility)
    }

    @Test
    fun headsetAndAudioFocusPause() {
        playFromLibrary(0)
        // The plug is reported first so the following unplug is a change: unplugging pauses and
        // plugging back in resumes.
        app.sendStickyBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        idleUntil(1) { false }
        app.sendStickyBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        idleUntil(1) { false }
        assertFalse(playing)
        app.sendStickyBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        idleUntil(1) { false }
        assertTrue(playing)

        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Uses the listener from the service's latest focus request. A transient loss leaves
        // playback running; a full loss pauses it.
        shadowOf(audio).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertTrue(playing)
        shadowOf(audio).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertFalse(playing)
    }

    @Test
    fun destroyedServiceReleasesPlayerAndFocus() {
        playFromLibrary(0)
        // Kept before destroy so the player's state can still be read afterwards.
        val exo = service.mExoPlayer!!
        host.controller.destroy()
        assertEquals(Player.STATE_IDLE, exo.playbackState)
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The listener given up on destroy is the same one that asked for focus.
        assertEquals(shadowOf(audio).lastAudioFocusRequest.listener, shadowOf(audio).lastAbandonedAudioFocusListener)
    }

    @Test
    fun endOfTheLastSongStopsTheService() {
        // Position 2 is the last of the three library songs.
        playFromLibrary(2)
        val player = launch(PlayerActivity::class.java)
        // Seeks to 200 ms before the end and waits for the player to report STATE_ENDED.
        service.mExoPlayer!!.seekTo(service.mExoPlayer!!.duration - 200)
        assertTrue(idleUntil { service.mExoPlayer?.playbackState == Player.STATE_ENDED })
        // After the end, the service has dropped its player and the open player screen is
        // finishing.
        idleUntil(1) { false }
        host.deliver()
        assertNull(service.mExoPlayer)
        assertTrue(player.isFinishing)
    }
}
