/*
 * Checks LibraryActivity against the FakeMediaStore. Without READ_EXTERNAL_STORAGE the song list
 * stays empty. With it, a tapped row plays the whole list offline from that position, and the
 * library's mini player follows the song. openLibrary reaches the screen through the main screen's
 * library button and launches it with the intent that button started.
 */
package com.jaldanix.vn

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.jaldanix.vn.AppHost.app
import com.jaldanix.vn.AppHost.idleUntil
import com.jaldanix.vn.AppHost.launch
import com.jaldanix.vn.AppHost.nextStarted
import com.jaldanix.vn.ui.main.LibraryActivity
import com.jaldanix.vn.ui.main.MainActivity
import com.jaldanix.vn.ui.player.PlayerActivity
import com.jaldanix.vn.widget.PlayerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The device's songs, played offline. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private lateinit var host: AppHost.ServiceHost

    @Before
    fun setUp() {
        host = AppHost.ServiceHost()
        FakeMediaStore.withSongs()
    }

    private fun openLibrary(): LibraryActivity {
        val main = launch(MainActivity::class.java)
        main.findViewById<Button>(R.id.btnLibrary).performClick()
        return launch(LibraryActivity::class.java, nextStarted())
    }

    @Test
    fun withoutPermissionTheListIsEmpty() {
        val library = openLibrary()
        // The condition never holds, so the whole idle bound passes before the count is read,
        // giving any load a chance to appear.
        idleUntil(2) { false }
        assertEquals(0, library.songAdapter.itemCount)
    }

    @Test
    fun tappedSongPlaysTheListFromThere() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val library = openLibrary()
        // 3 is the number of songs that withSongs adds.
        assertTrue(idleUntil { library.songAdapter.itemCount == 3 })
        val mini = library.findViewById<PlayerView>(R.id.libraryPlayerView)
        assertEquals(View.GONE, mini.visibility)
        // Row 1 holds "Morning Coffee", so the service gets all three songs with songPos 1, not
        // online, and that file's URI.
        AppHost.clickRow(library.findViewById(R.id.rvSong), 1)
        val service = host.service
        assertTrue(AppHost.awaitReady(service))
        assertEquals(PlayerActivity::class.java.name, nextStarted()!!.component!!.className)
        assertEquals(3, service.lstAudio.size)
        assertEquals(1, service.songPos)
        assertFalse(service.IS_ONLINE)
        assertTrue(service.mExoPlayer!!.currentMediaItem!!.playbackProperties!!.uri.toString().endsWith("Morning Coffee.wav"))

        // Next moves to song 2, "Night Drive", and the mini player, hidden before the song was
        // tapped, is now shown with its title.
        mini.findViewById<ImageButton>(R.id.btnNext).performClick()
        host.deliver()
        assertTrue(AppHost.awaitReady(service))
        assertEquals(2, service.songPos)
        assertEquals(View.VISIBLE, mini.visibility)
        assertEquals("Night Drive", mini.findViewById<TextView>(R.id.tvTitleControl).text.toString())
    }
}
