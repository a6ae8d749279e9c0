/*
 * Turns recorded accelerometer and gyroscope samples into balance parameters, then scores and
 * ranks them against population norms. getBalanceParameters derives a sampling rate, takes
 * per-sample magnitudes and per-axis absolute values, and adds spectral entropy, median frequency
 * and spectral edge frequency from power spectra. setupBalanceModels must run before the scoring
 * steps: it stores the sex-specific population mean and standard deviation parameters in static
 * fields that getWorstParameters, calculateBalanceScore and signalValidityChecks read. Parameter
 * keys, descriptions and units come from the BalanceParamsDataModel singleton and are read by a
 * shared index, so its lists must line up. Most failures are logged and turned into null, NaN or
 * false.
 */
package com.talvara.balance.algorithm;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.algorithm.utils.AlgorithmUtils;
import com.talvara.balance.datastore.BalanceMeanDataModel;
import com.talvara.balance.datastore.BalanceParameterMapper;
import com.talvara.balance.datastore.BalanceParamsDataModel;
import com.talvara.balance.definitions.Gender;
import com.talvara.balance.entities.SensorData;
import com.talvara.balance.fragments.BalanceTestFragment;
import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.utils.Utils;

import java.util.ArrayList;

import org.apache.commons.math.MathException;

public class BalanceFeatureExtraction {

    public static String TAG = "BalanceFeatureExtraction";
    /**
     * Mean data model that getWorstParameters and calculateBalanceScore hand to
     * setupBalanceModels; when it is null, the BalanceMeanDataModel.getInstance singleton is used
     * instead.
     */
    public static BalanceMeanDataModel meanDataModel;
    /**
     * Overwritten with the BalanceParamsDataModel singleton by each scoring method, so it holds
     * whichever instance was fetched last.
     */
    public static BalanceParamsDataModel paramDataModel;
    /**
     * Population mean and standard deviation parameters for the participant's sex, set by
     * setupBalanceModels and read by the scoring and validity methods. They keep their earlier
     * values when the participant is null or is neither male nor female.
     */
    public static BalanceParameters balanceParamPopulationMean;
    public static BalanceParameters balanceParamPopulationStdDev;


    /**
     * Sample periods from the phone's accelerometer and gyroscope timestamps; not updated when an
     * external sensor is used.
     */
    public static double samplePeriodGyro;
    public static double samplePeriodAccel;
    /**
     * Sampling rate used by every spectral calculation; it is shared static state, rewritten on
     * each getBalanceParameters call.
     */
    public static double fs;
    /**
     * Measured rates, computed as 1000 divided by the sample period, so a period of 10 gives 100.
     */
    public static double fs_actualGyro;
    public static double fs_actualAccel;


    /**
     * When true, calculateBalanceScore logs used memory.
     */
    private static boolean DEBUG = false;

    public static boolean isDEBUG() {
        return DEBUG;
    }

    public static void setDEBUG(boolean DEBUG) {
        BalanceFeatureExtraction.DEBUG = DEBUG;
    }

    private Context context;


    /**
     * Parameter keys cached by getPopulationEvaluatedParameters, index-aligned with parameterDesc.
     */
    private static String[] fieldList;


    private static String[] parameterDesc;

    /**
     * Create balance parameters.
     *
     * @return the balance parameters
     */
    public static BalanceParameters createBalanceParameters(SensorData sensorData, IParticipant participant,
                                                            Context context) {

        BalanceParameters balanceParameterVal = null;
        try {

            balanceParameterVal = new BalanceParameters();

            // Clears the shared error list so errors from an earlier run are not carried over. A
            // thrown exception and a null from getBalanceParameters both reach the caller as null.
            BalanceParameters.clearErrorList();
            balanceParameterVal = getBalanceParameters(participant, sensorData, balanceParameterVal, context);

        } catch (Exception e) {

            Log.e(TAG, "Exception creating Balance parameters " + " " + e.toString());

            Utils.appendErrorLog(TAG, "Exception creating Balance parameters" + e.toString());
            return null;
        }
        return balanceParameterVal;
    }

