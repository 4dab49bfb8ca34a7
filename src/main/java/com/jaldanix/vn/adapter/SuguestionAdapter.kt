package com.jaldanix.vn.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldanix.vn.R

import java.util.ArrayList

/**
 * Lists the search suggestions; a tap hands the suggestion to the listener as the keyword.
 */
class SuguestionAdapter(val context: Context, private val listener: OnSugestClickListener) : RecyclerView.Adapter<SuguestionAdapter.SuggestionViewHolder>() {

    val list = ArrayList<String>()

    interface OnSugestClickListener {
        fun onClick(keyword: String)
    }

    class SuggestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSuggestion: TextView = itemView.findViewById(R.id.tvSuggestion)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        return SuggestionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_suggestion, parent, false))
    }

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val keyword = list[position]
        holder.tvSuggestion.text = keyword
        holder.itemView.setOnClickListener { listener.onClick(keyword) }
    }

    override fun getItemCount(): Int = list.size
}
