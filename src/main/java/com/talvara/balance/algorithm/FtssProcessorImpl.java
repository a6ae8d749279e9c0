package com.talvara.balance.algorithm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.DB.DB;
import com.talvara.balance.datastore.FtssParamsDataModel;
import com.talvara.balance.entities.FTSS;
import com.talvara.balance.entities.SensorData;
import com.talvara.balance.interfaces.IFtssProcessor;
import com.talvara.balance.participant.FallsHistory;
import com.talvara.balance.sensor.BalanceSensorService;
import com.talvara.balance.utils.Utils;

/**
 * Class: FtssProcessorImpl 
 * 
 * Description: FTSS test processor class
 * Initiates all algorithms for the FTSS test processing
 * 
 */

public class FtssProcessorImpl implements IFtssProcessor {
	private static final long serialVersionUID = 1L;
	private final FtssFeatureExtraction ftssFeatureExtraction;
	private final  FtssFreCalculation freEstimation;
	private final ClinicalFallsEstimation clinicalFallsEstimation;

	public FtssProcessorImpl() {
		ftssFeatureExtraction = new FtssFeatureExtraction();
		freEstimation = new FtssFreCalculation();
		clinicalFallsEstimation = new ClinicalFallsEstimation();
	}

	@Override
	public FtssParameters process(final FTSS ftss, final SensorData sensorsData, Context context, int participantId, boolean NSIEnabled) {
		FtssParameters ftssParameters = null;
		
		try 
		{
			int age = ftss.getParticipant().getAge();
			// -999 marks an unknown age
			if(age == -999)
			{
				// An unknown age is treated as 90, so it passes the MINFREAGE check.
				age = 90;
			}
			ftssParameters = ftssFeatureExtraction.createFtssParameters(sensorsData, ftss.getParticipant(), context);
			boolean test = Constants.isTestHarness();
			
			// Initialise FTSS Parameters Initial Quality Standard Models 
			FtssParamsDataModel ftssDataModel = null;
			ftssDataModel = FtssParamsDataModel.getInstance(context);

			// Get the FTSS Time (which includes start detection) in seconds
			ftssParameters.ftss_time = ftss.getFtssTime() / 1000.0f;

			// With no recorded time, or under the test harness, the time measured from the sensor
			// signal is used instead.
			if (Constants.isTestHarness() || ftssParameters.ftss_time == 0)
				ftssParameters.ftss_time = ftssParameters.totaltime;

			// Calculate FTSS functional score based on FTSS parameters
			ftssParameters.ftss_score = ftssFeatureExtraction.calculateFtssScore(context, ftss.getParticipant(), ftssParameters, ftssDataModel);

			// Check whether the IMU orientation is incorrect
			ftssParameters.orientation_error = ftssFeatureExtraction.checkOrientation(sensorsData);
			
			// When an unstable signal is detected, raise the FTSS score to the high score threshold
			if (ftssParameters.unstable && (ftssParameters.ftss_score < Constants.highScoreTh)) 
			{
				ftssParameters.ftss_score = Constants.highScoreTh;
				Log.i("FTSS Score", "Unstable signal detected: Corrected FTSS score: "+ftssParameters.ftss_score);
		    	Utils.appendLog("FTSS Score", "Unstable signal detected: Corrected FTSS score: "+ftssParameters.ftss_score);				
			}

			// Once an error has been recorded, the method returns early with no risk estimates.
			// The score is still set.
			if (ftssParameters.ftssError.isStatus())
			{
				ftssParameters.fallsriskestimate = Double.NaN;
				ftssParameters.clinicalfallsestimate = Double.NaN;
				return ftssParameters;	

			}

			// Reset here, so the estimates stay NaN when the age is below MINFREAGE outside the
			// test harness.
			ftssParameters.fallsriskestimate = Double.NaN;
			ftssParameters.clinicalfallsestimate = Double.NaN;
			ftssParameters.combinedfallsestimate = Double.NaN;
			// Calculate Falls Risk Estimate if age is above the minimum age for which Falls Risk Estimate is valid
			if (age >= Constants.MINFREAGE || test ==true) {
				ftssParameters.fallsriskestimate = FtssFreCalculation.calculate(ftss.getParticipant(), ftssParameters, context);
				// When an unstable signal is detected, raise the falls risk estimate to the high score threshold
				if (ftssParameters.unstable && (ftssParameters.fallsriskestimate < Constants.highScoreTh)) {
					ftssParameters.fallsriskestimate = Constants.highScoreTh;
					Log.i("FTSS Score", "Unstable signal detected: Corrected sensor falls risk estimate: "+ftssParameters.fallsriskestimate);
					Utils.appendLog("FTSS Score", "Unstable signal detected: Corrected sensor falls risk estimate: "+ftssParameters.fallsriskestimate);	
				}

				if (NSIEnabled || Constants.isFALLSHISTORYENABLEDTESTHARNESS()) {

					FallsHistory fallsHistory = DB.getUniqueFallsHistory(context, Integer.toString(participantId));
					
					// Under the test harness, the falls history attached to the test replaces the
					// one read from the database.
					if(Constants.isFALLSHISTORYENABLEDTESTHARNESS())
					{
						fallsHistory = ftss.getFallshistory();
					}
					// If a falls history is available, combine the clinical estimate with the sensor scores
					if (fallsHistory != null)
					{
						ftssParameters.clinicalfallsestimate = clinicalFallsEstimation.calculate(ftss.getParticipant(), fallsHistory, context);

						// Plain mean of the available scores. For example, clinical 40, sensor 60
						// and score 50 give 50. Without a sensor estimate, only two values are
						// averaged.
						if (Double.isNaN(ftssParameters.fallsriskestimate))
							ftssParameters.combinedfallsestimate = (ftssParameters.clinicalfallsestimate + ftssParameters.ftss_score)/2;
						else
							ftssParameters.combinedfallsestimate = (ftssParameters.clinicalfallsestimate + ftssParameters.fallsriskestimate + ftssParameters.ftss_score)/3;
					}
				}
				else
				{
					// Without falls history enabled, the combined estimate is just the sensor
					// estimate.
					ftssParameters.clinicalfallsestimate = Double.NaN;
					ftssParameters.combinedfallsestimate = ftssParameters.fallsriskestimate;
				}
			}

			// A NaN sensor estimate is recorded as an error and broadcast. This covers the case
			// where the age check skipped the calculation.
			if (Double.isNaN(ftssParameters.fallsriskestimate)) {
				ftssParameters.ftssError.add(BalanceError.Code.FRE_RESULT_IS_NAN);
				context.sendBroadcast(new Intent(BalanceSensorService.FRE_RESULT_IS_NAN));
			}
		}
		catch (Exception e)
		{		
			// Any failure is broadcast as a sensor data error, and the caller receives null
			// instead of partial results.
			context.sendBroadcast(new Intent(BalanceSensorService.SENSOR_DATA_ERROR));
			Log.e("Balance:Constants", "Problem creating FTSS parameters for Participant: " + ftss.getParticipant().getId()+"\n");
			Utils.appendErrorLog("Balance:Constants", "Problem creating FTSS parameters");
			Utils.appendErrorLog("Balance:Constants", Log.getStackTraceString(e));
			return null;
		}
		return ftssParameters;   
	}

}
