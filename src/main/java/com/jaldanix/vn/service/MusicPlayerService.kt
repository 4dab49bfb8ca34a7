/*
 * Runs a started and bound Android service that owns one ExoPlayer and plays either a song from a
 * local playlist or an audio stream resolved from a YouTube video id. Start intents, notification
 * button broadcasts and EventBus Control events all lead into the same next, prive, toglePlay and
 * stop handling. For online playback a worker thread resolves a stream URL and posts a sticky
 * PareSongDone, which pareSong passes to setDataSource. Bound activities assign their own views to
 * the public fields and call the matching initData method; the service then writes player state
 * into those views and refreshes them about once a second with self-reposting Runnables.
 * setDataSource rebuilds the player for every new source, and the player's first READY state
 * refreshes every view and the foreground notification that showNotification created.
 */
package com.jaldanix.vn.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.StrictMode
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.airbnb.lottie.LottieAnimationView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.AndroidResourceSignature
import com.jaldanix.vn.R
import com.jaldanix.vn.adapter.NowPlayingAdapter
import com.jaldanix.vn.base.BaseApplication
import com.jaldanix.vn.bus.Control
import com.jaldanix.vn.bus.PareSongDone
import com.jaldanix.vn.bus.StopService
import com.jaldanix.vn.model.Song
import com.jaldanix.vn.model.VideoFromSearch
import com.jaldanix.vn.ui.player.PlayerActivity
import com.jaldanix.vn.utils.AppUtils
import com.jaldanix.vn.widget.PlayerView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util

import java.io.File
import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.schabi.newpipe.extractor.exceptions.ExtractionException
import org.schabi.newpipe.extractor.exceptions.ParsingException
import org.schabi.newpipe.extractor.linkhandler.LinkHandler
import org.schabi.newpipe.extractor.linkhandler.LinkHandlerFactory
import org.schabi.newpipe.extractor.services.youtube.YoutubeService
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeStreamExtractor
import org.schabi.newpipe.extractor.stream.AudioStream

/**
 * Shared state: mExoPlayer is null whenever nothing is loaded, IS_ONLINE picks between
 * videoFromSearch/url and the lstAudio/songPos pair, and every view field is optional, so each
 * write into a view is null-guarded.
 */
class MusicPlayerService : Service() {
    /**
     * Assigned in onCreate and later dereferenced with !!, so focus requests only work after
     * onCreate has run.
     */
    private var audioManager: AudioManager? = null
    /**
     * Replaced by every setDataSource call and set to null on stop and in onDestroy; each refresh
     * Runnable checks it for null before it reads positions.
     */
    var mExoPlayer: SimpleExoPlayer? = null
    /**
     * Milliseconds between progress refreshes. Each Runnable reposts itself with this delay, so
     * the bars and time labels update about once a second.
     */
    private val mInterval = 1000
    /**
     * User-visible name of the notification channel created on API 26 and later.
     */
    private val name: CharSequence = "Music"
    private var mediaSource: MediaSource? = null
    /**
     * Set by a client. initDataPlayerActivity passes it the current song and index so it can mark
     * what is playing.
     */
    var nowPlayingAdapter: NowPlayingAdapter? = null
    /**
     * Offline playlist indexed by songPos. This class only reads and clears it, so its entries
     * arrive through this public field.
     */
    var lstAudio = ArrayList<Song>()
    /**
     * next and prive move it by one and refuse to step past either end of lstAudio.
     */
    var songPos  = 0

    /**
     * Views handed in by bound activities. The service writes into them and posts its refresh
     * Runnables on them, so they must belong to the main thread.
     */
    var sbPlayer: SeekBar? = null
    var pbControlSearch: RoundCornerProgressBar? = null
    var pbControlMain: RoundCornerProgressBar? = null
    var pbControlLibrary: RoundCornerProgressBar? = null

    /**
     * A non-null tvTitle is the only condition that initDataPlayerActivity checks before it fills
     * the full player screen.
     */
    var tvTitle: TextView? = null
    var tvDuration: TextView? = null
    var tvTimePlaying: TextView? = null
    var tvArtist: TextView? = null
    var btnPlayPause: ImageButton? = null
    var btnDownload: TextView? = null
    var loadingView : LottieAnimationView? = null
    /**
     * Item for online mode, read from the setdata_online intent extra. It supplies the video id to
     * resolve and the title shown in the views and the notification.
     */
    var videoFromSearch: VideoFromSearch? = null
    /**
     * Mini-player views. The initData methods show them only while a player exists, and stop hides
     * them.
     */
    var playerViewSearch: PlayerView? = null
    var mainPlayerView: PlayerView? = null
    var libraryPlayerView: PlayerView? = null
    /**notification**/
    private val NOTIFICATION_ID = 167827
    /**
     * Channel created in showNotification and deleted again when the service is stopped.
     */
    private val CHANNEL_NOTIFICATION_ID = "com.jaldanix.vn"
    private var notificationManager: NotificationManager? = null
    /**
     * Kept so that later play/pause and artwork updates can change the same builder and post it
     * again. Action index 1 is the play/pause button.
     */
    private var mBuilder: NotificationCompat.Builder? = null
    /**
     * Registered in onCreate for the four notification actions and unregistered in onDestroy.
     */
    private var broadcastControl: BroadcastControl?= null
    /**
     * Component given to AudioManager as the media-button receiver in onCreate and removed in
     * onDestroy.
     */
    private var mediaControlReceiver: ComponentName?= null
    /** trạng thái online hay offline**/
    var IS_ONLINE = false

    /** link audio online**/
    var url = ""

    /** service đang chạy hay dừng**/
    private var isServiceRunning = false

