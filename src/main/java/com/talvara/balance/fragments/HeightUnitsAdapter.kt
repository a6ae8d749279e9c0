package com.talvara.balance.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.talvara.balance.R

//Custom ArrayAdapter class for showing the height units of measurement array in the spinner on the demographics screen

class HeightUnitsAdapter (private val fragment: DemographicsFragment, private val heightUnitItems: Array<String>, activity: FragmentActivity) : ArrayAdapter<String>(activity, R.layout.test_spinner_item, heightUnitItems) {

    //Function override to colour the text of the currently selected item white in the dropdown list
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        //Get the default dropdown view for this position
        val view = super.getDropDownView(position, convertView, parent)
        // The cast assumes the spinner item layout holds a TextView with this id; a different
        // layout throws here.
        val tv = view.findViewById<View>(R.id.id_spinner_dropdown_item) as TextView

        //If the selected item is the same as the requested position, change its text to white
        if (position == fragment.heightUnitSpinner!!.selectedItemPosition) {
            // Only the selected row is recoloured, and views may be recycled, so a reused view can
            // keep the white colour from an earlier selection.
            tv.setTextColor(fragment.resources.getColor(R.color.color_white))
        }

        return view
    }

}
