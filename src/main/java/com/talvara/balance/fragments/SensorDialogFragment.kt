/*
 * Lets the user pick bonded Bluetooth sensors from a list and hands the picks to the host activity
 * through ISensorInterface. onAttach captures the activity as that interface, onViewCreated takes
 * the parent fragment's NavController, and onStart builds the device list, publishes it as
 * pairedSensors and wires the checkboxes and buttons. sensorListItems and pairedDevices are filled
 * in the same order, so the confirm handler can map a ticked row back to its device by index. On
 * confirm, research mode with any ticked sensor navigates to the research screen, a single ticked
 * sensor without research mode is taken as the external sensor, and several without research mode
 * only show a warning.
 */
package com.talvara.balance.fragments

import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talvara.balance.Constants
import com.talvara.balance.R
import com.talvara.balance.interfaces.ISensorInterface
import com.talvara.balance.sensor.SensorListItem
import com.talvara.balance.utils.AdjustScreenBrightness
import com.talvara.balance.utils.PlayAudioInstructions
import com.talvara.balance.utils.SensorListRecyclerAdapter
import com.talvara.balance.utils.SensorListRecyclerAdapter.RecyclerViewClickListener
import com.talvara.balance.utils.Utils

class SensorDialogFragment : DialogFragment(), RecyclerViewClickListener {
    private val TAG = "SensorDialogFragment"
    /**
     * Used by getShimmers to filter the list: a bonded device named "KI-SENSOR-01" is kept, while
     * one named "Headset" is dropped.
     */
    internal val SHIMMERNAME_PREFIX = "KI-SENSOR-"

    private var confirmBtn: Button? = null
    private var cancelBtn: Button? = null
    private var researchModeCheckbox: CheckBox? = null
    /**
     * Read only at confirm, where it decides between the multi-sensor research path and the
     * single-sensor path.
     */
    private var researchModeEnabled = false
    private var sensorAlgorithmCheckbox: CheckBox? = null
    /**
     * Starts true, so if its checkbox never changes, a single-sensor confirm calls
     * Constants.setExternalSensor(true).
     */
    private var sensorAlgorithmEnabled = true
    /**
     * Captured in onStart and used by the confirm loop as the bound for both parallel lists.
     */
    private var numPairedDevices = 0
    private var sensorListView: RecyclerView? = null

    /**
     * Row i describes pairedDevices[i]; the confirm handler depends on this pairing by index.
     */
    private val sensorListItems: MutableList<SensorListItem?> = ArrayList()
    private val pairedDevices = ArrayList<BluetoothDevice>()
    private val sensorsChosen = ArrayList<BluetoothDevice>()

    var navController: NavController? = null

