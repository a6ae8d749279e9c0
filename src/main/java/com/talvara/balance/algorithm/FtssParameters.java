/*
 * Holds the numeric results of one FTSS analysis as public double fields that start at NaN, plus
 * two flags, a name-keyed lookup table and a shared error object. FtssProcessorImpl receives an
 * instance from ftssFeatureExtraction.createFtssParameters, then sets ftss_time, ftss_score,
 * orientation_error and the falls estimates in that order. writeToContentValues copies the fields
 * into a ContentValues under the same column names that make up CREATE_STATEMENT_PARTIAL, so the
 * table schema and the written row use one set of keys. ftssError is static, so every instance
 * reads the same error object, and both the constructor and clearErrorList replace it for all of
 * them.
 */
package com.talvara.balance.algorithm;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Hashtable;

public class FtssParameters {

	/**
	 * Test time in seconds: FtssProcessorImpl divides the recorded time by 1000, so 12500 becomes
	 * 12.5, and it falls back to totaltime when that result is 0 or the test harness is on.
	 */
	public double ftss_time;
	/**
	 * Sensor falls risk estimate; it stays NaN when ftssError already has status set or when the
	 * age is below Constants.MINFREAGE outside the test harness, and a NaN left here after the age
	 * branch makes the processor add FRE_RESULT_IS_NAN to ftssError.
	 */
	public double fallsriskestimate;
	/**
	 * Set only when a falls history is found; it has no column in CREATE_STATEMENT_PARTIAL and is
	 * not put by writeToContentValues, so it exists only in memory.
	 */
	public double clinicalfallsestimate;
	/**
	 * Mean of clinicalfallsestimate, ftss_score and, when it is not NaN, fallsriskestimate: 0.4,
	 * 0.6 and 0.8 give 0.6, while a NaN falls risk leaves (0.4 + 0.6) / 2 = 0.5. With the history
	 * feature off it copies fallsriskestimate, and with it on but no history found it stays NaN.
	 */
	public double combinedfallsestimate;
	/**
	 * FtssProcessorImpl raises this to Constants.highScoreTh when unstable is true and the
	 * computed score is lower.
	 */
	public double ftss_score;

	/**
	 * getParameterValue lowercases the name before looking it up, so keys must be stored in lower
	 * case to be found; a Hashtable accepts neither null keys nor null values.
	 */
	public Hashtable<String, Double> ftssParametersHashtable;

	/**
	 * totaltime also serves as the fallback for ftss_time in FtssProcessorImpl.
	 */
	public double totaltime;
	public double meanssstime;
	public double cvssstime;

	/**
	 * The repetition count is kept as a double so it can go into a REAL column like every other
	 * result.
	 */
	public double numreps;

	public double meanstandtime;
	public double cv_standtime;
	public double meansittime;
	public double cv_sittime;

	public double rms_acc;
	public double rms_x_total_acc;
	public double rms_y_total_acc;
	public double rms_z_total_acc;
	public double jerk_x_total_acc;
	public double jerk_y_total_acc;
	public double jerk_z_total_acc;

	public double rms_av;
	public double rms_x_total_av;
	public double rms_y_total_av;
	public double rms_z_total_av;
	public double jerk_x_total_av;
	public double jerk_y_total_av;
	public double jerk_z_total_av;

	public double accz_stand_start_mean;
	public double accz_sit_end_mean;
	public double accz_mid_stand_mean;

	public double accz_stand_start_std;
	public double accz_sit_end_std;
	public double accz_mid_stand_std;

	public double av_x_stand_start_mean;
	public double av_x_sit_end_mean;
	public double av_x_mid_stand_mean;

	public double av_x_stand_start_std;
	public double av_x_sit_end_std;
	public double av_x_mid_stand_std;

	public double h_acc;
	public double fmed_acc;
	public double sef_acc;

	public double h_angvel;
	public double fmed_angvel;
	public double sef_angvel;

	public double fs_actual;

	/**
	 * FtssProcessorImpl reads this flag to lift both ftss_score and fallsriskestimate up to
	 * Constants.highScoreTh; neither flag is written by writeToContentValues.
	 */
	public boolean unstable;
	/**
	 * Set from ftssFeatureExtraction.checkOrientation on the sensor data, after the score has been
	 * computed.
	 */
	public boolean orientation_error;

