package com.jaldanix.vn.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.jaldanix.vn.R
import com.jaldanix.vn.adapter.viewholder.NowPlayinViewHolder
import com.jaldanix.vn.listener.SongOnClickListener
import com.jaldanix.vn.model.Song
import com.jaldanix.vn.utils.AppUtils

import java.util.ArrayList

/**
 * The service's playlist in NowPlayinViewHolder rows. The current song is marked in the accent
 * colour, and the list scrolls to it through scroller.
 */
class NowPlayingAdapter(val context: Context, private val songOnClickListener: SongOnClickListener, private val scroller: (Int) -> Unit) : RecyclerView.Adapter<NowPlayinViewHolder>() {

    var listData = ArrayList<Song>()
    var indexSongPlayer = -1

    fun setIndexSongPlayer(song: Song?, position: Int) {
        indexSongPlayer = if (song == null) -1 else position
        notifyDataSetChanged()
        if (indexSongPlayer >= 0) {
            scroller(indexSongPlayer)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NowPlayinViewHolder {
        return NowPlayinViewHolder(context, LayoutInflater.from(context), parent)
    }

    override fun onBindViewHolder(holder: NowPlayinViewHolder, position: Int) {
        val song = listData[position]
        holder.tvTitle.text = song.title
        holder.tvTitle.setTextColor(ContextCompat.getColor(context, if (position == indexSongPlayer) R.color.colorAccent else R.color.textLight))
        holder.tvDuration.text = AppUtils.convertDuration(song.duration?.toLongOrNull() ?: 0)
        holder.itemView.setOnClickListener { songOnClickListener.onSongClick(song, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = listData.size
}
