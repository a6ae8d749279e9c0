/*
 * Fills a spinner of weight unit choices from the given strings through ArrayAdapter. When its
 * dropdown opens, the row whose position equals the spinner's selected position gets color_white
 * text.
 */
package com.talvara.balance.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.talvara.balance.R

class WeightUnitsAdapter(private val weightUnitSpinner: Spinner?, private val weightUnitItems: Array<String>, activity: FragmentActivity):
    ArrayAdapter<String>(activity, R.layout.test_spinner_item, weightUnitItems) {
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View = super.getDropDownView(position, convertView, parent)

            //access spinner drop down menu item and assign it the view of its associated string
            val tv_changeTextColor: TextView = view.findViewById(R.id.id_spinner_dropdown_item)

            // For example, with the second unit selected, selectedItemPosition is 1, so only the
            // row at position 1 is recoloured. The spinner must be non-null here.
            if(position == weightUnitSpinner!!.selectedItemPosition){
                tv_changeTextColor.setTextColor(ContextCompat.getColor(context, R.color.color_white))
            }

            return view

        }
}