    /**
     * Calculate all of the balance parameters using the acceleration and angular velocities
     */
    public static BalanceParameters getBalanceParameters(IParticipant participant, SensorData rawData2, BalanceParameters balanceParameters2, Context context) {

        // Fills the passed object in place and returns it. It must not be null, because the first
        // field write would then throw and the catch would turn that into a null result.
        BalanceParameters balanceParameters = balanceParameters2;
        SensorData balanceRawData = rawData2;
        try{
            // Placeholders only; the IMU_signals results replace them in whichever sensor branch
            // runs.
            IMU_signals.Acceleration_signals accelSignal = new IMU_signals.Acceleration_signals();
            IMU_signals.AccelOffsets accelOffsets = new IMU_signals.AccelOffsets();
            IMU_signals.GyroOffsets gyroOffsets = new IMU_signals.GyroOffsets();
            IMU_signals.AngularVelocities angularVelocities = new IMU_signals.AngularVelocities();


                // The cast applies to the difference, so the division is floating-point: limits
                // 30000 and 0 give 30.0.
                balanceParameters.recordingtime = (double)(Constants.TIMERLIMIT - Constants.TIMERSTART)/1000;

                // An external sensor uses the fixed rate Constants.fs_sh and leaves fs_actual and
                // the sample periods untouched.
                if (Constants.isExternalSensor()) {
                    fs = Constants.fs_sh;
                } else {


                    samplePeriodAccel = AlgorithmUtils.getSamplePeriod(balanceRawData.accelTimestamp);
                    samplePeriodGyro = AlgorithmUtils.getSamplePeriod(balanceRawData.gyroTimestamp);
                    fs_actualGyro = 1000 / samplePeriodGyro;
                    fs_actualAccel = 1000 / samplePeriodAccel;
                    // Only the accelerometer rate is stored on the result, even when fs is later
                    // switched to the gyroscope rate.
                    balanceParameters.fs_actual = fs_actualAccel;

                    fs = fs_actualAccel;
                    Utils.appendLog(TAG, "Sampling rate: " + fs);

                    //if sampling rate is below the minimum use gyroscope sample rate
                    if (fs_actualAccel < Constants.fs_min) {
                        if (fs_actualGyro > Constants.fs_min) {
                            fs = fs_actualGyro;
                        } else {
                            fs = 100;
                        } //if gyro sampling rate is also bad then set sampling rate arbitrarily
                        Utils.appendErrorLog(TAG, "System sampling rate below minimum threshold: " + fs_actualAccel + ". Set to " + fs);
                        Log.e(TAG, "System sampling rate below minimum threshold " + fs_actualAccel + ". Set to " + fs);

                    }


                }

                // A new fragment object is created only to query sensor availability. The test
                // harness flag forces the calculation even without an accelerometer; a missing
                // sensor yields NaN parameters instead of an exception.
                if(!new BalanceTestFragment().getAccelerometerAvailability(context) && !Constants.FALLSHISTORYENABLEDTESTHARNESS) {
                    //if accelerometer not available, set all values to NaN
                    balanceParameters.rms_accel = Double.NaN;
                    balanceParameters.rms_accelx = Double.NaN;
                    balanceParameters.rms_accely = Double.NaN;
                    balanceParameters.rms_accelz = Double.NaN;

                    balanceParameters.h_acc = Double.NaN;
                    balanceParameters.fmed_acc = Double.NaN;
                    balanceParameters.sef_acc = Double.NaN;

                }else{

                    // calculate acceleration offset data
                    accelOffsets = IMU_signals.getAccelOffsetsBalance(balanceRawData);

                    // calculate dynamic acceleration balanceRawData
                    accelSignal=  IMU_signals.getAccelerationBalance(balanceRawData, accelOffsets,fs);
                    // For each sample, one list gets the vector magnitude and three get the
                    // absolute value of one axis each, since sqrt(x*x) equals |x|; for example,
                    // (3, 4, 0) adds 5, 3, 4 and 0.
                    ArrayList<Double> rms_accel_vect = new ArrayList<Double>();
                    ArrayList<Double> rms_accelx_vect = new ArrayList<Double>();
                    ArrayList<Double> rms_accely_vect = new ArrayList<Double>();
                    ArrayList<Double> rms_accelz_vect = new ArrayList<Double>();

                    // The loop is bounded by the X list, so the Y and Z lists must be at least as
                    // long as X.
                    for (int i = 0; i < accelSignal.accelX.size(); i++) {
                        double x = accelSignal.accelX.get(i);
                        double y = accelSignal.accelY.get(i);
                        double z = accelSignal.accelZ.get(i);
                        rms_accel_vect.add(Math.sqrt((x * x) + (y * y) + (z * z)));
                        rms_accelx_vect.add(Math.sqrt((x * x)));
                        rms_accely_vect.add(Math.sqrt((y * y)));
                        rms_accelz_vect.add(Math.sqrt((z * z)));

                    }
                    // af receives X, af_x receives Y and af_y receives Z. The fill loop runs over
                    // af's length only.
                    double[] af = new double[accelSignal.accelX.size()];
                    double[] af_x = new double[accelSignal.accelY.size()];
                    double[] af_y = new double[accelSignal.accelZ.size()];


                    for (int i = 0; i < af.length; i++) {
                        af[i] = accelSignal.accelX.get(i);
                        af_x[i] = accelSignal.accelY.get(i);
                        af_y[i] = accelSignal.accelZ.get(i);
                    }

                    //calculate Power Spectral density
                    double[] psd_acc = AlgorithmUtils.psd(af, fs);
                    double[] psd_acc_x = AlgorithmUtils.psd(af_x, fs);
                    double[] psd_acc_y = AlgorithmUtils.psd(af_y, fs);

                    //create PSD_signal object
                    IMU_signals.PSD_signals psd_signal = new IMU_signals.PSD_signals();
                    // freq_c_x pairs with psd_acc (X), freq_c_y with psd_acc_x (Y) and freq_c_z
                    // with psd_acc_y (Z), matching the X/Y/Z slots set below.
                    double[] freq_c_x = AlgorithmUtils.getPsdFreq(psd_acc, fs);
                    double[] freq_c_y = AlgorithmUtils.getPsdFreq(psd_acc_x, fs);
                    double[] freq_c_z = AlgorithmUtils.getPsdFreq(psd_acc_y, fs);

                    //set values on psd objects
                    psd_signal.freq_X = freq_c_x;
                    psd_signal.freq_Y = freq_c_y;
                    psd_signal.freq_Z = freq_c_z;
                    psd_signal.psd_X = psd_acc;
                    psd_signal.psd_Y = psd_acc_x;
                    psd_signal.psd_Z = psd_acc_y;

                    //Calculate Spectral characteristics
                    double sen = AlgorithmUtils.getSpectralEntropy(participant, psd_signal, context);
                    double fmed = AlgorithmUtils.getMedianFrequency(participant, psd_signal, context);
                    double sef = AlgorithmUtils.getSpectralEdgeFrequency(participant, psd_signal, context);

                    // these will be compared to the mean and standard deviation of the population

                    balanceParameters.rms_accel_vect = rms_accel_vect;
                    balanceParameters.rms_accel = AlgorithmUtils.getDoubleArrayMean(rms_accel_vect);
                    balanceParameters.rms_accelx = AlgorithmUtils.getDoubleArrayMean(rms_accelx_vect);
                    balanceParameters.rms_accely = AlgorithmUtils.getDoubleArrayMean(rms_accely_vect);
                    balanceParameters.rms_accelz = AlgorithmUtils.getDoubleArrayMean(rms_accelz_vect);
                    balanceParameters.h_acc = sen;
                    balanceParameters.fmed_acc = fmed;
                    balanceParameters.sef_acc = sef;
                }
                // Same steps as the accelerometer branch, applied to the gyroscope offsets and
                // angular velocities. rms_angvel_vect is not assigned when the gyroscope is
                // unavailable, and signalValidityChecks skips its count in that case.
                if(!new BalanceTestFragment().getGyroscopeAvailability(context) && !Constants.FALLSHISTORYENABLEDTESTHARNESS) {
                    //if gyroscope not available, set all values to NaN
                    balanceParameters.rms_angvel = Double.NaN;
                    balanceParameters.rms_angvelx = Double.NaN;
                    balanceParameters.rms_angvely = Double.NaN;
                    balanceParameters.rms_angvelz = Double.NaN;

                    balanceParameters.h_angvel  = Double.NaN;
                    balanceParameters.fmed_angvel  = Double.NaN;
                    balanceParameters.sef_angvel = Double.NaN;


                }else
                {
                    //Do same for the gyro

                    // calculate angular velocities balanceRawData and offset data
                     gyroOffsets = IMU_signals.getGyroOffsetsBalance(balanceRawData);
                     angularVelocities = IMU_signals.getAngularVelocitiesBalance(balanceRawData, gyroOffsets,fs);
                    ArrayList<Double> rms_angvel_vect = new ArrayList<Double>();
                    ArrayList<Double> rms_angvelx_vect = new ArrayList<Double>();
                    ArrayList<Double> rms_angvely_vect = new ArrayList<Double>();
                    ArrayList<Double> rms_angvelz_vect = new ArrayList<Double>();


                    for (int i = 0; i < angularVelocities.gyroX.size(); i++) {
                        double x = angularVelocities.gyroX.get(i);
                        double y = angularVelocities.gyroY.get(i);
                        double z = angularVelocities.gyroZ.get(i);
                        rms_angvel_vect.add(Math.sqrt((x * x) + (y * y) + (z * z)));
                        rms_angvelx_vect.add(Math.sqrt((x * x)));
                        rms_angvely_vect.add(Math.sqrt((y * y)));
                        rms_angvelz_vect.add(Math.sqrt((z * z)));
                    }
                    // av receives X, av_x receives Y and av_y receives Z, bounded by av's length.
                    double[] av = new double[angularVelocities.gyroX.size()];
                    double[] av_x = new double[angularVelocities.gyroY.size()];
                    double[] av_y = new double[angularVelocities.gyroZ.size()];


                    for (int i = 0; i < av.length; i++) {
                        av[i] = angularVelocities.gyroX.get(i);
                        av_x[i] = angularVelocities.gyroY.get(i);
                        av_y[i] = angularVelocities.gyroZ.get(i);
                    }
                    double[] psd_av = AlgorithmUtils.psd(av, fs);
                    double[] psd_av_x = AlgorithmUtils.psd(av_x, fs);
                    double[] psd_av_y = AlgorithmUtils.psd(av_y, fs);

                    //create PSD_signal object
                    IMU_signals.PSD_signals psd_signal = new IMU_signals.PSD_signals();
                    // Each frequency array pairs with the PSD of the same axis, in the same X/Y/Z
                    // order as the accelerometer branch.
                    double[] freq_v_x = AlgorithmUtils.getPsdFreq(psd_av, fs);
                    double[] freq_v_y = AlgorithmUtils.getPsdFreq(psd_av_x, fs);
                    double[] freq_v_z = AlgorithmUtils.getPsdFreq(psd_av_y, fs);

                    //set values on psd objects
                    psd_signal.freq_X = freq_v_x;
                    psd_signal.freq_Y = freq_v_y;
                    psd_signal.freq_Z = freq_v_z;
                    psd_signal.psd_X = psd_av;
                    psd_signal.psd_Y = psd_av_x;
                    psd_signal.psd_Z = psd_av_y;

                    //Calculate Spectral characteristics
                    double sen = AlgorithmUtils.getSpectralEntropy(participant, psd_signal, context);
                    double fmed = AlgorithmUtils.getMedianFrequency(participant, psd_signal, context);
                    double sef = AlgorithmUtils.getSpectralEdgeFrequency(participant, psd_signal, context);

                    balanceParameters.rms_angvel_vect = rms_angvel_vect;
                    balanceParameters.rms_angvel = AlgorithmUtils.getDoubleArrayMean(rms_angvel_vect);
                    balanceParameters.rms_angvelx = AlgorithmUtils.getDoubleArrayMean(rms_angvelx_vect);
                    balanceParameters.rms_angvely = AlgorithmUtils.getDoubleArrayMean(rms_angvely_vect);
                    balanceParameters.rms_angvelz = AlgorithmUtils.getDoubleArrayMean(rms_angvelz_vect);


                    balanceParameters.h_angvel = sen;
                    balanceParameters.fmed_angvel = fmed;
                    balanceParameters.sef_angvel = sef;


                }

        } catch (Exception e) {

            // A failure in either branch discards the partly filled result and returns null.
            Log.e(TAG, "Exception calculating balanceParameters in getBalanceParameters  " + e.toString());
            Utils.appendErrorLog(TAG, "Exception calculating balanceParameters in getBalanceParameters");
            return null;
        }
        return balanceParameters;
    }

