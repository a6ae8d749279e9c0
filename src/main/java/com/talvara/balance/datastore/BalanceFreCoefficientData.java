/*
 * Declares two lookups that return double[][] matrices: one selected by a Type value alone, the
 * other built for a FreModel value from a BalanceParameters set and a participant.
 */
package com.talvara.balance.datastore;

import com.talvara.balance.algorithm.BalanceParameters;
import com.talvara.balance.interfaces.IParticipant;

/**
 * Provides the FRE coefficients and the matching variable values for a participant.
 */
public interface BalanceFreCoefficientData {
    public enum FreModel {
        ALL, MALE, FEMALE,
    }

    public enum Type {
        /**
         * Each line after the first repeats the BETA, FEATURES, MEAN_VECTOR and STD_VECTOR kinds,
         * with an _M or _F suffix.
         */
        BETA, FEATURES, MEAN_VECTOR, STD_VECTOR,
        BETA_M, FEATURES_M, MEAN_VECTOR_M, STD_VECTOR_M,
        BETA_F, FEATURES_F, MEAN_VECTOR_F, STD_VECTOR_F,
    }

    double[][] get(Type type);

    double[][] getVariables(FreModel model, BalanceParameters p, IParticipant participant);
}
