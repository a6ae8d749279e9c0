/*
 * Keeps a map of lower-cased keys for a fixed list of balance parameter names and, when a
 * participant is given, adds demographic entries. Built without arguments, each key maps to the
 * name of the matching BalanceParameters field. Built with parameters and a participant, each key
 * maps to that field's value, read by reflection, so getParameters can build a one-row regression
 * input in a caller-chosen order. transfer copies computed values, population means and percent
 * deviances into an IBalance, together with its scores and most deviant parameters.
 */
package com.talvara.balance.datastore;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.algorithm.BalanceFeatureExtraction;
import com.talvara.balance.algorithm.BalanceParameters;
import com.talvara.balance.algorithm.EvaluatedParameter;
import com.talvara.balance.algorithm.ParameterImpl;
import com.talvara.balance.definitions.Unit;
import com.talvara.balance.interfaces.IBalance;
import com.talvara.balance.interfaces.IParameter;
import com.talvara.balance.interfaces.IParticipant;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Maps parameter key names to BalanceParameters fields. Field values can be read or written
 * by name, or returned as arrays for regression use.
 *  
 */
public class BalanceParameterMapper {

	public final static String TAG = "BalanceParameterMapper";
	
	public static BalanceParameterMapper fieldMapperInstance = new BalanceParameterMapper();

	public static BalanceParameterMapper getFieldMapperInstance() {
		return fieldMapperInstance;
	}

	/**
	 * Holds either a field name or a value for each key, depending on initializeWithFieldName;
	 * initialize clears and refills it.
	 */
	private final Map <String,Object> theMap = new HashMap<>();
	/**
	 * Holds the parameter keys in insertion order, so getFieldList returns them in the order
	 * evaluate was called; demographic keys are never added here.
	 */
	private final LinkedHashSet <String> fieldSet = new LinkedHashSet<>();

	
	private IParticipant patient;
	private BalanceParameters balanceParameters;
	private boolean initializeWithFieldName;

	/**
	 * Constructs an instance whose map holds the field name for each key.
	 */
	public BalanceParameterMapper(){	
		initialize(null,null,true);
	}
	
	/**
	 * Constructs an instance whose map holds the participant data and the
	 * parameter values for each key.
	 * 
	 * @param parameterObject
	 * @param patient
	 */
	public BalanceParameterMapper(BalanceParameters parameterObject, IParticipant patient) {
		initialize(parameterObject, patient,false);
	}

	/**
	 * Returns a double array, in order of the passed set.
	 * 
	 * @param fieldNames
	 * @return
	 */
	public double[][] getParameters(String[] fieldNames) {
		
		// Only one row: callers get a 1 x n matrix whose values follow the order of fieldNames.
		double[][] regressionData = new double[1][];
		
		final double[] result = new double[fieldNames.length];
		int j = 0;
		for (String s: fieldNames) {
			// Lower-casing makes the lookup case-insensitive, e.g. "RMS_Accel" finds the rms_accel
			// entry.
			s = s.toLowerCase(Constants.APPLOCALE);
			if (s != null)
				try {
					// The Double cast needs a Double in the map. A missing key or an entry of
					// another type throws, the exception is caught, and the whole call returns
					// null rather than a partial row.
					result[j++] = (double) theMap.get(s);
				} catch (Exception e){
					Log.e(TAG, "Issue with key" + s );
					return null;
				}
			else break;
		}
		// Trims the row to the j values filled; when no break is taken, j equals
		// fieldNames.length, so {"age","bmi"} gives the row {age, bmi}.
		regressionData[0] = Arrays.copyOfRange(result, 0, j);
		return regressionData;
	}
	
	/**
	 * Provides the object equivalent of a primitive in an efficient way.
	 * @param dd
	 * @return
	 */
	public static Double[] toObject(double[] dd) {
		if (dd == null)
			return null;
		if (dd.length == 0)
			return null;
		Double[] D = new Double[dd.length];
		for (int j = 0; j < dd.length; j++)
			D[j] = dd[j];
		return D;
	}
	
	public Map<String,Object> getMap(){
		return theMap;
	}
	

