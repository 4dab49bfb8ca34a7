package com.jaldanix.vn.widget

import android.view.View

/**
 * One of the mini player's controls: index 0 next, 1 previous, 2 play/pause, 3 the player body.
 */
class ControlClickListener(private val index: Int, private val playerView: PlayerView) : View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            0 -> playerView.listener.onNextClick()
            1 -> playerView.listener.onPriveClick()
            2 -> playerView.listener.onToggleClick()
            3 -> playerView.listener.onClickControl()
        }
    }
}