    public static ArrayList<EvaluatedParameter> getWorstParameters(Context context, IParticipant participant, BalanceParameters balanceParameters, BalanceParamsDataModel paramDataModel)
    {

        // Runs setupBalanceModels first, so the ranking uses this participant's sex-specific norms
        // held in the static fields.
        setupBalanceModels(participant, context, BalanceFeatureExtraction.meanDataModel, paramDataModel, true);

        return getWorstParameters(context, balanceParameters, balanceParamPopulationMean, balanceParamPopulationStdDev);
    }

    public static void setupBalanceModels(IParticipant participant, Context context, BalanceMeanDataModel meanDataModel, BalanceParamsDataModel _paramDataModel, boolean clear) {
        try{

            // Falls back to the singleton when no mean data model is passed.
            BalanceMeanDataModel paramDataModel1 = meanDataModel;
            if (paramDataModel1 == null) {
                paramDataModel1 = BalanceMeanDataModel.getInstance(context);
            }


            // A null participant, or a gender other than MALE or FEMALE, leaves the static norms
            // from an earlier call in place.
            if (participant != null) {
                int age = participant.getAge();
                Gender gender = participant.getGender();

                if (gender == Gender.MALE) {

                    balanceParamPopulationMean = paramDataModel1.getBalanceParamMeanM();
                    balanceParamPopulationStdDev = paramDataModel1.getBalanceParamStdDevM();

                } else if (gender == Gender.FEMALE) {

                    balanceParamPopulationMean = paramDataModel1.getBalanceParamMeanF();
                    balanceParamPopulationStdDev = paramDataModel1.getBalanceParamStdDevF();

                }
            }

        }catch(Exception e)
        {
            // Exceptions are logged and swallowed, so callers get no signal that the norms were
            // not refreshed.
            Log.e(TAG, "Exception in setting up balance mean data models" + e.toString(), e);

            Utils.appendErrorLog(TAG, "Exception in setting up balance mean data models");
            Utils.appendErrorLog(TAG, android.util.Log.getStackTraceString(e));

        }

    }