	/**
	 * Only method to populate maps...
	 * 
	 * @param parameters
	 * @param patient
	 * @param load
	 */
	private void initialize(BalanceParameters parameters, IParticipant patient, boolean load) {
		// Demographic data
		this.initializeWithFieldName = load;
		this.balanceParameters = parameters;
		this.patient = patient;
		// Clearing both collections first means every call rebuilds the map from scratch.
		fieldSet.clear();
		theMap.clear();
		if (patient != null) {
			int ageT = patient.getAge();
			// An unknown age, reported as -999, is replaced by 90 so the age entry is always a
			// number.
			if (ageT == -999) ageT = 90;
			theMap.put("age", (double) ageT);
			theMap.put("height", (double) patient.getLastHeight(Unit.METRIC));
			// Divides weight by the square of height divided by 100, e.g. 70 and 175 give 70 /
			// (1.75 * 1.75) ≈ 22.86.
			theMap.put("bmi", (double) (patient.getLastWeight(Unit.METRIC)
					/ ((patient.getLastHeight(Unit.METRIC) / 100.0f) * (patient.getLastHeight(Unit.METRIC) / 100.0f))));
			theMap.put("weight", (double) patient.getLastWeight(Unit.METRIC));
			// These three entries are stored as the participant returns them, with no conversion
			// to double, so getParameters can read them only if they are already Doubles.
			theMap.put("walking_aid", patient.getWalkingAid());
			theMap.put("parkinsons", patient.getParkinsons());
			theMap.put("stroke", patient.getStroke());
		}

		// Each evaluate call adds one key to fieldSet and theMap; this list fixes which keys
		// getFieldList reports and in what order.
		evaluate("fallsriskestimate");
		evaluate("clinicalfallsestimate");
		evaluate("combinedfallsestimate");
		evaluate("balancescore");

		evaluate("recordingtime");
		evaluate("rms_accel");

		evaluate("rms_accelx");
		evaluate("rms_accely");
		evaluate("rms_accelz");
		
		evaluate("rms_angvel");
		evaluate("rms_angvelx");
		evaluate("rms_angvely");
		evaluate("rms_angvelz");
		
		evaluate("h_acc");
		evaluate("fmed_acc");
		evaluate("sef_acc");
		
		evaluate("h_angvel");
		evaluate("fmed_angvel");
		evaluate("sef_angvel");

	}
	
	
	private void evaluate(String key) {
		fieldSet.add(key.toLowerCase(Constants.APPLOCALE));
		// In value mode the field is read from balanceParameters through getValue, which throws
		// RuntimeException when no field matches, so every key in the list must name a field of
		// BalanceParameters.
		if(!this.initializeWithFieldName) {
			theMap.put(key.toLowerCase(Constants.APPLOCALE), getValue(translateNameToField(key.toLowerCase(Constants.APPLOCALE)), this.balanceParameters));
		}else {
			theMap.put(key.toLowerCase(Constants.APPLOCALE), translateNameToField(key.toLowerCase(Constants.APPLOCALE)));
		}
	}

	private static String translateNameToField(String key){
		// Rejoins the first character with the rest, so the result equals the key, e.g. "h_acc"
		// stays "h_acc"; an empty key throws StringIndexOutOfBoundsException.
		return key.substring(0,1)+key.substring(1);
	}

	/**
	 * Returns a list of field names available.
	 * @return
	 */
	public String[] getFieldList(){ return this.fieldSet.toArray(new String[0]);}

	/**
	 * Returns the value of the field named by a key, read from the given parameters.
	 * 
	 * @param parameterName
	 * @param bp
	 * @return
	 */
	public static Double getValueWithKeyName( String parameterName,
			BalanceParameters bp) {
		try {
			final String fieldName = translateNameToField(parameterName.toLowerCase(Constants.APPLOCALE).trim());
			return getValue(fieldName, bp);
		}
		catch (Exception exc){
			Log.e("Exception","Keyname error: "+parameterName);
			// Any failure, including the RuntimeException from getValue, is logged with the key
			// and rethrown as a RuntimeException with no message or cause.
			throw new RuntimeException();
		}

	}

	/**
	 * Returns the value of the named field, read from the given parameters.
	 * 
	 * @param parameterName
	 * @param bp
	 * @return
	 */
	public static Double getValue( String parameterName,
			BalanceParameters bp) {
		try {
			final Field field = BalanceParameters.class.getDeclaredField( parameterName);
			return (double) field.get(bp);
		}
		catch ( SecurityException e ) {
			throw new RuntimeException();
		}
		catch ( NoSuchFieldException e ) {
			Log.e("Exception","No such field Exception balance IParameter Mapper: Field name  " + parameterName );
			throw new RuntimeException();
		}
		catch ( IllegalArgumentException e ) {
			Log.e("Exception","Illegal argument Exception balance IParameter Mapper: Field name  " + parameterName );
			throw new RuntimeException();
		}
		catch ( IllegalAccessException e ) {
			Log.e("Exception","Illegal Access Exception balance IParameter Mapper: Field name  " + parameterName );
			throw new RuntimeException();
		}

	}

