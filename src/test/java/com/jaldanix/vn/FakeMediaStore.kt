/*
 * Keeps rows of audio metadata in a list in memory and serves them as a ContentProvider under
 * MediaStore.AUTHORITY. query returns music rows with only the requested columns, insert appends a
 * copy and numbers it, and update and delete change nothing and return 0. withSongs creates the
 * provider and fills it with one row per AppHost title.
 */
package com.jaldanix.vn

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore

import org.robolectric.Robolectric

import java.io.File

/** The device's media store, as a test registers it: rows of audio files, kept in memory. */
class FakeMediaStore : ContentProvider() {
    val rows = ArrayList<ContentValues>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(projection)
        // Selection, arguments and sort order are ignored. A row is left out only when is_music is
        // false, so a row without the key is kept. The projection must be non-null once any row
        // matches.
        rows.filter { it.getAsBoolean("is_music") != false }.forEach { row -> cursor.addRow(projection!!.map { row.get(it) }) }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // _id is the row's 1-based position: the first insert gets 1, and the returned URI ends
        // with the same number.
        rows.add(ContentValues(values).apply { put("_id", rows.size + 1L) })
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null

    fun add(file: File, title: String, artist: String) {
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("title", title); put("artist", artist); put("album", "Album"); put("album_id", 1L)
            put("artist_id", 1L); put("track", 1); put("_data", file.absolutePath); put("year", "2020")
            // Duration is the file's byte length divided by 16; for example, a 480000-byte file
            // gives 30000.
            put("duration", file.length() / 16); put("is_music", 1)
        })
    }

    companion object {
        /** Registers a media store holding the stand-in's songs, by title. */
        fun withSongs(): FakeMediaStore {
            val store = Robolectric.buildContentProvider(FakeMediaStore::class.java)
                .create(ProviderInfo().apply { authority = MediaStore.AUTHORITY }).get()
            // Each title maps to songsDir/<title>.wav with the artist "Artist of <title>".
            AppHost.titles.forEach { store.add(File(AppHost.songsDir, "$it.wav"), it, "Artist of $it") }
            return store
        }
    }
}
