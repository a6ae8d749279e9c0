/*
 * Loads parameter definitions from a bundled spreadsheet resource into parallel string arrays, one
 * per column read, and into ParamResource records indexed by lower-cased variable name. The
 * per-key getters look records up in paramResourceHashMap and fall back to "unknown", while
 * getParamResource scans the array case-insensitively. BalanceParameterMapper.transfer reads the
 * key and definition lists from here.
 */
package com.talvara.balance.datastore;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.R;
import com.talvara.balance.utils.AndroidExcelReader;
import com.talvara.balance.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class BalanceParamsDataModel {

	/**
	 * Represents one definitions row, with its text trimmed and the variable lower-cased.
	 */
	public static class ParamResource{
		public String variable;
		public String	parameterDefinition;
		public String	description;
		public String resultsCategory;
		public String units;
		public String parameterType;
		public String	interpretation;
	}


	private static final BalanceParamsDataModel cfStore = null;
	public static String TAG = "BalanceParamsDataModel";
	ParamResource[] paramResources;

	private HSSFWorkbook wb = null;

	String[] interpretation;

	String variableList[];
	String descriptionList[];
	String parameterTypeList[];
	String parameterDefinitionList[];
	String unitsList[];
	String resultsCategory[];

	private final BalanceParameterMapper colValue;

	private String technicalNameList[];

	/**
	 * Keyed by the lower-cased variable, so the key getters need lower-case keys; a key that
	 * differs only in case is treated as missing.
	 */
	public HashMap<String,ParamResource> paramResourceHashMap = null;

	public ParamResource getParamResourceFromHashMap(String key){
		ParamResource r;
		if(paramResourceHashMap.containsKey(key))
			r = paramResourceHashMap.get(key);
		else r = null;
		return r;
	}

	public String getParameterDefinition(String key){
		String r;
		// An absent key yields the text "unknown" rather than null.
		if(paramResourceHashMap.containsKey(key))
			r = paramResourceHashMap.get(key).parameterDefinition;
		else r = "unknown";
		return r;
	}

	public String getParameterDescription(String key){
		String r;
		if(paramResourceHashMap.containsKey(key))
			r = paramResourceHashMap.get(key).description;
		else r = "unknown";
		return r;
	}

	public String getParameterInterpretation(String key){
		String r;
		if(paramResourceHashMap.containsKey(key))
			r = paramResourceHashMap.get(key).interpretation;
		else r = "unknown";
		return r;
	}

	public String getParameterResultsCategory(String key){
		String r;
		if(paramResourceHashMap.containsKey(key))
			r = paramResourceHashMap.get(key).resultsCategory;
		else r = "unknown";
		return r;
	}

	public String getParameterResultsUnits(String key){
		String r;
		if(paramResourceHashMap.containsKey(key))
			r = paramResourceHashMap.get(key).units;
		else r = "unknown";
		return r;
	}




	/** Returns an instance of this data model. */
	public static BalanceParamsDataModel getInstance(Context context) {
		// cfStore is always null, so every call builds a new instance and reads the workbook
		// again.
		final BalanceParamsDataModel store = cfStore;
		return store == null ? new BalanceParamsDataModel(context) : store;
	}

	private BalanceParamsDataModel(Context context){
		this.colValue = new BalanceParameterMapper();
		initialize(context);
	}

	/**
	 * Initializes the class with the parameter definitions.
	 */
	private void initialize(Context context) {

		// If here we can skip...
		if ( wb != null ) return;

		try {
			// The map is created before the context check, so a null context leaves an empty map,
			// and the RuntimeException propagates because only IOException is caught.
			paramResourceHashMap = new HashMap<>();

			// Read the parameter definitions
			if ( context == null ) throw new RuntimeException("Parameter definition file: Context is null");
			final InputStream inputStream = context.getResources().openRawResource(R.raw.prod_balance_parameter_definitions);
			wb = AndroidExcelReader.readFile(inputStream);

			// Each loadStrings call reads one string column, indices 1 to 7, of the workbook;
			// entries at the same index in these arrays describe the same parameter.
			variableList = loadStrings(1);
			for(int j=0;j<variableList.length;j++)
				variableList[j] = variableList[j].toLowerCase(Constants.APPLOCALE);
			technicalNameList = loadStrings( 2);
			parameterDefinitionList = loadStrings( 3);
			descriptionList = loadStrings(4);
			resultsCategory = loadStrings(5);
			unitsList = loadStrings(6);
			parameterTypeList = loadStrings(7);

			// The record count follows variableList; a shorter column would raise
			// ArrayIndexOutOfBoundsException in the loop.
			paramResources = new ParamResource[variableList.length];

			for(int i=0;i<paramResources.length;i++){
				ParamResource d = new ParamResource();
				d.description = descriptionList[i].trim();
				d.parameterDefinition = parameterDefinitionList[i].trim();
				d.resultsCategory = resultsCategory[i].trim();
				d.variable = variableList[i].trim().toLowerCase(Constants.APPLOCALE);
				d.units = unitsList[i].trim();
				d.parameterType = parameterTypeList[i].trim();
				paramResources[i] = d;
				// A repeated variable name keeps its array entry, but the map holds only the last
				// such row.
				paramResourceHashMap.put(d.variable, d);
			}

		}
		catch ( IOException exc){
			Log.e(TAG, "Exception reading Balance data model BalanceParamsDataModel  " + exc.toString());
			Utils.appendErrorLog(TAG, "Exception reading Balance data model BalanceParamsDataModel");
			exc.printStackTrace();
		}

	}

	public ParamResource getParamResource(String variable){
		ParamResource rez = null;
		for(ParamResource d : paramResources){
			// Returns the first row that matches case-insensitively, by linear scan, and null when
			// none matches.
			if (variable.equalsIgnoreCase(d.variable)) return d;
		}
		return rez;
	}

	private double[] load(int sheet) {
		double[][] m = AndroidExcelReader.getDataForMatrix(wb,0,sheet, 1,1);
		return m[0];
	}

	private String[] loadStrings(int sheet){
		return AndroidExcelReader.getStringColumn(wb,0, sheet, 1);
	}


	/**
	 * Returns the lower-cased parameter keys.
	 * @return
	 */
	public String[] getParameterKeys() {
		// Returns the stored array rather than a copy, so a caller that changes it changes the
		// model.
		return variableList;
	}

	public String[] getNewParameterKeys() {
		return variableList;
	}

	public String[] getParameterDefinitionList() {
		return parameterDefinitionList;
	}

	public String[] getDescriptionList() {

		return descriptionList;
	}

	public String[] getParameterInterpretationList() {
		return interpretation;
	}

	public String[] getParameterType() {
		return parameterTypeList;
	}

	public String[] getUnitsList() {
		return unitsList;
	}


	public String[] getResultsCategory() {
		return resultsCategory;
	}

	public ParamResource[] getParamResources() {
		return paramResources;
	}
}
