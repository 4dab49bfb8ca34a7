/*
 * Checks downloading the online song from the player screen's download dialog, and that
 * TestActivity inflates the dialog's views. setUp calls AppHost.useStandIn, registers a
 * FakeMediaStore, binds both FileDownloader service classes through AppHost.hostBinding, starts
 * MusicPlayerService with the online set-data action for "Night Drive", opens PlayerActivity and
 * waits until the service is ready. The main test follows one download to its media-store row and
 * saved file, then a refused download and a cancel.
 */
package com.jaldanix.vn

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.jaldanix.vn.AppHost.app
import com.jaldanix.vn.AppHost.awaitReady
import com.jaldanix.vn.AppHost.idleUntil
import com.jaldanix.vn.AppHost.launch
import com.jaldanix.vn.model.VideoFromSearch
import com.jaldanix.vn.service.MusicPlayerService
import com.jaldanix.vn.ui.player.PlayerActivity
import com.jaldanix.vn.ui.test.TestActivity
import com.liulishuo.filedownloader.services.FileDownloadService

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.io.File
import standin.StandInServer

/** Downloading an online song from the player, and the dialog's layout alone. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private lateinit var host: AppHost.ServiceHost
    /**
     * Kept so the test can find the row that a finished download inserts.
     */
    private lateinit var store: FakeMediaStore
    private lateinit var player: PlayerActivity

    /** Plays "Night Drive" from the stand-in and opens the player, as a tapped result does. */
    @Before
    fun setUp() {
        AppHost.useStandIn()
        host = AppHost.ServiceHost()
        store = FakeMediaStore.withSongs()
        // Android's part for FileDownloader's own service, which its library binds.
        for (cls in listOf(FileDownloadService.SeparateProcessService::class.java, FileDownloadService.SharedMainProcessService::class.java)) {
            val service = Robolectric.buildService(cls).create().get()
            // Registers the binder returned for this class under that class.
            AppHost.hostBinding(cls, service.onBind(Intent(app, cls)))
        }
        // The same string serves as the action and as the extra key that holds the
        // VideoFromSearch.
        val intent = Intent(app, MusicPlayerService::class.java).setAction("com.download.vn.action_setdata_online")
        // StandInServer.idOf gives the id under which the server offers that title.
        app.startService(intent.putExtra("com.download.vn.action_setdata_online", VideoFromSearch(StandInServer.idOf("Night Drive"), "Night Drive")))
        player = launch(PlayerActivity::class.java)
        host.deliver()
        assertTrue(awaitReady(host.service))
    }

    /**
     * Reads from the player's current dialog, which is only created once the download button has
     * been tapped.
     */
    private fun dialogText(id: Int) = player.dialogDownload!!.findViewById<TextView>(id).text.toString()

    @Test
    fun downloadSavesTheStreamAndARefusedOneShowsError() {
        val download = player.findViewById<TextView>(R.id.btnDownload)
        assertEquals(View.VISIBLE, download.visibility)
        download.performClick()
        val dialog = player.dialogDownload!!
        assertTrue(dialog.isShowing)
        // Waits until the dialog's content text begins with the downloadding_song_finish_when
        // string.
        assertTrue(idleUntil { dialogText(R.id.tvContent).startsWith(app.getString(R.string.downloadding_song_finish_when)) })
        // Only progress() sets the bar's max: the stream's full size.
        val bar = player.dialogDownload!!.findViewById<RoundCornerProgressBar>(R.id.progressDownload)
        assertEquals(File(AppHost.songsDir, "Night Drive.wav").length().toFloat(), bar.max)
        // The row count before the download, so rows[saved] is the row the download adds.
        val saved = store.rows.size
        // Moves time on by 5000 ms so the download can finish and the dialog can close.
        AppHost.advance(5000)
        assertEquals(app.getString(R.string.download_success), ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        val row = store.rows[saved]
        assertEquals("Night Drive", row.getAsString("title"))
        val file = File(row.getAsString("_data"))
        // The saved file matches the served WAV byte for byte.
        assertArrayEquals(File(AppHost.songsDir, "Night Drive.wav").readBytes(), file.readBytes())

        // FileDownloader keeps its service connection for the process, so this stays in one test.
        host.service.videoFromSearch = VideoFromSearch("00", "Missing")
        // Id "00" with its matching URL is expected to be refused, which shows the error toast and
        // closes the dialog.
        host.service.url = AppHost.server.siteUrl + "/audio/00"
        player.findViewById<TextView>(R.id.btnDownload).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error) })
        assertFalse(player.dialogDownload!!.isShowing)

        player.findViewById<TextView>(R.id.btnDownload).performClick()
        // A reopened dialog closes on Cancel.
        player.dialogDownload!!.findViewById<View>(R.id.btnCancel).performClick()
        assertFalse(player.dialogDownload!!.isShowing)
    }

    @Test
    fun testActivityShowsTheDialogLayout() {
        // Only checks that the dialog's progress bar and cancel button exist in this layout.
        val test = launch(TestActivity::class.java)
        assertNotNull(test.findViewById(R.id.progressDownload))
        assertNotNull(test.findViewById(R.id.btnCancel))
    }
}
