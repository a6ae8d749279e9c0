/*
 * Holds one analysis result: the report's identity and time, a snapshot of the participant's age,
 * body size and health flags, the device and app that produced it, and balance and/or FTSS
 * parameter sets. Three full constructors differ only in which parameter set they fill: both,
 * balance only, or FTSS only, with the other left null. A fourth constructor keeps just a
 * Participant and balance parameters. createParticipant rebuilds a minimal Participant from the
 * snapshot fields.
 */
package com.talvara.balance.participant;

import com.talvara.balance.algorithm.BalanceParameters;
import com.talvara.balance.algorithm.FtssParameters;

import java.util.Date;

/**
 * Class for balance analysis results
 *
 */
public class Report {

    public BalanceParameters balanceParams;
    /**
     * Set only by the two-argument constructor or setParticipant. The full constructors leave it
     * null and keep participantId instead.
     */
    public Participant participant;
    public String reportId;
    public Date timestamp;
    public String participantId;
    public int age;
    public double height;
    public double weight;
    public boolean stroke;
    public boolean parkinsons;
    public boolean walkingAid;
    public String userId;
    public FtssParameters ftssParams;
    public String deviceHostSerialNumber;
    public String deviceModel;
    public String shimmer;
    public String shimmerbtid;
    public String testappversion;
    /**
     * The empty-string default survives only the two-argument constructor. The other constructors
     * overwrite it with their uuid argument, which may be null.
     */
    public String uuid = "";
    public boolean externalSensor;
    public boolean ftss_complete;

    /**
     * Sets both balanceParams and ftssParams. The participant field stays null, and no constructor
     * sets shimmer or shimmerbtid.
     */
    public Report(String reportId, Date timestamp, String participantId, int age, boolean stroke, boolean walkingAid, boolean parkinsons, boolean externalSensor, boolean ftss_complete, double height, double weight, String userId, BalanceParameters balanceParams, FtssParameters ftssParams, String deviceHostSerialNumber, String deviceModel, String uuid, String testappversion) {
        this.reportId = reportId;
        this.timestamp = timestamp;
        this.participantId = participantId;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.stroke = stroke;
        this.parkinsons = parkinsons;
        this.walkingAid = walkingAid;
        this.userId = userId;
        this.balanceParams = balanceParams;
        this.ftssParams = ftssParams;
        this.deviceHostSerialNumber = deviceHostSerialNumber;
        this.deviceModel = deviceModel;
        this.uuid = uuid;
        this.testappversion = testappversion;
        this.externalSensor = externalSensor;
        this.ftss_complete = ftss_complete;
    }

    /**
     * Same as the first constructor without the FTSS argument, so ftssParams stays null.
     */
    public Report(String reportId, Date timestamp, String participantId, int age, boolean stroke, boolean walkingAid, boolean parkinsons, boolean externalSensor, boolean ftss_complete, double height, double weight, String userId, BalanceParameters balanceParams, String deviceHostSerialNumber, String deviceModel, String uuid, String testappversion) {
        this.reportId = reportId;
        this.timestamp = timestamp;
        this.participantId = participantId;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.stroke = stroke;
        this.parkinsons = parkinsons;
        this.walkingAid = walkingAid;
        this.userId = userId;
        this.balanceParams = balanceParams;
        this.deviceHostSerialNumber = deviceHostSerialNumber;
        this.deviceModel = deviceModel;
        this.uuid = uuid;
        this.testappversion = testappversion;
        this.externalSensor = externalSensor;
        this.ftss_complete = ftss_complete;
    }

    /**
     * Same as the first constructor without the balance argument, so balanceParams stays null.
     */
    public Report(String reportId, Date timestamp, String participantId, int age, boolean stroke, boolean walkingAid, boolean parkinsons, boolean externalSensor, boolean ftss_complete, double height, double weight, String userId, FtssParameters ftssParams, String deviceHostSerialNumber, String deviceModel, String uuid, String testappversion) {
        this.reportId = reportId;
        this.timestamp = timestamp;
        this.participantId = participantId;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.stroke = stroke;
        this.parkinsons = parkinsons;
        this.walkingAid = walkingAid;
        this.userId = userId;
        this.ftssParams = ftssParams;
        this.deviceHostSerialNumber = deviceHostSerialNumber;
        this.deviceModel = deviceModel;
        this.uuid = uuid;
        this.testappversion = testappversion;
        this.externalSensor = externalSensor;
        this.ftss_complete = ftss_complete;
    }

    /**
     * Keeps only the participant and the balance parameters. reportId, timestamp and participantId
     * stay null, numbers stay 0 and flags stay false.
     */
    public Report(Participant participant, BalanceParameters balanceParameters) {
        this.balanceParams = balanceParameters;
        this.participant = participant;
    }

    public Participant getParticipant() {
        return participant;
    }

    public void setParticipant(Participant participant) {
        this.participant = participant;
    }

    /**
     * Accessors for the testappversion field under a different name.
     */
    public String getTest_app_version() {
        return testappversion;
    }
    public void setTest_app_version(String test_app_version) {
        this.testappversion = test_app_version;
    }

    public boolean isExternalSensor() {
        return externalSensor;
    }
    public void setExternalSensor(boolean externalSensor) {
        this.externalSensor = externalSensor;
    }

    /**
     * Accessors for ftss_complete, which the three full constructors set.
     */
    public boolean getFtssComplete() {
        return ftss_complete;
    }
    public void setFtssComplete(boolean ftss_complete) {
        this.ftss_complete = ftss_complete;
    }

    /**
     * Wraps the uuid field; passing null here replaces the empty-string default.
     */
    public void setUUID(String deviceUUID) {
        this.uuid = deviceUUID;
    }
    public String getUUID() {
        return uuid;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public BalanceParameters getBalanceParams() {
        return balanceParams;
    }

    public void setBalanceParams(BalanceParameters balanceParams) {
        this.balanceParams = balanceParams;
    }

    public FtssParameters getFtssParams() {
        return ftssParams;
    }

    public void setFtssParams(FtssParameters ftssParams) {
        this.ftssParams = ftssParams;
    }

    /**
     * Copies only participantId, weight and height into a new Participant. Age, health flags and
     * gender keep their defaults, and the participant field is neither read nor set.
     */
    public Participant createParticipant() {
        Participant participant = new Participant(participantId);
        participant.weight = this.weight;
        participant.height = this.height;
        return participant;
    }

}
