/*
 * Mutable holder for the measurements and estimates of one balance recording. Every numeric field
 * starts as NaN, so NaN means the value has not been computed yet. A hashtable holds extra named
 * values that are looked up by lowercase name. The string constants name database tables and
 * columns. writeToContentValues copies the nineteen report values whose columns
 * CREATE_STATEMENT_PARTIAL defines. The error object is static, so each new instance and each
 * clearErrorList call replaces the one every instance returns.
 */
package com.talvara.balance.algorithm;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Hashtable;

public class BalanceParameters {
	/**
	 * The four estimates stay NaN until set, and are written to the store exactly as they are
	 * held.
	 */
	public double fallsriskestimate = Double.NaN;
	public double clinicalfallsestimate = Double.NaN;
	public double combinedfallsestimate = Double.NaN;
	public double balancescore = Double.NaN;

	public double recordingtime = Double.NaN;
	/**
	 * getParameterValue lowercases the requested name, so only keys stored in lowercase can ever
	 * be found.
	 */
	public Hashtable<String, Double> balanceparametersHashtable = new Hashtable<String, Double>();
	public double rms_accel = Double.NaN;
	public double rms_accelx = Double.NaN;
	public double rms_accely = Double.NaN;
	public double rms_accelz = Double.NaN;
	public double rms_angvel = Double.NaN;
	public double rms_angvelx = Double.NaN;
	public double rms_angvely = Double.NaN;
	public double rms_angvelz = Double.NaN;
	public double h_acc = Double.NaN;
	public double fmed_acc = Double.NaN;
	public double sef_acc = Double.NaN;
	public double h_angvel = Double.NaN;
	public double fmed_angvel = Double.NaN;
	public double sef_angvel = Double.NaN;
	
	public ArrayList<Double> rms_accel_vect;
	public ArrayList<Double> rms_angvel_vect;

	public double fs_actual = Double.NaN;
	public boolean unstable = false;
	public boolean orientation_error = false;

	public IMU_signals.AngularVelocities angular_velocity;
	public IMU_signals.Acceleration_signals acceleration;

	public static final String BALANCEPARAMETERS_TABLE = "balancevariables";
	public static final String BALANCEPARAMETERS_PARAMETERNAME = "parametername";
	public static final String BALANCEPARAMETERS_SECTIONVARIABLE = "sectionvaraible";
	public static final String BALANCEPARAMETERS_DEFAULTVARIABLE = "defaultvariable";
	public static final String BALANCEPARAMETERS_ORDERVARIABLE = "ordervariable";
	public static final String BALANCEPARAMETERS_OVERVIEWLIST = "overviewlist";
	public static final String BALANCEPARAMETERS_DETAILEDLIST = "detailedlist";
	public static final String BALANCEPARAMETERS_ID = "id";

	public static final String REPORT_TABLE_PARTICIPANTID = "participantid";
	public static final String REPORT_TABLE_TIMESTAMP = "timestamp";
	public static final String REPORT_TABLE_USERID = "user";
	public static final String REPORT_TABLE_AGE = "age";
	public static final String REPORT_TABLE_WEIGHT = "weight";
	public static final String REPORT_TABLE_HEIGHT = "height";
	public static final String REPORT_TABLE = "report";

    // Table Columns names
    public static final String REPORT_TABLE_ID = "id";

