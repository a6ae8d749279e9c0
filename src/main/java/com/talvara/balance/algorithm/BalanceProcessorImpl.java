/*
 * Runs one balance test through the scoring pipeline. It builds balance parameters from the sensor
 * data, scores them, and flags unstable signals and orientation errors. It then fills in the
 * sensor falls risk estimate, the clinical estimate from the falls history, and their combination.
 * Results are returned in BalanceParameters, while errors go to the static
 * BalanceParameters.balanceError and to broadcast intents. Any exception thrown inside the
 * pipeline yields null after a SENSOR_DATA_ERROR broadcast.
 */
package com.talvara.balance.algorithm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.DB.DB;
import com.talvara.balance.datastore.BalanceParamsDataModel;
import com.talvara.balance.entities.Balance;
import com.talvara.balance.entities.SensorData;
import com.talvara.balance.interfaces.IBalanceProcessor;
import com.talvara.balance.participant.FallsHistory;
import com.talvara.balance.sensor.BalanceSensorService;
import com.talvara.balance.utils.Utils;

public class BalanceProcessorImpl implements IBalanceProcessor {

	private static final long serialVersionUID = 1L;
	private final BalanceFeatureExtraction balanceFeatureExtraction;
	private final BalanceFreCalculation freEstimation;
	/**
	 * Used by process for the clinical estimate; feature extraction and the sensor falls risk
	 * estimate are reached through static methods instead.
	 */
	private final ClinicalFallsEstimation clinicalFallsEstimation;

	@Override
	public BalanceParameters process(final Balance balance, final SensorData sensorData, final Context con, final int userID, final boolean fallsHistoryEnabled) {
		try {
			int finalAge = balance.getParticipant().getAge();
			// An age of -999 is replaced by 90 so that the MINFREAGE check below admits the
			// participant; only this local copy changes, not the participant's age.
			if (finalAge == -999){finalAge =90; }
			final BalanceParameters balanceParams = BalanceFeatureExtraction.createBalanceParameters(sensorData, balance.getParticipant(), con);

			final boolean testHarness = Constants.isTestHarness();
			BalanceParamsDataModel bpds = BalanceParamsDataModel.getInstance(con);


			// The score is computed before the stability check because the unstable branch below
			// may raise it.
			balanceParams.balancescore = BalanceFeatureExtraction.calculateBalanceScore(con, balance.getParticipant(), balanceParams, bpds);

			// Check whether the signal was likely unstable

			balanceParams.unstable = BalanceFeatureExtraction.signalValidityChecks(con, balanceParams);
			
			balanceParams.orientation_error = BalanceFeatureExtraction.checkOrientation(sensorData);

			// For an unstable signal the score is raised to at least highScoreTh; a score already
			// at or above it is left as is.
			if ( balanceParams.unstable ) {
				if ( balanceParams.balancescore < Constants.highScoreTh ) {
					balanceParams.balancescore = Constants.highScoreTh;
					Log.i("BalanceScore", "Unstable signal detected: Corrected Balance score: " + balanceParams.balancescore);
					Utils.appendLog("BalanceScore", "Unstable signal detected: Corrected Balance score: " + balanceParams.balancescore);
				}
			}

			// balanceError is static on BalanceParameters, so a status it carries at this point
			// ends processing with the sensor and clinical estimates set to NaN;
			// combinedfallsestimate is not assigned on this path.
			if (BalanceParameters.balanceError.isStatus() ){
				balanceParams.fallsriskestimate = (double) Double.NaN;
				balanceParams.clinicalfallsestimate = (double) Double.NaN;
				return balanceParams;
			}




			// Initialise falls risk estimates to NaN.
			balanceParams.fallsriskestimate = (double) Double.NaN;
			balanceParams.clinicalfallsestimate = (double) Double.NaN;
			balanceParams.combinedfallsestimate = (double) Double.NaN;

			// Falls risk is estimated only from MINFREAGE upwards, unless running as a test
			// harness. Otherwise all three estimates stay NaN and the NaN check below reports it.
			if ( finalAge >= Constants.MINFREAGE || testHarness ){

				balanceParams.fallsriskestimate = BalanceFreCalculation.calculate(balance.getParticipant(), balanceParams, con);

				

				// Same floor as for the balance score: an unstable signal lifts the sensor
				// estimate to highScoreTh when it is lower.
				if (balanceParams.unstable) {
					if (balanceParams.fallsriskestimate < Constants.highScoreTh) {
						balanceParams.fallsriskestimate = Constants.highScoreTh;
						Log.i("BalanceScore", "Unstable signal detected: Corrected sensor falls risk estimate: " + balanceParams.fallsriskestimate);
						Utils.appendLog("BalanceScore", "Unstable signal detected: Corrected sensor falls risk estimate: " + balanceParams.fallsriskestimate);

					}
				}
				if ( fallsHistoryEnabled || Constants.isFALLSHISTORYENABLEDTESTHARNESS() ){

					FallsHistory fallsHistory = DB.getUniqueFallsHistory(con, Integer.toString(userID));
					// Under the falls-history test harness, the history attached to the Balance
					// replaces the one read from the database.
					if (Constants.isFALLSHISTORYENABLEDTESTHARNESS()) {fallsHistory = balance.getFallshistory();}

					// Without a history, the clinical and combined estimates both stay NaN.
					if (fallsHistory != null){

						balanceParams.clinicalfallsestimate = this.clinicalFallsEstimation.calculate(balance.getParticipant(), fallsHistory, con);

						// The combined value is the clinical estimate alone when the sensor one is
						// NaN, otherwise the plain mean; for example, clinical 60 and sensor 40
						// give 50.
						if (Double.isNaN(balanceParams.fallsriskestimate)){
							balanceParams.combinedfallsestimate = balanceParams.clinicalfallsestimate;
						}
						else
							balanceParams.combinedfallsestimate = (balanceParams.clinicalfallsestimate + balanceParams.fallsriskestimate)/2;

					}

				}
				else{
					// With falls history disabled, the combined estimate is simply the sensor
					// estimate.
					balanceParams.clinicalfallsestimate = (double) Double.NaN;
					balanceParams.combinedfallsestimate = balanceParams.fallsriskestimate;
				}
			}
            // Reached on every non-error path, so a NaN sensor estimate, including one left by the
            // age gate, is recorded as FRE_RESULT_IS_NAN and broadcast while the parameters are
            // still returned.
            if (Double.isNaN(balanceParams.fallsriskestimate)) {
                BalanceParameters.balanceError.add(BalanceError.Code.FRE_RESULT_IS_NAN);
                con.sendBroadcast(new Intent(BalanceSensorService.FRE_RESULT_IS_NAN));
            }
			return balanceParams;

		}
		catch (Exception e)
		{
			// Any failure above is reported by broadcast and error log, and the caller gets null
			// rather than partial parameters.
			con.sendBroadcast(new Intent(BalanceSensorService.SENSOR_DATA_ERROR));
			Log.e("Balance:Constants", "Problem creating Balance parameters for Participant: " + balance.getParticipant().getId() + "\n");
			Utils.appendErrorLog("Balance:Constants", "Problem creating Balance parameters");
			Utils.appendErrorLog("Balance:Constants", Log.getStackTraceString(e));
			return null;
		}
	}

	public BalanceProcessorImpl(){
		balanceFeatureExtraction = new BalanceFeatureExtraction();
		freEstimation = new BalanceFreCalculation();
		clinicalFallsEstimation = new ClinicalFallsEstimation();
	}

}
