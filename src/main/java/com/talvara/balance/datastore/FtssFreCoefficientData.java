package com.talvara.balance.datastore;

import com.talvara.balance.algorithm.FtssParameters;
import com.talvara.balance.interfaces.IParticipant;

/**
 * Interface to coefficient data for FRE models of different types.
 *  
 */
public interface FtssFreCoefficientData {


	/**
	 * The type of data retrieved. FTSS/FRE models consist of a series of data
	 * sets used in calculations, these are indexed and accessible by this enum
	 * type.
	 */
	public static enum Type {
		/**
		 * The plain, _M and _F groups hold the same four data sets for the ALL, MALE and FEMALE
		 * models.
		 */
		BETA, FEATURES, MEAN_VECTOR, STD_VECTOR,
		BETA_M, FEATURES_M, MEAN_VECTOR_M, STD_VECTOR_M,
		BETA_F, FEATURES_F, MEAN_VECTOR_F, STD_VECTOR_F;

	}
	/**
	 * The types of model, male and female, either input data can be different. 
	 *
	 */
	public static enum FtssFreModel {
		/**
		 * Selects which feature set is used; male and female models may take different inputs.
		 */
		ALL,MALE,FEMALE;
	}

	/**
	 * Returns coefficient data (regression equations beta, features, etc) given
	 * the male/female/all model. The data returned is a double [][], even if
	 * the calling code expects a specific type, so the data should be copied
	 * out by the routine using this data.
	 * 
	 * @param type
	 * @return
	 */
	double[][] get(Type type);

	/**
	 * Returns the variables for FTSS/FRE calculation given the gender of the
	 * participant.
	 * 
	 * @param model to load/select
	 * @param parameterObject containing the parameters
	 * @param participant involved
	 * @return
	 */
	double[][] getVariables(FtssFreModel model, FtssParameters parameterObject, IParticipant participant);

}