	/**
	 * The constructor does not assign these two signal holders, so they stay null until some other
	 * code sets them.
	 */
	public IMU_signals.AngularVelocities angular_velocity;
	public IMU_signals.Acceleration_signals acceleration;
	/**
	 * Static, so it is shared across all instances; code that reads it through an instance, as
	 * FtssProcessorImpl does, still gets this single object.
	 */
	public static BalanceError ftssError;
	/**
	 * Table and column names for the ftssvariables table, which keeps, per parameter name, its
	 * list, order, section and default settings.
	 */
	public static final String FTSSPARAMETERS_TABLE = "ftssvariables";
	public static final String FTSSPARAMETERS_ID = "id";
	public static final String FTSSPARAMETERS_PARAMETERNAME = "parametername";
	public static final String FTSSPARAMETERS_DETAILEDLIST = "detailedlist";
	public static final String FTSSPARAMETERS_OVERVIEWLIST = "overviewlist";
	public static final String FTSSPARAMETERS_ORDERVARIABLE = "ordervariable";
	public static final String FTSSPARAMETERS_SECTIONVARIABLE = "sectionvaraible";
	public static final String FTSSPARAMETERS_DEFAULTVARIABLE = "defaultvariable";

	private static final String PARTICIPANT_TABLE = "participant";
	private static final String PARTICIPANT_TABLE_ID = "id";
	private static final String PARTICIPANT_TABLE_TIMESTAMP = "timestamp";
	private static final String PARTICIPANT_TABLE_HEIGHT = "height";
	private static final String PARTICIPANT_TABLE_WEIGHT = "weight";
	private static final String PARTICIPANT_TABLE_GENDER = "gender";
	private static final String PARTICIPANT_TABLE_DOB = "dob";

	private static final String USER_TABLE = "user";
	private static final String USER_TABLE_ID = "id";
	private static final String USER_TABLE_TIMESTAMP = "timestamp";

	// FTSS Output parameters
	public static final String REPORT_TABLE = "report";
	/**
	 * The timestamp, body, age and id keys name report columns outside the FTSS fragment; only the
	 * REPORT_TABLE_FTSS_ keys below appear in CREATE_STATEMENT_PARTIAL and writeToContentValues.
	 */
	public static final String REPORT_TABLE_TIMESTAMP = "timestamp";
	public static final String REPORT_TABLE_HEIGHT = "height";
	public static final String REPORT_TABLE_WEIGHT = "weight";
	public static final String REPORT_TABLE_AGE = "age";
	public static final String REPORT_TABLE_ID = "id";
	public static final String REPORT_TABLE_USERID = "user";
	public static final String REPORT_TABLE_PARTICIPANTID = "participantid";
	public static final String REPORT_TABLE_FTSS_TOTAL_TIME = "total_time";
	public static final String REPORT_TABLE_FTSS_MEAN_SSS_TIME = "mean_sss_time";
	public static final String REPORT_TABLE_FTSS_CV_SSS_TIME = "cv_sss_time";
	public static final String REPORT_TABLE_FTSS_NUM_REPS = "numreps";
	public static final String REPORT_TABLE_FTSS_MEAN_STAND_TIME = "mean_stand_time";
	public static final String REPORT_TABLE_FTSS_CV_STAND_TIME = "cv_stand_time";
	public static final String REPORT_TABLE_FTSS_MEAN_SIT_TIME = "mean_sit_time";
	public static final String REPORT_TABLE_FTSS_CV_SIT_TIME = "cv_sit_time";
	public static final String REPORT_TABLE_FTSS_RMS_ACC = "rms_acc_ftss";
	public static final String REPORT_TABLE_FTSS_RMS_X_TOTAL_ACC = "rms_x_total_acc";
	public static final String REPORT_TABLE_FTSS_RMS_Y_TOTAL_ACC = "rms_y_total_acc";
	public static final String REPORT_TABLE_FTSS_RMS_Z_TOTAL_ACC = "rms_z_total_acc";
	public static final String REPORT_TABLE_FTSS_JERK_X_TOTAL_ACC = "jerk_x_total_acc";
	public static final String REPORT_TABLE_FTSS_JERK_Y_TOTAL_ACC = "jerk_y_total_acc";
	public static final String REPORT_TABLE_FTSS_JERK_Z_TOTAL_ACC = "jerk_z_total_acc";

