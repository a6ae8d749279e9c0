/*
 * Contract for a serializable FTSS test result that mirrors IBalance, with an FTSS score in place
 * of the balance score. It covers the participant, test date, FRE and falls scores, falls history
 * and parameter lists. The combined falls score is write-only.
 */
package com.talvara.balance.interfaces;

import com.talvara.balance.participant.FallsHistory;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface IFTSS extends Serializable {
    void setFtssScore(float ftss);

    void setFreScore(float fre);

    void setClinicalFallsScore(float clinicalFallsScore);

    void setCombinedFallsScore(float fallsScore);

    Date getTestDate();

    IParticipant getParticipant();

    List<IParameter> getMostDeviantParameters();

    void setMostDeviantParameters(List<IParameter> parameters);

    float getClinicalFallsScore();

    float getFtssScore();

    float getFreScore();

    FallsHistory getFallshistory();

    void setFallshistory(FallsHistory fallshistory);

    List<IParameter> getAllParameters();
}
