package com.talvara.balance.algorithm;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.algorithm.utils.AlgorithmUtils;
import com.talvara.balance.datastore.FtssMeanDataModel;
import com.talvara.balance.datastore.FtssParameterMapper;
import com.talvara.balance.datastore.FtssParamsDataModel;
import com.talvara.balance.definitions.Gender;
import com.talvara.balance.entities.SensorData;
import com.talvara.balance.fragments.BalanceTestFragment;
import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.math.MathException;

/**
 * Calculates the FTSS parameters given FTSS data captured from IMU
 */
public class FtssFeatureExtraction {
	public static String TAG = "FtssFeatureExtraction";
	private static boolean DEBUG;

	private Context context;
	public static double fs;
	public static double fs_actualAccel;
	public static double fs_actualGyro;
	public static double samplePeriodAccel;
	public static double samplePeriodGyro;

	private static String[] parameterDesc;
	private static String[] fieldList;

	// FTSS parameter population mean and standard deviation
	public static FtssParameters ftssParamPopulationMean;
	public static FtssParameters ftssParamPopulationStdDev;
	public static FtssMeanDataModel meanDataModel;
	public static FtssParamsDataModel paramDataModel;


	/**
	 * Default constructor.
	 */
	public FtssFeatureExtraction() {
		super();
	}

	public static boolean isDEBUG() {
		return DEBUG;
	}

	public static void setDEBUG(boolean debug) {
		DEBUG = debug;
	}

	/**
	 * This method is responsible for creating
	 * FtssParameters object from the Sensor data 
	 * 
	 * @param sensor - FTSS data captured from the IMU
	 * @param participant - participants bio metric information
	 * @param context - context provided by android application
	 * @return Statistical parameters of motion signals from IMU, or null on error
	 */
	public static FtssParameters createFtssParameters(SensorData sensor, IParticipant participant, Context context) {

		FtssParameters ftssParam = null;
		try {
			// populate FtssParameters
			ftssParam = new FtssParameters();

			// clear the error list before calculating again
			FtssParameters.clearErrorList();

			// calculate FtssParameters
			if(Constants.sensorLocation==Constants.SENSORLOCATION.TORSO){
				// Torso
				ftssParam = getFtssTorsoParameters(participant, sensor, ftssParam, context);
			} else if(Constants.sensorLocation==Constants.SENSORLOCATION.THIGH){
				// Thigh placement is not calculated
			}

		} catch (Exception e) {
			// Returns null on any failure, including a failure in clearErrorList. For a THIGH
			// location, the object is returned with no parameters computed.
			Log.e(TAG, "Exception creating FTSS parameters  " + e.toString());
			Utils.appendErrorLog(TAG, "Exception creating FTSS parameters" + e.toString());
			return null;
		}

		return ftssParam;
	}

	/**
	 * This method is implementation specific to torso. 
	 * 
	 * @param participant bio metric information
	 * @param sensor - IMU data
	 * @param ftssParam parameters object to fill
	 * @param context Android context
	 * @return Statistical parameters of motion signals from IMU
	 */
	public static FtssParameters getFtssTorsoParameters(IParticipant participant, SensorData sensor, FtssParameters ftssParam, Context context) {

		try {			
			IMU_signals.AccelOffsets acc_offsets = new IMU_signals.AccelOffsets();
			IMU_signals.Acceleration_signals acceleration_signals = new IMU_signals.Acceleration_signals();
			IMU_signals.GyroOffsets gyro_offsets = new IMU_signals.GyroOffsets();
			IMU_signals.AngularVelocities angularVelocities = new IMU_signals.AngularVelocities();

			if(Constants.isExternalSensor()) {
				fs = Constants.fs_sh; //Sampling rate of external device
			} else {
				// Accelerometer sample period
				samplePeriodAccel = AlgorithmUtils.getSamplePeriod(sensor.accelTimestamp);

				// Gyroscope Sample rate and period
				samplePeriodGyro = AlgorithmUtils.getSamplePeriod(sensor.gyroTimestamp);
				fs_actualGyro = 1000.0/samplePeriodGyro;

				// Timestamps are taken to be in milliseconds. For example, a 10 ms sample period
				// gives 1000.0 / 10 = 100 Hz.
				ftssParam.fs_actual = fs_actualAccel = 1000.0/samplePeriodAccel;
				fs = fs_actualAccel;

				Utils.appendLog(TAG, "Sampling rate: " + fs);

				// When the accelerometer rate is below fs_min, the gyro rate is used if it is
				// above fs_min, and 100 Hz otherwise. fs_actual still records the measured
				// accelerometer rate.
				if(fs_actualAccel < Constants.fs_min) {
					// If system frequency is outside range, then check gyro sample rate
					if(fs_actualGyro > Constants.fs_min) {
						fs = fs_actualGyro;
					} else {
						fs = 100.0;
					}

					Utils.appendErrorLog(TAG, "System sampling rate below minimum threshold: " + fs_actualAccel + ". Set to " + fs);
					Log.e(TAG, "System sampling rate below minimum threshold " + fs_actualAccel + ". Set to " + fs);
				}
			}

			// populate time domain parameters
			SitToStandEvents torso_sts_events = new SitToStandEvents();

			// The sensor-availability checks are bypassed when FALLSHISTORYENABLEDTESTHARNESS is
			// set. When a sensor is unavailable, its parameters are set to NaN instead of being
			// computed.
			if((!new BalanceTestFragment().getAccelerometerAvailability(context) && 
					!Constants.FALLSHISTORYENABLEDTESTHARNESS)) {

				ftssParam.meanssstime = Double.NaN;
				ftssParam.cvssstime = Double.NaN; 
				ftssParam.numreps = Double.NaN; 
				ftssParam.meanstandtime = Double.NaN; 
				ftssParam.cv_standtime = Double.NaN; 
				ftssParam.meansittime = Double.NaN; 
				ftssParam.cv_sittime = Double.NaN; 

				// z-axis acceleration parameters
				ftssParam.accz_stand_start_mean = Double.NaN; 
				ftssParam.accz_sit_end_mean = Double.NaN; 
				ftssParam.accz_mid_stand_mean = Double.NaN; 
				ftssParam.accz_stand_start_std = Double.NaN; 
				ftssParam.accz_sit_end_std = Double.NaN; 
				ftssParam.accz_mid_stand_std = Double.NaN; 

				// Acceleration parameters
				ftssParam.rms_acc = Double.NaN; 
				ftssParam.rms_x_total_acc = Double.NaN; 
				ftssParam.rms_y_total_acc = Double.NaN; 
				ftssParam.rms_z_total_acc = Double.NaN; 
				ftssParam.jerk_x_total_acc = Double.NaN; 
				ftssParam.jerk_z_total_acc = Double.NaN; 
				ftssParam.jerk_y_total_acc = Double.NaN; 
				ftssParam.h_acc = Double.NaN; 
				ftssParam.fmed_acc = Double.NaN; 
				ftssParam.sef_acc = Double.NaN; 

			} else {
				// Accelerometer is available, so calculate FTSS/Acceleration parameters
				
				// Get the Accel offsets with FTSS reference values
				acc_offsets = IMU_signals.getAccelOffsetsFtss(sensor);
				
				// Correct the offsets
				acceleration_signals = IMU_signals.getAccelerationFtss(sensor, acc_offsets, fs);

				// Detrend the signals - Remove the DC offsets from the signals
				IMU_signals.removeDcOffset(acceleration_signals);

				// Get the Torso sit to stand events
				Thresholds torso_sts_thresholds = getTorsoThresholds(acceleration_signals, samplePeriodAccel);
				torso_sts_events = getTorsoEvents(acceleration_signals, torso_sts_thresholds);

				ftssParam.unstable = signalValidityChecks(context, acceleration_signals);

				/**
				 * Calculate FTSS parameters (Time domain) using Torso events
				 */
				ftssParam.totaltime = torso_sts_events.sit_end.times.get(torso_sts_events.sit_end.idxs.size()-1).doubleValue() - torso_sts_events.stand_start.times.get(0).doubleValue();
				ftssParam.meanssstime = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(torso_sts_events.sit_stand_sit_time.times));
				ftssParam.cvssstime = AlgorithmUtils.getCoefficientVariation(AlgorithmUtils.getNoNanArray(torso_sts_events.sit_stand_sit_time.times));
				ftssParam.numreps = torso_sts_events.mid_stand.idxs.size();

				ftssParam.meanstandtime = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(torso_sts_events.stand_time.times));
				ftssParam.cv_standtime = AlgorithmUtils.getCoefficientVariation(AlgorithmUtils.getNoNanArray(torso_sts_events.stand_time.times));
				ftssParam.meansittime = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(torso_sts_events.sit_time.times));
				ftssParam.cv_sittime = AlgorithmUtils.getCoefficientVariation(AlgorithmUtils.getNoNanArray(torso_sts_events.sit_time.times));

