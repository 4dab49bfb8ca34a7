package com.jaldanix.vn.model

/**
 * A song of the device's media store, as SongLoader reads it. duration is MediaStore's text, in
 * milliseconds.
 */
data class Song(
    var id: Long,
    var title: String?,
    var artist: String,
    var album: String?,
    var trackNum: Int,
    var albumId: Long,
    var albumArt: String,
    var mSongPath: String?,
    var isSelected: Boolean,
    var year: String?,
    var composer: String,
    var artistId: Long,
    var duration: String?
)
