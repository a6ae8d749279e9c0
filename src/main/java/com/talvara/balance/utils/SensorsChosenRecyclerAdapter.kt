package com.talvara.balance.utils

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talvara.balance.R

class SensorsChosenRecyclerAdapter(val context: Context,
                                   var items:ArrayList<BluetoothDevice?>,
                                   var itemListener: RecyclerViewClickListener):
    RecyclerView.Adapter<SensorsChosenRecyclerAdapter.SensorsChosenViewHolder>(){

    class SensorsChosenViewHolder(itemView:View, private val listener:RecyclerViewClickListener):
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        //Variables required to store data
        val sensorName = itemView.findViewById<TextView>(R.id.id_chosen_sensor_name)

        fun bind(chosenSensor:BluetoothDevice?){
            // A null device throws here; a non-null device with no name shows empty text.
            sensorName.text = chosenSensor!!.name
            itemView.setOnClickListener(this)

        }
        override fun onClick(v: View?) {
            // Position is NO_POSITION when the row was removed or a layout is pending, so the
            // click is ignored rather than reporting a stale index.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            listener.recyclerViewListClicked(v!!,this.adapterPosition)

        }

    }


    //called when we need to create a new RecyclerView.ViewHolder object of particular type
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SensorsChosenViewHolder {
        val view = LayoutInflater.from(this.context)
            .inflate(R.layout.sensor_chosen_list_item,parent,false)
        return SensorsChosenViewHolder(view, itemListener)
    }

    //function that tells how many list elements we have
    override fun getItemCount(): Int {
        return items.size
    }

    //returns no value, we connect the storage to the components and update what needs to be display
    override fun onBindViewHolder(holder: SensorsChosenRecyclerAdapter.SensorsChosenViewHolder, position: Int) {
        val chosen =  items[position]
        holder.bind(chosen)
    }

    //this fun expects to receive a list of what it needs to present
    fun submitList(objects: ArrayList<BluetoothDevice>) {
        // Clearing before copying means that passing the adapter's own items list here leaves it
        // empty, so callers must pass a separate list.
        items.clear()
        items.addAll(objects)
        // The whole list is rebound, since no per-item changes are tracked.
        notifyDataSetChanged()
    }

    //an interface is a contract, whatever implements this interface must override these
    interface RecyclerViewClickListener {
        fun recyclerViewListClicked(v: View, position: Int)
        val activity: Context?
    }

}
