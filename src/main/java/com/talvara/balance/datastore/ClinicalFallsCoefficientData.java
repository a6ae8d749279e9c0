package com.talvara.balance.datastore;

import com.talvara.balance.algorithm.BalanceParameters;
import com.talvara.balance.interfaces.IParticipant;

/**
 * Interface to coefficient data for the clinical falls model.
 *  
 */
public interface ClinicalFallsCoefficientData {


	/**
	 * The type of data retrieved. The model consists of a series of data
	 * sets used in calculations, these are indexed and accessible by this enum
	 * type.
	 */
	public static enum Type {
		/**
		 * BETA holds the regression coefficients, FEATURES the matching feature data, each loaded
		 * from its own sheet row.
		 */
		BETA, FEATURES
	}


	/**
	 * Single model; it keys the feature-name list used by getVariables.
	 */
	public static enum ClinicalFallsModel {
		MODEL
	}
	/**
	 * Returns coefficient data (regression equations beta, features, etc).
	 * The data returned is a double [][], even if
	 * the calling code expects a specific type, so the data should be copied
	 * out by the routine using this data.
	 * 
	 * @param type
	 * @return
	 */
	double[][] get(Type type);

	/**
	 * Returns the variables for the given model.
	 * 
	 * @param model to load/select
	 * @param parameterObject containing the parameters
	 * @param subject
	 * @return
	 */
	double[][] getVariables(ClinicalFallsModel model, BalanceParameters parameterObject, IParticipant subject);

}