				/* z-axis acceleration parameters */
				ftssParam.accz_stand_start_mean = AlgorithmUtils.getDoubleArrayAbsMean(torso_sts_events.stand_start.mags);
				ftssParam.accz_sit_end_mean = AlgorithmUtils.getDoubleArrayAbsMean(torso_sts_events.sit_end.mags);
				ftssParam.accz_mid_stand_mean = AlgorithmUtils.getDoubleArrayAbsMean(torso_sts_events.mid_stand.mags);
				ftssParam.accz_stand_start_std = AlgorithmUtils.getStandardDeviation(AlgorithmUtils.getAbsArray(torso_sts_events.stand_start.mags));
				ftssParam.accz_sit_end_std = AlgorithmUtils.getStandardDeviation(AlgorithmUtils.getAbsArray(torso_sts_events.sit_end.mags));
				ftssParam.accz_mid_stand_std = AlgorithmUtils.getStandardDeviation(AlgorithmUtils.getAbsArray(torso_sts_events.mid_stand.mags));

				/**
				 * Calculate FTSS parameters (frequency domain - acceleration)
				 */
				ArrayList<Double> rms_acc = new ArrayList<Double>();
				ArrayList<Double> rms_x_total_acc = new ArrayList<Double>();
				ArrayList<Double> rms_y_total_acc = new ArrayList<Double>();
				ArrayList<Double> rms_z_total_acc = new ArrayList<Double>();

				double ax, ay, az;
				int start1 = torso_sts_events.stand_start.idxs.get(0);
				int end1 = torso_sts_events.sit_end.idxs.get(torso_sts_events.sit_end.idxs.size()-1);
				// Per-sample magnitudes are collected only between the first stand start and the
				// last sit end. The PSD below, however, uses the whole signal.
				for(int i = start1; i < end1; i++) {
					ax = acceleration_signals.accelX.get(i).doubleValue();
					ay = acceleration_signals.accelY.get(i).doubleValue();
					az = acceleration_signals.accelZ.get(i).doubleValue();
					rms_acc.add(Math.sqrt(ax*ax + ay*ay + az*az));
					rms_x_total_acc.add(Math.sqrt(ax*ax));
					rms_y_total_acc.add(Math.sqrt(ay*ay));
					rms_z_total_acc.add(Math.sqrt(az*az));
				}

				//Compute and extract single sided power spectral densities
				double[] accelReadings_X = new double[acceleration_signals.accelX.size()];
				double[] accelReadings_Y = new double[acceleration_signals.accelY.size()];
				double[] accelReadings_Z = new double[acceleration_signals.accelZ.size()];
				for(int i = 0; i < acceleration_signals.accelX.size(); i++) {
					accelReadings_X[i] = acceleration_signals.accelX.get(i).doubleValue();
					accelReadings_Y[i] = acceleration_signals.accelY.get(i).doubleValue();
					accelReadings_Z[i] = acceleration_signals.accelZ.get(i).doubleValue();
				}
				double [] PSDOfReadingsX = AlgorithmUtils.psd(accelReadings_X, fs);
				double [] PSDOfReadingsY = AlgorithmUtils.psd(accelReadings_Y, fs);
				double [] PSDOfReadingsZ = AlgorithmUtils.psd(accelReadings_Z, fs);

				IMU_signals.PSD_signals psd_signals = new IMU_signals.PSD_signals();
				double [] freqX = AlgorithmUtils.getPsdFreq(PSDOfReadingsX, fs);
				double [] freqY = AlgorithmUtils.getPsdFreq(PSDOfReadingsY, fs);
				double [] freqZ = AlgorithmUtils.getPsdFreq(PSDOfReadingsZ, fs);

				psd_signals.freq_X = freqX;
				psd_signals.freq_Y = freqY;
				psd_signals.freq_Z = freqZ;
				psd_signals.psd_X = PSDOfReadingsX;
				psd_signals.psd_Y = PSDOfReadingsY;
				psd_signals.psd_Z = PSDOfReadingsZ;

				double h_acc = AlgorithmUtils.getSpectralEntropy(participant, psd_signals, context);
				double fmed_acc = AlgorithmUtils.getMedianFrequency(participant, psd_signals, context);
				double sef_acc = AlgorithmUtils.getSpectralEdgeFrequency(participant, psd_signals, context);