    private var sensorinterface: ISensorInterface? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looked up from the parent fragment's view, so the dialog has to be shown as a child of a
        // fragment that sits in a navigation host, or the !! calls throw.
        navController = Navigation.findNavController(parentFragment!!.view!!)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The cast throws ClassCastException unless the host activity implements ISensorInterface.
        sensorinterface = activity as ISensorInterface
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.choose_sensors_dialog, container, false)

        // The transparent background and missing title leave only the inflated layout visible;
        // requestFeature is done here, before the dialog receives its content view.
        this.dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.dialog?.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        return rootView
    }

    override fun onStart() {
        super.onStart()

        // When the dialog appears, any playing audio instruction is stopped, and
        // screenTurnOff(false, ...) is called if the screen is dark.
        if (PlayAudioInstructions.isAudioPlaying() == true) {
            PlayAudioInstructions.stop()
        }

        if (AdjustScreenBrightness.isScreenDark() == true) {
            AdjustScreenBrightness.screenTurnOff(false, requireActivity() as AppCompatActivity)
        }

        val sensorList   = view!!.findViewById<RecyclerView>(R.id.sensorList)
        sensorListView = sensorList
        confirmBtn = view!!.findViewById<Button>(R.id.id_btn_confirm)
        cancelBtn = view!!.findViewById<Button>(R.id.id_btn_cancel)
        researchModeCheckbox = view!!.findViewById<CheckBox>(R.id.id_research_mode_checkbox)
        sensorAlgorithmCheckbox = view!!.findViewById<CheckBox>(R.id.id_use_external_algorithm_checkbox)

        //checkbox to enable "research mode", which enables multiple sensors to be chosen
        researchModeCheckbox!!.setOnCheckedChangeListener { buttonView, isChecked -> this.researchModeEnabled = isChecked }
        sensorAlgorithmCheckbox!!.setOnCheckedChangeListener { buttonView, isChecked -> sensorAlgorithmEnabled = isChecked }

        // bondedDevices is read through !!, so this path needs a device that has a Bluetooth
        // adapter.
        mBluetoothAdapter =  BluetoothAdapter.getDefaultAdapter()

        // Both lists are cleared before refilling because onStart can run again for the same
        // dialog, which would otherwise duplicate rows.
        pairedDevices.clear()
        sensorListItems.clear()
        pairedDevices.addAll(getShimmers(mBluetoothAdapter!!.bondedDevices))

        // The filtered list is published before any choice is made, whether or not the user
        // confirms.
        sensorinterface!!.pairedSensors = this.pairedDevices

        numPairedDevices = this.pairedDevices.size

        if (numPairedDevices > 0) {
            for (i in 0 until numPairedDevices) {
                // Every row starts unticked and shows the device name, keeping index i aligned
                // with pairedDevices[i].
                val sensorListItem = SensorListItem(this.pairedDevices[i].name, false)
                sensorListItems.add(sensorListItem)
            }
        }

        // A tap flips both the model flag and the visible checkbox so they stay in step; the
        // confirm handler reads only the model flags.
        var listener: RecyclerViewClickListener = object : RecyclerViewClickListener {
            override fun recyclerViewListClicked(v: View, position: Int) {

                val checkbox = v.findViewById<CheckBox>(com.talvara.balance_free.R.id.sensorCheckBox)

                if (checkbox.isChecked) {
                    sensorListItems[position]!!.checked = false
                    checkbox.isChecked = false
                } else {
                    sensorListItems[position]!!.checked = true
                    checkbox.isChecked = true
                }
            }
        }

        sensorListView!!.layoutManager = LinearLayoutManager(sensorListView!!.context)
        val adapter =
            SensorListRecyclerAdapter(
                context!!,
                sensorListItems as ArrayList<SensorListItem>,
                listener
            )
        sensorListView!!.adapter = adapter


        cancelBtn!!.setOnClickListener {
            val dialog: Dialog? = dialog
            if (dialog != null) {
                dialog.dismiss()
            }
        }

        confirmBtn!!.setOnClickListener {
            // Rebuilt on every confirm click, so ticks from an earlier click are not carried over.
            this.sensorsChosen.clear()

            if (numPairedDevices > 0) {
                for (i in 0 until numPairedDevices) {
                    val sensor = sensorListItems.get(i)

                    if (sensor!!.checked) {
                        this.sensorsChosen.add(this.pairedDevices[i])
                    }
                }

                // For example, research on with 2 ticked sets chosenSensors, dismisses and
                // navigates; research off with 1 ticked takes the branch below; research off with
                // 3 ticked shows a toast; 0 ticked matches no branch and leaves the dialog open.
                if ((this.sensorsChosen.size > 0) && (this.researchModeEnabled)) {
                    sensorinterface!!.chosenSensors = this.sensorsChosen

                    val dialog: Dialog? = dialog
                    if (dialog != null) {
                        dialog.dismiss()
                    }

                    // Uses the controller taken from the parent fragment in onViewCreated.
                    navController!!.navigate(R.id.action_sensorDialogFragment_to_researchFragment)

                } else if ((this.sensorsChosen.size == 1) && (!this.researchModeEnabled)) {
                    sensorinterface!!.chosenSensors = this.sensorsChosen
                    sensorinterface!!.isExternalSensorChosen = true
                    // Copies the algorithm checkbox state into Constants, and only when a single
                    // sensor is chosen.
                    if (sensorAlgorithmEnabled) {
                        Constants.setExternalSensor(true)
                    } else {
                        Constants.setExternalSensor(false)
                    }
                    val dialog: Dialog? = dialog
                    if (dialog != null) {
                        dialog.dismiss()
                    }
                } else if ((this.sensorsChosen.size > 1) && (!this.researchModeEnabled)) {
                    // The dialog is not dismissed, so the user can untick sensors and confirm
                    // again.
                    Utils.toastMessage(
                        context,
                        requireContext().resources.getString(R.string.str_warning_too_many_sensors_selected)
                    )
                }
            }
        }
    }

    override fun onResume() {
        val window = dialog?.window
        val size = Point()

        // Store dimensions of the screen in `size`
        val display = window?.windowManager?.defaultDisplay
        display?.getSize(size)

        // Set the width of the dialog
        val width = (size.x * 0.85).toInt()
        window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)

        // Set the position of the dialog
        window?.setGravity(Gravity.CENTER)

        super.onResume()
    }

    override fun recyclerViewListClicked(v: View, position: Int) {
        TODO("not implemented")
    }

    /**
     * Keeps only the devices whose name starts with the sensor name prefix
     */
    @Synchronized
    private fun getShimmers(allDevices: Collection<BluetoothDevice>): List<BluetoothDevice> {
        // Keeps the order of the input; devices whose name is null are skipped, and an empty input
        // gives an empty list.
        val filteredList: MutableList<BluetoothDevice> = ArrayList()

        for (d in allDevices) {
            val btDeviceName = d.name
            if (btDeviceName != null && btDeviceName.startsWith(SHIMMERNAME_PREFIX)) {
                filteredList.add(d)
            }
        }
        return filteredList
    }

    companion object {
        /**
         * Returns a fresh dialog with no arguments; all of its state is built in onStart.
         */
        fun newInstance(): DialogFragment {
            return SensorDialogFragment()
        }
    }
}