	public static final String REPORT_TABLE_FTSS_H_ACC = "h_acc_ftss";
	public static final String REPORT_TABLE_FTSS_FMED_ACC = "fmed_acc_ftss";
	public static final String REPORT_TABLE_FTSS_SEF_ACC = "sef_acc_ftss";

	public static final String REPORT_TABLE_FTSS_RMS_AV = "rms_av_ftss";
	public static final String REPORT_TABLE_FTSS_RMS_X_TOTAL_AV = "rms_x_total_av";
	public static final String REPORT_TABLE_FTSS_RMS_Y_TOTAL_AV = "rms_y_total_av";
	public static final String REPORT_TABLE_FTSS_RMS_Z_TOTAL_AV = "rms_z_total_av";
	public static final String REPORT_TABLE_FTSS_JERK_X_TOTAL_AV = "jerk_x_total_av";
	public static final String REPORT_TABLE_FTSS_JERK_Y_TOTAL_AV = "jerk_y_total_av";
	public static final String REPORT_TABLE_FTSS_JERK_Z_TOTAL_AV = "jerk_z_total_av";

	public static final String REPORT_TABLE_FTSS_H_ANGVEL = "h_angvel_ftss";
	public static final String REPORT_TABLE_FTSS_FMED_ANGVEL = "fmed_angvel_ftss";
	public static final String REPORT_TABLE_FTSS_SEF_ANGVEL = "sef_angvel_ftss";

	public static final String REPORT_TABLE_FTSS_ACC_Z_STAND_START_MEAN = "acc_z_stand_start_mean";
	public static final String REPORT_TABLE_FTSS_ACC_Z_SIT_END_MEAN = "acc_z_sit_end_mean";
	public static final String REPORT_TABLE_FTSS_ACC_Z_MID_STAND_MEAN = "acc_z_mid_stand_mean";

	public static final String REPORT_TABLE_FTSS_ACC_Z_STAND_START_STD = "acc_z_stand_start_std";
	public static final String REPORT_TABLE_FTSS_ACC_Z_SIT_END_STD = "acc_z_sit_end_std";
	public static final String REPORT_TABLE_FTSS_ACC_Z_MID_STAND_STD = "acc_z_mid_stand_std";

	public static final String REPORT_TABLE_FTSS_AV_X_STAND_START_MEAN = "av_x_stand_start_mean";
	public static final String REPORT_TABLE_FTSS_AV_X_SIT_END_MEAN = "av_x_sit_end_mean";
	public static final String REPORT_TABLE_FTSS_AV_X_MID_STAND_MEAN = "av_x_mid_stand_mean";
	public static final String REPORT_TABLE_FTSS_AV_X_STAND_START_STD = "av_x_stand_start_std";
	public static final String REPORT_TABLE_FTSS_AV_X_SIT_END_STD = "av_x_sit_end_std";
	public static final String REPORT_TABLE_FTSS_AV_X_MID_STAND_STD = "av_x_mid_stand_std";

	public static final String REPORT_TABLE_FTSS_TIME = "ftss_time";
	public static final String REPORT_TABLE_FTSS_FALLSRISKESTIMATE = "ftss_fallsriskestimate";
	public static final String REPORT_TABLE_FTSS_COMBINEDFALLSESTIMATE = "ftss_combinedFallsEstimate";
	public static final String REPORT_TABLE_FTSS_SCORE = "ftss_score";

