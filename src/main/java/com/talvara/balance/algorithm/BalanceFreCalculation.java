/*
 * Estimates falls risk as a percentage with logistic regression. It loads coefficient data from
 * the store and builds the participant's variable vector. It then subtracts the mean vector,
 * divides by the standard deviations, and expands the result into a design row with an intercept
 * and pairwise products. That row is combined with the beta coefficients and passed through the
 * logistic function, then scaled to 0–100. Any exception along the way turns the result into NaN.
 */
package com.talvara.balance.algorithm;

import android.content.Context;
import android.util.Log;

import com.talvara.balance.Constants;
import com.talvara.balance.datastore.BalanceFreCoefficientData;
import com.talvara.balance.datastore.BalanceFreCoefficientData.FreModel;
import com.talvara.balance.datastore.BalanceFreCoefficientData.Type;
import com.talvara.balance.datastore.BalanceFreCoefficientStore;
import com.talvara.balance.definitions.Gender;
import com.talvara.balance.interfaces.IParticipant;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.commons.math.linear.RealMatrix;

public class BalanceFreCalculation {
	private static final String TAG = "BalanceFreCalculation";
	/**
	 * Reassigned from the store on every calculate call.
	 */
	private static BalanceFreCoefficientData bcfData;
	
	
	
	public void initialise() {
	}
	
	private static BalanceFreCoefficientData.FreModel getFreModel(IParticipant aParticipant) {
		// In stratified mode only MALE gets the male model; any other gender value falls through
		// to FEMALE.
		if (Constants.classifiermode == Constants.CLASSIFIERMODE.STRATIFIED) {
			if (aParticipant.getGender() == Gender.MALE) {
				return FreModel.MALE;
			} else {
				return FreModel.FEMALE;
			}
		} else {
			return FreModel.ALL;
		}
	}
	
	/**
	 * calculate FRE using pre-trained data models (coefficients beta).
	 * 
	 * @param participant
	 * @param balanceParameter 
	 * @return the FRE score, capped at 100, or NaN if it could not be calculated
	 */
	public static double calculate(IParticipant participant, BalanceParameters balanceParameter, Context applicationcontext) {		
	
			double freScore = Double.NaN;
		    
	   		try{ 	
		   		bcfData = BalanceFreCoefficientStore.getInstance(applicationcontext);
		   		FreModel whichModel = getFreModel(participant);

				double[][] mX = bcfData.getVariables(whichModel, balanceParameter, participant);
				// Only the first row of the variables is used, and it becomes a single column
				// vector.
				RealMatrix matrixM = new Array2DRowRealMatrix(mX[0]);
				
				// Every entry exactly equal to 0 is dropped wherever it sits, so the resulting
				// vectors are shorter than the stored rows by the number of zeros.
				double[] mMvector = remove0s(bcfData.get(Type.MEAN_VECTOR_M)[0]);
				RealMatrix matrixMeanM = new Array2DRowRealMatrix(mMvector);
				
				double[] mMbeta = remove0s(bcfData.get(Type.BETA_M)[0]);
				double[] mMStandardDeviationVector = remove0s(bcfData.get(Type.STD_VECTOR_M)[0]);
				
				double[] mFvector = remove0s(bcfData.get(Type.MEAN_VECTOR_F)[0]);
				RealMatrix matrixMeanF = new Array2DRowRealMatrix(mFvector);
				
				double[] mFbeta = remove0s(bcfData.get(Type.BETA_F)[0]);
				double[] mFStandardDeviationVector = remove0s(bcfData.get(Type.STD_VECTOR_F)[0]);
				
				RealMatrix matrixMeanBetaF = new Array2DRowRealMatrix(mFbeta);
				RealMatrix matrixMeanBetaM = new Array2DRowRealMatrix(mMbeta);
			
				// assigning appropriate values for model depending on gender of participant
				if (participant.getGender() == Gender.MALE) {
					//element in Beta matrix (Male)
					matrixMeanBetaF = matrixMeanBetaM;
				} else {
					// Male keeps the M means and SDs and copies the M beta into matrixMeanBetaF;
					// any other gender uses the F means, SDs and beta. Either way, matrixMeanBetaF
					// ends up holding the beta that applies.
					matrixMeanM = matrixMeanF;
					mMStandardDeviationVector = mFStandardDeviationVector;
				}
				
				// subtract needs vectors of equal length; if they differ it throws, and the catch
				// returns NaN.
				double[] dataArray = matrixM.subtract(matrixMeanM).getColumn(0);	
				
				double[] sArray = mMStandardDeviationVector;
				
				// When the lengths differ, the values stay centred but unscaled, and the
				// calculation carries on.
				if(dataArray.length != sArray.length) {
					Log.w("regression_test", "dataArray.length != sArray.length");
					System.out.println("regression_test - dataArray.length != sArray.length");
				} else {
					for (int i = 0; i < dataArray.length; i++) {
						dataArray[i] /= sArray[i];
					}
				}

				RealMatrix matrix_test = new Array2DRowRealMatrix(dataArray);  
			
				
				// The column is transposed into a row because x2fx reads row 0; with n variables
				// the result is 1 × (1 + n + n(n-1)/2).
				RealMatrix matrixX_test = x2fx(matrix_test.transpose());  
	
				// A (1×k) beta row times a (k×1) design column gives a 1×1 matrix; if the beta
				// length is not k, multiply throws and the result is NaN.
				double value = matrixMeanBetaF.transpose().multiply(matrixX_test.transpose()).getEntry(0, 0);
								
				// Logistic transform scaled to a percentage: value 0 gives 50, and value 2 gives
				// 100·e²/(1+e²) ≈ 88.08.
				double value2 = 100 * Math.exp(value) / (1 + Math.exp(value));
				
				if (value2 > 100) {
					Log.d(TAG, "Correcting FRE to maximum value of 100" + participant.toString());
					freScore=100;

				} else {
					freScore= value2;
				}
		
				} catch (Exception e){
					e.printStackTrace();
				
					Log.d(TAG, "Exception in calculating Logistic Regression model: participant is " + participant.toString());
					Log.d(TAG, "Exception in calculating Logistic Regression model: balanceParameter is " + balanceParameter.toString());
					// Every failure in the steps above reaches this catch and yields NaN.
					freScore=Double.NaN;		
				}

			return freScore;
		}
		
