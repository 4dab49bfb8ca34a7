package com.jaldanix.vn.listener

import com.jaldanix.vn.model.VideoFromSearch

import java.util.ArrayList

/**
 * Both callbacks run on the main thread.
 */
interface OnSearchResult {
    fun onSearchSuccessful(list: ArrayList<VideoFromSearch>, keyword: String)
    fun onSearchFailed(message: String)
}
