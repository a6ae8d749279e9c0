/*
 * Turns recorded accelerometer and gyroscope samples into calibrated, low-pass filtered signals
 * for two test variants, Balance and Ftss. The offset methods average a recording per axis and
 * choose scale divisors by Constants.EXTERNALSENSOR. The signal methods read an offsets object
 * such as those return, then trim the ends of the raw lists, subtract bias where used and divide
 * by the scales, swap X and Y for the external sensor, filter each axis with the same coefficients
 * and attach timestamps. A failure inside a try block is logged, and the partly built result is
 * returned rather than thrown.
 */
package com.talvara.balance.algorithm;

import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.algorithm.utils.AlgorithmUtils;
import com.talvara.balance.entities.SensorData;
import com.talvara.balance.utils.Utils;

import java.util.ArrayList;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.RealMatrix;

public class IMU_signals
{
	
	//TODO check ka for each view
	
	public static String TAG = "IMU_signals";	
	/**
	 * Filled by the accelerometer offset methods: accelX..Z end up as the mean with gravity
	 * removed, and the accel_scale fields are divisors. The acceleration methods read only the
	 * scale fields; any field left unassigned stays 0.0.
	 */
	public static class AccelOffsets{
		double accelX,accelY,accelZ;
		double accel_scaleX, accel_scaleY, accel_scaleZ;
	} 
	
	/**
	 * The angular velocity methods subtract the bias fields from each raw gyro sample and divide
	 * by the scale fields. A scale that is never set stays 0.0, and dividing by it gives infinity
	 * or NaN, not an exception.
	 */
	public static class GyroOffsets{
		double gyroX,gyroY,gyroZ;
		double gyro_scaleX, gyro_scaleY, gyro_scaleZ;
	} 
	
	public static class AngularVelocities{
		/**
		 * The 90000 capacity only preallocates; the lists grow past it. The filter and time steps
		 * later point these fields at the lists those helpers return.
		 */
		public ArrayList<Double> gyroX = new ArrayList<Double>(90000);
		public ArrayList<Double> gyroY = new ArrayList<Double>(90000);
		public ArrayList<Double> gyroZ = new ArrayList<Double>(90000);
		public ArrayList<Double> time = new ArrayList<Double>(90000);
	} 
	
	public static class Acceleration_signals{
		public ArrayList<Double> accelX = new ArrayList<Double>(90000);
		public ArrayList<Double> accelY = new ArrayList<Double>(90000);
		public ArrayList<Double> accelZ = new ArrayList<Double>(90000);
		public ArrayList<Double> time = new ArrayList<Double>(90000);
	} 

	public static class PSD_signals{
		/**
		 * Each array starts as a single NaN, so an unfilled result reads as NaN instead of null.
		 */
		public double[] psd_X = {Double.NaN};
		public double[] psd_Y = {Double.NaN};
		public double[] psd_Z = {Double.NaN};
		public double[] freq_X = {Double.NaN};
		public double[] freq_Y = {Double.NaN};
		public double[] freq_Z = {Double.NaN};
	} 

	public static double fs;
	/**
	 * The angular velocity and acceleration methods take a parameter of the same name, which hides
	 * this field inside them.
	 */
	public static double samplePeriod;
	public static double fs_actual;

