/*
 * Shows options as rows holding a name and a checkbox, and reports row taps to a listener.
 * onCreateViewHolder inflates a row and hands the adapter's listener to its holder.
 * onBindViewHolder copies the item's name and checked flag into the row and makes the holder its
 * click handler, so a tap sends the view and the current position to the listener. The list is
 * held by reference: change it, then call updateList.
 */
package com.talvara.balance.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talvara.balance.R
import com.talvara.balance.definitions.OptionsListItem

import java.util.ArrayList

class OptionListRecyclerAdapter(
    var optionsList: ArrayList<OptionsListItem>,
    var itemListener: RecyclerViewClickListener
) : RecyclerView.Adapter<OptionListRecyclerAdapter.OptionsListViewHolder>() {

    interface RecyclerViewClickListener {
        fun recyclerViewListClicked(v: View, position: Int)
    }

    /**
     * Redraws every row, because changes made directly to optionsList are not tracked by the
     * adapter.
     */
    fun updateList() {
        notifyDataSetChanged()
    }

    class OptionsListViewHolder(
        itemView: View,
        itemListener: RecyclerViewClickListener
    ) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val listener: RecyclerViewClickListener
        val textView: TextView
        val checkbox: CheckBox

        init {
            listener = itemListener
            textView = itemView.findViewById(R.id.id_list_option_name)
            checkbox = itemView.findViewById(R.id.id_list_option_checkbox)
        }

        override fun onClick(v: View?) {
            // Skips taps on a row that is being removed or is not yet laid out, since its position
            // is unknown.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            listener.recyclerViewListClicked(v!!, this.adapterPosition)

        }

        fun setListener() {
            itemView.setOnClickListener(this)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionsListViewHolder {
        val view =
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.options_list_item, parent, false)

        return OptionsListViewHolder(view, itemListener)
    }

    override fun onBindViewHolder(holder: OptionsListViewHolder, position: Int) {
        val currentItem = optionsList[position]

        holder.textView.text = currentItem.optionName

        holder.checkbox.isChecked = currentItem.checked

        holder.setListener()

    }

    override fun getItemCount(): Int = optionsList.size

}
