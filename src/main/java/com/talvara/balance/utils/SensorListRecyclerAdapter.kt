/*
 * Lists sensors as rows with a name and a checkbox, and reports row taps to a listener. Each
 * holder keeps the listener that was current when it was created, so a listener set later through
 * setRecyclerViewClickListener reaches only rows created after that. onBindViewHolder sets the
 * row's selected state and calls setData, which fills in the name and checkbox and registers the
 * holder as the row's click handler. submitList replaces the contents of the existing list in
 * place and redraws all rows.
 */
package com.talvara.balance.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.talvara.balance.R
import com.talvara.balance.sensor.SensorListItem

import java.util.ArrayList

class SensorListRecyclerAdapter(
    val context: Context,
    var items: ArrayList<SensorListItem>,
    var itemListener: RecyclerViewClickListener
) : RecyclerView.Adapter<SensorListRecyclerAdapter.SensorListViewHolder>() {

    /**
     * Adapter position of the selected row. -1 matches no position, so no row is marked selected
     * while it holds that value.
     */
    private var selectedPosition = -1

    interface RecyclerViewClickListener {
        fun recyclerViewListClicked(v: View, position: Int)
    }

    fun setRecyclerViewClickListener(listener: RecyclerViewClickListener) {
        this.itemListener = listener
    }

    class SensorListViewHolder(
        itemView: View,
        itemListener: RecyclerViewClickListener
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val listener: RecyclerViewClickListener
        val parentLayout: ConstraintLayout
        val sensorName: TextView
        val sensorCheckbox: CheckBox

        init {
            listener = itemListener
            parentLayout = itemView.findViewById(R.id.id_sensor_item_parent_layout)
            sensorName = itemView.findViewById(R.id.sensorID)
            sensorCheckbox = itemView.findViewById(R.id.sensorCheckBox)
        }

        fun setData(sensorListItem: SensorListItem?) {
            // Items come from the non-null list items, so the !! holds for calls from
            // onBindViewHolder.
            sensorName.text = sensorListItem!!.name
            sensorCheckbox.isChecked = sensorListItem.checked

            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {

            // Ignores taps on a row whose position is unknown, such as one that is being removed.
            if(adapterPosition == RecyclerView.NO_POSITION) return

            listener.recyclerViewListClicked(v!!, this.adapterPosition)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SensorListViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.sensor_list_item, parent, false)
        return SensorListViewHolder(view, itemListener)
    }

    override fun onBindViewHolder(holder: SensorListViewHolder, position: Int) {
        holder.itemView.isSelected = selectedPosition == position
        holder.setData(items[position])
    }

    override fun getItemCount(): Int = items.size


    fun submitList(objects: ArrayList<SensorListItem>) {

        items.clear()
        items.addAll(objects)

        notifyDataSetChanged()
    }
}
