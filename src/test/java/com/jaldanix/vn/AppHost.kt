package com.jaldanix.vn

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView


import com.google.android.exoplayer2.Player
import com.gun0912.tedpermission.provider.TedPermissionProvider
import com.jaldanix.vn.service.MusicPlayerService
import com.jaldanix.vn.ui.main.LibraryActivity
import com.jaldanix.vn.ui.main.MainActivity

import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

import standin.StandInServer

import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.time.Duration

/**
 * The host's part in tests: the stand-in server over generated songs, the service that Android
 * would create, bind and start, and the main looper's time.
 */
object AppHost {
    val titles = listOf("Lofi Rain", "Morning Coffee", "Night Drive")
    val songsDir: File by lazy {
        val dir = Files.createTempDirectory("songs").toFile()
        titles.forEachIndexed { i, title -> writeWav(File(dir, "$title.wav"), 30.0 + i) }
        dir
    }
    val server: StandInServer by lazy { StandInServer(songsDir, 0).start() }

    /** Points the app's two online services at the stand-in, by their settings. */
    fun useStandIn() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port.toString())
        System.setProperty("youtube.site", server.siteUrl)
    }

    /** 16-bit mono PCM at 8 kHz: ExoPlayer plays it without a decoder. */
    fun writeWav(file: File, seconds: Double) {
        val samples = (8000 * seconds).toInt()
        DataOutputStream(FileOutputStream(file)).use { out ->
            fun le32(v: Int) = out.writeInt(Integer.reverseBytes(v))
            fun le16(v: Int) = out.writeShort(java.lang.Short.reverseBytes(v.toShort()).toInt())
            out.writeBytes("RIFF"); le32(36 + samples * 2); out.writeBytes("WAVEfmt ")
            le32(16); le16(1); le16(1); le32(8000); le32(16000); le16(2); le16(16)
            out.writeBytes("data"); le32(samples * 2)
            for (i in 0 until samples) le16((Math.sin(i * 0.2) * 8000).toInt())
        }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Android's part for MusicPlayerService: created once, bound by the screens, started by intents. */
    private var last: ServiceHost? = null

    class ServiceHost {
        val controller: ServiceController<MusicPlayerService> = Robolectric.buildService(MusicPlayerService::class.java).create()
        val service: MusicPlayerService get() = controller.get()

        init {
            // Android creates the manifest's providers at the app's start; Robolectric leaves that to the host.
            Robolectric.setupContentProvider(TedPermissionProvider::class.java)
            // The service of an earlier test would still hear the bus, as would its player.
            last?.let { it.service.mExoPlayer?.release(); EventBus.getDefault().unregister(it.service) }
            last = this
            EventBus.getDefault().removeAllStickyEvents()
            hostBinding(MusicPlayerService::class.java, service.onBind(null)!!)
        }

        /** Delivers every intent started for the service so far; other started services are dropped. */
        fun deliver() {
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: return
                if (intent.component?.className == MusicPlayerService::class.java.name) {
                    controller.withIntent(intent).startCommand(0, 1)
                }
            }
        }
    }

    /**
     * Runs the main looper and moves the clock on in small steps (the player's own thread waits on
     * that clock), letting background threads post to it, until done() or the time is up.
     */
    fun idleUntil(seconds: Long = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            advance(10)
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** Android's part for bindService: the connection gets this binder of that service. */
    fun hostBinding(cls: Class<*>, binder: IBinder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, cls), ComponentName(app, cls), binder)
    }

    /** Whether the service's player reaches READY while it should play. */
    fun awaitReady(service: MusicPlayerService): Boolean =
        idleUntil { service.mExoPlayer?.let { it.playbackState == Player.STATE_READY && it.playWhenReady } == true }

    /** A tap on a row of the list, laid out as on a phone's screen. */
    fun clickRow(rv: RecyclerView, position: Int) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** From the main screen, opens the library (its songs loaded) and taps the song at position. */
    fun playFromLibrary(host: ServiceHost, position: Int): LibraryActivity {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        launch(MainActivity::class.java).findViewById<Button>(R.id.btnLibrary).performClick()
        val library = launch(LibraryActivity::class.java, nextStarted())
        assertTrue(idleUntil { library.songAdapter.itemCount == 3 })
        clickRow(library.findViewById(R.id.rvSong), position)
        host.deliver()
        assertTrue(awaitReady(host.service))
        return library
    }

    fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()
}