    private static void checkVariableDeviance(ArrayList<EvaluatedParameter> worstParams, EvaluatedParameter evaluatedParameter, int sdUpperLowerThreshold)
    {

        // Marks a parameter that lies outside mean ± k standard deviations, with both bounds
        // exclusive. Example: mean 2, sd 0.5 and k 2 give bounds 1 and 3; a value of 3.5 is added,
        // while exactly 3 is not.
        double upperThreshold =evaluatedParameter. populationMean +  (sdUpperLowerThreshold * evaluatedParameter.populationStdDev);
        double lowerThreshold = evaluatedParameter. populationMean - (sdUpperLowerThreshold * evaluatedParameter.populationStdDev);


        // Percent deviation from the population mean: a value of 3.5 against a mean of 2 gives 75.
        // A zero mean makes the double division produce an infinite or NaN deviance.
        evaluatedParameter.deviance = (((evaluatedParameter.value - evaluatedParameter.populationMean) / evaluatedParameter.populationMean) * 100);
        Log.d(TAG,"Worst Params Evaluation" + evaluatedParameter.name + " value:" + evaluatedParameter.value  + " deviance value:" + evaluatedParameter.deviance + "upper " + upperThreshold  + " lower: " + lowerThreshold);


        if(evaluatedParameter.value > upperThreshold || evaluatedParameter.value < lowerThreshold) {


            Log.d(TAG,"Worst Params are: " + evaluatedParameter.name);

            worstParams.add(evaluatedParameter);
        }


    }