    /*** exoplayer**/
    private var durationSet = false
    /**
     * Assigned only in setDataSource. Calling buildMediaSource before the first setDataSource
     * throws, because the lateinit property is still unset.
     */
    private lateinit var dataSourceFactory: DataSource.Factory
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Rebuilt with every new source in setDataSource and set to null when the old player is
     * released.
     */
    private var trackSelector: DefaultTrackSelector? = null

    /**
     * Reacts only to a permanent AUDIOFOCUS_LOSS, and ignores transient losses and regained focus.
     * It pauses through toglePlay so that the refresh loops, the button icon and the notification
     * update along with the player.
     */
    private val afChangeListener =
            AudioManager.OnAudioFocusChangeListener { focusChange ->
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (isServiceRunning){
                        if (mExoPlayer != null) {
                            try {
                                // toglePlay switches state, so it is called only while playing;
                                // calling it while paused would start playback instead.
                                if (isPlaying()){
                                    toglePlay()
                                }
                            }catch (e:Exception){}

                        }
                    }
                }
            }
    /**
     * Last plug state seen. Starts false, so the first broadcast with state 1 counts as a plug-in.
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering in onCreate delivers the current
     * state at once; with a headset already in, the flag becomes true, while isServiceRunning is
     * still false, so nothing starts.
     */
    private var headsetConnected = false
    private val headsetListener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only a change is acted on: 0 after a plug-in pauses, 1 after an unplug resumes, and
            // a repeated broadcast with the same state does nothing because of the flag.
            if (intent.hasExtra("state")) {
                if (headsetConnected && intent.getIntExtra("state", 0) == 0) {
                    headsetConnected = false
                    if (isServiceRunning){
                        if (mExoPlayer != null) {
                            try {
                                if (isPlaying()){
                                    toglePlay()
                                }
                            }catch (e:Exception){}
                        }
                    }
                } else if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
                    // The flag changes even when the service is not running or has no player, so a
                    // later unplug is still recognised as a change.
                    headsetConnected = true
                    // headset plugged in
                    if (isServiceRunning){
                        if (mExoPlayer != null) {
                            if (!isPlaying()){
                                toglePlay()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A bound client gets this service through the binder; playback commands still go through
     * intents and events.
     */
    private val mBinder: IBinder =
            MusicServiceBinder()

    /**
     * Returns the enclosing service instance, so bound activities can call its public methods and
     * assign its view fields directly.
     */
    inner class MusicServiceBinder : Binder() {
        fun getService(): MusicPlayerService = this@MusicPlayerService
    }

    /**
     * Hands each notification action to the service's own handling of that action.
     */
    inner class BroadcastControl : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The broadcast action is wrapped into a Control and given to the same handler as
            // EventBus events, so notification buttons and in-app commands behave the same. A
            // broadcast without an action is ignored.
            onMessageEvent(Control(intent.action ?: return))
        }
    }

    /**
     * Every client gets the same binder, whatever the bind intent.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return mBinder
    }

    /**
     * Registers four things: the EventBus subscriber, the notification action receiver, the
     * media-button receiver and the headset receiver. onDestroy undoes each one.
     */
    override fun onCreate() {
        super.onCreate()
        // Both subscribers are sticky, so registering here at once delivers the most recent
        // Control and PareSongDone, if either was posted before this instance existed.
        EventBus.getDefault().register(this)
        audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        broadcastControl= BroadcastControl()
        val mFiter = IntentFilter()
        // These strings must match the broadcast intents built in showNotification and the cases
        // in onMessageEvent.
        mFiter.addAction("com.download.vn.action_next")
        mFiter.addAction("com.download.vn.action_prive")
        mFiter.addAction("com.download.vn.action_togle")
        mFiter.addAction("com.download.vn.action_stop")
        registerReceiver(broadcastControl, mFiter)
        mediaControlReceiver = ComponentName(packageName, MediaControlButtonReceiver::class.java.name)
        // Sends hardware media-button events to the MediaControlButtonReceiver component.
        audioManager!!.registerMediaButtonEventReceiver(mediaControlReceiver)
        val filter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        registerReceiver(headsetListener, filter)
    }

    /**
     * Releases what onCreate and playback acquired. The notification and foreground state are
     * cleared only by the stop action.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(broadcastControl)
        unregisterReceiver(headsetListener)
        mExoPlayer?.release()
        mExoPlayer = null
        // Must pass the same listener that was used for requestAudioFocus, or the focus request is
        // not released.
        audioManager?.abandonAudioFocus(afChangeListener)
        audioManager?.unregisterMediaButtonEventReceiver(mediaControlReceiver)
    }

    /**
     * Delivered on the main thread, as the view writes in next, prive and toglePlay require. Stop
     * is not handled inline: it is sent again as a start intent so that it runs through
     * onStartCommand's full teardown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(mControl: Control) {
        if (mControl.action== "com.download.vn.action_next"){
            next()
        }else if (mControl.action=="com.download.vn.action_prive"){
            prive()
        }else if (mControl.action=="com.download.vn.action_togle"){
            toglePlay()
        }else if (mControl.action=="com.download.vn.action_stop"){
            // Uses startService so the stop teardown exists only in onStartCommand. The service is
            // already running, so this only delivers the intent.
            val i1 = Intent(this, MusicPlayerService::class.java)
            i1.action = "com.download.vn.action_stop"
            startService(i1)
        }
    }


    /**
     * Receives the worker thread's result on the main thread. Success builds the player for the
     * stream and shows the download button; failure hides the button and shows an error toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun pareSong(mPareSong: PareSongDone) {
        if (mPareSong.isSuccess){
            // setDataSource reads its own parameter, which shadows the url field, so assigning the
            // field on the next line does not change which stream is loaded.
            setDataSource(mPareSong.url)
            this.url = mPareSong.url
            btnDownload?.visibility = View.VISIBLE
        }else{
            btnDownload?.visibility = View.GONE
            showMessage(getString(R.string.error))
        }
    }

    /**
     * Dispatches on the intent action. It returns START_STICKY except after stop, and a null
     * intent, as the system passes when it restarts a sticky service, does nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        if (intent == null || action == null){

        }else if (action=="com.download.vn.action_setdata_online"){
            // Goes to the foreground before the network work starts. showNotification returns at
            // once if it already ran.
            showNotification()
            // Online mode does not use the playlist, so getCurrent returns null until songs are
            // added again.
            lstAudio.clear()
            IS_ONLINE= true
            // The item is stored under an extra key equal to the action string.
            this.videoFromSearch = intent.getParcelableExtra("com.download.vn.action_setdata_online")
            val videoSearch = this.videoFromSearch
            // Resolves the stream off the main thread. Its result reaches the service only as a
            // sticky PareSongDone event, which pareSong handles.
            val mThread = Thread(Runnable {
                // Relaxes the StrictMode thread policy for this worker thread only, so the
                // extractor's network calls are not flagged.
                StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

                val factory: LinkHandlerFactory = object : LinkHandlerFactory() {
                    @Throws(ParsingException::class)
                    override fun getId(url: String): String {
                        val results = url.split("=").toTypedArray()
                        return results[results.size - 1]
                    }

                    @Throws(ParsingException::class)
                    override fun getUrl(id: String): String {
                        return "https://www.youtube.com/watch?v=$id"
                    }

                    @Throws(ParsingException::class)
                    override fun onAcceptUrl(url: String): Boolean {
                        return true
                    }

                    @Throws(ParsingException::class)
                    override fun fromUrl(url: String): LinkHandler { /*trả về link đầy đủ*/
                        val results = url.split("=").toTypedArray()
                        return LinkHandler(
                                url, results[results.size - 1]
                        )
                    }

                    @Throws(ParsingException::class)
                    override fun fromId(id: String): LinkHandler { /*trả về link đầy đủ*/
                        return LinkHandler(
                                "https://www.youtube.com/watch?v=$id", id)
                    }
                }

                var linkHandler: LinkHandler? = null
                try {
                    // The string template turns a null videoFromSearch into the literal id "null"
                    // rather than failing here.
                    linkHandler = factory.fromUrl("https://www.youtube.com/watch?v="+ videoSearch?.videoId)
                } catch (e: ParsingException) {
                }

                if (linkHandler!=null){
                    val extractor: YoutubeStreamExtractor? = YoutubeStreamExtractor(YoutubeService(0), linkHandler)
                    if (extractor!=null){
                        var hasError = false
                        var audioStreams: List<AudioStream>? = null
                        try {
                            // fetchPage downloads and parses the page and must run before
                            // getAudioStreams.
                            extractor.fetchPage()
                            audioStreams =  extractor.getAudioStreams();
                        } catch (e: ExtractionException) {
                            hasError = true
                        } catch (e: IOException) {
                            hasError = true
                        }

                        if (!hasError){
                            try {
                                if (audioStreams!!.size>0){
                                    // Takes the first audio stream in the list, with no choice by
                                    // bitrate or format.
                                    EventBus.getDefault().postSticky(PareSongDone(true, audioStreams[0].url.toString()))
                                }else{
                                    hasError = true
                                }
                            } catch (e: ExtractionException) {
                                hasError = true
                            } catch (e: IOException) {
                                hasError = true
                            }
                        }

                        // An extraction or I/O failure, or an empty stream list, all end in the
                        // same failure event.
                        if (hasError){
                            EventBus.getDefault().postSticky(PareSongDone(false, ""))
                        }
                    }else{
                        EventBus.getDefault().postSticky(PareSongDone(false, ""))
                    }
                }else{
                    EventBus.getDefault().postSticky(PareSongDone(false, ""))
                }
            })
            mThread.start()

        }else if (action=="com.download.vn.action_setdata_ofline"){
            // Switches to playlist mode and clears the online url, which keeps the download button
            // hidden. This branch does not load a song; playback starts only when setDataSource
            // runs.
            IS_ONLINE= false
            videoFromSearch = null
            url = ""
            showNotification()
        }else if (action=="com.download.vn.action_togle"){
            toglePlay()
        }else if (action=="com.download.vn.action_stop"){
            // Releases the player first, so the refresh Runnables find mExoPlayer null and stop
            // reposting even if some callback is still queued.
            try {
                if (mExoPlayer!=null){
                    mExoPlayer?.stop()
                    mExoPlayer?.release()
                    mExoPlayer = null
                }
                audioManager?.abandonAudioFocus(afChangeListener)
            }catch (e:Exception){
                e.printStackTrace()
            }

            // Resets each bound progress view to zero and removes its pending refresh so no tick
            // is left running.
            sbPlayer?.let {
                sbPlayer!!.progress = 0
                sbPlayer!!.removeCallbacks(mProgressSmall)
                tvTimePlaying?.text = "00:00"
                tvTimePlaying?.removeCallbacks(mProgressSmall)
            }

            pbControlSearch?.let {
                pbControlSearch!!.progress = 0f
                pbControlSearch!!.removeCallbacks(mProgressControlSearch)
            }

            pbControlMain?.let {
                pbControlMain!!.progress = 0f
                pbControlMain!!.removeCallbacks(mProgressControlMain)
            }

            pbControlLibrary?.let {
                pbControlLibrary!!.progress = 0f
                pbControlLibrary!!.removeCallbacks(mProgressControlLibrary)
            }

            // Returns the service to an empty offline state and hides every mini player.
            lstAudio.clear()
            IS_ONLINE = false
            playerViewSearch?.visibility = View.GONE
            mainPlayerView?.visibility = View.GONE
            libraryPlayerView?.visibility = View.GONE
            // Only the path that ran showNotification has a foreground notification and channel to
            // remove.
            if (isServiceRunning){
                // Foreground is left first: a channel in use by a foreground service can't be deleted.
                stopForeground(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager?.deleteNotificationChannel(CHANNEL_NOTIFICATION_ID)
                }
                notificationManager?.cancel(NOTIFICATION_ID)
                // A sticky event, so a subscriber that registers later still learns that playback
                // was stopped.
                EventBus.getDefault().postSticky(StopService(isStop = true))
            }
            // Cleared so that the next showNotification builds the channel and the foreground
            // notification again.
            isServiceRunning = false
            // After this command the system will not recreate the service if it kills the process.
            return START_NOT_STICKY
        }else if (action=="com.download.vn.action_next"){
            next()
        }else if (action=="com.download.vn.action_prive"){
            prive()
        }
        // If the process is killed, the system recreates the service with a null intent, which the
        // first branch ignores.
        return START_STICKY
    }

    /**
     * Fills the main screen's mini player from the online item or the current song and starts its
     * progress loop. The view is shown only while a player exists.
     */
    fun initDataMainActivity(){
        if (mainPlayerView!=null){
            if (IS_ONLINE){
                if (videoFromSearch!=null){
                    mainPlayerView?.initDataView(videoFromSearch!!)
                }
            }else{
                if (getCurrent()!=null){
                    mainPlayerView?.initDataView(getCurrent())
                }
            }
            mProgressControlMain.run()
            pbControlMain?.postDelayed(mProgressControlMain, mInterval.toLong())
            if (mExoPlayer!=null){
                mainPlayerView?.setPlayerState(isPlaying())
                mainPlayerView?.visibility = View.VISIBLE
                // Until the duration is known ExoPlayer reports C.TIME_UNSET, a large negative
                // value, so the max is right only after STATE_READY, when the player listener
                // calls this method again.
                pbControlMain?.max = (mExoPlayer?.duration?:0).toFloat()
                pbControlMain?.progress = (mExoPlayer?.currentPosition?:0).toFloat()
                pbControlMain?.secondaryProgress = (mExoPlayer?.bufferedPosition?:0).toFloat()
            }else{
                mainPlayerView?.visibility = View.GONE
            }
        }
    }

    /**
     * Same steps as initDataMainActivity, applied to the library screen's mini player and its bar.
     */
    fun initDataLibraryActivity(){
        if (libraryPlayerView!=null){
            if (IS_ONLINE){
                if (videoFromSearch!=null){
                    libraryPlayerView?.initDataView(videoFromSearch!!)
                }
            }else{
                if (getCurrent()!=null){
                    libraryPlayerView?.initDataView(getCurrent())
                }
            }
            mProgressControlLibrary.run()

            pbControlLibrary?.postDelayed(mProgressControlLibrary, mInterval.toLong())

            if (mExoPlayer!=null){
                libraryPlayerView?.setPlayerState(isPlaying())
                libraryPlayerView?.visibility = View.VISIBLE
                pbControlLibrary?.max = (mExoPlayer?.duration?:0).toFloat()
                pbControlLibrary?.progress = (mExoPlayer?.currentPosition?:0).toFloat()
                pbControlLibrary?.secondaryProgress = (mExoPlayer?.bufferedPosition?:0).toFloat()

            }else{
                libraryPlayerView?.visibility = View.GONE
            }
        }
    }

    /**
     * Same steps as initDataMainActivity, applied to the search screen's mini player and its bar.
     */
    fun initDataSearchActivity(){
        if (playerViewSearch!=null){
            if (IS_ONLINE){
                if (videoFromSearch!=null){
                    playerViewSearch?.initDataView(videoFromSearch!!)
                }
            }else{
                if (getCurrent()!=null){
                    playerViewSearch?.initDataView(getCurrent())
                }
            }
            mProgressControlSearch.run()

            pbControlSearch?.postDelayed(mProgressControlSearch, mInterval.toLong())

            if (mExoPlayer!=null){
                playerViewSearch?.setPlayerState(isPlaying())
                playerViewSearch?.visibility = View.VISIBLE
                pbControlSearch?.max = (mExoPlayer?.duration?:0).toFloat()
                pbControlSearch?.progress = (mExoPlayer?.currentPosition?:0).toFloat()
                pbControlSearch?.secondaryProgress = (mExoPlayer?.bufferedPosition?:0).toFloat()

            }else{
                playerViewSearch?.visibility = View.GONE
            }
        }
    }

    /**
     * Fills the full player screen with the title, artist, times, seek bar, play/pause icon and
     * download button, then starts the per-second refresh.
     */
    fun initDataPlayerActivity(){
        if (tvTitle!=null){
            if (IS_ONLINE){
                tvTitle!!.text = videoFromSearch?.title
                tvArtist?.text = getString(R.string.unknow)
            }else{
                // The isNotEmpty checks keep songPos from indexing an empty list; otherwise
                // placeholder strings are shown.
                tvTitle!!.text = if (lstAudio.isNotEmpty()) lstAudio[songPos].title else getString(R.string.songs)
                tvArtist?.text = if (lstAudio.isNotEmpty())  lstAudio[songPos].artist else getString(R.string.tit_artist)
            }

            tvDuration?.text = AppUtils.convertDuration((mExoPlayer?.duration?:0).toLong())
            tvTimePlaying?.text = AppUtils.convertDuration((mExoPlayer?.currentPosition?:0).toLong())

            if (mExoPlayer!=null){
                // SeekBar uses Int, so millisecond positions are truncated. An Int holds up to
                // 2,147,483,647 ms, about 596.5 hours, which is far beyond a song's length.
                sbPlayer?.progress = (mExoPlayer!!.currentPosition).toInt()
                sbPlayer?.max = (mExoPlayer?.duration ?: 0).toInt()
                sbPlayer?.secondaryProgress = (mExoPlayer?.bufferedPosition ?: 0).toInt()
                if (mExoPlayer!!.playWhenReady) {
                    btnPlayPause?.setImageResource(R.drawable.pause_ipod)
                } else {
                    btnPlayPause?.setImageResource(R.drawable.play_ipod)
                }
                // The download button appears only once pareSong has stored a resolved stream url;
                // offline mode and stop leave url empty.
                if (url.isNotEmpty()){
                    btnDownload?.visibility = View.VISIBLE
                }else{
                    btnDownload?.visibility = View.GONE
                }
            }
            nowPlayingAdapter?.setIndexSongPlayer(getCurrent(), songPos)
            mProgressSmall.run()
            sbPlayer?.postDelayed(mProgressSmall, mInterval.toLong())
        }
    }

    /**
     * Each run updates the seek bar and both time labels and then reposts itself through sbPlayer.
     * The loop ends when callbacks are removed, when mExoPlayer is null, or when something throws
     * before the repost.
     */
    val mProgressSmall : Runnable = object : Runnable {
        override fun run() {
            if (mExoPlayer!=null){
                try {
                    if (sbPlayer!=null){
                        sbPlayer?.max = (mExoPlayer!!.duration).toInt()
                        sbPlayer?.progress =  (mExoPlayer?.currentPosition?:0).toInt()
                        sbPlayer?.secondaryProgress =  (mExoPlayer?.bufferedPosition?:0).toInt()
                        sbPlayer?.postDelayed(this, mInterval.toLong())

                        mExoPlayer?.let {
                            sbPlayer?.progress =  it.currentPosition.toInt()
                        }
                        tvTimePlaying?.text = AppUtils.convertDuration((mExoPlayer?.currentPosition?:0))
                        tvDuration?.text = AppUtils.convertDuration((mExoPlayer?.duration?:0))
                    }
                }catch (e:Exception){

                }
            }
        }
    }

    /**
     * The same per-second loop as mProgressSmall, but for the search screen's bar. It is paused by
     * toglePlay and stop through removeCallbacks on pbControlSearch.
     */
    val mProgressControlSearch : Runnable = object : Runnable {
        override fun run() {
            if (mExoPlayer!=null){
                try {
                    if (pbControlSearch!=null){
                        pbControlSearch?.max = (mExoPlayer!!.duration).toFloat()
                        pbControlSearch?.progress = (mExoPlayer?.currentPosition?:0).toFloat()
                        pbControlSearch?.secondaryProgress = (mExoPlayer?.bufferedPosition?:0).toFloat()
                        pbControlSearch?.postDelayed(this, mInterval.toLong())
                        pbControlSearch?.progress =  (mExoPlayer?.currentPosition?:0).toFloat()
                    }
                }catch (e:Exception){

                }
            }
        }
    }

    /**
     * The same loop for the main screen's bar, posted on pbControlMain so that removeCallbacks on
     * that view stops it.
     */
    val mProgressControlMain : Runnable = object : Runnable {
        override fun run() {
            if (mExoPlayer!=null){
                try {
                    if (pbControlMain!=null){
                        pbControlMain?.max = (mExoPlayer!!.duration).toFloat()
                        pbControlMain?.progress = (mExoPlayer?.currentPosition?:0).toFloat()
                        pbControlMain?.secondaryProgress = (mExoPlayer?.bufferedPosition?:0).toFloat()
                        pbControlMain?.postDelayed(this, mInterval.toLong())
                        pbControlMain?.progress =  (mExoPlayer?.currentPosition?:0).toFloat()
                    }
                }catch (e:Exception){

                }
            }
        }
    }

    /**
     * The same loop for the library screen's bar, posted on pbControlLibrary.
     */
    val mProgressControlLibrary : Runnable = object : Runnable {
        override fun run() {
            if (mExoPlayer!=null){
                try {
                    if (pbControlLibrary!=null){
                        pbControlLibrary?.max = (mExoPlayer!!.duration).toFloat()
                        pbControlLibrary?.progress = (mExoPlayer?.currentPosition?:0).toFloat()
                        pbControlLibrary?.secondaryProgress = (mExoPlayer?.bufferedPosition?:0).toFloat()
                        pbControlLibrary?.postDelayed(this, mInterval.toLong())
                        pbControlLibrary?.progress =  (mExoPlayer?.currentPosition?:0).toFloat()
                    }
                }catch (e:Exception){

                }
            }
        }
    }

    /**
     * Returns null for an empty list; otherwise songPos must be inside the list's bounds.
     */
    fun getCurrent() : Song? {
        return if (lstAudio.isEmpty()) null else lstAudio[songPos]
    }

    /**
     * Steps forward only in offline mode and does not wrap. With three songs, songPos 1 becomes 2
     * and reloads, while songPos 2 only shows the last_song toast.
     */
    fun next(){
        if (IS_ONLINE){
            showMessage(getString(R.string.not_support_online))
        }else{
            if (lstAudio.isNotEmpty()){
                if (songPos<lstAudio.size-1){
                    songPos += 1
                    // In offline mode setDataSource ignores its url argument and takes the path
                    // from getCurrent.
                    setDataSource("")
                }else{
                    showMessage(getString(R.string.last_song))
                }
            }else{
                showMessage(getString(R.string.no_playlist))
            }
        }
    }

    /**
     * The mirror of next: at songPos 0 it only shows the first_song toast, and otherwise it steps
     * back one and reloads.
     */
    fun prive(){
        if (IS_ONLINE){
            showMessage(getString(R.string.not_support_online))
        }else{
            if (lstAudio.isNotEmpty()){
                if (songPos>0){
                    songPos -= 1
                    setDataSource("")
                }else{
                    showMessage(getString(R.string.first_song))
                }
            }else{
                showMessage(getString(R.string.no_playlist))
            }
        }
    }

    /**
     * Reports playWhenReady, meaning the wish to play, so it is also true while buffering. It is
     * false when there is no player.
     */
    fun isPlaying() : Boolean{
        return mExoPlayer?.playWhenReady ?: false
    }

    /**
     * The type is inferred from the URI's file extension: ".mpd" gives DASH, ".m3u8" gives HLS,
     * ".ism" gives SmoothStreaming, and anything else gives TYPE_OTHER. For example,
     * "/sdcard/Music/a.mp3" is TYPE_OTHER and becomes a ProgressiveMediaSource. This needs
     * dataSourceFactory to be assigned, which setDataSource does before calling it.
     */
    fun buildMediaSource(uri: Uri): MediaSource {
        // The null second argument means no extension override, so only the URI path decides the
        // type.
        val type = Util.inferContentType(uri, null)
        when (type) {
            C.TYPE_DASH -> return DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            C.TYPE_SS -> return SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            C.TYPE_HLS -> return HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            C.TYPE_OTHER -> return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            else -> {
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    //pause play
    fun toglePlay() {
        // Does nothing without a player. Pausing stops the three mini-player loops. Resuming asks
        // for audio focus and sets playWhenReady only if focus is granted, but restarts every
        // bound view's refresh loop either way.
        if (mExoPlayer != null) {
            if (isPlaying()) {
                mExoPlayer?.playWhenReady = false
                pbControlSearch?.removeCallbacks(mProgressControlSearch)
                pbControlMain?.removeCallbacks(mProgressControlMain)
                pbControlLibrary?.removeCallbacks(mProgressControlLibrary)

            } else {
                // Focus is requested again on every resume, with the same listener, so a later
                // permanent loss can pause playback once more.
                val result = audioManager!!.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mExoPlayer?.playWhenReady = true
                }

                sbPlayer?.let {
                    sbPlayer!!.max = (mExoPlayer?.duration ?: 0).toInt()
                    mProgressSmall.run()
                    sbPlayer?.postDelayed(mProgressSmall, mInterval.toLong())
                }

                pbControlSearch?.let {
                    pbControlSearch!!.max = (mExoPlayer?.duration ?: 0).toFloat()
                    mProgressControlSearch.run()
                    pbControlSearch?.postDelayed(mProgressControlSearch, mInterval.toLong())
                }

                pbControlMain?.let {
                    pbControlMain!!.max = (mExoPlayer?.duration ?: 0).toFloat()
                    mProgressControlMain.run()
                    pbControlMain?.postDelayed(mProgressControlMain, mInterval.toLong())
                }

                pbControlLibrary?.let {
                    pbControlLibrary!!.max = (mExoPlayer?.duration ?: 0).toFloat()
                    mProgressControlLibrary.run()
                    pbControlLibrary?.postDelayed(mProgressControlLibrary, mInterval.toLong())
                }
            }

            // The icon follows the resulting state, so when focus is denied the button still shows
            // play.
            if (isPlaying()){
                btnPlayPause?.setImageResource(R.drawable.pause_ipod)
            }else{
                btnPlayPause?.setImageResource(R.drawable.play_ipod)
            }

            // mActions[1] is the play/pause action, added second in showNotification. Its icon is
            // changed in place and the whole notification is posted again under NOTIFICATION_ID;
            // on API 23 and later this goes through the action's IconCompat, and below that
            // through its int icon field.
            if (mBuilder!=null){
                if (mExoPlayer != null) {
                    if (mExoPlayer!!.playWhenReady) {
                        if (notificationManager!=null){
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                mBuilder!!.mActions[1].iconCompat?.mInt1 = R.drawable.noti_pause
                                notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                            }else{
                                mBuilder!!.mActions[1].icon = R.drawable.noti_pause
                                notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                            }
                        }
                    } else {
                        if (notificationManager!=null){
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                mBuilder!!.mActions[1].iconCompat?.mInt1 = R.drawable.noti_play
                                notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                            }else{
                                mBuilder!!.mActions[1].icon = R.drawable.noti_play
                                notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                            }
                        }
                    }
                }
            }


            // The mini players take the resulting state, so a denied focus request shows them as
            // paused.
            playerViewSearch?.setPlayerState(isPlaying())
            mainPlayerView?.setPlayerState(isPlaying())
            libraryPlayerView?.setPlayerState(isPlaying())
        }
    }

    /**
     * Tears down any current player and builds a new one with its listener, then prepares either
     * the url argument (online) or the current song's file path (offline).
     */
    fun setDataSource(url: String) {
        if (mExoPlayer!=null){
            mExoPlayer?.stop()
            mExoPlayer?.release()
            mExoPlayer = null
            mediaSource = null
            trackSelector = null
            // Clearing durationSet makes the new player's first READY state set up the views and
            // notification again.
            durationSet = false
        }

        var mUrl = ""
        val application = application as BaseApplication
        // The factory chain is a cache-reading wrapper, built with the application's download
        // cache, around a DefaultDataSourceFactory that uses the application's HTTP factory for
        // network URIs and handles local files itself.
        dataSourceFactory = application.buildReadOnlyCacheDataSource(DefaultDataSourceFactory(application, application.buildHttpDataSourceFactory()), application.getDownloadCache())

        trackSelectorParameters = DefaultTrackSelector.ParametersBuilder().build()
        val mTrackSelector = AdaptiveTrackSelection.Factory()
        val mRenderersFactory = DefaultRenderersFactory(this)

        this.trackSelector = DefaultTrackSelector(mTrackSelector)
        this.trackSelector!!.parameters = trackSelectorParameters
        val loadControl = DefaultLoadControl()

        mExoPlayer = SimpleExoPlayer.Builder(applicationContext, mRenderersFactory).setTrackSelector(trackSelector!!).setLoadControl(loadControl).build()
        // Writes player events to logcat.
        mExoPlayer?.addAnalyticsListener(EventLogger(trackSelector))
        mExoPlayer?.addListener(object : Player.EventListener{
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // BUFFERING clears durationSet and shows the loader, READY runs the setup once
                // after that, and ENDED advances or stops. For example, start gives BUFFERING,
                // then READY with setup; a seek gives BUFFERING again, then READY with setup
                // again.
                when (playbackState) {
                    Player.STATE_READY -> {
                        // first READY after a new source: refresh views and notification once
                        if (!durationSet){
                            initDataLibraryActivity()
                            initDataMainActivity()
                            initDataPlayerActivity()
                            initDataSearchActivity()

                            //setup notification
                            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            // Chooses the online title with the unknown-artist string, or the
                            // current playlist song; with an empty playlist both stay empty
                            // strings.
                            var title: String? = ""
                            var artist = ""

                            if (IS_ONLINE){
                                title = videoFromSearch?.title
                                artist = getString(R.string.unknow)
                            }else{
                                if (lstAudio.size>0){
                                    title = if (lstAudio.isNotEmpty()) lstAudio[songPos].title else getString(R.string.songs)
                                    artist = if (lstAudio.isNotEmpty()) lstAudio[songPos].artist else getString(R.string.tit_artist)
                                }
                            }

                            // mBuilder exists only after showNotification, so before that only the
                            // views are updated.
                            if (mBuilder!=null){
                                mBuilder!!.setContentTitle(title)
                                mBuilder!!.setContentText(artist)
                                if (mExoPlayer != null) {
                                    if (mExoPlayer!!.playWhenReady) {
                                        if (notificationManager != null) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                mBuilder!!.mActions[1].iconCompat?.mInt1 = R.drawable.noti_pause
                                                notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                                            } else {
                                                mBuilder!!.mActions[1].icon = R.drawable.noti_pause
                                                notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                                            }
                                        }
                                    } else {
                                        if (notificationManager != null) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                mBuilder!!.mActions[1].iconCompat?.mInt1 = R.drawable.noti_play
                                                notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                                            } else {
                                                mBuilder!!.mActions[1].icon = R.drawable.noti_play
                                                notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                                            }
                                        }
                                    }
                                }

                                //set image musci
                                setArtWork()
                            }

                            //set image musci
                            setArtWork()

                            // Later READY states skip this block until BUFFERING or ENDED clears
                            // the flag again.
                            durationSet = true
                        }
                        // Runs on every READY state, hiding the loader and showing the play/pause
                        // button again.
                        showLoading(false)
                    }
                    // Online playback stops after one item. Offline playback stops after the last
                    // song and otherwise moves to the next one, which rebuilds the player.
                    Player.STATE_ENDED -> {
                        durationSet = false
                        if(IS_ONLINE){
                            // Goes through EventBus, so onMessageEvent turns it into the stop
                            // intent and the full teardown.
                            EventBus.getDefault().postSticky(Control("com.download.vn.action_stop"))
                        }else{
                            if (lstAudio.isNotEmpty()){
                                if (songPos==lstAudio.size-1){
                                    EventBus.getDefault().postSticky(Control("com.download.vn.action_stop"))
                                }else{
                                    next()
                                }
                            }
                        }
                    }
                    Player.STATE_BUFFERING -> {
                        durationSet = false
                        showLoading(true)
                    }
                }
            }

            // Online, an error shows a toast and stops. Offline, the failing song is skipped with
            // next; on the last song next only shows the last_song toast, and the failed player is
            // kept.
            override fun onPlayerError(error: ExoPlaybackException) {
                showLoading(false)
                if (IS_ONLINE){
                    showMessage(getString(R.string.error))
                    EventBus.getDefault().postSticky(Control("com.download.vn.action_stop"))
                }else{
                    next()
                }

            }
        })

        // Covers building the source and preparing. Any exception, such as an unsupported type
        // from buildMediaSource, is only printed, and the new player is left unprepared.
        try {
            if (IS_ONLINE){
                val uri = Uri.parse(url)
                mediaSource = buildMediaSource(uri)
                // Focus is requested before prepare. If it is denied the source still loads, but
                // playWhenReady stays false, so it sits paused.
                val result = audioManager!!.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mExoPlayer?.playWhenReady = true
                }
                mExoPlayer?.prepare(mediaSource)
            }else{
                // With an empty playlist the new player is built but nothing is prepared.
                if (lstAudio.isEmpty()){
                    return
                }
                val filePath = getCurrent()?.mSongPath.toString()
                // A missing file shows an error toast and leaves the player unprepared.
                if (!File(filePath).exists()){
                    showMessage(getString(R.string.error))
                }else{
                    mUrl = filePath
                    // A plain path parses to a URI without a scheme, which DefaultDataSource reads
                    // as a local file; buildMediaSource then picks the source from the path's
                    // extension.
                    val uri = Uri.parse(mUrl)
                    mediaSource = buildMediaSource(uri)
                    val result = audioManager!!.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        mExoPlayer?.playWhenReady = true
                    }
                    mExoPlayer?.prepare(mediaSource)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Sets the notification's large icon: the app logo in online mode, or in offline mode the
     * current song's album art, falling back to the logo. Every result posts the notification
     * again.
     */
    fun setArtWork(){
        if (IS_ONLINE){
            Glide.with(this)
                    .asBitmap()
                    .load(R.drawable.logo)
                    .apply(RequestOptions().signature(AndroidResourceSignature.obtain(this)))
                    .into(object : CustomTarget<Bitmap>() {

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.logo)
                            mBuilder?.setLargeIcon(bitmap)
                            if (notificationManager != null) {
                                notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                            }
                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            mBuilder?.setLargeIcon(resource)
                            if (notificationManager != null) {
                                notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                            }
                        }
                    })
        }else{
            val currentItem = getCurrent()
            var imageUri: Uri? = null
            // With no current song the model stays null, Glide treats this as a failed load, and
            // the logo is used.
            if (currentItem != null) {
                val albumId = currentItem.albumId
                val sArtworkUri = Uri.parse("content://media/external/audio/albumart")
                imageUri = ContentUris.withAppendedId(sArtworkUri, albumId)
            }
            Glide.with(this)
                    .asBitmap()
                    .load(imageUri)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {}

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.logo)
                            mBuilder?.setLargeIcon(bitmap)
                            if (notificationManager != null) {
                                notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                            }
                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            mBuilder?.setLargeIcon(resource)
                            if (notificationManager != null) {
                                notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
                            }
                        }
                    })
        }
    }

    /**
     * Does nothing unless loadingView is set. While loading it hides the play/pause button and
     * marks the mini players as not playing.
     */
    fun showLoading(isVisible : Boolean){
        if (loadingView != null) {
            if (isVisible){
                loadingView!!.visibility = View.VISIBLE
                btnPlayPause?.visibility = View.INVISIBLE
                playerViewSearch?.setPlayerState(false)
                mainPlayerView?.setPlayerState(false)
                libraryPlayerView?.setPlayerState(false)
            }else{
                loadingView!!.visibility = View.GONE
                btnPlayPause?.visibility = View.VISIBLE
                playerViewSearch?.setPlayerState(true)
                mainPlayerView?.setPlayerState(true)
                libraryPlayerView?.setPlayerState(true)
            }
        }
    }

    /**
     * A long toast. Callers such as next, prive and pareSong run on the main thread.
     */
    fun showMessage(msg : String){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Runs only once per running session, guarded by isServiceRunning. It creates the channel on
     * API 26 and later, builds the media-style notification with four actions, and puts the
     * service in the foreground.
     */
    fun showNotification(){
        if (isServiceRunning){
            return
        }
        isServiceRunning = true
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW posts the notification without sound.
            val channel = NotificationChannel(CHANNEL_NOTIFICATION_ID, name, NotificationManager.IMPORTANCE_LOW)
            channel.enableVibration(false)
            channel.enableLights(true)
            notificationManager?.createNotificationChannel(channel)
        }

        // Implicit broadcasts whose actions match the receiver registered in onCreate, so they
        // reach only a service that is alive.
        val intentNext = Intent("com.download.vn.action_next")
        val intentPrive = Intent("com.download.vn.action_prive")
        val intentStop = Intent("com.download.vn.action_stop")
        val intentAction = Intent("com.download.vn.action_togle")

        // All four use request code 0, but their actions differ, and Intent equality includes the
        // action, so they stay four distinct PendingIntents.
        val pendingIntentAction = PendingIntent.getBroadcast(this,  0, intentAction, PendingIntent.FLAG_UPDATE_CURRENT)
        val pendingIntentNext = PendingIntent.getBroadcast(this, 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT)
        val pendingIntentPrive = PendingIntent.getBroadcast(this, 0, intentPrive, PendingIntent.FLAG_UPDATE_CURRENT)
        val pendingIntentStop = PendingIntent.getBroadcast(this, 0, intentStop, PendingIntent.FLAG_UPDATE_CURRENT)

        val intentOpen = Intent(applicationContext, PlayerActivity::class.java)
        intentOpen.action = "com.download.vn.main_open"
        intentOpen.putExtra("com.download.vn.open_from_notification", true)
        // CLEAR_TOP with SINGLE_TOP reuses an existing PlayerActivity instead of stacking a new
        // one, and delivers the intent to it.
        intentOpen.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // FLAG_CANCEL_CURRENT replaces any earlier open-player PendingIntent with this one.
        val pendingIntentOpen = PendingIntent.getActivity(this, 0, intentOpen, PendingIntent.FLAG_CANCEL_CURRENT)

        var title: String? = ""
        var artist = ""

        if (IS_ONLINE){
            title = videoFromSearch?.title
            artist = getString(R.string.unknow)
        }else{
            // The isNotEmpty checks keep songPos from indexing an empty list.
            title = if (lstAudio.isNotEmpty()) lstAudio[songPos].title else getString(R.string.songs)
            artist = if (lstAudio.isNotEmpty()) lstAudio[songPos].artist else getString(R.string.tit_artist)
        }

        mBuilder = NotificationCompat.Builder(applicationContext, CHANNEL_NOTIFICATION_ID)
        mBuilder!!.apply {
                    setSmallIcon(R.drawable.logo)
                    setShowWhen(false)
                    setContentTitle(title)
                    setContentText(artist)
                    setSubText(getString(R.string.now_playing))
                    setContentIntent(pendingIntentOpen)
                    // The order sets the indexes: 0 is previous, 1 is play/pause (patched through
                    // mActions[1] elsewhere), 2 is next and 3 is close. The compact view shows 0,
                    // 1 and 2, so close appears only in the expanded notification.
                    addAction(R.drawable.noti_prive, "Prive", pendingIntentPrive)
                    // Starts with the play icon; the first READY state and toglePlay switch it to
                    // match the player.
                    addAction(R.drawable.noti_play, "Pause", pendingIntentAction)
                    addAction(R.drawable.noti_next, "next", pendingIntentNext)
                    addAction(R.drawable.noti_close, "Pause", pendingIntentStop)

                    val mMediaStyle = androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2)
                    setStyle(mMediaStyle)
        }
        // Uses the same id as every later notify call, so updates change this foreground
        // notification instead of adding another.
        startForeground(NOTIFICATION_ID, mBuilder!!.build())
    }
}
