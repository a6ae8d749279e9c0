/*
 * Computes a clinical falls risk percentage from participant data and a falls history using
 * logistic regression. Eight covariates are built, multiplied by the BETA coefficients loaded from
 * ClinicalFallsCoefficientStore, and passed through the logistic function scaled to 0–100. The
 * result is capped at 100 and then raised to fixed floors for a past fall, multiple falls and
 * mobility problems. Any exception, such as a null yes/no field or a non-numeric falls count,
 * gives NaN.
 */
package com.talvara.balance.algorithm;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.datastore.ClinicalFallsCoefficientData;
import com.talvara.balance.datastore.ClinicalFallsCoefficientStore;
import com.talvara.balance.definitions.Gender;
import com.talvara.balance.definitions.Unit;
import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.participant.FallsHistory;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.RealMatrix;

public class ClinicalFallsEstimation  {


	public static String TAG = "ClinicalFallsEstimation";

	/**
	 * Reloaded from the store on each calculate call before use.
	 */
	private ClinicalFallsCoefficientData cfcfData;



	public ClinicalFallsEstimation(){

	}


	public double calculate(IParticipant participant, FallsHistory fallshistory, Context con){


		double clinical_falls_estimate = Double.NaN;
		try {

			cfcfData  = ClinicalFallsCoefficientStore.getInstance(con);

			double[][] beta;
			RealMatrix xtotal;


			// Work out the 8 covariates X from the participant data

			int cohort = 0;
			Gender g = participant.getGender();
			if (g!=null){
				switch(g)
				{
					// Only FEMALE sets cohort to 1; male, any other value and a null gender all
					// give 0.
					case FEMALE:
						cohort = 1;
						break;
				}
			}

			// Height is divided by 100 to get metres, so BMI is kg/m²; for example, 170 and 70 kg
			// give 70 / 2.89 ≈ 24.2.
			double height = participant.getLastHeight(Unit.METRIC)/100f;
			double BMI =  height * height;
			BMI = participant.getLastWeight(Unit.METRIC)/BMI;

			double age;

			age = participant.getAge();
			if (age == -999){age = 90; }

			double polypharmacy = 0;
			// Each yes/no field counts as 1 when it is "Y" or "1" and as 0 otherwise; a null field
			// throws, and the result becomes NaN.
			if (fallshistory .polypharmacy.equals("Y")| fallshistory.polypharmacy.equals("1")) polypharmacy = 1;
			double probsVision = 0;
			if (fallshistory .probsVision.equals("Y")| fallshistory.probsVision.equals("1")) probsVision = 1;
			int dizzy = 0;
			if (fallshistory .dizzy.equals("Y")| fallshistory.dizzy.equals("1")) dizzy = 1;
			int probsBP = 0;
			if (fallshistory .probsBP.equals("Y")| fallshistory.probsBP.equals("1")) probsBP = 1;
			// Blood pressure problems are folded into the dizziness covariate, so either one sets
			// it to 1.
			dizzy = dizzy | probsBP;
			double probsMoving = 0;
			if (fallshistory .probsMoving.equals("Y")| fallshistory.probsMoving.equals("1")) probsMoving = 1;


				// Column order has to match the coefficient order in BETA: constant, cohort, age,
				// polypharmacy, vision, dizziness or BP, mobility, BMI.
				double [][] xdata = new double[1][8];
			// Construct the array of covariate values, starting with the constant term
			xdata[0][0] = 1;
			xdata[0][1] = cohort;
			xdata[0][2] = age;
			xdata[0][3] = polypharmacy;
			xdata[0][4] = probsVision;
			xdata[0][5] = dizzy;
			xdata[0][6] = probsMoving;
			xdata[0][7] = BMI;
			
			beta=cfcfData.get(ClinicalFallsCoefficientData.Type.BETA);

			// beta[0] becomes an 8×1 column. Transposing it to 1×8 and multiplying by the 8×1
			// transposed covariates yields a 1×1 linear predictor. A coefficient row of any other
			// length makes the multiply throw, giving NaN.
			RealMatrix betatr = new Array2DRowRealMatrix(beta[0]);

		    xtotal = new Array2DRowRealMatrix(xdata);


			// Calculate the clinical falls estimate: beta is a column vector, so it is transposed to a row

			xtotal = xtotal.transpose();
			clinical_falls_estimate = betatr.transpose().multiply(xtotal).getEntry(0,0);
			// Logistic function scaled to percent: a linear predictor of 0 gives 50, and 2 gives
			// about 88.1.
			clinical_falls_estimate = Math.exp(clinical_falls_estimate)*100/(Math.exp(clinical_falls_estimate) + 1);



			// Limit to 100%
			if(clinical_falls_estimate > 100) {clinical_falls_estimate = 100;
			
			Log.d("Correcting Clinical Falls Estimate to maximum value of 100%", participant.toString()); }

			// Correct FRE to 50% if has previous falls history
			if( (clinical_falls_estimate < 50) && ((fallshistory.falls_yn.equals("Y"))| fallshistory.falls_yn.equals("1")))
			
			{clinical_falls_estimate = 50;
			
			Log.d("Correcting Clinical Falls Estimate to 50% based on FallsHx", participant.toString());
			}

			// Correct FRE to 70% if has multiple falls
			if (fallshistory .num_falls != null)
			{
				// A non-numeric falls count throws here, so the whole estimate becomes NaN even
				// when the multiple-falls floor would not apply.
				Integer.parseInt(fallshistory .num_falls);
			}

			// Each floor only raises a lower value. With an estimate of 30, falls_yn "Y" and
			// num_falls "2", the past-fall floor gives 50, this one gives 70, and the mobility
			// floor below leaves 70.
			if( (clinical_falls_estimate < 70) && fallshistory .num_falls != null && ( Integer.parseInt(fallshistory .num_falls) > 1  ))

			{clinical_falls_estimate = 70;
			
			Log.d("Correcting Clinical Falls Estimate to 70% based on multiple falls", participant.toString());}

			// Correct FRE to 50% if has probs with mobility
			if( (clinical_falls_estimate < 50) && ((fallshistory .probsMoving.equals("Y")) | fallshistory .probsMoving.equals("1")))

			{clinical_falls_estimate = 50;
			
			Log.d("Correcting Clinical Falls Estimate to 50% based on mobilityProbs", participant.toString());}


		} catch (Exception e) {

			// Any failure is logged and returned as NaN rather than propagated to the caller.
			clinical_falls_estimate = Double.NaN;
			e.printStackTrace();

			Log.d(TAG, "Exception in calculating Logistic Regression model of Clinical Falls score: " + "participant is " + participant.toString());
			Log.d(TAG, "Exception in calculating Logistic Regression model of Clinical Falls score");
		}

		return clinical_falls_estimate;



	}




	public void initialise(){




	}


}