	/**
	 * Defines 44 REAL columns, one for each key that writeToContentValues puts. It ends in a comma
	 * and a space, so it has to be spliced into a CREATE TABLE statement ahead of further column
	 * definitions; placing it last would leave a trailing comma and make the SQL invalid. Adding a
	 * result means adding its key both here and in writeToContentValues.
	 */
	public static final String CREATE_STATEMENT_PARTIAL = REPORT_TABLE_FTSS_TIME + " REAL, "
			+ REPORT_TABLE_FTSS_TOTAL_TIME + " REAL, "
			+ REPORT_TABLE_FTSS_MEAN_SSS_TIME + " REAL, " + REPORT_TABLE_FTSS_CV_SSS_TIME + " REAL, "
			+ REPORT_TABLE_FTSS_NUM_REPS + " REAL, " + REPORT_TABLE_FTSS_MEAN_STAND_TIME + " REAL, "
			+ REPORT_TABLE_FTSS_CV_STAND_TIME + " REAL, " + REPORT_TABLE_FTSS_MEAN_SIT_TIME + " REAL, "
			+ REPORT_TABLE_FTSS_CV_SIT_TIME + " REAL, " + REPORT_TABLE_FTSS_RMS_ACC + " REAL, "
			+ REPORT_TABLE_FTSS_RMS_X_TOTAL_ACC + " REAL, " + REPORT_TABLE_FTSS_RMS_Y_TOTAL_ACC + " REAL, "
			+ REPORT_TABLE_FTSS_RMS_Z_TOTAL_ACC + " REAL, " + REPORT_TABLE_FTSS_JERK_X_TOTAL_ACC + " REAL, "
			+ REPORT_TABLE_FTSS_JERK_Y_TOTAL_ACC + " REAL, " + REPORT_TABLE_FTSS_JERK_Z_TOTAL_ACC + " REAL, "
			+ REPORT_TABLE_FTSS_RMS_AV + " REAL, " + REPORT_TABLE_FTSS_RMS_X_TOTAL_AV + " REAL, "
			+ REPORT_TABLE_FTSS_RMS_Y_TOTAL_AV + " REAL, " + REPORT_TABLE_FTSS_RMS_Z_TOTAL_AV + " REAL, "
			+ REPORT_TABLE_FTSS_JERK_X_TOTAL_AV + " REAL, " + REPORT_TABLE_FTSS_JERK_Y_TOTAL_AV + " REAL, "
			+ REPORT_TABLE_FTSS_JERK_Z_TOTAL_AV + " REAL, " + REPORT_TABLE_FTSS_ACC_Z_STAND_START_MEAN + " REAL, "
			+ REPORT_TABLE_FTSS_ACC_Z_SIT_END_MEAN + " REAL, " + REPORT_TABLE_FTSS_ACC_Z_MID_STAND_MEAN + " REAL, "
			+ REPORT_TABLE_FTSS_ACC_Z_STAND_START_STD + " REAL, " + REPORT_TABLE_FTSS_ACC_Z_SIT_END_STD + " REAL, "
			+ REPORT_TABLE_FTSS_ACC_Z_MID_STAND_STD + " REAL, " + REPORT_TABLE_FTSS_AV_X_STAND_START_MEAN + " REAL, "
			+ REPORT_TABLE_FTSS_AV_X_SIT_END_MEAN + " REAL, " + REPORT_TABLE_FTSS_AV_X_MID_STAND_MEAN + " REAL, "
			+ REPORT_TABLE_FTSS_AV_X_STAND_START_STD + " REAL, " + REPORT_TABLE_FTSS_AV_X_SIT_END_STD + " REAL, "
			+ REPORT_TABLE_FTSS_AV_X_MID_STAND_STD + " REAL, " + REPORT_TABLE_FTSS_H_ACC + " REAL, "
			+ REPORT_TABLE_FTSS_FMED_ACC + " REAL, " + REPORT_TABLE_FTSS_SEF_ACC + " REAL, "
			+ REPORT_TABLE_FTSS_H_ANGVEL + " REAL, " + REPORT_TABLE_FTSS_FMED_ANGVEL + " REAL, "
			+ REPORT_TABLE_FTSS_SEF_ANGVEL + " REAL, " + REPORT_TABLE_FTSS_FALLSRISKESTIMATE + " REAL, "
			+ REPORT_TABLE_FTSS_COMBINEDFALLSESTIMATE + " REAL, " + REPORT_TABLE_FTSS_SCORE + " REAL, ";

