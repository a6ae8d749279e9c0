/*
 * Reads the clinical falls regression coefficients from a bundled spreadsheet. The covariate names
 * are kept per model in stringMap, and the BETA and FEATURES matrices in doubleMap, keyed by the
 * enum name. getVariables builds a value-mode BalanceParameterMapper for the given parameters and
 * participant, then returns one row of values in the order of those covariate names.
 */
package com.talvara.balance.datastore;

import android.content.Context;

import com.talvara.balance.R;
import com.talvara.balance.algorithm.BalanceParameters;
import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.utils.AndroidExcelReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ClinicalFallsCoefficientStore implements ClinicalFallsCoefficientData {

	private static final ClinicalFallsCoefficientStore cfStore = null;

	private HSSFWorkbook wb = null;

	private final Map<String,double[][]> doubleMap;

	private final Map<ClinicalFallsModel, String[]> stringMap;
	/** Returns an instance of this data model. */
	public static ClinicalFallsCoefficientData getInstance(Context context) {
		final ClinicalFallsCoefficientStore store = cfStore;
		// cfStore is always null, so every call constructs a new store and reads the workbook
		// again.
		return store == null ? new ClinicalFallsCoefficientStore(context) : store;
	}

	private ClinicalFallsCoefficientStore(Context context){
		this.doubleMap = new HashMap<>();
		this.stringMap = new HashMap<>();
		initialize(context);
	}

	/**
	 * Initializes the class with data from all coefficient data.
	 */
	private synchronized void initialize(Context context) {

		// If here we can skip...
		if ( wb != null ) return;

		try { 			

			//Read the matricies
			final int metricPage = 0;
			if ( context == null ) throw new RuntimeException("CoefficientData: Context is null");
			final InputStream inputStream = context.getResources().openRawResource(R.raw.prod_db_tril_combined_clinical_fallshistory_coefficients);
			wb = AndroidExcelReader.readFile(inputStream);

			// The covariate names stand beside the betas, in column 1.
			loadStrings(metricPage, 1, ClinicalFallsModel.MODEL);
			// wbLoad's first argument is used as the column: BETA passes column 0 and row 1 to
			// getDataForMatrix, and FEATURES passes column 0 and row 2, both on sheet 0.
			wbLoad(metricPage,1, Type.BETA);
			wbLoad(metricPage, 2, Type.FEATURES);

		} catch (IOException e) {
			// On an IOException only the stack trace is printed, so get returns null for any type
			// not loaded before the failure.
			e.printStackTrace();
		}

	}

	private int loadStrings(int sheet, int col, ClinicalFallsModel model){
		String[] names = AndroidExcelReader.getStringColumnNoEmptyStrings(wb,sheet, col, 1);
		stringMap.put(model, names);
		return names.length;
	}

	private void wbLoad(int column, int row, Type type) {
		load(0,column, row,type);
	}

	private void load(int sheet, int column, int row, Type type) {
		doubleMap.put(type.toString(),getDataForMatrix(sheet,column,row));
	}


	/**
	 * Returns the data matching the passed type list
	 * @param type
	 * @return
	 */
	@Override
	public double[][] get(Type type) {
		// String.format with %s yields the enum name, the same key that load stored the data
		// under.
		return doubleMap.get(String.format("%s", type));
	}

	private double[][] getDataForMatrix(int sheet, int column, int row) {
		return AndroidExcelReader.getDataForMatrix(wb, sheet,column,row,0);
	}

	@Override
	public 
	double[][] getVariables(ClinicalFallsModel model, BalanceParameters parameters, IParticipant participant) {

		final BalanceParameterMapper freParameterObject = new BalanceParameterMapper(parameters, participant);
		// getParameters lower-cases the names; a covariate without a Double entry in the mapper
		// makes the result null.
		return freParameterObject.getParameters(stringMap.get( model ));

	}

}
