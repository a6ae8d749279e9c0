/*
 * Declares a serializable FTSS test result with the participant, test date, scores, parameter list
 * and falls history, plus a test time and an FTSS score that both have setters. Participant and
 * date have getters only, and turnAlgoScalingOn pairs with isScalingOn.
 */
package com.talvara.balance.entities;

import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.participant.FallsHistory;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface FTSS extends Serializable {

    IParticipant getParticipant();

    float getFreScore();

    float getCombinedFreScore();

    float getClinicalFreScore();

    float getFtssTime();

    float getFtssScore();

    List<Parameter> getAllParameters();

    Date getTestDate();

    boolean isScalingOn();

    void setFreScore(float freScore);

    FallsHistory getFallshistory();

    void setAllParameters(List<Parameter> list);

    void setCombinedFreScore(float test_combinedFreScore);

    void setClinicalFreScore(float test_clinicalFreScore);

    void setFtssTime(float duration);

    void setFtssScore(float ftss);

    void turnAlgoScalingOn();

    void setFallshistory(FallsHistory fallshistory);
}
