/*
 * Loads FTSS parameter metadata from a spreadsheet bundled as a raw resource and serves it by
 * parameter key. The constructor runs initialize. initialize reads several parallel string columns
 * from the part of the workbook that matches the sensor location, then joins row i of each column
 * into one ParamResource. Each record is stored in an array in row order and in a map keyed by its
 * trimmed, lower-cased variable name. The keyed getters use the map, getParamResource scans the
 * array, and the list getters return the loaded column arrays.
 */
package com.talvara.balance.datastore;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.R;
import com.talvara.balance.utils.AndroidExcelReader;
import com.talvara.balance.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class FtssParamsDataModel {

    public static String TAG = FtssParamsDataModel.class.getSimpleName();

    private HSSFWorkbook wb = null;

    private final FtssParameterMapper colValue = new FtssParameterMapper();

    /**
     * Column arrays filled by initialize. The build loop reads all of them at the row index of
     * variableList, so each one needs at least as many entries.
     */
    String[] parameterTypeList;
    String[] descriptionList;
    String[] parameterDefinitionList;
    String[] resultsCategory;
    String[] variableList;
    String[] unitsList;
    private String[] technicalNameList;
    String[] interpretation;

    ParamResource[] paramResources;
    public HashMap<String, ParamResource> paramResourceHashMap;

    private static final FtssParamsDataModel cfStore = null;


    private FtssParamsDataModel(Context context) {
        paramResourceHashMap = null;
        initialize(context);
    }

    /**
     * Exact, case-sensitive lookup, so the key must already be trimmed and lower-cased the way
     * initialize stores it; "Sway" misses an entry stored as "sway".
     */
    public ParamResource getParamResourceFromHashMap(String key) {
        if (paramResourceHashMap.containsKey(key))
            return paramResourceHashMap.get(key);

        return null;
    }

    /**
     * Returns the literal "unknown" for an absent key rather than null, and the four getters below
     * follow the same pattern.
     */
    public String getParameterDefinition(String key) {
        if (paramResourceHashMap.containsKey(key)) {
            return paramResourceHashMap.get(key).parameterDefinition;
        }
        return "unknown";
    }

    public String getParameterDescription(String key) {
        if (paramResourceHashMap.containsKey(key)) {
            return paramResourceHashMap.get(key).description;
        }
        return "unknown";
    }

    public String getParameterInterpretation(String key) {
        if (paramResourceHashMap.containsKey(key)) {
            return paramResourceHashMap.get(key).interpretation;
        }
        return "unknown";
    }

    public String getParameterResultsCategory(String key) {
        if (paramResourceHashMap.containsKey(key)) {
            return paramResourceHashMap.get(key).resultsCategory;
        }
        return "unknown";
    }

    public String getParameterResultsUnits(String key) {
        if (paramResourceHashMap.containsKey(key)) {
            return paramResourceHashMap.get(key).units;
        }
        return "unknown";
    }

    public static FtssParamsDataModel getInstance(Context context) {
        FtssParamsDataModel model = cfStore;
        if (model == null) {
            return new FtssParamsDataModel(context);
        }
        return model;
    }

    private void initialize(Context context) {
        if (wb != null) return;

        try {
            paramResourceHashMap = new HashMap<>();

            // A null context throws an unchecked exception that the IOException handler below does
            // not catch, so construction itself fails.
            if (context == null)
                throw new RuntimeException("FTSS parameter definition file: Context is null");

            wb = AndroidExcelReader.readFile(context.getResources().openRawResource
                    (R.raw.prod_ftss_parameter_definitions));

            int index = -1;

            // The sensor location gives torso 0 and thigh 1, and that value is passed as the
            // second argument of every column load below.
            if (Constants.getSensorLocation().equals(Constants.SENSORLOCATION.TORSO))
                index = 0;
            else if (Constants.getSensorLocation().equals(Constants.SENSORLOCATION.THIGH))
                index = 1;

            variableList = AndroidExcelReader.loadStringsSheet(wb, index, 1);

            for (int i = 0; i < variableList.length; i++) {
                variableList[i] = variableList[i].toLowerCase(Constants.APPLOCALE);
            }
            technicalNameList = AndroidExcelReader.loadStringsSheet(wb, index, 2);
            parameterDefinitionList = AndroidExcelReader.loadStringsSheet(wb, index, 3);
            descriptionList = AndroidExcelReader.loadStringsSheet(wb, index, 4);
            resultsCategory = AndroidExcelReader.loadStringsSheet(wb, index, 5);
            unitsList = AndroidExcelReader.loadStringsSheet(wb, index, 6);
            parameterTypeList = AndroidExcelReader.loadStringsSheet(wb, index, 7);

            // One record per variable name. A column shorter than variableList throws
            // ArrayIndexOutOfBoundsException in this loop, and that exception is not caught here.
            paramResources = new ParamResource[variableList.length];

            for (int i = 0; i < paramResources.length; i++) {
                ParamResource paramResource = new ParamResource();
                paramResource.description = descriptionList[i].trim();
                paramResource.parameterDefinition = parameterDefinitionList[i].trim();
                paramResource.resultsCategory = resultsCategory[i].trim();
                // The key is trimmed, then lower-cased; " Sway_Area " becomes "sway_area".
                // getParameterKeys returns the untrimmed variableList entries, which differ from
                // these keys when a cell has surrounding spaces.
                paramResource.variable = variableList[i].trim().toLowerCase(Constants.APPLOCALE);
                paramResource.units = unitsList[i].trim();
                paramResource.parameterType = parameterTypeList[i].trim();
                paramResources[i] = paramResource;
                // put replaces any earlier record with the same key, so the last duplicate row
                // wins in the map.
                paramResourceHashMap.put(paramResource.variable, paramResource);
            }

        } catch (IOException e) {
            // Read failures are logged and appended to the app error log but not rethrown, so the
            // model keeps whatever was loaded before the failure.
            Log.e(TAG, "Exception reading FTSS data model FtssParamsDataModel  " + e.toString());
            Utils.appendErrorLog(TAG, "Exception reading FTSS data model FtssParamsDataModel");
            e.printStackTrace();
        }

    }

    /**
     * Linear scan in row order that ignores case, so "SWAY_AREA" also matches. With duplicate
     * names it returns the first row, and a null argument throws NullPointerException.
     */
    public ParamResource getParamResource(String variable) {
        for (ParamResource r : paramResources)
            if (variable.equalsIgnoreCase(r.variable))
                return r;
        return null;
    }

    /**
     * Returns the field array itself, so a caller's changes to it show up in this model; the same
     * holds for the list getters below.
     */
    public String[] getParameterKeys() {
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

    public static class ParamResource {
        public String variable;
        public String description;
        public String parameterDefinition;
        public String interpretation;
        public String parameterType;
        public String units;
        public String resultsCategory;

    }

}
