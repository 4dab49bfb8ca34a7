/*
 * Callback that receives the song list SongLoader builds after each permitted load.
 */
package com.jaldanix.vn.listener

import com.jaldanix.vn.model.Song

import java.util.ArrayList

interface SongListenner {
    fun onAudioLoadedSuccessful(data: ArrayList<Song>)
}
