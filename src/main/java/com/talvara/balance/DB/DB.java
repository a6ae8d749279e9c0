/*
 * Stores and reads the balance app's data in one SQLite file, "balance.db". The schema is built
 * from a raw SQL script on first open and migrated one version at a time with per-step raw
 * scripts. Static helpers each create a fresh helper instance, run a query or write against one
 * table, and map rows to and from Participant, Report, FallsHistory and EvaluatedParameter
 * objects. A Report's BalanceParameters and FtssParameters are flattened into report columns:
 * populateBalanceParameters and populateFtssParameters read them back, mapping NULL to NaN, and
 * writeToContentValues writes them. The web-backup helpers record sent reports and backup files in
 * report_webbackup, webbackup and file.
 */
package com.talvara.balance.DB;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talvara.balance.R;
import com.talvara.balance.algorithm.BalanceParameters;
import com.talvara.balance.algorithm.EvaluatedParameter;
import com.talvara.balance.algorithm.FtssParameters;
import com.talvara.balance.participant.FallsHistory;
import com.talvara.balance.participant.Participant;
import com.talvara.balance.participant.Report;
import com.talvara.balance.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so onCreate and onUpgrade are not called by the constructor. They run
 * lazily inside the first getWritableDatabase call on a fresh file or on a file whose stored
 * version differs from DATABASE_VERSION.
 */
public class DB extends SQLiteOpenHelper {
	
	public static final String			TAG = "Balance:DB";
	
	/**
	 * Passed to the helper as the target schema version. Raising it makes onUpgrade run one
	 * migration script per step. For example, a device at 4 with this set to 6 would need
	 * resources from_4_to_5 and from_5_to_6.
	 */
	public  static final int			DATABASE_VERSION = 5;		
		
	/** Tables **/
	private static final String 		FALLSHISTORY_TABLE = "fallshistory"; 	
	/**
	 * Link table pairing report ids with fallshistory ids. addFallsHistoryJoinRecord writes it and
	 * getFallsHistoryID reads it. It is separate from the reportid column kept on the fallshistory
	 * table itself.
	 */
	private static final String 		FALLSHISTORY_JOIN_REPORT_TABLE = "fallshistoryjoinreport"; 				
	private static final String 		PARTICIPANT_TABLE ="participant"; 				
	private static final String 		NOTES_TABLE = "notes"; 				
	public  static final String 		REPORT_TABLE = "report"; 	
	/**
	 * Metadata table describing each evaluated parameter: its name, type, section, list flags and
	 * sort order. getParameterCategories and the by-section query read it.
	 */
	public  static final String			BALANCEPARAMETERS_TABLE = "balancevariables"; 				
	/**
	 * Integer sort key used in ORDER BY for the parameter metadata table. The by-section query
	 * also reads it into orderinbalanceparameterstable under the same literal name
	 * "ordervariable".
	 */
	public  static final String			BALANCEPARAMETERS_ORDERVARIABLE = "ordervariable"; 				
	private static final String 		USER_TABLE = "user"; 	
	private static final String 		WEBBACKUP_TABLE = "webbackup"; 
	/**
	 * One row per report that has had a backup attempt: the report id, a 0/1 backed-up flag, and
	 * attempt and success times stored as Timestamp strings.
	 */
	private static final String 		REPORT_WEBBACKUP = "report_webbackup";
	private static final String 		BACKUP_FILE_TABLE = "file";
	
	/** Table field names **/
	private static final String FALLSHISTORY_TABLE_ID = "id";
	/**
	 * Report id stored directly on a fallshistory row. updateFallshistoryReportID sets it, and
	 * getFallsHistoryIDbyReportID and getUniqueFallsHistoryUsingReportID filter on it.
	 */
	private static final String FALLSHISTORY_TABLE_REPORT_ID = "reportid";
	private static final String FALLSHISTORY_TABLE_PARTICIPANTID = "participantid"; 										
	private static final String FALLSHISTORY_TABLE_TIMESTAMP = "timestamp";																														
	private static final String FALLSHISTORY_TABLE_FALLS_YN = "falls_yn";	
	private static final String FALLSHISTORY_TABLE_NUM_FALLS = "num_falls";
	private static final String FALLSHISTORY_TABLE_PROBS_MOVING = "probs_moving";	
	private static final String FALLSHISTORY_TABLE_POLYPHARMACY = "polypharmacy";
	private static final String FALLSHISTORY_TABLE_DIZZY = "dizzy";
	private static final String FALLSHISTORY_TABLE_PROBS_BP = "probs_bp";
	private static final String FALLSHISTORY_TABLE_PROBS_FEET = "probs_feet";
	private static final String FALLSHISTORY_TABLE_PROBS_VISION = "probs_vision";
	private static final String FALLSHISTORY_TABLE_PARKINSONS = "parkinsons";	
	private static final String FALLSHISTORY_TABLE_SELF_ASSESS = "self_assess";	
	private static final String FALLSHISTORY_TABLE_ROUTINE_CHANGE = "routine_change";		
	private static final String FALLSHISTORY_TABLE_EXERCISE_NUM = "exercise_num";
		
	private static final String FALLSHISTORY_JOIN_REPORT_FALLSHISTORYID = "fallshistoryid"; 
	/**
	 * Holds the same column name as FALLSHISTORY_TABLE_REPORT_ID. This one is applied to the join
	 * table, the other to the fallshistory table.
	 */
	private static final String FALLSHISTORY_JOIN_REPORT_REPORTID = "reportid"; 			
		
	private static final String PARTICIPANT_TABLE_ID = "id"; 															
	private static final String PARTICIPANT_TABLE_STROKE = "stroke";    												
	private static final String PARTICIPANT_TABLE_WALKING_AID = "walking_aid";    										
	/**
	 * Stored as the Participant.Gender ordinal minus one, and read back by adding one to the
	 * stored value before indexing values().
	 */
	private static final String PARTICIPANT_TABLE_GENDER = "gender";			
	private static final String PARTICIPANT_TABLE_PARKINSONS = "parkinsons";											
	private static final String PARTICIPANT_TABLE_HEIGHT = "height";	
	private static final String PARTICIPANT_TABLE_WEIGHT = "weight";	
	/**
	 * Written only when addUpdateParticipant inserts a new row, from System.currentTimeMillis.
	 * Updates leave it unchanged.
	 */
	private static final String PARTICIPANT_TABLE_TIMESTAMP = "timestamp";				// record creation time
	/**
	 * Epoch milliseconds taken from the participant's Calendar. Readers rebuild a
	 * GregorianCalendar instance from them.
	 */
	private static final String PARTICIPANT_TABLE_DOB = "dob";													
	private static final String PARTICIPANT_TABLE_AGE = "age"; 			
		
	private static final String NOTES_TABLE_ID = "id";
	private static final String NOTES_TABLE_PARTICIPANT_ID = "participantid";
	private static final String NOTES_TABLE_REPORT_ID = "reportid";			
	private static final String NOTES_TABLE_CATEGORY = "category";
	private static final String NOTES_TABLE_NOTE = "note";
	private static final String NOTES_TABLE_TIMESTAMP = "timestamp";
		
	/** Table field names **/
	public static final String REPORT_TABLE_ID = "id";
	/**
	 * Links each report to a participant id. deleteParticipant removes a participant's reports
	 * through this column before deleting the participant row.
	 */
	public static final String REPORT_TABLE_PARTICIPANTID = "participantid"; 										
	public static final String REPORT_TABLE_TIMESTAMP = "timestamp";																														
	public static final String REPORT_TABLE_AGE = "age"; 			
	public static final String REPORT_TABLE_STROKE = "stroke";
	public static final String REPORT_TABLE_WALKING_AID = "walking_aid";
	public static final String REPORT_TABLE_PARKINSONS  = "parkinsons";
	public static final String REPORT_TABLE_EXTERNAL_SENSOR = "external_sensor";
	public static final String REPORT_TABLE_FTSS_COMPLETE = "ftss_complete";
	public static final String REPORT_TABLE_HEIGHT = "height";
	public static final String REPORT_TABLE_WEIGHT = "weight";		
	/**
	 * Column "user", which holds the Report's userId string.
	 */
	public static final String REPORT_TABLE_USERID = "user";		
	public static final String REPORT_TABLE_HOST_DEVICE_SERIAL_NUMBER = "hostdeviceaddress";
	public static final String REPORT_TABLE_HOST_DEVICE_MODEL = "devicemodel";
	public static final String REPORT_TABLE_SHIMMER_ADDRESS = "shimmerbtaddress";
	public static final String REPORT_TABLE_UUID = "uuid"; 
	public static final String REPORT_TABLE_APPVERSION = "appversionname"; 
	
	/**
	 * From here to the balance score, these are the balance-test metric columns. Each is read back
	 * through checkIfNullAndReturnVal, so a NULL value comes back as NaN in BalanceParameters.
	 */
	public static final String REPORT_TABLE_RECORDINGTIME = "recordingtime"; 						
	public static final String REPORT_TABLE_RMS_ACC = "rms_acc";   
	public static final String REPORT_TABLE_RMS_ACC_X = "rms_acc_x";
	public static final String REPORT_TABLE_RMS_ACC_Y = "rms_acc_y";
	public static final String REPORT_TABLE_RMS_ACC_Z = "rms_acc_z";
	public static final String REPORT_TABLE_RMS_ANGVEL = "rms_angvel";   
	public static final String REPORT_TABLE_RMS_ANGVEL_X = "rms_angvel_x";
	public static final String REPORT_TABLE_RMS_ANGVEL_Y = "rms_angvel_y";
	public static final String REPORT_TABLE_RMS_ANGVEL_Z = "rms_angvel_z";
	public static final String REPORT_TABLE_H_ACC = "h_acc";    
	public static final String REPORT_TABLE_H_ANGVEL = "h_angvel";    
	public static final String REPORT_TABLE_FMED_ACC = "fmed_acc";    
	public static final String REPORT_TABLE_FMED_ANGVEL = "fmed_angvel";    
	public static final String REPORT_TABLE_SEF_ACC = "sef_acc";    
	public static final String REPORT_TABLE_SEF_ANGVEL = "sef_angvel";    
	public static final String REPORT_TABLE_FALLSRISKESTIMATE = "fallsriskestimate";    
	public static final String REPORT_TABLE_CLINICALFALLSESTIMATE = "clinicalfallsestimate";    
	public static final String REPORT_TABLE_COMBINEDFALLSESTIMATE = "combinedFallsEstimate";    
	public static final String REPORT_TABLE_FRAILTYESTIMATE = "frailtyestimate";    
	public static final String REPORT_TABLE_CLINICALFRAILTYESTIMATE = "clinicalfrailtyestimate";    
	public static final String REPORT_TABLE_COMBINEDFRAILTYESTIMATE = "combinedfrailtyestimate";    
	public static final String REPORT_TABLE_BALANCESCORE = "balancescore";    
			
	private static final String REPORT_WEBBACKUP_DATEBACKEDUP = "datebackedup";
	private static final String WEBBACKUP_TABLE_TIMESTAMP = "timestamp";	
	private static final String WEBBACKUP_TABLE_ID = "id";
	private static final String REPORT_WEBBACKUP_ID = "id";
	private static final String REPORT_WEBBACKUP_BACKEDUP = "backedup";
	private static final String REPORT_WEBBACKUP_DATEATTEMPTED = "dateattempted";
	
	private static final String REPORT_WEBBACKUP_REPORTID = "reportid";
	private static final String BACKUP_FILE_TABLE_ID = "id";
	private static final String BACKUP_FILE_TABLE_NAME = "name";
	private static final String BACKUP_FILE_TABLE_REPORT_ID = "reportid";
	private static final String USER_TABLE_ID = "id";
	private static final String USER_TABLE_TIMESTAMP = "timestamp";
	private static final String WEBBACKUP_TABLE_WASSEND = "wassend";	
	
	/**
	 * The FTSS metric columns start here. writeToContentValues fills them only when a non-null
	 * FtssParameters is given, and populateFtssParameters reads every one of them back for each
	 * report row.
	 */
	public static final String REPORT_TABLE_FTSS_SCORE = "ftss_score"; 
	public static final String REPORT_TABLE_FTSS_TIME = "ftss_time"; 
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
	public static final String REPORT_TABLE_FTSS_RMS_Z_TOTAL_ACC = "rms_z_total_acc"; 
	/**
	 * The constant name says AP, but the column is rms_y_total_acc. Both the reader and the writer
	 * pair it with the FtssParameters field rms_y_total_acc.
	 */
	public static final String REPORT_TABLE_FTSS_RMS_AP_TOTAL_ACC = "rms_y_total_acc"; 
	public static final String REPORT_TABLE_FTSS_JERK_X_TOTAL_ACC = "jerk_x_total_acc"; 
	public static final String REPORT_TABLE_FTSS_JERK_Z_TOTAL_ACC = "jerk_z_total_acc"; 
	public static final String REPORT_TABLE_FTSS_JERK_Y_TOTAL_ACC = "jerk_y_total_acc"; 