	//////compute bias in sensor and compute best axis for gravity based on the mean 
	public static AccelOffsets getAccelOffsetsBalance(SensorData accelT)
	{
		AccelOffsets accelOffsets = new AccelOffsets();		

		// With the internal sensor ka is 1, so the ka-scaled matrices below reduce to the
		// identity.
		double ka,g;
		if(Constants.EXTERNALSENSOR)
			ka = Constants.ka_balance;
		else
			ka = 1;
		g = Constants.g;
		try
		{
			//get accelerometer bias by averaging the readings when stationary
			accelOffsets.accelX = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(accelT.accelX));
			accelOffsets.accelY = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(accelT.accelY));
			accelOffsets.accelZ = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(accelT.accelZ));

			//create sensor to body frame transformation
			double[][] S;			
			if(Constants.EXTERNALSENSOR)
			{
				// This S swaps X and Y and flips Z; it is its own inverse, so S_inv below equals
				// S.
				S = new double[][]{{0,1,0},{1,0,0},{0,0,-1}};	
			}
			else
				S = new double[][]{{1,0,0},{0,1,0},{0,0,-1}} ;
				
			//create sensor noise compensation matrix
			double[][] N_mat = {{1,0,0},{0,1,0},{0,0,1}} ;
			RealMatrix N_mat_rm = new Array2DRowRealMatrix(N_mat);
			RealMatrix S_mat_rm = new Array2DRowRealMatrix(S);
			RealMatrix S_inv_mat_rm = S_mat_rm.inverse();
			// N is the identity, so this is the inverse of ka·I, which is I/ka; a ka of 0 would
			// make the matrix singular.
			RealMatrix N_mat_inv_rm = N_mat_rm.scalarMultiply(ka).inverse();
			// The product is S⁻¹/ka, mapping the sensor-frame mean into the body frame and undoing
			// ka; accel_actual, ka·S, maps the result back.
			RealMatrix g_transform_matrix = S_inv_mat_rm.multiply(N_mat_inv_rm);
			RealMatrix accel_actual = S_mat_rm.multiply(N_mat_rm.scalarMultiply(ka)); //transformation from sensor to body
			
			double acc_bias_arr[] = {accelOffsets.accelX,accelOffsets.accelY,accelOffsets.accelZ};
			RealMatrix meancal_rm = new Array2DRowRealMatrix(acc_bias_arr);
			// Example with the internal sensor (ka = 1, S = diag(1, 1, -1)): a mean of (0.1, 0.2,
			// -9.9) becomes gravityG = (0.1, 0.2, 9.9).
			double[] gravityG = g_transform_matrix.multiply(meancal_rm).getColumn(0);

			//get maximum element of the acceleration data
			double max = gravityG[0];
			int max_index = 0;
			
			// The loop keeps the largest signed component, not the largest magnitude, so when all
			// three are negative the one closest to zero is chosen; ties keep the lower index.
			for(int i=1; i<gravityG.length;i++)
			{
				if(gravityG[i]>max)
				{
					max = gravityG[i];
					max_index = i;
				}
			}
			
			//remove gravitational vector  
			if(gravityG[max_index]<0)
				gravityG[max_index] = gravityG[max_index]-(g*-1);
			else
				gravityG[max_index] = gravityG[max_index]-(g*1);
			
			// Continuing the example, index 2 holds 9.9, which is not negative, so g is
			// subtracted; taking g as 9.8 leaves (0.1, 0.2, 0.1). A negative maximum gets g added
			// instead.
			RealMatrix gravityG_mat_rm = new Array2DRowRealMatrix(gravityG);

			//get actual acceleration
			RealMatrix accel_signal =  accel_actual.multiply(gravityG_mat_rm);	
			// accel_signal is ka·S times the residual, so the example's (0.1, 0.2, 0.1) returns to
			// the sensor frame as (0.1, 0.2, -0.1), which overwrites the raw means.
			double accelX = accel_signal.getEntry(0,0);
			double accelY = accel_signal.getEntry(1,0);
			double accelZ = accel_signal.getEntry(2,0);
			accelOffsets.accelX = accelX;
			accelOffsets.accelY = accelY;
			accelOffsets.accelZ = accelZ;
			
			//assign scaling factors
			if(Constants.EXTERNALSENSOR)
			{
				// Scales are divisors, so a negative one flips that axis's sign in the
				// acceleration methods: external Balance uses (ka, ka, -ka), internal (1, 1, -1).
				accelOffsets.accel_scaleY = ka*1;
				accelOffsets.accel_scaleX = ka*(1);
				accelOffsets.accel_scaleZ = ka*(-1);
			}
			else
			{
				accelOffsets.accel_scaleY = 1*ka;
				accelOffsets.accel_scaleX = 1*ka;
				accelOffsets.accel_scaleZ = -1*ka;
			}								
		}
		catch(Exception e)
		{
			// Fields not yet assigned when the exception hit, scales included, remain 0.0 in the
			// returned object.
			Log.e(TAG, "Exception in calculating accelerometer offsets" + e.toString(), e);
			Utils.appendErrorLog(TAG, "Exception in calculating accelerometer offsets");
			Utils.appendErrorLog(TAG, Log.getStackTraceString(e));

		}
		return accelOffsets;
	}	



	//////compute bias in sensor and compute best axis for gravity based on the mean 
	public static AccelOffsets getAccelOffsetsFtss(SensorData accelT)
	{
		AccelOffsets accelOffsets = new AccelOffsets();		
		double ka,g;
		if(Constants.EXTERNALSENSOR)
			ka = Constants.ka_ftss;
		else
			ka = 1;
		g = Constants.g;
		try
		{

			//get accelerometer bias by averaging the readings when stationary
			accelOffsets.accelX = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(accelT.accelX));
			accelOffsets.accelY = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(accelT.accelY));
			accelOffsets.accelZ = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(accelT.accelZ));

			//create sensor to body frame transformation
			double[][] S;
			if(Constants.EXTERNALSENSOR)
			{
				// This S negates X and Y; the internal identity S means gravity is removed from
				// the raw mean directly, since ka is also 1 there.
				S = new double[][]{{-1,0,0},{0,-1,0},{0,0,1}}; //transformation from sensor to body
			}
			else
				S = new double[][]{{1,0,0},{0,1,0},{0,0,1}} ;
						
			//create sensor noise compensation matrix
			double[][] N_mat = {{1,0,0},{0,1,0},{0,0,1}} ;
			RealMatrix N_mat_rm = new Array2DRowRealMatrix(N_mat);
			RealMatrix S_mat_rm = new Array2DRowRealMatrix(S);
			RealMatrix S_inv_mat_rm = S_mat_rm.inverse();
			RealMatrix N_mat_inv_rm = N_mat_rm.scalarMultiply(ka).inverse();
			RealMatrix g_transform_matrix = S_inv_mat_rm.multiply(N_mat_inv_rm);
			RealMatrix accel_actual = S_mat_rm.multiply(N_mat_rm.scalarMultiply(ka)); //transformation from sensor to body
			
			double acc_bias_arr[] = {accelOffsets.accelX,accelOffsets.accelY,accelOffsets.accelZ};
			RealMatrix meancal_rm = new Array2DRowRealMatrix(acc_bias_arr);
			double[] gravityG = g_transform_matrix.multiply(meancal_rm).getColumn(0);

			//get maximum element of the acceleration data
			double max = gravityG[0];
			int max_index = 0;
			
			for(int i=1; i<gravityG.length;i++)
			{
				if(gravityG[i]>max)
				{
					max = gravityG[i];
					max_index = i;
				}
			}
			
			//remove gravitational vector 
			if(gravityG[max_index]<0)
				gravityG[max_index] = gravityG[max_index]-(g*-1);
			else
				gravityG[max_index] = gravityG[max_index]-(g*1);
			
			RealMatrix gravityG_mat_rm = new Array2DRowRealMatrix(gravityG);

			//get actual acceleration
			RealMatrix accel_signal =  accel_actual.multiply(gravityG_mat_rm);	
			double accelX = accel_signal.getEntry(0,0);
			double accelY = accel_signal.getEntry(1,0);
			double accelZ = accel_signal.getEntry(2,0);
			accelOffsets.accelX = accelX;
			accelOffsets.accelY = accelY;
			accelOffsets.accelZ = accelZ;
			
			//assign scaling factors
			if(Constants.EXTERNALSENSOR)
			{
				// External Ftss scales are (ka, -ka, -ka); the internal ones are all 1, so
				// internal Ftss acceleration keeps the raw sign and units.
				accelOffsets.accel_scaleX = ka*1;
				accelOffsets.accel_scaleY = ka*-1;
				accelOffsets.accel_scaleZ = ka*-1;
				
			}
			else
			{
				accelOffsets.accel_scaleX = 1*ka;
				accelOffsets.accel_scaleY = 1*ka;
				accelOffsets.accel_scaleZ = 1*ka;
			}

		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception in calculating accelerometer offsets" + e.toString(), e);
			Utils.appendErrorLog(TAG, "Exception in calculating accelerometer offsets");
			Utils.appendErrorLog(TAG, Log.getStackTraceString(e));

		}
		return accelOffsets;
	}	

	//////compute gyro bias from the mean and assign scaling factors
	public static GyroOffsets getGyroOffsetsBalance(SensorData gyro)
	{

		GyroOffsets gyroOffsets = new GyroOffsets();	
		try
		{
			//get gyro bias by averaging the readings when stationary
			gyroOffsets.gyroX = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(gyro.gyroX));
			gyroOffsets.gyroY = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(gyro.gyroY));
			gyroOffsets.gyroZ = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(gyro.gyroZ));

			// External scales use one constant on all axes, so a sample becomes (raw - bias) /
			// gyro_scale_balance. Internally the divisors are ±π/180, which multiplies by 180/π: a
			// reading 0.0174533 above bias becomes -1.0 on X and Z and 1.0 on Y.
			if(Constants.EXTERNALSENSOR)
			{
				gyroOffsets.gyro_scaleX = 1*Constants.gyro_scale_balance;
				gyroOffsets.gyro_scaleY = 1*Constants.gyro_scale_balance;
				gyroOffsets.gyro_scaleZ = 1*Constants.gyro_scale_balance;
				
			}
			else
			{
				//degrees to radians
				gyroOffsets.gyro_scaleX =  -Math.PI/180;
				gyroOffsets.gyro_scaleY =  Math.PI/180;									
				gyroOffsets.gyro_scaleZ =  -Math.PI/180;
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception in calculating gyro offsets" + e.toString(), e);
			Utils.appendErrorLog(TAG, "Exception in calculating gyro offsets");
			Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
		}

		return gyroOffsets;

	}


	//////compute gyro bias from the mean and assign scaling factors
	public static GyroOffsets getGyroOffsetsFtss(SensorData gyro)
	{

		GyroOffsets gyroOffsets = new GyroOffsets();	
		try
		{

			//get gyro bias by averaging the readings when stationary
			gyroOffsets.gyroX = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(gyro.gyroX));
			gyroOffsets.gyroY = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(gyro.gyroY));
			gyroOffsets.gyroZ = AlgorithmUtils.getDoubleArrayMean(AlgorithmUtils.getNoNanArray(gyro.gyroZ));

			// The external constant is negated on all three axes, so every external Ftss gyro axis
			// flips sign; the internal branch matches the Balance one.
			if(Constants.EXTERNALSENSOR)
			{
				gyroOffsets.gyro_scaleX = -1*Constants.gyro_scale_ftss;
				gyroOffsets.gyro_scaleY = -1*Constants.gyro_scale_ftss;
				gyroOffsets.gyro_scaleZ = -1*Constants.gyro_scale_ftss;
				
			}
			else
			{
				//degrees to radians
				gyroOffsets.gyro_scaleX =  -Math.PI/180;
				gyroOffsets.gyro_scaleY =  Math.PI/180;									
				gyroOffsets.gyro_scaleZ =  -Math.PI/180;
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception in calculating gyro offsets" + e.toString(), e);
			Utils.appendErrorLog(TAG, "Exception in calculating gyro offsets");
			Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
		}

		return gyroOffsets;

	}


	//////clip, calibrate and filter the angular velocity
	public static AngularVelocities getAngularVelocitiesBalance(SensorData angularVelocitiesRaw,GyroOffsets gyroOffsets,double samplePeriod)
	{
		// number of samples trimmed from start and end of measurements
		double PREDEF = Constants.nsecs * samplePeriod;
		// PREDEF is nsecs times the sample period, rounded to a sample count. Since end is one
		// less and the loop excludes it, PREDEF+1 samples go from the end: with PREDEF 100 and
		// 1000 samples, indices 100 to 898 are kept, 799 samples. With no more than 2·PREDEF+1
		// samples the loop does nothing and the lists stay empty.
		int start = (int) Math.round(PREDEF);
		int end = (int) Math.round(angularVelocitiesRaw.gyroX.size()
				- PREDEF) - 1;
		
		AngularVelocities angularVelocitiesFilt = new AngularVelocities();
					
		try
		{
			//calibrate and clip the data
			for (int i = start; i < end; i++) {

				// Bias is subtracted first, then the result divided by the scale: with bias 0.5
				// and scale 2, a raw 4.5 becomes 2.0.
				angularVelocitiesFilt.gyroX
				.add((angularVelocitiesRaw.gyroX
						.get(i) - gyroOffsets.gyroX)
						/ gyroOffsets.gyro_scaleX);

				angularVelocitiesFilt.gyroY
				.add((angularVelocitiesRaw.gyroY.get(i) - gyroOffsets.gyroY)
						/ gyroOffsets.gyro_scaleY);

				angularVelocitiesFilt.gyroZ
				.add((angularVelocitiesRaw.gyroZ.get(i) - gyroOffsets.gyroZ)
						/ gyroOffsets.gyro_scaleZ);
			}
			
			// Only the list references are swapped; no samples are copied.
			if (Constants.EXTERNALSENSOR) {			//transform the axis for inverse pendulum model
			ArrayList<Double> temp = angularVelocitiesFilt.gyroX;
			angularVelocitiesFilt.gyroX = angularVelocitiesFilt.gyroY;
			angularVelocitiesFilt.gyroY = temp;
			}
			
			//filter the data
			AlgorithmUtils.FilterCoefficients lpf_coef = AlgorithmUtils.getLPfiltCoefficients();

			// The same coefficients and initial state zi go to every axis.
			angularVelocitiesFilt.gyroX = AlgorithmUtils.callFilterDoubleArray(angularVelocitiesFilt.gyroX, lpf_coef.a, lpf_coef.b, lpf_coef.zi);
			angularVelocitiesFilt.gyroY = AlgorithmUtils.callFilterDoubleArray(angularVelocitiesFilt.gyroY, lpf_coef.a, lpf_coef.b, lpf_coef.zi);
			angularVelocitiesFilt.gyroZ = AlgorithmUtils.callFilterDoubleArray(angularVelocitiesFilt.gyroZ, lpf_coef.a, lpf_coef.b, lpf_coef.zi);

			//get time stamp
			if (Constants.EXTERNALSENSOR)
				angularVelocitiesFilt.time = AlgorithmUtils.getTimeStampsInSeconds(angularVelocitiesRaw.gyroTimestamp);
			else
				angularVelocitiesFilt.time = AlgorithmUtils.getElapsedTime(angularVelocitiesRaw.gyroTimestamp,samplePeriod);
		}
		catch(Exception e)
		{
			// A failure midway returns the object as far as it got, for example with lists still
			// unfiltered or time still empty.
			Log.e(TAG, "Exception in calibrating angular velocity "+e.toString(),e);
			Utils.appendErrorLog(TAG, "Exception in calibrating angular velocity");
			Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
			
		}
		return angularVelocitiesFilt;
	}

	
	//////clip, calibrate and filter the angular velocity
	public static AngularVelocities getAngularVelocitiesFtss(SensorData angularVelocitiesRaw,GyroOffsets gyroOffsets,double samplePeriod)
	{
		// Only the internal sensor is trimmed here; the external one keeps every sample. This
		// block sits outside the try, so an index error from the trim counts reaches the caller
		// instead of being logged.
		if (!Constants.EXTERNALSENSOR)
		{

			int start = Constants.FtssSamplesRemoveStart; 	// remove start and end samples from measurements
			int end = angularVelocitiesRaw.gyroX.size() - Constants.FtssSamplesRemoveEnd;
			// When stopping after the repetitions complete, a separate pair of trim counts
			// replaces the default pair.
			if (Constants.getStopAfterRepsComplete()) {
				start = Constants.FtssSamplesRemoveStartRep; // remove start and end samples from measurements
				end = angularVelocitiesRaw.gyroX.size() - Constants.FtssSamplesRemoveEndRep;
			}

			ArrayList<Double> gyroX = new ArrayList<Double>();
			ArrayList<Double> gyroY = new ArrayList<Double>();
			ArrayList<Double> gyroZ = new ArrayList<Double>();

			ArrayList<Long> gyroTime = new ArrayList<Long>();
			long gtime;
			double xs, ys, zs;
			// Example: 1000 samples with 50 removed at the start and 30 at the end keep indices 50
			// to 969, 920 samples; timestamps use the same indices, so they stay aligned.
			for (int i = start; i < end; i++) {

				gtime = angularVelocitiesRaw.gyroTimestamp.get(i);

				xs = angularVelocitiesRaw.gyroX.get(i);
				ys = angularVelocitiesRaw.gyroY.get(i);
				zs = angularVelocitiesRaw.gyroZ.get(i);

				gyroTime.add(gtime);
				gyroX.add(xs);
				gyroY.add(ys);
				gyroZ.add(zs);

			}
			// The trimmed lists replace those in the caller's SensorData, so the caller sees them
			// afterwards and a second call would trim again.
			angularVelocitiesRaw.gyroX = gyroX;
			angularVelocitiesRaw.gyroY = gyroY;
			angularVelocitiesRaw.gyroZ = gyroZ;

			angularVelocitiesRaw.gyroTimestamp = gyroTime;


		}
		AngularVelocities angularVelocitiesFilt = new AngularVelocities();
		try
		{
			//clip and calibrate the data 
			for (int i = 0; i < angularVelocitiesRaw.gyroX.size(); i++) {

				// No trimming happens in this loop; it covers the whole list, already trimmed
				// above for the internal sensor.
				angularVelocitiesFilt.gyroX
				.add((angularVelocitiesRaw.gyroX
						.get(i) - gyroOffsets.gyroX)
						/ gyroOffsets.gyro_scaleX);

				angularVelocitiesFilt.gyroY
				.add((angularVelocitiesRaw.gyroY.get(i) - gyroOffsets.gyroY)
						/ gyroOffsets.gyro_scaleY);

				angularVelocitiesFilt.gyroZ
				.add((angularVelocitiesRaw.gyroZ.get(i) - gyroOffsets.gyroZ)
						/ gyroOffsets.gyro_scaleZ);
			}
			
			if (Constants.EXTERNALSENSOR) {			 //transform the axis for inverse pendulum model
			ArrayList<Double> temp = angularVelocitiesFilt.gyroX;
			angularVelocitiesFilt.gyroX = angularVelocitiesFilt.gyroY;
			angularVelocitiesFilt.gyroY = temp;
			}

			//filter the data

			AlgorithmUtils.FilterCoefficients lpf_coef = AlgorithmUtils.getLPfiltCoefficients();

			angularVelocitiesFilt.gyroX = AlgorithmUtils.callFilterDoubleArray(angularVelocitiesFilt.gyroX, lpf_coef.a, lpf_coef.b, lpf_coef.zi);
			angularVelocitiesFilt.gyroY = AlgorithmUtils.callFilterDoubleArray(angularVelocitiesFilt.gyroY, lpf_coef.a, lpf_coef.b, lpf_coef.zi);
			angularVelocitiesFilt.gyroZ = AlgorithmUtils.callFilterDoubleArray(angularVelocitiesFilt.gyroZ, lpf_coef.a, lpf_coef.b, lpf_coef.zi);

			//get time stamp
			if (Constants.EXTERNALSENSOR)
				angularVelocitiesFilt.time = AlgorithmUtils.getTimeStampsInSeconds(angularVelocitiesRaw.gyroTimestamp);
			else
				angularVelocitiesFilt.time = AlgorithmUtils.getElapsedTime(angularVelocitiesRaw.gyroTimestamp,samplePeriod);
			
		} 
		catch (Exception e) {
			Log.e(TAG,
					"Exception in calibrating angular velocity "
							+ e.toString(), e);
			Utils.appendErrorLog(TAG, "Exception in calibrating angular velocity");
			Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
		}
		return angularVelocitiesFilt;

	}




	public static Acceleration_signals getAccelerationBalance(SensorData accelRaw, AccelOffsets accelOffsets, double samplePeriod)
	{
		// number of samples trimmed from start and end of measurements
		double PREDEF = Constants.nsecs * samplePeriod;
		// Same trimming as getAngularVelocitiesBalance, so recordings of equal size with the same
		// samplePeriod give lists of equal length.
		int start = (int) Math.round(PREDEF);
		int end = (int) Math.round(accelRaw.accelX.size()
				- PREDEF) - 1;
		Acceleration_signals accelOffsetsUnbiased = new Acceleration_signals();
		Acceleration_signals accelOffsetsFilt = new Acceleration_signals();
		Acceleration_signals accelOffsetsFiltUnbiased = new Acceleration_signals();
		AlgorithmUtils.FilterCoefficients lpf_coef;
		try
		{
			//clip and calibrate the data
			for (int i = start; i < end; i++) {
				// No bias is subtracted here: each sample is only divided by its scale, and the
				// offset's accelX..Z fields are not read. The constant part is instead removed by
				// the mean subtraction after filtering.
				accelOffsetsUnbiased.accelX
				.add((accelRaw.accelX.get(i))
						/ accelOffsets.accel_scaleX);

				accelOffsetsUnbiased.accelY
				.add((accelRaw.accelY.get(i))
						/ accelOffsets.accel_scaleY);

				accelOffsetsUnbiased.accelZ
				.add((accelRaw.accelZ.get(i))
						/ accelOffsets.accel_scaleZ);

			}
			if (Constants.EXTERNALSENSOR) { //transform the axis for inverse pendulum model
				ArrayList<Double> temp = accelOffsetsUnbiased.accelX;
				accelOffsetsUnbiased.accelX = accelOffsetsUnbiased.accelY;
				accelOffsetsUnbiased.accelY = temp;
			}

			//filter the clipped data
			lpf_coef = AlgorithmUtils.getLPfiltCoefficients();

			accelOffsetsFilt.accelX = AlgorithmUtils.callFilterDoubleArray(accelOffsetsUnbiased.accelX, lpf_coef.a, lpf_coef.b, lpf_coef.zi);
			accelOffsetsFilt.accelY = AlgorithmUtils.callFilterDoubleArray(accelOffsetsUnbiased.accelY, lpf_coef.a, lpf_coef.b, lpf_coef.zi);
			accelOffsetsFilt.accelZ = AlgorithmUtils.callFilterDoubleArray(accelOffsetsUnbiased.accelZ, lpf_coef.a, lpf_coef.b, lpf_coef.zi);

			//subtract the mean
			double meanX = AlgorithmUtils.getDoubleArrayMean(accelOffsetsFilt.accelX);
			double meanY = AlgorithmUtils.getDoubleArrayMean(accelOffsetsFilt.accelY);
			double meanZ = AlgorithmUtils.getDoubleArrayMean(accelOffsetsFilt.accelZ);

			// Subtracting each filtered axis's own mean makes every output axis zero-mean over the
			// kept window: filtered values (1, 2, 3) have mean 2 and become (-1, 0, 1).
			for (int i = 0; i < accelOffsetsFilt.accelX.size(); i++) {
				accelOffsetsFiltUnbiased.accelX.add(accelOffsetsFilt.accelX.get(i)-meanX);
				accelOffsetsFiltUnbiased.accelY.add(accelOffsetsFilt.accelY.get(i)-meanY);
				accelOffsetsFiltUnbiased.accelZ.add(accelOffsetsFilt.accelZ.get(i)-meanZ);
			}

			//get time stamp
			if (Constants.EXTERNALSENSOR)
				accelOffsetsFiltUnbiased.time = AlgorithmUtils.getTimeStampsInSeconds(accelRaw.accelTimestamp);
			else
				accelOffsetsFiltUnbiased.time = AlgorithmUtils.getElapsedTime(accelRaw.accelTimestamp,samplePeriod);
		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception in calibrating acceleration "+e.toString(),e);
			Utils.appendErrorLog(TAG, "Exception in calibrating acceleration");
			Utils.appendErrorLog(TAG, Log.getStackTraceString(e));
		}
		return accelOffsetsFiltUnbiased;

	}


	public static Acceleration_signals getAccelerationFtss(SensorData accelRaw, AccelOffsets accelOffsets, double samplePeriod)
	{

		// As in getAngularVelocitiesFtss, the internal sensor's trimming runs outside the try and
		// replaces accelRaw's sample lists and accelTimestamp in place.
		if (!Constants.EXTERNALSENSOR) {
			int start = Constants.FtssSamplesRemoveStart;
			int end = accelRaw.accelX.size() - Constants.FtssSamplesRemoveEnd;

			if (Constants.getStopAfterRepsComplete()) {
				start = Constants.FtssSamplesRemoveStartRep; // remove start and end samples from measurements
				end = accelRaw.gyroX.size() - Constants.FtssSamplesRemoveEndRep;
			}

			ArrayList<Double> accelX = new ArrayList<Double>();
			ArrayList<Double> accelY = new ArrayList<Double>();
			ArrayList<Double> accelZ = new ArrayList<Double>();

			ArrayList<Long> accelTime = new ArrayList<Long>();
			ArrayList<Long> gyroTime = new ArrayList<Long>();
			long gtime, atime;
			double xs, ys, zs;
			for (int i = start; i < end; i++) {

				atime = accelRaw.accelTimestamp.get(i);
				// gyroTimestamp is also read at each index, so accelRaw must carry gyro timestamps
				// at least up to end or this throws.
				gtime = accelRaw.gyroTimestamp.get(i);

				xs = accelRaw.accelX.get(i);
				ys = accelRaw.accelY.get(i);
				zs = accelRaw.accelZ.get(i);

				accelTime.add(atime);
				gyroTime.add(gtime);
				accelX.add(xs);
				accelY.add(ys);
				accelZ.add(zs);

			}
			accelRaw.accelX = accelX;
			accelRaw.accelY = accelY;
			accelRaw.accelZ = accelZ;

			accelRaw.accelTimestamp = accelTime;

		}
		Acceleration_signals accelOffsetsUnbiased = new Acceleration_signals();
		Acceleration_signals accelOffsetsFilt = new Acceleration_signals();
		Acceleration_signals accelOffsetsFiltUnbiased = new Acceleration_signals();

		AlgorithmUtils.FilterCoefficients lpf_coef;
		try {
			//clip and calibrate the data 
			for (int i = 0; i < accelRaw.accelX.size(); i++) {
				// Each sample is divided by its scale only, as in the Balance variant.
				accelOffsetsUnbiased.accelX
				.add((accelRaw.accelX.get(i))
						/ accelOffsets.accel_scaleX);

				accelOffsetsUnbiased.accelY
				.add((accelRaw.accelY.get(i))
						/ accelOffsets.accel_scaleY);

				accelOffsetsUnbiased.accelZ
				.add((accelRaw.accelZ.get(i))
						/ accelOffsets.accel_scaleZ);

			}

			if (Constants.EXTERNALSENSOR) {			//transform the axis for inverse pendulum model
				ArrayList<Double> temp = accelOffsetsUnbiased.accelX;
				accelOffsetsUnbiased.accelX = accelOffsetsUnbiased.accelY;
				accelOffsetsUnbiased.accelY = temp;
			}

			//filter the clipped data
			lpf_coef = AlgorithmUtils.getLPfiltCoefficients();
			accelOffsetsFilt.accelX = AlgorithmUtils.callFilterDoubleArray(accelOffsetsUnbiased.accelX, lpf_coef.a, lpf_coef.b, lpf_coef.zi);
			accelOffsetsFilt.accelY = AlgorithmUtils.callFilterDoubleArray(accelOffsetsUnbiased.accelY, lpf_coef.a, lpf_coef.b, lpf_coef.zi);
			accelOffsetsFilt.accelZ = AlgorithmUtils.callFilterDoubleArray(accelOffsetsUnbiased.accelZ, lpf_coef.a, lpf_coef.b, lpf_coef.zi);

			//subtract mean
			double meanX = AlgorithmUtils.getDoubleArrayMean(accelOffsetsFilt.accelX);
			double meanY = AlgorithmUtils.getDoubleArrayMean(accelOffsetsFilt.accelY);
			double meanZ = AlgorithmUtils.getDoubleArrayMean(accelOffsetsFilt.accelZ);

			// Mean removal as in getAccelerationBalance leaves each axis zero-mean.
			for (int i = 0; i < accelOffsetsFilt.accelX.size(); i++) {
				accelOffsetsFiltUnbiased.accelX.add(accelOffsetsFilt.accelX.get(i)-meanX);
				accelOffsetsFiltUnbiased.accelY.add(accelOffsetsFilt.accelY.get(i)-meanY);
				accelOffsetsFiltUnbiased.accelZ.add(accelOffsetsFilt.accelZ.get(i)-meanZ);
			}

			//get time stamp
			if (Constants.EXTERNALSENSOR)
				accelOffsetsFiltUnbiased.time = AlgorithmUtils.getTimeStampsInSeconds(accelRaw.accelTimestamp);
			else
				accelOffsetsFiltUnbiased.time = AlgorithmUtils.getElapsedTime(accelRaw.accelTimestamp,samplePeriod);
			
		} catch (Exception e) {
			Log.e(TAG,
					"Exception in calibrating acceleration "
							+ e.toString(), e);
			Utils.appendErrorLog(TAG, "Exception in calibrating acceleration");
			Utils.appendErrorLog(TAG, Log.getStackTraceString(e));

		}
		return accelOffsetsFiltUnbiased;

	}


	/**
	 * Subtracts from every sample the per-axis mean over the index window offset_ind1 (inclusive)
	 * to offset_ind2 (exclusive) and replaces the three lists in place; time is left untouched.
	 */
	public static void removeDcOffset(Acceleration_signals accelOffsetsUnbiased)
	{
		try
		{

			int startIndex = Constants.offset_ind1;
			int endIndex = Constants.offset_ind2;

			ArrayList<Double> subsetX = new ArrayList<Double>(); 
			ArrayList<Double> subsetY = new ArrayList<Double>(); 
			ArrayList<Double> subsetZ = new ArrayList<Double>(); 

			// The window must lie inside the lists, or get throws; the catch logs it, and since
			// the lists are reassigned only at the end, the input stays unchanged.
			for(int i=startIndex; i<endIndex; i++)
			{
				subsetX.add(accelOffsetsUnbiased.accelX.get(i));
				subsetY.add(accelOffsetsUnbiased.accelY.get(i));
				subsetZ.add(accelOffsetsUnbiased.accelZ.get(i));
			}

			double[] means = new double[3];
			means[0] = AlgorithmUtils.getDoubleArrayMean(subsetX);
			means[1] = AlgorithmUtils.getDoubleArrayMean(subsetY);
			means[2] = AlgorithmUtils.getDoubleArrayMean(subsetZ);

			ArrayList<Double> accelOffsetX = new ArrayList<Double>(accelOffsetsUnbiased.accelX.size());
			ArrayList<Double> accelOffsetY = new ArrayList<Double>(accelOffsetsUnbiased.accelY.size());
			ArrayList<Double> accelOffsetZ = new ArrayList<Double>(accelOffsetsUnbiased.accelZ.size());

			// The loop stops at size-1, so the new lists are one sample shorter than the input and
			// than time. Example: a window mean of 0.2 and samples (0.5, 0.1, 0.3) give (0.3,
			// -0.1). add(i, …) appends, since i always equals the current size.
			for(int i=0;i<accelOffsetsUnbiased.accelX.size()-1;i++)
			{
				accelOffsetX.add(i,accelOffsetsUnbiased.accelX.get(i)-means[0]);
				accelOffsetY.add(i,accelOffsetsUnbiased.accelY.get(i)-means[1]);
				accelOffsetZ.add(i,accelOffsetsUnbiased.accelZ.get(i)-means[2]);
			}

			accelOffsetsUnbiased.accelX = accelOffsetX;
			accelOffsetsUnbiased.accelY = accelOffsetY;
			accelOffsetsUnbiased.accelZ = accelOffsetZ;

		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception in removeDcOffset  " + e.toString());
			Utils.appendErrorLog(TAG, "Exception in removeDcOffset");


		}
	}

}
