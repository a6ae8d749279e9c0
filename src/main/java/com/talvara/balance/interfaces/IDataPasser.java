package com.talvara.balance.interfaces;

import android.content.Context;

import com.talvara.balance.algorithm.BalanceParameters;
import com.talvara.balance.algorithm.FtssParameters;
import com.talvara.balance.datastore.BalanceMeanDataModel;
import com.talvara.balance.datastore.BalanceParamsDataModel;
import com.talvara.balance.datastore.FtssMeanDataModel;
import com.talvara.balance.datastore.FtssParamsDataModel;
import com.talvara.balance.participant.Participant;
import com.talvara.balance.participant.Report;

/**
 * Shared access to the current participant, report and stored parameter and mean models.
 */
public interface IDataPasser {
    Participant getParticipant();
    void setParticipant(Participant participant);
    String getParticipantID();
    void setParticipantID(String participantID);
    Report getReport();
    void setReport(Report report);
    /**
     * Returns a Report just as getReport does; MainActivity returns the same object from both.
     */
    Report getData();
    long getReportID();
    void setReportID(long reportID);
    /**
     * Each setter takes a Context, the participant and a parameter set, one for balance tests and
     * one for FTSS tests.
     */
    void setBalanceData(Context context, Participant participant, BalanceParameters balanceParam);
    void setFtssData(Context context, Participant participant, FtssParameters ftssParam);
    BalanceParamsDataModel getBalanceParamsDataModel();
    FtssParamsDataModel getFtssParamsDataModel();
    FtssMeanDataModel getFtssMeanDataModel();
    BalanceMeanDataModel getBalanceMeanDataModel();
    /**
     * Takes a primitive int, so null cannot be passed here; only an age that was never set is
     * null.
     */
    void setParticipantAge(int age);
    /**
     * Nullable, so the age may be unset.
     */
    Integer getParticipantAge();

}
