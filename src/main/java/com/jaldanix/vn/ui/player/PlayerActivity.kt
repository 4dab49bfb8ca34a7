package com.jaldanix.vn.ui.player

import android.app.Dialog
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.jaldanix.nativeadsbig.TemplateView
import com.jaldanix.tiktokdownloadvideo.base.BaseActivity
import com.jaldanix.vn.R
import com.jaldanix.vn.adapter.NowPlayingAdapter
import com.jaldanix.vn.bus.StopService
import com.jaldanix.vn.service.MusicPlayerService
import com.jaldanix.vn.utils.AdsInAppUtils
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.liulishuo.filedownloader.FileDownloader

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File

/**
 * The player screen: the bound service fills its views, the controls go to the service as
 * actions, and an online song can be downloaded.
 */
class PlayerActivity : BaseActivity() {

    var musicPlayerService: MusicPlayerService? = null
    private var mBound = false
    lateinit var nowPlayingAdapter: NowPlayingAdapter
    var dialogDownload: Dialog? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            musicPlayerService = (service as MusicPlayerService.MusicServiceBinder).getService()
            mBound = true
            musicPlayerService?.apply {
                tvTitle = findViewById(R.id.tvTitle)
                tvArtist = findViewById(R.id.tvArtist)
                tvDuration = findViewById(R.id.tvDuration)
                tvTimePlaying = findViewById(R.id.tvTimePlaying)
                sbPlayer = findViewById(R.id.sbPlayer)
                btnPlayPause = findViewById(R.id.btnPlayPause)
                btnDownload = findViewById(R.id.btnDownload)
                loadingView = findViewById(R.id.loadingView)
                this@PlayerActivity.nowPlayingAdapter.listData = lstAudio
                this.nowPlayingAdapter = this@PlayerActivity.nowPlayingAdapter
            }
            musicPlayerService?.initDataPlayerActivity()
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mBound = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra("show_ads", false)) {
            AdsInAppUtils.getSharedInstance().showInterstitialAd(PlayerAdCloseListener())
        }
        setContentView(R.layout.activity_player)
        marginNavigationBar(findViewById(R.id.rootPlayer))

        nowPlayingAdapter = NowPlayingAdapter(this, PlayerSongClickListener(this), PlayerNowPlayingScroller(this))
        val rvNowPlaying = findViewById<RecyclerView>(R.id.rvNowPlaying)
        rvNowPlaying.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvNowPlaying.adapter = nowPlayingAdapter

        findViewById<SeekBar>(R.id.sbPlayer).setOnSeekBarChangeListener(PlayerSeekBarListener(this))
        findViewById<ImageButton>(R.id.btnPlayPause).setOnClickListener { startActionService("com.download.vn.action_togle") }
        findViewById<ImageButton>(R.id.btnNext).setOnClickListener { startActionService("com.download.vn.action_next") }
        findViewById<ImageButton>(R.id.btnPrive).setOnClickListener { startActionService("com.download.vn.action_prive") }
        findViewById<TextView>(R.id.btnDownload).setOnClickListener { downloadSong() }

        val nativeAdsView = findViewById<TemplateView>(R.id.nativeAdsView)
        AdLoader.Builder(this, getString(R.string.ads_native_id))
            .forUnifiedNativeAd(NativeAdLoadedListener(nativeAdsView))
            .withAdListener(NativeAdListener(nativeAdsView))
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        bindService(connection)
    }

    override fun onStop() {
        unbindServicePlayMusic(mBound, connection)
        mBound = false
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Playback ended or was closed: nothing is left to show here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStopService(stopService: StopService) {
        if (stopService.isStop) {
            finish()
        }
    }

    /**
     * Saves the online song's stream to the Music folder under its title, with the progress in
     * dialog_download.
     */
    private fun downloadSong() {
        val service = musicPlayerService ?: return
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_download)
        dialog.setCancelable(false)
        dialogDownload = dialog
        val tvContent = dialog.findViewById<TextView>(R.id.tvContent)
        val progressDownload = dialog.findViewById<RoundCornerProgressBar>(R.id.progressDownload)
        val tvProgress = dialog.findViewById<TextView>(R.id.tvProgress)
        dialog.findViewById<View>(R.id.btnCancel).setOnClickListener(DownloadDialogCancelListener(this))
        val fileNameSave = service.videoFromSearch?.title ?: getString(R.string.unknow)
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
        folder.mkdirs()
        val path = File(folder, fileNameSave.replace(Regex("[\\\\/:*?\"<>|]"), "_") + ".mp3").absolutePath
        dialog.show()
        FileDownloader.getImpl().create(service.url)
            .setPath(path)
            .setListener(DownloadSampleListener(this, tvContent, progressDownload, tvProgress, service.videoFromSearch, path, fileNameSave))
            .start()
    }
}