    public static ArrayList<EvaluatedParameter> getPopulationEvaluatedParameters(Context context, IParticipant participant, BalanceParameters balanceParameters, BalanceParameters populationBalanceParams)
    {

        // Reads the static norms, so setupBalanceModels must have run first; a null norm throws a
        // NullPointerException when its value is read, and nothing here catches it.
        BalanceParameters populationMean = balanceParamPopulationMean;
        BalanceParameters populationStdDev = balanceParamPopulationStdDev;


        ArrayList<EvaluatedParameter> allParams = new ArrayList<>();

        // Rewrites the static key and description caches. Descriptions are taken at the same index
        // as keys, so both lists must be equally long.
        paramDataModel = BalanceParamsDataModel.getInstance(context);
        fieldList = paramDataModel.getParameterKeys();
        parameterDesc = paramDataModel.getDescriptionList();

        for(int j=0;j<fieldList.length;j++){
            // Four summary keys are skipped. Keys are compared untrimmed and stored trimmed; each
            // entry gets a name, description and population norms, but no measured value.
            if(!fieldList[j].equals("fallriskestimate") && !fieldList[j].equals("clinicalfallsestimate") && !fieldList[j].equals("combinedfallsestimate") && !fieldList[j].equals("balancescore")) {

                EvaluatedParameter evaluatedParameter = new EvaluatedParameter();

                evaluatedParameter.name = fieldList[j].trim();


                evaluatedParameter.description = parameterDesc[j];
                evaluatedParameter.populationMean = populationMean.getParameterValue(evaluatedParameter.name);
                evaluatedParameter.populationStdDev = populationStdDev.getParameterValue(evaluatedParameter.name);

                allParams.add(evaluatedParameter);
            }

        }


        return allParams;
    }

