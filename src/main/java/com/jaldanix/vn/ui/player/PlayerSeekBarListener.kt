/*
 * Seeks the music service's player to the seek bar progress, taken as milliseconds, only when the
 * user drags. Progress set by code, or a missing service or player, does nothing.
 */
package com.jaldanix.vn.ui.player

import android.widget.SeekBar

class PlayerSeekBarListener(private val activity: PlayerActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (activity.musicPlayerService != null) {
                activity.musicPlayerService!!.mExoPlayer?.seekTo(progress.toLong())
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

}
