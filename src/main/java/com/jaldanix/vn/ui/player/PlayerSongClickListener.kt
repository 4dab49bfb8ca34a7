/*
 * Handles a song tap. It marks the song in the now-playing adapter, then stores its position on
 * the music service before calling setDataSource. When musicPlayerService is null, only the
 * adapter changes.
 */
package com.jaldanix.vn.ui.player

import com.jaldanix.vn.listener.SongOnClickListener
import com.jaldanix.vn.model.Song

class PlayerSongClickListener(private val activity: PlayerActivity) : SongOnClickListener {
    override fun onSongClick(song: Song, songPos: Int) {
        activity.nowPlayingAdapter.setIndexSongPlayer(song, songPos)
        activity.musicPlayerService?.songPos = songPos
        activity.musicPlayerService?.setDataSource("")
    }
}
