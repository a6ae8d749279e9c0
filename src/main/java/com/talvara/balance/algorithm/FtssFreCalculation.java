package com.talvara.balance.algorithm;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.datastore.FtssFreCoefficientData;
import com.talvara.balance.datastore.FtssFreCoefficientStore;
import com.talvara.balance.definitions.Gender;
import com.talvara.balance.interfaces.IParticipant;
import com.talvara.balance.utils.Utils;

import java.util.ArrayList;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.RealMatrix;

/**
 * Figure out Falls Risk from the participant's FTSS parameters and participant data,
 * using a logistic regression model selected by the classifier mode and the participant's gender.
 */
public class FtssFreCalculation {
	/**
	 * The coefficient store is kept in a static field and reloaded on every calculate call.
	 */
	private static final String TAG = "FtssFreCalculation";
	private static FtssFreCoefficientData ftss_cfData;


	/**
	 * In STRATIFIED mode any gender other than MALE, null included, picks the FEMALE model; every
	 * other mode uses ALL.
	 */
	private final static FtssFreCoefficientData.FtssFreModel getFreModel(IParticipant p) {
		if(Constants.classifiermode == Constants.CLASSIFIERMODE.STRATIFIED){
			if (p.getGender() == Gender.MALE){
				return FtssFreCoefficientData.FtssFreModel.MALE;
			}
			else{
				return FtssFreCoefficientData.FtssFreModel.FEMALE;

			}
		}
		else
		{
			return FtssFreCoefficientData.FtssFreModel.ALL;
		}
		
	}
	
	/*
	 * Falls Risk Estimation Function
	 */
	public static double calculate(IParticipant participant, FtssParameters ftssParameters, Context con){

		// Returns a percentage, or NaN if anything throws before the corrections.
		double fallsriskestimate = Double.NaN;
		try {


			ftss_cfData = FtssFreCoefficientStore.getInstance(con);

			RealMatrix xtotal;
			RealMatrix xtotal2;
			RealMatrix beta2;

			FtssFreCoefficientData.FtssFreModel s = getFreModel(participant);

			//Get the set of variables for this model
			
			double[] xdata = ftss_cfData.getVariables(s, ftssParameters, participant)[0];

		    xtotal = new Array2DRowRealMatrix(xdata);

			// Get coefficients, with the zero padding removed

			RealMatrix xmean_vector = new Array2DRowRealMatrix(remove0s(ftss_cfData.get(FtssFreCoefficientData.Type.MEAN_VECTOR_M)[0]));
			// Zero entries are dropped, so a real coefficient, mean or std of exactly 0 would also
			// be dropped and shift the later entries.
			double[] xstd_vector = remove0s(ftss_cfData.get(FtssFreCoefficientData.Type.STD_VECTOR_M)[0]);

			RealMatrix xmean_vector_f_m = new Array2DRowRealMatrix(remove0s(ftss_cfData.get(FtssFreCoefficientData.Type.MEAN_VECTOR_F)[0]));
			double[] xstd_vector_f = remove0s(ftss_cfData.get(FtssFreCoefficientData.Type.STD_VECTOR_F)[0]);

			double[] beta_m = remove0s(ftss_cfData.get(FtssFreCoefficientData.Type.BETA_M)[0]);
			double[] beta_f = remove0s(ftss_cfData.get(FtssFreCoefficientData.Type.BETA_F)[0]);

			beta2 = new Array2DRowRealMatrix(beta_m);
			RealMatrix beta2_f = new Array2DRowRealMatrix(beta_f);

		    //normalise data based on m or f mean and std
		    if (participant.getGender() != Gender.MALE)
		    { 	//for f or u subjects
		    	// Normalisation and coefficients come from the female set for any participant who
		    	// is not MALE, regardless of which model was chosen for the variables.
		    	xstd_vector = xstd_vector_f;
		    	xmean_vector = xmean_vector_f_m;
		    	beta2 = beta2_f;
		    }

		    // If the lengths differ, values are only centred and not divided by the std; the
		    // mismatch is only logged.
		    double[] xrowarray = xtotal.subtract(xmean_vector).getColumn(0);
		    if (xrowarray.length != xstd_vector.length)
		    {
		    	Log.w("regression_test", "dataArray.length != sArray.length");
				System.out.println("regression_test - dataArray.length != sArray.length");
		    	
		    }
		    else{
		    	for(int i = 0; i < xrowarray.length; i++){
		    		xrowarray[i] = xrowarray[i]/xstd_vector[i];
		    	}
		    }

	    	// Create X matrix with interactions
	    	xtotal2 = x2fx(new Array2DRowRealMatrix(xrowarray).transpose());
	    	// Transposed to a column so that the transposed beta row can multiply it.
	    	xtotal2 = xtotal2.transpose();

	    	// Calculate the falls prediction: beta is a column vector, so it is transposed to a row

			double fallsriskestimate_1 = beta2.transpose().multiply(xtotal2).getEntry(0,0);
			// Logistic function scaled to a percentage, so the result lies in 0..100.
			fallsriskestimate_1 = Math.exp(fallsriskestimate_1)*100/(Math.exp(fallsriskestimate_1) + 1);

			fallsriskestimate = fallsriskestimate_1;


			// Limit to 100%
			if(fallsriskestimate > 100) {fallsriskestimate = 100;
			Log.d(TAG, "Correcting FTSS FRE to maximum value of 100" + participant.toString()); }
			// Correct FRE based on the FTSS time
			if (!Constants.TESTHARNESS) {
				if (fallsriskestimate < Constants.FRE_HIGH_TH && ftssParameters.ftss_time > Constants.MAX_FTSS) {
					Log.d("Correct FRE to 100%%:", participant.toString());
					Utils.appendErrorLog("FtssFreCalculation", "Correcting FRE to 100%% based on FTSS time");
					fallsriskestimate = 100;
				}
				// A slow FTSS time also replaces a NaN estimate with 100.
				if (Double.isNaN(fallsriskestimate) && ftssParameters.ftss_time > Constants.MAX_FTSS) {
					Log.d("Correct FRE to 100%%:", participant.toString());
					Utils.appendErrorLog("FtssFreCalculation", "Correcting FRE to 100%% based on FTSS time and NaN value");
					fallsriskestimate = 100;
				}
				// Each rule can override the one before it; a fast time sets a high estimate to
				// 40.
				if (fallsriskestimate > Constants.FRE_VERY_HIGH_TH && ftssParameters.ftss_time < Constants.FAST_FTSS) {
					Log.d("Correct FRE to 40%%:", participant.toString());
					Utils.appendErrorLog("FtssFreCalculation", "Correcting FRE to 40% based on FTSS time");
					fallsriskestimate = 40;
				}


				if (fallsriskestimate < Constants.FRE_VERY_LOW_TH && ftssParameters.ftss_time > Constants.SLOW_FTSS)
				{
					Log.d("Correct FRE to 100%%:", participant.toString());
					Utils.appendErrorLog("FtssFreCalculation", "Correcting FRE to 100% based on data outside normal range");
					fallsriskestimate = 100;
				}
			}

		} catch (Exception e) {

			e.printStackTrace();

			Log.d(TAG, "Exception in calculating FTSS Logistic Regression model: " + "participant is " + participant.toString());
			Log.d(TAG, "Exception in calculating FTSS Logistic Regression model: " + "ftssParameter is " + ftssParameters.toString());
		}

			return fallsriskestimate;


	}


