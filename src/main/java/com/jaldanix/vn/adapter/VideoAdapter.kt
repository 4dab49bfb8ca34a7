package com.jaldanix.vn.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldanix.vn.R
import com.jaldanix.vn.model.VideoFromSearch

import java.util.ArrayList

/**
 * Lists the search results; a tap hands the result to the listener.
 */
class VideoAdapter(val context: Context, private val listener: OnItemSearchClick) : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    val listData = ArrayList<VideoFromSearch>()

    interface OnItemSearchClick {
        fun onVideoClick(data: VideoFromSearch)
    }

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvVideoTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        return VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false))
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val data = listData[position]
        holder.tvTitle.text = data.title
        holder.itemView.setOnClickListener { listener.onVideoClick(data) }
    }

    override fun getItemCount(): Int = listData.size
}
