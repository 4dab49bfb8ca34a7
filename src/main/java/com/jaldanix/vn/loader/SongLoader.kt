/*
 * Reads the device's music entries from MediaStore on a background thread and turns each row into
 * a Song. loadInBackground first checks READ_EXTERNAL_STORAGE for the caller. Without it, the
 * method returns an empty list and never calls the listener. With it, it queries external audio
 * for rows whose is_music value is nonzero, in the provider's default order because sortorder
 * stays null. It then maps every row, closes the cursor, passes the list to the SongListenner and
 * also returns it as the loader result. The listener therefore runs on the loader's worker thread,
 * not the main thread.
 */
package com.jaldanix.vn.loader

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Binder
import android.os.Process
import android.provider.BaseColumns
import android.provider.MediaStore

import androidx.core.content.PermissionChecker
import androidx.loader.content.AsyncTaskLoader

import com.jaldanix.vn.listener.SongListenner
import com.jaldanix.vn.model.Song

import java.util.ArrayList

/**
 * The context is forced non-null here, so a null context throws at construction.
 */
class SongLoader(context: Context?, listenner: SongListenner) : AsyncTaskLoader<ArrayList<Song>>(context!!) {
    private var mData: Any? = null
    private var sortorder: String? = null
    /**
     * Projection for the query. Values are read by looking up each column's index by name, so the
     * order of this array does not matter.
     */
    private val datacol = arrayOf(
            BaseColumns._ID,// 0
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.Audio.AudioColumns.ARTIST_ID,
            MediaStore.Audio.AudioColumns.TRACK,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AudioColumns.YEAR,
            MediaStore.Audio.AudioColumns.COMPOSER
    )

    /**
     * Selection passed to the query; is_music != 0 keeps only rows the provider flags as music.
     */
    private var Where = "is_music != 0"
    private var selection = "is_music != 0"
    private val songListenner: SongListenner

    init {
        this.songListenner = listenner
    }

    override fun loadInBackground(): ArrayList<Song> {
        val songs = ArrayList<Song>()
        var mCursor: Cursor? = null
        // Outside a binder transaction getCallingPid returns this process's pid, so the app's own
        // package name goes into the check; otherwise null is passed.
        val callingPid = Binder.getCallingPid()
        val calledPackageName = if (callingPid == Process.myPid()) context.packageName else null
        val permission = PermissionChecker.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE, callingPid, Binder.getCallingUid(), calledPackageName)
        val permission_granted = permission == PackageManager.PERMISSION_GRANTED
        if (permission_granted) {
            mCursor = context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, datacol,
                    Where, null, sortorder)
            // If moveToFirst returns false there are no rows, so songs stays empty and the
            // listener is still called with that empty list.
            if (mCursor != null && mCursor.moveToFirst()) {
                // Indexes are resolved once before the loop rather than once per row.
                val idIndex = mCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID)
                val titleIndex = mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)
                val durationIndex = mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)
                val artistIndex = mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)
                val albumIndex = mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)
                val albumIdIndex = mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)
                val trackNumIndex = mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.TRACK)
                val datapathIndex = mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)
                val yearIndex = mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR)
                val artistIdIndex = mCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID)
                do {
                    val id = mCursor.getLong(idIndex)
                    val title = mCursor.getString(titleIndex)
                    val artist = mCursor.getString(artistIndex)
                    val album = mCursor.getString(albumIndex)
                    val albumid = mCursor.getLong(albumIdIndex)
                    val trackNum = mCursor.getInt(trackNumIndex)
                    val pathname = mCursor.getString(datapathIndex)
                    val _year = mCursor.getString(yearIndex)
                    val _artistId = mCursor.getLong(artistIdIndex)
                    val duration = mCursor.getString(durationIndex)

                    // The positional arguments follow Song's constructor order; the literal "",
                    // false and "" arguments do not come from the cursor.
                    val tmpMusic = Song(id, title, artist, album, trackNum, albumid, "", pathname, false, _year, "", _artistId, duration)
                    songs.add(tmpMusic)
                } while (mCursor.moveToNext())
            }
            // Both the empty and the non-empty path reach this close before the callback runs.
            mCursor?.close()
            songListenner.onAudioLoadedSuccessful(songs)
        }
        // Returned whether or not permission was granted, so a denied check yields an empty list.
        return songs
    }

    /**
     * Cancels any load in progress first, so a running loadInBackground does not deliver its
     * result after the reset.
     */
    override fun onReset() {
        onCancelLoad()
        if (mData != null) {
            mData = null
        }
    }
}
