/*
 * Maps FTSS parameter names to values and links measured results to an IFTSS record. The
 * constructor chooses one of two modes. Without arguments, the map takes each name to the field
 * name used for reflection, which setValue needs. With parameters and a participant, the map holds
 * the participant's age, body measures and conditions, plus every named field value read from
 * FtssParameters by reflection; getParameters draws from this. The static transfer compares each
 * reported parameter with the population mean for the participant's band, copies the test scores
 * and attaches the most deviant parameters.
 */
package com.talvara.balance.datastore;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.algorithm.EvaluatedParameter;
import com.talvara.balance.algorithm.FtssFeatureExtraction;
import com.talvara.balance.algorithm.FtssParameters;
import com.talvara.balance.algorithm.ParameterImpl;
import com.talvara.balance.definitions.Unit;
import com.talvara.balance.interfaces.IFTSS;
import com.talvara.balance.interfaces.IParameter;
import com.talvara.balance.interfaces.IParticipant;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class FtssParameterMapper {
    public static final String TAG = "FtssParameterMapper";
    /**
     * Shared name-only mapper, built at class load and returned by getFieldMapperInstance.
     */
    public static FtssParameterMapper fieldMapperInstance = new FtssParameterMapper();
    private FtssParameters ftssParameters;
    private IParticipant patient;
    /**
     * True means map values are field names; false means they are values read from ftssParameters.
     */
    private boolean initializeWithFieldName;
    private final Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Insertion-ordered set of every name passed to evaluate, so getFieldList returns the names in
     * registration order.
     */
    private final LinkedHashSet<String> fieldSet = new LinkedHashSet<String>();

    public FtssParameterMapper() {
        initialize(null, null, true);
    }

    public FtssParameterMapper(FtssParameters ftssParameters, IParticipant patient) {
        initialize(ftssParameters, patient, false);
    }

    public static FtssParameterMapper getFieldMapperInstance() {
        return fieldMapperInstance;
    }

    public double[][] getParameters(String[] vars){
        // The result is a single row in the order of vars; for example, vars {"age","bmi"} gives
        // {{age, bmi}}.
        double[][] returnArray = new double[1][];
        double[] tempArray = new double[vars.length];

        int tempCnt = 0;
        for (String key: vars){
            key = key.toLowerCase(Constants.APPLOCALE);
            if (key==null){
                break;
            }
            try {
                // A name with no map entry, or a value that is not a Double, throws here; the
                // method then logs the key and returns null rather than a partial row.
                tempArray[tempCnt] = (double) map.get(key);
                tempCnt++;
            } catch (Exception e) {
                Log.e(TAG, "Issue with key" + key);
                return null;
            }

        }
        // Copying only up to tempCnt drops the unused tail if the loop stopped early.
        returnArray[0] = Arrays.copyOfRange(tempArray,0,tempCnt);
        return returnArray;
    }

    /**
     * Returns null for both a null and an empty array; otherwise each value is boxed in order.
     */
    public static Double[] toObject(double[] p_array) {
        if (p_array == null) {
            return null;
        }
        else if (p_array.length == 0) {
            return null;
        }
        else {
            Double[] l_new = new Double[p_array.length];
            for (int i = 0; i < p_array.length; i++) {
                l_new[i] = p_array[i];
            }
            return l_new;
        }
    }

    //region get/set private fields
    public Map<String, Object> getMap() {
        return map;
    }

    private void initialize(FtssParameters ftssParameters, IParticipant patient, boolean initializeWithFieldName) {
        this.initializeWithFieldName = initializeWithFieldName;
        this.ftssParameters = ftssParameters;
        this.patient = patient;
        // Clearing both collections means the mapper holds only what this call registers.
        this.fieldSet.clear();
        this.map.clear();
        if (patient != null) {
            int age = patient.getAge();
            // An unknown age of -999 becomes 90, the same substitution FtssMeanDataModel makes, so
            // both see the same age.
            if (age == -999) {
                age = 90;
            }
            //add basic information
            map.put("age", (double) age);
            map.put("height", (double) patient.getLastHeight(Unit.METRIC));
            // BMI divides weight by the square of height over 100; for example, weight 70 and
            // height 175 give 70 / (1.75 × 1.75) ≈ 22.86.
            map.put("bmi", (double) (patient.getLastWeight(Unit.METRIC) / ((patient.getLastHeight(Unit.METRIC) / 100.0f) * (patient.getLastHeight(Unit.METRIC) / 100.0f))));
            map.put("weight", (double) patient.getLastWeight(Unit.METRIC));
            // These three values are stored as the participant returns them, without conversion to
            // double.
            map.put("walking_aid", patient.getWalkingAid());
            map.put("parkinsons", patient.getParkinsons());
            map.put("stroke", patient.getStroke());
        }

        // In the name-only mode each name maps to a field name; otherwise it maps to that field's
        // value, and a name FtssParameters lacks throws a RuntimeException.
        evaluate("fallsriskestimate");
        evaluate("clinicalfallsestimate");
        evaluate("ftss_time");
        evaluate("combinedfallsestimate");
        evaluate("ftss_score");
        evaluate("totaltime");
        evaluate("meanssstime");
        evaluate("cvssstime");
        evaluate("numreps");
        evaluate("meanstandtime");
        evaluate("cv_standtime");
        evaluate("meansittime");
        evaluate("cv_sittime");
        evaluate("fmed_acc");
        evaluate("sef_acc");
        evaluate("h_acc");
        evaluate("fmed_angvel");
        evaluate("sef_angvel");
        evaluate("h_angvel");
        evaluate("accz_stand_start_mean");
        evaluate("accz_sit_end_mean");
        evaluate("accz_mid_stand_mean");
        evaluate("accz_stand_start_std");
        evaluate("accz_sit_end_std");
        evaluate("accz_mid_stand_std");
        evaluate("av_x_stand_start_mean");
        evaluate("av_x_sit_end_mean");
        evaluate("av_x_mid_stand_mean");
        evaluate("av_x_stand_start_std");
        evaluate("av_x_sit_end_std");
        evaluate("av_x_mid_stand_std");
        // The rms and jerk names are registered only for a torso sensor, so lookups of them find
        // nothing for other locations.
        if(Constants.sensorLocation.equals(Constants.SENSORLOCATION.TORSO)){
            evaluate("rms_acc");
            evaluate("rms_x_total_acc");
            evaluate("rms_x_total_acc");
            evaluate("rms_y_total_acc");
            evaluate("rms_z_total_acc");
            evaluate("rms_av");
            evaluate("rms_x_total_av");
            evaluate("rms_x_total_av");
            evaluate("rms_y_total_av");
            evaluate("rms_z_total_av");
            evaluate("jerk_x_total_acc");
            evaluate("jerk_y_total_acc");
            evaluate("jerk_z_total_acc");
            evaluate("jerk_x_total_av");
            evaluate("jerk_y_total_av");
            evaluate("jerk_z_total_av");
        }
    }

    //endregion


    //region get value of a parameter (according to reflection)
    private void evaluate(String fieldName) {
        // Names are lowercased with APPLOCALE to match the lookups in getParameters.
        fieldSet.add(fieldName.toLowerCase(Constants.APPLOCALE));
        if (!initializeWithFieldName) {
            map.put(fieldName.toLowerCase(Constants.APPLOCALE), getValue(translateNameToField(fieldName.toLowerCase(Constants.APPLOCALE)), ftssParameters));
        } else {
            map.put(fieldName.toLowerCase(Constants.APPLOCALE), translateNameToField(fieldName.toLowerCase(Constants.APPLOCALE)));
        }
    }

    private static String translateNameToField(String name) {
        return name.substring(0, 1) + name.substring(1);
    }

    public String[] getFieldList() {
        return fieldSet.toArray(new String[0]);
    }

    /**
     * Lowercases and trims the key before reflection; any failure is logged and rethrown as a
     * RuntimeException without its cause.
     */
    public static Double getValueWithKeyName(String keyName, FtssParameters ftssParameters) {
        try {
            return getValue(translateNameToField(keyName.toLowerCase(Constants.APPLOCALE).trim()), ftssParameters);
        } catch (Exception e) {
            Log.e("Exception", "Keyname error: " + keyName);
            throw new RuntimeException();
        }
    }
    public static Double getValue(String fieldName, FtssParameters ftssParameters) {
        try {
            // Looks up a field declared on FtssParameters itself by exact name and unboxes it.
            // Each reflective error becomes a RuntimeException, logged first except for
            // SecurityException.
            Field f = FtssParameters.class.getDeclaredField(fieldName);
            double r = (double) f.get(ftssParameters);
            return r;
        } catch (SecurityException e) {
            throw new RuntimeException();
        } catch (NoSuchFieldException e) {
            Log.e("Exception", "No such field Exception FTSS Parameter Mapper: Field name  " + fieldName);
            throw new RuntimeException();
        } catch (IllegalArgumentException e) {
            Log.e("Exception", "Illegal argument Exception FTSS Parameter Mapper: Field name  " + fieldName);
            throw new RuntimeException();
        } catch (IllegalAccessException e) {
            Log.e("Exception", "Illegal Access Exception FTSS Parameter Mapper: Field name  " + fieldName);
            throw new RuntimeException();
        }
    }

    public void setValue(FtssParameters ftssParameters, String name, Double value) {
        // The map must come from the name-only mode, where values are field names; f.set then
        // stores the boxed Double into that field.
        final String fieldName = (String) this.map.get(name);
        Log.d("SetValue [", fieldName + "] [" + name + "] " + value);
        try {
            Field f = FtssParameters.class.getDeclaredField(fieldName);
            f.set(ftssParameters, value);
        } catch (SecurityException e) {
            throw new RuntimeException();
        } catch (NoSuchFieldException e) {
            throw new RuntimeException();
        } catch (IllegalArgumentException e) {
            throw new RuntimeException();
        } catch (IllegalAccessException e) {
            throw new RuntimeException();
        }
    }
    //endregion


    public String getFieldNameFromDesription(String desciption) {
        // In the name-only mode this returns the field name registered for the name, or null if
        // there is none.
        return (String) this.map.get(desciption);
    }

    //region static methods
    public static HashMap<String, IParameter> getHashMap(List<IParameter> params){
        // A later parameter with the same name replaces the earlier one.
        HashMap<String, IParameter> hm = new HashMap<>();
        for (IParameter param : params){
            hm.put(param.getName(), param);
        }
        return hm;
    }

    public static void transfer(IFTSS ftss, FtssParameters ftssParameters, Context context) {

        FtssMeanDataModel ftssParamMean = FtssMeanDataModel.getInstance(context);
        FtssParamsDataModel ftssParamAndDef = FtssParamsDataModel.getInstance(context);

        String[] parameters = ftssParamAndDef.getParameterKeys();
        // Definitions are indexed by the same position as the keys, so both lists must give
        // parameters in the same order.
        String[] detailedDesc = ftssParamAndDef.getParameterDefinitionList();

        for (int i = 0; i < parameters.length; i++) {
            // The three estimate entries are skipped here; they are reported as scores further
            // down.
            if (!parameters[i].toLowerCase(Constants.APPLOCALE).equals("fallsriskestimate") &&
                    !parameters[i].toLowerCase(Constants.APPLOCALE).equals("combinedfallsestimate") &&
                    !parameters[i].toLowerCase(Constants.APPLOCALE).equals("ftss_score")) {
                String trimmedParamName = parameters[i].toLowerCase(Constants.APPLOCALE).trim();
                double val = FtssParameterMapper.getValueWithKeyName(trimmedParamName, ftssParameters);
                // The mean comes from the set for the participant's gender and age band in
                // FtssMeanDataModel.
                double meanVal = FtssParameterMapper.getValueWithKeyName(trimmedParamName, ftssParamMean.getFtssParamMean(ftss.getParticipant()));
                // Deviance is the absolute difference as a percentage of the mean; for example, a
                // value of 12 against a mean of 10 gives 100 × 2 / 10 = 20.
                double percentageDeviance = 100 * (Math.abs(val - meanVal) / meanVal);
                List<IParameter> params = ftss.getAllParameters();
                ParameterImpl parameterImpl = new ParameterImpl(trimmedParamName, detailedDesc[i].trim(), val, meanVal, percentageDeviance);
                // Each entry is added to the list that ftss.getAllParameters() returns.
                params.add(parameterImpl);
            }
        }

        // A failed test sets all four scores to -1. The success branch sets all four scores from
        // the computed estimates.
        if (ftssParameters.getFtssError().isStatus()) {
            Log.i("FtssResult", "FtssResult - MockParticipant " + ftss.getParticipant().getId() + " " + ftssParameters.getFtssError().getDescription());
            ftss.setFtssScore(-1);  //this is for a failed test
            ftss.setFreScore(-1); //this is for a failed test
            ftss.setClinicalFallsScore(-1); //this is for a failed test.
            ftss.setCombinedFallsScore(-1); //this is for a failed test.
        } else {
            // The estimates are narrowed from double to float for the IFTSS setters.
            ftss.setFtssScore((float) ftssParameters.getFtssScore());
            ftss.setFreScore((float) ftssParameters.getFtssFallsRiskEstimate());
            ftss.setClinicalFallsScore((float) ftssParameters.getClinicalFallsEstimate());
            ftss.setCombinedFallsScore((float) ftssParameters.getFtssCombinedFallsEstimate());
        }

        Log.d("Test", "MultiTest testCore - "+ftss.getParticipant().getId()+ "Core Calculation finished");

        // The most deviant parameters come from FtssFeatureExtraction and are converted to
        // ParameterImpl before being set on ftss.
        ArrayList<EvaluatedParameter> worstParameters = FtssFeatureExtraction.getWorstParameters(context,ftss.getParticipant(), ftssParameters, ftssParamAndDef);


        List<IParameter> worstParamList = new ArrayList<IParameter>();

        for (EvaluatedParameter ep : worstParameters) {
            ParameterImpl worstParam = new ParameterImpl(ep.name, ep.description, ep.value, ep.populationMean, ep.deviance);
            worstParamList.add(worstParam);
            Log.d("Test","WorstParams: "+ep.name+", "+ ep.value+ ", "+ep.populationMean);
        }
        ftss.setMostDeviantParameters(worstParamList);

    }
    //endregion
}