	public static final String REPORT_TABLE_FTSS_RMS_AV = "rms_av_ftss"; 
	public static final String REPORT_TABLE_FTSS_RMS_X_TOTAL_AV = "rms_x_total_av"; 
	public static final String REPORT_TABLE_FTSS_RMS_Y_TOTAL_AV = "rms_y_total_av"; 
	public static final String REPORT_TABLE_FTSS_RMS_Z_TOTAL_AV = "rms_z_total_av"; 
	public static final String REPORT_TABLE_FTSS_JERK_X_TOTAL_AV = "jerk_x_total_av"; 
	public static final String REPORT_TABLE_FTSS_JERK_Y_TOTAL_AV = "jerk_y_total_av"; 
	public static final String REPORT_TABLE_FTSS_JERK_Z_TOTAL_AV = "jerk_z_total_av"; 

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

	public static final String REPORT_TABLE_FTSS_H_ACC = "h_acc_ftss"; 
	public static final String REPORT_TABLE_FTSS_FMED_ACC = "fmed_acc_ftss"; 
	public static final String REPORT_TABLE_FTSS_SEF_ACC = "sef_acc_ftss"; 
	public static final String REPORT_TABLE_FTSS_H_ANGVEL = "h_angvel_ftss"; 
	public static final String REPORT_TABLE_FTSS_SEF_ANGVEL = "sef_angvel_ftss"; 
	public static final String REPORT_TABLE_FTSS_FMED_ANGVEL = "fmed_angvel_ftss"; 

	public static final String REPORT_TABLE_FTSS_FALLSRISKESTIMATE = "ftss_fallsriskestimate"; 
	public static final String REPORT_TABLE_FTSS_CLINICALFALLSESTIMATE = "ftss_clinicalfallsestimate"; 
	public static final String REPORT_TABLE_FTSS_COMBINEDFALLSESTIMATE = "ftss_combinedFallsEstimate"; 
		
	/**
	 * Assigned only in onCreate, so it keeps Java's default of 0 in any process that opened an
	 * existing database without creating it.
	 */
	public static int SQLiteVersion; 
		
	/**
	 * Kept so onCreate and onUpgrade can open raw SQL resources and look up migration scripts by
	 * name.
	 */
	private final Context ctx;
	
	/**
	 * Opening is deferred: the file named "balance.db" is created or upgraded only when a caller
	 * first asks for a database from this instance.
	 */
	public DB(Context ctx) {
		super(ctx, "balance.db", null, DATABASE_VERSION);
		this.ctx = ctx;	
	}
	
	/**
	 * Runs once, when the database file does not exist yet. The whole schema comes from the raw
	 * resource db_create, executed statement by statement.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Create all tables.
		readAndExecuteSQLScript(db, ctx, R.raw.db_create );	
		
		SQLiteVersion = db.getVersion(); 
	}

	/**
	 * Walks every version step from oldVersion up to newVersion. For example, old 3 and new 5 run
	 * from_3_to_4 and then from_4_to_5, strictly in that order, because each script builds on the
	 * schema the previous one left behind.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Run the raw migration script for each version step, e.g. from_4_to_5.
		for( int x = oldVersion; x < newVersion; x++)
		{
			// Builds the resource name for one step. With x = 4 this gives "from_4_to_5".
			String fileResourceName = String.format("from_%d_to_%d", x, x+1);
			Utils.appendLog(TAG,	"Looking for migration file: " + fileResourceName );
				
			// getIdentifier returns 0 when no raw resource with that name is packaged, which
			// selects the branch below.
			int resID = ctx.getResources().getIdentifier(fileResourceName, "raw", ctx.getPackageName());
		
			if(resID != 0)
			{	
				Utils.appendLog(TAG, "Found, executing");
				try
				{	
					// do migration.	
					readAndExecuteSQLScript(db, ctx, resID );	
				}
				catch(Exception e)
				{
					// The failure is rethrown so the open fails instead of continuing with a
					// partly migrated schema. Later steps in the loop are not attempted.
					Log.e(TAG, "error executing upgrade sql script:" + fileResourceName);
					throw new RuntimeException("error executing upgrade sql script:" + fileResourceName, e);
				}
			}
			else
			{
				// A missing script is logged and the loop moves on, so the versions after it still
				// get their scripts.
				Utils.appendErrorLog(TAG, "database script Not found!!");
			}
		}
		
	}
	
	/**
	 * Returns NaN for SQL NULL so callers can tell a missing metric apart from a stored 0.0, which
	 * a plain getDouble on NULL would return. The field must be in the cursor's column set;
	 * getColumnIndex returns -1 otherwise.
	 */
	private static double checkIfNullAndReturnVal(Cursor c, String field) {
		if (c.isNull(c.getColumnIndex(field))) return Double.NaN;
		return c.getDouble(c.getColumnIndex(field));	
	}
	
	/**
	 * Removes the database file. The next DB instance to open it runs onCreate again, leaving
	 * every table empty.
	 */
	public static void delete(Context ctx) {
		ctx.deleteDatabase("balance.db");
	}

	/**
	 * Builds a name-to-type map from the parameter metadata table. If two rows share a parameter
	 * name, the later row in the result replaces the earlier one. On any exception it logs and
	 * returns whatever the map held at that point, possibly empty.
	 */
	public static HashMap<String, String> getParameterCategories(Context ctx) {
		
		HashMap<String, String> parameterCategories = new HashMap<String, String>();
		
		try {
			
			DB dbAdapter = new DB(ctx);
			
			String[] toTheseParams = 	{ "parametername", "parametertype" };
		    String 	orderBy = DB.BALANCEPARAMETERS_ORDERVARIABLE + " ASC";		//order the list on this field
		    
    		SQLiteDatabase db = dbAdapter.getWritableDatabase();	
			Cursor cursor = db.query(DB.BALANCEPARAMETERS_TABLE, 					// FROM
									toTheseParams, 									// SELECT
									null,											// WHERE
									null,											// arguments
									null, 											// GROUP BY
									null,											// HAVING
									orderBy);										// ORDER BY
			
			while (cursor.moveToNext()) {
				
				String parameternamefromdb = cursor.getString(cursor.getColumnIndex("parametername"));	
				String parameterCategoryType = cursor.getString(cursor.getColumnIndex("parametertype"));	

				// HashMap.put replaces the value stored under an existing key, which is what makes
				// a duplicate name resolve to the later row.
				parameterCategories.put(parameternamefromdb,  parameterCategoryType);
			}
			
	        // Close the database
	        cursor.close();
	        db.close();
			
		} catch (Exception ex) {
			// The exception is swallowed, so callers cannot tell a failed read from an empty
			// table.
			Log.i(TAG, "Exception in getParameterCategories function");
		}

		return parameterCategories;
	}
	/**
	 * Returns the metadata rows of one section, sorted by ordervariable. With checksectiononly
	 * true every row of the section is returned; with false only rows whose detailedlist equals 1
	 * are returned. Exceptions are logged and yield the list built so far.
	 */
	public static List<EvaluatedParameter> getBalanceParametersEvaluatedParametersVariableNameBySection(Context ctx, String sectionvariable, boolean checksectiononly) {
		
		List<EvaluatedParameter> balancevariablesbysection = new ArrayList<EvaluatedParameter>();
		
		try {
			
			DB dbAdapter = new DB(ctx);
			
			// A null section skips the query entirely and returns an empty list, with no exception
			// raised.
			if (sectionvariable != null) {
				String[] toTheseValues = 	new String[] 	{ 
															   "parametername",
															   "parametertype",
															   "detailedlist",
															   "overviewlist",
															   "sectionvariable",
															   DB.BALANCEPARAMETERS_ORDERVARIABLE
															};
			    String 	orderBy = DB.BALANCEPARAMETERS_ORDERVARIABLE + " ASC";		//order the list on this field
				
	    		String selection = "";
	    		if (checksectiononly) {
	    			selection = "sectionvariable" + "=?";
	    		}
	    		else {
	    			selection = "sectionvariable" + "=?" + " AND " + "detailedlist" + " = 1";
	    		}
	    		String [] selectionargs={sectionvariable};
	    		SQLiteDatabase db = dbAdapter.getWritableDatabase();	
	    		Cursor cursor = db.query(DB.BALANCEPARAMETERS_TABLE, 												// table
										toTheseValues, 																// columns
										selection,																	// selection
										selectionargs,																// selectionargs
										null,																		// groupby
										null,																		// having
										orderBy);																	// orderby
				
				while (cursor.moveToNext()) {
					EvaluatedParameter balancevariable = new EvaluatedParameter();
					balancevariable.parameternamefromdb = cursor.getString(cursor.getColumnIndex("parametername"));	
					balancevariable.parameterCategoryType = cursor.getString(cursor.getColumnIndex("parametertype"));	
					// Flags are stored as integers: exactly 1 reads as true, and every other
					// value, 0 included, reads as false.
					balancevariable.onDetailedList 	= cursor.getInt(cursor.getColumnIndex("detailedlist")) == 1;
					balancevariable.onOverViewList = cursor.getInt(cursor.getColumnIndex("overviewlist")) == 1;
					
					balancevariable.section = cursor.getString(cursor.getColumnIndex("sectionvariable"));
	
	
					balancevariable.orderinbalanceparameterstable = cursor.getInt(cursor.getColumnIndex("ordervariable"));
	
					balancevariablesbysection.add(balancevariable);
					
				}
				
		        // Close the database
		        cursor.close();
		        db.close();
			}
		} catch (Exception ex) {
			Log.i(TAG, "Exception in getBalanceParametersEvaluatedParametersVariableNameBySection function");
		}

		return balancevariablesbysection;
	}
	
	/** Participants **/
	public static Participant getUniqueParticipant(Context ctx, String participantid) {
		
		// Exact-match lookup on the primary key through the shared private query. It returns null
		// when no participant matches and also when more than one row does.
		String whereClause = DB.PARTICIPANT_TABLE_ID + "=?";
		String[] whereValue = {participantid};
		
		List <Participant> participants = getParticipants(ctx, whereClause, whereValue);
		if (participants.size() != 1) {
			return null;
		}
		else {
			return participants.get(0);
		}
		
	}
	
	/**
	 * The filter is trimmed first, so it must not be null. An empty result after trimming lists
	 * every participant. Otherwise it becomes a substring match on id: "12" becomes "%12%" and
	 * matches ids such as "A123".
	 */
	public static List<Participant> getParticipants(Context ctx, String sqlFilter) {
		sqlFilter = sqlFilter.trim();
		if(sqlFilter.length()==0)
			return getParticipants(ctx, null, null);
		else
		{
			// The filter is bound as a LIKE argument rather than joined into the SQL text. Any %
			// or _ typed by the user still act as wildcards inside the pattern.
			String whereClause = DB.PARTICIPANT_TABLE_ID + " LIKE ?";
			String[] whereValue = {"%"+sqlFilter+"%"};
			return getParticipants(ctx, whereClause, whereValue);	
		}
	}
	
