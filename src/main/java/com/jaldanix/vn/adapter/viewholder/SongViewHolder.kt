/*
 * Holds the same thumbnail, title and duration views as NowPlayinViewHolder, but inflated from the
 * item_song layout, and looks each one up once at construction.
 */
package com.jaldanix.vn.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldanix.vn.R

import de.hdodenhof.circleimageview.CircleImageView

class SongViewHolder(val context: Context?, inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_song, parent, false)) {

    var imgThumb: CircleImageView = itemView.findViewById(R.id.imgThumb)
    var tvTitle: TextView = itemView.findViewById(R.id.tv_album_name)
    var tvDuration: TextView = itemView.findViewById(R.id.tv_duration)
}
