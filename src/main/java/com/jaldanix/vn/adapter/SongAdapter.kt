package com.jaldanix.vn.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jaldanix.vn.adapter.viewholder.SongViewHolder
import com.jaldanix.vn.listener.SongOnClickListener
import com.jaldanix.vn.model.Song
import com.jaldanix.vn.utils.AppUtils

import java.util.ArrayList

/**
 * The library's rows of item_song: title and duration; a tap hands the song and its position on.
 */
class SongAdapter(val context: Context, private val songOnClickListener: SongOnClickListener) : RecyclerView.Adapter<SongViewHolder>() {

    val listData = ArrayList<Song>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
        return SongViewHolder(context, LayoutInflater.from(context), parent)
    }

    override fun onBindViewHolder(holder: SongViewHolder, position: Int) {
        val song = listData[position]
        holder.tvTitle.text = song.title
        holder.tvDuration.text = AppUtils.convertDuration(song.duration?.toLongOrNull() ?: 0)
        holder.itemView.setOnClickListener { songOnClickListener.onSongClick(song, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = listData.size
}