	public static List<Participant> getParticipants(Context ctx) {
		List<Participant> participants = getParticipants(ctx, null, null);
		return participants;
	}
	/**
	 * Get the participants from the database.
	 * 
	 * @param ctx Context of the program.
	 * @param whereClause Selection, or null for all participants.
	 * @param whereValues Selection arguments.
	 * @return List of participants.
	 */
	private static List<Participant> getParticipants(Context ctx, String whereClause, String[] whereValues) {
		
		// Instantiate return storage.
		List<Participant> participants = new ArrayList<Participant>();
		
		// Obtain the SQLite database.
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		
		// Perform query.
		Cursor c = db.query(PARTICIPANT_TABLE, null, whereClause, whereValues, null, null, null);
		
		// Extract each participant.
		while(c.moveToNext()) {
			
			// Parse this participant's details out of the cursor.
			String id 			= c.getString( c.getColumnIndex( PARTICIPANT_TABLE_ID ) );								
			
			// Timestamps and dates of birth are read back from the epoch milliseconds stored by
			// addUpdateParticipant.
			Date timestamp 		= new Date( c.getLong( c.getColumnIndex( PARTICIPANT_TABLE_TIMESTAMP ) ) );
			int age				= c.getInt( c.getColumnIndex( PARTICIPANT_TABLE_AGE) );
			Calendar dob 		= GregorianCalendar.getInstance(); 
								  dob.setTimeInMillis(c.getLong( c.getColumnIndex( PARTICIPANT_TABLE_DOB ) ));
			// Reverses the write-side ordinal()-1. A stored 0 selects values()[1], and a stored -1
			// selects values()[0]. A stored value outside that range would index past the enum and
			// throw.
			Participant.Gender gender 		= Participant.Gender.values()[c.getShort( c.getColumnIndex( PARTICIPANT_TABLE_GENDER ) )+1 ];
			double height 		= c.getDouble( c.getColumnIndex( PARTICIPANT_TABLE_HEIGHT ) );
			double weight 		= c.getDouble( c.getColumnIndex( PARTICIPANT_TABLE_WEIGHT ) );
			// Each flag is true only when the stored integer is exactly 1, matching the 0/1
			// written by addUpdateParticipant.
			boolean walkingAid	= c.getInt( c.getColumnIndex( PARTICIPANT_TABLE_WALKING_AID) ) == 1;
			boolean parkinsons	= c.getInt( c.getColumnIndex( PARTICIPANT_TABLE_PARKINSONS) ) == 1;
			boolean stroke	 	= c.getInt( c.getColumnIndex( PARTICIPANT_TABLE_STROKE ) ) 	  == 1;
			
			// Create the Participant object.
			Participant p = new Participant(id, timestamp, age, dob, gender, height, weight, walkingAid, parkinsons, stroke);
		
			participants.add(p);
		}
		
		// Close the database
		c.close();
		// The cursor is closed before the database, and both are closed before the list is
		// returned. The returned Participant objects hold no database resources.
		db.close();
		
		// Empty array if no results found.
		return participants;
	}
	
	
	// Add or update a participant
	public static void addUpdateParticipant(Context ctx, Participant p) throws Exception {
		
		// Upsert keyed on the participant id. An id that is not yet present is inserted with a
		// creation timestamp. An existing id has its details overwritten while its id and
		// timestamp are kept.
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		// Booleans are stored as 0 or 1, so the readers' "== 1" check maps them back exactly.
		int walking_aid = 0; if (p.walkingAid) walking_aid = 1; // 0 & 1
		int parkinsons = 0; if (p.parkinsons) parkinsons = 1;
		int stroke = 0; if (p.stroke) stroke = 1;
		
		values.put( PARTICIPANT_TABLE_DOB, p.dob.getTimeInMillis());
		values.put( PARTICIPANT_TABLE_AGE, p.age);
		// Shifted down by one; getParticipants and getUniqueParticipantByID add the one back when
		// decoding.
		values.put( PARTICIPANT_TABLE_GENDER, p.gender.ordinal()-1);
		values.put( PARTICIPANT_TABLE_HEIGHT, p.height);
		values.put( PARTICIPANT_TABLE_WEIGHT, p.weight);
		values.put( PARTICIPANT_TABLE_WALKING_AID, walking_aid);
		values.put( PARTICIPANT_TABLE_PARKINSONS, parkinsons);
		values.put( PARTICIPANT_TABLE_STROKE, stroke);
		
		// Check for an existing participant.
		StringBuilder sb = new StringBuilder();
		sb.append(PARTICIPANT_TABLE_ID).append("=?");
		String selection = sb.toString();    	

		/** existing **/
		String[] cols = new String[]{"'1'"};
		Cursor c = db.query(PARTICIPANT_TABLE, cols, selection, new String[] {p.id}, null, null, null);
		
		// moveToFirst returns false on an empty result, which means the id is new and gets
		// inserted.
		if( !c.moveToFirst() ) { 
			
			// If search returns no results, then the participant does not already exist.
			
            values.put(PARTICIPANT_TABLE_ID, p.id); // primary key
			
			// Set only on insert. The update branch does not put this key, so the original
			// creation time survives edits.
			long currentTime = System.currentTimeMillis();
			values.put( PARTICIPANT_TABLE_TIMESTAMP, currentTime);
			
			// insertOrThrow raises an SQLException instead of returning -1, and it propagates out
			// of this method through the declared throws clause.
			db.insertOrThrow(PARTICIPANT_TABLE, null, values);	
            
		} else {
			
            //update
			int updatedcount = db.update(PARTICIPANT_TABLE, values, selection,  new String[] {p.id});
			// The earlier lookup found the id, so exactly one updated row is expected. Any other
			// count raises SQLiteConstraintException to the caller.
			if (updatedcount != 1) {
				throw new SQLiteConstraintException("participantid should be unique");
			}
		}
		
		// Cleanup
		c.close();
		db.close();
	}
	
	/**
	 * Clears the report table first and then the participant table, using one connection. No other
	 * table is touched here.
	 */
	public static void deleteAllParticpantsData(Context ctx) {
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		
		// Delete all reports and participants.
		db.delete(REPORT_TABLE, null, null);	
		db.delete(PARTICIPANT_TABLE, null, null);	
		
		db.close();
	}
	
	/**
	 * Reports are removed before the participant, each through its own connection. A participant
	 * is therefore not left with orphan report rows when the second delete runs.
	 */
	public static void deleteParticipant(Context ctx, String participantid) {
		
		// First delete the reports associated with that participands ID.
		deleteReports(ctx,participantid);
		
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		
		// Now delete the participant with the given ID.
		db.delete(PARTICIPANT_TABLE, PARTICIPANT_TABLE_ID + "=?", new String[] {participantid});		
		db.close();
	}
	
	/**
	 * Removes every report whose participantid equals the given id. Zero matches is not an error.
	 */
	private static void deleteReports(Context ctx, String participantid) {
		
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		db.delete(REPORT_TABLE, REPORT_TABLE_PARTICIPANTID + "=?", new String[] { participantid });		
		db.close();
	}
	
	/*****************************/
	/** Reports **/
	
	public static List<Report> getReports(Context ctx, String participantid) {
		// Reports of one participant, newest first, as ordered by getReportList.
		List<Report> reports = new ArrayList<Report>();
		getReportList(ctx, participantid, reports);
		return reports;
	}
	
	/**
	 * A null participant id tells getReportList to apply no WHERE clause, so every report is
	 * returned, newest first.
	 */
	public static List<Report> getAllReports(Context ctx) {
		List<Report> reports = new ArrayList<Report>();
		getReportList(ctx, null, reports);
		return reports;
	}

	/**
	 * Finds the report of the same participant with the latest timestamp strictly before the
	 * current one. For example, with reports at 100, 200 and 300 and the current report at 300, it
	 * returns the one at 200. It returns null if the current report is missing or nothing earlier
	 * exists.
	 */
	public static Report getPreviousReport(Context ctx, String currentReportId, String participantId)
	{
		Report previousReport = null;
		SQLiteDatabase db = null;
		Cursor c = null;

		// A null column list means every column is fetched in both queries.
		String[] reportColumns = null;
		String reportTimestampWhereClause = REPORT_TABLE_PARTICIPANTID + "=?" + " and " + REPORT_TABLE_ID + "=?";
	    String[] reportTimetsamplArguments = new String[] { participantId, currentReportId };
	    String[] reportTimestampcols = reportColumns;

	    DB		 dbAdapter = new DB(ctx);
		db 		 = dbAdapter.getWritableDatabase();
		
		// The first query confirms that the report belongs to this participant and yields its
		// timestamp.
		c = db.query(REPORT_TABLE, reportTimestampcols, reportTimestampWhereClause, reportTimetsamplArguments, null, null, null );
		
		if(c != null && c.getCount() >0)
		{
			c.moveToFirst();
			
			// Get timestamp from record
			long timestampOfCurrentReport = c.getLong(c.getColumnIndex(REPORT_TABLE_TIMESTAMP));	
		
			String[] columns = reportColumns;
			// A strict "<" comparison, so another report with the identical timestamp is not
			// treated as previous. DESC order with limit 1 keeps the closest earlier one.
			String whereClause = REPORT_TABLE_TIMESTAMP + " < ?" + " and " + REPORT_TABLE_PARTICIPANTID + "=?" ;
		    String[] arguments = new String[] { Long.toString(timestampOfCurrentReport), participantId};
		    String[]	 cols = columns;
		    String	 orderBy = REPORT_TABLE_TIMESTAMP + " DESC";		
		    String   limit =  "1";
	
			c = db.query(REPORT_TABLE, cols, whereClause, arguments, null, null, orderBy, limit );
			
		
			if(c != null && c.getCount() >0)
			{
				c.moveToFirst(); 
				
				// The id is read as an int and turned back into a string. getUniqueReport then
				// opens its own connection and rebuilds the full Report, including the parameter
				// objects.
				String previousReportId = Integer.toString(	c.getInt(c.getColumnIndex(REPORT_TABLE_ID)) );
				previousReport = getUniqueReport( ctx, previousReportId );
			}
			
			// Cleanup
			if( c != null )
			{
				c.close();
			}
			
			if( db != null )
			{
				db.close();
			}
		}
		return previousReport;
	}
	
	/**
	 * Appends Report objects to the caller's list rather than returning a new one. A null
	 * participant id means all reports. Rows come newest first because of the timestamp DESC
	 * ordering.
	 */
	private static void getReportList(Context ctx, String desiredParticipantId, List<Report> reports) {
		
		String whereClause = null;
		String[] whereValues = null;
		
		DB dbAdapter = new DB(ctx);
		
		if( desiredParticipantId != null )
		{
			// Only a desired ID - setup the condition that the participant ID equals that ID.
			whereClause = REPORT_TABLE_PARTICIPANTID + "=?";
			whereValues = new String[] { desiredParticipantId };
		}
		
		SQLiteDatabase db = dbAdapter.getWritableDatabase();
		Cursor c = db.query(REPORT_TABLE, null, whereClause, whereValues, null, null, REPORT_TABLE_TIMESTAMP + " DESC");
		
		// Extract each report.
		while(c.moveToNext()) {
			
			// Parse this report's details out of the cursor.
			
			String id 				= c.getString( c.getColumnIndex( REPORT_TABLE_ID ) );
			Date timestamp 			= new Date( c.getLong( c.getColumnIndex( REPORT_TABLE_TIMESTAMP ) ) );
			String participantId	= c.getString( c.getColumnIndex( REPORT_TABLE_PARTICIPANTID ) );
			int age					= c.getInt( c.getColumnIndex( REPORT_TABLE_AGE) );
			// Height and weight are boxed as Double to match the Report constructor. A NULL column
			// reads as 0.0 here, not NaN.
			Double height			= c.getDouble( c.getColumnIndex( REPORT_TABLE_HEIGHT ) );
			Double weight			= c.getDouble( c.getColumnIndex( REPORT_TABLE_WEIGHT ) );
			String userId			= c.getString( c.getColumnIndex( REPORT_TABLE_USERID ) );	
			
			int externalSensor		= c.getInt( c.getColumnIndex( REPORT_TABLE_EXTERNAL_SENSOR) );
			int ftssComplete 		= c.getInt( c.getColumnIndex( REPORT_TABLE_FTSS_COMPLETE) );
			
			int stroke				= c.getInt( c.getColumnIndex( REPORT_TABLE_STROKE ) );
			int parkinsons			= c.getInt( c.getColumnIndex( REPORT_TABLE_PARKINSONS) );
			int walkingaid			= c.getInt( c.getColumnIndex( REPORT_TABLE_WALKING_AID) );
			
			BalanceParameters balanceParams;
			FtssParameters ftssParams;
			
			// Both helpers read from the row the cursor is positioned on now, so they must run
			// inside the loop before moveToNext.
			balanceParams = populateBalanceParameters(c);
			ftssParams = populateFtssParameters(c);
			
			String deviceHostSerialNumber 	= c.getString( c.getColumnIndex(REPORT_TABLE_HOST_DEVICE_SERIAL_NUMBER));	
			String deviceModel	 			= c.getString( c.getColumnIndex(REPORT_TABLE_HOST_DEVICE_MODEL));	
			String uuid		 				= c.getString( c.getColumnIndex(REPORT_TABLE_UUID) );	
			String testappversion = c.getString( c.getColumnIndex(REPORT_TABLE_APPVERSION) );
			
			// Each 0/1 column becomes a boolean; only the value 1 maps to true.
			boolean externalbool = false; if (externalSensor == 1) externalbool = true;
			boolean ftss_complete_bool = false; if (ftssComplete == 1) ftss_complete_bool = true;
			boolean strokebool = false; if (stroke == 1) strokebool = true;
			boolean parkinsonsbool = false; if (parkinsons == 1) parkinsonsbool = true;
			boolean walkingaidbool = false; if (walkingaid == 1) walkingaidbool = true;
			
			Report r = new Report(id, timestamp, participantId, age, strokebool, walkingaidbool, parkinsonsbool, externalbool, ftss_complete_bool, 
					height, weight, userId, 
					balanceParams, ftssParams, deviceHostSerialNumber, deviceModel, uuid, testappversion);
		
			reports.add(r);		
		}
		
		// Cleanup
		c.close();
		db.close();
	}
	
