package com.talvara.balance.datastore;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.R;
import com.talvara.balance.algorithm.BalanceParameters;
import com.talvara.balance.definitions.Gender;
import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.utils.AndroidExcelReader;
import com.talvara.balance.utils.Utils;

import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Data model which loads the mean/std data for FTSS features from
 * excel file and creates BalanceParameter object
 */
public class BalanceMeanDataModel {
    public static String TAG = "BalanceMeanDataModel";
    /**
     * Never assigned, so getInstance creates a new model and re-reads the workbook every time.
     */
    private static final BalanceMeanDataModel cfStore = null;
    private final BalanceParameters balanceParamMeanM = new BalanceParameters();
    private final BalanceParameters balanceParamMeanF = new BalanceParameters();
    private final BalanceParameters balanceParamMeanMlt60 = new BalanceParameters();
    private final BalanceParameters balanceParamMeanFlt60 = new BalanceParameters();
    private final BalanceParameters balanceParamMeanM60_75 = new BalanceParameters();
    private final BalanceParameters balanceParamMeanF60_75 = new BalanceParameters();
    private final BalanceParameters balanceParamMeanMgt75 = new BalanceParameters();
    private final BalanceParameters balanceParamMeanFgt75 = new BalanceParameters();
    private final BalanceParameters balanceParamStdDevM = new BalanceParameters();
    private final BalanceParameters balanceParamStdDevF = new BalanceParameters();
    private final BalanceParameters balanceParamStdDevMlt60 = new BalanceParameters();
    private final BalanceParameters balanceParamStdDevFlt60 = new BalanceParameters();
    private final BalanceParameters balanceParamStdDevM60_75 = new BalanceParameters();
    private final BalanceParameters balanceParamStdDevF60_75 = new BalanceParameters();
    private final BalanceParameters balanceParamStdDevMgt75 = new BalanceParameters();
    private final BalanceParameters balanceParamStdDevFgt75 = new BalanceParameters();
    private final BalanceParameterMapper colValue;
    private HSSFWorkbook wb = null;
    /**
     * Lowercased and trimmed names from row 0; their order must match the value columns read for
     * each row.
     */
    String[] variableList;

    private BalanceMeanDataModel(final Context context) {
        this.colValue = new BalanceParameterMapper();
        initialize(context);
    }

    /**
     * @param context Android context
     * @return instance of BalanceMeanDataModel
     */
    public static BalanceMeanDataModel getInstance(final Context context) {
        return (cfStore == null) ? new BalanceMeanDataModel(context) : cfStore;
    }

    /**
     * Pulls the excel file from the resources into memory and extracts the mean/std values from it
     *
     * @param context Android context
     */
    private void initialize(final Context context) {
        // Only skips work on the same instance; every new instance reloads.
        if (wb != null)
            return;
        try {
            if (context == null) {
                throw new RuntimeException("BalanceMeanData: Context is null");
            }
            // On IOException the parameters stay at their defaults and variableList may stay null,
            // which makes a later loadBalanceParameters throw NullPointerException.
            wb = AndroidExcelReader
                    .readFile(context.getResources()
                            .openRawResource(R.raw.prod_balance_tril_data_mean));

            variableList = loadStrings(0);
            for (int i = 0; i < variableList.length; i++) {
                String tmp = variableList[i].toLowerCase().trim();
                variableList[i] = tmp;
            }

            // Rows 2 to 9 hold means as male and female pairs for all ages, under 60, 60 to 75 and
            // over 75; rows 11 to 18 hold the standard deviations in the same order, and row 10 is
            // not read.
            loadBalanceParameters(balanceParamMeanM, 2);
            loadBalanceParameters(balanceParamMeanF, 3);

            loadBalanceParameters(balanceParamMeanMlt60, 4);
            loadBalanceParameters(balanceParamMeanFlt60, 5);

            loadBalanceParameters(balanceParamMeanM60_75, 6);
            loadBalanceParameters(balanceParamMeanF60_75, 7);

            loadBalanceParameters(balanceParamMeanMgt75, 8);
            loadBalanceParameters(balanceParamMeanFgt75, 9);

            loadBalanceParameters(balanceParamStdDevM, 11);
            loadBalanceParameters(balanceParamStdDevF, 12);

            loadBalanceParameters(balanceParamStdDevMlt60, 13);
            loadBalanceParameters(balanceParamStdDevFlt60, 14);

            loadBalanceParameters(balanceParamStdDevM60_75, 15);
            loadBalanceParameters(balanceParamStdDevF60_75, 16);

            loadBalanceParameters(balanceParamStdDevMgt75, 17);
            loadBalanceParameters(balanceParamStdDevFgt75, 18);


        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception in reading FTSS mean data file");
            Utils.appendErrorLog(TAG, "Exception in reading FTSS mean data file" + Log
                    .getStackTraceString(e));
        }
    }