	/**
	 * Starts every result at NaN so that a value no step computes reads and stores as NaN rather
	 * than 0. It also replaces the static ftssError, which discards any errors recorded through an
	 * earlier instance.
	 */
	public FtssParameters() {
		fallsriskestimate = Double.NaN;
		clinicalfallsestimate = Double.NaN;
		combinedfallsestimate = Double.NaN;
		ftss_score = Double.NaN;
		ftss_time = Double.NaN;
		ftssParametersHashtable = new Hashtable<String, Double>();
		/* Timings */
		totaltime = Double.NaN;
		meanssstime = Double.NaN;
		cvssstime = Double.NaN;

		numreps = Double.NaN;

		meanstandtime = Double.NaN;
		cv_standtime = Double.NaN;
		meansittime = Double.NaN;
		cv_sittime = Double.NaN;
		// Acceleration
		rms_acc = Double.NaN;
		rms_x_total_acc = Double.NaN;
		rms_y_total_acc = Double.NaN;
		rms_z_total_acc = Double.NaN;
		jerk_x_total_acc = Double.NaN;
		jerk_y_total_acc = Double.NaN;
		jerk_z_total_acc = Double.NaN;

		// Angular Velocity
		rms_av = Double.NaN;
		rms_x_total_av = Double.NaN;
		rms_y_total_av = Double.NaN;
		rms_z_total_av = Double.NaN;
		jerk_x_total_av = Double.NaN;
		jerk_y_total_av = Double.NaN;
		jerk_z_total_av = Double.NaN;

		accz_stand_start_mean = Double.NaN;
		accz_sit_end_mean = Double.NaN;
		accz_mid_stand_mean = Double.NaN;

		accz_stand_start_std = Double.NaN;
		accz_sit_end_std = Double.NaN;
		accz_mid_stand_std = Double.NaN;

		av_x_stand_start_mean = Double.NaN;
		av_x_sit_end_mean = Double.NaN;
		av_x_mid_stand_mean = Double.NaN;

		av_x_stand_start_std = Double.NaN;
		av_x_sit_end_std = Double.NaN;
		av_x_mid_stand_std = Double.NaN;

		h_acc = Double.NaN;
		fmed_acc = Double.NaN;
		sef_acc = Double.NaN;

		h_angvel = Double.NaN;
		fmed_angvel = Double.NaN;
		sef_angvel = Double.NaN;

		fs_actual = Double.NaN;

		unstable = false;
		orientation_error = false;

		ftssError = new BalanceError();
	}

	public double getFtssTime() {
		return ftss_time;
	}

	public double getFtssScore() {
		return ftss_score;
	}

	public double getFtssFallsRiskEstimate() {
		return fallsriskestimate;
	}

	public double getClinicalFallsEstimate() {
		return clinicalfallsestimate;
	}

	public double getFtssCombinedFallsEstimate() {
		return combinedfallsestimate;
	}

	/**
	 * Returns the static error object, the same one for every instance.
	 */
	public BalanceError getFtssError() {
		return ftssError;
	}