	/**
	 * Loads one report by id, or returns null if none matches. If several rows matched, each
	 * iteration replaces r, so the last row under timestamp DESC, the oldest, would be returned.
	 */
	public static Report getUniqueReport(Context ctx, String reportid) {
		
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		
		String whereClause = DB.REPORT_TABLE_ID + "=?";
		String[] whereValues = new String[] { reportid };
		
		Cursor c;
		// A null projection fetches every column, which the two populate helpers require because
		// they look up each metric column by name.
		c = db.query(REPORT_TABLE, null, whereClause, whereValues, null, null, REPORT_TABLE_TIMESTAMP + " DESC");

		Report r = null;
		
		// Extract each report.
		while(c.moveToNext()) {
			
			// Parse this report's details out of the cursor.
			
			Date timestamp 			= new Date( c.getLong( c.getColumnIndex( REPORT_TABLE_TIMESTAMP ) ) );
			String participantId	= c.getString( c.getColumnIndex( REPORT_TABLE_PARTICIPANTID ) );
			int age					= c.getInt( c.getColumnIndex( REPORT_TABLE_AGE) );
			Double height			= c.getDouble( c.getColumnIndex( REPORT_TABLE_HEIGHT ) );
			Double weight			= c.getDouble( c.getColumnIndex( REPORT_TABLE_WEIGHT ) );
			
			
			int externalSensor			= c.getInt( c.getColumnIndex( REPORT_TABLE_EXTERNAL_SENSOR) );
			int ftssComplete 		= c.getInt( c.getColumnIndex( REPORT_TABLE_FTSS_COMPLETE) );			
			String userId			= c.getString( c.getColumnIndex( REPORT_TABLE_USERID ) );
			
			int stroke				= c.getInt( c.getColumnIndex( REPORT_TABLE_STROKE ) );
			int parkinsons			= c.getInt( c.getColumnIndex( REPORT_TABLE_PARKINSONS) );
			int walkingaid			= c.getInt( c.getColumnIndex( REPORT_TABLE_WALKING_AID) );
			
			BalanceParameters balanceParams;
			FtssParameters ftssParams;
			
			balanceParams = populateBalanceParameters(c);
			ftssParams = populateFtssParameters(c);
			
			String deviceHostSerialNumber = c.getString( c.getColumnIndex(REPORT_TABLE_HOST_DEVICE_SERIAL_NUMBER));	
			String deviceModel	 = c.getString( c.getColumnIndex(REPORT_TABLE_HOST_DEVICE_MODEL));	
			
			String uuid		 	= c.getString( c.getColumnIndex(REPORT_TABLE_UUID) );	
			String testappversion = c.getString( c.getColumnIndex(REPORT_TABLE_APPVERSION) );
			
			boolean externalbool = false; if (externalSensor == 1) externalbool = true;
			boolean ftss_complete_bool = false; if (ftssComplete == 1) ftss_complete_bool = true;
			boolean strokebool = false; if (stroke == 1) strokebool = true;
			boolean parkinsonsbool = false; if (parkinsons == 1) parkinsonsbool = true;
			boolean walkingaidbool = false; if (walkingaid == 1) walkingaidbool = true;
			
			Utils.appendLog(TAG, "Before saving to Report table");
			Utils.appendLog(TAG, "Host device serial number: " + deviceHostSerialNumber);
			Utils.appendLog(TAG, "Host device model: " + deviceModel);
			
			// The Report is built with the caller's reportid string rather than one read from the
			// row.
			r = new Report(reportid, timestamp, participantId, age, strokebool, walkingaidbool, parkinsonsbool, externalbool, ftss_complete_bool,
					height, weight, userId,
					balanceParams, ftssParams, 								
					deviceHostSerialNumber, deviceModel, uuid, testappversion);
		}
		
		// Cleanup
		c.close();
		db.close();
		
		return r;
	}
	
	//Returns a BalanceParameters object for an existing Report/BalanceParameters entry.
	//Null columns are read as NaN.
	private static BalanceParameters populateBalanceParameters(Cursor c){
		// Each metric is read into its own field and also mirrored into balanceparametersHashtable
		// under a key. Some keys differ from the column names; for example, column rms_acc is
		// stored under key rms_accel. Adding a metric means updating the column constant, this
		// method and writeToContentValues together.
		BalanceParameters balanceParams = new BalanceParameters();
		
		//Retrieve all values from the cursor object and store them in the BalanceParameters object
		balanceParams.recordingtime = checkIfNullAndReturnVal(c, REPORT_TABLE_RECORDINGTIME);
		// The hashtable key has to match what readers of balanceparametersHashtable look up, not
		// the SQL column name.
		balanceParams.balanceparametersHashtable.put("recordingtime", balanceParams.recordingtime);
		balanceParams.rms_accel = checkIfNullAndReturnVal(c, REPORT_TABLE_RMS_ACC);
		balanceParams.balanceparametersHashtable.put("rms_accel", balanceParams.rms_accel);
		balanceParams.rms_accelx = checkIfNullAndReturnVal(c, REPORT_TABLE_RMS_ACC_X);
		balanceParams.balanceparametersHashtable.put("rms_accelx", balanceParams.rms_accelx);
		balanceParams.rms_accely = checkIfNullAndReturnVal(c, REPORT_TABLE_RMS_ACC_Y);
		balanceParams.balanceparametersHashtable.put("rms_accely", balanceParams.rms_accely);
		balanceParams.rms_accelz = checkIfNullAndReturnVal(c, REPORT_TABLE_RMS_ACC_Z);
		balanceParams.balanceparametersHashtable.put("rms_accelz", balanceParams.rms_accelz);
		balanceParams.rms_angvel = checkIfNullAndReturnVal(c, REPORT_TABLE_RMS_ANGVEL);
		balanceParams.balanceparametersHashtable.put("rms_angvel", balanceParams.rms_angvel);
		balanceParams.rms_angvelx = checkIfNullAndReturnVal(c, REPORT_TABLE_RMS_ANGVEL_X);
		balanceParams.balanceparametersHashtable.put("rms_angvelx", balanceParams.rms_angvelx);
		balanceParams.rms_angvely = checkIfNullAndReturnVal(c, REPORT_TABLE_RMS_ANGVEL_Y);
		balanceParams.balanceparametersHashtable.put("rms_angvely", balanceParams.rms_angvely);
		balanceParams.rms_angvelz = checkIfNullAndReturnVal(c, REPORT_TABLE_RMS_ANGVEL_Z);
		balanceParams.balanceparametersHashtable.put("rms_angvelz", balanceParams.rms_angvelz);
		balanceParams.h_acc = checkIfNullAndReturnVal(c, REPORT_TABLE_H_ACC);
		balanceParams.balanceparametersHashtable.put("h_acc", balanceParams.h_acc);
		balanceParams.fmed_acc = checkIfNullAndReturnVal(c, REPORT_TABLE_FMED_ACC);
		balanceParams.balanceparametersHashtable.put("fmed_acc", balanceParams.fmed_acc);
		balanceParams.sef_acc =checkIfNullAndReturnVal(c,  REPORT_TABLE_SEF_ACC);
		balanceParams.balanceparametersHashtable.put("sef_acc", balanceParams.sef_acc);
		balanceParams.fmed_angvel = checkIfNullAndReturnVal(c,REPORT_TABLE_FMED_ANGVEL);
		balanceParams.balanceparametersHashtable.put("fmed_angvel", balanceParams.fmed_angvel);
		balanceParams.h_angvel = checkIfNullAndReturnVal(c, REPORT_TABLE_H_ANGVEL);
		balanceParams.balanceparametersHashtable.put("h_angvel", balanceParams.h_angvel);
		balanceParams.sef_angvel = checkIfNullAndReturnVal(c, REPORT_TABLE_SEF_ANGVEL);
		balanceParams.balanceparametersHashtable.put("sef_angvel", balanceParams.sef_angvel);
		balanceParams.fallsriskestimate = checkIfNullAndReturnVal(c, REPORT_TABLE_FALLSRISKESTIMATE);
		balanceParams.balanceparametersHashtable.put("fallsriskestimate", balanceParams.fallsriskestimate);
		balanceParams.clinicalfallsestimate = checkIfNullAndReturnVal(c, REPORT_TABLE_CLINICALFALLSESTIMATE);
		balanceParams.balanceparametersHashtable.put("clinicalfallsestimate", balanceParams.clinicalfallsestimate);
		// The column name here is lowercase, while the write side uses
		// REPORT_TABLE_COMBINEDFALLSESTIMATE ("combinedFallsEstimate"). SQLite accepts either case
		// on write, but the cursor looks up the index case-sensitively, so db_create declares the
		// column in lower case.
		balanceParams.combinedfallsestimate = checkIfNullAndReturnVal(c, "combinedfallsestimate");
		balanceParams.balanceparametersHashtable.put("combinedfallsestimate", balanceParams.combinedfallsestimate);
		balanceParams.balancescore = checkIfNullAndReturnVal(c, REPORT_TABLE_BALANCESCORE);	
		balanceParams.balanceparametersHashtable.put("balancescore", balanceParams.balancescore);
		
		return balanceParams;
	}
	
