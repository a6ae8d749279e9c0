/*
 * Access to a FallsHistory record, its numeric ID, and a completion flag whose setter and getter
 * differ in name.
 */
package com.talvara.balance.interfaces;

import com.talvara.balance.participant.FallsHistory;

public interface IFallsHistoryInterface {

    FallsHistory getFallsHistory();

    void setFallsHistory(FallsHistory fallsHistory);

    int getFallsHistoryID();

    void setFallsHistoryID(int id);

    void setFallshistoryquestionnairecompleted(boolean fallshistoryquestionnairecompleted);

    boolean getFallHistoryCompleted();
}