	private static final String REPORT_TABLE_RECORDINGTIME = "recording_time";
	private static final String REPORT_TABLE_RMS_ACC = "rms_acc";
	private static final String REPORT_TABLE_RMS_ACC_X = "rms_acc_x";
	private static final String REPORT_TABLE_RMS_ACC_Y = "rms_acc_y";
	private static final String REPORT_TABLE_RMS_ACC_Z = "rms_acc_z";
	private static final String REPORT_TABLE_RMS_ANGVEL = "rms_angvel";
	private static final String REPORT_TABLE_RMS_ANGVEL_X = "rms_angvel_x";
	private static final String REPORT_TABLE_RMS_ANGVEL_Y = "rms_angvel_y";
	private static final String REPORT_TABLE_RMS_ANGVEL_Z = "rms_angvel_z";
	private static final String REPORT_TABLE_H_ACC = "h_acc";
	private static final String REPORT_TABLE_FMED_ACC = "fmed_acc";
	private static final String REPORT_TABLE_SEF_ACC = "sef_acc";
	private static final String REPORT_TABLE_H_ANGVEL = "h_angvel";
	private static final String REPORT_TABLE_FMED_ANGVEL = "fmed_angvel";
	private static final String REPORT_TABLE_SEF_ANGVEL = "sef_angvel";
	private static final String REPORT_TABLE_FRAILTYESTIMATE = "frailtyestimate";
	private static final String REPORT_TABLE_CLINICALFRAILTYESTIMATE = "clinicalfrailtyestimate";
	private static final String REPORT_TABLE_COMBINEDFRAILTYESTIMATE = "combinedfrailtyestimate";
	private static final String REPORT_TABLE_FALLSRISKESTIMATE = "fallsriskestimate";
	private static final String REPORT_TABLE_BALANCESCORE = "balancescore";
	
	private static final String REPORT_TABLE_CLINICALFALLSESTIMATE = "clinicalfallsestimate";
	private static final String REPORT_TABLE_COMBINEDFALLSESTIMATE = "combinedFallsEstimate";

	
	private static final String USER_TABLE ="user";
	private static final String USER_TABLE_TIMESTAMP ="timestamp"; 
	private static final String USER_TABLE_ID ="id";
	
	private static final String PARTICIPANT_TABLE = "participant";
	private static final String PARTICIPANT_TABLE_ID="id";
	private static final String PARTICIPANT_TABLE_DOB="dob";
	private static final String PARTICIPANT_TABLE_GENDER="gender";
	private static final String PARTICIPANT_TABLE_TIMESTAMP="timestamp"; 
	private static final String PARTICIPANT_TABLE_HEIGHT="height";
	private static final String PARTICIPANT_TABLE_WEIGHT="weight";
	
	/**
	 * Lists the same nineteen REAL columns that writeToContentValues fills, in the same order. It
	 * ends with a comma and a space, so it has to be followed by further column definitions inside
	 * a larger CREATE statement.
	 */
	public static final String CREATE_STATEMENT_PARTIAL = 
			REPORT_TABLE_RECORDINGTIME +" REAL, "+
			REPORT_TABLE_RMS_ACC +" REAL, "+
			REPORT_TABLE_RMS_ACC_X +" REAL, "+
			REPORT_TABLE_RMS_ACC_Y +" REAL, "+
			REPORT_TABLE_RMS_ACC_Z +" REAL, "+
			REPORT_TABLE_RMS_ANGVEL +" REAL, "+
			REPORT_TABLE_RMS_ANGVEL_X +" REAL, "+
			REPORT_TABLE_RMS_ANGVEL_Y +" REAL, "+
			REPORT_TABLE_RMS_ANGVEL_Z +" REAL, "+
			REPORT_TABLE_H_ACC +" REAL, "+
			REPORT_TABLE_FMED_ACC +" REAL, "+
			REPORT_TABLE_SEF_ACC +" REAL, "+
			REPORT_TABLE_H_ANGVEL +" REAL, "+
			REPORT_TABLE_FMED_ANGVEL +" REAL, "+
			REPORT_TABLE_SEF_ANGVEL +" REAL, "+
			REPORT_TABLE_FALLSRISKESTIMATE +" REAL, "+
			REPORT_TABLE_CLINICALFALLSESTIMATE +" REAL, "+
			REPORT_TABLE_COMBINEDFALLSESTIMATE +" REAL, "+
			REPORT_TABLE_BALANCESCORE +" REAL, " ;

	
	/**
	 * A single error object shared by all instances; getBalanceError on an older instance returns
	 * whichever object was assigned last.
	 */
	public static BalanceError balanceError;
	
	public BalanceParameters () {
		// Each construction replaces the shared error object, which drops errors recorded for any
		// earlier instance.
		balanceError = new BalanceError();
	}
	
