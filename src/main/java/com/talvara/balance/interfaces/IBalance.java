/*
 * Contract for a serializable balance test result. It exposes the participant and test date,
 * balance, FRE, clinical and combined falls scores, a falls-history record, and parameter lists.
 * The combined falls score has a setter but no getter.
 */
package com.talvara.balance.interfaces;

import com.talvara.balance.participant.FallsHistory;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface IBalance extends Serializable {

    void setBalanceScore(float consistencyScore);

    void setFreScore(float freScore);

    void setClinicalFallsScore(float clinicalFallsScore);

    void setCombinedFallsScore(float fallsScore);

    Date getTestDate();

    IParticipant getParticipant();

    List<IParameter> getMostDeviantParameters();

    void setMostDeviantParameters(List<IParameter> parameters);

    float getClinicalFallsScore();

    float getBalanceScore();

    float getFreScore();

    FallsHistory getFallshistory();

    void setFallshistory(FallsHistory fallshistory);

    List<IParameter> getAllParameters();
}
