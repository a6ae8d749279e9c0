package com.talvara.balance.interfaces

import android.content.Context

import com.talvara.balance.algorithm.BalanceParameters
import com.talvara.balance.algorithm.FtssParameters
import com.talvara.balance.datastore.BalanceMeanDataModel
import com.talvara.balance.datastore.BalanceParamsDataModel
import com.talvara.balance.datastore.FtssMeanDataModel
import com.talvara.balance.datastore.FtssParamsDataModel
import com.talvara.balance.participant.Participant
import com.talvara.balance.participant.Report

/**
 * Shared access to the current participant, report and stored parameter and mean models.
 */
interface IDataPasser {
    var participant: Participant
    var participantID: String
    var report: Report
    val data: Report
    var reportID: Long
    /**
     * Each setter takes a Context, the participant and a parameter set, one for balance tests and
     * one for FTSS tests.
     */
    fun setBalanceData(context:Context, participant: Participant, balanceParam: BalanceParameters)
    fun setFtssData(context: Context, participant: Participant, ftssParam: FtssParameters)
    val balanceParamsDataModel: BalanceParamsDataModel
    val ftssParamsDataModel: FtssParamsDataModel
    val ftssMeanDataModel: FtssMeanDataModel
    val balanceMeanDataModel: BalanceMeanDataModel
    fun setParticipantAge(age: Int)
    /**
     * Nullable, so the age may be unset.
     */
    fun getParticipantAge():Int?

}
