package com.talvara.balance.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.talvara.balance.Constants
import com.talvara.balance.R
import com.talvara.balance.interfaces.IDataPasser
import com.talvara.balance.utils.Utils

/**
 * Screen the drawer's "add user" item leads to: the participant ID typed here becomes the current
 * participant ID (entered-user mode on), and demographics follows. The host activity must
 * implement IDataPasser.
 */
class EnterUserFragment : Fragment() {

    //Declaring variables
    private var datapasser: IDataPasser? = null

    //Declaring widgets
    lateinit var navController: NavController
    private var participantIdEditText: EditText? = null
    private var continueBtn: Button? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.enter_user_screen, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement IDataPasser.
        datapasser = activity as IDataPasser
    }


    /**
     * Widgets are looked up and the listener set on every resume; each set replaces the previous
     * listener.
     */
    override fun onResume() {
        super.onResume()

        /* Link widgets to XML */
        participantIdEditText = requireView().findViewById(R.id.id_participant_id_edittext)
        continueBtn = requireView().findViewById(R.id.id_btn_continue)

        continueBtn!!.setOnClickListener { continueClicked() }
    }


    /**
     * An ID of PARTICIPANT_ID_MIN_NO_OF_CHARACTERS to PARTICIPANT_ID_MAX_NO_OF_CHARACTERS characters
     * is taken as the current participant; any other length only shows a toast.
     */
    private fun continueClicked() {
        // Trimmed first, so surrounding spaces do not count toward the length. Both bounds are
        // inclusive.
        val participantID = participantIdEditText!!.text.toString().trim()

        if (participantID.length in Constants.PARTICIPANT_ID_MIN_NO_OF_CHARACTERS..Constants.PARTICIPANT_ID_MAX_NO_OF_CHARACTERS) {
            // Set before navigating, so the demographics screen starts in entered-user mode.
            Constants.setEnterUserID(true)
            datapasser!!.setParticipantID(participantID)
            navController.navigate(R.id.action_enterUserFragment_to_demographicsFragment)
        } else {
            Utils.toastMessage(context, getString(R.string.str_participant_id_length_warning,
                Constants.PARTICIPANT_ID_MIN_NO_OF_CHARACTERS, Constants.PARTICIPANT_ID_MAX_NO_OF_CHARACTERS))
        }
    }
}