	/**
	 * Get rid of zeros in array (e.g. coefficient arrays padded out with zeros)
	 * e.g. dataArray = [-0.56 0.56 0 0]; 
	 * result = [-0.56 0.56]
	 *
	 */
	private static double[] remove0s(double[] dataArray)
	{
		ArrayList<Double> al = new ArrayList<Double>();

		for(int i=0; i<dataArray.length; i++)
		{
			if(dataArray[i]!=0)
				al.add(dataArray[i]);
		}

		double[] sArray = new double[al.size()];
		for(int i=0; i<sArray.length; i++)
			sArray[i]=al.get(i);
		return sArray;
	}





	/**
	 * Compute the design matrix, including interactions, for a 'quadratic' linear model.
	 * The interactions are all pairwise cross products of the variables.
	 *
	 * @param x the row vector we want to predict, each column holding one variable
	 *
	 * Only row 0 of the output is filled: the constant term, the linear terms and the cross-product terms.
	 */
    private static RealMatrix x2fx(RealMatrix x)
    {
    	// n rows are allocated but only row 0 is filled; any other rows stay zero.
    	int n = x.getRowDimension(); 
    	int p = x.getColumnDimension();
    	
    	double[] xrow;
    	xrow = x.getRow(0);
    	
    	
        // Number of terms is 1 (for constant) + p for linear terms + p(p-1)/2 for cross-product terms
   	
	    int nOut = p + 1;

	    // The number of unique cross-product elements p(p-1)/2
	    
	    int np = p*(p-1)/2;

	    // Total number of elements in the response vector, will equal the number of columns in the X matrix (constant, linear terms + crossproducts).
	    
	    nOut = nOut + np;  
	    
	    
	    
	    RealMatrix fxMatrix = new Array2DRowRealMatrix(n, nOut);
	    
	    
	    // Calculate cross-product terms - all we calculate are the unique elements in the response vector
	    double[] cpThis = new double[np];
	    int ind = 0;
	    for (int i = 0; i < p; i++)
	    {
	        // j starts at i + 1, so j == i never occurs and ind never reaches np inside the loop;
	        // neither guard is ever taken.
	        for (int j = i + 1; j < p; j++)
	        {
	            // Only use upper (or equivalently lower) cross-product matrix
	            if (j == i)
	            {
	                continue;
	            }
	            
	            if (ind == np)
	            {
	                break;
	            }

	            // Order is (0,1), (0,2), …, (1,2), …, which must match the order of the
	            // interaction coefficients in beta.
	            cpThis[ind] = xrow[j] * xrow[i];
	            ind = ind + 1;
	        }
	    }

	    double[] outrow = new double[nOut];
	    System.arraycopy(new double[]{1}, 0, outrow, 0, 1); //the constant term
	    System.arraycopy(xrow, 0, outrow, 1 , xrow.length); //linear terms
	    System.arraycopy(cpThis, 0, outrow,  1 + xrow.length, cpThis.length); //cross product terms
	    
	    fxMatrix.setRow(0, outrow); //For now just send row 0 to output

	    return fxMatrix;

    }

}
