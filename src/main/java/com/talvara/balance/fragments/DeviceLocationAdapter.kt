/*
 * Builds the rows of a spinner of device location strings through ArrayAdapter. When the dropdown
 * is open, it paints the row at the spinner's selected position with color_white text. The spinner
 * passed in is only read, once for each dropdown row, to learn which position is selected.
 */
package com.talvara.balance.fragments

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talvara.balance.R

class DeviceLocationAdapter(private val deviceLocationSpinner: Spinner?, private val deviceLocations: Array<String>, context: Context):
        ArrayAdapter<String>(context, R.layout.test_spinner_item, deviceLocations) {
                override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view: View = super.getDropDownView(position, convertView, parent)

                    //access spinner drop down menu item and assign it the view of its associated string
                    val tv_changeTextColor: TextView = view.findViewById(R.id.id_spinner_dropdown_item)

                    // The spinner must be non-null here or !! throws. With nothing selected, its
                    // position is -1, which matches no row.
                    if(position == deviceLocationSpinner!!.selectedItemPosition){
                        tv_changeTextColor.setTextColor(ContextCompat.getColor(context, R.color.color_white))
                    }

                    return view

                }
}
