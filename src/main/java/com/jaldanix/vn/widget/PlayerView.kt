/*
 * A small player bar that inflates its layout and shows the title and artist of a song or search
 * result. It swaps the play/pause icon and exposes its progress bar. Each of the three buttons and
 * the whole bar gets a ControlClickListener holding a numeric code and this view. listener is
 * lateinit and is set only by setOnClickConTrolListener, so reading it earlier throws.
 */
package com.jaldanix.vn.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.jaldanix.vn.R
import com.jaldanix.vn.model.Song
import com.jaldanix.vn.model.VideoFromSearch

class PlayerView : RelativeLayout {

    /**
     * Unlike the other two constructors, this one does not call init, so no layout is inflated.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    var activity: Activity? = null
    lateinit var listener: OnClickControlListener
    fun init() {
        View.inflate(context, R.layout.layout_player_small, this)

        // The selected state is what lets a TextView with marquee ellipsizing scroll.
        findViewById<TextView>(R.id.tvTitleControl).isSelected = true


        findViewById<ImageButton>(R.id.btnNext)
            .setOnClickListener(ControlClickListener(0, this))
        findViewById<ImageButton>(R.id.btnPrive)
            .setOnClickListener(ControlClickListener(1, this))
        findViewById<ImageButton>(R.id.btnPlayPause)
            .setOnClickListener(ControlClickListener(2, this))
        findViewById<LinearLayout>(R.id.rootPlayerView)
            .setOnClickListener(ControlClickListener(3, this))
    }

    /**
     * A search result always shows the R.string.unknow text as its artist. A null result shows the
     * app name as the title.
     */
    fun initDataView(search: VideoFromSearch?) {
        if (search != null) {
            findViewById<TextView>(R.id.tvTitleControl).text = search.title
        } else
            findViewById<TextView>(R.id.tvTitleControl).text = context.getString(R.string.app_name)

        findViewById<TextView>(R.id.tvArtistControl).text = context.getString(R.string.unknow)
    }

    fun pbPlayerView(): RoundCornerProgressBar {
        return findViewById(R.id.pbControl)
    }

    fun setOnClickConTrolListener(activity: Activity, listener: OnClickControlListener) {
        this.listener = listener
        this.activity = activity
    }

    fun setPlayerState(isPlayAble: Boolean) {
        if (isPlayAble) {
            findViewById<ImageButton>(R.id.btnPlayPause).setImageResource(R.drawable.pause)
        } else {
            findViewById<ImageButton>(R.id.btnPlayPause).setImageResource(R.drawable.play)
        }
    }

    /**
     * Unlike the search overload, a null song leaves the artist text unchanged.
     */
    fun initDataView(song: Song?) {
        if (song != null) {
            findViewById<TextView>(R.id.tvTitleControl).text = song.title
            findViewById<TextView>(R.id.tvArtistControl).text = song.artist
        } else
            findViewById<TextView>(R.id.tvTitleControl).text = context.getString(R.string.app_name)

    }

    /**
     * Callbacks for the bar's controls. This view only stores the implementation and never calls
     * it itself.
     */
    interface OnClickControlListener {
        fun onNextClick()
        fun onPriveClick()
        fun onToggleClick()
        fun onClickControl()
    }
}
