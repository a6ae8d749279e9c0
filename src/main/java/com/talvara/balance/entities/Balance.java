/*
 * Declares a serializable balance test result made up of the participant, test date, several float
 * scores, the measured parameters and the falls history. Scores, parameters and falls history have
 * setters, while participant and date are read-only. turnAlgoScalingOn pairs with isScalingOn.
 */
package com.talvara.balance.entities;

import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.participant.FallsHistory;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface Balance extends Serializable {

    IParticipant getParticipant();

    float getFreScore();

    float getCombinedFreScore();

    float getClinicalFreScore();

    float getBalanceScore();

    List<Parameter> getAllParameters();

    Date getTestDate();

    boolean isScalingOn();

    FallsHistory getFallshistory();

    void setFreScore(float freScore);

    void setCombinedFreScore(float combinedFreScore);

    void setClinicalFreScore(float clinicalFreScore);

    void setBalanceScore(float balanceScore);

    void setAllParameters(List<Parameter> allParameters);

    void turnAlgoScalingOn();

    void setFallshistory(FallsHistory fallshistory);
}
