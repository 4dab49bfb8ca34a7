package com.jaldanix.vn.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One search result. The service receives it as a parcelable extra.
 */
data class VideoFromSearch(var videoId: String, var title: String) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(videoId)
        parcel.writeString(title)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VideoFromSearch> {
        override fun createFromParcel(parcel: Parcel): VideoFromSearch = VideoFromSearch(parcel)

        override fun newArray(size: Int): Array<VideoFromSearch?> = arrayOfNulls(size)
    }
}
