/*
 * Reads the FTSS coefficient spreadsheet from a raw resource once for each instance and caches
 * what it reads. For each model (all, male, female) it keeps a list of variable names and three
 * numeric matrices: beta, mean vector and standard deviation vector. All of these come from the
 * sheet chosen by sensor location. get returns a cached matrix by type. getVariables uses an
 * FtssParameterMapper to pull a participant's measured values in the order of a model's name list,
 * giving a one-row matrix.
 */
package com.talvara.balance.datastore;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.R;
import com.talvara.balance.algorithm.FtssParameters;
import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.utils.AndroidExcelReader;
import com.talvara.balance.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class FtssFreCoefficientStore implements FtssFreCoefficientData {
    public static final String TAG = "Balance:" + FtssFreCoefficientStore.class.getSimpleName();
    private static final FtssFreCoefficientStore cfStore = null;
    private HSSFWorkbook wb = null;
    private final Map<String, double[][]> doubleMap = new HashMap<>();
    private final Map<FtssFreModel, String[]> stringMap = new HashMap<>();

    private FtssFreCoefficientStore(Context context){
        initialize(context);
    }

    /**
     * When cfStore is null a new store is built, which loads the workbook in its constructor. A
     * null context makes initialize throw a RuntimeException that its catch does not handle, so it
     * leaves this call.
     */
    public static FtssFreCoefficientData getInstance(Context context){
        return (cfStore == null)? new FtssFreCoefficientStore(context) : cfStore;
    }

    private synchronized void initialize(Context context){
        // A non-null workbook means this instance has already loaded, so a second call does no
        // work.
        if (wb != null)
            return;
        try{
            if (context == null)
                throw new RuntimeException(TAG + " : Context is null");
            InputStream fs = context.getResources().openRawResource(R.raw.prod_ftss_coefficients);
            wb = AndroidExcelReader.readFile(fs);
            int sheet = 0;      //torso location
            // Sheet 0 holds torso coefficients and sheet 1 thigh; any other location falls back to
            // sheet 0.
            if(Constants.sensorLocation != Constants.SENSORLOCATION.TORSO){
                if(Constants.sensorLocation == Constants.SENSORLOCATION.THIGH)
                    sheet = 1;
            }
            // Columns 1, 5 and 9 hold the variable names of the all, male and female models;
            // getVariables depends on these lists.
            loadStrings(sheet, 1, FtssFreModel.ALL);
            loadStrings(sheet, 5, FtssFreModel.MALE);
            loadStrings(sheet, 9, FtssFreModel.FEMALE);
            // The all, male and female models take their beta, mean and standard deviation
            // matrices from column 1 of rows 0/2/3, 4/6/7 and 8/10/11.
            wbLoad(0, 1, Type.BETA, sheet);
            wbLoad(2, 1, Type.MEAN_VECTOR, sheet);
            wbLoad(3, 1, Type.STD_VECTOR, sheet);
            wbLoad(4, 1, Type.BETA_M, sheet);
            wbLoad(6, 1, Type.MEAN_VECTOR_M, sheet);
            wbLoad(7, 1, Type.STD_VECTOR_M, sheet);
            wbLoad(8, 1, Type.BETA_F, sheet);
            wbLoad(10, 1, Type.MEAN_VECTOR_F, sheet);
            wbLoad(11, 1, Type.STD_VECTOR_F, sheet);

        }
        catch (IOException e){
            // On a read failure the error is logged and the maps keep whatever was loaded before
            // it, so get can return null for types that were never stored.
            e.printStackTrace();
            Log.e("Balance:Constants", "Problem reading FTSS FRE coefficients");
            Utils.appendErrorLog("Balance:Constants", "Problem reading FTSS FRE coefficients");
            Utils.appendErrorLog("Balance:Constants", Log.getStackTraceString(e));
        }
    }

    private void wbLoad(int row, int col, Type key, int sheet){
        load(sheet, row, col, key);
    }

    private void load(int sheet, int row, int column, Type key){
        final double[][] dataForMatrix = getDataForMatrix(sheet, row, column);
        // Keys are the type name lowercased with APPLOCALE, and get must normalise the same way to
        // find them.
        doubleMap.put(key.toString().toLowerCase(Constants.APPLOCALE), dataForMatrix);
    }

    @Override
    public double[][] get(Type key){
        // A type that was never loaded returns null.
        return doubleMap.get(String.format("%s", key).toLowerCase(Constants.APPLOCALE));
    }

    private double[][] getDataForMatrix(int sheet, int rowIdx, int colIdx){
        return AndroidExcelReader.getDataForMatrix(wb, sheet, rowIdx, colIdx, 0);
    }

    @Override
    public double[][] getVariables(FtssFreModel freModel, FtssParameters ftssParameters, IParticipant patient) {
        final FtssParameterMapper ftssParameterMapper = new FtssParameterMapper(ftssParameters, patient);
        // The mapper holds the participant's values; if any name in the model's list has no usable
        // entry, getParameters returns null.
        return ftssParameterMapper.getParameters(stringMap.get(freModel));
    }

    private int loadStrings(int sheet, int column, FtssFreModel key){
        // Reading starts at row 1, and empty cells are dropped, so the list can be shorter than
        // the column.
        final int firstDataRow = 1;
        final String[] stringColumn = AndroidExcelReader.getStringColumnNoEmptyStrings(wb, sheet, column, firstDataRow);
        String[] stringList = new String[stringColumn.length];
        for (int i = 0; i < stringList.length; i++)
        {
            // Names are lowercased because the mapper stores its keys lowercased.
            stringList[i] = stringColumn[i].toLowerCase();
        }
        stringMap.put(key, stringList);

        return stringColumn.length;
    }
}