	/**
	 * Remove values 0 from input array, and returns an new array
	 * @param bsArray
	 * @return
	 */
	private static double[] remove0s(double[] bsArray) {
		// Example: {0.5, 0, 1.2, 0} becomes {0.5, 1.2}. NaN entries are kept, because NaN != 0 is
		// true.
		List<Double> temp = new ArrayList<Double>();
		
		for (int i = 0; i < bsArray.length; i++) {
			if (bsArray[i] != 0) {
				temp.add(bsArray[i]);
			}
		}
		
		int ssize = temp.size();
		double[] output = new double[ssize];
		for (int i = 0; i < ssize; i++) output[i] = temp.get(i);

		return output;
	}
	
	
	private static RealMatrix x2fx(RealMatrix data) {
		// Builds a single design row: a constant 1, the data values, then their pairwise interaction terms.
		double[] dataRow = data.getRow(0);
    	
		//Interaction terms X_ij = X_i * x_j for j>i
	    int nInteractions = dataRow.length * (dataRow.length - 1)/2;
	    // Example: for n = 3 values a, b, c there are 3 interactions, the row width cR is 7, and
	    // the row is [1, a, b, c, ab, ac, bc].
	    double[] interactions = new double[nInteractions];

		int rows = data.getRowDimension();
		
		int rR = dataRow.length+1;
		int cR = rR+nInteractions;
		RealMatrix designmatrix = new Array2DRowRealMatrix(rows, cR);

		int pCtr = 0;
        for (int i=0; i<dataRow.length;i++) {
            // Pairs are taken in the order (0,1), (0,2), …, (1,2), …, and the beta coefficients
            // must follow the same order.
            for (int j=i+1; j<dataRow.length; j++) {
                if (j != i && pCtr <= nInteractions - 1) {
                	interactions[pCtr] = dataRow[j] * dataRow[i];
                    pCtr +=1;
                }
            }
        }

        double[] dR = new double[cR];
        double[] tmp =  {1};

    	System.arraycopy(tmp, 0, dR, 0, tmp.length);
    	System.arraycopy(dataRow, 0, dR, tmp.length, dataRow.length);
    	// The interactions start at index rR = n + 1, right after the intercept and the n raw
    	// values.
    	System.arraycopy(interactions, 0, dR, rR, interactions.length);
		designmatrix.setRow(0, dR);
		
		return designmatrix;
	}
}
