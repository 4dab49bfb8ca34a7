/*
 * Callback for a tapped song, passing the Song and an integer position.
 */
package com.jaldanix.vn.listener

import com.jaldanix.vn.model.Song

interface SongOnClickListener {
    fun onSongClick(song: Song, position: Int)
}