				// Updating FtssParameters
				ftssParam.rms_acc = AlgorithmUtils.getDoubleArrayMean(rms_acc);
				ftssParam.rms_x_total_acc = AlgorithmUtils.getDoubleArrayMean(rms_x_total_acc);
				ftssParam.rms_y_total_acc = AlgorithmUtils.getDoubleArrayMean(rms_y_total_acc);
				ftssParam.rms_z_total_acc = AlgorithmUtils.getDoubleArrayMean(rms_z_total_acc);
				ftssParam.jerk_x_total_acc = AlgorithmUtils.getJerk(rms_x_total_acc);
				ftssParam.jerk_y_total_acc = AlgorithmUtils.getJerk(rms_y_total_acc);
				ftssParam.jerk_z_total_acc = AlgorithmUtils.getJerk(rms_z_total_acc);
				ftssParam.h_acc = h_acc;
				ftssParam.fmed_acc = fmed_acc;
				ftssParam.sef_acc = sef_acc;
			}

			// populate frequency domain parameters - gyroscope
			if((!new BalanceTestFragment().getGyroscopeAvailability(context) && 
					!Constants.FALLSHISTORYENABLEDTESTHARNESS)) {

				ftssParam.rms_av = Double.NaN;
				ftssParam.rms_x_total_av = Double.NaN;
				ftssParam.rms_y_total_av = Double.NaN;
				ftssParam.rms_z_total_av = Double.NaN;
				ftssParam.jerk_x_total_av = Double.NaN;
				ftssParam.jerk_y_total_av = Double.NaN;
				ftssParam.jerk_z_total_av = Double.NaN;
				ftssParam.av_x_stand_start_mean= Double.NaN;
				ftssParam.av_x_sit_end_mean= Double.NaN;
				ftssParam.av_x_mid_stand_mean= Double.NaN;
				ftssParam.av_x_stand_start_std= Double.NaN;
				ftssParam.av_x_sit_end_std= Double.NaN;
				ftssParam.av_x_mid_stand_std= Double.NaN;

				ftssParam.h_angvel = Double.NaN;
				ftssParam.fmed_angvel = Double.NaN;
				ftssParam.sef_angvel = Double.NaN;

			} else {

				// gyroscope is available, so calculate FTSS/Gyroscope parameters
				
				// correct the offsets
				gyro_offsets = IMU_signals.getGyroOffsetsFtss(sensor);
				angularVelocities = IMU_signals.getAngularVelocitiesFtss(sensor, gyro_offsets, fs);

				/**
				 * Calculate FTSS parameters (time domain - gyro)
				 */
				ArrayList<Double> rms_av = new ArrayList<Double>();
				ArrayList<Double> rms_x_total_av = new ArrayList<Double>();
				ArrayList<Double> rms_y_total_av = new ArrayList<Double>();
				ArrayList<Double> rms_z_total_av = new ArrayList<Double>();

				double wx, wy, wz;

				// The gyro window reuses the accelerometer-derived events. When the accelerometer
				// is unavailable, these events are empty and get(0) throws into the catch.
				int start2 = torso_sts_events.stand_start.idxs.get(0);
				int end2 = torso_sts_events.sit_end.idxs.get(torso_sts_events.sit_end.idxs.size()-1);
				for(int i = start2; i < end2; i++) {
					wx = angularVelocities.gyroX.get(i).doubleValue();
					wy = angularVelocities.gyroY.get(i).doubleValue();
					wz = angularVelocities.gyroZ.get(i).doubleValue();
					rms_av.add(Math.sqrt(wx*wx + wy*wy + wz*wz));
					rms_x_total_av.add(Math.sqrt(wx*wx));
					rms_y_total_av.add(Math.sqrt(wy*wy));
					rms_z_total_av.add(Math.sqrt(wz*wz));
				}

				//Compute and extract single sided power spectral densities
				double[] angularVelocities_X = new double[angularVelocities.gyroX.size()];
				double[] angularVelocities_Y = new double[angularVelocities.gyroY.size()];
				double[] angularVelocities_Z = new double[angularVelocities.gyroZ.size()];
				for(int i = 0; i < angularVelocities.gyroX.size(); i++) {
					angularVelocities_X[i] = angularVelocities.gyroX.get(i).doubleValue();
					angularVelocities_Y[i] = angularVelocities.gyroY.get(i).doubleValue();
					angularVelocities_Z[i] = angularVelocities.gyroZ.get(i).doubleValue();
				}
				double [] PSDOfReadingsX = AlgorithmUtils.psd(angularVelocities_X, fs);
				double [] PSDOfReadingsY = AlgorithmUtils.psd(angularVelocities_Y, fs);
				double [] PSDOfReadingsZ = AlgorithmUtils.psd(angularVelocities_Z, fs);

				IMU_signals.PSD_signals psd_signals = new IMU_signals.PSD_signals();
				double [] freqX = AlgorithmUtils.getPsdFreq(PSDOfReadingsX, fs);
				double [] freqY = AlgorithmUtils.getPsdFreq(PSDOfReadingsY, fs);
				double [] freqZ = AlgorithmUtils.getPsdFreq(PSDOfReadingsZ, fs);

				psd_signals.freq_X = freqX;
				psd_signals.freq_Y = freqY;
				psd_signals.freq_Z = freqZ;
				psd_signals.psd_X = PSDOfReadingsX;
				psd_signals.psd_Y = PSDOfReadingsY;
				psd_signals.psd_Z = PSDOfReadingsZ;
				double h_angvel = AlgorithmUtils.getSpectralEntropy(participant, psd_signals, context); 
				double fmed_angvel = AlgorithmUtils.getMedianFrequency(participant, psd_signals, context);
				double sef_angvel = AlgorithmUtils.getSpectralEdgeFrequency(participant, psd_signals, context);

				//updating FTSS parameters
				ftssParam.rms_av = AlgorithmUtils.getDoubleArrayMean(rms_av);
				ftssParam.rms_x_total_av = AlgorithmUtils.getDoubleArrayMean(rms_x_total_av);
				ftssParam.rms_y_total_av = AlgorithmUtils.getDoubleArrayMean(rms_y_total_av);
				ftssParam.rms_z_total_av = AlgorithmUtils.getDoubleArrayMean(rms_z_total_av);
				ftssParam.jerk_x_total_av = AlgorithmUtils.getJerk(rms_x_total_av);
				ftssParam.jerk_y_total_av = AlgorithmUtils.getJerk(rms_y_total_av);
				ftssParam.jerk_z_total_av = AlgorithmUtils.getJerk(rms_z_total_av);
				ftssParam.av_x_stand_start_mean = AlgorithmUtils.getDoubleArrayAbsMean(AlgorithmUtils.get_angular_velocity_timepoint(angularVelocities_X, torso_sts_events.stand_start.idxs));
				ftssParam.av_x_sit_end_mean = AlgorithmUtils.getDoubleArrayAbsMean(AlgorithmUtils.get_angular_velocity_timepoint(angularVelocities_X, torso_sts_events.sit_end.idxs));
				ftssParam.av_x_mid_stand_mean = AlgorithmUtils.getDoubleArrayAbsMean(AlgorithmUtils.get_angular_velocity_timepoint(angularVelocities_X, torso_sts_events.mid_stand.idxs));
				ftssParam.av_x_stand_start_std = AlgorithmUtils.getStandardDeviation(AlgorithmUtils.getAbsArray(AlgorithmUtils.get_angular_velocity_timepoint(angularVelocities_X, torso_sts_events.stand_start.idxs)));
				ftssParam.av_x_sit_end_std = AlgorithmUtils.getStandardDeviation(AlgorithmUtils.getAbsArray(AlgorithmUtils.get_angular_velocity_timepoint(angularVelocities_X, torso_sts_events.sit_end.idxs)));
				ftssParam.av_x_mid_stand_std = AlgorithmUtils.getStandardDeviation(AlgorithmUtils.getAbsArray(AlgorithmUtils.get_angular_velocity_timepoint(angularVelocities_X, torso_sts_events.mid_stand.idxs)));

				ftssParam.h_angvel = h_angvel;
				ftssParam.fmed_angvel = fmed_angvel;
				ftssParam.sef_angvel = sef_angvel;
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception calculating FTSS parameters in getFtssTorsoParameters  " + e.toString());
			Utils.appendErrorLog(TAG, "Exception calculating FTSS parameters in getFtssTorsoParameters");
		}

		return ftssParam;
	}


	/**
	 * Gives the worst participant parameters
	 * @param context of the Android application
	 * @param participant participant whose gender selects the population values
	 * @param ftssParam Parameters of the current Test instance
	 * @param paramsModel FTSS parameters data model
	 */
	public static ArrayList<EvaluatedParameter> getWorstParameters(Context context, IParticipant participant, FtssParameters ftssParam, FtssParamsDataModel paramsModel) {

		// Load population mean and standard deviation parameters
		setupFtssModels(participant, context, meanDataModel, paramsModel, true);

		return getWorstParameters(context, ftssParam, ftssParamPopulationMean, ftssParamPopulationStdDev);
	}

	public static void setupFtssModels(IParticipant participant, Context context, FtssMeanDataModel meanDataModel, FtssParamsDataModel paramsModel, boolean setDefault) {
		try {
			// This reassigns only the parameter, so the static meanDataModel field stays null. The
			// population statics are left unchanged when the participant is null or the gender is
			// neither MALE nor FEMALE.
			if (meanDataModel == null) {
				meanDataModel = FtssMeanDataModel.getInstance(context);
			}

			if (participant != null) {
				participant.getAge();
				Gender gender = participant.getGender();

				if (gender == Gender.MALE) 
				{
					// Load ftss population parameters for male participants
					ftssParamPopulationMean = meanDataModel.getFtssParamMeanM();
					ftssParamPopulationStdDev = meanDataModel.getFtssParamStdDevM();
				} else if (gender == Gender.FEMALE) 
				{
					// Load ftss population parameters for female participants
					ftssParamPopulationMean = meanDataModel.getFtssParamMeanF();
					ftssParamPopulationStdDev = meanDataModel.getFtssParamStdDevF();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception in setting up FTSS mean data models" + e.toString(), e);
			Utils.appendErrorLog(TAG, "Exception in setting up FTSS mean data models");
			Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Evaluates the current test parameters against the population values and
	 * sorts the result by absolute deviance, largest first.
	 * @param context of the Android application
	 * @param ftssParam Parameters of the current Test instance
	 * @param matlabValues Population mean parameters
	 * @param matlabStandardDeviationValues Population std deviation parameters
	 */
	public static ArrayList<EvaluatedParameter> getWorstParameters(Context context, FtssParameters ftssParam, FtssParameters matlabValues, FtssParameters matlabStandardDeviationValues) {

		ArrayList<EvaluatedParameter> evaluatedParameters = new ArrayList<EvaluatedParameter>(5);

		String[] parameterKeys;
		String[] description;

		String[] parameterDefinitionList;
		String[] parameterInterpretationList;
		String[] unitNameList;

		paramDataModel = FtssParamsDataModel.getInstance(context);
		parameterKeys = paramDataModel.getParameterKeys();
		description = paramDataModel.getDescriptionList();
		parameterDefinitionList = paramDataModel.getParameterDefinitionList();
		parameterInterpretationList = paramDataModel.getParameterInterpretationList();
		unitNameList = paramDataModel.getUnitsList();

		// The parameter arrays from FtssParamsDataModel are indexed in parallel, so they must all
		// have at least as many entries as the parameter keys.
		for (int i = 0; i < parameterKeys.length; i++) {
			if (parameterKeys[i].equals("fallsriskestimate") 
					|| parameterKeys[i].equals("combinedfallsestimate") 
					|| parameterKeys[i].equals("ftss_score")
					|| parameterKeys[i].equals("clinicalfallsestimate")
					) {
				continue;
			}
			EvaluatedParameter evaluateFtssParam = new EvaluatedParameter();
			Log.d(TAG, "Worst field: " + parameterKeys[i]);
			evaluateFtssParam.name = parameterKeys[i].trim();
			evaluateFtssParam.description = description[i];
			evaluateFtssParam.definition = parameterDefinitionList[i];
			evaluateFtssParam.interpretation = parameterInterpretationList[i];
			evaluateFtssParam.units = unitNameList[i].trim();
			evaluateFtssParam.value = FtssParameterMapper.getValueWithKeyName(parameterKeys[i], ftssParam);
			evaluateFtssParam.populationMean = FtssParameterMapper.getValueWithKeyName(parameterKeys[i], matlabValues);
			evaluateFtssParam.populationStdDev = FtssParameterMapper.getValueWithKeyName(parameterKeys[i], matlabStandardDeviationValues);
			evaluateFtssParam.deviance = (evaluateFtssParam.value - evaluateFtssParam.populationMean) / evaluateFtssParam.populationMean * 100.0;
			evaluatedParameters.add(evaluateFtssParam);
		}

		/**
		 * Bubble sort by descending absolute deviance
		 */
		for (int i = 0; i < evaluatedParameters.size(); i++) {
			for (int j = 0; j < evaluatedParameters.size()-1-i; j++) {
				if (Math.abs(evaluatedParameters.get(j).deviance) < Math.abs(evaluatedParameters.get(j+1).deviance)) {

					// Swap fields
					String tempStr = evaluatedParameters.get(j).name;
					evaluatedParameters.get(j).name = evaluatedParameters.get(j+1).name;
					evaluatedParameters.get(j+1).name = tempStr;
					
					tempStr = evaluatedParameters.get(j).description;
					evaluatedParameters.get(j).description = evaluatedParameters.get(j+1).description;
					evaluatedParameters.get(j+1).description = tempStr;

					tempStr = evaluatedParameters.get(j).definition;
					evaluatedParameters.get(j).definition = evaluatedParameters.get(j+1).definition; 
					evaluatedParameters.get(j+1).definition = tempStr; 

					tempStr = evaluatedParameters.get(j).interpretation;
					evaluatedParameters.get(j).interpretation = evaluatedParameters.get(j+1).interpretation;
					evaluatedParameters.get(j+1).interpretation = tempStr;

					double tempDouble = evaluatedParameters.get(j).value;
					evaluatedParameters.get(j).value = evaluatedParameters.get(j+1).value;
					evaluatedParameters.get(j+1).value = tempDouble;

					tempDouble = evaluatedParameters.get(j).populationMean;
					evaluatedParameters.get(j).populationMean = evaluatedParameters.get(j+1).populationMean;
					evaluatedParameters.get(j+1).populationMean = tempDouble;

					tempDouble = evaluatedParameters.get(j).populationStdDev;
					evaluatedParameters.get(j).populationStdDev = evaluatedParameters.get(j+1).populationStdDev;
					evaluatedParameters.get(j+1).populationStdDev = tempDouble;

					tempDouble = evaluatedParameters.get(j).deviance;
					evaluatedParameters.get(j).deviance = evaluatedParameters.get(j+1).deviance;
					evaluatedParameters.get(j+1).deviance = tempDouble;

					tempStr = evaluatedParameters.get(j).units;
					evaluatedParameters.get(j).units = evaluatedParameters.get(j+1).units; 
					evaluatedParameters.get(j+1).units = tempStr;
				}
			}
		}

		return evaluatedParameters;
	}

	/**
	 * This method should only be for evaluating population parameters to themselves
	 * 
	 * i.e., population mean parameters to population standard deviation values.
	 * 
	 * @param context the App context 
	 * @param participant bio metric information
	 * @param balanceParameters
	 * @param maleBalanceParameters
	 * @return Population parameters mean and standard deviation
	 */
	public static ArrayList<EvaluatedParameter> getPopulationEvaluatedParameters(Context context, IParticipant participant, BalanceParameters balanceParameters, BalanceParameters maleBalanceParameters) {
		FtssParameters populationMean = ftssParamPopulationMean;
		FtssParameters populationStdDev = ftssParamPopulationStdDev;

		ArrayList<EvaluatedParameter> evaluatedParameters = new ArrayList<EvaluatedParameter>();

		paramDataModel = FtssParamsDataModel.getInstance(context);
		fieldList = paramDataModel.getParameterKeys();
		parameterDesc = paramDataModel.getDescriptionList();

		for (int i = 0; i < fieldList.length; i++) {
			// The key compared here is "fallriskestimate", while the other lists use
			// "fallsriskestimate". fieldList and parameterDesc are loaded from the parameter
			// data model.
			if(fieldList[i].equals("fallriskestimate") 
					|| fieldList[i].equals("combinedfallsestimate") 
					|| fieldList[i].equals("ftss_score")
					|| fieldList[i].equals("clinicalfallsestimate")
					) {
				continue;
			}
			EvaluatedParameter evaluatedParam = new EvaluatedParameter();
			evaluatedParam.name = fieldList[i].trim();
			evaluatedParam.description = parameterDesc[i];
			evaluatedParam.populationMean = populationMean.getParameterValue(evaluatedParam.name);
			evaluatedParam.populationStdDev = populationStdDev.getParameterValue(evaluatedParam.name);

			evaluatedParameters.add(evaluatedParam); 
		}

		return evaluatedParameters;
	}


	/**
	 * Calculate FTSS score with given FTSS parameters
	 * @param context Android App context
	 * @param participant patient for which FTSS score must be calculated
	 * @param ftssParam Participant's calculated FTSS parameters
	 * @param paramsModel FTSS parameters data model
	 * 
	 * @return FTSS score, NaN if the parameters are null
	 */
	public static double calculateFtssScore(Context context, IParticipant participant, FtssParameters ftssParam, FtssParamsDataModel paramsModel) {
		double ftssScore = Double.NaN;

		if (ftssParam != null) {
			// Load population mean and standard deviation parameters
			setupFtssModels(participant, context, meanDataModel, paramsModel, true); 
			ftssScore = getFtssScore(context, ftssParam, ftssParamPopulationMean, ftssParamPopulationStdDev);

			if (DEBUG) {
				Log.i("FTSS score", "Memory Used (in createFtssParameters before gc()) : " + AlgorithmUtils.getUsedMemorySize());
			}
			if (DEBUG) {
				Log.i("FTSS score", "Memory Used (in createFtssParameters) after gc() : " + AlgorithmUtils.getUsedMemorySize());
			}
		} else {
			// Invalid or null FTSS parameters passed
			Log.e("FTSS score", "FTSS parameters are null. Cannot calculate FTSS score");
			Utils.appendLog("FTSS score", "FTSS parameters are null. Cannot calculate FTSS score");
		}

		return ftssScore;
	}

	/**
	 * Sets the percentage deviance of the parameter from its population mean and adds it
	 * to the list when its value lies outside population mean +/- the given number of
	 * standard deviations.
	 */
	private static void checkVariableDeviance(ArrayList<EvaluatedParameter> evaluatedParameters, EvaluatedParameter evaluatedParam, int stdDevCutoff) {
		// For example, a mean of 10, a std dev of 2 and a cutoff of 2 give a band of 6 to 14. A
		// value of 15 gives a deviance of (15 - 10) / 10 * 100 = 50%. A population mean of 0 makes
		// the deviance infinite or NaN.
		double upperCutoff = evaluatedParam.populationMean + evaluatedParam.populationStdDev * stdDevCutoff;
		double lowerCutoff = evaluatedParam.populationMean - stdDevCutoff * evaluatedParam.populationStdDev;
		evaluatedParam.deviance = (evaluatedParam.value - evaluatedParam.populationMean) / evaluatedParam.populationMean * 100.0;
		Log.d(TAG, "Worst Params Evaluation" + evaluatedParam.name + " value:" + evaluatedParam.value + " deviance value:"
				+ evaluatedParam.deviance + "upper " + upperCutoff + " lower: " + lowerCutoff);
		if (evaluatedParam.value > upperCutoff || evaluatedParam.value < lowerCutoff) {
			Log.d(TAG, "Worst Params are: " + evaluatedParam.name);
			evaluatedParameters.add(evaluatedParam);
		}
	}

	/**
	 * Calculates FTSS score as the average category score of the key FTSS parameters.
	 * Falls back to the total time based score when the average is NaN.
	 * 
	 * @param context of the Android application
	 * @param ftssParam Parameters of the current Test instance
	 * @param matlabValues Population mean parameters
	 * @param matlabStandardDeviationValues Population std deviation parameters
	 */
	public static double getFtssScore(Context context, FtssParameters ftssParam, FtssParameters matlabValues, FtssParameters matlabStandardDeviationValues) {
		double ftssScoreDefault = Double.NaN;
		double ftssScore = Double.NaN;

		ArrayList<EvaluatedParameter> ftssParams = new ArrayList<EvaluatedParameter>(0);
		// Total time parameter, used to derive the fallback score
		EvaluatedParameter totalTimeParam = new EvaluatedParameter();

		try {

			String[] parameterKeys;
			String[] description;
			String[] parameterDefinitionList;
			String[] parameterResultsCategory;
			String[] parameterType;
			String[] unitNameList;
			double parameterCategoryScore;
			double ftss_time = Double.NaN;

			paramDataModel = FtssParamsDataModel.getInstance(context);
			parameterKeys = paramDataModel.getParameterKeys();
			description = paramDataModel.getDescriptionList();
			parameterDefinitionList = paramDataModel.getParameterDefinitionList();

			parameterResultsCategory = paramDataModel.getResultsCategory();
			parameterType = paramDataModel.getParameterType();
			unitNameList = paramDataModel.getUnitsList();

			for (int i = 0; i < parameterResultsCategory.length; i++) {
				EvaluatedParameter evaluatedParam = new EvaluatedParameter();

				if (parameterKeys[i].equals("ftss_score") 
						|| parameterKeys[i].equals("fallsriskestimate") 
						|| parameterKeys[i].equals("clinicalfallsestimate")
						|| parameterKeys[i].equals("combinedfallsestimate"))
				{
					continue;
				}
				//populate evaluatedParam items
				evaluatedParam.name = parameterKeys[i].trim();
				evaluatedParam.description = description[i];
				evaluatedParam.definition = parameterDefinitionList[i];
				evaluatedParam.units = unitNameList[i].trim();
				evaluatedParam.value = FtssParameterMapper.getValueWithKeyName(evaluatedParam.name, ftssParam);
				evaluatedParam.populationMean = FtssParameterMapper.getValueWithKeyName(evaluatedParam.name, matlabValues);
				evaluatedParam.populationStdDev = FtssParameterMapper.getValueWithKeyName(evaluatedParam.name, matlabStandardDeviationValues);
				evaluatedParam.parameterResultsCategory = parameterResultsCategory[i];
				evaluatedParam.parameterType = parameterType[i];
				parameterCategoryScore = AlgorithmUtils.getParameterScore(evaluatedParam);
				evaluatedParam.parameterCategoryScore = parameterCategoryScore;

				if (evaluatedParam.name.equals("ftss_time")) {
					// ftss_time gives the total time taken to finish the test
					ftss_time = evaluatedParam.value;
				}

				// The totaltime category score, times 100, is kept as the fallback score in case
				// the averaged score turns out to be NaN.
				if (evaluatedParam.name.equals("totaltime")) {
					ftssParams.add(evaluatedParam);
					ftssScoreDefault = parameterCategoryScore * 100;
					totalTimeParam = evaluatedParam;
				}

				if (evaluatedParam.name.equals("meanssstime")) {
					ftssParams.add(evaluatedParam);
				} 

				if (evaluatedParam.name.equals("meanstandtime")) {
					ftssParams.add(evaluatedParam);
				}

				if (evaluatedParam.name.equals("cv_standtime")) {
					ftssParams.add(evaluatedParam);
				}

				if (evaluatedParam.name.equals("meansittime")) {
					ftssParams.add(evaluatedParam);
				}

				if (Constants.getSensorLocation().equals(Constants.SENSORLOCATION.TORSO)) {
					// For torso sensor placement
					if (evaluatedParam.name.equals("rms_acc")) {
						ftssParams.add(evaluatedParam);
					}

					if (evaluatedParam.name.equals("rms_av")) {
						ftssParams.add(evaluatedParam);
					}
				}
			}

			// When totaltime gave no score, the fallback is recomputed by scoring ftss_time with
			// the totaltime parameter's settings. If no totaltime key exists, totalTimeParam is an
			// empty EvaluatedParameter.
			if (Double.isNaN(ftssScoreDefault)) {
				// No usable total time score, derive one from ftss_time
				totalTimeParam.value = ftss_time;
				ftssScoreDefault = AlgorithmUtils.getParameterScore(totalTimeParam) * 100;
			}

			// Overall score is the average of the valid parameter category scores
			double totalFtssScore = 0.0;
			// NaN category scores are excluded from both the sum and the count. For example,
			// scores 0.5, NaN and 0.7 give 1.2 / 2 * 100 = 60. If all scores are NaN, the result
			// is 0 / 0, which is NaN and triggers the fallback.
			double validFtssParamsCount = ftssParams.size();

			for (EvaluatedParameter ftssParam2 : ftssParams) {
				if (Double.isNaN(ftssParam2.parameterCategoryScore)) {
					validFtssParamsCount -= 1;
				} else {
					totalFtssScore += ftssParam2.parameterCategoryScore;
				}
			}

			ftssScore = totalFtssScore/validFtssParamsCount * 100;

		} catch (Exception e) {
			Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
			Utils.appendErrorLog(TAG, "Exception in calculating FTSS score");
			Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
			return ftssScore;
		}

		// A NaN average is replaced by the totaltime-based default, which may itself be NaN.
		if (Double.isNaN(ftssScore)) {
			try {
				Log.e(TAG, "FTSS score is NaN: Corrected FTSS score: " + ftssScoreDefault);
				Utils.appendErrorLog("FtssScore", "FTSS score is NaN: Corrected FTSS score: " + ftssScoreDefault);
			} catch (Exception ex) {
				Log.e(TAG, "Exception: " + Log.getStackTraceString(ex));
				Utils.appendErrorLog(TAG, "Exception in calculating FTSS score");
				Utils.appendErrorLog(TAG, Log.getStackTraceString(ex));
			}
			return ftssScoreDefault;
		}

		return ftssScore; 
	}

	/**
	 * This checks the Test data for low movement or unstable signals.
	 * @param context of the Android application
	 * @param acceleration_signals Acceleration signals from IMU sensors
	 * @return true if a low movement or unstable signal is detected
	 */
	public static boolean signalValidityChecks(Context context, IMU_signals.Acceleration_signals acceleration_signals) throws MathException {
		boolean unstable = false;

		try {
			// calculate warnings based on Z-acceleration values
			double sit_accz_mean = AlgorithmUtils.getDoubleArrayAbsMean(acceleration_signals.accelZ);
			double sit_accz_std = AlgorithmUtils.getStandardDeviation(acceleration_signals.accelZ);

			// Low movement needs both a small mean and a small std dev of |accZ|. A high mean
			// alone is enough to flag the signal as unstable.
			if(sit_accz_mean < Constants.minAccZ_th && sit_accz_std < Constants.minAccZ_std) {
				// If signal is below normal range
				unstable = true;
				Log.i("FTSS", "Low movement signal detected: signal below normal range");
				Utils.appendLog("FTSS", "Low movement signal detected: signal below normal range");
			} else if(sit_accz_mean > Constants.maxAccZ_th) {
				// If signal is above normal range
				unstable = true;
				Log.i("FTSS", "Unstable signal detected: signal above normal range");
				Utils.appendLog("FTSS", "Unstable signal detected: signal above normal range");
			}

		} catch (Exception exc) {
			Log.e(TAG, "Exception in calculating signal validity" + exc.toString(), exc);
			Utils.appendErrorLog(TAG, "Exception in calculating signal validity");
			Utils.appendErrorLog(TAG, Log.getStackTraceString(exc));
		}

		return unstable;
	}

	/**
	 * Checks the smartphone orientation using the mean Y-axis acceleration.
	 * @param sensor
	 * @return true for the internal sensor when the absolute mean Y-axis acceleration is below the gravity threshold
	 */
	public static boolean checkOrientation(SensorData sensor) {
		boolean orientation = false;
		IMU_signals.AccelOffsets acc_offsets = new IMU_signals.AccelOffsets();

		if(!Constants.EXTERNALSENSOR) {
			acc_offsets.accelX = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(sensor.accelX));
			acc_offsets.accelY = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(sensor.accelY));
			acc_offsets.accelZ = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(sensor.accelZ));

			// True when gravity is mostly off the Y axis. This is always false for an external
			// sensor, and the X and Z means are computed but not used in the decision.
			if(Math.abs(acc_offsets.accelY) < Constants.ftssGravityTh) {
				return true;
			}
		}

		return orientation;
	}

	/**
	 * Obtains the Sit to stand events from the Torso Acceleration signals
	 * @param acceleration_signals The acceleration signals from IMU
	 * @param torso_sts_thresholds Thresholds for this measurement
	 * @return Torso Sit to Stand events
	 */
	public static SitToStandEvents getTorsoEvents (IMU_signals.Acceleration_signals acceleration_signals, Thresholds torso_sts_thresholds) {

		SitToStandEvents torso_sts_events = new SitToStandEvents();
		int N_peaks_max, minima_N_max;

		try {
			// Invert the vertical axis when the signal is negatively skewed
			double sign = 1.0;
			if(AlgorithmUtils.getSkewness(acceleration_signals.accelZ) < 0.0) {
				sign = -1.0;
			} else {
				sign = 1.0;
			}

			for(int i=0; i<acceleration_signals.accelZ.size(); i++) {
				// This flips accelZ in place inside the caller's Acceleration_signals. Everything
				// computed from accelZ afterwards, including rms and PSD in
				// getFtssTorsoParameters, sees the sign-corrected signal.
				acceleration_signals.accelZ.set(i, sign * acceleration_signals.accelZ.get(i)); 
			}

			double th1 = torso_sts_thresholds.th1;
			Peaks peaks = getPeaks(acceleration_signals.accelZ, th1);

			N_peaks_max = peaks.maxIdxs.size();
			minima_N_max = peaks.minIdxs.size();

			int NQ_peak = Math.min(N_peaks_max, minima_N_max);

			int LL = acceleration_signals.accelZ.size();

			// Events are built only with at least N_STS + 1 maxima and minima, and with no more
			// than max_peaks pairs. Otherwise an empty SitToStandEvents is returned.
			if(peaks.maxIdxs.size()>0 && peaks.minIdxs.size()>0 && N_peaks_max>Constants.N_STS && minima_N_max>Constants.N_STS && NQ_peak<=Constants.max_peaks) {

				torso_sts_events = getTorsoSitToStandEvents(peaks, torso_sts_thresholds, acceleration_signals.time, LL, N_peaks_max, minima_N_max, NQ_peak);

			}

		} catch (Exception e) {
			Log.e(TAG, "Exception calculating getTorsoEvents events" + e.toString());
			Utils.appendErrorLog(TAG, "getTorsoEvents: Exception calculating torso events");
		}

		return torso_sts_events;
	}

	/**
	 * Calculates Torso Sit to Stand events
	 * @param peaks Peaks
	 * @param torso_sts_thresholds Thresholds 
	 * @param time sample times
	 * @param L signal length
	 * @param N_peaks_max number of maxima
	 * @param minima_N_max number of minima
	 * @param NQ_peak smaller of the two peak counts
	 * @return Torso Sit to Stand events
	 */
	public static SitToStandEvents getTorsoSitToStandEvents(Peaks peaks, Thresholds torso_sts_thresholds,	ArrayList<Double> time, int L, int N_peaks_max, int minima_N_max, int NQ_peak) {		
		SitToStandEvents torso_sts_events = new SitToStandEvents();

		try {
			// Cut out peaks near the start and end of the signal

			if(peaks.maxIdxs.get(0) < torso_sts_thresholds.th4) {
				peaks.maxMags.remove(0);
				peaks.maxIdxs.remove(0);
				N_peaks_max = peaks.maxMags.size();
			}

			if(peaks.minIdxs.get(0) < torso_sts_thresholds.th4) {
				peaks.minMags.remove(0);
				peaks.minIdxs.remove(0);
				minima_N_max = peaks.minMags.size();
			}

			// The sequence must start with a maximum, so a leading minimum that comes before the
			// first maximum is discarded.
			if(peaks.maxIdxs.get(0) > peaks.minIdxs.get(0)) {
				peaks.minMags.remove(0);
				peaks.minIdxs.remove(0);
				minima_N_max = peaks.minMags.size();
			}

			// Any minimum lying within th4 samples (t3 * fs) of the signal end is dropped.
			if(L - peaks.minIdxs.get(minima_N_max-1) < torso_sts_thresholds.th4) {
				peaks.minMags.remove(minima_N_max-1);
				peaks.minIdxs.remove(minima_N_max-1);
				minima_N_max = peaks.minMags.size();
			}

			// The last maximum is excluded from the count used below
			N_peaks_max--;
			if(L - peaks.maxIdxs.get(N_peaks_max) > torso_sts_thresholds.th4) {
				// remove last min
				peaks.minMags.remove(minima_N_max-1);
				peaks.minIdxs.remove(minima_N_max-1);
				minima_N_max = peaks.minMags.size();
			}

			SignalEvents stand_start_temp = new SignalEvents();
			SignalEvents mid_stand_temp = new SignalEvents();
			SignalEvents sit_end_temp = new SignalEvents();

			int i1 = 0, i2 = 0; 

			for (int i=0; i<NQ_peak-1; i++) {
				// Accept a maximum-minimum-maximum sequence whose consecutive peaks are more than t1 seconds apart
				if(!(i1 >= N_peaks_max || i2 >= minima_N_max)) {

					// The spacing is that of the candidate's peaks; the last candidate's minimum has no
					// later one (the trimming above drops it).
					if(peaks.maxIdxs.get(i1) < peaks.minIdxs.get(i2)
							&& peaks.minIdxs.get(i2) < peaks.maxIdxs.get(i1+1) 
									&& (peaks.maxIdxs.get(i1+1) - peaks.maxIdxs.get(i1)) > torso_sts_thresholds.t1*fs 
									&& (i2+1 >= minima_N_max || (peaks.minIdxs.get(i2+1) - peaks.minIdxs.get(i2)) > torso_sts_thresholds.t1*fs)) {

						stand_start_temp.idxs.add(peaks.maxIdxs.get(i1));
						stand_start_temp.mags.add(peaks.maxMags.get(i1));
						mid_stand_temp.idxs.add(peaks.minIdxs.get(i2));
						mid_stand_temp.mags.add(peaks.minMags.get(i2));
						sit_end_temp.idxs.add(peaks.maxIdxs.get(i1+1));
						sit_end_temp.mags.add(peaks.maxMags.get(i1+1));

						i1 = i1 + 2;
						i2 = i2 + 2;

					} else {
						i1++;
						i2++;
					} //if

				} //if: i1

			} //for: i

			for (int i=0; i<stand_start_temp.idxs.size(); i++) {
				stand_start_temp.times.add(time.get(stand_start_temp.idxs.get(i)));
			}

			for (int i=0; i<mid_stand_temp.idxs.size(); i++) {
				mid_stand_temp.times.add(time.get(mid_stand_temp.idxs.get(i)));
			}

			for (int i=0; i<sit_end_temp.idxs.size(); i++) {
				sit_end_temp.times.add(time.get(sit_end_temp.idxs.get(i)));
			}


			// Remove erroneous peaks
			if(stand_start_temp.idxs.size()>torso_sts_thresholds.N_STS) {
				stand_start_temp = removeErroneousPeaks(stand_start_temp, torso_sts_thresholds.t2);
			}
			if(mid_stand_temp.idxs.size()>torso_sts_thresholds.N_STS) {
				mid_stand_temp = removeErroneousPeaks(mid_stand_temp, torso_sts_thresholds.t2);
			}
			if(mid_stand_temp.idxs.size()>torso_sts_thresholds.N_STS) {
				mid_stand_temp = removeErroneousPeaks(mid_stand_temp, torso_sts_thresholds.t2);
			}
			if(sit_end_temp.idxs.size()>torso_sts_thresholds.N_STS) {
				sit_end_temp = removeErroneousPeaks(sit_end_temp, torso_sts_thresholds.t2);
			}

			// See if enough maxima and minima are found.
			int lenMax = peaks.maxIdxs.size();
			int lenMin = peaks.minIdxs.size();
			Math.min(lenMax, lenMin);

			if(lenMax < torso_sts_thresholds.STS_total) {
				Log.e(TAG, "Missing positive peaks");
			}

			if(lenMin < torso_sts_thresholds.STS_total) {
				Log.e(TAG, "Missing negative peaks");
			}

			torso_sts_events.mid_stand = mid_stand_temp;
			torso_sts_events.stand_start = stand_start_temp;
			// Stand end and sit start are both taken as the mid-stand minimum, so stand_time plus
			// sit_time equals sit_stand_sit_time for each repetition.
			torso_sts_events.stand_end = mid_stand_temp;
			torso_sts_events.sit_start = mid_stand_temp;
			torso_sts_events.sit_end = sit_end_temp;

			torso_sts_events.sit_stand_sit_time = new SignalEvents();
			torso_sts_events.stand_time = new SignalEvents();
			torso_sts_events.sit_time = new SignalEvents();

			// Compute some parameters
			for (int j=0; j<torso_sts_events.sit_start.idxs.size(); j++) {
				torso_sts_events.sit_stand_sit_time.times.add(torso_sts_events.sit_end.times.get(j) - torso_sts_events.stand_start.times.get(j));
				torso_sts_events.stand_time.times.add(torso_sts_events.stand_end.times.get(j) - torso_sts_events.stand_start.times.get(j));
				torso_sts_events.sit_time.times.add(torso_sts_events.sit_end.times.get(j) - torso_sts_events.sit_start.times.get(j));
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception in getTorsoSitToStandEvents" + e.toString());
			Utils.appendErrorLog(TAG, "getTorsoEvents: Exception calculating torso sit to stand events");
		}

		return torso_sts_events;
	}

	/**
	 * Finds alternating maxima and minima in the signal. A maximum is accepted once the
	 * signal falls th1 below it, a minimum once the signal rises th1 above it.
	 * @param signal signal values
	 * @param th1 peak threshold
	 * @return found peaks
	 */
	public static Peaks getPeaks(ArrayList<Double> signal, double th1) {

		Peaks peaks = new Peaks();

		try {
			boolean lookingForMaxima = true; // true while looking for a maximum, false while looking for a minimum
			double maxima = Double.NEGATIVE_INFINITY;
			double minima = Double.POSITIVE_INFINITY;
			int maxp_i = 0; // max position
			int minp_i = 0; // min position

			// iterate over the values
			for (int i=0; i<signal.size(); i++) {

				// The else-if means one sample cannot update both the running maximum and the
				// running minimum. After a reset, the first sample only moves the maximum.
				if(signal.get(i) > maxima) {
					maxima = signal.get(i);
					maxp_i = i;
				} else if(signal.get(i) < minima) {
					minima = signal.get(i);
					minp_i = i;
				}

				if(lookingForMaxima) {
					// A maximum is confirmed only after the signal has dropped more than th1 below
					// it. The minimum search then restarts from the current sample, so maxima and
					// minima always alternate, starting with a maximum.
					if(signal.get(i) < maxima-th1) {
						// maximum found
						peaks.maxMags.add(maxima);
						peaks.maxIdxs.add(maxp_i);

						minima = signal.get(i);
						minp_i = i;
						lookingForMaxima = false;
					}
				} else if(signal.get(i) > minima+th1) {
					// minimum found
					peaks.minMags.add(minima);
					peaks.minIdxs.add(minp_i);

					maxima = signal.get(i);
					maxp_i = i;
					lookingForMaxima = true;
				}
			}  // for

		} catch (Exception e) {			
			Log.e(TAG, "Exception calculating peak events" + e.toString());
			Utils.appendErrorLog(TAG, "getPeaks: Exception calculating peak events");
			Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
			Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
		}

		return peaks;
	}

	/**
	 * Obtains thresholds 
	 * @param acceleration_signals
	 * @param samplePeriodAccel
	 * @return Thresholds
	 */
	public static Thresholds getTorsoThresholds(IMU_signals.Acceleration_signals acceleration_signals, double samplePeriodAccel) {
		Thresholds torsoThresholds = new Thresholds();

		try {
			torsoThresholds.t1 = 0.80;			// minimum time between consecutive maxima/minima
			torsoThresholds.t2 = 1.00;			// minimum distance between peaks
			torsoThresholds.t3 = 1.20;			// time margin at start and end of the signal
			// The peak threshold scales with the mean absolute z-acceleration, so it adapts to the
			// signal's amplitude.
			torsoThresholds.th1 = 1.20f * AlgorithmUtils.getDoubleArrayAbsMean(AlgorithmUtils.getNoNanArray(acceleration_signals.accelZ));	// peak threshold
			torsoThresholds.th2 = 0.30f * Math.abs(Collections.min(AlgorithmUtils.getNoNanArray(acceleration_signals.accelZ)));
			torsoThresholds.th3 = 0.90 * torsoThresholds.th1;	// magnitude threshold for z-acceleration

			// This is the time margin converted to samples using the static fs. It must be set
			// before this call; for example, 1.2 s at fs = 100 gives 120 samples.
			torsoThresholds.th4 = torsoThresholds.t3*fs;

		} catch (Exception e) {			
			Log.e(TAG, "Exception calculating thresholds" + e.toString());
			Utils.appendErrorLog(TAG, "getThresholds, Exception calculating thresholds");
		}

		return torsoThresholds;
	}

	/**
	 * Removes erroneous peaks of the SignalEvents: of two peaks closer than
	 * min_peak_dist, the one with the lower magnitude is removed.
	 * @param TEMP_peaks peak events
	 * @param min_peak_dist minimum distance between peaks
	 * @return the same peak events with the erroneous peaks removed
	 */
	public static SignalEvents removeErroneousPeaks(SignalEvents TEMP_peaks, double min_peak_dist) {
		// positions of peaks that are too close to the next peak
		ArrayList<Integer> closePeaks = new ArrayList<Integer>();

		// A list with one or no peaks has no close pairs and is returned unchanged.
		if(TEMP_peaks.idxs.size() > 0) {			
			for (int i=0; i<TEMP_peaks.idxs.size() - 1; i++) {
				// Distances are in sample indices and min_peak_dist in seconds, so it is scaled by fs.
				if(TEMP_peaks.idxs.get(i+1) - TEMP_peaks.idxs.get(i) < min_peak_dist*fs) {
					closePeaks.add(i);
				}
			}
		}

		ArrayList<Integer> rem = new ArrayList<Integer>();

		if(closePeaks.size() > 0) {
			// Of each close pair keep the peak with the higher magnitude
			for (int i=0; i<closePeaks.size(); i++) {
				int peak = closePeaks.get(i);
				// When the magnitudes are equal, the later peak (peak + 1) is the one removed.
				if(TEMP_peaks.mags.get(peak) < TEMP_peaks.mags.get(peak + 1)) {
					rem.add(peak);
				} else {
					rem.add(peak + 1);
				}
			}

			// Drop duplicate positions
			for (int i=rem.size()-1; i>0; i--) {
				if(rem.get(i).equals(rem.get(i-1))) {
					rem.remove(i);
				}
			}

			if(rem.size() > 0) {
				// Remove peaks, last first so positions stay valid
				for (int i=rem.size()-1; i>=0; i--) {
					int peak = rem.get(i);
					// rem holds int positions, so remove(int) deletes by position rather than by
					// value. Removing from the highest position down keeps the lower positions
					// valid.
					TEMP_peaks.mags.remove(peak);
					TEMP_peaks.idxs.remove(peak);
				}
			}
		}

		return TEMP_peaks;
	}

}