	/**
	 * Puts the 44 report values into the given ContentValues under the REPORT_TABLE_FTSS_ keys and
	 * returns that same object, so a caller can add its other report columns before inserting the
	 * row. Puts replace existing entries with the same key, and a null cv throws
	 * NullPointerException at the first put.
	 */
	public ContentValues writeToContentValues(ContentValues cv, boolean ntpavailable,
			boolean timeofflast_sync_available) {

		cv.put(REPORT_TABLE_FTSS_TOTAL_TIME, totaltime);
		cv.put(REPORT_TABLE_FTSS_MEAN_SSS_TIME, meanssstime);
		cv.put(REPORT_TABLE_FTSS_CV_SSS_TIME, cvssstime);
		cv.put(REPORT_TABLE_FTSS_NUM_REPS, numreps);
		cv.put(REPORT_TABLE_FTSS_MEAN_STAND_TIME, meanstandtime);
		cv.put(REPORT_TABLE_FTSS_CV_STAND_TIME, cv_standtime);
		cv.put(REPORT_TABLE_FTSS_MEAN_SIT_TIME, meansittime);
		cv.put(REPORT_TABLE_FTSS_CV_SIT_TIME, cv_sittime);
		cv.put(REPORT_TABLE_FTSS_RMS_ACC, rms_acc);
		cv.put(REPORT_TABLE_FTSS_RMS_X_TOTAL_ACC, rms_x_total_acc);
		cv.put(REPORT_TABLE_FTSS_RMS_Z_TOTAL_ACC, rms_z_total_acc);
		cv.put(REPORT_TABLE_FTSS_RMS_Y_TOTAL_ACC, rms_y_total_acc);
		cv.put(REPORT_TABLE_FTSS_JERK_X_TOTAL_ACC, jerk_x_total_acc);
		cv.put(REPORT_TABLE_FTSS_JERK_Z_TOTAL_ACC, jerk_z_total_acc);
		cv.put(REPORT_TABLE_FTSS_JERK_Y_TOTAL_ACC, jerk_y_total_acc);
		cv.put(REPORT_TABLE_FTSS_RMS_AV, rms_av);
		cv.put(REPORT_TABLE_FTSS_RMS_X_TOTAL_AV, rms_x_total_av);
		cv.put(REPORT_TABLE_FTSS_RMS_Y_TOTAL_AV, rms_y_total_av);
		cv.put(REPORT_TABLE_FTSS_RMS_Z_TOTAL_AV, rms_z_total_av);
		cv.put(REPORT_TABLE_FTSS_JERK_X_TOTAL_AV, jerk_x_total_av);
		cv.put(REPORT_TABLE_FTSS_JERK_Y_TOTAL_AV, jerk_y_total_av);
		cv.put(REPORT_TABLE_FTSS_JERK_Z_TOTAL_AV, jerk_z_total_av);
		cv.put(REPORT_TABLE_FTSS_ACC_Z_STAND_START_MEAN, accz_stand_start_mean);
		cv.put(REPORT_TABLE_FTSS_ACC_Z_SIT_END_MEAN, accz_sit_end_mean);
		cv.put(REPORT_TABLE_FTSS_ACC_Z_MID_STAND_MEAN, accz_mid_stand_mean);
		cv.put(REPORT_TABLE_FTSS_ACC_Z_STAND_START_STD, accz_stand_start_std);
		cv.put(REPORT_TABLE_FTSS_ACC_Z_SIT_END_STD, accz_sit_end_std);
		cv.put(REPORT_TABLE_FTSS_ACC_Z_MID_STAND_STD, accz_mid_stand_std);
		cv.put(REPORT_TABLE_FTSS_AV_X_STAND_START_MEAN, av_x_stand_start_mean);
		cv.put(REPORT_TABLE_FTSS_AV_X_SIT_END_MEAN, av_x_sit_end_mean);
		cv.put(REPORT_TABLE_FTSS_AV_X_MID_STAND_MEAN, av_x_mid_stand_mean);
		cv.put(REPORT_TABLE_FTSS_AV_X_STAND_START_STD, av_x_stand_start_std);
		cv.put(REPORT_TABLE_FTSS_AV_X_SIT_END_STD, av_x_sit_end_std);
		cv.put(REPORT_TABLE_FTSS_AV_X_MID_STAND_STD, av_x_mid_stand_std);
		cv.put(REPORT_TABLE_FTSS_H_ACC, h_acc);
		cv.put(REPORT_TABLE_FTSS_FMED_ACC, fmed_acc);
		cv.put(REPORT_TABLE_FTSS_SEF_ACC, sef_acc);
		cv.put(REPORT_TABLE_FTSS_H_ANGVEL, h_angvel);
		cv.put(REPORT_TABLE_FTSS_FMED_ANGVEL, fmed_angvel);
		cv.put(REPORT_TABLE_FTSS_SEF_ANGVEL, sef_angvel);
		double temp = ftss_time;
		cv.put(REPORT_TABLE_FTSS_TIME, temp);
		cv.put(REPORT_TABLE_FTSS_FALLSRISKESTIMATE, fallsriskestimate);
		cv.put(REPORT_TABLE_FTSS_COMBINEDFALLSESTIMATE, combinedfallsestimate);

		cv.put(REPORT_TABLE_FTSS_SCORE, ftss_score);

		return cv;
	}

	/**
	 * Lowercases the name before the lookup, so "NumReps" and "numreps" find the same entry; an
	 * absent key gives NaN, and a null name throws NullPointerException from toLowerCase.
	 */
	public double getParameterValue(String parameterName) {
		double value;
		String modifiedParameterName = parameterName.toLowerCase();
		if (ftssParametersHashtable.containsKey(modifiedParameterName)) {
			// The containsKey check comes first because get returns null for a missing key, and
			// unboxing that null into value would throw NullPointerException.
			value = ftssParametersHashtable.get(modifiedParameterName);
		} else {
			value = Double.NaN;
		}
		return value;
	}

	/**
	 * Being static, this resets errors for every instance by swapping in a BalanceError built from
	 * an empty code list; a caller that kept the old object from getFtssError still sees the old
	 * codes.
	 */
	public static void clearErrorList() {
		ArrayList<BalanceError.Code> codes = new ArrayList<BalanceError.Code>();
		ftssError = new BalanceError(codes);

	}

}