	public static void clearErrorList(){
		ArrayList<BalanceError.Code> errorlist = new ArrayList<BalanceError.Code>();
		// An empty list makes a BalanceError with status false and a fresh list of its own.
		balanceError = new BalanceError(errorlist);
	}
	
	//Writes the report values into the given ContentValues and returns it
	public  ContentValues writeToContentValues(ContentValues contentValues, boolean add_participant_id, boolean add_timestamp)
	{
		
		    
	    // Uses the same column name as the create statement.
	    contentValues.put(REPORT_TABLE_RECORDINGTIME, this.recordingtime);
	    // Each put replaces any earlier value under the same key in contentValues, and NaN values
	    // are stored as given.
	    contentValues.put(REPORT_TABLE_RMS_ACC, this.rms_accel);
	    contentValues.put(REPORT_TABLE_RMS_ACC_X, this.rms_accelx);
	    contentValues.put(REPORT_TABLE_RMS_ACC_Y, this.rms_accely);
	    contentValues.put(REPORT_TABLE_RMS_ACC_Z, this.rms_accelz);
	    contentValues.put(REPORT_TABLE_RMS_ANGVEL, this.rms_angvel);
	    contentValues.put(REPORT_TABLE_RMS_ANGVEL_X, this.rms_angvelx);
	    contentValues.put(REPORT_TABLE_RMS_ANGVEL_Y, this.rms_angvely);
	    contentValues.put(REPORT_TABLE_RMS_ANGVEL_Z, this.rms_angvelz);
	    contentValues.put(REPORT_TABLE_H_ACC, this.h_acc);
	    contentValues.put(REPORT_TABLE_FMED_ACC, this.fmed_acc);
	    contentValues.put(REPORT_TABLE_SEF_ACC, this.sef_acc);
	    contentValues.put(REPORT_TABLE_H_ANGVEL, this.h_angvel);
	    contentValues.put(REPORT_TABLE_FMED_ANGVEL, this.fmed_angvel);
	    contentValues.put(REPORT_TABLE_SEF_ANGVEL, this.sef_angvel);
	    contentValues.put(REPORT_TABLE_FALLSRISKESTIMATE, this.fallsriskestimate);
	    contentValues.put(REPORT_TABLE_CLINICALFALLSESTIMATE, this.clinicalfallsestimate);
	    contentValues.put(REPORT_TABLE_COMBINEDFALLSESTIMATE, this.combinedfallsestimate);
	    contentValues.put(REPORT_TABLE_BALANCESCORE, this.balancescore);	    
	    
	    // The same object that was passed in is returned, so the call can be used inside an
	    // expression.
	    return contentValues;
	}
	
	
	
	
	
    /**
     * These getters return the raw fields, which stay NaN until a calculation sets them.
     */
    public double getBalanceScore()     {     	
        return balancescore;     
    }

    
    public double getFallsRiskEstimate()     {     	
        return fallsriskestimate;     
    }

    public double getClinicalFallsEstimate()     {     	
        return clinicalfallsestimate;     
    }

    
    public double getCombinedFallsEstimate()     {     	
        return combinedfallsestimate;     
    }
    
    /**
     * Returns the shared static error object, not one that belongs to this instance.
     */
    public BalanceError getBalanceError()     {     	
        return balanceError;     
    }	
	
    
	/**
	 * if not found, return NaN
	 * 
	 * @param parametername
	 * @return
	 */
    public double getParameterValue(String parametername) {
   	 double parametervalue = Double.NaN;
   	 parametername = parametername.toLowerCase();
   		// Example: "RMS_ACC" is looked up as "rms_acc", and a missing key leaves the default NaN.
   		if (balanceparametersHashtable.containsKey(parametername)) {
   			// Hashtable holds no null values, so after containsKey succeeds the cast unboxes a
   			// real Double.
   			parametervalue = (double) balanceparametersHashtable.get(parametername);
   		}
   	 
     return parametervalue;
   }
}