    public static ArrayList<EvaluatedParameter> getWorstParameters(Context context, BalanceParameters balanceParameters, BalanceParameters populationMean, BalanceParameters populationStdDev){

        // The 5 is only an initial capacity. The method returns every parameter except four
        // summary keys, sorted by absolute percent deviation, largest first; it does not filter by
        // any threshold.
        ArrayList<EvaluatedParameter> allParams = new ArrayList<>(5);


        // The description, definition, interpretation and units lists are read at the same index
        // as the keys, so each must be at least as long as parameterKeys.
        paramDataModel = BalanceParamsDataModel.getInstance(context);
        String[] parameterKeys = paramDataModel.getParameterKeys();
        String[] descriptionList = paramDataModel.getDescriptionList();
        String[] definitionList = paramDataModel.getParameterDefinitionList();
        String[] interpretationList = paramDataModel.getParameterInterpretationList();
        String [] unitsList = paramDataModel.getUnitsList();



        for(int j=0;j<parameterKeys.length;j++){
            if(!parameterKeys[j].equals("fallsriskestimate") && !parameterKeys[j].equals("clinicalfallsestimate") && !parameterKeys[j].equals("combinedfallsestimate") && !parameterKeys[j].equals("balancescore")) {

                EvaluatedParameter evaluatedParameter = new EvaluatedParameter();

                Log.d(TAG,"Worst field: "+ parameterKeys[j]);

                evaluatedParameter.name = parameterKeys[j].trim();

                evaluatedParameter.description = descriptionList[j];
                evaluatedParameter.definition = definitionList[j];
                evaluatedParameter.interpretation = interpretationList[j];
                evaluatedParameter.units = unitsList[j].trim();

                // Value, mean and standard deviation are all looked up with the untrimmed key.
                // Deviance example: a value of 3 against a mean of 2 gives 50, and a value of 1
                // gives -50.
                evaluatedParameter.value = BalanceParameterMapper.getValueWithKeyName(parameterKeys[j],balanceParameters);
                evaluatedParameter.populationMean = BalanceParameterMapper.getValueWithKeyName(parameterKeys[j],populationMean);
                evaluatedParameter.populationStdDev =BalanceParameterMapper.getValueWithKeyName(parameterKeys[j],populationStdDev);
                evaluatedParameter.deviance = (((evaluatedParameter.value - evaluatedParameter.populationMean) / evaluatedParameter.populationMean) * 100);

                allParams.add(evaluatedParameter);
            }

        }
        // The sorted list is the same object as allParams, not a copy.
        ArrayList<EvaluatedParameter> worstParams = allParams;

        //Sorting worst parameters by absolute deviance, largest first.
        int n = worstParams.size();

        // Bubble sort on |deviance|: each pass moves the smallest remaining magnitude to the end,
        // and the strict comparison keeps ties in their original order. Example: deviances 10, -40
        // and 25 end as -40, 25, 10.
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n - 1 - i; j++) {
                if (Math.abs(worstParams.get(j).deviance) < Math.abs(worstParams.get(j + 1).deviance)) {
                    // Entries are swapped field by field, so each list slot keeps its object while
                    // the listed fields move. A field newly set in the loop above must also be
                    // swapped here, or it stays with the wrong entry.
                    String temp = worstParams.get(j).name;
                    worstParams.get(j).name = worstParams.get(j + 1).name;
                    worstParams.get(j + 1).name = temp;

                    temp = worstParams.get(j).description;
                    worstParams.get(j).description = worstParams.get(j + 1).description;
                    worstParams.get(j + 1).description = temp;

                    temp = worstParams.get(j).definition;
                    worstParams.get(j).definition = worstParams.get(j + 1).definition;
                    worstParams.get(j + 1).definition = temp;

                    temp = worstParams.get(j).interpretation;
                    worstParams.get(j).interpretation = worstParams.get(j + 1).interpretation;
                    worstParams.get(j + 1).interpretation = temp;




                    double tempDbl = worstParams.get(j).value;
                    worstParams.get(j).value = worstParams.get(j + 1).value;
                    worstParams.get(j + 1).value = tempDbl;

                    tempDbl = worstParams.get(j).populationMean;
                    worstParams.get(j).populationMean = worstParams.get(j + 1).populationMean;
                    worstParams.get(j + 1).populationMean = tempDbl;

                    tempDbl = worstParams.get(j).populationStdDev;
                    worstParams.get(j).populationStdDev = worstParams.get(j + 1).populationStdDev;
                    worstParams.get(j + 1).populationStdDev = tempDbl;

                    tempDbl = worstParams.get(j).deviance;
                    worstParams.get(j).deviance = worstParams.get(j + 1).deviance;
                    worstParams.get(j + 1).deviance = tempDbl;

                    temp = worstParams.get(j).units;
                    worstParams.get(j).units = worstParams.get(j + 1).units;
                    worstParams.get(j + 1).units = temp;




                }
            }
        }
        return worstParams;
    }


    /**
     * Holder for static balance signals and their timestamps.
     */
    public static class StaticBalanceParameters {


        IMU_signals.Acceleration_signals acceleration;
        IMU_signals.AngularVelocities angularVelocities;
        ArrayList<Double> timeStamps;

    }

    /**
     * Calculate balance score from the balance parameters and the population models of the participant
     *
     * @param participant
     * @param balanceParams
     * @param paramDataModel
     * @return
     */
    public static double calculateBalanceScore(Context context, IParticipant participant, BalanceParameters balanceParams,BalanceParamsDataModel paramDataModel ) {

        // Refreshes the static norms for this participant before scoring.
        setupBalanceModels(participant, context, BalanceFeatureExtraction.meanDataModel, paramDataModel, true);

        double balanceScore = getBalanceScore(context, balanceParams, balanceParamPopulationMean, balanceParamPopulationStdDev);

        // Both DEBUG blocks run after the score is computed and each logs the current used memory.
        if (DEBUG) {
            long mem = AlgorithmUtils.getUsedMemorySize();
            Log.i(TAG, "Memory Used (in createBalanceParameters before gc()) : " + mem);



        }

        if (DEBUG) {

            long mem = AlgorithmUtils.getUsedMemorySize();
            Log.i(TAG, "Memory Used (in createBalanceParameters after gc() : " + mem);
        }


        return balanceScore;
    }

    /**
     * Calculate BalanceScore using the Balance Parameters of the current eyes open / eyes closed condition.
     *
     * it is calculated using the following Parameters
     * - rms acceleration (magnitude, x and y)
     * - rms angular velocity (magnitude, x and y)
     *
     * The score is the mean of the category scores of these parameters (NaN scores excluded), scaled by 100.
     * @param balanceParams
     * @param balanceParamPopulationMean
     * @param balanceParamPopulationStdDev
     * @return
     */
    public static double getBalanceScore(Context context, BalanceParameters balanceParams, BalanceParameters balanceParamPopulationMean, BalanceParameters balanceParamPopulationStdDev) {




        // Stays NaN only if the try block fails; otherwise it is replaced by the computed score.
        double balance_score = Double.NaN;


        ArrayList<EvaluatedParameter> balanceParams_filt = new ArrayList<EvaluatedParameter>(0);
        double s = 0.0;
        try{
            paramDataModel = BalanceParamsDataModel.getInstance(context);
            String[] parameterKeys = paramDataModel.getParameterKeys();
            String[] descriptionList = paramDataModel.getDescriptionList();
            String[] parameterDefinitionList = paramDataModel.getParameterDefinitionList();
            String[] resultsCategoryList = paramDataModel.getResultsCategory();
            String[] parameterTypeList = paramDataModel.getParameterType();
            String [] unitsList = paramDataModel.getUnitsList();


            // Iterates over the length of the results category list and indexes every other list
            // with the same index. They must be at least that long, or the caught exception makes
            // the method return NaN.
            for( int idx = 0; idx < resultsCategoryList.length; idx++ )
            {
                EvaluatedParameter evalParam = new EvaluatedParameter();
                // Recording time and the summary score keys are skipped.
                if(parameterKeys[idx].equals("recordingtime") || parameterKeys[idx].equals("balancescore") || parameterKeys[idx].equals("fallsriskestimate") || parameterKeys[idx].equals("clinicalfallsestimate") || parameterKeys[idx].equals("combinedfallsestimate") ) {






                }
                else {
                    String condition = "";
                    // The prefix selects eyes-open or eyes-closed keys. If the mode is neither,
                    // the prefix is empty: every key matches and nothing is stripped.
                    if (Constants.condition == Constants.CONDITIONMODE.EO) {
                        condition = "eo" + "_";
                    } else if (Constants.condition == Constants.CONDITIONMODE.EC) {

                        condition="ec"+"_";
                    }

                    String param = parameterKeys[idx].trim();

                    // contains matches the prefix anywhere in the key, and substring then drops as
                    // many leading characters as the prefix has. For eo_rms_accel the name becomes
                    // rms_accel, which is the name used for the lookups below.
                    if (param.contains(condition))
                    {
                        //if condition appears in param, then add the parameter
                        param = param.substring(condition.length());
                        evalParam.name = param;
                        evalParam.description = descriptionList[idx];
                        evalParam.definition = parameterDefinitionList[idx];
                        evalParam.units = unitsList[idx].trim();
                        evalParam.value = BalanceParameterMapper.getValueWithKeyName(param, balanceParams);
                        evalParam.populationMean = BalanceParameterMapper.getValueWithKeyName(param, balanceParamPopulationMean);
                        evalParam.populationStdDev = BalanceParameterMapper.getValueWithKeyName(param, balanceParamPopulationStdDev);
                        evalParam.parameterResultsCategory = resultsCategoryList[idx];
                        evalParam.parameterType = parameterTypeList[idx];




                        // A category score is computed for every matching key, but only the six
                        // rms magnitude, x and y parameters below feed the score; z axes and
                        // spectral measures do not.
                        evalParam.parameterCategoryScore = AlgorithmUtils.getParameterScore(evalParam);

                        if (evalParam.name.equals("rms_accel"))
                        {
                            balanceParams_filt.add(evalParam);

                        }

                        if (evalParam.name.equals("rms_accelx"))
                        {
                            balanceParams_filt.add(evalParam);
                        }
                        if (evalParam.name.equals("rms_accely"))
                        {
                            balanceParams_filt.add(evalParam);

                        }
                        if (evalParam.name.equals("rms_angvel"))
                        {
                            balanceParams_filt.add(evalParam);

                        }
                        if (evalParam.name.equals("rms_angvelx"))
                        {
                            balanceParams_filt.add(evalParam);

                        }
                        if (evalParam.name.equals("rms_angvely"))
                        {
                            balanceParams_filt.add(evalParam);
                        }
                    }
                }
            }


            //recalculate number of parameters if any are NaN
            int nrParam = balanceParams_filt.size();




            // NaN category scores are dropped from both the sum and the count. Example: six
            // scores, one of them NaN, with the rest summing to 4 give 4/5 = 0.8, so a score of
            // 80. If every score is NaN or no key matched, 0.0/0 gives NaN.
            for(EvaluatedParameter param: balanceParams_filt)
            {
                if(!Double.isNaN(param.parameterCategoryScore)) {
                    s += param.parameterCategoryScore;
                } else {
                    nrParam -= 1;
                }
            }
            //divide total score by the number of parameters which were included
            double ms = s/nrParam;
            //scale to percent
            balance_score = ms * 100;
        } catch(Exception e)
            {



                Log.e(TAG, "Exception: " + android.util.Log.getStackTraceString(e));


            Utils.appendErrorLog(TAG, "Exception in calculating Balance score");
            Utils.appendErrorLog(TAG,  android.util.Log.getStackTraceString(e));
            return Double.NaN;

        }

        return balance_score;
    }

    /**
     * Counts the samples whose rms acceleration and rms angular velocity exceed the population
     * mean plus Constants.moveScale standard deviations.
     *
     * @param balanceParams Balance parameters
     * @return true if both counts exceed Constants.moveTh (unstable signal), false otherwise
     * or if the check fails before that point
     * @throws MathException
     */
    public static boolean signalValidityChecks(Context context, BalanceParameters balanceParams) throws MathException {
        // Any caught failure returns false. This includes a missing norm, because unboxing a null
        // Double throws inside the try.
        boolean unstableSignal = false;
        try {


            // get the population mean and standard deviation of the rms values
            Double AccMeanVal = BalanceParameterMapper.getValueWithKeyName("rms_accel", balanceParamPopulationMean);
            Double AccStdDevVal = BalanceParameterMapper.getValueWithKeyName("rms_accel", balanceParamPopulationStdDev);

            Double AngVelMeanVal = BalanceParameterMapper.getValueWithKeyName("rms_angvel", balanceParamPopulationMean);
            Double AngVelStdDevVal = BalanceParameterMapper.getValueWithKeyName("rms_angvel", balanceParamPopulationStdDev);

            // Each threshold is the mean plus moveScale standard deviations; for example, a mean
            // of 0.1, an sd of 0.05 and a moveScale of 3 give 0.25.
            double ABSTAT = AccMeanVal + (Constants.moveScale * AccStdDevVal);
            double GBSTAT = AngVelMeanVal + (Constants.moveScale * AngVelStdDevVal);
            int absAcc = 0;
            int absGyro = 0;


            // An unavailable sensor leaves its count at 0, so the signal cannot then be judged
            // unstable.
            if(new BalanceTestFragment().getAccelerometerAvailability(context) || Constants.FALLSHISTORYENABLEDTESTHARNESS) {
                // determine how static the subject is
                for (int i = 0; i < balanceParams.rms_accel_vect.size(); i++) {
                    if (balanceParams.rms_accel_vect.get(i) > ABSTAT) {
                        absAcc += 1;
                    }
                }
            }

            if(new BalanceTestFragment().getGyroscopeAvailability(context) || Constants.FALLSHISTORYENABLEDTESTHARNESS) {
                // determine how static the subject is
                for (int i = 0; i < balanceParams.rms_angvel_vect.size(); i++) {
                    if (balanceParams.rms_angvel_vect.get(i) > GBSTAT) {
                        absGyro += 1;
                    }
                }
            }

            // Both counts must strictly exceed moveTh; movement seen by only one sensor is not
            // flagged.
            if (absAcc > Constants.moveTh) {

                if (absGyro > Constants.moveTh) {

                    unstableSignal = true;
                    Utils.appendLog(TAG, "Unstable signal detected");
                }
            }

        } catch (Exception e) {


            Log.e(TAG, "Exception in calculating signal validity" + e.toString(), e);

            Utils.appendErrorLog(TAG, "Exception in calculating signal validity");
            Utils.appendErrorLog(TAG, android.util.Log.getStackTraceString(e));
            return unstableSignal;
        }

        return unstableSignal;


    }

    /**
     * Determine if the Phone is in the correct reference frame
     *
     * @param rawSignals raw signals captured from the smartphone sensor
     */
    public static boolean checkOrientation(SensorData rawSignals) {

        IMU_signals.AccelOffsets accOffsets = new IMU_signals.AccelOffsets();
        // Only the phone's own accelerometer is checked; with an external sensor the method always
        // returns false.
        if(!Constants.EXTERNALSENSOR){
            // Means are taken over non-NaN samples. X and Z are computed too, but only the Y mean
            // decides the result.
            accOffsets.accelX = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(rawSignals.accelX));
            accOffsets.accelY = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(rawSignals.accelY));
            accOffsets.accelZ = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(rawSignals.accelZ));

            // True when the magnitude of the mean Y acceleration is strictly below
            // balanceGravityTh.
            if (Math.abs(accOffsets.accelY) < Constants.balanceGravityTh) {

                return true;

            }
        }

        return false;
    }




}
