/*
 * Holds one timestamped, categorized note linked to a participant and a report, in public fields.
 * The first constructor also sets id; the second leaves it 0.
 */
package com.talvara.balance.participant;

import java.util.Date;

public class Notes {

    public Date timestamp;
    public int id;
    public String participantid;
    public int reportid;
    public String category;
    public String note;

    public Notes(int id, int reportid, String participantid, Date timestamp, String category, String note){

        this.id = id;
        this.reportid = reportid;
        this.participantid = participantid;
        this.timestamp = timestamp;
        this.category = category;
        this.note = note;

    }

    /**
     * Same argument order as the first constructor, minus the leading id.
     */
    public Notes(int reportid, String participantid, Date timestamp, String category, String note){

        this.reportid = reportid;
        this.participantid = participantid;
        this.timestamp = timestamp;
        this.category = category;
        this.note = note;
    }

}
