package com.jaldanix.vn.ui.main

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldanix.vn.R
import com.jaldanix.vn.adapter.SongAdapter
import com.jaldanix.vn.base.BaseLoaderActivity
import com.jaldanix.vn.listener.SongListenner
import com.jaldanix.vn.listener.SongOnClickListener
import com.jaldanix.vn.loader.SongLoader
import com.jaldanix.vn.model.Song
import com.jaldanix.vn.service.MusicPlayerService
import com.jaldanix.vn.ui.player.PlayerActivity
import com.jaldanix.vn.widget.PlayerView

import java.util.ArrayList

/**
 * The device's songs, loaded by SongLoader; a tap plays the list offline from that song.
 */
class LibraryActivity : BaseLoaderActivity(), LoaderManager.LoaderCallbacks<ArrayList<Song>>, SongListenner, SongOnClickListener, PlayerView.OnClickControlListener {

    var musicPlayerService: MusicPlayerService? = null
    private var mBound = false
    lateinit var songAdapter: SongAdapter

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            musicPlayerService = (service as MusicPlayerService.MusicServiceBinder).getService()
            mBound = true
            musicPlayerService?.apply {
                libraryPlayerView = findViewById(R.id.libraryPlayerView)
                pbControlLibrary = libraryPlayerView!!.pbPlayerView()
            }
            musicPlayerService?.initDataLibraryActivity()
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library)
        marginNavigationBar(findViewById(R.id.rootLibrary))
        findViewById<PlayerView>(R.id.libraryPlayerView).setOnClickConTrolListener(this, this)
        songAdapter = SongAdapter(this, this)
        val rvSong = findViewById<RecyclerView>(R.id.rvSong)
        rvSong.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvSong.adapter = songAdapter
        // SongLoader does not start itself when started, so the load is forced here.
        LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad()
    }

    override fun onResume() {
        bindService(connection)
        super.onResume()
    }

    override fun onStop() {
        unbindServicePlayMusic(mBound, connection)
        mBound = false
        super.onStop()
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<Song>> {
        return SongLoader(this, this)
    }

    override fun onLoadFinished(loader: Loader<ArrayList<Song>>, data: ArrayList<Song>) {
        songAdapter.listData.clear()
        songAdapter.listData.addAll(data)
        songAdapter.notifyDataSetChanged()
    }

    override fun onLoaderReset(loader: Loader<ArrayList<Song>>) {
        songAdapter.listData.clear()
        songAdapter.notifyDataSetChanged()
    }

    /**
     * Runs on the loader's thread; the list reaches the screen through onLoadFinished.
     */
    override fun onAudioLoadedSuccessful(data: ArrayList<Song>) {
    }

    /**
     * The service takes the list and the position, leaves online mode at once (the action that
     * also says so arrives later) and plays the song.
     */
    override fun onSongClick(song: Song, position: Int) {
        musicPlayerService?.apply {
            lstAudio = ArrayList(songAdapter.listData)
            songPos = position
            IS_ONLINE = false
        }
        startActionService("com.download.vn.action_setdata_ofline")
        musicPlayerService?.setDataSource("")
        startActivity(Intent(this, PlayerActivity::class.java))
    }

    override fun onNextClick() {
        startActionService("com.download.vn.action_next")
    }

    override fun onPriveClick() {
        startActionService("com.download.vn.action_prive")
    }

    override fun onToggleClick() {
        startActionService("com.download.vn.action_togle")
    }

    override fun onClickControl() {
        startActivity(Intent(this, PlayerActivity::class.java))
    }
}
