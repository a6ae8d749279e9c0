/*
 * Holds one falls-history questionnaire record in public fields, tied to a report and optionally
 * to a participant, with every answer kept as a String. Three constructors fill the same answers
 * and differ only in which keys they set. The first sets id, reportid and participantid. The
 * second skips id, which stays 0. The third sets neither id nor participantid, leaving them 0 and
 * null.
 */
package com.talvara.balance.participant;

import java.util.Date;

public class FallsHistory {
    public Date timestamp;
    public int id;
    public int reportid;
    public String falls_yn;
    public String num_falls;
    public String probsMoving;
    public String polypharmacy;
    public String probsFeet;
    public String dizzy;
    public String probsBP;
    public String probsVision;
    public String exercise_num;
    public String participantid;
    public String parkinsons;
    public String selfAssess;
    public String routineChange;

    /**
     * Several parameters land in fields with other names: number_falls12mths goes to num_falls,
     * problemsBlackoutsOnStanding to probsBP, feelingDizzy to dizzy, routineStability to
     * routineChange and exerciseNumdays to exercise_num. The blackout answer comes before the
     * dizziness answer in the parameters but after it in the fields, so positional callers must
     * follow the parameter order.
     */
    public FallsHistory(int id, int reportid, String participantid, Date timestamp, String falls_yn, String number_falls12mths, String problemsMoving, String polypharmacy, String problemsFeet, String problemsBlackoutsOnStanding, String feelingDizzy, String problemsVision, String routineStability, String exerciseNumdays, String parkinsons, String selfAssess) {
        this.id = id;
                this.reportid = reportid;
                this.participantid = participantid;
                this.timestamp = timestamp;
                this.falls_yn = falls_yn;
                this.num_falls = number_falls12mths;
                this.probsMoving = problemsMoving;
                this.polypharmacy = polypharmacy;
                this.probsFeet = problemsFeet;
                this.probsBP = problemsBlackoutsOnStanding;
                this.dizzy = feelingDizzy;
                this.probsVision = problemsVision;
                this.routineChange = routineStability;
                this.exercise_num = exerciseNumdays;
                this.parkinsons = parkinsons;
                this.selfAssess = selfAssess;
    }

    /**
     * Takes participantid first and reportid second, the reverse of the first constructor's order.
     * It uses the same field mapping as the first constructor.
     */
    public FallsHistory(String participantid, int reportid, Date timestamp, String falls_yn, String number_falls12mths, String problemsMoving, String polypharmacy, String problemsFeet, String problemsBlackoutsOnStanding, String feelingDizzy, String problemsVision, String routineStability, String exerciseNumdays, String parkinsons, String selfAssess) {
                this.participantid = participantid;
                this.reportid = reportid;
                this.timestamp = timestamp;
                this.falls_yn = falls_yn;
                this.num_falls = number_falls12mths;
                this.probsMoving = problemsMoving;
                this.polypharmacy = polypharmacy;
                this.probsFeet = problemsFeet;
                this.probsBP = problemsBlackoutsOnStanding;
                this.dizzy = feelingDizzy;
                this.probsVision = problemsVision;
                this.routineChange = routineStability;
                this.exercise_num = exerciseNumdays;
                this.parkinsons = parkinsons;
                this.selfAssess = selfAssess;
    }


    /**
     * Leaves both id and participantid unset, so a caller that needs them must assign the fields
     * directly.
     */
    public FallsHistory(int reportid, Date timestamp, String falls_yn, String number_falls12mths, String problemsMoving, String polypharmacy, String problemsFeet, String problemsBlackoutsOnStanding, String feelingDizzy, String problemsVision, String routineStability, String exerciseNumdays, String parkinsons, String selfAssess) {
        this.reportid = reportid;
        this.timestamp = timestamp;
        this.falls_yn = falls_yn;
        this.num_falls = number_falls12mths;
        this.probsMoving = problemsMoving;
        this.polypharmacy = polypharmacy;
        this.probsFeet = problemsFeet;
        this.probsBP = problemsBlackoutsOnStanding;
        this.dizzy = feelingDizzy;
        this.probsVision = problemsVision;
        this.routineChange = routineStability;
        this.exercise_num = exerciseNumdays;
        this.parkinsons = parkinsons;
        this.selfAssess = selfAssess;
    }
}
