/*
 * Holds the views of one now-playing row inflated from item_song_nowplaying: a circular thumbnail,
 * a title and a duration text. Each view is looked up once at construction so an adapter can fill
 * it on bind.
 */
package com.jaldanix.vn.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldanix.vn.R

import de.hdodenhof.circleimageview.CircleImageView

class NowPlayinViewHolder(val context: Context?, inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_song_nowplaying, parent, false)) {

    var imgThumb: CircleImageView = itemView.findViewById(R.id.imgThumb)
    /**
     * The title field reads the view whose id is tv_album_name.
     */
    var tvTitle: TextView = itemView.findViewById(R.id.tv_album_name)
    var tvDuration: TextView = itemView.findViewById(R.id.tv_duration)
}
