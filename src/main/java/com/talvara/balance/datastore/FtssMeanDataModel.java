/*
 * Loads population reference values from the FTSS mean-data spreadsheet into sixteen
 * FtssParameters objects. These hold means and standard deviations for males and females overall
 * and in three age bands each. Initialization first reads the variable names from the sheet for
 * the sensor location. It then fills each object from one row, matching the i-th name to the i-th
 * value. Each value is written both to the like-named field, through a name-only
 * FtssParameterMapper, and to the object's hashtable. Getters return the stored objects, and
 * getFtssParamMean picks the mean set for a participant's gender and age band.
 */
package com.talvara.balance.datastore;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.R;
import com.talvara.balance.algorithm.FtssParameters;
import com.talvara.balance.definitions.Gender;
import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.utils.AndroidExcelReader;
import com.talvara.balance.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class FtssMeanDataModel {
    public static String TAG = "FtssMeanDataModel";
    private static final FtssMeanDataModel cfStore = null;
    private HSSFWorkbook wbFtssMean = null;

    /**
     * Lowercased, trimmed variable names in sheet order; their positions index the values of every
     * data row.
     */
    String[] variableList;
    private int sheet = 0;

    private final FtssParameters ftssParamMeanM = new FtssParameters();
    private final FtssParameters ftssParamMeanF = new FtssParameters();
    private final FtssParameters ftssParamMeanMlt60 = new FtssParameters();
    private final FtssParameters ftssParamMeanFlt60 = new FtssParameters();
    private final FtssParameters ftssParamMeanM60_75 = new FtssParameters();
    private final FtssParameters ftssParamMeanF60_75 = new FtssParameters();
    private final FtssParameters ftssParamMeanMgt75 = new FtssParameters();
    private final FtssParameters ftssParamMeanFgt75 = new FtssParameters();
    private final FtssParameters ftssParamStdDevM = new FtssParameters();
    private final FtssParameters ftssParamStdDevF = new FtssParameters();
    private final FtssParameters ftssParamStdDevMlt60 = new FtssParameters();
    private final FtssParameters ftssParamStdDevFlt60 = new FtssParameters();
    private final FtssParameters ftssParamStdDevM60_75 = new FtssParameters();
    private final FtssParameters ftssParamStdDevF60_75 = new FtssParameters();
    private final FtssParameters ftssParamStdDevMgt75 = new FtssParameters();
    private final FtssParameters ftssParamStdDevFgt75 = new FtssParameters();

    /**
     * Built with the no-argument constructor, so its map takes each known name to its field name,
     * which is what setValue needs.
     */
    private final FtssParameterMapper ftssParamColValue = new FtssParameterMapper();

    private FtssMeanDataModel(Context context){
        initialize(context);
    }

    /**
     * When cfStore is null, each call builds and loads a new model.
     */
    public static FtssMeanDataModel getInstance(Context context){
        return (cfStore == null)? new FtssMeanDataModel(context) : cfStore;
    }

    private void initialize(Context context){
        // Returns at once if this instance has already read the workbook.
        if (wbFtssMean != null)
            return;
        try{
            if (context == null)
                throw new RuntimeException(TAG + " : Context is null");
            InputStream fs = context.getResources().openRawResource(R.raw.prod_ftss_tril_data_mean);
            wbFtssMean = AndroidExcelReader.readFile(fs);
            // Torso uses sheet 0 and thigh sheet 2; any other location leaves sheet at 0.
            if(Constants.sensorLocation == Constants.SENSORLOCATION.TORSO){
                sheet = 0;
            }
            else{
                if(Constants.sensorLocation == Constants.SENSORLOCATION.THIGH)
                    sheet = 2;
            }
            // Names are read before any data row, because loadFtssParameters walks this list.
            variableList = AndroidExcelReader.loadStringsSheet(wbFtssMean,sheet,0);
            for(int i = 0; i < variableList.length; i++)
                variableList[i] = variableList[i].toLowerCase().trim();

            // Rows 2 to 9 hold the means in the order overall male, overall female, then male and
            // female pairs for the lt60, 60_75 and gt75 bands.
            loadFtssParameters(ftssParamMeanM,sheet,2);
            loadFtssParameters(ftssParamMeanF,sheet,3);
            loadFtssParameters(ftssParamMeanMlt60,sheet,4);
            loadFtssParameters(ftssParamMeanFlt60,sheet,5);
            loadFtssParameters(ftssParamMeanM60_75,sheet,6);
            loadFtssParameters(ftssParamMeanF60_75,sheet,7);
            loadFtssParameters(ftssParamMeanMgt75,sheet,8);
            loadFtssParameters(ftssParamMeanFgt75,sheet,9);

            // Row 10 is not read; rows 11 to 18 give the standard deviations in the same order as
            // the means.
            loadFtssParameters(ftssParamStdDevM,sheet,11);
            loadFtssParameters(ftssParamStdDevF,sheet,12);
            loadFtssParameters(ftssParamStdDevMlt60,sheet,13);
            loadFtssParameters(ftssParamStdDevFlt60,sheet,14);
            loadFtssParameters(ftssParamStdDevM60_75,sheet,15);
            loadFtssParameters(ftssParamStdDevF60_75,sheet,16);
            loadFtssParameters(ftssParamStdDevMgt75,sheet,17);
            loadFtssParameters(ftssParamStdDevFgt75,sheet,18);

        }
        catch (IOException e){
            // A read failure is logged and the parameter sets keep whatever values they were built
            // with, so callers still get objects but not spreadsheet data.
            e.printStackTrace();
            Log.e(TAG, "Exception in reading FTSS mean data file");
            Utils.appendErrorLog(TAG, "Exception in reading FTSS mean data file" + Log.getStackTraceString(e));
        }
    }
    private void loadFtssParameters(FtssParameters ftssPM, int sheet, int row){
        // Takes the first row of the matrix read from this row, starting at column 1.
        double[] varArray= loadSheet(sheet,row);

        int idx = 0;

        // The i-th name receives the i-th value, so the row must hold at least as many values as
        // there are names, or the index runs past the array and throws.
        for(String str : variableList){
            str = str.toLowerCase().trim();
            double d = varArray[idx++];
            // setValue resolves the name through the name-only mapper's map, so only names
            // registered in that mapper can be written to a field.
            ftssParamColValue.setValue(ftssPM,str,d);
            // The same value also goes into the hashtable under the name, so it can be read by key
            // as well as by field.
            ftssPM.ftssParametersHashtable.put(str,d);
        }
    }

    private double[] loadSheet(int sheet, int row){
        return AndroidExcelReader.getDataForMatrix(wbFtssMean,sheet, row, 1, 1)[0];
    }

    private String[] loadStrings(int sheet){
        return AndroidExcelReader.getStringColumn(wbFtssMean,0, sheet, 1);
    }

    public FtssParameters getFtssParamMeanM() {
        return ftssParamMeanM;
    }

    public FtssParameters getFtssParamMeanF() {
        return ftssParamMeanF;
    }

    public FtssParameters getFtssParamMeanMlt60() {
        return ftssParamMeanMlt60;
    }

    public FtssParameters getFtssParamMeanFlt60() {
        return ftssParamMeanFlt60;
    }
    public FtssParameters getFtssParamMeanM60_75() {
        return ftssParamMeanM60_75;
    }

    public FtssParameters getFtssParamMeanF60_75() {
        return ftssParamMeanF60_75;
    }

    public FtssParameters getFtssParamMeanMgt75() {
        return ftssParamMeanMgt75;
    }

    public FtssParameters getFtssParamMeanFgt75() {
        return ftssParamMeanFgt75;
    }

    public FtssParameters getFtssParamStdDevM() {
        return ftssParamStdDevM;
    }

    public FtssParameters getFtssParamStdDevF() {
        return ftssParamStdDevF;
    }

    public FtssParameters getFtssParamStdDevMlt60() {
        return ftssParamStdDevMlt60;
    }

    public FtssParameters getFtssParamStdDevFlt60() {
        return ftssParamStdDevFlt60;
    }
    public FtssParameters getFtssParamStdDevM60_75() {
        return ftssParamStdDevM60_75;
    }

    public FtssParameters getFtssParamStdDevF60_75() {
        return ftssParamStdDevF60_75;
    }

    public FtssParameters getFtssParamStdDevMgt75() {
        return ftssParamStdDevMgt75;
    }

    public FtssParameters getFtssParamStdDevFgt75() {
        return ftssParamStdDevFgt75;
    }

    public FtssParameters getFtssParamMean(IParticipant patient) {
        // An age of -999 is replaced by 90, which puts the participant in the oldest band.
        int age = patient.getAge();
        if (age == -999){
            age = 90;
        }

        // Males get the under-MINFREAGE, MINFREAGE-to-74 or 75-and-over mean set, and any other
        // gender value takes the female sets. For example, a male aged 80 gets
        // getFtssParamMeanMgt75.
        if (patient.getGender() == Gender.MALE) {
            return (age < Constants.MINFREAGE) ? getFtssParamMeanMlt60() : (age >= Constants.MINFREAGE & age < 75) ? getFtssParamMeanM60_75() : getFtssParamMeanMgt75();
        } else {
            return (age < Constants.MINFREAGE) ? getFtssParamMeanFlt60() : (age >= Constants.MINFREAGE & age < 75) ? getFtssParamMeanF60_75() : getFtssParamMeanFgt75();
        }
    }
}