    /**
     * Fills values from Excel file to p (BalanceParameters)
     *
     * @param rowIndex corresponds to row number in the Excel file
     */
    private void loadBalanceParameters(BalanceParameters p, int rowIndex) {
        // Values are matched to names by position, so a row with fewer values than names throws
        // ArrayIndexOutOfBoundsException.
        double[] source = load(rowIndex);
        int varIndex = 0;
        for (String str : variableList) {
            String tmp = str.toLowerCase().trim();
            double tmpVal = source[varIndex++];
            // strip the condition prefix and set the matching parameter field
            String prefix = "" + (Constants.condition == Constants.CONDITIONMODE.EO ? "eo_"
                    : (Constants.condition == Constants.CONDITIONMODE.EC ? "ec_" : ""));
            if (tmp.contains(prefix)) {
                // Only names carrying the condition prefix are set as parameter fields; every name
                // still goes into the hashtable, stripped or not.
                tmp = tmp.substring(prefix.length());
                colValue.setValue(p, tmp, tmpVal);
            }
            p.balanceparametersHashtable.put(tmp, tmpVal);
        }
    }

    /**
     * Fills values from Excel file to data[][]
     *
     * @return value double[] stored in excel file
     */
    private double[] load(final int row) {
        final int col = 0;
        final int startRowIndex = 1;
        final int numrows = 1;
        double[][] data = AndroidExcelReader
                .getDataForMatrix(wb, col, row, startRowIndex, numrows);
        // Only one row is asked for, so the first row of the result is the whole record.
        return data[0];
    }

    /**
     * @param rowIndex corresponds to row number in the Excel file
     * @return array of strings pulled from the excel file
     */
    private String[] loadStrings(int rowIndex) {
        final int col = 0;
        final int startRowIndex = 1;
        return AndroidExcelReader.getStringColumn(wb, col, rowIndex, startRowIndex);
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamMeanM() {
        return balanceParamMeanM;
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamMeanF() {
        return balanceParamMeanF;
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamMeanMlt60() {
        return balanceParamMeanMlt60;
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamMeanFlt60() {
        return balanceParamMeanFlt60;
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamMeanM60_75() {
        return balanceParamMeanM60_75;
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamMeanF60_75() {
        return balanceParamMeanF60_75;
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamMeanMgt75() {
        return balanceParamMeanMgt75;
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamMeanFgt75() {
        return balanceParamMeanFgt75;
    }


    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamStdDevM() {
        return balanceParamStdDevM;
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamStdDevF() {
        return balanceParamStdDevF;
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamStdDevMlt60() {
        return balanceParamStdDevMlt60;
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamStdDevFlt60() {
        return balanceParamStdDevFlt60;
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamStdDevM60_75() {
        return balanceParamStdDevM60_75;
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamStdDevF60_75() {
        return balanceParamStdDevF60_75;
    }
    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamStdDevMgt75() {
        return balanceParamStdDevMgt75;
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamStdDevFgt75() {
        return balanceParamStdDevFgt75;
    }

    /**
     * @return BalanceParameters pulled from the excel file
     */
    public BalanceParameters getBalanceParamMean(IParticipant participant) {
        int age = participant.getAge();
        // An age of -999 counts as 90, which falls into the over-75 group.
        age = age == -999 ? 90 : age;
        // Every gender other than MALE gets the female tables.
        if (participant.getGender() == Gender.MALE)
            return age < Constants.MINFREAGE ?
                    getBalanceParamMeanMlt60() :
                    age >= Constants.MINFREAGE & age < 75 ?
                            getBalanceParamMeanM60_75() :
                            getBalanceParamMeanMgt75();
        else
            return age < Constants.MINFREAGE ?
                    getBalanceParamMeanFlt60() :
                    age >= Constants.MINFREAGE & age < 75 ?
                            getBalanceParamMeanF60_75() :
                            getBalanceParamMeanFgt75();
    }
}