	public void setValue( BalanceParameters bp, String key, Double value){
		// Needs the map in field-name mode, as built by the no-argument constructor; a map holding
		// values makes this cast fail with ClassCastException.
		final String fieldName = (String) theMap.get(key);
		Log.d("SetValue [",fieldName+"] ["+key+"] "+value);
		try {
			final Field field = BalanceParameters.class.getDeclaredField(fieldName);
			field.set(bp, value);
		}
		catch ( SecurityException e ) {
			throw new RuntimeException();
		}
		catch ( NoSuchFieldException e ) {
			throw new RuntimeException();
		}
		catch ( IllegalArgumentException e ) {
			throw new RuntimeException();
		}
		catch ( IllegalAccessException e ) {
			throw new RuntimeException();
		}
	}

	/**
	 * Quick way of getting the field name for a description.
	 * @param description
	 * @return
	 */
	public String getFieldNameFromDesription(String description){
		// Returns a field name only in field-name mode, and null for an unknown key.
		return (String) theMap.get(description);
	}

	/**
	 * A swap routine for turning a list into a hashmap for faster lookup by name
	 * 
	 * @param list
	 * @return
	 */
	public static HashMap<String, IParameter> getHashMap(List<IParameter> list) {
		HashMap<String, IParameter> m = new HashMap<String, IParameter>();
		for (IParameter  p:list) m.put(p.getName(), p);
		return m;
	}	
	
	public static void transfer( IBalance balance, BalanceParameters bp , Context context){
		
		final BalanceMeanDataModel dm1 =  BalanceMeanDataModel.getInstance(context);
		final BalanceParamsDataModel dm2 =  BalanceParamsDataModel.getInstance(context);
		
		// keys and descriptions are parallel arrays from the definitions workbook, paired by
		// index.
		String keys[] = dm2.getParameterKeys();
		String descriptions[] = dm2.getParameterDefinitionList(); 
		
		for (int i = 0; i < keys.length; i++) {
			// The score keys are skipped because the scores are set on the balance separately
			// below.
			if(keys[i].toLowerCase(Constants.APPLOCALE).equals("fallsriskestimate") || keys[i].toLowerCase(Constants.APPLOCALE).equals("clinicalfallsestimate")
					|| keys[i].toLowerCase(Constants.APPLOCALE).equals("combinedfallsestimate") || keys[i].toLowerCase(Constants.APPLOCALE).equals("clinicalfallsestimate")
					|| keys[i].toLowerCase(Constants.APPLOCALE).equals("balancescore")) continue;
			
			String key = keys[i].toLowerCase(Constants.APPLOCALE).trim();
			double value = BalanceParameterMapper.getValueWithKeyName(key, bp);
			// The reference mean comes from the same lookup, applied to the mean parameters stored
			// for this participant.
			double mean = BalanceParameterMapper.getValueWithKeyName(key, dm1.getBalanceParamMean(balance.getParticipant()));
			double deviance = Math.abs(value - mean);
			// Deviance is the absolute difference as a percentage of the mean: a value of 1.2 and
			// a mean of 1.0 give 0.2 / 1.0 * 100 = 20; a mean of 0 gives Infinity or NaN.
			deviance = deviance / mean;
			deviance = 100.0 * deviance;
			balance.getAllParameters().add(new ParameterImpl(key, descriptions[i].trim(), value, mean,deviance));
		}
  
		// Scores are set to -1 when an error was reported while calculating the parameters

		if (bp.getBalanceError().isStatus()) {
			Log.i("BalanceResult","BalanceResult - MockParticipant "+balance.getParticipant().getId()+" "+
			bp.getBalanceError().getDescription());
			balance.setBalanceScore(-1);

			balance.setFreScore(-1);

			balance.setClinicalFallsScore(-1);
			balance.setCombinedFallsScore(-1);
		}else{

			balance.setBalanceScore(((float) bp.getBalanceScore()));

			balance.setFreScore(((float) bp.getFallsRiskEstimate()));

			balance.setClinicalFallsScore((float) bp.getClinicalFallsEstimate());
			balance.setCombinedFallsScore(((float) bp.getCombinedFallsEstimate()));

		}
		Log.d("Test","MultiTest testCore - "+balance.getParticipant().getId()+"Core Calculation finished");
		// The worst parameters are computed apart from the loop above and passed to
		// setMostDeviantParameters as new ParameterImpl objects.
		final ArrayList<EvaluatedParameter> worstParameters = BalanceFeatureExtraction.getWorstParameters(context, balance.getParticipant(), bp,  dm2);
		final List<IParameter> deviantParameters = new ArrayList<>();
		for (EvaluatedParameter p : worstParameters ) {
			deviantParameters.add(new ParameterImpl(p.name, p.description, p.value, p.populationMean, p.deviance));
			Log.d("Test","WorstParams: "+p.name+", "+p.value+", "+p.populationMean);
		}
		balance.setMostDeviantParameters(deviantParameters);
	}	
	
	
}
