package com.talvara.balance.fragments

import androidx.fragment.app.Fragment

import com.talvara.balance.participant.Participant

//Interface used for passing fragment results and participant information back to the host
interface FragmentReturnInterfaceListener {
    /**
     * Tells the host which fragment finished.
     */
    fun fragmentReturned(frag: Fragment?)
    /**
     * Same as above, with an integer that picks the host's follow-up behaviour.
     */
    fun fragmentReturned(frag: Fragment?, scenario: Int)
    fun getParticipantId(): String?
    fun getParticipant(): Participant?
    fun setParticipantId(pId: String?)
    fun setParticipant(p: Participant?)
    fun setParticipantAge(age: Int)
    /**
     * Age is a plain Int, so the interface has no null value for an unknown age.
     */
    fun getParticipantAge(): Int
}
