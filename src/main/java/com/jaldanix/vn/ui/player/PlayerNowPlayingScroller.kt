/*
 * Function object that smooth-scrolls the now-playing list to a given position, looking the list
 * up in the activity on each call.
 */
package com.jaldanix.vn.ui.player

import androidx.recyclerview.widget.RecyclerView
import com.jaldanix.vn.R

class PlayerNowPlayingScroller(private val activity: PlayerActivity) : (Int) -> Unit {
    override fun invoke(position: Int) {
        activity.findViewById<RecyclerView>(R.id.rvNowPlaying).smoothScrollToPosition(position)
    }
}