	//Returns a FtssParameters object for an existing Report/FtssParameters entry.
	//Null columns are read as NaN.
	private static FtssParameters populateFtssParameters(Cursor c){
		// The FTSS counterpart of populateBalanceParameters. It fills both the typed fields and
		// ftssParametersHashtable. Its keys, such as "fallsriskestimate", can coincide with the
		// balance map's keys because the two maps are separate objects.
		FtssParameters ftssParams = new FtssParameters();
		
		// The FTSS falls estimates live in columns prefixed "ftss_", so they do not collide with
		// the balance-test estimate columns of the same report row.
		ftssParams.fallsriskestimate = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_FALLSRISKESTIMATE);
		ftssParams.ftssParametersHashtable.put("fallsriskestimate", ftssParams.fallsriskestimate);
		ftssParams.clinicalfallsestimate = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_CLINICALFALLSESTIMATE);
		ftssParams.ftssParametersHashtable.put("clinicalfallsestimate",ftssParams.clinicalfallsestimate);
		ftssParams.combinedfallsestimate = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_COMBINEDFALLSESTIMATE);
		ftssParams.ftssParametersHashtable.put("combinedfallsestimate", ftssParams.combinedfallsestimate);
		ftssParams.ftss_score = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_SCORE);
		ftssParams.ftssParametersHashtable.put("ftss_score",ftssParams.ftss_score);
		ftssParams.ftss_time = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_TIME);
		ftssParams.ftssParametersHashtable.put("ftss_time",ftssParams.ftss_time);
		ftssParams.totaltime = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_TOTAL_TIME);
		ftssParams.ftssParametersHashtable.put("totaltime",ftssParams.totaltime);
		ftssParams.meanssstime = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_MEAN_SSS_TIME);
		ftssParams.ftssParametersHashtable.put("meanssstime",ftssParams.meanssstime);
		ftssParams.cvssstime = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_CV_SSS_TIME);
		ftssParams.ftssParametersHashtable.put("cvssstime",ftssParams.cvssstime);
		// The repetition count is read as a double, like every other metric, so a NULL count
		// appears as NaN rather than 0.
		ftssParams.numreps = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_NUM_REPS);
		ftssParams.ftssParametersHashtable.put("numreps",ftssParams.numreps);
		ftssParams.meanstandtime = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_MEAN_STAND_TIME);
		ftssParams.ftssParametersHashtable.put("meanstandtime",ftssParams.meanstandtime);
		ftssParams.cv_standtime = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_CV_STAND_TIME);
		ftssParams.ftssParametersHashtable.put("cv_standtime",ftssParams.cv_standtime);
		ftssParams.meansittime = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_MEAN_SIT_TIME);
		ftssParams.ftssParametersHashtable.put("meansittime",ftssParams.meansittime);
		ftssParams.cv_sittime = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_CV_SIT_TIME);
		ftssParams.ftssParametersHashtable.put("cv_sittime",ftssParams.cv_sittime);
		ftssParams.rms_acc = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_RMS_ACC);
		ftssParams.ftssParametersHashtable.put("rms_acc",ftssParams.rms_acc);
		ftssParams.rms_x_total_acc = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_RMS_X_TOTAL_ACC);
		ftssParams.ftssParametersHashtable.put("rms_x_total_acc",ftssParams.rms_x_total_acc);
		// Reads the column named by the AP constant into rms_y_total_acc, matching the write side
		// in writeToContentValues.
		ftssParams.rms_y_total_acc = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_RMS_AP_TOTAL_ACC);
		ftssParams.ftssParametersHashtable.put("rms_y_total_acc",ftssParams.rms_y_total_acc);
		ftssParams.rms_z_total_acc = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_RMS_Z_TOTAL_ACC);
		ftssParams.ftssParametersHashtable.put("rms_z_total_acc",ftssParams.rms_z_total_acc);
		ftssParams.jerk_x_total_acc = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_JERK_X_TOTAL_ACC);
		ftssParams.ftssParametersHashtable.put("jerk_x_total_acc", ftssParams.jerk_x_total_acc);
		ftssParams.jerk_y_total_acc = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_JERK_Y_TOTAL_ACC);
		ftssParams.ftssParametersHashtable.put("jerk_y_total_acc", ftssParams.jerk_y_total_acc);
		ftssParams.jerk_z_total_acc = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_JERK_Z_TOTAL_ACC);
		ftssParams.ftssParametersHashtable.put("jerk_z_total_acc", ftssParams.jerk_z_total_acc);
		ftssParams.rms_av = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_RMS_AV);
		ftssParams.ftssParametersHashtable.put("rms_av", ftssParams.rms_av);
		ftssParams.rms_x_total_av = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_RMS_X_TOTAL_AV);
		ftssParams.ftssParametersHashtable.put("rms_x_total_av", ftssParams.rms_x_total_av);
		ftssParams.rms_y_total_av = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_RMS_Y_TOTAL_AV);
		ftssParams.ftssParametersHashtable.put("rms_y_total_av", ftssParams.rms_y_total_av);
		ftssParams.rms_z_total_av = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_RMS_Z_TOTAL_AV);
		ftssParams.ftssParametersHashtable.put("rms_z_total_av", ftssParams.rms_z_total_av);
		ftssParams.jerk_x_total_av = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_JERK_X_TOTAL_AV);
		ftssParams.ftssParametersHashtable.put("jerk_x_total_av", ftssParams.jerk_x_total_av);
		ftssParams.jerk_y_total_av = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_JERK_Y_TOTAL_AV);
		ftssParams.ftssParametersHashtable.put("jerk_y_total_av", ftssParams.jerk_y_total_av);
		ftssParams.jerk_z_total_av = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_JERK_Z_TOTAL_AV);
		ftssParams.ftssParametersHashtable.put("jerk_z_total_av", ftssParams.jerk_z_total_av);
		ftssParams.accz_stand_start_mean = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_ACC_Z_STAND_START_MEAN);
		ftssParams.ftssParametersHashtable.put("accz_stand_start_mean", ftssParams.accz_stand_start_mean);
		ftssParams.accz_sit_end_mean = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_ACC_Z_SIT_END_MEAN);
		ftssParams.ftssParametersHashtable.put("accz_sit_end_mean", ftssParams.accz_sit_end_mean);
		ftssParams.accz_mid_stand_mean = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_ACC_Z_MID_STAND_MEAN);
		ftssParams.ftssParametersHashtable.put("accz_mid_stand_mean", ftssParams.accz_mid_stand_mean); 
		ftssParams.accz_stand_start_std = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_ACC_Z_STAND_START_STD);
		ftssParams.ftssParametersHashtable.put("accz_stand_start_std", ftssParams.accz_stand_start_std);
		ftssParams.accz_sit_end_std = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_ACC_Z_SIT_END_STD);
		ftssParams.ftssParametersHashtable.put("accz_sit_end_std", ftssParams.accz_sit_end_std);
		ftssParams.accz_mid_stand_std = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_ACC_Z_MID_STAND_STD);
		ftssParams.ftssParametersHashtable.put("accz_mid_stand_std", ftssParams.accz_mid_stand_std);
		ftssParams.av_x_stand_start_mean = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_AV_X_STAND_START_MEAN);
		ftssParams.ftssParametersHashtable.put("av_x_stand_start_mean", ftssParams.av_x_stand_start_mean);
		ftssParams.av_x_sit_end_mean = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_AV_X_SIT_END_MEAN);
		ftssParams.ftssParametersHashtable.put("av_x_sit_end_mean", ftssParams.av_x_sit_end_mean);
		ftssParams.av_x_mid_stand_mean = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_AV_X_MID_STAND_MEAN);
		ftssParams.ftssParametersHashtable.put("av_x_mid_stand_mean", ftssParams.av_x_mid_stand_mean);
		ftssParams.av_x_stand_start_std = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_AV_X_STAND_START_STD);
		ftssParams.ftssParametersHashtable.put("av_x_stand_start_std", ftssParams.av_x_stand_start_std);
		ftssParams.av_x_sit_end_std = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_AV_X_SIT_END_STD);
		ftssParams.ftssParametersHashtable.put("av_x_sit_end_std", ftssParams.av_x_sit_end_std);
		ftssParams.av_x_mid_stand_std = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_AV_X_MID_STAND_STD); 
		ftssParams.ftssParametersHashtable.put("av_x_mid_stand_std", ftssParams.av_x_mid_stand_std);
		ftssParams.h_acc = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_H_ACC);
		ftssParams.ftssParametersHashtable.put("h_acc",ftssParams.h_acc);
		ftssParams.fmed_acc = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_FMED_ACC);
		ftssParams.ftssParametersHashtable.put("fmed_acc", ftssParams.fmed_acc);
		ftssParams.sef_acc = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_SEF_ACC); 
		ftssParams.ftssParametersHashtable.put("sef_acc", ftssParams.sef_acc);
		ftssParams.h_angvel = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_H_ANGVEL);
		ftssParams.ftssParametersHashtable.put("h_angvel", ftssParams.h_angvel);
		ftssParams.sef_angvel = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_SEF_ANGVEL); 
		ftssParams.ftssParametersHashtable.put("sef_angvel", ftssParams.sef_angvel);
		ftssParams.fmed_angvel = checkIfNullAndReturnVal(c, REPORT_TABLE_FTSS_FMED_ANGVEL);
		ftssParams.ftssParametersHashtable.put("fmed_angvel", ftssParams.fmed_angvel);
		
		return ftssParams;	
	}
	
	/**
	 * Adds the metric columns to the given ContentValues and returns that same object. A null
	 * parameter group is skipped, so its columns are absent from values, and an insert then leaves
	 * them to the table's defaults.
	 */
	public static ContentValues writeToContentValues(ContentValues values, BalanceParameters balanceParams, FtssParameters ftssParams){
		
		// The balance group is written only when present. A null balanceParams adds no keys, which
		// is why addReport's fallback call is harmless.
		if (balanceParams != null){ 
		values.put( REPORT_TABLE_RECORDINGTIME, balanceParams.recordingtime);
		
		values.put( REPORT_TABLE_RMS_ACC, balanceParams.rms_accel);
		values.put( REPORT_TABLE_RMS_ACC_X, balanceParams.rms_accelx);
		values.put( REPORT_TABLE_RMS_ACC_Y, balanceParams.rms_accely);
		values.put( REPORT_TABLE_RMS_ACC_Z, balanceParams.rms_accelz);	
		
		values.put( REPORT_TABLE_RMS_ANGVEL, balanceParams.rms_angvel);
		values.put( REPORT_TABLE_RMS_ANGVEL_X, balanceParams.rms_angvelx);
		values.put( REPORT_TABLE_RMS_ANGVEL_Y, balanceParams.rms_angvely);
		values.put( REPORT_TABLE_RMS_ANGVEL_Z, balanceParams.rms_angvelz);
		
		values.put( REPORT_TABLE_H_ACC, balanceParams.h_acc);
		values.put( REPORT_TABLE_FMED_ACC, balanceParams.fmed_acc);
		values.put( REPORT_TABLE_SEF_ACC, balanceParams.sef_acc);
		
		values.put( REPORT_TABLE_H_ANGVEL, balanceParams.h_angvel);
		values.put( REPORT_TABLE_FMED_ANGVEL, balanceParams.fmed_angvel);
		values.put( REPORT_TABLE_SEF_ANGVEL, balanceParams.sef_angvel);
		
		values.put( REPORT_TABLE_FALLSRISKESTIMATE, balanceParams.fallsriskestimate);
		values.put( REPORT_TABLE_CLINICALFALLSESTIMATE, balanceParams.clinicalfallsestimate);
		values.put( REPORT_TABLE_COMBINEDFALLSESTIMATE, balanceParams.combinedfallsestimate);
		values.put( REPORT_TABLE_BALANCESCORE, balanceParams.balancescore);
		}
		
		// The FTSS group is independent of the balance group, so a report can carry either one,
		// both or neither.
		if(ftssParams != null){	
		values.put( REPORT_TABLE_FTSS_TOTAL_TIME, ftssParams.totaltime);
		
		values.put( REPORT_TABLE_FTSS_MEAN_SSS_TIME, ftssParams.meanssstime);
		values.put( REPORT_TABLE_FTSS_CV_SSS_TIME, ftssParams.cvssstime);
		values.put( REPORT_TABLE_FTSS_NUM_REPS, ftssParams.numreps);
		
		values.put( REPORT_TABLE_FTSS_MEAN_STAND_TIME, ftssParams.meanstandtime);
		values.put( REPORT_TABLE_FTSS_CV_STAND_TIME, ftssParams.cv_standtime);
		
		values.put( REPORT_TABLE_FTSS_MEAN_SIT_TIME, ftssParams.meansittime);
		values.put( REPORT_TABLE_FTSS_CV_SIT_TIME, ftssParams.cv_sittime);
		
		values.put( REPORT_TABLE_FTSS_RMS_ACC, ftssParams.rms_acc);
		values.put( REPORT_TABLE_FTSS_RMS_X_TOTAL_ACC, ftssParams.rms_x_total_acc);
		values.put( REPORT_TABLE_FTSS_RMS_Z_TOTAL_ACC, ftssParams.rms_z_total_acc);
		values.put( REPORT_TABLE_FTSS_RMS_AP_TOTAL_ACC, ftssParams.rms_y_total_acc);
		values.put( REPORT_TABLE_FTSS_JERK_X_TOTAL_ACC, ftssParams.jerk_x_total_acc);
		values.put( REPORT_TABLE_FTSS_JERK_Z_TOTAL_ACC, ftssParams.jerk_z_total_acc);
		values.put( REPORT_TABLE_FTSS_JERK_Y_TOTAL_ACC, ftssParams.jerk_y_total_acc);
		
		values.put( REPORT_TABLE_FTSS_RMS_AV, ftssParams.rms_av);
		values.put( REPORT_TABLE_FTSS_RMS_X_TOTAL_AV, ftssParams.rms_x_total_av);
		values.put( REPORT_TABLE_FTSS_RMS_Y_TOTAL_AV, ftssParams.rms_y_total_av);
		values.put( REPORT_TABLE_FTSS_RMS_Z_TOTAL_AV, ftssParams.rms_z_total_av);
		values.put( REPORT_TABLE_FTSS_JERK_X_TOTAL_AV, ftssParams.jerk_x_total_av);
		values.put( REPORT_TABLE_FTSS_JERK_Y_TOTAL_AV, ftssParams.jerk_y_total_av);
		values.put( REPORT_TABLE_FTSS_JERK_Z_TOTAL_AV, ftssParams.jerk_z_total_av);
		
		values.put( REPORT_TABLE_FTSS_ACC_Z_STAND_START_MEAN, ftssParams.accz_stand_start_mean);
		values.put( REPORT_TABLE_FTSS_ACC_Z_SIT_END_MEAN, ftssParams.accz_sit_end_mean);
		values.put( REPORT_TABLE_FTSS_ACC_Z_MID_STAND_MEAN, ftssParams.accz_mid_stand_mean);
		values.put( REPORT_TABLE_FTSS_ACC_Z_STAND_START_STD, ftssParams.accz_stand_start_std);
		values.put( REPORT_TABLE_FTSS_ACC_Z_SIT_END_STD, ftssParams.accz_sit_end_std);
		values.put( REPORT_TABLE_FTSS_ACC_Z_MID_STAND_STD, ftssParams.accz_mid_stand_std);
		
		values.put( REPORT_TABLE_FTSS_AV_X_STAND_START_MEAN, ftssParams.av_x_stand_start_mean);
		values.put( REPORT_TABLE_FTSS_AV_X_SIT_END_MEAN, ftssParams.av_x_sit_end_mean);
		values.put( REPORT_TABLE_FTSS_AV_X_MID_STAND_MEAN, ftssParams.av_x_mid_stand_mean);
		values.put( REPORT_TABLE_FTSS_AV_X_STAND_START_STD, ftssParams.av_x_stand_start_std);
		values.put( REPORT_TABLE_FTSS_AV_X_SIT_END_STD, ftssParams.av_x_sit_end_std);
		values.put( REPORT_TABLE_FTSS_AV_X_MID_STAND_STD, ftssParams.av_x_mid_stand_std);
		
		values.put( REPORT_TABLE_FTSS_TIME, ftssParams.ftss_time);
		
		values.put( REPORT_TABLE_FTSS_H_ACC, ftssParams.h_acc);
		values.put( REPORT_TABLE_FTSS_FMED_ACC, ftssParams.fmed_acc);
		values.put( REPORT_TABLE_FTSS_SEF_ACC, ftssParams.sef_acc);		
		values.put( REPORT_TABLE_FTSS_H_ANGVEL, ftssParams.h_angvel);
		values.put( REPORT_TABLE_FTSS_FMED_ANGVEL, ftssParams.fmed_angvel);
		values.put( REPORT_TABLE_FTSS_SEF_ANGVEL, ftssParams.sef_angvel);
		
		values.put( REPORT_TABLE_FTSS_FALLSRISKESTIMATE, ftssParams.fallsriskestimate);
		values.put( REPORT_TABLE_FTSS_CLINICALFALLSESTIMATE, ftssParams.clinicalfallsestimate);
		values.put( REPORT_TABLE_FTSS_COMBINEDFALLSESTIMATE, ftssParams.combinedfallsestimate);
		values.put( REPORT_TABLE_FTSS_SCORE, ftssParams.ftss_score);
		}
		
		return values;
	}
		
	
	/**
	 * Inserts one report and returns the new row id, or -1 if anything fails. Failures are logged,
	 * not thrown. The report timestamp is stored as epoch milliseconds, and the retrieval and
	 * ordering code elsewhere compares that number.
	 */
	public static long addReport(Context ctx, Report r) {
		
		long rowID = -1;
		
		try {
			
			SQLiteDatabase db = new DB(ctx).getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put( DB.REPORT_TABLE_TIMESTAMP, r.timestamp.getTime());
			values.put( DB.REPORT_TABLE_PARTICIPANTID, r.participantId);
			values.put( DB.REPORT_TABLE_AGE, r.age);
			values.put( DB.REPORT_TABLE_HEIGHT, r.height);
			values.put( DB.REPORT_TABLE_WEIGHT, r.weight);
			values.put( REPORT_TABLE_USERID, r.userId);
			values.put( REPORT_TABLE_HOST_DEVICE_SERIAL_NUMBER, r.deviceHostSerialNumber);
			values.put( REPORT_TABLE_HOST_DEVICE_MODEL, r.deviceModel);
			values.put( REPORT_TABLE_UUID, r.uuid);
			values.put( REPORT_TABLE_APPVERSION, r.testappversion);
			
			values.put( DB.REPORT_TABLE_STROKE, r.stroke);
			values.put( DB.REPORT_TABLE_PARKINSONS, r.parkinsons);
			values.put( DB.REPORT_TABLE_WALKING_AID, r.walkingAid);
			values.put( DB.REPORT_TABLE_EXTERNAL_SENSOR, r.externalSensor);
			values.put( DB.REPORT_TABLE_FTSS_COMPLETE, r.ftss_complete);
			
			// Filling the metric columns is guarded separately so that a failure there still lets
			// the base report row be inserted.
			try {			
				writeToContentValues(values, r.balanceParams, r.ftssParams);
			}
			
			catch(Exception ex) {	
				// Passing two nulls adds nothing further. Any keys already put before the
				// exception stay in values, together with the base columns set above.
				writeToContentValues(values, null, null);  
			}
			
			// return rowID of inserted record
			rowID = db.insertOrThrow(REPORT_TABLE, null, values);
			db.close();
			
		} catch(Exception e) {
			Log.e(TAG, "Error adding report to DB");	
		}
		
		// This is the SQLite rowid, the value later passed on as the report's id, for example to
		// addFallsHistoryJoinRecord.
		return rowID;	
	}

	/**
	 * Deletes only the report row with this id. Linked fallshistory, join, webbackup and file rows
	 * are left as they are.
	 */
	public static void deleteReport(Context ctx, String id) {
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		db.delete(REPORT_TABLE, REPORT_TABLE_ID + "=?", new String[] {id});		
		db.close();
	}
	
	/**
	 * Returns the id of the report with the greatest timestamp, since ascending order puts it on
	 * the last row. The report table must hold at least one row; on an empty table moveToLast
	 * fails and getInt throws.
	 */
	public static int getLastInsertedReportID(Context ctx) {
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		Cursor c = db.query(REPORT_TABLE, 
				new String[] { REPORT_TABLE_ID }, 	// SELECT
				null,							// WHERE
				null, 							// arguments
				null,							// GROUP BY
				null,							// HAVING
				REPORT_TABLE_TIMESTAMP);								// ORDER BY
		
		// Ordered by timestamp, so the latest report is the last row
		c.moveToLast();
		int id = c.getInt(c.getColumnIndex(REPORT_TABLE_ID));
		db.close();
		
		return id;
	}
	
	/*****************************/
	/** Falls History Table Methods**/	
	
	/** Get all FallsHistory **/
	public static List<FallsHistory> getAllFallsHistoryReports(Context ctx) {
		// All falls-history records, newest first, filled through the shared list helper with no
		// participant filter.
		List<FallsHistory> fallshistory = new ArrayList<FallsHistory>();
		getFallsHistoryList(ctx, null, fallshistory);
		return fallshistory;
	}	
	
	/** Get all FallsHistory for participant**/
	public static List<FallsHistory> getAllFallsHistoryReportsParticipant(Context ctx, String participantid) {
		// Falls-history records of one participant, newest first.
		List<FallsHistory> fallshistory = new ArrayList<FallsHistory>();
		getFallsHistoryList(ctx, participantid, fallshistory);
		return fallshistory;
	}	
	
	/**JOIN REPORT/FALLSHISTORY*/
	public static void addFallsHistoryJoinRecord(Context ctx, long reportID, int fallsHistoryID) {
		// Writes one (fallshistoryid, reportid) link row. insert returns -1 on failure rather than
		// throwing, and that result is not checked.
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
		
			values.put(FALLSHISTORY_JOIN_REPORT_FALLSHISTORYID, fallsHistoryID);
			values.put(FALLSHISTORY_JOIN_REPORT_REPORTID, reportID);
			db.insert(FALLSHISTORY_JOIN_REPORT_TABLE, null, values);	
		}
		finally {
			// The finally block closes the database even if building or inserting the values
			// throws.
			db.close();
		}
	}  
	
	/** Given reportID as input argument, get the fallshistoryID joined to this report record */
	public static int getFallsHistoryID(Context ctx, int reportID) {
		// The report id is passed as text, because selection arguments are bound as strings.
		String rID_string = Integer.toString(reportID);
		
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		
		String whereClause = FALLSHISTORY_JOIN_REPORT_REPORTID + "=?";
		String[] whereValues = new String[] { rID_string };
		
		int fallshistoryID;
		Cursor c = db.query(FALLSHISTORY_JOIN_REPORT_TABLE, null, whereClause, whereValues, null, null, null);
		
		// Extract latest record.
		if( c != null && c.getCount() > 0) {
			
			// With no ORDER BY, the last row is simply the last one SQLite returns among the links
			// for this report.
			c.moveToLast();
			fallshistoryID = c.getInt(c.getColumnIndex(DB.FALLSHISTORY_JOIN_REPORT_FALLSHISTORYID));		
			
			// Cleanup
			c.close();
		}
		else {
			// Returned when no link row exists, so callers must check for -9990 before using the
			// result as an id.
			fallshistoryID = -9990;		//unable to obtain fallshistory id
		}
		
		db.close();
		return fallshistoryID;
	}	
	
	/**FALLSHISTORY**/
	
	/** Get unique FallsHistory record using id (and this is the primary key **/
	public static FallsHistory getUniqueFallsHistory(Context ctx, String fallshistoryid) {
		// Looks up one falls-history row by its primary key. Returns null if none matches.
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		
		String orderBy = FALLSHISTORY_TABLE_TIMESTAMP + " DESC"; 
		String whereClause = FALLSHISTORY_TABLE_ID +"=?";
		String[] whereValue = {fallshistoryid};
		
		Cursor c = db.query(FALLSHISTORY_TABLE, 
									null, 
									whereClause, 
									whereValue, 
									null, 
									null,
									orderBy); 
		
		//create new Fallshistory object to populate data into java object
		FallsHistory fallhistory = null;
		
		// If several rows matched, each pass replaces fallhistory, so the last row in timestamp
		// DESC order is kept.
		while(c.moveToNext()) {
		
			int rowid				    = c.getInt(	          c.getColumnIndex(DB.FALLSHISTORY_TABLE_ID));
			int reportid				= c.getInt(	          c.getColumnIndex(DB.FALLSHISTORY_TABLE_REPORT_ID));
			Date timestamp 		        = new Date(	      c.getLong(	   c.getColumnIndex(DB.FALLSHISTORY_TABLE_TIMESTAMP)));			
			String participantid		= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PARTICIPANTID));	
			
			String falls_yn		        = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_FALLS_YN));
			String num_falls			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_NUM_FALLS));
			String probs_moving		    = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_MOVING));
			String polypharmacy			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_POLYPHARMACY));			
			String probs_feet			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_FEET));
			String probs_bp			    = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_BP));
			String dizzy			    = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_DIZZY));
			
			String probs_vision  		= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_VISION));			
			String routine_change		= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_ROUTINE_CHANGE));
			String exercise_num			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_EXERCISE_NUM));
			String parkinsons	        = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PARKINSONS));
			String selfassess	        = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_SELF_ASSESS));
			
			fallhistory = new FallsHistory(rowid,reportid, participantid, timestamp, falls_yn, num_falls, probs_moving, polypharmacy, 
										   probs_feet, probs_bp, dizzy, probs_vision, routine_change, exercise_num, parkinsons, selfassess);
			
		}
		
		c.close();
		db.close();
		
		return fallhistory;
		
	}
	
	// Falls History record: get the last inserted fallshistory using timestamp
	public static FallsHistory getLastFallsHistoryInserted(Context ctx) {
		// Returns the falls-history row with the greatest timestamp. The table must not be empty:
		// on an empty result moveToFirst fails and the getInt calls below throw.
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		Cursor c = db.query(FALLSHISTORY_TABLE, 
							null, 	// Get all columns. 
							null,	// WHERE,
							null, 	// Arguments, 
							null,	// GROUP BY
							null,	// HAVING
							FALLSHISTORY_TABLE_TIMESTAMP
							+ " DESC");	// ORDER BY
		
		// Extract latest record.
		c.moveToFirst();
		
		// Every column is read through its name constant, so this depends on the table's column
		// names, not on their order.
		int rowid				    = c.getInt(	          c.getColumnIndex(DB.FALLSHISTORY_TABLE_ID));
		int reportid				= c.getInt(	          c.getColumnIndex(DB.FALLSHISTORY_TABLE_REPORT_ID));
		Date timestamp 		        = new Date(	      c.getLong(	   c.getColumnIndex(DB.FALLSHISTORY_TABLE_TIMESTAMP)));			
		String participantid		= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PARTICIPANTID));	
		
		String falls_yn		        = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_FALLS_YN));
		String num_falls			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_NUM_FALLS));
		String probs_moving		    = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_MOVING));
		String polypharmacy			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_POLYPHARMACY));			
		String probs_feet			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_FEET));
		String probs_bp			    = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_BP));
		String dizzy			    = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_DIZZY));
		
		String probs_vision  		= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_VISION));			
		String routine_change		= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_ROUTINE_CHANGE));
		String exercise_num			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_EXERCISE_NUM));
		String parkinsons	        = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PARKINSONS));
		String selfassess	        = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_SELF_ASSESS));
		
		FallsHistory fallhistory = new FallsHistory(rowid,reportid, participantid, timestamp, falls_yn, num_falls, probs_moving, polypharmacy, 
									   probs_feet, probs_bp, dizzy, probs_vision, routine_change, exercise_num, parkinsons, selfassess);
		// Cleanup
		c.close();
		db.close();
		
		return fallhistory;
		
	}	
	
	/** FallsHistory table: return fallshistory ID by reportID, 0 if none */
	public static int getFallsHistoryIDbyReportID(Context ctx, String reportid) {
		
		// Returns the falls-history id for a report id, or 0 when no row matches. Under timestamp
		// DESC, moveToLast picks the matching row with the earliest timestamp.
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		
		String whereClause = FALLSHISTORY_TABLE_REPORT_ID +"=?";
		String[] whereValue = {reportid};
		
		Cursor c = db.query(FALLSHISTORY_TABLE, 
									null, 
									whereClause, 
									whereValue, 
									null, 
									null,
									FALLSHISTORY_TABLE_TIMESTAMP + " DESC"); 
		
		// moveToLast returns false on an empty result, which selects the 0 fallback without
		// touching the cursor.
		int fallshistID = c.moveToLast() ? c.getInt(c.getColumnIndex( FALLSHISTORY_TABLE_ID ) ) : 0;
		
		// Cleanup
		c.close();
		db.close();
		return fallshistID;
		
	}	
	
	/**
	 * Returns the id of the falls-history row with the greatest timestamp, read from the last row
	 * of an ascending sort. An empty table makes the read below throw.
	 */
	public static int getLastFallsHistoryInsertedID(Context ctx) {
			
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		Cursor c = db.query(FALLSHISTORY_TABLE, 
							null, 	// Get all columns. 
							null,	// WHERE,
							null, 	// Arguments, 
							null,	// GROUP BY
							null,	// HAVING
							FALLSHISTORY_TABLE_TIMESTAMP);	// ORDER BY
		
		// Ordered by timestamp, so the latest record is the last row
		c.moveToLast();
		// Index 0 is used because the null projection returns the table's columns in schema order,
		// with the id column expected first.
		int id = c.getInt(0);
		
		// Cleanup
		c.close();
		db.close();
		
		return id;
	}	

	/** Add a new FallsHistory record.**/
	public static void addFallsHistory(Context ctx, FallsHistory r) {
		
		// Inserts one falls-history record. The table assigns its id; the object's id is not
		// written. The timestamp is stored as epoch milliseconds to match the readers' getLong.
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		// The reportid from the object is stored as given. It can be changed later with
		// updateFallshistoryReportID once the report's row id is known.
		values.put(FALLSHISTORY_TABLE_REPORT_ID, r.reportid);
		values.put(FALLSHISTORY_TABLE_TIMESTAMP, r.timestamp.getTime());
		values.put(FALLSHISTORY_TABLE_PARTICIPANTID, r.participantid);																											
		values.put(FALLSHISTORY_TABLE_FALLS_YN, r.falls_yn);
		values.put(FALLSHISTORY_TABLE_NUM_FALLS, r.num_falls);
		values.put(FALLSHISTORY_TABLE_PROBS_MOVING, r.probsMoving);
		values.put(FALLSHISTORY_TABLE_POLYPHARMACY, r.polypharmacy);
		values.put(FALLSHISTORY_TABLE_PROBS_FEET, r.probsFeet);
		values.put(FALLSHISTORY_TABLE_PROBS_BP, r.probsBP);
		values.put(FALLSHISTORY_TABLE_DIZZY, r.dizzy);
		values.put(FALLSHISTORY_TABLE_PROBS_VISION, r.probsVision);
		values.put(FALLSHISTORY_TABLE_ROUTINE_CHANGE, r.routineChange);
		values.put(FALLSHISTORY_TABLE_EXERCISE_NUM, r.exercise_num);
		values.put(FALLSHISTORY_TABLE_PARKINSONS, r.parkinsons);
		values.put(FALLSHISTORY_TABLE_SELF_ASSESS, r.selfAssess);
		
		db.insert(FALLSHISTORY_TABLE, null, values);		
		db.close();
	}
	
	/**
	 * Removes every falls-history record of one participant. It is independent of
	 * deleteParticipant, which does not call it.
	 */
	public static void deleteFallsHistories(Context ctx, String participantID) {
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		db.delete(FALLSHISTORY_TABLE, FALLSHISTORY_TABLE_PARTICIPANTID + "=?", new String[] {participantID});		
		db.close();
	}	
	
	/**
	 * Deletes one falls-history row by primary key. Join rows that refer to it are not touched
	 * here.
	 */
	public static void deleteFallsHistory(Context ctx, String fallshistoryID) {
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		db.delete(FALLSHISTORY_TABLE, FALLSHISTORY_TABLE_ID + "=?", new String[] {fallshistoryID});		
		db.close();
	}	
	
	/**Update fallshistory with reportID, based on fallshistory ID.*/
	public static void updateFallshistoryReportID(Context ctx, int reportID, int fallshistoryID) {
		// Sets the reportid of one falls-history row by its id. Any exception is written to the
		// error log and swallowed, so the caller gets no failure signal.
		try {
			SQLiteDatabase db = new DB(ctx).getWritableDatabase();		
			ContentValues values = new ContentValues();
				
		    values.put(FALLSHISTORY_TABLE_REPORT_ID, reportID);
		    // fallshistoryID is an int, so concatenating it yields a plain numeric comparison such
		    // as "id=42".
		    db.update(FALLSHISTORY_TABLE, values, FALLSHISTORY_TABLE_ID + "="+fallshistoryID, null );   
		
		}
		catch (Exception e) { Utils.appendErrorLog(TAG, "Error updating fallhistory reportid"); }
		
	}
	/** return fallshitory record using application REPORT ID, not the automatically created ID*/
	public static FallsHistory getUniqueFallsHistoryUsingReportID(Context ctx, int reportid) {
			
		// Returns the last falls-history row returned for a report id, or null. No match makes the
		// reads after moveToLast throw, and the catch below turns that into null.
		FallsHistory fallhistory;
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try{
			db = new DB(ctx).getWritableDatabase();
			
			//Get latest fallshistory: 
									
			String whereClause = FALLSHISTORY_TABLE_REPORT_ID + "=?";
			String[] whereValue = {Integer.toString(reportid)};
			

			// No ORDER BY is given, so "last" means the last row in the order SQLite returns them.
			c = db.query(FALLSHISTORY_TABLE, null, whereClause, whereValue, null, null, null, null);
			
			if(c != null ) {
				
				c.moveToLast();
				
				int rowid				    = c.getInt(	          c.getColumnIndex(DB.FALLSHISTORY_TABLE_ID));
				int r_id				    = c.getInt(	          c.getColumnIndex(DB.FALLSHISTORY_TABLE_REPORT_ID));
				Date timestamp 		        = new Date(	      c.getLong(	   c.getColumnIndex(DB.FALLSHISTORY_TABLE_TIMESTAMP)));			
				String participantid		= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PARTICIPANTID));	
				
				String falls_yn		        = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_FALLS_YN));
				String num_falls			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_NUM_FALLS));
				String probs_moving		    = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_MOVING));
				String polypharmacy			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_POLYPHARMACY));			
				String probs_feet			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_FEET));
				String probs_bp			    = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_BP));
				String dizzy			    = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_DIZZY));
				
				String probs_vision  		= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_VISION));			
				String routine_change		= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_ROUTINE_CHANGE));
				String exercise_num			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_EXERCISE_NUM));
				String parkinsons	        = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PARKINSONS));
				String selfassess	        = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_SELF_ASSESS));
								
				//return fallhistory object
				fallhistory = new FallsHistory(rowid,r_id, participantid, timestamp, falls_yn, num_falls, probs_moving, polypharmacy, 
						   probs_feet, probs_bp, dizzy, probs_vision, routine_change, exercise_num, parkinsons, selfassess);
				
				
				// Cleanup
				c.close();
				db.close();		
				
				return fallhistory; }
			else return null;
			}
		catch (Exception e) {	return null; }
		
	}
	
	
	/** Get list of FallsHistory.**/
	private static void getFallsHistoryList(Context ctx, String desiredParticipantId, List<FallsHistory> fallshistorylist) {
		
		// Shared reader behind both getAllFallsHistory methods. It appends to the caller's list,
		// uses no filter when the participant id is null, and orders newest first.
		DB dbAdapter = new DB(ctx);
		
		String whereClause = null;
		String[] whereValues = null;
		
		if( desiredParticipantId != null ) {
		
			// Only a desired ID - setup the condition that the participant ID equals that ID.
			whereClause = FALLSHISTORY_TABLE_PARTICIPANTID + "=?";
			whereValues = new String[] { desiredParticipantId };
		}		
		
		SQLiteDatabase db = dbAdapter.getWritableDatabase();
		// timestamp DESC puts the most recent record at index 0 of the list the caller receives.
		Cursor c = db.query(FALLSHISTORY_TABLE, null, whereClause, whereValues, null, null, FALLSHISTORY_TABLE_TIMESTAMP + " DESC");		
		
		// Extract each falls history record.
		while(c.moveToNext()) {
			
			// Parse this record's details out of the cursor.
			
			int id		        		= c.getInt(	          c.getColumnIndex(DB.FALLSHISTORY_TABLE_ID));
			int fallsHistoryreportid    = c.getInt(	      c.getColumnIndex(DB.FALLSHISTORY_TABLE_REPORT_ID));
			Date timestamp 		        = new Date(	      c.getLong(	   c.getColumnIndex(DB.FALLSHISTORY_TABLE_TIMESTAMP)));			
			String participantid		= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PARTICIPANTID));			
			String falls_yn		        = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_FALLS_YN));
			String num_falls			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_NUM_FALLS));
			String probs_moving		    = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_MOVING));
			String polypharmacy			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_POLYPHARMACY));			
			String probs_feet			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_FEET));
			String probs_bp			    = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_BP));
			String dizzy			    = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_DIZZY));			
			String probs_vision  		= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PROBS_VISION));			
			String routine_change		= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_ROUTINE_CHANGE));
			String exercise_num			= c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_EXERCISE_NUM));
			String parkinsons	        = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_PARKINSONS));
			String selfassess	        = c.getString(	  c.getColumnIndex(DB.FALLSHISTORY_TABLE_SELF_ASSESS));
						
			// Create the FallsHistory object.
			FallsHistory f = new FallsHistory(id, fallsHistoryreportid, participantid, timestamp, falls_yn, num_falls, probs_moving, polypharmacy,
											  probs_feet, probs_bp, dizzy, probs_vision, routine_change, exercise_num, parkinsons, selfassess);
									
			fallshistorylist.add(f);
		}
				
		
		// Cleanup
		c.close();
		db.close();
	}		
		
	
	/**
	 * Opens the raw resource, runs its statements, and closes the readers and the stream. An
	 * IOException becomes a RuntimeException, which makes onCreate or onUpgrade fail.
	 */
	private void readAndExecuteSQLScript(SQLiteDatabase db, Context ctx, Integer res) {
		Resources r = ctx.getResources();
		
		InputStream is;
		try {
			
			is = r.openRawResource( res );
			InputStreamReader isr = new InputStreamReader( is );
			BufferedReader reader = new BufferedReader( isr );
			// Runs inside the transaction that SQLiteOpenHelper opens around onCreate and
			// onUpgrade, so a failing statement aborts the whole script.
			executeSQLScript(db, reader);
			reader.close();
			isr.close();
			is.close();
			
		} catch (IOException e) {
			throw new RuntimeException("Unable to read SQL script", e);
		}		
	}
	
	// Executes each statement of the script; a statement ends with a line ending in ';'.
	private void executeSQLScript(SQLiteDatabase db, BufferedReader reader) throws IOException {
		
		try {
			
			String line;
			// Lines are collected until one ends with ';', then sent as a single execSQL. For
			// example, "CREATE TABLE t (" followed by "a INTEGER);" becomes one statement. Text
			// after the final ';' is never executed.
			StringBuilder statement = new StringBuilder();
			
			while ((line = reader.readLine()) != null) {
				
				statement.append(line).append("\n");
				
				// The check is on the raw line, so a ';' followed by trailing spaces does not end
				// a statement; that line joins the next one.
				if (line.endsWith(";")) {
					
					db.execSQL(statement.toString());
					// A fresh builder starts the next statement, so execSQL receives one statement
					// per call.
					statement = new StringBuilder();
				}
			}
			
		} catch (IOException e) {
			throw new RuntimeException("Unable to read SQL script", e);
		}
	}	
	
	/***********************WEB BACKUP START***************************/
	
	
	public static void addWebBackup(Context ctx) {
		
		// Records one backup event. The id is the current maximum plus one, the wassend column
		// gets the string "true", and the timestamp is the current time. getLastWebBackupDate
		// later reads that timestamp.
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();	
		ContentValues values = new ContentValues();
		
		// Start value for an empty table. When rows exist, MAX(ID) + 1 replaces it; for example, a
		// maximum of 7 gives 8.
		int cid = 1;
		

		Cursor c = db.query(	WEBBACKUP_TABLE, 
				new String[] { WEBBACKUP_TABLE_ID },
				"ID = (SELECT MAX(ID) FROM webbackup)",
				null,									
				null, 
				null, 
				null,
				"1"); 
		
		if( c.moveToFirst() ) {
			int id= c.getInt( c.getColumnIndex( WEBBACKUP_TABLE_ID ) );
			cid = 1+id;
		}

		values.put(WEBBACKUP_TABLE_ID,cid);
		values.put(WEBBACKUP_TABLE_WASSEND,"true");
		values.put(WEBBACKUP_TABLE_TIMESTAMP,(new Date()).getTime());
		db.insert(WEBBACKUP_TABLE, null, values);
		db.close();
		Log.i("Balance:DB", "webBackupId "+ cid +" inserted");
	}

	
	/**
	 * Returns the stored timestamp of one report as a Date. If no row matches it returns Date(0),
	 * the epoch; if several matched, the last one read wins.
	 */
	public static Date getReportTimestampByID(Context ctx, int reportId)
	
	{
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
     	Cursor c = db.query(REPORT_TABLE, 
				new String[] { REPORT_TABLE_TIMESTAMP },
				"id = '"+reportId +"'",
				null,									
				null, 
				null, 
				null);
     	Date d=new Date(0);
     	while(c.moveToNext()) {
		
     		d = new Date( c.getLong( c.getColumnIndex( REPORT_TABLE_TIMESTAMP ) ) );
     	}
     	Log.i("Balance:DB", "web backup: timestamp "+ d.getTime()+" at reportId "+reportId);
		return d;
	}
	
	
	/**
	 * Collects the ids of reports whose timestamp is greater than d's millisecond value and logs
	 * their count and a comma-separated id list.
	 */
	public static ArrayList<Integer> getUnsavedReportsId(Context ctx, Date backupDate)
	{
		
		Date d=new Date(1);
		
		Log.i("Balance:DB", "web backup: primary date "+ d);
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
     	Cursor c = db.query(REPORT_TABLE, 
				new String[] { REPORT_TABLE_ID },
				REPORT_TABLE_TIMESTAMP+" > '"+d.getTime()+"'",
				null,									
				null, 
				null, 
				null);
     	ArrayList<Integer> unsavedReports=new ArrayList<Integer>();
     	Log.i("Balance:DB", "web backup: number of unsaved reports "+ c.getCount());
     	while (c.moveToNext())
     	{
     		int id =  c.getInt( c.getColumnIndex( REPORT_TABLE_ID ) );
     		unsavedReports.add(id);
     	}
     	
     	// For ids 3 and 5 this builds "3, 5, " with a trailing separator. It is used only in the
     	// log line below.
     	String allids="";
     	for(Integer i: unsavedReports)
     	{
     		allids+=i+", ";
     	}
     	
     	Log.i("Balance:DB", "web backup: unsaved reports id "+allids);
		return unsavedReports;
	}
	
	
	/**
	 * Returns the names of the backup files recorded for one report in the file table, in the
	 * order SQLite returns them. An empty list means none are recorded.
	 */
	public static ArrayList<String> getBackupFileNamesListUsingReportId(Context ctx, String reportId) {
		
		ArrayList<String> backupFileNamesList = new ArrayList<String>();
		
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
	
		String[] toTheseValues;
		String selection;
		String [] selectionargs;
		toTheseValues =  	new String[] { BACKUP_FILE_TABLE_NAME };
		selection = BACKUP_FILE_TABLE_REPORT_ID +" = ?";
		selectionargs=new String[] { reportId };
		
		Cursor c = db.query(BACKUP_FILE_TABLE,toTheseValues,selection,selectionargs,null,null,null);
		
		while(c.moveToNext()) {
			
			String fileName 		= c.getString( c.getColumnIndex( BACKUP_FILE_TABLE_NAME ) );
			backupFileNamesList.add(fileName);
		}
		db.close();
		return backupFileNamesList;
	}
	
	/**
	 * Returns full Report objects for every report that has no row in report_webbackup. A report
	 * whose row exists with backedup = 0 is therefore not included. Returns null, not an empty
	 * list, if anything throws.
	 */
	public static ArrayList<Report> getUnsavedReports(Context ctx)
	{
		ArrayList<Report> unsavedReports=new ArrayList<Report>();
		ArrayList<Integer> unsavedReportsId=new ArrayList<Integer>();
		try
		{
			SQLiteDatabase db = new DB(ctx).getWritableDatabase();
	        // NOT EXISTS keeps a report only when no report_webbackup row carries its id, whatever
	        // that row's flags say.
	        String query = "SELECT id FROM report WHERE NOT EXISTS (SELECT reportid FROM report_webbackup WHERE report.id = report_webbackup.reportid);";
	        Cursor cursor = db.rawQuery(query, null);
	        try
	        {
	            cursor.moveToFirst();
	            while (!cursor.isAfterLast())
	            {
	                int id = cursor.getInt(cursor.getColumnIndex("id"));
	                unsavedReportsId.add(id);
	                cursor.moveToNext();
	            }
	        }
	        finally
	        {
	            cursor.close();
	        }
	        
	        
	        // Each id is loaded through getUniqueReport, which opens and closes its own connection
	        // while this one is still open.
	        for(Integer i: unsavedReportsId)
	        {
	        	Report r=getUniqueReport(ctx, Integer.toString(i));
	        	unsavedReports.add(r);
	        }
	        
	        db.close();
	        return unsavedReports;
		}
		catch(Exception ex)
		{
        	Log.i("Balance: SQL exception", ex.toString());
        	Utils.appendErrorLog(TAG, "Balance: exception in sqlquery");
        	Log.e("Balance:DB", "Exception: "+ Log.getStackTraceString(ex));
        	Utils.appendErrorLog(TAG, Log.getStackTraceString(ex));
        	return null;
		}
	}
	
	/**
	 * True only when a report_webbackup row exists for the report and its backedup value is 1. No
	 * row, or a 0 flag, gives false. Only the first matching row is checked.
	 */
	public static boolean isPosted(Context c,Report r) {
		SQLiteDatabase db = new DB(c).getWritableDatabase();
		Cursor cursor = db.rawQuery("select "+ REPORT_WEBBACKUP_BACKEDUP + " from "+REPORT_WEBBACKUP+
				" where " + REPORT_WEBBACKUP_REPORTID + " =" + r.reportId, null);

		boolean result = false;
		if(cursor.moveToFirst()) 
		{
			if( cursor.getInt( cursor.getColumnIndex( REPORT_WEBBACKUP_BACKEDUP )) == 1)
				result = true;
		}
			
		cursor.close();
		db.close();
		
		return result;
	}
	
	/**
	 * Upserts the backup status of one report. If a report_webbackup row with this id exists, its
	 * flag and both times are updated; otherwise a new row is inserted. Both Timestamp arguments
	 * must be non-null, since toString is called on them.
	 */
	public static void addReportWebBackup(Context ctx, int reportId, boolean isbackedup,Timestamp timeattempted,Timestamp timebackedup) 
	{
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();	
		ContentValues values = new ContentValues();
		Cursor c = db.query(REPORT_WEBBACKUP, new String[] { REPORT_WEBBACKUP_REPORTID },
			null,
			null,
			null,
			null, 
			null);
		long val=0;
		
		int repsize= c.getCount();
		 
		// Scans every stored reportid. A match updates that row and returns early. Reaching the
		// last row without a match inserts a new row instead.
		if(repsize>0)
		{
			while(c.moveToNext())
			{
				// This check runs before the isLast check, so a match on the final row updates
				// that row instead of inserting a duplicate.
				if(c.getInt(c.getColumnIndex(REPORT_WEBBACKUP_REPORTID))== reportId)
				{
					String where="reportid"+" = "+ reportId ;
					if(isbackedup)
					{
						values.put(REPORT_WEBBACKUP_BACKEDUP,1);
					}else {values.put(REPORT_WEBBACKUP_BACKEDUP,0);}
				values.put(REPORT_WEBBACKUP_DATEATTEMPTED,timeattempted.toString());
				values.put(REPORT_WEBBACKUP_DATEBACKEDUP,timebackedup.toString());
				 val = db.update(REPORT_WEBBACKUP, values,where,null );
				 Log.i("Balance: Web backup" , "updated Val "+val+" inserted");
				 c.close();
				 db.close();
				return;
				}
				// Example: stored ids 3 and 7 with reportId 5. Neither matches, and the row for 7
				// is last, so a new row for 5 is inserted and the loop breaks.
				if(c.isLast())
				{
					c.moveToPosition(c.getCount()+1);
					values.put(REPORT_WEBBACKUP_REPORTID,reportId);
					if(isbackedup)
					{
						values.put(REPORT_WEBBACKUP_BACKEDUP,1);
					}else {values.put(REPORT_WEBBACKUP_BACKEDUP,0);}
					values.put(REPORT_WEBBACKUP_DATEATTEMPTED,timeattempted.toString());
					values.put(REPORT_WEBBACKUP_DATEBACKEDUP,timebackedup.toString());
					 // The second argument is SQLite's null-column hack. It matters only when
					 // values is empty, which cannot happen here because reportid is always put.
					 val=  db.insert(REPORT_WEBBACKUP, REPORT_WEBBACKUP_DATEBACKEDUP, values);
						Log.i("Balance: Web backup" , "RPID "+val+" inserted");
					break;
				}
			}
		}else{
			// An empty table skips the scan and inserts the first row directly, with the same
			// fields as the insert path above.
			c.moveToPosition(c.getCount()+1);
			values.put(REPORT_WEBBACKUP_REPORTID,reportId);
			if(isbackedup)
			{
				values.put(REPORT_WEBBACKUP_BACKEDUP,1);
			}else {values.put(REPORT_WEBBACKUP_BACKEDUP,0);}
			values.put(REPORT_WEBBACKUP_DATEATTEMPTED,timeattempted.toString());
			values.put(REPORT_WEBBACKUP_DATEBACKEDUP,timebackedup.toString());
			 val=  db.insert(REPORT_WEBBACKUP, REPORT_WEBBACKUP_DATEBACKEDUP, values);
				Log.i("Balance: Web backup" , "webBackupReportId "+reportId+" inserted"+" , val = "+ val+" ");
		}
		c.close();
		db.close();
	}	
	
	/**
	 * Looks up a participant by id and returns the first match or null. Unlike getParticipants, it
	 * uses the shorter Participant constructor, so age and the walking-aid, Parkinson's and stroke
	 * flags are not read.
	 */
	public static Participant getUniqueParticipantByID(Context ctx, String uuid)
	{
		ArrayList<Participant> plist = new ArrayList<Participant>();
		
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
		Cursor cr = db.query(PARTICIPANT_TABLE,null,"id = ?",new String[] { uuid },null,null,null);
		
		while(cr.moveToNext()) {
			
			String id 			= cr.getString( cr.getColumnIndex( PARTICIPANT_TABLE_ID ) );							
			Date timestamp 		= new Date( cr.getLong( cr.getColumnIndex( PARTICIPANT_TABLE_TIMESTAMP ) ) );
			Calendar dob 		= GregorianCalendar.getInstance(); 
								  dob.setTimeInMillis(cr.getLong( cr.getColumnIndex( PARTICIPANT_TABLE_DOB ) ));
		    // Same stored-value-plus-one decoding as in getParticipants, so it relies on the same
		    // ordinal()-1 encoding.
		    Participant.Gender gender 		= Participant.Gender.values()[cr.getShort( cr.getColumnIndex( PARTICIPANT_TABLE_GENDER ) )+1 ];
			double height 		= cr.getDouble( cr.getColumnIndex( PARTICIPANT_TABLE_HEIGHT ) );
			double weight 		= cr.getDouble( cr.getColumnIndex( PARTICIPANT_TABLE_WEIGHT ) );
			
			Participant p = new Participant(id,timestamp,gender,height,weight,dob);
			plist.add(p);
		}
		db.close();
		
		if(plist.size()>0) { return plist.get(0); }
		else return null;
	}
	/***********************WEB BACKUP END***************************/
	public static ArrayList<Report> getUnsavedReports(Context ctx, Date backupDate)
	{
		// Returns full Report objects for every report with a timestamp strictly after
		// backupDate's milliseconds. For example, passing the Date(1) fallback from
		// getLastWebBackupDate selects every report stamped after 1 ms. Each report is loaded
		// again through getUniqueReport.
		Log.i("Balance:DB", "web backup: primary date "+ backupDate);
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();
     	Cursor c = db.query(REPORT_TABLE, 
				new String[] { REPORT_TABLE_ID, REPORT_TABLE_TIMESTAMP },
				REPORT_TABLE_TIMESTAMP+" > '"+backupDate.getTime()+"'",
				null,									
				null, 
				null, 
				null);
     	ArrayList<Integer> unsavedReports=new ArrayList<Integer>();
     	ArrayList<Report> Reports=new ArrayList<Report>();
     	Log.i("Balance:DB", "web backup time: number of unsaved reports "+ c.getCount());
     	while (c.moveToNext())
     	{
     		int id =  c.getInt( c.getColumnIndex( REPORT_TABLE_ID ) );
     		unsavedReports.add(id);
     	}
     	for(Integer i: unsavedReports)
     	{
     		String s = Integer.toString(i);
     		Report r=getUniqueReport(ctx, s);
     		Reports.add(r);
     	}
     	
		return Reports;
	}
	
	/**
	 * Returns the timestamp of the webbackup row with the highest id, which is the most recent row
	 * added by addWebBackup. With no rows it returns Date(1), one millisecond after the epoch.
	 */
	public static Date getLastWebBackupDate(Context ctx)
	{
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();	
		Date regdate = new Date(1);
		Cursor c = db.query(WEBBACKUP_TABLE,
				new String[] { WEBBACKUP_TABLE_TIMESTAMP },
				"id = (SELECT MAX(ID) FROM webbackup)",	
				null,									
				null, 
				null, 
				null,
				"1");
     	// moveToFirst is false on an empty table, which leaves the Date(1) fallback in place.
     	if(c.moveToFirst()) {
     		regdate = new Date( c.getLong( c.getColumnIndex( WEBBACKUP_TABLE_TIMESTAMP ) ) );
     	}
     	Log.i("Balance:DB", "web backup: last web backup "+ regdate );
     	return regdate;
	}
	
	/**
	 * Records that a backup file belongs to a report. The id is the file table's maximum id plus
	 * one, or 1 when the table is empty. getBackupFileNamesListUsingReportId reads these names
	 * back by report id.
	 */
	public static void addFile(Context ctx, int reportid, String filename)
	{
		SQLiteDatabase db = new DB(ctx).getWritableDatabase();	
		ContentValues values = new ContentValues();
		int cid = 1;
		Cursor c = db.query(	BACKUP_FILE_TABLE, 
				new String[] { BACKUP_FILE_TABLE_ID },
				"ID = (SELECT MAX(ID) FROM file)",
				null,									
				null, 
				null, 
				null,
				"1"); 
		
		// Example: an existing maximum id of 12 gives the new row id 13.
		if( c.moveToFirst() ) {
			int id= c.getInt( c.getColumnIndex( BACKUP_FILE_TABLE_ID ) );
			cid = 1+id;
		}
		values.put(BACKUP_FILE_TABLE_ID,cid);
		values.put(BACKUP_FILE_TABLE_REPORT_ID, reportid);
		values.put(BACKUP_FILE_TABLE_NAME, filename);
		db.insert(BACKUP_FILE_TABLE, null, values);
		db.close();
		Log.i("Balance:DB", "web backup: file "+ filename +" inserted");
		
	}
}
