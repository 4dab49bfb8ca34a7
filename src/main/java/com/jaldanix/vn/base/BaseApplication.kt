/*
 * Sets up process-wide services when the app starts and hands out shared media helpers afterwards.
 * onCreate builds the user agent, starts the NewPipe extractor with the downloader from
 * getDownloader and English localization, and gives FileDownloader its connection timeouts.
 * buildHttpDataSourceFactory reads the userAgent that onCreate assigns, so it depends on onCreate
 * having run. getDownloadCache creates one SimpleCache under a downloads folder on first use and
 * keeps it in a field that the instance lock guards, so every later call shares it.
 */
package com.jaldanix.vn.base

import android.app.Application

import androidx.multidex.MultiDex

import com.jaldanix.vn.R
import com.jaldanix.vn.extract.DownloaderImpl
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection

import java.io.File

import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.localization.Localization

class BaseApplication : Application() {
    var userAgent: String? = null
    private var downloadDirectory: File? = null
    private var downloadCache: Cache? = null
    val DOWNLOAD_CONTENT_DIRECTORY = "downloads"

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        userAgent = Util.getUserAgent(this, getString(R.string.app_name))
        NewPipe.init(getDownloader(), Localization("En", "en"))
        val fileDownloader = FileDownloader.setupOnApplicationOnCreate(this)
        val configuration = FileDownloadUrlConnection.Configuration()
        // Both timeouts are in milliseconds, so 15_000 is 15 seconds for connecting and 15 seconds
        // for each read.
        configuration.connectTimeout(15_000)
        configuration.readTimeout(15_000)
        fileDownloader.connectionCreator(FileDownloadUrlConnection.Creator(configuration))
    }

    fun buildHttpDataSourceFactory(): DefaultHttpDataSourceFactory {
        return DefaultHttpDataSourceFactory(userAgent)
    }

    /**
     * Returns a [CacheDataSourceFactory] that reads from the cache without writing to it.
     * @param factory is the upstream data source factory.
     * @param cache is the cache to read from.
     */
    fun buildReadOnlyCacheDataSource(factory: DefaultDataSourceFactory?, cache: Cache?): CacheDataSourceFactory {
        // Passing null as the cache-write sink is what keeps it read-only.
        // FLAG_IGNORE_CACHE_ON_ERROR sends reads to the upstream factory after a cache error, and
        // the last null means no event listener.
        return CacheDataSourceFactory(cache, factory, FileDataSourceFactory(), null, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null)
    }

    /**
     * Returns the download [Cache].
     *
     * Creates the download cache if it doesn't already exist.
     * @return a download cache.
     */
    @Synchronized
    fun getDownloadCache(): Cache {
        if (downloadCache == null) {
            // The directory is resolved once and then reused. External app storage is tried first,
            // and internal filesDir is used when getExternalFilesDir returns null.
            if (downloadDirectory == null) {
                downloadDirectory = getExternalFilesDir(null)
                if (downloadDirectory == null) {
                    downloadDirectory = filesDir
                }
            }
            val downloadContentDirectory = File(downloadDirectory, DOWNLOAD_CONTENT_DIRECTORY)
            // NoOpCacheEvictor never evicts, so the cache keeps its content until that content is
            // removed explicitly.
            downloadCache = SimpleCache(downloadContentDirectory, NoOpCacheEvictor())
        }
        // The cast holds because the branch above always assigns the field, and @Synchronized
        // keeps two threads from each building a cache.
        return downloadCache as Cache
    }

    fun getDownloader(): Downloader? {
        return DownloaderImpl.init(null)
    }
}
