package com.jaldanix.vn.net

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.jaldanix.vn.listener.OnSearchResult
import com.jaldanix.vn.model.VideoFromSearch

import org.schabi.newpipe.extractor.services.youtube.YoutubeService

import java.util.ArrayList

/**
 * Searches the video site through the extractor that BaseApplication set up, on a thread of its
 * own; the result comes back on the main thread, and a search with no result has failed.
 */
class SearchUtils(val context: Context) {

    fun search(onSearchResult: OnSearchResult, keyword: String) {
        val handler = Handler(Looper.getMainLooper())
        Thread(Runnable {
            try {
                val extractor = YoutubeService(0).getSearchExtractor(keyword)
                extractor.fetchPage()
                val list = ArrayList<VideoFromSearch>()
                for (item in extractor.items) {
                    // The id is what follows the last "=", as the service's link handler reads it.
                    val results = item.url.split("=")
                    list.add(VideoFromSearch(results[results.size - 1], item.name))
                }
                if (list.isEmpty()) {
                    handler.post { onSearchResult.onSearchFailed("no result for $keyword") }
                } else {
                    handler.post { onSearchResult.onSearchSuccessful(list, keyword) }
                }
            } catch (e: Exception) {
                handler.post { onSearchResult.onSearchFailed(e.message ?: e.toString()) }
            }
        }).start()
    }
}
