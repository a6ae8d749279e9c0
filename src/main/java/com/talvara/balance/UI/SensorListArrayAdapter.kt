/*
 * Adapter that shows each string of a list as one row, inflating the given layout resource for
 * every row and writing the string into that row's sensorID text view.
 */
package com.talvara.balance.UI

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.talvara.balance_free.R

class SensorListArrayAdapter(context: Context, val mResource: Int, objects: ArrayList<String>) :
    ArrayAdapter<String>(context, mResource, objects) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val mACAddress = getItem(position)
        val inflater: LayoutInflater = LayoutInflater.from(this.getContext())
        // attachToRoot is false so the list view, not the inflater, adds the returned row to the
        // parent.
        val v = inflater.inflate(this.mResource, parent, false)
        val sensorIDTextView: TextView = v.findViewById<View>(R.id.sensorID) as TextView

        sensorIDTextView.text = mACAddress
        return v
    }
}
